/*
 * Shows the MallProductRating entries in a RecyclerView, one item_mall_product_rating row each,
 * reading the entries' fields directly. Binding resets the buyer picture before any load, turns
 * the HTML name into plain text and replaces null texts with empty ones. So each field of a
 * recycled row is overwritten. add() copies the incoming list, optionally clears the held one,
 * appends and refreshes all rows. Pictures load through the shared loader from UtilsMgr with the
 * common display options.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;
import com.miviria.challenge.utils.UtilsMgr;

import java.util.ArrayList;

/**
 * Ratings of one product: buyer icon and name, stars, comment and date.
 */
public class AdapterMallProductRating extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterMallProductRating.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MallProductRating> mList;

    public AdapterMallProductRating(Context context, ArrayList<MallProductRating> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one; a non-null list is shared with the caller, so add()
        // changes the caller's list too.
        mList = (list != null) ? list : new ArrayList<MallProductRating>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_mall_product_rating, parent, false);
        return new RatingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RatingViewHolder) {
            MallProductRating rating = mList.get(position);
            RatingViewHolder viewHolder = (RatingViewHolder) holder;

            // Reset first so a recycled row never keeps the previous buyer's picture.
            viewHolder.imageViewIcon.setImageResource(R.drawable.person_image_empty);
            // Only a non-empty icon address starts a load. Otherwise the placeholder set just
            // above stays.
            if (!TextUtils.isEmpty(rating.icon)) {
                UtilsMgr.getImageLoader(mContext).displayImage(rating.icon, viewHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
            }
            // Names may hold HTML entities; only the plain text is shown.
            viewHolder.textViewName.setText(rating.name != null ? Html.fromHtml(rating.name).toString() : "");
            // The rating value goes straight to the RatingBar, which draws it as filled stars.
            viewHolder.ratingBar.setRating(rating.rating);
            // Null comment and date fall back to empty text, so a recycled row does not keep the
            // earlier rating's words.
            viewHolder.textViewComment.setText(rating.comment != null ? rating.comment : "");
            viewHolder.textViewDate.setText(rating.date != null ? rating.date : "");
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Appends the ratings, or replaces the rows when removeAll is true. A null list adds nothing.
     */
    public void add(ArrayList<MallProductRating> list, boolean removeAll) {
        // The entries are copied before the clear. Passing the adapter's own list therefore
        // re-adds its rows instead of ending up empty.
        ArrayList<MallProductRating> items = (list != null) ? new ArrayList<MallProductRating>(list) : new ArrayList<MallProductRating>();
        if (removeAll) {
            mList.clear();
        }
        mList.addAll(items);
        notifyDataSetChanged();
    }

    public class RatingViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageViewIcon;
        protected TextView textViewName;
        protected RatingBar ratingBar;
        protected TextView textViewComment;
        protected TextView textViewDate;

        /**
         * Every id must exist in item_mall_product_rating with these widget types, since
         * onBindViewHolder uses all five fields without null checks.
         */
        public RatingViewHolder(View v) {
            super(v);
            imageViewIcon = (ImageView) v.findViewById(R.id.itemMallProductRating_icon);
            textViewName = (TextView) v.findViewById(R.id.itemMallProductRating_name);
            ratingBar = (RatingBar) v.findViewById(R.id.itemMallProductRating_ratingBar);
            textViewComment = (TextView) v.findViewById(R.id.itemMallProductRating_comment);
            textViewDate = (TextView) v.findViewById(R.id.itemMallProductRating_date);
        }
    }
}
