/*
 * Binds ranking entries to recycled item_ranking rows. add copies the given entries into the
 * adapter's own list and hides the load bar; getView takes a row's ViewHolder from its tag, or
 * inflates a row and stores a new one, then fills rank, avatar, name and value and sets the tap
 * that switches the main activity to the dashboard for that entry.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.UtilsMgr;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A club or friend ranking: rank, avatar, name and value. Ranking type 0 ranks total distance
 * (km), type 1 the number of active days. A tap opens the user's home (FragID.DASHBOARD with the
 * RankingItem). The context must be an MWMainActivity.
 */
public class RankingAdapter extends BaseAdapter {
    private static final String TAG = RankingAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ProgressBar mLoadBar;
    private int mRankingType;
    private ArrayList<RankingItem> mList = new ArrayList<RankingItem>();

    public RankingAdapter(Context context, ProgressBar loadBar, int rankingType) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLoadBar = loadBar;
        mRankingType = rankingType;
    }

    /**
     * Sets the rows (clear replaces them) and hides the load bar. The caller refreshes the view.
     */
    public void add(ArrayList<RankingItem> list, boolean clear) {
        // A copy, so later changes to the caller's list don't reach the rows; a null list counts
        // as empty, so clearing with null empties the ranking.
        ArrayList<RankingItem> items = (list != null) ? new ArrayList<RankingItem>(list) : new ArrayList<RankingItem>();
        if (clear) {
            mList.clear();
        }
        mList.addAll(items);
        // The bar is hidden on every call, even when no entries arrive, so an empty result doesn't
        // leave it showing.
        if (mLoadBar != null) {
            mLoadBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public RankingItem getItem(int position) {
        if (position >= 0 && position < mList.size())
            return mList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with attachToRoot false, since the list view adds the row itself.
            convertView = mInflater.inflate(R.layout.item_ranking, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.layoutItem = (LinearLayout) convertView.findViewById(R.id.itemRanking_item);
            viewHolder.textViewRank = (TextView) convertView.findViewById(R.id.itemRanking_rank);
            viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.itemRanking_icon);
            viewHolder.textViewName = (TextView) convertView.findViewById(R.id.itemRanking_name);
            viewHolder.textViewValue = (TextView) convertView.findViewById(R.id.itemRanking_value);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final RankingItem item = getItem(position);
        // A rank the reply leaves out follows the row order.
        int rank = (item.rank > 0) ? item.rank : position + 1;
        viewHolder.textViewRank.setText(String.valueOf(rank));

        // The placeholder is set first so a recycled row never keeps the previous user's avatar
        // while the new one loads or when the icon is empty.
        viewHolder.imageViewIcon.setImageResource(R.drawable.person_image_empty);
        if (!TextUtils.isEmpty(item.getUser_icon())) {
            UtilsMgr.getImageLoader(mContext).displayImage(item.getUser_icon(), viewHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
        }
        String name = item.getUser_name();
        // fromHtml decodes markup in the name, e.g. "A&amp;B" shows as "A&B"; a null name shows
        // nothing.
        viewHolder.textViewName.setText(name != null ? Html.fromHtml(name).toString() : "");

        // Any type other than 1, not just 0, falls through to the distance format; both formats
        // follow the device locale, so 42.195 shows as "42,2 km" where the comma is the decimal
        // sign.
        if (mRankingType == 1) {
            // Whole days, e.g. 12.0 shows "12" followed by the day unit.
            viewHolder.textViewValue.setText(String.format(Locale.getDefault(), "%.0f", item.value) + mContext.getString(R.string.day));
        } else {
            // One decimal, e.g. 42.195 shows as "42.2 km".
            viewHolder.textViewValue.setText(String.format(Locale.getDefault(), "%.1f km", item.value));
        }

        // The listener is set on every bind so a recycled row opens the entry it shows now, not
        // the one it was first built for.
        viewHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, item);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's five views, looked up once when the row is inflated and kept in its tag.
     */
    class ViewHolder {
        LinearLayout layoutItem;
        TextView textViewRank;
        ImageView imageViewIcon;
        TextView textViewName;
        TextView textViewValue;
    }
}
