/*
 * Fills the club list of the notification settings. add copies the given clubs into the adapter's
 * own list and redraws. getView binds each row from a ViewHolder kept in the row's tag, so
 * recycled rows skip the view lookups. Each bind resets the logo, name and click handler, so a
 * reused row shows only the club at its current position.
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
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.utils.UtilsMgr;

import java.util.ArrayList;

/**
 * The user's clubs in the notification settings. A tap reports the club id, which opens that
 * club's notification switches.
 */
public class ClubListAdapter extends BaseAdapter {
    private static final String TAG = ClubListAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Group> mList = new ArrayList<Group>();
    private AdapterListener listener = null;

    public interface AdapterListener {
        void onClick(String clubId);
    }

    public ClubListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The listener is read at tap time, so it may be set after the rows exist.
     */
    public void setupAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the clubs (clear replaces them) and refreshes the rows. A null list adds nothing.
     */
    public void add(ArrayList<Group> list, boolean clear) {
        // The copy means later changes to the caller's list reach the rows only through another
        // add call.
        ArrayList<Group> items = (list != null) ? new ArrayList<Group>(list) : new ArrayList<Group>();
        if (clear) {
            mList.clear();
        }
        mList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Group getItem(int position) {
        // Positions outside 0 to size - 1 give null instead of throwing.
        if (position >= 0 && position < mList.size())
            return mList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever add reorders or replaces the clubs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and its child views looked up; the holder is then stored in
        // the tag for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_club_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.layoutItem = (LinearLayout) convertView.findViewById(R.id.itemClubList_item);
            viewHolder.imageViewLogo = (ImageView) convertView.findViewById(R.id.itemClubList_logo);
            viewHolder.textViewName = (TextView) convertView.findViewById(R.id.itemClubList_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Group group = getItem(position);
        // The placeholder is set first because a recycled row may still hold the previous club's
        // logo; with no logo URL it stays.
        viewHolder.imageViewLogo.setImageResource(R.drawable.person_image_empty);
        String logo = group.getClub_logo();
        if (!TextUtils.isEmpty(logo)) {
            UtilsMgr.getImageLoader(mContext).displayImage(logo, viewHolder.imageViewLogo, UtilsMgr.getDisplayOptions(), null);
        }
        String name = group.getName();
        // fromHtml turns markup in the name into plain text, e.g. "A &amp; B" shows "A & B"; a
        // null name shows empty text.
        viewHolder.textViewName.setText(name != null ? Html.fromHtml(name).toString() : "");
        // A new handler on every bind holds this position's club, so a recycled row reports the
        // club it now shows.
        viewHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(group.getClub_id());
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        LinearLayout layoutItem;
        ImageView imageViewLogo;
        TextView textViewName;
    }
}
