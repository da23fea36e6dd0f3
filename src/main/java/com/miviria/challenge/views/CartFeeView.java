/*
 * Builds a vertical list of fee rows. The constructor inflates a layout holding a LinearLayout
 * container, finds that container, then appends one CartFeeItemView for each MallCartFee, in list
 * order.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.MallCartFee;

import java.util.ArrayList;

public class CartFeeView extends RelativeLayout {
	private Context mContext;
	private ArrayList<MallCartFee> cartFees;
	private LinearLayout layout;
	private CartFeeItemView itemView;
	
	public CartFeeView(Context context, AttributeSet attrs, ArrayList<MallCartFee> listMallCartFee) {
		super(context, attrs);
		inflate(getContext(), R.layout.view_cart_fee, this);
		this.mContext = context;
		this.cartFees = listMallCartFee;
		findViews();
		initViews();
	}
	
	private void findViews() {
		layout = (LinearLayout) findViewById(R.id.viewCartFee_list);
	}
	
	private void initViews() {
		// A null or empty list adds no rows; the container stays empty.
		if (cartFees != null && cartFees.size() > 0) {
			for (int i = 0; i < cartFees.size(); i++) {
				// Each row gets the context kept from the constructor and no attribute set, so
				// rows use only their layout defaults.
				itemView = new CartFeeItemView(mContext, null, cartFees.get(i));
				layout.addView(itemView);
			}
		}
	}

}
