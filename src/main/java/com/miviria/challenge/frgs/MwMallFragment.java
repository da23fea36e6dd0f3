/*
 * Hosts the mall screen: a ViewPager of category pages with a tab strip, a drop-down category
 * menu, bottom navigation buttons, a cart badge and a search bar. initViews, run from
 * onViewCreated, shows a toast and stops early when there is no network; otherwise it wires the
 * listeners and starts the categories task and the cart-count task. The categories callback builds
 * one page per non-null category, installs the pages in AdapterMall, binds the tab strip and
 * builds the popup menu, whose selection moves the pager. The cart count is kept in the static
 * MwPref.cartItemsCount, shown on the badge and broadcast. All navigation goes through the host
 * activity's replaceFragment.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterMall;
import com.miviria.challenge.datas.MallCategory;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetCartItemsCountTask;
import com.miviria.challenge.frgs.utils.GetStoreCategoriesTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.internets.GdInternet;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.MallCategoryView;
import com.miviria.challenge.views.utils.BadgeView;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MwMallFragment extends MWFragment {
    private final static String TAG = MwMallFragment.class.getSimpleName();
    private final static Boolean DEBUG = true;
    /**
     * Because NATIVE is true, the cart button opens the in-app cart fragment rather than sending
     * the app command in toMallCart.
     */
    private final static Boolean NATIVE = true;

    private Context mContext;
    private MwPref mwPref;
    private TextView textViewSearchBar;
    private RadioGroup radioGroup;
    private RadioButton buttonBackMw, buttonCart, buttonSearch, buttonHome, buttonMember;
    private ViewPager viewPager;
    private ProgressBar layoutLoading;
    private PagerSlidingTabStrip tabStrip;
    private BadgeView badgeViewCart;
    private InputMethodManager inputMethodManager;
    /**
     * The root view is kept so that searchProduct can get a window token for hiding the keyboard.
     */
    private View currentView;

    /**
     * Created only in initDropDownMenu, after categories arrive; it is null before that.
     */
    private PopupWindow mPopupWindow;
    private ImageButton imageButtonDropDown;
    private LinearLayout layoutMenu;
    private MallCategoryView mallCategoryView;
    /**
     * The categories from the last non-empty result. getCategoryIdx looks up pager positions in
     * it, so it is null until the first refresh.
     */
    private ArrayList<MallCategory> mallCategories = null;
    private AdapterMall adapterMall;

    @Override
    public int msgId() {
        return 598051;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    public static MwMallFragment newInstance()
    {
        return new MwMallFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Assumes the host is an MWMainActivity; the preferences and the input method service are
        // cached for later use.
        mwPref = ((MWMainActivity)activity).getPref();
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mw_mall,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;

        findViews(view);
        initViews();
    }

    private void findViews(View view)
    {
        viewPager = view.findViewById(R.id.fragMwMall_viewPager);
        tabStrip = view.findViewById(R.id.fragMwMall_pagerTab);
        radioGroup = view.findViewById(R.id.fragMwMall_radioGroup);
        buttonBackMw = view.findViewById(R.id.fragMwMall_backMw);
        buttonHome = view.findViewById(R.id.fragMwMall_home);
        buttonSearch = view.findViewById(R.id.fragMwMall_search);
        buttonMember = view.findViewById(R.id.fragMwMall_member);
        buttonCart = view.findViewById(R.id.fragMwMall_cart);
        layoutLoading = view.findViewById(R.id.fragMwMall_loading);
        imageButtonDropDown = view.findViewById(R.id.fragMwMall_menuDropDown);
        layoutMenu = view.findViewById(R.id.fragMwMall_menuFrame);
        textViewSearchBar = view.findViewById(R.id.fragMwMall_searchBar);

        // The badge starts hidden; refreshBadgeViewCart shows it only when the count is positive.
        badgeViewCart = initBadgeView(buttonCart);
        badgeViewCart.hide();
    }

    /**
     * Attaches a badge with a red-dot background to the given button. Visibility is set to visible
     * here, but findViews hides it at once.
     */
    private BadgeView initBadgeView(RadioButton radioButton)
    {
        BadgeView badgeView = new BadgeView(mContext, radioButton);
        badgeView.setTextSize(14);
        badgeView.setBackgroundResource(R.drawable.ic_dot_red);
        badgeView.setBadgePosition(9);
        badgeView.setVisibility(View.VISIBLE);

        return badgeView;
    }

    private void initViews()
    {
        // When offline, the spinner is hidden and the method returns before any listener is set or
        // any task starts, so the buttons do nothing until the view is created again.
        if(!GdInternet.isConnect(mContext))
        {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            layoutLoading.setVisibility(View.GONE);
            return;
        }

        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DEBUG) Log.d(TAG, "viewPager.setCurrentItem 0");
                // Page 0 is the first category in the list returned by the server.
                viewPager.setCurrentItem(0);
            }
        });

        tabStrip.setTypeface(Typeface.DEFAULT,0);
        tabStrip.setTextColor(Color.BLACK);

        buttonBackMw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DASHBOARD,false,true,null);
            }
        });

        buttonCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NATIVE is a constant, so this branch is fixed when the code is built.
                if(NATIVE)
                {
                    toMallCartNew();
                }
                else
                {
                    toMallCart();
                }
            }
        });

        buttonMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMemberInfo();
            }
        });

        // The two tasks run independently, and their callbacks may finish in either order.
        getStoreCategories();
        getCartItemsCount();

        // Until the new count arrives, the badge shows the static count left by an earlier
        // refresh.
        refreshBadgeViewCart();

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareSearch();
            }
        });

        // The menu frame stays invisible until categories arrive and initDropDownMenu builds the
        // popup.
        layoutMenu.setVisibility(View.INVISIBLE);

        imageButtonDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected marks the popup as open. The popup's onDismiss listener clears the
                // selection whenever the popup closes.
                if(imageButtonDropDown.isSelected())
                {
                    imageButtonDropDown.setSelected(false);
                }
                else
                {
                    imageButtonDropDown.setSelected(true);
                    // Relies on mPopupWindow, which initDropDownMenu creates only after categories
                    // have loaded.
                    mPopupWindow.showAsDropDown(view, 0, 0);
                }
            }
        });

        // The search bar opens the newer search fragment with an empty string argument, unlike the
        // search button, which opens a different search screen.
        textViewSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.SEARCH_PRODUCT_NEW, false, true, "");
            }
        });
    }

    /**
     * Hides the keyboard on the main thread and opens the group list only for a non-empty key;
     * null or "" just hides the keyboard.
     */
    private void searchProduct(final String searchKey)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                if(!TextUtils.isEmpty(searchKey))
                {
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL_GROUP_LIST, false, true, searchKey);
                }
            }
        });
    }

    private void prepareSearch()
    {
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MALL_SEARCH_PRODUCT, false, true, null);
    }

    /**
     * On failure the stored count and the badge are left unchanged.
     */
    private void getCartItemsCount()
    {
        GetCartItemsCountTask getCartItemsCountTask;
        getCartItemsCountTask = new GetCartItemsCountTask(mContext);
        getCartItemsCountTask.setTaskCallback(new GetCartItemsCountTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, int count) {
                if(result)
                {
                    refreshItemsCount(count);
                }
            }
        });
        getCartItemsCountTask.execute();
    }

    /**
     * Stores the count statically, then redraws the badge, then broadcasts it under an action and
     * an extra of the same name so that other components can update their own views.
     */
    private void refreshItemsCount(int count)
    {
        MwPref.cartItemsCount = count;
        refreshBadgeViewCart();

        Intent intent = new Intent();
        intent.setAction("PREF_CART_ITEMS_COUNT");
        intent.putExtra("PREF_CART_ITEMS_COUNT", count);
        mContext.sendBroadcast(intent);
    }

    /**
     * The badge is hidden first, so a zero or negative count leaves it hidden. A count of 3, for
     * example, shows the text "3".
     */
    public void refreshBadgeViewCart()
    {
        int count = MwPref.cartItemsCount;
        badgeViewCart.hide();
        if(count > 0)
        {
            badgeViewCart.setText(String.valueOf(count));
            badgeViewCart.show();
        }
    }

    private void toMemberInfo()
    {
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL_MEMBER,false,true,null);
    }

    private void toMallCartNew() {
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MALL_CART,false,true,null);
    }

    /**
     * Builds a JSON webview command with auth set and sends it through UtilsMgr with the "mwapp:"
     * prefix. A JSONException is only printed.
     */
    private void toMallCart() {
        try {
            // MwApp Part
            JSONObject jsonUrl = new JSONObject();
            jsonUrl.put("cmd","webview");
            jsonUrl.put("auth","1");
            jsonUrl.put("url","https://www.shop.example/store/cart-app");
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonUrl.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The loading spinner is hidden whether the task succeeds or fails.
     */
    private void getStoreCategories()
    {
        GetStoreCategoriesTask getStoreCategoriesTask;
        getStoreCategoriesTask = new GetStoreCategoriesTask(mContext);
        getStoreCategoriesTask.setTaskCallback(new GetStoreCategoriesTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<MallCategory> mallCategories) {
                if (result) {
                    refreshCategories(mallCategories);
                }
                layoutLoading.setVisibility(View.GONE);
            }
        });
        getStoreCategoriesTask.execute();
    }

    /**
     * Builds a focusable popup that fills the width and wraps its content. It has an empty
     * BitmapDrawable background, which Android popups need before outside touches can dismiss
     * them.
     */
    private void initDropDownMenu(ArrayList<MallCategory> mallCategories)
    {
        layoutMenu.setVisibility(View.VISIBLE);

        mallCategoryView = new MallCategoryView(mContext, null, mallCategories);
        mallCategoryView.setMallCategoryViewListener(new MallCategoryView.MallCategoryViewListener() {
            @Override
            public void onClickAction(MallCategory mallCategory) {
                // A choice closes the popup first and then moves the pager to that category.
                if(mPopupWindow != null) mPopupWindow.dismiss();
                updateViewPager(mallCategory);
            }
        });

        mPopupWindow = new PopupWindow(mallCategoryView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imageButtonDropDown.setSelected(false);
            }
        });
    }

    /**
     * indexOf relies on MallCategory.equals. The index matches the pager position only when no
     * null categories were skipped while the pages were built. ViewPager clamps an index of -1 to
     * the first page.
     */
    private void updateViewPager(MallCategory mallCategory)
    {
        if(viewPager != null)
        {
            int index = getCategoryIdx(mallCategory);
            if(DEBUG) Log.d(TAG, "updateViewPager: " + index);
            viewPager.setCurrentItem(index);
        }
    }

    private int getCategoryIdx(MallCategory mallCategory)
    {
        return mallCategories.indexOf(mallCategory);
    }

    private void refreshCategories(ArrayList<MallCategory> mallCategories)
    {
        // The callback can arrive after the fragment has been detached, and
        // getChildFragmentManager needs an attached fragment.
        if(!isAdded()) return;

        // A null or empty list leaves the pager, the tabs and the menu as they were.
        if(mallCategories != null && mallCategories.size()>0)
        {
            this.mallCategories = mallCategories;

            ArrayList<Fragment> fragList = new ArrayList<>();

            int size = mallCategories.size();
            for(int i = 0; i < size; i++)
            {
                MallCategory mallCategory = mallCategories.get(i);
                if( mallCategory != null)
                {
                    // Category id 1 is the mall home page
                    if(mallCategory.getId() == 1)
                    {
                        // Category id 1 gets the home page fragment; every other category gets a
                        // content fragment that loads once it becomes visible.
                        fragList.add(MwMallHomeFragment.newInstance());
                    }
                    else
                    {
                        fragList.add(MwMallContentFragment.newInstance(mallCategory));
                    }
                }
            }

            // The adapter is created once; later refreshes pass the new lists through addNew, and
            // the adapter is then set again and the tab strip rebound.
            if(adapterMall == null)
            {
                adapterMall = new AdapterMall(getChildFragmentManager(), mallCategories, fragList);
            }
            else
            {
                adapterMall.addNew(mallCategories, fragList);
            }
            viewPager.setAdapter(adapterMall);
            tabStrip.setViewPager(viewPager);

            // The popup and its category view are built again on every successful refresh.
            initDropDownMenu(mallCategories);
        }
    }

    /**
     * Public. Unchecks the member and cart buttons and requests garbage collection.
     */
    public void resetBottomStatus()
    {
        System.gc();
        buttonMember.setChecked(false);
        buttonCart.setChecked(false);
    }
}
