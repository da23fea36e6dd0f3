/*
 * The constructor runs once per list position. It reuses the given row when it is a LinearLayout
 * with id groupItem_root, otherwise inflates item_group, then finds the child views and binds the
 * Group to them. Only sectionHeader changes the header's visibility, and the caller runs it after
 * construction. The constructor never touches the header, so a reused row keeps its old header
 * state until the caller sets it.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.UtilsMgr;

/**
 * Binds one Group to an item_group row: logo, name, member count and total distance. Tapping the
 * row opens the club page. sectionHeader(true) shows the header that starts the clubs the user is
 * invited to.
 */
public class GroupItemView {
    private final Context mContext;
    private final Group _group;

    private LinearLayout _parent_layout;
    private TextView _header_txt;
    private LinearLayout _content_layout;
    private ImageView _logo_img;
    private TextView _name_txt;
    private TextView _info_txt;

    public GroupItemView(Context context, View convertView, Group group) {
        mContext = context;
        _group = group;

        if (convertView instanceof LinearLayout && convertView.getId() == R.id.groupItem_root) {
            _parent_layout = (LinearLayout) convertView;
        } else {
            _parent_layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_group, null);
        }
        findViews();
        initViews();
    }

    public View getView() {
        return _parent_layout;
    }

    public void sectionHeader(boolean show) {
        _header_txt.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void findViews() {
        _header_txt = (TextView) _parent_layout.findViewById(R.id.groupItem_header);
        _content_layout = (LinearLayout) _parent_layout.findViewById(R.id.groupItem_content);
        _logo_img = (ImageView) _parent_layout.findViewById(R.id.groupItem_logo);
        _name_txt = (TextView) _parent_layout.findViewById(R.id.groupItem_name);
        _info_txt = (TextView) _parent_layout.findViewById(R.id.groupItem_info);
    }

    private void initViews() {
        // The placeholder logo is set first, so a recycled row never shows the previous club's
        // logo when this club has none.
        _logo_img.setImageResource(R.drawable.group_empty_image);
        if (_group == null) {
            _name_txt.setText("");
            _info_txt.setText("");
            // Removing the listener keeps a reused row from opening the previous club's page.
            _content_layout.setOnClickListener(null);
            return;
        }
        String logo = _group.getClub_logo();
        if (!TextUtils.isEmpty(logo)) {
            UtilsMgr.getImageLoader(mContext).displayImage(logo, _logo_img, UtilsMgr.getDisplayOptions(), null);
        }
        _name_txt.setText(_group.getName());
        // Example: 12 members and a distance of 345 give "12 <people> / 345 <km>", with both
        // labels taken from string resources and the numbers rendered as Java turns them into
        // text.
        _info_txt.setText(_group.getClub_member_num() + " " + mContext.getString(R.string.people)
                + " / " + _group.getClub_total_distance() + " " + mContext.getString(R.string.km));

        // The listener is set on groupItem_content rather than on the root row. It navigates only
        // when the context is MWMainActivity.
        _content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof MWMainActivity) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GROUP_DETAIL_NEW, false, true, _group);
                }
            }
        });
    }
}
