/*
 * Shows a list of coupons in a RecyclerView, one row per MyCoupon, with its number, its validity
 * period and an image loaded in the background. The adapter keeps the caller's list rather than a
 * copy, so add either clears and refills that same list or, if there is none yet, adopts the new
 * one, and then redraws every row. Tapping a row wraps the coupon's URL in a JSON webview command
 * and hands it to UtilsMgr.sendMwAppCmd.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.views.ImageViews.BezelImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterCoupon extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The same list object the caller passed in, so clear and addAll in add change the caller's
     * list too; a null list counts as empty in getItemCount.
     */
    private ArrayList<MyCoupon> mList;


    public AdapterCoupon(Context context, ArrayList<MyCoupon> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
    }

    /**
     * With no list yet the argument is adopted as is and bRefresh is ignored; otherwise bRefresh
     * true replaces the rows, false appends them, and a null argument adds nothing.
     */
    public void add(ArrayList<MyCoupon> list, boolean bRefresh) {
        if (mList == null) {
            mList = list;
        } else {
            if (bRefresh) {
                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (mList != null ? mList.size() : 0);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_coupon, parent, false);
        RecyclerView.ViewHolder viewHolder = new ListHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListHolder) {
            ListHolder programHolder = (ListHolder) holder;

            final MyCoupon coupon = mList.get(position);
            String number = coupon.getNumber();
            programHolder.textViewNumber.setText(String.format(mContext.getString(R.string.item_coupon_number), number));
            String startTime = coupon.getStartTime();
            String expiryTime = coupon.getExpiryTime();
            programHolder.textViewDate.setText(String.format(mContext.getString(R.string.item_validity_period), Consts.parseDate(startTime), Consts.parseDate(expiryTime)));

            String imagePath = coupon.getImagePath();
            // Reset to the placeholder first, because a recycled holder still shows the previous
            // coupon's image until the new load finishes, or for good when this coupon has no
            // image path.
            programHolder.imageView.setImageResource(R.drawable.ic_loading_product);
            if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
                UtilsMgr.getImageLoader(mContext).displayImage(imagePath, programHolder.imageView, UtilsMgr.getDisplayOptions(), null);
            }

            // The listener is replaced on every bind so that a recycled row sends the coupon now
            // at this position, captured in the final local above.
            programHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayCoupon(coupon);
                }
            });

        }
    }

    /**
     * Builds the string "mwapp:" followed by a JSON object with cmd "webview", auth "0" and the
     * coupon's URL; org.json's put leaves the url key out when the URL is null. If building the
     * JSON throws, the stack trace is printed and no command is sent.
     */
    private void displayCoupon(MyCoupon coupon) {
        String url = coupon.getUrl();

        try {
            JSONObject rootObject = new JSONObject();
            rootObject.put("cmd", "webview");
            rootObject.put("auth", "0");
            rootObject.put("url", url);

            String cmdString = "mwapp:" + rootObject.toString();
            UtilsMgr.sendMwAppCmd(mContext, cmdString);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class ListHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected BezelImageView imageView;
        protected TextView textViewNumber;
        protected TextView textViewDate;

        public ListHolder(View view) {
            super(view);
            layoutFrame = (LinearLayout) view.findViewById(R.id.viewCoupon_frame);
            imageView = (BezelImageView) view.findViewById(R.id.viewCoupon_image);
            textViewNumber = (TextView) view.findViewById(R.id.viewCoupon_couponNumber);
            textViewDate = (TextView) view.findViewById(R.id.viewCoupon_couponDate);
        }
    }
}
