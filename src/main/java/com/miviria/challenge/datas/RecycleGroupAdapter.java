/*
 * Feeds a RecyclerView with the user's clubs, one inflated item_recycle_group cell per Group.
 * onCreateViewHolder inflates the cell and GroupViewHolder finds its frame, logo and name views
 * once. onBindViewHolder fills them from the Group at that position. add changes the shared list
 * and redraws every cell.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.UtilsMgr;

import java.util.ArrayList;

/**
 * The user's clubs as a horizontal strip of logos with names on the home page. A tap opens the
 * club (FragID.GROUP_DETAIL_NEW with the Group). The context must be an MWMainActivity.
 */
public class RecycleGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = RecycleGroupAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Group> mList;

    public RecycleGroupAdapter(Context context, ArrayList<Group> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The caller's list is kept as it is, not copied, so add also changes that list, and the
        // caller's own changes show up on the next redraw.
        mList = (list != null) ? list : new ArrayList<Group>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_recycle_group, parent, false);
        return new GroupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupViewHolder) {
            // Final so the click listener below opens the club bound now, not one from an earlier
            // bind.
            final Group group = mList.get(position);
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            // Reset first so a recycled cell never keeps the previous club's logo.
            viewHolder.imageViewLogo.setImageResource(R.drawable.person_image_empty);
            String logo = group.getClub_logo();
            if (!TextUtils.isEmpty(logo)) {
                // The logo is only loaded when there is a URL; an empty or null one keeps the
                // placeholder set above.
                UtilsMgr.getImageLoader(mContext).displayImage(logo, viewHolder.imageViewLogo, UtilsMgr.getDisplayOptions(), null);
            }
            String name = group.getName();
            // Html.fromHtml drops tags and decodes entities, so a name such as "A&amp;B" shows as
            // "A&B"; a null name shows as empty.
            viewHolder.textViewName.setText(name != null ? Html.fromHtml(name).toString() : "");
            // The listener is set again on every bind, so a recycled cell opens the club it now
            // shows.
            viewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GROUP_DETAIL_NEW, false, true, group);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Appends the clubs, or replaces them when removeAll is true. A null list adds nothing.
     */
    public void add(ArrayList<Group> list, boolean removeAll) {
        // The copy is taken before clearing, so add(list, true) with the adapter's own list still
        // has its clubs to add back instead of ending empty.
        ArrayList<Group> items = (list != null) ? new ArrayList<Group>(list) : new ArrayList<Group>();
        if (removeAll) {
            mList.clear();
        }
        mList.addAll(items);
        // No range is given, so every cell is bound again.
        notifyDataSetChanged();
    }

    /**
     * The three views are looked up once when a cell is inflated and then reused on every bind of
     * that cell.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected ImageView imageViewLogo;
        protected TextView textViewName;

        public GroupViewHolder(View v) {
            super(v);
            layoutFrame = (LinearLayout) v.findViewById(R.id.itemRecycleGroup_frame);
            imageViewLogo = (ImageView) v.findViewById(R.id.itemRecycleGroup_logo);
            textViewName = (TextView) v.findViewById(R.id.itemRecycleGroup_name);
        }
    }
}
