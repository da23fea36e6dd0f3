/*
 * Shows the user's shopping cart and leads to checkout. Two background tasks load the cart and the
 * user's coupons. The cart result fills a RecyclerView adapter with the items, any shipping, fee
 * and notice views, and the total, while a non-empty coupon list adds a coupon spinner. Every
 * later change, whether a quantity edit, a deletion or a coupon switch, goes through
 * refreshCart(), which swaps in a fresh adapter and runs both loads again. toBillingInfo() reads
 * the cart, shipping and notice fields that each load writes when the checkout button is tapped.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterMallCart;
import com.miviria.challenge.datas.MallCart;
import com.miviria.challenge.datas.MallCartError;
import com.miviria.challenge.datas.MallCartFee;
import com.miviria.challenge.datas.MallCartItem;
import com.miviria.challenge.datas.MallCartNotice;
import com.miviria.challenge.datas.MallCartShip;
import com.miviria.challenge.datas.MallCartSummary;
import com.miviria.challenge.datas.MyCoupon;
import com.miviria.challenge.frgs.utils.AlertCaller;
import com.miviria.challenge.frgs.utils.DeleteCartItemTask;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetCartItemsTask;
import com.miviria.challenge.frgs.utils.GetMyCouponTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.CartFeeView;
import com.miviria.challenge.views.CartNoticeView;
import com.miviria.challenge.views.CartShipView;
import com.miviria.challenge.views.CouponSpinnerView;

import java.util.ArrayList;

public class MallCartFragment extends MWFragment {
    private static final String TAG = MallCartFragment.class.getSimpleName();
    private Context mContext;
    private RecyclerView recyclerView;
    private TextView textViewAmount, textViewCheckout, textViewEmpty;
    private ProgressBar loadingProgress;

    /**
     * Last cart that loaded. A failed reload leaves it as it was, and while it is null the
     * checkout button does nothing.
     */
    private MallCart mallCart = null;
    private ArrayList<MallCartItem> cartItems = null;
    /**
     * Cleared by refreshCart() before each reload, so checkout without notices stays blocked until
     * a new cart brings shipping data.
     */
    private MallCartShip mallCartShip = null;
    private MallCartNotice mallCartNotice = null;
    private ArrayList<MallCartFee> cartFees = null;
    private MallCartError mallCartError = null;

    private AdapterMallCart adapterMallCart;
    private CartFeeView cartFeeView;
    private CartNoticeView cartNoticeView;
    private CartShipView cartShipView;
    private CouponSpinnerView couponSpinnerView;

    public static MallCartFragment newInstance() {
        return new MallCartFragment();
    }


    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 598066;
    }

    @Override
    public void onResume() {
        // Keeps the fragment registered with the host only while resumed, and onPause() undoes
        // this. The cast throws unless the host is an MWMainActivity.
        super.onResume();

        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every task, custom view and navigation call in this class uses this context.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        recyclerView = view.findViewById(R.id.fragMallCart_content);
        textViewAmount = view.findViewById(R.id.fragMallCart_amountValue);
        textViewCheckout = view.findViewById(R.id.fragMallCart_checkout);
        textViewEmpty = view.findViewById(R.id.fragMallCart_contentEmpty);
        loadingProgress = view.findViewById(R.id.fragMallCart_loading);
    }

    private void initViews() {
        initAdapter();

        textViewCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBillingInfo();
            }
        });

        // Both requests start together, so the cart and the coupon spinner can arrive in either
        // order.
        getItemInCart();
        getMyCoupon();
    }

    /**
     * Builds a new adapter over an empty list and sets it on the list. Whatever the previous
     * adapter held, including added coupon, shipping, fee and notice views, is no longer shown,
     * and the listener is set again each time.
     */
    private void initAdapter() {
        adapterMallCart = new AdapterMallCart(mContext, new ArrayList<MallCartItem>());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapterMallCart);

        adapterMallCart.setupAdapterListener(new AdapterMallCart.AdapterListener() {
            @Override
            public void quantityChange() {
                refreshCart();
            }

            @Override
            public void deleteItem(MallCartItem mallCartItem) {
                prepareDeleteItem(mallCartItem);
            }
        });
    }

    /**
     * Deletes one item by its key. On success the spinner shown here stays up, because
     * refreshCart() reloads the cart and that load hides it when done. On failure the spinner is
     * hidden at once and the list is left untouched.
     */
    private void prepareDeleteItem(MallCartItem mallCartItem) {
        loadingProgress.setVisibility(View.VISIBLE);

        String key = mallCartItem.getKey();
        DeleteCartItemTask task = new DeleteCartItemTask(mContext, key);
        task.setTaskCallback(new DeleteCartItemTask.TaskCallback() {
            @Override
            public void onFinish(boolean result) {
                if (result) {
                    refreshCart();
                } else {
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        });
        task.execute();
    }

    /**
     * Reload path shared by quantity, delete and coupon changes. It blanks the total and the
     * shipping data, discards the adapter's contents, then fetches the cart and coupons again.
     */
    private void refreshCart() {
        mallCartShip = null;
        textViewAmount.setText("");
        initAdapter();

        getItemInCart();
        getMyCoupon();
    }

    /**
     * Checkout needs a loaded cart. If the cart carries a notice list, the user must confirm it in
     * a dialog first. Otherwise the billing screen opens only when shipping data exists, and it
     * receives that data as its argument.
     */
    private void toBillingInfo() {
        if (mallCart == null)
            return;

        if (mallCartNotice != null && mallCartNotice.getNotices() != null)
            displayConfirmNotice(mallCartNotice.getNotices());
        else {
            if (mallCartShip == null)
                return;

            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MALL_BILLING_INFO, false, true, mallCartShip);
        }
    }

    private void displayConfirmNotice(ArrayList<String> notices) {
        String display = "";
        // Joins the notices with newline separators, e.g. notices A and B become A, a newline,
        // then B, with no trailing newline.
        for (int i = 0; i < notices.size(); i++) {
            if (i > 0)
                display += "\n";

            display += notices.get(i);
        }

        FragmentTransaction trans = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment confirmDialogFragment = new SimpleConfirmDialogFragment();
        confirmDialogFragment.setDisplayContent(display, mContext.getString(R.string.cancel), mContext.getString(R.string.item_checkout));
        confirmDialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean click) {
                // Opens billing only when the dialog reports false; a true result does nothing
                // here.
                if (click)
                    return;

                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MALL_BILLING_INFO, false, true, mallCartShip);
            }
        });
        confirmDialogFragment.show(trans, TAG);
    }

    private void getMyCoupon() {
        GetMyCouponTask task = new GetMyCouponTask(mContext);
        task.setTaskCallback(new GetMyCouponTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<MyCoupon> myCoupons) {
                // A failed coupon load is ignored, which leaves the cart without a coupon spinner.
                if (result) {
                    refreshCoupon(myCoupons);
                }
            }
        });
        task.execute();
    }

    private void refreshCoupon(ArrayList<MyCoupon> myCoupons) {
        // A null or empty coupon list adds no spinner. A coupon change triggers the full reload.
        if (myCoupons != null && myCoupons.size() > 0) {
            couponSpinnerView = new CouponSpinnerView(mContext, null, mallCart, myCoupons);
            couponSpinnerView.setupCouponViewListener(new CouponSpinnerView.CouponViewListener() {
                @Override
                public void couponChange(String coupon) {
                    refreshCart();
                }
            });
            adapterMallCart.addCouponView(couponSpinnerView);
        }
    }

    /**
     * The spinner shown here is hidden in refreshCart(MallCart), which on failure is given null so
     * the empty state is shown.
     */
    private void getItemInCart() {
        loadingProgress.setVisibility(View.VISIBLE);

        GetCartItemsTask task = new GetCartItemsTask(mContext);
        task.setTaskCallback(new GetCartItemsTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, MallCart mallCart) {
                if (result) {
                    refreshCart(mallCart);
                } else {
                    refreshCart((MallCart) null);
                }
            }
        });
        task.execute();
    }

    /**
     * Applies a cart result. With a cart, it stores the cart, publishes the item count, shows the
     * list and fills the adapter, then adds each optional section the cart supplies. With null, it
     * shows the empty text instead and keeps the previously stored cart. The spinner is hidden in
     * both cases.
     */
    private void refreshCart(MallCart mallCart) {
        if (mallCart != null) {
            this.mallCart = mallCart;

            cartItems = mallCart.getCartItems();

            // Publishes the item count before the view update, e.g. a cart of 3 items sets the
            // stored count to 3.
            refreshItemsCount(cartItems.size());

            textViewEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapterMallCart.add(cartItems, true);

            MallCartSummary mallCartSummary = mallCart.getMallCartSummary();
            // The total is shown as NT followed by the price, e.g. a total of 1200 gives "NT
            // 1200". Without a summary, the text stays as it was.
            if (mallCartSummary != null)
                textViewAmount.setText(String.format("NT %s", mallCartSummary.getTotalPrice()));

            // Shipping, fee and notice views are added only when the cart includes them. The
            // fields take whatever the cart returns, so a missing section replaces the previous
            // value with null.
            mallCartShip = mallCart.getMallCartShip();
            if (mallCartShip != null) {
                cartShipView = new CartShipView(mContext, null, mallCartShip);
                adapterMallCart.addShipView(cartShipView);
            }

            cartFees = mallCart.getCartFees();
            if (cartFees != null) {
                cartFeeView = new CartFeeView(mContext, null, cartFees);
                adapterMallCart.addCartFeeView(cartFeeView);
            }

            mallCartNotice = mallCart.getCartNotice();
            if (mallCartNotice != null) {
                cartNoticeView = new CartNoticeView(mContext, null, mallCartNotice);
                adapterMallCart.addNoticeView(cartNoticeView);
            }

            mallCartError = mallCart.getCartError();
            // A cart error is shown as an alert while the cart itself still displays.
            if (mallCartError != null) {
                showAlert(mallCartError.getErrorMsg());
            }
        } else {
            textViewEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        loadingProgress.setVisibility(View.GONE);
    }

    private void refreshItemsCount(int count) {
        // Stores the count in the shared MwPref field and also announces it with a system-wide
        // broadcast. The action and the extra key are both PREF_CART_ITEMS_COUNT, so receivers
        // read the number from the intent under that key.
        MwPref.cartItemsCount = count;

        Intent intent = new Intent();
        intent.setAction("PREF_CART_ITEMS_COUNT");
        intent.putExtra("PREF_CART_ITEMS_COUNT", count);
        mContext.sendBroadcast(intent);
    }

    private void showAlert(final String message) {
        // Posting to the main looper lets this be called from any thread. The OK button's listener
        // does nothing.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertCaller.showOkDialog(mContext, "Error!", message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });
    }
}
