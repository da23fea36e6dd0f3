/*
 * Shows the watch's current firmware name next to the newest name fetched from a server, and lets
 * the user start an upgrade only when the server's name sorts after the current one. newInstance
 * decodes the watch's bytes into fileName and updateStyle. onViewCreated fills the views and runs
 * GetDownloadFwVersionTask, whose callback stores the download file name in the activity's
 * preferences and enables the confirm button. The button broadcasts "watch_fw_update_start" and
 * leaves the screen. onResume and onPause register the fragment with MWMainActivity, and pausing
 * also disconnects the watch service and sends a local broadcast.
 */
package com.miviria.challenge.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.GetDownloadFwVersionTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.services.MyWatchService;
import com.miviria.challenge.utils.consts.Consts;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchUpgradeFragment extends MWFragment {
    private static final String TAG = "WatchUpgradeFragment";

    private Context context;
    private TextView currentFwVersion, latestFwVersion, description;
    private Button confirm;

    /**
     * Current firmware name, taken from the first six bytes passed to newInstance.
     */
    private String fileName;
    /**
     * Update style byte from newInstance; the value 2 selects the DIFF_ download name.
     */
    private int updateStyle;
    private MyWatchService myWatchService = null;

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View frg = inflater.inflate(R.layout.frag_watch_upgrade, container, false);
        return frg;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        findViews(view);
        initViews();

        GetDownloadFwVersionTask getDownloadFwVersionTask = new GetDownloadFwVersionTask(context);
        getDownloadFwVersionTask.setTaskCallback(new GetDownloadFwVersionTask.TaskCallback() {
            @Override
            public void onFinish(JSONObject jsonObject) {
                try {
                    if (!jsonObject.isNull("file_name")) {
                        latestFwVersion.setText(jsonObject.getString("file_name"));

                        final String totalFwFileName;

                        // Style 2 is a diff update from the current to the latest firmware
                        if (updateStyle == 2) {
                            // With fileName "A00105" and server name "A00106" this gives
                            // "DIFF_A00105_A00106".
                            totalFwFileName = "DIFF_" + fileName + "_" + jsonObject.getString("file_name");
                        } else {
                            totalFwFileName = jsonObject.getString("file_name");
                        }

                        // Plain lexicographic String comparison, so "A00105" against "A00106" is
                        // negative: the preference is written and the button enabled. An equal or
                        // smaller server name shows the already-latest text and keeps the button
                        // disabled.
                        if (fileName.compareTo(jsonObject.getString("file_name")) < 0) {
                            ((MWMainActivity) context).getPref().setDownloadFwFileName(totalFwFileName);
                            confirm.setEnabled(true);
                        } else {
                            confirm.setText(context.getString(R.string.firmware_is_already_latest_version));
                            confirm.setEnabled(false);
                        }
                    }
                    if (!jsonObject.isNull("description")) {
                        description.setText(jsonObject.getString("description"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        getDownloadFwVersionTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);

        if (myWatchService == null) {
            // The service is fetched once and cached. onPause disconnects it but keeps the
            // reference, so a later resume reuses the same object.
            myWatchService = MyWatchService.getServiceObject();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);

        if (null != myWatchService) {
            myWatchService.disconnect();
        }
        // Sent through LocalBroadcastManager with action PREF_WATCH_SERVICE_DESTROY after the
        // disconnect, so only receivers in this process see it.
        sendBroadcastRefresh();
    }

    private void sendBroadcastRefresh() {
        Intent rIntent = new Intent();
        rIntent.setAction("PREF_WATCH_SERVICE_DESTROY");
        LocalBroadcastManager.getInstance(context).sendBroadcast(rIntent);
    }

    private void findViews(View v) {
        currentFwVersion = (TextView) v.findViewById(R.id.fragWatchUpgrade_currentFwVersion);
        latestFwVersion = (TextView) v.findViewById(R.id.fragWatchUpgrade_latestFwVersion);
        description = (TextView) v.findViewById(R.id.fragWatchUpgrade_description);
        confirm = (Button) v.findViewById(R.id.fragWatchUpgrade_confirm);
    }

    private void initViews() {
        if (!TextUtils.isEmpty(fileName)) {
            currentFwVersion.setText(fileName);
        }

        // Stays disabled until the version callback finds a newer server file, so no upgrade
        // broadcast goes out before the download name is stored in preferences.
        confirm.setEnabled(false);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent broadcastUpdate = new Intent();
                broadcastUpdate.setAction("watch_fw_update_start");
                // Sent with context.sendBroadcast rather than LocalBroadcastManager, unlike the
                // pause broadcast. popBackStackImmediate then removes this fragment at once, which
                // runs onPause.
                context.sendBroadcast(broadcastUpdate);
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
    }

    /**
     * data must hold at least seven bytes. Bytes 0–5 become the firmware name through the platform
     * default charset, and byte 6 is turned into updateStyle by Consts.byte2Int.
     */
    public static WatchUpgradeFragment newInstance(byte[] data) {
        WatchUpgradeFragment watchUpgrade = new WatchUpgradeFragment();

        final byte[] currentFileName = Arrays.copyOfRange(data, 0, 6);
        final byte[] styleByte = Arrays.copyOfRange(data, 6, 7);

        watchUpgrade.fileName = new String(currentFileName);
        watchUpgrade.updateStyle = Consts.byte2Int(styleByte, 0, styleByte.length);

        return watchUpgrade;
    }
}
