/*
 * Shows the store's category list under a search bar. When the view is created, an empty category
 * adapter is attached and a background task fetches all categories. On success, the first category
 * with id 1 is dropped and the rest go to the adapter; the progress bar is hidden either way.
 * Tapping the search bar replaces this screen with the product search screen, passing an empty
 * string. The fragment registers with the hosting MWMainActivity while resumed.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterMallCategory;
import com.miviria.challenge.datas.MallCategory;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetStoreCategoriesTask;
import com.miviria.challenge.frgs.utils.MWFragment;

import java.util.ArrayList;

public class MallSearchFragment extends MWFragment {

    private static final String TAG = "MallSearchFragment";

    private Context mContext;

    /**
     * Obtained from the system input-method service in onAttach.
     */
    private InputMethodManager inputMethodManager;

    private View currentView;

    private RecyclerView recyclerList;

    /**
     * Despite the field name this is a ProgressBar; it is hidden once the category task finishes.
     */
    private ProgressBar layoutLoading;

    private TextView textViewSearchBar;

    private AdapterMallCategory adapterMallCategory;

    public static MallSearchFragment newInstance(){
        MallSearchFragment mallSearchFragment = new MallSearchFragment();
        return mallSearchFragment;
    }

    @Override
    public void onResume() {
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
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mall_search, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        recyclerList = (RecyclerView) view.findViewById(R.id.fragMallSearch_list);
        layoutLoading = (ProgressBar) view.findViewById(R.id.fragMallSearch_loading);
        textViewSearchBar = (TextView) view.findViewById(R.id.fragMallSearch_searchBar);
    }

    private void initViews() {

        //RECYCLE
        recyclerList.setHasFixedSize(true);
        adapterMallCategory = new AdapterMallCategory(mContext, new ArrayList<MallCategory>());
        recyclerList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerList.setAdapter(adapterMallCategory);

        //取得所有分類類別
        getStoreCategories();

        // Opens the product search screen through the host activity, passing an empty string as
        // its argument.
        textViewSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.SEARCH_PRODUCT_NEW, false, true, "");
            }
        });
    }

    private void getStoreCategories() {
        GetStoreCategoriesTask getStoreAllCategoryTask = new GetStoreCategoriesTask(mContext);
        getStoreAllCategoryTask.setTaskCallback(new GetStoreCategoriesTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<MallCategory> thisMallCategories) {
                // On failure the list stays empty and no message is shown.
                if (success){
                    refreshCategories(thisMallCategories);
                }

                layoutLoading.setVisibility(View.GONE);
            }
        });
        getStoreAllCategoryTask.execute();
    }

    private void refreshCategories(ArrayList<MallCategory> thisMallCategories) {
        // A null or empty result adds nothing to the adapter.
        if (thisMallCategories != null){
            if (thisMallCategories.size() > 0){
                for (MallCategory mallCategory : thisMallCategories){
                    // Only the first category with id 1 is removed, and the list from the task is
                    // changed in place; e.g. ids [2, 1, 1] become [2, 1]. The break is needed
                    // because going on with the for-each after remove would throw
                    // ConcurrentModificationException.
                    if (mallCategory.getId() == 1){
                        thisMallCategories.remove(mallCategory);
                        break;
                    }
                }
                // Passes the filtered list to the adapter with the flag true.
                adapterMallCategory.add(thisMallCategories, true);
            }
        }
    }


    @Override
    public int msgId() {
        // Fixed message id for this screen, distinct from the other two fragments' ids.
        return 598069;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
