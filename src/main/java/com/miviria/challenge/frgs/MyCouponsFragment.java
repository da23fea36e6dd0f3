/*
 * Lists coupons fetched by GetMyCouponTask in a vertical RecyclerView and shows an empty-state
 * label when the fetch returns none. initViews checks connectivity first, then builds the adapter
 * and starts the request. The task callback feeds refreshList, which loads the result into the
 * adapter. While resumed, the fragment is registered with its MWMainActivity host.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterCoupon;
import com.miviria.challenge.datas.MyCoupon;
import com.miviria.challenge.frgs.utils.GetMyCouponTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.internets.GdInternet;

import java.util.ArrayList;

public class MyCouponsFragment extends MWFragment {
    private Context mContext;
    private static final String TAG = MyCouponsFragment.class.getSimpleName();
    private TextView textViewEmpty;
    private RecyclerView recyclerList;
    private AdapterCoupon adapterCoupon;

    public static MyCouponsFragment newInstance() {
        MyCouponsFragment fragment = new MyCouponsFragment();
        return fragment;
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
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        this.mContext = _activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_my_coupons,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }
    private void findViews(View view){
        textViewEmpty = view.findViewById(R.id.fragMyCoupons_empty);
        recyclerList = view.findViewById(R.id.fragMyCoupons_list);
    }

    /**
     * Without a network the method returns right after the toast, so no adapter is attached, no
     * request is sent, and the empty label keeps the visibility set in the layout.
     */
    private void initViews(){
        if(!GdInternet.isConnect(mContext)){
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        adapterCoupon = new AdapterCoupon(mContext, new ArrayList<>());
        recyclerList.setHasFixedSize(true);
        recyclerList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerList.setAdapter(adapterCoupon);
        // The request starts only after the adapter is set, so refreshList can rely on
        // adapterCoupon being non-null.
        getMyCoupons();
    }

    private void getMyCoupons(){
        GetMyCouponTask getMyCouponTask = new GetMyCouponTask(mContext);
        getMyCouponTask.setTaskCallback(new GetMyCouponTask.TaskCallback() {
            @Override
            public void onFinish(boolean finish, ArrayList<MyCoupon> result) {
                // A failed fetch changes nothing on screen.
                if(finish){
                    refreshList(result);
                }
            }
        });
        getMyCouponTask.execute();
    }

    private void refreshList(ArrayList<MyCoupon> result){
        adapterCoupon.add(result, true);
        // The label is shown only for a non-null empty list; a null result still goes to the
        // adapter but leaves the label alone. Nothing here hides the label again, which fits the
        // single fetch per view.
        if(result != null && result.size() == 0){
            textViewEmpty.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int msgId() {
        return 598056;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
