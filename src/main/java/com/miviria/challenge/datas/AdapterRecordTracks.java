/*
 * Lists recorded tracks as numbered rows, each showing the track's name. add replaces or extends
 * the backing list and rebinds all rows. Tapping a row asks the host activity, which must be an
 * MWMainActivity, to replace the current fragment with the WEB fragment, and hands it the tapped
 * RecordTrack.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.FragUtils;

import java.util.ArrayList;

public class AdapterRecordTracks extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<RecordTrack> mList;
    private Context mContext;

    public AdapterRecordTracks(Context context, ArrayList<RecordTrack> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
    }

    /**
     * A null backing list adopts the passed list directly. Otherwise refresh clears the existing
     * rows first, and a null list adds nothing.
     */
    public void add(ArrayList<RecordTrack> list, boolean refresh) {
        if (mList == null) {
            mList = list;

        } else {
            if (refresh) {
                mList.clear();
            }

            if (list != null) {
                mList.addAll(list);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.view_record_track, viewGroup, false);
        return new ListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ListHolder) {
            final RecordTrack rt = mList.get(i);
            ListHolder holder = (ListHolder) viewHolder;

            // Evaluated left to right, so the int sum comes first: position 0 shows "1" and
            // position 9 shows "10".
            holder.textViewSN.setText(i + 1 + "");

            holder.textViewName.setText(rt.gettName());

            // The anonymous listener captures this bind's track, so a recycled row opens the track
            // it currently shows.
            holder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seeDetail(rt);
                }
            });
        }
    }

    private void seeDetail(RecordTrack rt) {
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.WEB,false,true, rt);
    }

    /**
     * Caches the serial number, frame and name views of one row.
     */
    class ListHolder extends RecyclerView.ViewHolder {
        protected TextView textViewSN;
        protected LinearLayout layoutFrame;

        protected TextView textViewName;

        public ListHolder(@NonNull View view) {
            super(view);
            textViewSN = view.findViewById(R.id.viewRecordTrack_sn);
            layoutFrame = view.findViewById(R.id.viewRecordTrack_frame);
            textViewName = view.findViewById(R.id.viewRecordTrack_name);
        }
    }
}
