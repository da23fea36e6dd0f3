/*
 * Shows the products of one mall category in a vertical list. When the view is created, it runs a
 * single GetStoreProductsListTask for the category given to newInstance(), then sets the title
 * from the result and fills the adapter. The loading spinner is hidden whether or not the task
 * succeeds.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterMallProductNew;
import com.miviria.challenge.datas.MallCategory;
import com.miviria.challenge.datas.MallProduct;
import com.miviria.challenge.frgs.utils.GetStoreProductsListTask;
import com.miviria.challenge.frgs.utils.MWFragment;

import java.util.ArrayList;

public class MallContentListFragment extends MWFragment {
    private static final String TAG = MallContentListFragment.class.getSimpleName();
    private MallCategory mallCategory;
    private Context mContext;
    private ProgressBar layoutLoading;

    private AdapterMallProductNew adapterMallProductNew;

    private TextView textViewTitle;
    private RecyclerView recyclerList;

    /**
     * The category is stored only when non-null, so a null argument leaves the field null, and
     * that null is what the task receives.
     */
    public static MallContentListFragment newInstance(MallCategory mallCategory) {
        MallContentListFragment f = new MallContentListFragment();

        if (mallCategory != null)
            f.mallCategory = mallCategory;

        return f;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 598069;
    }

    @Override
    public void onResume() {
        // Registers with the host only while resumed, and onPause() undoes this. The cast requires
        // the host to be an MWMainActivity.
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
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        textViewTitle = view.findViewById(R.id.fragMallSearch_title);
        recyclerList = view.findViewById(R.id.fragMallSearch_list);
        layoutLoading = view.findViewById(R.id.fragMallSearch_loading);
    }

    /**
     * The adapter starts empty and is filled once by getDetailList().
     */
    private void initViews() {
        recyclerList.setHasFixedSize(true);
        adapterMallProductNew = new AdapterMallProductNew(mContext, new ArrayList<MallProduct>());
        recyclerList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerList.setAdapter(adapterMallProductNew);

        getDetailList();
    }

    private void getDetailList() {
        GetStoreProductsListTask task = new GetStoreProductsListTask(mContext, mallCategory, 1);
        task.setTaskCallback(new GetStoreProductsListTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, String title, ArrayList<MallProduct> mallProducts) {
                // On failure neither the title nor the list changes. A null title is also skipped,
                // so the layout's title text stays.
                if (result) {
                    if (title != null)
                        textViewTitle.setText(title);
                    refreshList(mallProducts);
                }

                // Runs after every result, so the spinner never stays visible once the task
                // finishes.
                layoutLoading.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    private void refreshList(ArrayList<MallProduct> mallProducts) {
        // A null or empty result adds nothing, so the list stays as it was, which is blank on the
        // first load.
        if (mallProducts != null && mallProducts.size() > 0)
            adapterMallProductNew.add(mallProducts, true);
    }
}
