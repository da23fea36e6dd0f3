/*
 * Shows discovered BLE devices in a RecyclerView, kept in the order given by
 * MWDeviceRssiComparator. Each row shows an optional icon, the Bluetooth name and address, and a
 * signal icon chosen by RSSI thresholds, and tapping a row passes its device to the optional
 * AdapterListener. Devices come in one at a time through append, which posts the change to the
 * main looper, or in batches through add. Both re-sort the whole list and redraw every row.
 */
package com.miviria.challenge.datas;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterBleDevice extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "AdapterBleDevice";

    /**
     * Shared with the caller by reference, since the constructor stores the given list as is.
     */
    private  ArrayList<MWBleDevice> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    private AdapterListener adapterListener = null;

    public interface AdapterListener {
        public void onSelect(MWBleDevice device);
    }

    public void setupAdapterListener(AdapterListener l) {
        adapterListener = l;
    }

    public AdapterBleDevice(Context context, ArrayList<MWBleDevice> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_ble_device_new, viewGroup, false);
        return new DeviceViewHolder(view);
    }

    /**
     * A null device is ignored. The list is changed, sorted and notified on the main looper.
     * The list given to the constructor must not be null here.
     */
    public void append(final MWBleDevice device) {
        if(device!=null) {
            // Posting to the main looper lets scan callbacks on other threads call append, while
            // list changes and notifications happen on the UI thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mList.add(device);
                    // Re-sorted after every insert, so positions can change for rows already
                    // shown; a full redraw is sent for that reason.
                    Collections.sort(mList, new MWDeviceRssiComparator());
                    notifyDataSetChanged();
                }
            });
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof DeviceViewHolder) {
            DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
            final MWBleDevice device = mList.get(position);
            // Only a positive resource id is applied to the icon view.
            int resId = device.getResId();
            if(resId>0){
                viewHolder.imageViewIcon.setImageResource(resId);
            }

            BluetoothDevice bluetoothDevice = device.getDevice();
            int rssi = device.getRssi();
            String address = bluetoothDevice.getAddress();
            viewHolder.textViewName.setText(bluetoothDevice.getName());
            viewHolder.textViewAddress.setText(address);

            // RSSI is in dBm: -50 and above counts as strong, -80 to -51 as normal, anything lower
            // as weak. For example, -65 shows the normal icon.
            if (rssi >= -50) {
                viewHolder.imageRssi.setImageResource(R.drawable.ic_signal_strong_black);
            } else if (rssi >= -80) {
                viewHolder.imageRssi.setImageResource(R.drawable.ic_signal_normal_black);
            } else {
                viewHolder.imageRssi.setImageResource(R.drawable.ic_signal_weak_black);
            }

            // The listener is set on each bind so it captures the device now at this position
            // after sorting or recycling.
            viewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapterListener != null)
                        adapterListener.onSelect(device);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (mList != null) ? mList.size() : 0;
    }

    /**
     * A refresh replaces all rows, otherwise devices are appended. Either way the list is
     * re-sorted and fully redrawn; this runs on the caller's thread, unlike append.
     */
    public void add(ArrayList<MWBleDevice> devices, boolean isRefresh) {

        if (mList == null) {
            mList = new ArrayList<>();
        }

        if (isRefresh) {
            mList.clear();
        }

        mList.addAll(devices);
        Collections.sort(mList, new MWDeviceRssiComparator());
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once at creation so binding only sets their content.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageViewIcon;
        protected TextView textViewName;
        protected TextView textViewAddress;
        protected ImageView imageRssi;

        protected LinearLayout layoutFrame;

        public DeviceViewHolder(View view) {
            super(view);

            imageViewIcon = (ImageView) view.findViewById(R.id.itemBleDevice_icon);
            layoutFrame = (LinearLayout) view.findViewById(R.id.itemBleDevice);
            textViewName = (TextView) view.findViewById(R.id.itemBleDevice_name);
            textViewAddress = (TextView) view.findViewById(R.id.itemBleDevice_address);
            imageRssi = (ImageView) view.findViewById(R.id.itemBleDevice_rssiImage);
        }
    }

}
