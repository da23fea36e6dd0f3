/*
 * Renders a scrolling mall page as a list of MallGroup rows. Each row is a horizontal slide
 * banner, a two-column product grid or a horizontal product strip, chosen by the group's view
 * type. getItemViewType reads that type, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder builds a nested RecyclerView with its own layout manager and
 * adapter for the row. Grid and strip rows share a title and an optional "more" link that opens
 * the group list screen through MWMainActivity. The adapter edits the list it was given in place
 * through add and addBanner, then redraws everything.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.MyGridLayoutManager;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class AdapterMallGroup extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = "AdapterMallGroup";
	private Context mContext;
	private MwPref mwPref;
	private ArrayList<MallGroup> mList;
	private LayoutInflater mInflater;
	private float displayH;
	private AdapterMallProduct adapterMallProduct;

	public AdapterMallGroup(Context context, ArrayList<MallGroup> datas) {
		mContext = context;
		// The context must be an MWMainActivity, or this cast throws ClassCastException; the click
		// handlers below rely on the same cast.
		mwPref = ((MWMainActivity)mContext).getPref();
		// The adapter keeps the caller's list itself rather than a copy, so add and addBanner also
		// change the caller's list.
		mList = datas;
		mInflater = LayoutInflater.from(mContext);
		// Holds the display height after convertDpToPixel, cut to a whole number before it is
		// stored as a float; grid rows size themselves from it.
		displayH = (int)mwPref.convertDpToPixel(mwPref.getDisplayHeight());
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so binding is never requested before data arrives.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Only reached when getItemCount is above zero, so the fallback 0 never has to match a
		// real row.
		return mList != null && mList.size() > 0 ? mList.get(position).getViewType() : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// view type 2: slide banner, 0: product grid, others: horizontal group
		if(viewType == 2) {
			View v = mInflater.inflate(R.layout.view_slide_banner, parent, false);
			return new ViewHolderSlideBanner(v);
		} else if(viewType == 0) {
			View v = mInflater.inflate(R.layout.recycler_product_grid, parent, false);
			return new ViewHolderGrid(v);
		} else {
			View v = mInflater.inflate(R.layout.item_recycle_mall_group, parent, false);
			return new MallGroupViewHolder(v);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// One MallGroup feeds each row; it is final so the "more" click handlers can read it
		// later.
		final MallGroup group = mList.get(position);
		if(holder instanceof ViewHolderSlideBanner) {
			ArrayList<MallSlider> sliders = group.getSliders();
			ViewHolderSlideBanner viewHolderSlideBanner = (ViewHolderSlideBanner)holder;

			// use this setting to improve performance if you know that changes
			// in content do not change the layout size of the RecyclerView
			viewHolderSlideBanner.recyclerView.setHasFixedSize(true);

			// use a horizontal linear layout manager
			LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
			viewHolderSlideBanner.recyclerView.setLayoutManager(layoutManager);

			// specify an adapter
			AdapterSliderBannerMall adapterSliderBanner = new AdapterSliderBannerMall(mContext, sliders);
			viewHolderSlideBanner.recyclerView.setAdapter(adapterSliderBanner);
		} else if(holder instanceof ViewHolderGrid) {
			String title = group.getTitle();
			String displayMore = group.getDisplayMore();

			ViewHolderGrid viewHolderGrid = (ViewHolderGrid)holder;
			viewHolderGrid.textViewTitle.setText(title);
			// The link shows only when displayMore is exactly "1"; null or any other value takes
			// the hiding branch.
			if(displayMore != null && displayMore.equals("1")) {
				viewHolderGrid.textViewMore.setVisibility(View.VISIBLE);
				viewHolderGrid.textViewMore.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The group's id, type and titleMore travel to the list fragment
							// inside a MallProduct with displayMore set to 1.
							MallProduct product = new MallProduct();
							product.setId(group.getId());
							product.setType(group.getType());
							product.setName(group.getTitleMore());
							product.setDisplayMore(1);
							((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL_GROUP_LIST, false, true, product);
						}
					}
				);
			} else {
				viewHolderGrid.textViewMore.setVisibility(View.GONE);
				// Clearing the listener matters because holders are recycled and would otherwise
				// keep a click action from an earlier group.
				viewHolderGrid.textViewMore.setOnClickListener(null);
			}

			// Two spans, laid out vertically, so products fill rows of two.
			MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(mContext, 2, LinearLayoutManager.VERTICAL, false);
			gridLayoutManager.setAutoMeasureEnabled(true);
			viewHolderGrid.recyclerViewGroup.setLayoutManager(gridLayoutManager);
			viewHolderGrid.recyclerViewGroup.setHasFixedSize(false);
			// This field is replaced on every grid bind, so it refers only to the adapter of the
			// grid row bound last.
			adapterMallProduct = new AdapterMallProduct(mContext, group.getProducts());
			viewHolderGrid.recyclerViewGroup.setAdapter(adapterMallProduct);
			double h = displayH;
			int itemCount = group.getProducts().size();
			// An odd count is rounded up so a half-filled last row still gets height; for 5
			// products itemCount becomes 6 and pairCount 3.
			if(itemCount % 2 == 1) itemCount++;
			int pairCount = itemCount / 2;
			// each row of two products takes a third of the display height
			int frameHeight = pairCount * (int)(h * 0.33);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, frameHeight);
			// A fixed height is set on the outer frame because the nested grid can't size itself
			// inside the outer list.
			viewHolderGrid.layoutFrame.setLayoutParams(params);
		} else {
			String title = group.getTitle();
			String displayMore = group.getDisplayMore();

			MallGroupViewHolder mallGroupViewHolder = (MallGroupViewHolder)holder;
			mallGroupViewHolder.textViewTitle.setText(title);
			if(displayMore != null && displayMore.equals("1")) {
				mallGroupViewHolder.textViewMore.setVisibility(View.VISIBLE);
				mallGroupViewHolder.textViewMore.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MallProduct product = new MallProduct();
							product.setId(group.getId());
							product.setType(group.getType());
							product.setName(group.getTitleMore());
							product.setDisplayMore(1);
							((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL_GROUP_LIST, false, true, product);
						}
					}
				);
			} else {
				mallGroupViewHolder.textViewMore.setVisibility(View.GONE);
				mallGroupViewHolder.textViewMore.setOnClickListener(null);
			}

			// use a horizontal linear layout manager
			LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
			mallGroupViewHolder.recyclerViewGroup.setLayoutManager(layoutManager);

			// specify an adapter
			AdapterMallProduct adapter = new AdapterMallProduct(mContext, group.getProducts());
			mallGroupViewHolder.recyclerViewGroup.setAdapter(adapter);
		}
	}

	/**
	 * If no list exists yet, datas is adopted as is and clear has no effect; otherwise the
	 * existing list is optionally emptied and datas appended, with a null datas adding nothing.
	 */
	public void add(ArrayList<MallGroup> datas, boolean clear) {
		if(mList == null) {
			mList = datas;
		} else {
			if (clear) {
				mList.clear();
			}
			if (datas != null) {
				mList.addAll(datas);
			}
		}
		notifyDataSetChanged();
	}

	public void addBanner(MallGroup item) {
		if(mList == null) mList = new ArrayList<>();
		// Inserting at index 0 makes the banner the first row; the whole list is then redrawn.
		mList.add(0, item);
		notifyDataSetChanged();
	}

	/**
	 * Holds the views of a horizontal strip row, used for every view type other than 0 and 2.
	 */
	private class MallGroupViewHolder extends RecyclerView.ViewHolder {
		protected TextView textViewTitle;
		protected RecyclerView recyclerViewGroup;
		protected TextView textViewMore;

		public MallGroupViewHolder(View itemView) {
			super(itemView);

			textViewTitle = (TextView)itemView.findViewById(R.id.itemRecycleMallGroup_title);
			recyclerViewGroup = (RecyclerView)itemView.findViewById(R.id.itemRecycleMallGroup_list);
			textViewMore = (TextView)itemView.findViewById(R.id.itemRecycleMallGroup_more);
		}
	}

	/**
	 * Holds the views of a grid row; layoutFrame is the view whose height is set from the product
	 * count.
	 */
	private class ViewHolderGrid extends RecyclerView.ViewHolder {
		protected LinearLayout layoutFrame;
		protected TextView textViewTitle;
		protected RecyclerView recyclerViewGroup;
		protected TextView textViewMore;
		public ViewHolderGrid(View itemView) {
			super(itemView);

			layoutFrame = (LinearLayout)itemView.findViewById(R.id.recyclerProductGrid);
			textViewTitle = (TextView)itemView.findViewById(R.id.recyclerProductGrid_title);
			recyclerViewGroup = (RecyclerView)itemView.findViewById(R.id.recyclerProductGrid_list);
			textViewMore = (TextView)itemView.findViewById(R.id.recyclerProductGrid_more);
		}
	}

	/**
	 * Holds only the nested list that scrolls the banner slides sideways.
	 */
	private class ViewHolderSlideBanner extends RecyclerView.ViewHolder {
		protected RecyclerView recyclerView;
		public ViewHolderSlideBanner(View itemView) {
			super(itemView);

			recyclerView = (RecyclerView)itemView.findViewById(R.id.viewSlideBanner_list);
		}
	}
}
