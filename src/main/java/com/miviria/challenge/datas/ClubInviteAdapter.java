package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.challenge.views.CircleUserView;

import java.util.ArrayList;

/**
 * Round avatars of the users picked for a club invite, shown in a horizontal strip above the
 * invite list.
 */
public class ClubInviteAdapter extends BaseAdapter {
    private static final String TAG = ClubInviteAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<ClubMember> mList = new ArrayList<ClubMember>();

    public ClubInviteAdapter(Context context) {
        mContext = context;
    }

    /**
     * Sets the picked users (clear replaces them). The entries are copied, so the screen's own
     * selection list is never emptied here. Views refresh when the caller notifies.
     */
    public void add(ArrayList<ClubMember> list, boolean clear) {
        ArrayList<ClubMember> items = (list != null) ? new ArrayList<ClubMember>(list) : new ArrayList<ClubMember>();
        if (clear) {
            mList.clear();
        }
        mList.addAll(items);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ClubMember getItem(int position) {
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
        CircleUserView circleUserView = new CircleUserView(mContext, convertView, getItem(position));
        return circleUserView.getView();
    }
}
