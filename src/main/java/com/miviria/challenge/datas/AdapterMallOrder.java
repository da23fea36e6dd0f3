/*
 * Shows a list of MallOrder entries, each row summing up the order number, creation date, first
 * purchase item, item count, payment total and status. Tapping a row opens the order detail screen
 * with the id as a string, and the contact link opens a new message screen with a MyMessageChannel
 * tied to the order. For pending or processing orders not marked non-cancelable, the cancel link
 * opens DialogFragmentCancelOrder. Confirming hides the link and runs CancelOrderTask, whose
 * callback shows a result dialog on the main thread and broadcasts ACTION_REFRESH_ORDER_LIST
 * locally. Every cast of the context assumes it is an MWMainActivity.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.DialogFragmentCancelOrder;
import com.miviria.challenge.frgs.utils.AlertCaller;
import com.miviria.challenge.frgs.utils.CancelOrderTask;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class AdapterMallOrder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context mContext;
	private MwPref mwPref;
	private ArrayList<MallOrder> mallOrders;
	private LayoutInflater mInflater;

	public AdapterMallOrder(Context mContext, ArrayList<MallOrder> datas) {
		this.mContext = mContext;
		mwPref = ((MWMainActivity)this.mContext).getPref();
		this.mallOrders = datas;
		mInflater = LayoutInflater.from(this.mContext);
	}

	/**
	 * Caches the views of one order row so binding does no lookups.
	 */
	public class OrderViewHolder extends RecyclerView.ViewHolder {

		private LinearLayout layoutFrame;
		private TextView textViewId;
		private TextView textViewDateCreate;
		private TextView textViewFirstItemName;
		private TextView textViewFirstItemPrice;
		private LinearLayout layoutLessFrame;
		private TextView textViewLessNumber;
		private TextView textViewTotalItem;
		private TextView textViewOrderAmount;
		private TextView textViewStatus;
		private TextView textViewContact;
		private TextView textViewCancelOrder;

		public OrderViewHolder(View itemView) {
			super(itemView);

			layoutFrame = (LinearLayout)itemView.findViewById(R.id.itemRecycleOrder_frame);
			textViewId = (TextView)itemView.findViewById(R.id.itemRecycleOrder_id);
			textViewDateCreate = (TextView)itemView.findViewById(R.id.itemRecycleOrder_dateCreate);
			textViewFirstItemName = (TextView)itemView.findViewById(R.id.itemRecycleOrder_firstItemName);
			textViewFirstItemPrice = (TextView)itemView.findViewById(R.id.itemRecycleOrder_firstItemPrice);
			layoutLessFrame = (LinearLayout)itemView.findViewById(R.id.itemRecycleOrder_lessFrame);
			textViewLessNumber = (TextView)itemView.findViewById(R.id.itemRecycleOrder_lessItemNumber);
			textViewTotalItem = (TextView)itemView.findViewById(R.id.itemRecycleOrder_totalItem);
			textViewOrderAmount = (TextView)itemView.findViewById(R.id.itemRecycleOrder_orderAmount);
			textViewStatus = (TextView)itemView.findViewById(R.id.itemRecycleOrder_status);
			textViewContact = (TextView)itemView.findViewById(R.id.itemRecycleOrder_contact);
			textViewCancelOrder = (TextView)itemView.findViewById(R.id.itemRecycleOrder_cancelOrder);
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// There is one view type, so every row uses the same order layout and holder.
		View view = mInflater.inflate(R.layout.item_recycle_order, parent, false);
		OrderViewHolder orderViewHolder = new OrderViewHolder(view);
		return orderViewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(holder instanceof OrderViewHolder) {
			// The order, its id and its holder are final so the click handlers created below can
			// use them after binding ends.
			final MallOrder order = mallOrders.get(position);
			final long id = order.getId();
			String dateCreate = order.getDateCreate();
			final long orderAmount = order.getPaymentTotal();
			ArrayList<MallPurchaseItem> items = order.getPurchaseItems();

			final OrderViewHolder orderViewHolder = (OrderViewHolder)holder;

			orderViewHolder.textViewId.setText(String.format(mContext.getString(R.string.order_number), id));
			orderViewHolder.textViewDateCreate.setText(Consts.parseDateWithoutT(dateCreate));

			int itemSize;
			// Each order needs at least one purchase item, since an empty list throws at get(0).
			MallPurchaseItem firstItem = items.get(0);
			itemSize = items.size();
			String firstItemName = firstItem.getName();
			long firstItemPrice = firstItem.getSubTotal();

			orderViewHolder.textViewFirstItemName.setText(firstItemName);
			orderViewHolder.textViewFirstItemPrice.setText("NT " + firstItemPrice);
			// The count of further items excludes the first one shown; an order of 4 items reads 3
			// here.
			orderViewHolder.textViewLessNumber.setText(String.format(mContext.getString(R.string.number_of_less_items), itemSize - 1));
			orderViewHolder.textViewLessNumber.setVisibility(View.VISIBLE);
			// Visibility is reset on every bind because holders are recycled; the extra-items
			// frame shows only when there are 2 or more items.
			orderViewHolder.layoutLessFrame.setVisibility(View.GONE);
			if(itemSize > 1) {
				orderViewHolder.layoutLessFrame.setVisibility(View.VISIBLE);
			}

			orderViewHolder.textViewTotalItem.setText(String.format(mContext.getString(R.string.number_of_order_items), itemSize));
			orderViewHolder.textViewOrderAmount.setText(String.format(mContext.getString(R.string.order_total_amount), orderAmount));

			orderViewHolder.textViewStatus.setText(Consts.processOrderStatus(mContext, order.getStatus()));

			// The detail screen receives the id as a string, not as a long.
			final String order_id = String.valueOf(id);

			orderViewHolder.layoutFrame.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MALL_ORDER_DETAIL, false, true, order_id);
					}
				}
			);
			// Hidden first so a recycled row never keeps a cancel link from an earlier order; it
			// reappears only for status "pending" or "processing" with isNonCancelable false.
			orderViewHolder.textViewCancelOrder.setVisibility(View.GONE);
			if((TextUtils.equals(order.getStatus(), "pending") || TextUtils.equals(order.getStatus(), "processing")) && !order.isNonCancelable()) {
				orderViewHolder.textViewCancelOrder.setVisibility(View.VISIBLE);
			}
			orderViewHolder.textViewCancelOrder.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The holder is passed along so the dialog can hide this row's cancel link
						// once the user confirms.
						confirmCancel(orderViewHolder, id);
					}
				}
			);
			orderViewHolder.textViewContact.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The channel carries the app name as its name, type 0 and the order id,
						// so the new message is tied to this order.
						MyMessageChannel channel = new MyMessageChannel(490373L);
						channel.setChannelName(mContext.getString(R.string.app_name));
						channel.setChannelType(0L);
						channel.setOrderId(String.valueOf(id));

						((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, channel);
					}
				}
			);
		}
	}

	/**
	 * Builds and shows the cancel dialog on the activity's support fragment manager; nothing
	 * happens if the user backs out.
	 */
	private void confirmCancel(final OrderViewHolder orderViewHolder, final long orderId) {
		FragmentManager manager = ((MWMainActivity)mContext).getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();

		DialogFragmentCancelOrder dialogFragmentCancelOrder = new DialogFragmentCancelOrder();
		dialogFragmentCancelOrder.setContext(mContext);
		dialogFragmentCancelOrder.setDialogListener(
			new DialogFragmentCancelOrder.DialogListener() {
				@Override
				public void onConfirm(String reason) {
					// The link is hidden as soon as the user confirms, before the task reports a
					// result, so it can't be tapped twice.
					orderViewHolder.textViewCancelOrder.setVisibility(View.GONE);
					cancelOrder(orderId, reason);
				}

				@Override
				public void onCancel() {
				}
			}
		);
		dialogFragmentCancelOrder.show(ft, "DialogFragmentCancelOrder");
	}

	private void cancelOrder(long orderId, String reason) {
		CancelOrderTask cancelOrderTask = new CancelOrderTask(mContext, orderId, reason);
		cancelOrderTask.setTaskCallback(
			new CancelOrderTask.TaskCallback() {
				@Override
				public void onFinish(boolean isSuccess) {
					// The message text is picked by isSuccess before posting, so the Runnable only
					// shows it.
					final String message = isSuccess ? mContext.getString(R.string.cancel_order_successful) : mContext.getString(R.string.cancel_order_was_successful);
					// Posting to the main looper shows the dialog on the UI thread, whichever
					// thread onFinish runs on.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							AlertCaller.showOkDialog(mContext, message, "", null);
						}
					});

					// Sent on both success and failure, through LocalBroadcastManager, so only
					// receivers inside the app see it.
					Intent intent = new Intent();
					intent.setAction("ACTION_REFRESH_ORDER_LIST");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			}
		);
		cancelOrderTask.execute();
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return mallOrders != null ? mallOrders.size() : 0;
	}

	/**
	 * Creates the list if needed and optionally empties it before appending; datas must not be
	 * null, because addAll throws on null.
	 */
	public void add(ArrayList<MallOrder> datas, boolean clear) {
		if(mallOrders == null) {
			mallOrders = new ArrayList<MallOrder>();
		}
		if(clear) {
			mallOrders.clear();
		}
		mallOrders.addAll(datas);
		notifyDataSetChanged();
	}
}
