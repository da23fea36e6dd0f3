package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterDisplayItem;
import com.miviria.challenge.datas.BlockDisplayItem;
import com.miviria.challenge.datas.WatchSettingConfig;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.services.MyWatchService;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Edits one data page of the watch: the blocks of the page (as BlockDisplayItem reads the record)
 * each with the item it shows. "Update" writes the record back to the watch as a setting write
 * (command byte 0x21) with the chosen items in the value bytes; the button stays off until the
 * watch confirms (PREF_WATCH_SETTING_REFRESH), after which the record holds the new items.
 */
public class WatchSettingDetailFragment extends MWFragment {
    private static final String TAG = WatchSettingDetailFragment.class.getSimpleName();
    private static final byte CMD_SETTING_WRITE = 0x21;
    /** Layout of a data-page record, as BlockDisplayItem reads it. */
    private static final int HEADER_INDEX = 4;
    private static final int VALUE_OFFSET = 7;

    private Context mContext;
    private byte[] mBytes;
    private byte[] newBytes;
    private MyWatchService myWatchService = null;

    private Button buttonUpdate;
    private AdapterDisplayItem adapter;
    private ArrayList<BlockDisplayItem> blocks;
    /** The block position (0..count-1) of each entry of blocks. */
    private final ArrayList<Integer> blockPositions = new ArrayList<>();
    private boolean isReceiverRegistered = false;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("PREF_WATCH_SETTING_REFRESH".equals(intent.getAction()) && newBytes != null) {
                // The written record becomes the current one; byte 0 keeps the read command so the
                // record stays as the watch sent it.
                System.arraycopy(newBytes, 1, mBytes, 1, mBytes.length - 1);
                newBytes = null;
                refreshUI();
            }
        }
    };

    public WatchSettingDetailFragment() { }

    public static WatchSettingDetailFragment newInstance(byte[] bytes) {
        WatchSettingDetailFragment f = new WatchSettingDetailFragment();
        f.mBytes = bytes;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_watch_setting_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textViewGroup = (TextView) view.findViewById(R.id.fragWatchSettingDetail_group);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fragWatchSettingDetail_blocks);
        buttonUpdate = (Button) view.findViewById(R.id.fragWatchSettingDetail_update);

        if (mBytes == null || mBytes.length < WatchSettingFragment.MIN_DISPLAY_RECORD_LENGTH) {
            textViewGroup.setText("");
            buttonUpdate.setEnabled(false);
            return;
        }
        textViewGroup.setText(WatchSettingFragment.sportName(mContext, mBytes[1]));

        blocks = BlockDisplayItem.newInstance(mBytes);
        findBlockPositions();
        adapter = new AdapterDisplayItem(mContext, blocks,
                new ArrayList<WatchSettingConfig.DisplayItem>(Arrays.asList(WatchSettingConfig.DisplayItem.values())));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareUpdate();
            }
        });
    }

    /**
     * Repeats BlockDisplayItem's walk over the record to learn which block position each listed
     * block came from (blocks with an unknown item are left out of the list).
     */
    private void findBlockPositions() {
        blockPositions.clear();
        int count = mBytes[3] + 1;
        if (count > 4) count = 7;
        int items = WatchSettingConfig.DisplayItem.values().length;
        for (int i = 0; i < count; i++) {
            int itemIndex = HEADER_INDEX + i;
            int itemValue = HEADER_INDEX + i + VALUE_OFFSET;
            if (itemIndex >= mBytes.length || itemValue >= mBytes.length) {
                break;
            }
            if (mBytes[itemValue] < 0 || mBytes[itemValue] >= items) {
                continue;
            }
            blockPositions.add(i);
        }
    }

    private void prepareUpdate() {
        if (myWatchService == null) {
            myWatchService = MyWatchService.getServiceObject();
        }
        if (myWatchService == null) {
            Toast.makeText(mContext, R.string.frgs_watch_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        // Works on a copy so the record stays unchanged if the watch never confirms.
        newBytes = new byte[mBytes.length];
        System.arraycopy(mBytes, 0, newBytes, 0, mBytes.length);
        newBytes[0] = CMD_SETTING_WRITE;
        ArrayList<BlockDisplayItem> items = adapter.getItems();
        for (int k = 0; k < items.size() && k < blockPositions.size(); k++) {
            newBytes[HEADER_INDEX + blockPositions.get(k) + VALUE_OFFSET] = (byte) items.get(k).getBlockValue();
        }
        buttonUpdate.setEnabled(false);
        if (!myWatchService.writeCommand(newBytes)) {
            newBytes = null;
            buttonUpdate.setEnabled(true);
            Toast.makeText(mContext, R.string.frgs_watch_not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshUI() {
        // As on the auto-lap screen, the button comes back a moment after the confirmation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (buttonUpdate != null) {
                    buttonUpdate.setEnabled(true);
                }
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        myWatchService = MyWatchService.getServiceObject();
        IntentFilter filter = new IntentFilter("PREF_WATCH_SETTING_REFRESH");
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(refreshReceiver, filter);
        }
        isReceiverRegistered = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
        if (isReceiverRegistered) {
            mContext.unregisterReceiver(refreshReceiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }
}
