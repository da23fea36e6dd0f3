/*
 * Shows the mall home page as a vertical list, fetching its groups and slider banners in the
 * background only after the view exists and the fragment is visible to the user. Two flags gate
 * getMallHome: one is set from onViewCreated, the other from setUserVisibleHint, and whichever
 * call comes second starts GetStoreIndexGroupsTask. Both flags are cleared once the task starts,
 * so the fetch runs once per view creation. When the task reports success, refreshHome pushes the
 * groups into the adapter and wraps any sliders in an extra banner group.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterMallGroup;
import com.miviria.challenge.datas.MallGroup;
import com.miviria.challenge.datas.MallSlider;
import com.miviria.challenge.frgs.utils.GetStoreIndexGroupsTask;
import com.miviria.challenge.frgs.utils.MWFragment;

import java.util.ArrayList;

public class MwMallHomeFragment extends MWFragment {
    private Context mContext;
    private static final String TAG = MwMallHomeFragment.class.getSimpleName();
    private RecyclerView homeList;//首页商城
    /**
     * Set and cleared by setUserVisibleHint, and also cleared by getMallHome once a fetch starts.
     */
    private boolean isVisible = false;//是否可见
    /**
     * True only between initViews and the start of a fetch, so a later change in visibility cannot
     * start another fetch by itself.
     */
    private boolean isPrepared = false;//View是否初始化完成
    private AdapterMallGroup adapterMallGroup;

    public static MwMallHomeFragment newInstance() {
        MwMallHomeFragment fragment = new MwMallHomeFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        this.mContext = _activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_content,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        initViews();
    }
    private void findViews(View view){
        homeList = view.findViewById(R.id.fragMallContent_recycleList);
    }

    /**
     * getMallHome is called here before the adapter is built, so refreshHome fills the list only
     * if adapterMallGroup is set by the time the task reports back.
     */
    private void initViews(){
        isPrepared = true;
        getMallHome();
        adapterMallGroup = new AdapterMallGroup(mContext,new ArrayList<>());
        homeList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        homeList.setHasFixedSize(false);
        homeList.setAdapter(adapterMallGroup);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible after the view is ready starts the fetch. Becoming visible earlier only
        // records the flag, and initViews uses it later.
        if(getUserVisibleHint()){
            isVisible = true;
            getMallHome();
            // lazyLoad 执行相应工作
        } else {
            isVisible = false;
        }
    }

    /**
     *  获取首页数据
     */
    private void getMallHome(){
        // Both flags are cleared before the task starts, so repeated visibility changes do not
        // send a second request.
        if(isPrepared && isVisible) {
            isPrepared = false;
            isVisible = false;
            GetStoreIndexGroupsTask getStoreIndexGroupsTask = new GetStoreIndexGroupsTask(mContext);
            getStoreIndexGroupsTask.setTaskCallback(new GetStoreIndexGroupsTask.TaskCallback() {
                @Override
                public void onFinish(boolean finish, ArrayList<MallGroup> result, ArrayList<MallSlider> sliders) {
                    // On failure the list is left as it was.
                    if(finish){
                        refreshHome(result, sliders);
                    }
                }
            });
            getStoreIndexGroupsTask.execute();
        }
    }

    private void refreshHome(ArrayList<MallGroup> result, ArrayList<MallSlider> sliders){
        if(adapterMallGroup != null) {
            adapterMallGroup.add(result, true);
            // A banner group is added only when at least one slider came back; a null or empty
            // slider list adds only the groups.
            if(sliders != null && sliders.size() > 0){
                MallGroup group = new MallGroup();
                group.setViewType(2);
                group.setSliders(sliders);
                adapterMallGroup.addBanner(group);
            }
        }
    }

    @Override
    public int msgId() {
        return 598064;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
