/*
 * Edits a watch's auto-lap setting, starting from a settings byte array passed to newInstance.
 * initViews reads the sport and the current mode from the bytes and fills a mode spinner. Choosing
 * a mode refills a second spinner with distance or time options and selects the stored value.
 * prepareUpdate copies the bytes, writes the chosen options into the copy, sends it through
 * MyWatchService and disables the button. A PREF_WATCH_SETTING_REFRESH broadcast, handled only
 * while the fragment is resumed, then adopts the sent bytes as current and re-enables the button
 * one second later.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.services.MyWatchService;
import com.miviria.challenge.utils.consts.Consts;

import java.util.ArrayList;

public class WatchSettingAutoLapFragment extends MWFragment{
    private static final String TAG = "WatchSettingAutoLapFragment";

    private Context mContext;
    private TextView textViewHeader;
    private TextView textViewGroup;
    private Spinner spinnerMain;
    private Spinner spinnerSub;
    private Button buttonUpdate;

    /**
     * Current settings. The indices used here are 1 for sport, 3 for mode, 4 for the old-format
     * distance index, 5 for the time index, and 6 to 9 for the new-format distance.
     */
    private byte[] mBytes;
    /**
     * The copy sent by prepareUpdate. It becomes mBytes when the refresh broadcast arrives.
     */
    private byte[] newBytes;
    private MyWatchService myWatchService = null;

    String[] lapDistance;
    String[] lapTime;

    public static WatchSettingAutoLapFragment newInstance(byte[] bytes) {
        WatchSettingAutoLapFragment f = new WatchSettingAutoLapFragment();
        // Null bytes leave mBytes unset, but initViews reads mBytes, so callers must pass an
        // array.
        if(bytes != null){
            Log.e(TAG, "WatchSettingAutoLapFragment newInstance: "+ Consts.byteArrayToHexString(bytes));
            f.mBytes = bytes;
        }
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_watch_setting_auto_lap, container,
                false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        findViews(v);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        if(myWatchService == null){
            // Fetched lazily. If the service object is still null, prepareUpdate does not send.
            myWatchService = MyWatchService.getServiceObject();
        }
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter("PREF_WATCH_SETTING_REFRESH");
        // Registered here from onResume and unregistered in onPause, so refresh broadcasts are
        // handled only while the fragment is in front.
        mContext.registerReceiver(getSettingRefreshReceiver(), intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
        // This must be the same instance that was registered, which the lazy getter guarantees.
        mContext.unregisterReceiver(getSettingRefreshReceiver());
    }

    @Override
    public int msgId() {
        return 598080;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private SettingRefreshReceiver refreshReceiver;

    public SettingRefreshReceiver getSettingRefreshReceiver() {
        // Created once, so register and unregister both get the same object.
        if(refreshReceiver == null){
            refreshReceiver = new SettingRefreshReceiver();
        }
        return refreshReceiver;
    }

    public class SettingRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("PREF_WATCH_SETTING_REFRESH")){
                // Adopts the bytes sent by prepareUpdate as the current settings, so the next
                // update starts from them.
                mBytes = newBytes;

                refreshUI();
            }
        }
    }

    private void findViews(View v) {
        textViewHeader = v.findViewById(R.id.fragWatchSettingAutoLap_header);
        textViewGroup = v.findViewById(R.id.fragWatchSettingAutoLap_group);
        spinnerMain = v.findViewById(R.id.fragWatchSettingAutoLap_mainSpinner);
        spinnerSub = v.findViewById(R.id.fragWatchSettingAutoLap_subSpinner);
        buttonUpdate = v.findViewById(R.id.fragWatchSettingAutoLap_update);
    }

    private void initViews() {
        Log.e(TAG, "len: "+mBytes.length);
        if(Consts.autoLapNewFormat) {
            // The new format builds 100 labels from 0.1km to 10.0km in 0.1km steps, with index i-1
            // holding i tenths. For example, index 4 is 0.5km.
            lapDistance = new String[100];
            for (int i = 1; i <= 100; i++) {
                lapDistance[i-1] = String.format("%.1fkm", (double)0.1*i);
            }
        } else {
            lapDistance = mContext.getResources().getStringArray(R.array.auto_lap_by_distance);
        }
        lapTime = mContext.getResources().getStringArray(R.array.auto_lap_by_time);
        // Values 1 to 4 choose the sport label. Any other value leaves the label empty.
        int sportType = mBytes[1];
        ArrayList<String> listStr = new ArrayList<>();
        // A position in this list is the mode value kept in byte 3. Only positions 1 and 2 have
        // sub-options in refreshSubSpinner.
        listStr.add("關閉");
        listStr.add("依距離");
        listStr.add("依時間");
        listStr.add("依位置");

        textViewHeader.setText("自動計圈");

        String sportMain = "";
        switch (sportType) {
            case 1:
                sportMain = mContext.getString(R.string.basic_run);
                break;
            case 2:
                sportMain = mContext.getString(R.string.bike);
                break;
            case 3:
                sportMain = mContext.getString(R.string.user_goal_swimming);
                break;
            case 4:
                sportMain = mContext.getString(R.string.item_hiking);
                break;
        }

        textViewGroup.setText(sportMain);

        ArrayAdapter<String> adapterType = new ArrayAdapter<String>(mContext,
                R.layout.text_right_black, listStr);
        adapterType.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerMain.setAdapter(adapterType);
        spinnerMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshSubSpinner(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selecting the stored mode fires onItemSelected, which fills the sub spinner and selects
        // its stored value. The value must be 0 to 3 to fit the four entries.
        int index = mBytes[3];
        spinnerMain.setSelection(index);

        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareUpdate();
            }
        });
    }

    private void refreshSubSpinner(int index) {
        // Starts empty, so modes 0 and 3 show a sub spinner with no options.
        ArrayAdapter<String> adapterType = new ArrayAdapter<>(mContext,
                R.layout.text_right_black);
        switch (index){
            case 0:
                break;
            case 1:
                adapterType = new ArrayAdapter<>(mContext, R.layout.text_right_black,
                        lapDistance);
                break;
            case 2:
                adapterType = new ArrayAdapter<>(mContext, R.layout.text_right_black,
                        lapTime);
                break;
            case 3:
                break;
        }

        adapterType.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerSub.setAdapter(adapterType);

        int pos = 0;

        switch (index){
            case 0:
                break;
            case 1:
                if(Consts.autoLapNewFormat) {
                    // The stored distance is 100 per list step. For example, 500 gives 500 / 100 -
                    // 1 = 4, the 0.5km entry.
                    pos = (Consts.byte2Int(mBytes, 6, 4) / 100) - 1;
                } else {
                    // The old format stores the list index directly in byte 4.
                    pos = mBytes[4];
                }
                break;
            case 2:
                pos = mBytes[5];
                break;
            case 3:
                break;
        }

        // For modes 0 and 3, this selects position 0 in an empty adapter.
        spinnerSub.setSelection(pos);
    }

    private void prepareUpdate() {
        // The button stays grey and unclickable until the refresh broadcast re-enables it through
        // refreshUI.
        buttonUpdate.setBackgroundColor(mContext.getResources().getColor(R.color.gray_bg));
        buttonUpdate.setClickable(false);
        // Copying first keeps every byte not edited below identical to the current settings.
        newBytes = new byte[mBytes.length];
        System.arraycopy(mBytes, 0, newBytes, 0, mBytes.length);
        newBytes[0] = 0x21;

        int posMain = spinnerMain.getSelectedItemPosition();
        // The mode is written as its spinner position, matching how initViews reads byte 3.
        newBytes[3] = (byte)posMain;
        int posSub = spinnerSub.getSelectedItemPosition();

        switch (posMain){
            case 0:
                break;
            case 1:
                if(Consts.autoLapNewFormat) {
                    // This is the inverse of the read in refreshSubSpinner: position 4 (0.5km) is
                    // written as 500 into bytes 6 to 9.
                    byte[] distance = Consts.byteDataInt((posSub + 1) * 100, 4);
                    System.arraycopy(distance, 0, newBytes, 6, 4);
                } else {
                    newBytes[4] = (byte) posSub;
                }
                break;
            case 2:
                newBytes[5] = (byte) (posSub);
                break;
            case 3:
                break;
        }
        // Without a service object, nothing is sent and the button stays disabled.
        if(myWatchService != null) {
            myWatchService.writeCommand(newBytes);
        }
    }

    private void refreshUI(){
        // Re-enables the button 1000 ms later on the handler of the calling thread, which is the
        // main thread when called from the receiver.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonUpdate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.star_yellow));
                buttonUpdate.setClickable(true);
            }
        }, 1000);
    }
}
