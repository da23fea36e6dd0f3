/*
 * Builds or reuses one round avatar view for a MwUserInfo, following the convertView and tag
 * pattern of list adapters. A null view inflates item_circle_head_portrait and stores a ViewHolder
 * in its tag; a non-null view must carry such a tag. initViews loads the icon URL through the
 * shared image loader and forwards avatar clicks to the ViewClickListener.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.MwUserInfo;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.ImageViews.BezelImageView;

/**
 * # 將 圓圈圈的 人頭組合成一體,
 */
public class CircleUserView {

    private Context mContext;
    private MwUserInfo userInfo;
    private ViewClickListener listener = null;
    private ViewHolder viewHolder;

    private RelativeLayout parentLayout;

    public CircleUserView(Context context, View view, MwUserInfo userInfo) {
        mContext = context;
        this.userInfo = userInfo;

        // A passed-in view must come from this class, since its tag is cast to this ViewHolder and
        // the view itself to RelativeLayout.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.item_circle_head_portrait, null);

            viewHolder = new ViewHolder();

            parentLayout = rootView;
            findViews();
            view = rootView;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            parentLayout = (RelativeLayout) view;
        }

        initViews();
    }

    public void setupViewClickListener(ViewClickListener listener) {
        this.listener = listener;
    }

    private void findViews() {
        viewHolder.imageViewIcon = (BezelImageView) parentLayout.findViewById(R.id.itemCircleHeadPortrait_image);
    }

    private void initViews() {
        String userIconPath = userInfo.getUserIconPath();
        // With a null or empty path nothing is loaded and the image view keeps whatever it already
        // shows.
        if (!TextUtils.isEmpty(userIconPath)) {
            UtilsMgr.getImageLoader(mContext).displayImage(userIconPath, viewHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
        }

        viewHolder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still applies;
                // while it is null, clicks are ignored.
                if (listener != null)
                    listener.onClick(userInfo);
            }
        });
    }

    public View getView() {
        return parentLayout;
    }

    class ViewHolder {
        BezelImageView imageViewIcon;
    }

    public interface ViewClickListener {
        void onClick(MwUserInfo userInfo);
    }
}
