/*
 * Shows shopping-cart products in a RecyclerView, followed by up to four ready-made views from the
 * caller: coupon, shipping, fee and notice. Products take positions 0 to size-1, and each extra
 * view takes a 1-based slot after them, kept in the index fields and turned into a view type by
 * getItemViewType. Product rows show name, price and thumbnail, a delete button behind a confirm
 * dialog, and a quantity spinner that runs UpdateCartItemsTask. The adapter changes no cart data
 * itself: a successful quantity update and a confirmed delete go out through AdapterListener, and
 * add with bRefresh drops all extra views.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;
import com.miviria.challenge.frgs.utils.UpdateCartItemsTask;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.CartFeeView;
import com.miviria.challenge.views.CartNoticeView;
import com.miviria.challenge.views.CartShipView;
import com.miviria.challenge.views.CouponSpinnerView;
import com.miviria.challenge.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterMallCart extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterMallCart";

    /**
     * View types returned by getItemViewType; each type but PRODUCT stands for one caller-supplied
     * view, so it matches at most one position.
     */
    private final int VIEW_TYPE_PRODUCT = 0;
    private final int VIEW_TYPE_COUPON = 1;
    private final int VIEW_TYPE_SHIP = 2;
    private final int VIEW_TYPE_FEE = 3;
    private final int VIEW_TYPE_NOTICE = 4;

    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<MallCartItem> mList;
    private CartShipView cartShipView = null;
    private CouponSpinnerView couponSpinnerView = null;
    private CartFeeView cartFeeView = null;
    private CartNoticeView cartNoticeView = null;
    /**
     * 1-based slot of each extra view after the last product, or 0 if that view was never added.
     */
    private int indexOfCoupon = 0;
    private int indexOfShip = 0;
    private int indexOfFee = 0;
    private int indexOfNotice = 0;
    private AdapterListener adapterListener = null;
    /**
     * Number of extra views added since the last refreshing add; getItemCount adds it to the
     * product count.
     */
    private int extraViewCount = 0;

    public AdapterMallCart(Context context, ArrayList<MallCartItem> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
    }

    public void setupAdapterListener(AdapterListener listener) {
        adapterListener = listener;
    }

    /**
     * The coupon view goes in slot 1, so its insert position is the product count. With 3 products
     * and a shipping view already in slot 1, the shipping view moves to slot 2 and the coupon is
     * announced at position (3 + 2) - 2 = 3.
     */
    public void addCouponView(CouponSpinnerView cartCouponView) {
        extraViewCount++;
        refreshIndex();
        couponSpinnerView = cartCouponView;
        notifyItemInserted(getItemCount() - extraViewCount);
    }

    // The coupon view always comes first among the extra views, so shift the others down
    private void refreshIndex() {
        indexOfCoupon = 1;
        if (indexOfShip > 0) {
            indexOfShip += 1;
        }

        if (indexOfFee > 0) {
            indexOfFee += 1;
        }

        if (indexOfNotice > 0) {
            indexOfNotice += 1;
        }
    }

    /**
     * Appends the shipping view as the last slot, so the insert position is the product count plus
     * slot minus 1; with 3 products and no other extras that is 4 - 1 + 1 - 1 = 3.
     */
    public void addShipView(CartShipView cartView) {
        extraViewCount++;
        indexOfShip = extraViewCount;
        cartShipView = cartView;
        notifyItemInserted(getItemCount() - extraViewCount + indexOfShip - 1);
    }

    /**
     * Same slot rule as addShipView: the fee view takes the next free slot at the end.
     */
    public void addCartFeeView(CartFeeView cartView) {
        extraViewCount++;
        indexOfFee = extraViewCount;
        cartFeeView = cartView;
        notifyItemInserted(getItemCount() - extraViewCount + indexOfFee - 1);
    }

    /**
     * Same slot rule: the notice view takes the next free slot at the end.
     */
    public void addNoticeView(CartNoticeView noticeView) {
        extraViewCount++;
        indexOfNotice = extraViewCount;
        cartNoticeView = noticeView;
        notifyItemInserted(getItemCount() - extraViewCount + indexOfNotice - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The caller's own view instance becomes the row; a type whose view is null falls through
        // and gets a product row.
        if (couponSpinnerView != null && viewType == VIEW_TYPE_COUPON) {
            return new ListHolder(couponSpinnerView);
        } else if (cartShipView != null && viewType == VIEW_TYPE_SHIP) {
            return new ListHolder(cartShipView);
        } else if (cartNoticeView != null && viewType == VIEW_TYPE_NOTICE) {
            return new ListHolder(cartNoticeView);
        } else if (cartFeeView != null && viewType == VIEW_TYPE_FEE) {
            return new ListHolder(cartFeeView);
        }

        View view = mInflater.inflate(R.layout.item_recycle_cart_product, parent, false);
        RecyclerView.ViewHolder viewHolder = new ListHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = this.getItemViewType(position);
        // Extra views are filled by the caller, so there is nothing for the adapter to bind to
        // them.
        if (viewType == VIEW_TYPE_COUPON || viewType == VIEW_TYPE_SHIP
                || viewType == VIEW_TYPE_NOTICE || viewType == VIEW_TYPE_FEE) {
            return;
        }

        if (holder instanceof ListHolder) {
            ListHolder programHolder = (ListHolder) holder;

            if (mList != null && mList.size() > 0) {
                // Product rows sit at positions 0 to size-1, so the position indexes mList
                // directly.
                final MallCartItem item = mList.get(position);

                programHolder.textViewName.setText(item.getName());

                long price = item.getPrice();
                if (price > 0) {
                    // Shown in whole units with no separator, e.g. 1200 becomes NT$1200.
                    programHolder.textViewPrice.setText(String.format("NT$%d", price));
                }

                String imageUrl = item.getThumbnailUrl();
                if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                    if (imageUrl != "") {
                        UtilsMgr.getImageLoader(mContext).displayImage(imageUrl, programHolder.imageView, UtilsMgr.getDisplayOptions(), null);
                    }
                }

                programHolder.imageViewDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDeleteItem(item);
                    }
                });

                int quantityMax = item.getQuantityMax();
                int quantityInCart = item.getQuantityInCart();
                // Entries run from "1" to quantityMax, so spinner position i means quantity i + 1;
                // with a maximum of 3 and 2 in the cart the list is 1, 2, 3 and position 1 is
                // selected below.
                ArrayList<String> quantities = new ArrayList<>();
                for (int i = 1; i <= quantityMax; i++) {
                    quantities.add("" + i);
                }
                ArrayAdapter adapter = new ArrayAdapter(mContext, R.layout.text_right_black, quantities);
                adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
                programHolder.spinnerQuantity.setAdapter(adapter);
                programHolder.spinnerQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                        ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                        // Choosing the quantity already in the cart, including the initial
                        // selection made below, sends no update.
                        if (quantityInCart != index + 1) {
                            updateCartItem(index, item);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                programHolder.spinnerQuantity.setSelection(quantityInCart - 1);
            }
        }
    }

    /**
     * The task gets the new quantity, index + 1; only a successful run notifies the listener, and
     * nothing here resets the spinner after a failure.
     */
    private void updateCartItem(final int index, MallCartItem item) {
        UpdateCartItemsTask task = new UpdateCartItemsTask(mContext, item, index + 1);
        task.setTaskCallback(new UpdateCartItemsTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                if (success) {
                    if (adapterListener != null) {
                        adapterListener.quantityChange();
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * mContext must be an MWMainActivity for the fragment manager cast. The item is reported to
     * the listener only when the user confirms; the adapter does not remove it from mList itself.
     */
    public void confirmDeleteItem(final MallCartItem item) {
        FragmentTransaction fm = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment dialog = new SimpleConfirmDialogFragment();
        dialog.setDisplayContent(mContext.getString(R.string.confirm_delete_item), null, null);
        dialog.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    if (adapterListener != null) {
                        adapterListener.deleteItem(item);
                    }
                }
            }
        });
        dialog.show(fm, TAG);
    }

    // Extra views follow the products; later checks take precedence
    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_PRODUCT;
        // Position of the last product; slot n of the extras sits at indexStart + n. With 3
        // products and 2 extras, indexStart is 2 and slots 1 and 2 are positions 3 and 4.
        int indexStart = (getItemCount() - extraViewCount) - 1;
        if (couponSpinnerView != null && position == (indexStart + indexOfCoupon)) {
            viewType = VIEW_TYPE_COUPON;
        }
        if (cartShipView != null && position == (indexStart + indexOfShip)) {
            viewType = VIEW_TYPE_SHIP;
        }
        if (cartFeeView != null && position == (indexStart + indexOfFee)) {
            viewType = VIEW_TYPE_FEE;
        }
        if (cartNoticeView != null && position == indexStart + indexOfNotice) {
            viewType = VIEW_TYPE_NOTICE;
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        // Extras are counted only while there is a product list; with a null list the adapter
        // shows nothing.
        return (mList != null ? mList.size() + extraViewCount : 0);
    }

    /**
     * bRefresh clears the products and detaches every extra view, which must then be added again;
     * without it the new items are appended. If there was no list yet the argument is adopted and
     * bRefresh has no effect.
     */
    public void add(ArrayList<MallCartItem> list, boolean bRefresh) {
        if (mList == null) {
            mList = list;
        } else {
            if (bRefresh) {
                couponSpinnerView = null;
                cartShipView = null;
                cartNoticeView = null;
                cartFeeView = null;
                extraViewCount = 0;

                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }
        this.notifyDataSetChanged();
    }

    class ListHolder extends RecyclerView.ViewHolder {
        protected BezelImageView imageView;
        protected TextView textViewName;
        protected ImageView imageViewDelete;
        protected Spinner spinnerQuantity;
        protected TextView textViewPrice;

        public ListHolder(View view) {
            super(view);
            if (view instanceof CartShipView) { //取貨方式
                return;
            } else if (view instanceof CouponSpinnerView) { //優惠下拉式
                return;
            } else if (view instanceof CartNoticeView) { //購物內容
                return;
            } else if (view instanceof CartFeeView) { //費用明細
                return;
            }

            // The lookups run only for product rows; for the four extra views these fields stay
            // null, which is why onBindViewHolder returns before touching them.
            textViewName = (TextView) view.findViewById(R.id.itemRecycleCartProduct_name);
            imageView = (BezelImageView) view.findViewById(R.id.itemRecycleCartProduct_icon);
            imageViewDelete = (ImageView) view.findViewById(R.id.itemRecycleCartProduct_delete);
            spinnerQuantity = (Spinner) view.findViewById(R.id.itemRecycleCartProduct_quantity);
            textViewPrice = (TextView) view.findViewById(R.id.itemRecycleCartProduct_price);
        }
    }

    /**
     * Callbacks to the cart's owner: quantityChange after a successful quantity update, deleteItem
     * after the user confirms a delete.
     */
    public interface AdapterListener {
        public void quantityChange();

        public void deleteItem(MallCartItem item);
    }
}
