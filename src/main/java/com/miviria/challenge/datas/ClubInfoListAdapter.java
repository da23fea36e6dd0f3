package com.miviria.challenge.datas;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;

import com.miviria.challenge.views.ClubInfoItemView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * User rows of a club screen, each built by ClubInfoItemView. For CLUB_MEMBER the rows are the
 * club's members (a tap opens the member's home, edit mode shows the kick buttons); for
 * CLUB_INVITE they are the friends that can be invited plus the users found by a name search,
 * and a tap toggles the user's selection. Every entry must be a ClubMember.
 */
public class ClubInfoListAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = ClubInfoListAdapter.class.getSimpleName();

    public enum ClubInfoType {
        CLUB_MEMBER, CLUB_INVITE
    }

    public interface ClubInfoAdapterListener {
        void onSelectNew(ClubMember clubMember);
        void kickSelect(ClubMember clubMember);
    }

    private Context mContext;
    private ProgressBar mLoadBar;
    private ClubInfoType mInfoType;
    private Group mGroup;
    private ClubInfoAdapterListener listener = null;
    private boolean isEditMode = false;

    /**
     * Rows from add: the members, or the friends offered for an invite.
     */
    private ArrayList<MwUserInfo> mList = new ArrayList<MwUserInfo>();
    /**
     * Rows from addSearchResult, shown after mList.
     */
    private ArrayList<MwUserInfo> mSearchList = new ArrayList<MwUserInfo>();
    /**
     * What the list shows: both lists, narrowed by the last filter text.
     */
    private ArrayList<MwUserInfo> mShownList = new ArrayList<MwUserInfo>();
    private CharSequence mFilterText = null;
    private UserFilter mFilter;

    public ClubInfoListAdapter(Context context, ProgressBar loadBar, ClubInfoType infoType, Group group) {
        mContext = context;
        mLoadBar = loadBar;
        mInfoType = infoType;
        mGroup = group;
    }

    public void setClubInfoAdapterListener(ClubInfoAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the main rows (clear replaces them) and hides the load bar. A null list adds nothing.
     * The entries are copied, so the caller's list is never changed here.
     */
    public void add(ArrayList<MwUserInfo> list, boolean clear) {
        ArrayList<MwUserInfo> items = (list != null) ? new ArrayList<MwUserInfo>(list) : new ArrayList<MwUserInfo>();
        if (clear) {
            mList.clear();
        }
        mList.addAll(items);
        hideLoadBar();
        refreshShownList();
    }

    /**
     * Sets the rows found by a user search (clear replaces the earlier results, as for the first
     * page). Users already among the main rows are not added twice.
     */
    public void addSearchResult(ArrayList<MwUserInfo> list, boolean clear) {
        if (clear) {
            mSearchList.clear();
        }
        if (list != null) {
            for (MwUserInfo info : list) {
                if (findById(mList, info) == null && findById(mSearchList, info) == null)
                    mSearchList.add(info);
            }
        }
        hideLoadBar();
        refreshShownList();
    }

    /**
     * Drops the member from every row list and from the members the group keeps (the members
     * screen shows those again when reopened), e.g. after a kick. The caller refreshes the view.
     */
    public void remove(ClubMember member) {
        mList.remove(member);
        mSearchList.remove(member);
        mShownList.remove(member);
        if (mGroup != null && mGroup.getClubMembers() != null) {
            mGroup.getClubMembers().remove(member);
        }
    }

    /**
     * Shows or hides the kick buttons of the member rows.
     */
    public void updateEditMode(boolean editMode) {
        isEditMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShownList.size();
    }

    @Override
    public MwUserInfo getItem(int position) {
        if (position >= 0 && position < mShownList.size())
            return mShownList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MwUserInfo info = getItem(position);
        ClubInfoItemView itemView = new ClubInfoItemView(mContext, convertView, mInfoType, info, mGroup);
        itemView.setClubInfoItemListener(new ClubInfoItemView.ClubInfoItemListener() {
            @Override
            public void onSelectNew(ClubMember clubInfo) {
                if (listener != null)
                    listener.onSelectNew(clubInfo);
            }

            @Override
            public void kickSelect(ClubMember clubInfo) {
                if (listener != null)
                    listener.kickSelect(clubInfo);
            }
        });
        itemView.isEditMode(isEditMode && mInfoType == ClubInfoType.CLUB_MEMBER);
        return itemView.getView();
    }

    /**
     * Filters the rows by name, ignoring case; an empty text shows every row.
     */
    @Override
    public Filter getFilter() {
        if (mFilter == null)
            mFilter = new UserFilter();
        return mFilter;
    }

    private void hideLoadBar() {
        if (mLoadBar != null)
            mLoadBar.setVisibility(View.GONE);
    }

    private void refreshShownList() {
        mShownList = filterRows(allRows(), mFilterText);
        notifyDataSetChanged();
    }

    private ArrayList<MwUserInfo> allRows() {
        ArrayList<MwUserInfo> all = new ArrayList<MwUserInfo>(mList);
        all.addAll(mSearchList);
        return all;
    }

    private static ArrayList<MwUserInfo> filterRows(ArrayList<MwUserInfo> rows, CharSequence text) {
        if (text == null || text.length() == 0)
            return rows;
        String key = text.toString().toLowerCase(Locale.getDefault());
        ArrayList<MwUserInfo> result = new ArrayList<MwUserInfo>();
        for (MwUserInfo info : rows) {
            if (info instanceof ClubMember) {
                String name = ((ClubMember) info).getUserName();
                if (name != null && Html.fromHtml(name).toString().toLowerCase(Locale.getDefault()).contains(key))
                    result.add(info);
            }
        }
        return result;
    }

    private static MwUserInfo findById(ArrayList<MwUserInfo> rows, MwUserInfo info) {
        if (!(info instanceof ClubMember))
            return null;
        String id = ((ClubMember) info).getUserId();
        for (MwUserInfo row : rows) {
            if (row instanceof ClubMember && id != null && id.equals(((ClubMember) row).getUserId()))
                return row;
        }
        return null;
    }

    private class UserFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The rows are narrowed in publishResults, on the thread that changes them.
            FilterResults results = new FilterResults();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mFilterText = constraint;
            refreshShownList();
        }
    }
}
