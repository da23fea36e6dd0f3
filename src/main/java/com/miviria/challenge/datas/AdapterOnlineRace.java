/*
 * Binds OnlineRace entries to item_online_race rows, each with a banner picture and a sign-up
 * status line. Binding sets the banner height from the race, or back to the layout's own height
 * saved in the holder. It then reloads the picture, shows or hides the status text and attaches
 * two click targets. Both taps go through openWebView, which builds a JSON webview command with
 * auth set and sends it as an mwapp command. add() copies the incoming list, optionally clears the
 * held one and refreshes all rows.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The active online races: each race's banner (its height from the race, in dp) and its sign-up
 * status text. The banner opens the race's introduction page and the status text its confirmation
 * page, both in the in-app web view with the user's auth.
 */
public class AdapterOnlineRace extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterOnlineRace.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<OnlineRace> mList;

    public AdapterOnlineRace(Context context, ArrayList<OnlineRace> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one. A non-null list is shared with the caller, not copied.
        mList = (list != null) ? list : new ArrayList<OnlineRace>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_online_race, parent, false);
        return new RaceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RaceViewHolder) {
            final OnlineRace race = mList.get(position);
            RaceViewHolder viewHolder = (RaceViewHolder) holder;

            ViewGroup.LayoutParams params = viewHolder.imageViewBanner.getLayoutParams();
            if (params != null) {
                // A positive ads height is taken as dp and converted to pixels. Zero or less
                // restores the holder's saved height, so a recycled row never keeps the previous
                // race's banner size.
                params.height = (race.getAdsHeight() > 0) ? UtilsMgr.dpToPixel(mContext, race.getAdsHeight()) : viewHolder.defaultBannerHeight;
                viewHolder.imageViewBanner.setLayoutParams(params);
            }
            // Clears the old banner first. A race without an icon address then shows no picture,
            // rather than the one from the row's previous race.
            viewHolder.imageViewBanner.setImageDrawable(null);
            if (!TextUtils.isEmpty(race.getAdsIcon())) {
                UtilsMgr.getImageLoader(mContext).displayImage(race.getAdsIcon(), viewHolder.imageViewBanner, UtilsMgr.getDisplayOptions(), null);
            }
            viewHolder.imageViewBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is read from the race at tap time. An empty address does
                    // nothing, because openWebView returns early.
                    openWebView(race.getUrlIntroduction());
                }
            });

            String status = race.getSignUpStatusString();
            // An empty or null status hides the line, so no blank tappable strip is left in the
            // row.
            viewHolder.textViewStatus.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
            viewHolder.textViewStatus.setText(status != null ? status : "");
            viewHolder.textViewStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status line opens the confirmation page, not the introduction page used
                    // by the banner.
                    openWebView(race.getUrlConfirm());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Appends the races, or replaces them when removeAll is true. A null list adds nothing.
     */
    public void add(ArrayList<OnlineRace> list, boolean removeAll) {
        // Copying before the clear keeps the rows when the adapter's own list is passed in.
        ArrayList<OnlineRace> items = (list != null) ? new ArrayList<OnlineRace>(list) : new ArrayList<OnlineRace>();
        if (removeAll) {
            mList.clear();
        }
        mList.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Sends {"cmd":"webview","auth":"1","url":url} as an app command. An empty url sends nothing.
     */
    private void openWebView(String url) {
        // Guards against empty addresses, so no command with an empty url is ever sent.
        if (TextUtils.isEmpty(url))
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "webview");
            jsonObject.put("auth", "1");
            jsonObject.put("url", url);
            // The JSON is sent after an mwapp: prefix, so sendMwAppCmd receives the same string
            // form a status clickAction may carry.
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonObject.toString());
        } catch (JSONException e) {
            // On a failure the trace is printed and no command is sent.
            e.printStackTrace();
        }
    }

    public class RaceViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected ImageView imageViewBanner;
        protected TextView textViewStatus;
        /**
         * The fallback when the banner has no layout params at construction.
         */
        protected int defaultBannerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        public RaceViewHolder(View v) {
            super(v);
            layoutFrame = (LinearLayout) v.findViewById(R.id.itemOnlineRace_frame);
            imageViewBanner = (ImageView) v.findViewById(R.id.itemOnlineRace_banner);
            textViewStatus = (TextView) v.findViewById(R.id.itemOnlineRace_status);
            // Saves the height from the layout before any bind changes it. Races without a height
            // restore this value, not a size left by an earlier race.
            if (imageViewBanner.getLayoutParams() != null) {
                defaultBannerHeight = imageViewBanner.getLayoutParams().height;
            }
        }
    }
}
