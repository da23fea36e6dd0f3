/*
 * Shows the ratings of one product. The product id string given to newInstance is stored both in a
 * field and in the arguments bundle, so onAttach can restore it when the field is empty. Once the
 * view exists and the network is up, an empty recycler adapter is set up and a background task
 * fetches the ratings; on success they are added to the adapter, and the loading view is hidden
 * either way. With no network only a toast appears, and neither the adapter nor the task is
 * created.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterMallProductRating;
import com.miviria.challenge.datas.MallProductRating;
import com.miviria.challenge.frgs.utils.GetProductRatingsTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.internets.GdInternet;

import java.util.ArrayList;

public class MallProductRatingFragment extends MWFragment {

    private static final String TAG = "MallProductRatingFragment";

    /**
     * Bundle key under which newInstance stores the product id for onAttach to read back.
     */
    private static final String ARG_PRODUCT_ID = "productId";

    private Context mContext;

    private String productId;

    private ArrayList<MallProductRating> productRatings;

    private RecyclerView recyclerViewRating;

    private AdapterMallProductRating adapterMallProductRating;

    private LinearLayout layoutLoading;

    public static MallProductRatingFragment newInstance(String productId){
        MallProductRatingFragment mallProductRatingFragment = new MallProductRatingFragment();

        // A null id sets no arguments and leaves the field null.
        if (productId != null){
            mallProductRatingFragment.productId = productId;
            Bundle args = new Bundle();
            args.putString(ARG_PRODUCT_ID, productId);
            mallProductRatingFragment.setArguments(args);
        }

        return mallProductRatingFragment;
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
        // The field wins when newInstance set it directly; when it is empty the arguments bundle
        // supplies the id.
        if (productId == null && getArguments() != null) {
            productId = getArguments().getString(ARG_PRODUCT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mall_product_rating, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        recyclerViewRating = (RecyclerView) view.findViewById(R.id.fragMallProductRating_recycle);
        layoutLoading = (LinearLayout) view.findViewById(R.id.fragMallProductRating_loading);
    }

    private void initViews() {

        // Without a connection the recycler gets no adapter and the loading view keeps its layout
        // state.
        if (!GdInternet.isConnect(mContext)){
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }else{

            recyclerViewRating.setHasFixedSize(true);
            adapterMallProductRating = new AdapterMallProductRating(mContext, new ArrayList<MallProductRating>());
            recyclerViewRating.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recyclerViewRating.setAdapter(adapterMallProductRating);

            getProductRating();
        }
    }

    private void getProductRating(){
        // Shown before the task starts and hidden in the callback whatever the outcome.
        layoutLoading.setVisibility(View.VISIBLE);

        // The id must be a decimal integer string, e.g. "42" becomes 42; Integer.valueOf throws
        // NumberFormatException for anything else.
        GetProductRatingsTask getProductRatingsTask = new GetProductRatingsTask(mContext, Integer.valueOf(productId));
        getProductRatingsTask.setTaskCallback(new GetProductRatingsTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<MallProductRating> thisMallProductRatings) {
                // On failure nothing is added and no message is shown.
                if (success){
                    refreshRating(thisMallProductRatings);
                }

                layoutLoading.setVisibility(View.GONE);
            }
        });
        getProductRatingsTask.execute();
    }

    private void refreshRating(ArrayList<MallProductRating> thisMallProductRatings) {
        // Passes the fetched list to the adapter with the flag true, the same call shape the
        // search fragment uses for categories.
        adapterMallProductRating.add(thisMallProductRatings, true);
    }

    @Override
    public int msgId() {
        // Fixed message id for this screen, distinct from the other two fragments' ids.
        return 598068;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
