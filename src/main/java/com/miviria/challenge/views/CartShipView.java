/*
 * Shows a cart's shipping terms: the cost condition text and the cost after an "NT " prefix. The
 * constructor inflates the layout, looks up both text views and then fills them from the
 * MallCartShip it was given.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.MallCartShip;

public class CartShipView extends RelativeLayout {
	private MallCartShip mallCartShip;
	private Context mContext;
	private TextView textViewDescription, textViewCost;
	
	public CartShipView(Context context, AttributeSet attrs, MallCartShip mallShip) {
		super(context, attrs);
		inflate(getContext(), R.layout.view_cart_ship, this);
		this.mContext = context;
		this.mallCartShip = mallShip;
		findViews();
		initViews();
	}
	
	private void findViews() {
		textViewDescription = (TextView) findViewById(R.id.viewCartShip_description);
		textViewCost = (TextView) findViewById(R.id.viewCartShip_cost);
	}
	
	private void initViews() {
		// A null shipping object leaves both text views with their layout text.
		if (mallCartShip != null) {
			textViewDescription.setText(mallCartShip.getCostCondition());
			textViewCost.setText("NT "+mallCartShip.getCost());
		}
	}

}
