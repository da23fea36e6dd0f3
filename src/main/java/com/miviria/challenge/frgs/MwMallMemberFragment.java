/*
 * Builds the member menu of the mall. Each row of the inflated layout gets a click handler that
 * either asks the hosting MWMainActivity to swap in another screen or opens a web page through
 * Consts.displayEntryContent. The fragment registers itself with the activity in onResume and
 * unregisters in onPause, so the activity knows it only while it is resumed. The host must be an
 * MWMainActivity, because the lifecycle methods and several click handlers cast to it.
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

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.MyMessageChannel;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.consts.Consts;

public class MwMallMemberFragment extends MWFragment {
    private Context mContext;
    private static final String TAG = MwMallMemberFragment.class.getSimpleName();
    private LinearLayout layoutProfile;
    private LinearLayout layoutPurchases;//orderItemList
    private LinearLayout layoutSetting;
    private LinearLayout layoutCoupon;//优惠券
    private LinearLayout layoutCustomer;//客服
    private LinearLayout layoutShoppingNotes;//购物须知
    private LinearLayout layoutReturnInstructions;//退货说明



    public static MwMallMemberFragment newInstance() {
        MwMallMemberFragment fragment = new MwMallMemberFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        // Mirrors onResume, so the activity holds this fragment only while it is resumed.
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /**
     * mContext is the same activity object, which the click handlers later cast to MWMainActivity.
     */
    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        this.mContext = _activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mw_mall_member,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }
    /**
     * Each id must exist in frag_mw_mall_member; a missing one leaves its field null, and
     * initViews then throws NullPointerException when it sets the listener.
     */
    private void findViews(View view){
        layoutProfile = view.findViewById(R.id.fragMallMember_profile);
        layoutPurchases = view.findViewById(R.id.fragMallMember_purchases);
        layoutSetting = view.findViewById(R.id.fragMallMember_setting);
        layoutCoupon = view.findViewById(R.id.fragMallMember_coupon);
        layoutCustomer = view.findViewById(R.id.fragMallMember_customer);
        layoutShoppingNotes = view.findViewById(R.id.fragMallMember_shoppingNotes);
        layoutReturnInstructions = view.findViewById(R.id.fragMallMember_returnInstructions);
    }

    private void initViews(){
        layoutProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        layoutPurchases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order list through the activity, which performs the fragment swap; no
                // payload object is passed.
                MWMainActivity act = (MWMainActivity)mContext;
                act.replaceFragment(FragUtils.FragID.MW_MALL_ORDER_LIST, false, true, null);
            }
        });

        layoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        layoutCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MWMainActivity act = (MWMainActivity)mContext;
                act.replaceFragment(FragUtils.FragID.MY_COUPONS, false, true, null);
            }
        });

        layoutCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the channel object that is handed to the MESSAGE_NEW screen as its
                // payload, named after the app and carrying the fixed id and type set here.
                MyMessageChannel channel = new MyMessageChannel(490373L);
                channel.setChannelName(mContext.getString(R.string.app_name));
                channel.setChannelType(0L);
                MWMainActivity act = (MWMainActivity) mContext;
                act.replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, channel);
            }
        });

        layoutShoppingNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed page address through Consts.displayEntryContent rather than one
                // received from the server.
                Consts.displayEntryContent(mContext, "https://www.shop.example/challenge/shoppingguide");
            }
        });

        layoutReturnInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same path as the shopping notes row, but opens the returns page
                // address.
                Consts.displayEntryContent(mContext, "https://www.shop.example/challenge/returns");
            }
        });
    }

    @Override
    public int msgId() {
        return 598052;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
