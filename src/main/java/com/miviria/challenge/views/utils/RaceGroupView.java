/*
 * Text item used in two forms: a category item that reports clicks with its MallCategory, and a
 * race-group item drawn as selected or unselected. Each constructor inflates a different layout,
 * but both bind the same textViewGroup field, so the size and background setters work on either
 * form.
 */
package com.miviria.challenge.views.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.MallCategory;

public class RaceGroupView extends RelativeLayout {
    private TextView textViewGroup;
    private Context mContext;
    private MallCategory category;
    private CategoryListener listener = null;

    public RaceGroupView(Context context, AttributeSet attrs, final MallCategory category) {
        super(context, attrs);
        mContext = context;
        inflate(mContext, R.layout.item_category_view, this);
        textViewGroup = (TextView) findViewById(R.id.itemCategoryView_text);
        textViewGroup.setText(category.getName());
        textViewGroup.setBackgroundColor(mContext.getResources().getColor(R.color.item_default_bg));

        textViewGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this constructor installs a click handler; a listener set on a view built
                // with the race-name constructor is not called by this class.
                if (listener != null) {
                    listener.onClickAction(category);
                }
            }
        });
    }

    public RaceGroupView(Context context, AttributeSet attrs, String raceName, boolean isSelect) {
        super(context, attrs);
        mContext = context;
        inflate(mContext, R.layout.item_race_group_view, this);
        textViewGroup = findViewById(R.id.itemRaceGroupView_text);
        textViewGroup.setText(raceName);
        textViewGroup.setSelected(isSelect);
        // Only a selected item gets white text; an unselected one keeps the text color from its
        // layout.
        if (isSelect) {
            textViewGroup.setTextColor(Color.WHITE);
        }
    }

    public void setCategoryListener(CategoryListener listener) {
        this.listener = listener;
    }

    public void setupTextSize(float size) {
        textViewGroup.setTextSize(size);
    }

    /**
     * The argument is passed on as a resource id, not as a color value.
     */
    public void setupTextBackground(int bgColor) {
        textViewGroup.setBackgroundResource(bgColor);
    }

    public interface CategoryListener {
        void onClickAction(MallCategory category);
    }
}
