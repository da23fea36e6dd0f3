/*
 * Keeps the full friend list in mList and the rows on screen in mShownList, which is the only list
 * getCount, getItem and getView read. add() fills mList and refilters it with the last text that
 * FriendFilter published, while FriendFilter filters a copy of mList and swaps in the result.
 * Picks are a set of friend ids shared by the click handler in getView and by getSelectFriends, so
 * they don't depend on row positions. A friend with a null id can never be picked.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.utils.UtilsMgr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The user's friends on the create-club screen, each with a radio button: a tap on the row or the
 * button picks or drops the friend for the invite. Rows use item_friend_new. The picks survive
 * filtering, since they are kept by friend id.
 */
public class NewFriendListAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = NewFriendListAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ProgressBar mLoadBar;
    /**
     * Every friend received, in arrival order; getSelectFriends walks this list, not the filtered
     * one.
     */
    private ArrayList<Friend> mList = new ArrayList<Friend>();
    private ArrayList<Friend> mShownList = new ArrayList<Friend>();
    /**
     * add() with clear never empties this set, so a friend who is added again with the same id
     * comes back already picked.
     */
    private Set<String> mSelectedIds = new HashSet<String>();
    /**
     * Null until FriendFilter first publishes, so until then add() shows every friend.
     */
    private CharSequence mFilterText = null;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private FriendFilter mFilter;

    public NewFriendListAdapter(Context context, ProgressBar loadBar) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // May be null; add() checks before hiding it.
        mLoadBar = loadBar;
    }

    /**
     * Sets the friends (clear replaces them), hides the load bar and reapplies the current filter.
     * A null list, as after a failed request, adds nothing.
     */
    public void add(ArrayList<Friend> list, boolean clear) {
        ArrayList<Friend> items = (list != null) ? new ArrayList<Friend>(list) : new ArrayList<Friend>();
        if (clear) {
            mList.clear();
        }
        mList.addAll(items);
        if (mLoadBar != null) {
            mLoadBar.setVisibility(View.GONE);
        }
        // Filters a fresh copy with the stored text. With the text "an", a newly added "Anna" is
        // shown and "Bob" is not. Without this step, mShownList would keep the old rows.
        mShownList = filterRows(new ArrayList<Friend>(mList), mFilterText);
        notifyDataSetChanged();
    }

    /**
     * The picked friends in list order, whether or not the filter shows them now.
     */
    public List<Friend> getSelectFriends() {
        List<Friend> selected = new ArrayList<Friend>();
        for (Friend friend : mList) {
            if (friend.getId() != null && mSelectedIds.contains(friend.getId()))
                selected.add(friend);
        }
        return selected;
    }

    @Override
    public int getCount() {
        return mShownList.size();
    }

    @Override
    public Friend getItem(int position) {
        // An out-of-range position gives null rather than an exception.
        if (position >= 0 && position < mShownList.size())
            return mShownList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever the filter changes the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Inflates only when there is no recycled view to reuse; the holder is kept in the view's
        // tag so the findViewById lookups run once per view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_friend_new, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.layoutHeader = (LinearLayout) convertView.findViewById(R.id.itemFriendNew_header);
            viewHolder.layoutItem = (LinearLayout) convertView.findViewById(R.id.itemFriendNew_item);
            viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.itemFriendNew_personalImage);
            viewHolder.textViewName = (TextView) convertView.findViewById(R.id.itemFriendNew_personalName);
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.itemFriendNew_radioButton);
            viewHolder.buttonDelete = convertView.findViewById(R.id.itemFriendNew_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Friend friend = getItem(position);
        // This row type never shows the header or the delete button, so both are hidden on every
        // bind.
        viewHolder.layoutHeader.setVisibility(View.GONE);
        viewHolder.buttonDelete.setVisibility(View.GONE);

        // The placeholder is set first, so a recycled row doesn't keep the previous friend's
        // picture while loading or when this friend has no URL.
        viewHolder.imageViewIcon.setImageResource(R.drawable.person_image_empty);
        if (!TextUtils.isEmpty(friend.getImgUrl())) {
            UtilsMgr.getImageLoader(mContext).displayImage(friend.getImgUrl(), viewHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
        }
        String name = friend.getName();
        // Html.fromHtml decodes markup in the name; "Tom &amp; Jo" is shown as "Tom & Jo".
        viewHolder.textViewName.setText(name != null ? Html.fromHtml(name).toString() : "");

        viewHolder.radioButton.setVisibility(View.VISIBLE);
        // The checked state comes from the id set, not from the state of the recycled button.
        viewHolder.radioButton.setChecked(isSelected(friend));
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is read from the set, because a RadioButton's own click handling
                // has already checked it before this listener runs.
                boolean selected = !isSelected(friend);
                if (friend.getId() != null) {
                    if (selected)
                        mSelectedIds.add(friend.getId());
                    else
                        mSelectedIds.remove(friend.getId());
                }
                // Set explicitly, because a RadioButton does not uncheck itself when clicked;
                // without this line, dropping a friend would leave the button checked.
                viewHolder.radioButton.setChecked(selected);
            }
        };
        // The whole row toggles, not only the item frame, so a tap on the name or picture counts.
        convertView.setOnClickListener(toggle);
        viewHolder.layoutItem.setOnClickListener(toggle);
        viewHolder.radioButton.setOnClickListener(toggle);
        return convertView;
    }

    /**
     * Filters the friends by name, ignoring case; an empty text shows them all.
     */
    @Override
    public Filter getFilter() {
        if (mFilter == null)
            mFilter = new FriendFilter();
        return mFilter;
    }

    private boolean isSelected(Friend friend) {
        return friend.getId() != null && mSelectedIds.contains(friend.getId());
    }

    /**
     * With empty text the same list object comes back, so callers pass a fresh copy to keep
     * mShownList from sharing mList.
     */
    private static ArrayList<Friend> filterRows(ArrayList<Friend> rows, CharSequence text) {
        if (text == null || text.length() == 0)
            return rows;
        // The key and each name are lowercased with the default locale, so "AN" matches "Ivan".
        String key = text.toString().toLowerCase(Locale.getDefault());
        ArrayList<Friend> result = new ArrayList<Friend>();
        for (Friend friend : rows) {
            String name = friend.getName();
            // A friend with a null name is dropped whenever the text is not empty.
            if (name != null && Html.fromHtml(name).toString().toLowerCase(Locale.getDefault()).contains(key))
                result.add(friend);
        }
        return result;
    }

    private class FriendFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Android's Filter runs this on a worker thread, and it filters a copy of mList.
            ArrayList<Friend> rows = filterRows(new ArrayList<Friend>(mList), constraint);
            results.values = rows;
            results.count = rows.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Stored so that a later add() reapplies the same text.
            mFilterText = constraint;
            // Null values give an empty list, so getCount never sees null.
            mShownList = (results.values != null) ? (ArrayList<Friend>) results.values : new ArrayList<Friend>();
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        LinearLayout layoutHeader;
        LinearLayout layoutItem;
        ImageView imageViewIcon;
        TextView textViewName;
        RadioButton radioButton;
        View buttonDelete;
    }
}
