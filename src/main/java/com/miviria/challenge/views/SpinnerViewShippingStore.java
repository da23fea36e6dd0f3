/*
 * Shows a titled drop-down of shipping stores and reports each selection to a registered listener.
 * The constructor inflates the layout, finds the title and spinner, then appends an extra entry to
 * the given list and binds that list through an adapter. Each selection looks up the store at the
 * chosen position and passes it to the listener. The listener may be set after construction,
 * because it is read only when a selection happens.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterSpinnerShippingStore;
import com.miviria.challenge.datas.MallOrderInfo;
import com.miviria.challenge.datas.ShippingStore;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SpinnerViewShippingStore extends RelativeLayout
{
	private ShippingStoreListener listener = null;
	private Context mContext;
	private MallOrderInfo orderInfo;
	private ArrayList<ShippingStore> mList;
	private TextView textViewTitle;
	private Spinner spinner;
	private AdapterSpinnerShippingStore adapterSpinnerShippingStore;

	public SpinnerViewShippingStore(Context context, AttributeSet attrs, MallOrderInfo info, ArrayList<ShippingStore> list)
	{
		super(context, attrs);
		inflate(getContext(), R.layout.spinner_view_payment, this);
		mContext = context;
		orderInfo = info;
		mList = list;

		findViews();
		initViews();
	}

	public void setShippingStoreListener(ShippingStoreListener listener)
	{
		this.listener = listener;
	}

	private void findViews()
	{
		textViewTitle = (TextView) findViewById(R.id.viewSpinnerPayment_title);
		spinner = (Spinner) findViewById(R.id.viewSpinnerPayment_item);
	}

	private void initViews()
	{
		textViewTitle.setText(mContext.getString(R.string.item_shipping_history));
		// Appends an entry with an empty store id and a fixed name as the last item. The list
		// passed to the constructor is changed in place, so the caller's list grows by one.
		ShippingStore store = new ShippingStore();
		store.setStoreId("");
		store.setStoreName("新增門市");
		mList.add(store);
		adapterSpinnerShippingStore = new AdapterSpinnerShippingStore(mContext, mList);
		spinner.setAdapter(adapterSpinnerShippingStore);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
				// The position indexes mList directly, which works because the adapter was built
				// from that same list object.
				updateShippingStore(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
	}

	private void updateShippingStore(int position)
	{
		if (mList != null)
		{
			ShippingStore store = mList.get(position);
			if (listener != null)
			{
				listener.onSelect(store);
			}
		}
	}

	public void letUserSelectShipMethod()
	{
		if (adapterSpinnerShippingStore != null && mList != null)
		{
			// After initViews the list holds at least the appended entry, so this opens the
			// drop-down as if the user had tapped it.
			if (mList.size() > 0)
				spinner.performClick();
		}
	}

	public interface ShippingStoreListener
	{
		public void onSelect(ShippingStore info);
	}
}
