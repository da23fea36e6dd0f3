/*
 * Shows a product tag as a title over a circle, with the text color and circle tint taken from the
 * tag's color strings. Everything is set once in the constructor, which inflates the layout, finds
 * the two views and applies the tag.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.ProductTag;

public class ProductTagView extends RelativeLayout {
	private static final String TAG = "ProductTagView";
	
	private Context mContext;
	private ProductTag productTag;
	private TextView textViewTitle;
	private ImageView imageViewMask;

	public ProductTagView(Context context, AttributeSet attrs, ProductTag productTag) {
		super(context, attrs);
		
		inflate(getContext(), R.layout.item_product_tag, this);
		
		mContext           = context;
		this.productTag    = productTag;
		
		findViews();
		initViews();
	}
	
	private void findViews() {
		textViewTitle = (TextView)findViewById(R.id.itemProductTag_title);
		imageViewMask = (ImageView)findViewById(R.id.itemProductTag_mask);
	}
	
	private void initViews() {
		textViewTitle.setText(productTag.getTitle());
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
		// tag's colors must be valid color strings.
		textViewTitle.setTextColor(Color.parseColor(productTag.getColorFront()));
		Drawable mask = ContextCompat.getDrawable(mContext, R.drawable.circle_mask);
		// SRC_ATOP tints only the drawable's existing pixels, so the circle keeps its shape.
		mask.setColorFilter(Color.parseColor(productTag.getColorBackground()), PorterDuff.Mode.SRC_ATOP);
		imageViewMask.setImageDrawable(mask);
	}
}
