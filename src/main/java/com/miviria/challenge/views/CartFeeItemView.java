/*
 * Shows one cart fee as a row, with its label on one side and its amount after an "NT " prefix.
 * The constructor inflates the row layout into this view, looks up the two text views and then
 * fills them, in that order, because the lookups need the inflated children.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.MallCartFee;

public class CartFeeItemView extends RelativeLayout {
	private MallCartFee cartFee;
	private Context mContext;
	private TextView textViewItemm, textViewAmount;
	
	public CartFeeItemView(Context context, AttributeSet attrs, MallCartFee mallFee) {
		super(context, attrs);
		inflate(getContext(), R.layout.item_view_cart_fee, this);
		this.mContext = context;
		this.cartFee = mallFee;
		findViews();
		initViews();
	}
	
	private void findViews() {
		textViewItemm = (TextView) findViewById(R.id.itemViewCartFee_item);
		textViewAmount = (TextView) findViewById(R.id.itemViewCartFee_amount);
	}
	
	private void initViews() {
		// With a null fee nothing is set, so the row keeps whatever text the layout defines.
		if (cartFee != null) {
			textViewItemm.setText(cartFee.getLabel());
			textViewAmount.setText(String.format("NT %s", cartFee.getAmount()));
		}
	}

}
