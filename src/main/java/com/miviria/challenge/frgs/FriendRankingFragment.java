/*
 * Shows the friend ranking from a single load. onAttach keeps the activity as the context, and
 * onViewCreated finds the views, makes one adapter and calls loadRanking. loadRanking starts a
 * GetFriendRankingTask that is given that adapter. When the task finishes, the overridden
 * onPostExecute runs the task's own handling first and then hides the progress bar and sets the
 * empty text. The adapter keeps its own list of rows and numbers them by position.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.FriendRanking;
import com.miviria.challenge.frgs.utils.GetFriendRankingTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.UtilsMgr;

import java.util.ArrayList;

/**
 * The friend ranking as one plain list: rank, photo, name and distance of each friend, in the
 * order the server ranks them. Loaded once by GetFriendRankingTask when the view is created.
 */
public class FriendRankingFragment extends MWFragment {
    private static final String TAG = FriendRankingFragment.class.getSimpleName();

    private Context mContext;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView textViewEmpty;
    private FriendRankingAdapter adapter;

    public FriendRankingFragment() { }

    public static FriendRankingFragment newInstance() {
        return new FriendRankingFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend_ranking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.fragFriendRanking_list);
        progressBar = (ProgressBar) view.findViewById(R.id.fragFriendRanking_loading);
        textViewEmpty = (TextView) view.findViewById(R.id.fragFriendRanking_empty);

        adapter = new FriendRankingAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setEmptyView(textViewEmpty);
        // Hidden right after it is attached so that it does not show while the first load runs;
        // the ListView shows it again when its adapter reports no rows after a data change.
        textViewEmpty.setVisibility(View.GONE);
        loadRanking();
    }

    private void loadRanking() {
        // GetFriendRankingTask lets only one instance fetch at a time; a second one returns no rows.
        if (GetFriendRankingTask.isRunning()) {
            // Returns before the progress bar is shown, so an early return leaves the screen as it
            // is.
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        new GetFriendRankingTask(mContext, adapter, null) {
            @Override
            protected void onPostExecute(ArrayList<FriendRanking> friendRankings) {
                // Runs the task's own onPostExecute first, then updates this screen.
                super.onPostExecute(friendRankings);
                // The task can finish after the fragment has left its activity; the views are
                // touched only while it is still added.
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    // The empty text is set only now, so the empty view, when shown after loading,
                    // says there is no data.
                    textViewEmpty.setText(R.string.frgs_no_data);
                }
            }
        }.execute();
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    /**
     * Rows of the friend ranking; the row's position gives the rank.
     */
    public static class FriendRankingAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater inflater;
        /**
         * Owned by the adapter and filled only through addFriendRankings; null entries are never
         * stored, so getView uses every element without a null check.
         */
        private final ArrayList<FriendRanking> mList = new ArrayList<>();

        public FriendRankingAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the rows with the given ranking; null clears them. The caller refreshes the view
         * with notifyDataSetChanged.
         */
        public void addFriendRankings(ArrayList<FriendRanking> friendRankings) {
            // Cleared first so each call replaces the rows instead of appending to them.
            mList.clear();
            if (friendRankings != null) {
                for (FriendRanking ranking : friendRankings) {
                    if (ranking != null) {
                        mList.add(ranking);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public FriendRanking getItem(int position) {
            return (position >= 0 && position < mList.size()) ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it is not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when there is no recycled view; its child views are looked up
            // once and kept in a ViewHolder in the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_friend_ranking, parent, false);
                holder = new ViewHolder();
                holder.rank = (TextView) convertView.findViewById(R.id.itemFriendRanking_rank);
                holder.icon = (ImageView) convertView.findViewById(R.id.itemFriendRanking_icon);
                holder.name = (TextView) convertView.findViewById(R.id.itemFriendRanking_name);
                holder.value = (TextView) convertView.findViewById(R.id.itemFriendRanking_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FriendRanking ranking = mList.get(position);
            // The rank is the one-based position: row 0 shows 1.
            holder.rank.setText(String.valueOf(position + 1));
            String name = ranking.getUserName();
            // Html.fromHtml turns markup and entities in the name into plain text, e.g. "A &amp;
            // B" becomes "A & B"; a null name shows as empty.
            holder.name.setText(name == null ? "" : Html.fromHtml(name).toString());
            // One decimal in the default locale, e.g. 12.345 shows as "12.3 km"; the unit is
            // always written as km.
            holder.value.setText(String.format("%.1f km", ranking.getDistance()));
            String icon = ranking.getUserIcon();
            // An empty or null icon sets the placeholder explicitly, because a recycled view would
            // otherwise keep the previous row's photo.
            if (!TextUtils.isEmpty(icon)) {
                UtilsMgr.getImageLoader(mContext).displayImage(icon, holder.icon, UtilsMgr.getDisplayOptions(), null);
            } else {
                holder.icon.setImageResource(R.drawable.person_image_empty);
            }
            return convertView;
        }

        static class ViewHolder {
            TextView rank;
            ImageView icon;
            TextView name;
            TextView value;
        }
    }
}
