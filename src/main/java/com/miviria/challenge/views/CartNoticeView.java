/*
 * Lists the text lines of one MallCartNotice. The constructor inflates a layout with a
 * LinearLayout container, finds it, then adds one NoticeTextView per notice string, in the order
 * getNotices returns them.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.MallCartNotice;

import java.util.ArrayList;

public class CartNoticeView extends RelativeLayout {
	private MallCartNotice cartNotice;
	private Context mContext;
	private LinearLayout layout;
	
	public CartNoticeView(Context context, AttributeSet attrs, MallCartNotice mallNotice) {
		super(context, attrs);
		inflate(getContext(), R.layout.view_cart_notice, this);
		this.mContext = context;
		this.cartNotice = mallNotice;
		findViews();
		initViews();
	}
	
	private void findViews() {
		layout = (LinearLayout) findViewById(R.id.viewCartNotice_list);
	}
	
	private void initViews() {
		// Both the notice object and its list are checked, so a missing notice or a notice without
		// a list leaves the container empty instead of throwing.
		if (cartNotice != null && cartNotice.getNotices() != null) {
			ArrayList<String> notices = cartNotice.getNotices();
			for (int i = 0; i < notices.size(); i++) {
				String description = notices.get(i);
				NoticeTextView textView = new NoticeTextView(mContext, null, description);
				layout.addView(textView);
			}
		}
	}

}
