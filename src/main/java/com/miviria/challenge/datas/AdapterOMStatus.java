/*
 * Binds OnlineMarathonStatus entries to item_om_status rows in a RecyclerView. Each row shows an
 * optional picture, a title, a status text and a tap target. Binding first clears and hides the
 * picture, then shows it only for a status with an image address. Null texts become empty, so each
 * recycled row is fully overwritten. Taps pass the status's clickAction string unchanged to
 * UtilsMgr.sendMwAppCmd. add() copies the incoming list, optionally clears the held one, appends
 * and refreshes every row.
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

/**
 * The online-marathon status bars of the home page: picture, race title and status text. A tap
 * sends the status's click action as an app command.
 */
public class AdapterOMStatus extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterOMStatus.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<OnlineMarathonStatus> mList;

    public AdapterOMStatus(Context context, ArrayList<OnlineMarathonStatus> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one. A non-null list is shared with the caller, not copied.
        mList = (list != null) ? list : new ArrayList<OnlineMarathonStatus>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_om_status, parent, false);
        return new StatusViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StatusViewHolder) {
            final OnlineMarathonStatus status = mList.get(position);
            StatusViewHolder viewHolder = (StatusViewHolder) holder;
            // Clears the old picture and collapses the view, so a recycled row neither shows
            // another status's image nor leaves empty space when this one has none.
            viewHolder.imageView.setImageDrawable(null);
            viewHolder.imageView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(status.image)) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                // The view is visible again before the load starts, so the picture can appear once
                // it arrives.
                UtilsMgr.getImageLoader(mContext).displayImage(status.image, viewHolder.imageView, UtilsMgr.getDisplayOptions(), null);
            }
            // Null title or text becomes empty, which clears whatever the recycled row showed
            // before.
            viewHolder.textViewTitle.setText(status.title != null ? status.title : "");
            viewHolder.textViewStatus.setText(status.text != null ? status.text : "");
            // The listener is replaced on every bind and captures this status, so a tap always
            // uses the entry currently shown.
            viewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A status without an action is only shown.
                    if (!TextUtils.isEmpty(status.clickAction)) {
                        // The action string is handed unchanged to sendMwAppCmd.
                        UtilsMgr.sendMwAppCmd(mContext, status.clickAction);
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
     * Appends the statuses, or replaces them when removeAll is true. A null list adds nothing.
     */
    public void add(ArrayList<OnlineMarathonStatus> list, boolean removeAll) {
        // Copying before the clear keeps the rows when the adapter's own list is passed in.
        ArrayList<OnlineMarathonStatus> items = (list != null) ? new ArrayList<OnlineMarathonStatus>(list) : new ArrayList<OnlineMarathonStatus>();
        if (removeAll) {
            mList.clear();
        }
        mList.addAll(items);
        notifyDataSetChanged();
    }

    public class StatusViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected ImageView imageView;
        protected TextView textViewTitle;
        protected TextView textViewStatus;

        public StatusViewHolder(View v) {
            super(v);
            // All four ids must exist in item_om_status with these types, since binding uses each
            // field without null checks.
            layoutFrame = (LinearLayout) v.findViewById(R.id.itemOMStatus_frame);
            imageView = (ImageView) v.findViewById(R.id.itemOMStatus_image);
            textViewTitle = (TextView) v.findViewById(R.id.itemOMStatus_title);
            textViewStatus = (TextView) v.findViewById(R.id.itemOMStatus_status);
        }
    }
}
