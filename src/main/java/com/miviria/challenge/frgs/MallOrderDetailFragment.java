/*
 * Shows the details of one store order. Once the views are ready, it fetches the details for the
 * order id given to newInstance(), adds them to the adapter and hides the loading layout when the
 * fetch ends. The adapter reports two user actions back here: opening a tracking URL in another
 * app, and starting a message on a service channel that carries this order id.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterMallOrderDetail;
import com.miviria.challenge.datas.MallOrderDetail;
import com.miviria.challenge.datas.MyMessageChannel;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetStoreOrderDetailTask;
import com.miviria.challenge.frgs.utils.MWFragment;

import java.util.ArrayList;

public class MallOrderDetailFragment extends MWFragment {
    private static final String TAG = MallOrderListFragment.class.getSimpleName();
    private Context mContext;
    private String orderId;
    private LinearLayout layoutLoading;

    private AdapterMallOrderDetail adapterMallOrderDetail;
    private RecyclerView recyclerList;

    /**
     * Stores the order id only when non-null. The same id feeds both the detail request and the
     * message channel.
     */
    public static MallOrderDetailFragment newInstance(String orderId) {
        MallOrderDetailFragment f = new MallOrderDetailFragment();

        if (orderId != null)
            f.orderId = orderId;

        return f;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 598070;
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
        return inflater.inflate(R.layout.frag_mall_order_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        recyclerList = view.findViewById(R.id.fragMallOrderDetail_list);
        layoutLoading = view.findViewById(R.id.fragMallOrderDetail_loading);
    }

    private void initViews() {
        recyclerList.setHasFixedSize(true);
        adapterMallOrderDetail = new AdapterMallOrderDetail(mContext, new ArrayList<MallOrderDetail>());
        recyclerList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerList.setAdapter(adapterMallOrderDetail);

        adapterMallOrderDetail.setupAdapterListener(new AdapterMallOrderDetail.AdapterListener() {
            @Override
            public void trackAction(String url) {
                // Hands the URL to any app that can view it. startActivity throws
                // ActivityNotFoundException when no app can.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }

            @Override
            public void questionMwService() {
                // Builds a channel named after the app and tagged with this order's id, then opens
                // the new-message screen with it.
                MyMessageChannel channel = new MyMessageChannel(490373L);
                channel.setChannelName(mContext.getString(R.string.app_name));
                channel.setChannelType(0L);
                channel.setOrderId(orderId);

                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, channel);
            }
        });

        getStoreOrderDetail();
    }

    private void getStoreOrderDetail() {
        GetStoreOrderDetailTask task = new GetStoreOrderDetailTask(mContext, orderId);
        task.setTaskCallback(new GetStoreOrderDetailTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<MallOrderDetail> mallOrderDetails) {
                // On failure the list is left empty. The loading layout is hidden either way.
                if (result) {
                    refreshList(mallOrderDetails);
                }

                layoutLoading.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    private void refreshList(ArrayList<MallOrderDetail> mallOrderDetails) {
        // Only a non-empty list is added; null or empty leaves the adapter unchanged.
        if (mallOrderDetails != null && mallOrderDetails.size() > 0)
            adapterMallOrderDetail.add(mallOrderDetails, true);
    }
}
