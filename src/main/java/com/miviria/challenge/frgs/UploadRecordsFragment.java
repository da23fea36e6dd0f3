/*
 * Shows the upload answers handed to newInstance as a list of record times that can be tapped.
 * newInstance runs each entry through UploadedRecord.parse and keeps only answers with a
 * record_id, so records can hold fewer entries than the given list. onViewCreated reads records
 * for the title count and the rows, and the click listener reads it to find the record to open.
 * Row i and records entry i stay aligned because the rows are built in records order and nothing
 * is added afterwards.
 */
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
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The records uploaded from the watch in the last read, listed when the read did not end well so
 * the user sees what did reach the server. Each entry is an upload answer as TrainingUploadService
 * broadcasts it ({"error_type":0,"record_id":...,"datetime_utc":"..."}); a row shows the record's
 * time and opens the record.
 */
public class UploadRecordsFragment extends MWFragment {
    private static final String TAG = UploadRecordsFragment.class.getSimpleName();

    private Context mContext;
    private final ArrayList<UploadedRecord> records = new ArrayList<>();

    public UploadRecordsFragment() { }

    /**
     * Entries may be of any type: each one is turned into text with toString and parsed as JSON,
     * so JSON strings and JSONObjects both work. A null list gives an empty screen with a count of
     * 0.
     */
    public static UploadRecordsFragment newInstance(ArrayList list) {
        UploadRecordsFragment f = new UploadRecordsFragment();
        if (list != null) {
            for (Object o : list) {
                UploadedRecord record = UploadedRecord.parse(o);
                if (record != null) {
                    f.records.add(record);
                }
            }
        }
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_upload_records, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textViewTitle = (TextView) view.findViewById(R.id.fragUploadRecords_title);
        ListView listView = (ListView) view.findViewById(R.id.fragUploadRecords_list);
        TextView textViewEmpty = (TextView) view.findViewById(R.id.fragUploadRecords_empty);

        // The count is the number of parsed answers, not the size of the list passed to
        // newInstance.
        textViewTitle.setText(getString(R.string.frgs_upload_records_title, records.size()));
        ArrayList<String> rows = new ArrayList<>();
        for (UploadedRecord record : records) {
            // optString gives "" when datetime_utc is missing, so such an answer shows as an empty
            // row.
            rows.add(record.dateTime);
        }
        listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, rows));
        // The empty view takes the list's place when no answer was parsed.
        listView.setEmptyView(textViewEmpty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes records directly, because the rows were built in the same
                // order.
                UploadedRecord record = records.get(position);
                // optInt gives 0 for a record_id that is not a number, such as "abc". That row is
                // still listed, but tapping it does nothing.
                if (record.recordId != 0) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RECORD, false, true, Integer.valueOf(record.recordId));
                }
            }
        });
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

    /** One upload answer: the record's id and its UTC date-time text. */
    private static class UploadedRecord {
        int recordId;
        String dateTime;

        /** Null for anything that is not such an answer. */
        static UploadedRecord parse(Object o) {
            if (o == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(o.toString());
                // isNull is true both for a missing key and for a JSON null, so {"error_type":1}
                // and {"record_id":null} both return null.
                if (json.isNull("record_id")) {
                    return null;
                }
                UploadedRecord record = new UploadedRecord();
                record.recordId = json.optInt("record_id");
                record.dateTime = json.optString("datetime_utc");
                return record;
            } catch (JSONException e) {
                // Text that is not a JSON object ends here, and the entry is left out of records.
                e.printStackTrace();
                return null;
            }
        }
    }
}
