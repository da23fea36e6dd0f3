/*
 * Inflates view_mall_category and fills its WarpLinearLayout with one RaceGroupView per
 * MallCategory, in list order, at text size 18 on the selector_race_item background. Each group's
 * click is forwarded to the MallCategoryViewListener read at click time, so the listener may be
 * set after construction and clicks before then are dropped. The categories list must be non-null
 * when the constructor runs, because initViews iterates it right away.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.MallCategory;
import com.miviria.challenge.views.utils.RaceGroupView;
import com.miviria.challenge.views.utils.WarpLinearLayout;

import java.util.ArrayList;

public class MallCategoryView extends RelativeLayout {
    public interface MallCategoryViewListener {
        void onClickAction(MallCategory category);
    }

    private Context mContext;
    private WarpLinearLayout warpLinearLayout;
    private ArrayList<MallCategory> categories;
    private MallCategoryViewListener listener;

    public void setMallCategoryViewListener(MallCategoryViewListener listener) {
        this.listener = listener;
    }

    public MallCategoryView(Context context, AttributeSet attrs, ArrayList<MallCategory> categories) {
        super(context, attrs);
        this.inflate(getContext(), R.layout.view_mall_category, this);

        mContext = context;
        this.categories = categories;
        this.findViews();
        this.initViews();
    }

    private void findViews() {
        warpLinearLayout = (WarpLinearLayout) this.findViewById(R.id.viewMallCategory_wrap);
    }

    private void initViews() {
        warpLinearLayout.setGrivate(1);
        // One child per category; an empty list leaves the wrap layout empty.
        for(MallCategory category : categories) {
            warpLinearLayout.addView(createCategory(category));
        }
    }

    private View createCategory(MallCategory category) {
        // A null AttributeSet is passed, so the group gets no XML attributes.
        RaceGroupView groupView = new RaceGroupView(mContext, null, category);
        groupView.setupTextSize(18);
        groupView.setupTextBackground(R.drawable.selector_race_item);
        groupView.setCategoryListener(new RaceGroupView.CategoryListener() {
            @Override
            public void onClickAction(MallCategory category) {
                if(listener != null) {
                    listener.onClickAction(category);
                }
            }
        });
        return groupView;
    }
}
