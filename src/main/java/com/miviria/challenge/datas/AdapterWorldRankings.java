/*
 * Shows ranking entries, held as raw JSONObject, in a RecyclerView. onCreateViewHolder inflates
 * item_world_ranking, and RankingViewHolder looks up the frame, image and title views.
 * onBindViewHolder reads the keys straight from the JSON each time a row is bound. add lets the
 * owner append a page or replace everything and then redraws the whole list; the constructor keeps
 * the caller's list itself, while add copies what it is given.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;
import com.miviria.challenge.utils.UtilsMgr;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The ranking types of the world ranking page, one row per "ranking_type" entry as raw JSON:
 * "title", an optional "image", and a "click_action" app command that opens the ranking.
 */
public class AdapterWorldRankings extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterWorldRankings.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<JSONObject> mList;

    public AdapterWorldRankings(Context context, ArrayList<JSONObject> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list becomes empty, so add and getItemCount can rely on mList.
        mList = (list != null) ? list : new ArrayList<JSONObject>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_world_ranking, parent, false);
        return new RankingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RankingViewHolder) {
            JSONObject ranking = mList.get(position);
            RankingViewHolder viewHolder = (RankingViewHolder) holder;
            // A missing title shows as empty, which also clears a title left in a recycled cell.
            viewHolder.textViewTitle.setText(ranking.optString("title", ""));

            // isNull is checked first because optString turns a JSON null into the text "null",
            // which would then be loaded as an image URL.
            final String image = ranking.isNull("image") ? null : ranking.optString("image", null);
            // Cleared before the visibility change, so a recycled cell never keeps another row's
            // picture while the new one loads.
            viewHolder.imageView.setImageDrawable(null);
            viewHolder.imageView.setVisibility(TextUtils.isEmpty(image) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(image)) {
                UtilsMgr.getImageLoader(mContext).displayImage(image, viewHolder.imageView, UtilsMgr.getDisplayOptions(), null);
            }

            // Read once at bind time; the click listener captures this string, not the JSON
            // object.
            final String clickAction = ranking.isNull("click_action") ? null : ranking.optString("click_action", null);
            viewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row without an action still receives taps, but they do nothing.
                    if (!TextUtils.isEmpty(clickAction)) {
                        UtilsMgr.sendMwAppCmd(mContext, clickAction);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Appends the ranking types, or replaces them when removeAll is true. A null list adds
     * nothing.
     */
    public void add(ArrayList<JSONObject> list, boolean removeAll) {
        // Copied before the clear, so passing mList itself with removeAll true keeps its entries
        // instead of emptying them.
        ArrayList<JSONObject> items = (list != null) ? new ArrayList<JSONObject>(list) : new ArrayList<JSONObject>();
        if (removeAll) {
            mList.clear();
        }
        mList.addAll(items);
        // Redraws every row, so appending a page also rebinds the rows already shown.
        notifyDataSetChanged();
    }

    public class RankingViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected ImageView imageView;
        protected TextView textViewTitle;

        public RankingViewHolder(View v) {
            super(v);
            layoutFrame = (LinearLayout) v.findViewById(R.id.itemWorldRanking_frame);
            imageView = (ImageView) v.findViewById(R.id.itemWorldRanking_image);
            textViewTitle = (TextView) v.findViewById(R.id.itemWorldRanking_title);
        }
    }
}
