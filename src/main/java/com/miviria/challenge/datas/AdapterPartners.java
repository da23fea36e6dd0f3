/*
 * Turns a list of SyncPartner into RecyclerView cells. onCreateViewHolder inflates
 * item_sync_partner, and PartnerViewHolder looks up the frame, logo and name views once per cell.
 * onBindViewHolder fills those views for a position and wires the frame's tap to the listener
 * field. The constructor keeps the caller's list itself, so later changes to it show only after
 * the owner notifies the adapter.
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
 * Sync partners (watches and services) as a horizontal strip of logos with names. A tap hands the partner to the listener, which opens its sync page.
 */
public class AdapterPartners extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterPartners.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<SyncPartner> mList;
    private AdapterPartnersListener listener = null;

    public interface AdapterPartnersListener {
        void onSelectPartner(SyncPartner partner);
    }

    public AdapterPartners(Context context, ArrayList<SyncPartner> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getItemCount and mList.get never meet null.
        mList = (list != null) ? list : new ArrayList<SyncPartner>();
    }

    /**
     * The listener is read at tap time, so it may be set after the cells exist.
     */
    public void setAdapterListener(AdapterPartnersListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_sync_partner, parent, false);
        return new PartnerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast below relies on this check; onCreateViewHolder only ever builds
        // PartnerViewHolder.
        if (holder instanceof PartnerViewHolder) {
            // Final so the click listener below can capture this position's partner. Each bind
            // sets a new listener, so a recycled cell never taps the partner it showed before.
            final SyncPartner partner = mList.get(position);
            PartnerViewHolder viewHolder = (PartnerViewHolder) holder;
            // A local icon wins; otherwise the logo URL is loaded. Reset first for recycled cells.
            viewHolder.imageViewLogo.setImageDrawable(null);
            // Only a positive id counts as a local icon. With neither an id nor a logo URL, the
            // cell stays blank after the reset above.
            if (partner.getResourceId() > 0) {
                viewHolder.imageViewLogo.setImageResource(partner.getResourceId());
            } else if (!TextUtils.isEmpty(partner.getLogo())) {
                UtilsMgr.getImageLoader(mContext).displayImage(partner.getLogo(), viewHolder.imageViewLogo, UtilsMgr.getDisplayOptions(), null);
            }
            // A null name is shown as empty text, so a recycled cell's old name is cleared.
            viewHolder.textViewName.setText(partner.getName() != null ? partner.getName() : "");
            viewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read when the tap happens; with no listener set, a tap does
                    // nothing.
                    if (listener != null) {
                        listener.onSelectPartner(partner);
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
     * Each inflated cell is searched once here, so binding does no findViewById.
     */
    public class PartnerViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected ImageView imageViewLogo;
        protected TextView textViewName;

        public PartnerViewHolder(View v) {
            super(v);
            layoutFrame = (LinearLayout) v.findViewById(R.id.itemSyncPartner_frame);
            imageViewLogo = (ImageView) v.findViewById(R.id.itemSyncPartner_logo);
            textViewName = (TextView) v.findViewById(R.id.itemSyncPartner_name);
        }
    }
}
