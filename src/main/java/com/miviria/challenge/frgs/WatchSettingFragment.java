package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.WatchSettingConfig;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;

import java.util.ArrayList;

/**
 * The settings read from the watch, one row per setting record, labelled with its sport. A record
 * is edited on the screen its shape calls for: a data-page record (the block layout that
 * BlockDisplayItem reads, 12 bytes or more) on WATCH_SETTING_CONFIG_DETAIL, an auto-lap record
 * (6 or 10 bytes) on WATCH_SETTING_CONFIG_AUTO_LAP. The editors get the record itself.
 */
public class WatchSettingFragment extends MWFragment {
    private static final String TAG = WatchSettingFragment.class.getSimpleName();
    /** The shortest record that holds a data-page layout: header, one index byte, one value byte. */
    static final int MIN_DISPLAY_RECORD_LENGTH = 12;

    private Context mContext;
    private WatchSettingConfig config;
    private final ArrayList<byte[]> records = new ArrayList<>();

    public WatchSettingFragment() { }

    public static WatchSettingFragment newInstance(WatchSettingConfig config) {
        WatchSettingFragment f = new WatchSettingFragment();
        f.config = config;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_watch_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.fragWatchSetting_list);
        TextView textViewEmpty = (TextView) view.findViewById(R.id.fragWatchSetting_empty);

        records.clear();
        if (config != null && config.getConfigs() != null) {
            for (byte[] record : config.getConfigs()) {
                // A record needs at least the command, sport, option and one value byte.
                if (record != null && record.length >= 4) {
                    records.add(record);
                }
            }
        }

        // Data pages are numbered per sport in the order the watch sent them.
        ArrayList<String> rows = new ArrayList<>();
        int[] pagesPerSport = new int[256];
        for (byte[] record : records) {
            String sport = sportName(mContext, record[1]);
            String setting;
            if (isDisplayRecord(record)) {
                int n = ++pagesPerSport[record[1] & 0xff];
                setting = mContext.getString(R.string.frgs_watch_data_page, n);
            } else {
                setting = mContext.getString(R.string.frgs_watch_auto_lap);
            }
            rows.add(sport.isEmpty() ? setting : sport + " · " + setting);
        }
        listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, rows));
        listView.setEmptyView(textViewEmpty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                byte[] record = records.get(position);
                FragUtils.FragID target = isDisplayRecord(record)
                        ? FragUtils.FragID.WATCH_SETTING_CONFIG_DETAIL
                        : FragUtils.FragID.WATCH_SETTING_CONFIG_AUTO_LAP;
                ((MWMainActivity) mContext).replaceFragment(target, false, true, record);
            }
        });
    }

    static boolean isDisplayRecord(byte[] record) {
        return record.length >= MIN_DISPLAY_RECORD_LENGTH;
    }

    /** The sport of a record's byte 1 (1 run, 2 bike, 3 swim, 4 hike); empty for others. */
    static String sportName(Context context, byte sport) {
        switch (sport) {
            case 1:
                return context.getString(R.string.basic_run);
            case 2:
                return context.getString(R.string.bike);
            case 3:
                return context.getString(R.string.user_goal_swimming);
            case 4:
                return context.getString(R.string.item_hiking);
            default:
                return "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }
}
