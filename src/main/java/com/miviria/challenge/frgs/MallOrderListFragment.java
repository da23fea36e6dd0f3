/*
 * Shows the user's store orders and reloads them on request. The first load runs from initViews().
 * After that, any local broadcast with the action ACTION_REFRESH_ORDER_LIST runs getOrderList()
 * again. The receiver is registered when the view is created and unregistered on detach, and the
 * loading layout is hidden after each load finishes.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterMallOrder;
import com.miviria.challenge.datas.MallOrder;
import com.miviria.challenge.frgs.utils.GetStoreOrderListTask;
import com.miviria.challenge.frgs.utils.MWFragment;

import java.util.ArrayList;

public class MallOrderListFragment extends MWFragment {
    private static final String TAG = MallOrderListFragment.class.getSimpleName();
    private Context mContext;
    private LinearLayout layoutLoading;

    private AdapterMallOrder adapterMallOrder;
    private RecyclerView recyclerViewOrderList;
    /**
     * Local receiver for refresh requests. Only one instance exists at a time, and it is replaced
     * when the view is created again.
     */
    private BroadcastReceiver broadcastReceiver;

    public static MallOrderListFragment newInstance() {
        return new MallOrderListFragment();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 598052;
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
        return inflater.inflate(R.layout.frag_mw_mall_order_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();

        // Unregisters any receiver from an earlier view creation before making a new one. Without
        // this, a recreated view would leave two receivers, each triggering a reload.
        if (broadcastReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "ACTION_REFRESH_ORDER_LIST"))
                    getOrderList();
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent through it inside this process, so
        // system-wide broadcasts with the same action do not reach this receiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("ACTION_REFRESH_ORDER_LIST"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onViewCreated(). After detach, refresh broadcasts no
        // longer reach this fragment.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    private void findViews(View view) {
        layoutLoading = view.findViewById(R.id.fragMallOrderList_loading);
        recyclerViewOrderList = view.findViewById(R.id.fragMallOrderList_recycle);
    }

    private void initViews() {
        recyclerViewOrderList.setHasFixedSize(true);
        adapterMallOrder = new AdapterMallOrder(mContext, new ArrayList<MallOrder>());
        recyclerViewOrderList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerViewOrderList.setAdapter(adapterMallOrder);

        getOrderList();
    }

    private void getOrderList() {
        GetStoreOrderListTask task = new GetStoreOrderListTask(mContext);
        task.setTaskCallback(new GetStoreOrderListTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<MallOrder> mallOrders) {
                // A failed load leaves the current list untouched. The loading layout is hidden
                // after every result and is not shown again for later refreshes.
                if (result) {
                    refreshOrderList(mallOrders);
                }

                layoutLoading.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    private void refreshOrderList(ArrayList<MallOrder> mallOrders) {
        // The result goes to the adapter exactly as received, including a null or empty list.
        adapterMallOrder.add(mallOrders, true);
    }
}
