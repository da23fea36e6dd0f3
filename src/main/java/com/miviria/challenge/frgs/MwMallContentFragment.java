/*
 * Shows a two-column grid of mall products for one category or one search key, and loads more
 * pages as the user scrolls to the bottom. The factory methods set the category, the search key
 * and the flags before the fragment is shown. onViewCreated builds the views and then calls
 * getProducts, which starts a request only when the fragment is prepared, visible, not already
 * loading and not yet exhausted. The search or category task's callback removes the loading row
 * and passes the result to refreshProduct, which fills the adapter and clears isLoading.
 * setUserVisibleHint restarts paging whenever the page becomes visible.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterMallProduct;
import com.miviria.challenge.datas.MallCategory;
import com.miviria.challenge.datas.MallProduct;
import com.miviria.challenge.frgs.utils.GetStoreProductsListTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.SearchProductTask;

import java.util.ArrayList;

public class MwMallContentFragment extends MWFragment {
    private final static String TAG = MwMallContentFragment.class.getSimpleName();
    private final static Boolean DEBUG = true;

    /**
     * The category whose products are requested. getProducts passes it to the category task
     * whenever searchKey is null.
     */
    private MallCategory mallCategory;
    private RecyclerView productList;
    private GridLayoutManager gridLayoutManager;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private AdapterMallProduct adapterMallProduct;
    private TextView textViewTitle, textViewEmpty;
    private RelativeLayout layoutTopBar;
    private LinearLayout layoutBack;
    private Context mContext;
    /**
     * When this is non-null, getProducts runs the search task instead of the category task, and
     * initViews shows the key as the title.
     */
    private String searchKey = null;
    /**
     * isVisible gates every load. isPrepared becomes true only after the views exist, so
     * getProducts never touches a null productList.
     */
    private boolean isVisible = false, isPrepared = false;
    /**
     * Number of the last page requested. It is incremented before each request, so the first
     * request asks for page 1, and it is decremented again when a request fails.
     */
    private int page = 0;
    /**
     * isLoading blocks overlapping requests. isEmpty becomes true when a page returns no products
     * and is never reset, so it stops loading for the rest of the fragment's life.
     */
    private boolean isLoading = false, isEmpty = false;
    private int visibleItemCount, totalItemCount, pastVisibleItems;
    /**
     * True only for fragments built from a MallProduct; it makes initViews show the top bar and
     * the category title.
     */
    private boolean displayMore = false;


    @Override
    public int msgId() {
        return 598065;
    }

    /**
     * Messages routed to this fragment are ignored.
     */
    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * Has neither a category nor a search key, and isVisible stays false, so nothing loads until a
     * visibility hint arrives.
     */
    public static MwMallContentFragment newInstance()
    {
        return new MwMallContentFragment();
    }

    /**
     * Wraps the product's id, type and name in a new MallCategory so the product is browsed like a
     * category. isVisible is preset so the first load runs straight from onViewCreated. A null
     * product gives the same result as the no-argument factory.
     */
    public static MwMallContentFragment newInstance(MallProduct mallProduct)
    {
        MwMallContentFragment mwMallContentFragment = new MwMallContentFragment();
        if(mallProduct != null)
        {
            mwMallContentFragment.displayMore = true;
            mwMallContentFragment.isVisible = true;
            MallCategory mallCategory = new MallCategory();
            mallCategory.setId(mallProduct.getId());
            mallCategory.setType(mallProduct.getType());
            mallCategory.setName(mallProduct.getName());
            mwMallContentFragment.mallCategory = mallCategory;
        }
        return mwMallContentFragment;
    }

    public static MwMallContentFragment newInstance(MallCategory mallCategory)
    {
        MwMallContentFragment mwMallContentFragment = new MwMallContentFragment();
        // Category fragments leave isVisible false, so they start loading only after
        // setUserVisibleHint(true).
        if(mallCategory != null) mwMallContentFragment.mallCategory = mallCategory;
        return mwMallContentFragment;
    }

    public static MwMallContentFragment newInstance(String searchKey)
    {
        MwMallContentFragment mwMallContentFragment = new MwMallContentFragment();
        // Search fragments preset isVisible so their first page loads from onViewCreated.
        if(searchKey != null)
        {
            mwMallContentFragment.isVisible = true;
            mwMallContentFragment.searchKey = searchKey;
        }
        return mwMallContentFragment;
    }

    @Override
    public void onResume() {
        // The fragment stays registered with the host activity from onResume until onPause; the
        // cast requires the host to be an MWMainActivity.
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
        // Kept as the context for the tasks, the adapter and the layout manager.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_content,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        initViews();

        // The flag must be set before this call, or this first load would be dropped.
        isPrepared = true;
        getProducts();
    }

    private void findViews(View view)
    {
        layoutTopBar = view.findViewById(R.id.fragMallContent_topBar);
        layoutBack = view.findViewById(R.id.fragMallContent_back);
        productList = view.findViewById(R.id.fragMallContent_recycleList);
        textViewTitle = view.findViewById(R.id.fragMallContent_title);
        textViewEmpty = view.findViewById(R.id.fragMallContent_empty);
    }

    private void initViews()
    {
        if(DEBUG) Log.e(TAG, "displayMore>> " + displayMore);

        // mallCategory is non-null here because displayMore is set only by the factory that also
        // assigns it.
        if(displayMore)
        {
            textViewTitle.setVisibility(View.VISIBLE);
            textViewTitle.setText(mallCategory.getName());
            layoutTopBar.setVisibility(View.VISIBLE);
        }

        // For a search the title is shown but the top bar keeps its layout visibility.
        if(searchKey != null)
        {
            textViewTitle.setVisibility(View.VISIBLE);
            textViewTitle.setText(searchKey);
        }

        layoutBack.setOnClickListener(view -> getActivity().getSupportFragmentManager().popBackStack());

        gridLayoutManager = new GridLayoutManager(mContext, 2);
        productList.setLayoutManager(gridLayoutManager);
        productList.setHasFixedSize(true);
        // The adapter starts with six placeholder items so that something is on screen before the
        // first page arrives.
        adapterMallProduct = new AdapterMallProduct(mContext, createLoadingProduct(), 1);
        productList.setAdapter(adapterMallProduct);
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Load the next page once the list is scrolled to the bottom
                if(recyclerView.canScrollVertically(-1)) {
                    // The outer check requires the list to be scrolled away from its top, so a
                    // list short enough to fit on screen never triggers a load from scrolling.
                    // Repeated calls while a request is running are dropped by getProducts.
                    if (!recyclerView.canScrollVertically(1))
                    {
                        getProducts();
                    }
                }
            }
        });
    }

    /**
     * Each placeholder carries only the loading image, with no product data.
     */
    private ArrayList<MallProduct> createLoadingProduct()
    {
        ArrayList<MallProduct> mallProducts = new ArrayList<>();

        for(int i=0; i<6; i++)
        {
            MallProduct mallProduct = new MallProduct();
            mallProduct.setLoadingImage(R.drawable.ic_loading_product);
            mallProducts.add(mallProduct);
        }

        return mallProducts;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // If the fragment is not yet prepared, only isVisible changes; the load then happens in
        // onViewCreated. isEmpty is not reset, so an exhausted list stays exhausted.
        super.setUserVisibleHint(isVisibleToUser);

        // Each time the page becomes visible with no request pending, paging restarts and the next
        // request asks for page 1.
        if(getUserVisibleHint())
        {
            if(!isLoading) page = 0;
            isVisible = true;
            getProducts();
        }
        else
        {
            isVisible = false;
        }
    }

    private void getProducts()
    {
        // The work is posted to productList's queue, so the page change and the task start run on
        // the UI thread after the current scroll or layout pass.
        if(isPrepared && isVisible && !isLoading && !isEmpty)
        {
            productList.post(new Runnable() {
                @Override
                public void run() {
                    // Example: with page 0 this requests page 1; if the request fails, page goes
                    // back to 0 and the next attempt asks for page 1 again.
                    page++;
                    isLoading = true;

                    // A loading row is shown for the request, and every callback removes it before
                    // it looks at the result.
                    adapterMallProduct.addLoad();

                    if(searchKey != null)
                    {
                        SearchProductTask searchProductTask;
                        searchProductTask = new SearchProductTask(mContext, searchKey, page);
                        searchProductTask.setTaskCallback(new SearchProductTask.TaskCallback() {
                            @Override
                            public void onFinish(boolean result, ArrayList<MallProduct> mallProducts) {
                                adapterMallProduct.removeLoad();
                                if(result) refreshProduct(mallProducts);
                                else { page--; isLoading = false; }
                            }
                        });
                        searchProductTask.execute();
                    }
                    else
                    {
                        GetStoreProductsListTask getStoreProductsListTask;
                        getStoreProductsListTask = new GetStoreProductsListTask(mContext, mallCategory, page);
                        getStoreProductsListTask.setTaskCallback(new GetStoreProductsListTask.TaskCallback() {
                            @Override
                            public void onFinish(boolean result, String title, ArrayList<MallProduct> mallProducts) {
                                adapterMallProduct.removeLoad();
                                if(result)
                                {
                                    // A non-null title from the task replaces the title text; the
                                    // view's visibility is not changed.
                                    if(title != null) textViewTitle.setText(title);
                                    refreshProduct(mallProducts);
                                }
                                else { page--; isLoading = false; }
                            }
                        });
                        getStoreProductsListTask.execute();
                    }
                }
            });
        }
    }

    /**
     * An empty result sets isEmpty and leaves isLoading true, which stops all further loads. On
     * page 1 the adapter also gets an empty list and the empty message is shown; on later pages
     * the list is kept. A non-empty result hides the empty message and passes true to the adapter
     * for page 1 and false for later pages.
     */
    private void refreshProduct(ArrayList<MallProduct> mallProducts)
    {
        if(mallProducts.size() == 0)
        {
            isEmpty = true;

            if(page<=1)
            {
                adapterMallProduct.add(new ArrayList<>(), true);
                textViewEmpty.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            textViewEmpty.setVisibility(View.GONE);

            if(page>1)
            {
                adapterMallProduct.add(mallProducts, false);
            } else
            {
                adapterMallProduct.add(mallProducts, true);
            }

            // isLoading is cleared here after a non-empty page, or in the callbacks after a failed
            // request, so the next scroll to the bottom can fetch the next page.
            isLoading = false;
        }
    }
}
