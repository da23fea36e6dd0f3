/*
 * Shows a horizontal strip of groups that fills in asynchronously. The constructor inflates the
 * shared recycler layout, finds the list, and installs a RecycleGroupAdapter over an empty list.
 * It then starts GetMyClubTask right away; the callback adds the returned groups and hides the
 * list when there are none.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.datas.RecycleGroupAdapter;
import com.miviria.challenge.frgs.utils.GetMyClubTask;

import java.util.ArrayList;

public class RecycleGroupsView extends RelativeLayout {

    public RecycleGroupsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_recycle_groups, this);
        mContext = context;

        findViews();
        initViews();
    }

    private RecyclerView recyclerViewGroup;
    private RecycleGroupAdapter recycleGroupAdapter;
    private Context mContext;

    private void findViews() {
        recyclerViewGroup = (RecyclerView) findViewById(R.id.viewRecycleGroups_list);
    }

    private void initViews() {
        recyclerViewGroup.setHasFixedSize(true);
        // Starts empty, so the strip exists before the task returns.
        recycleGroupAdapter = new RecycleGroupAdapter(mContext, new ArrayList<Group>());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewGroup.setLayoutManager(layoutManager);
        recyclerViewGroup.setAdapter(recycleGroupAdapter);
        getGroup();
    }

    private void getGroup() {
        GetMyClubTask getMyClubTask = new GetMyClubTask(mContext);
        getMyClubTask.setupGetMyClubTaskCallback(new GetMyClubTask.GetMyClubTaskCallback() {
            @Override
            public void onFinish(boolean resutl, ArrayList<Group> list) {
                // On failure nothing changes: the list stays empty but visible.
                if (resutl) {
                    recycleGroupAdapter.add(list, true);
                    // Hidden only for a successful, empty result. A null list leaves the
                    // visibility unchanged.
                    if (list != null && list.size() == 0) {
                        recyclerViewGroup.setVisibility(GONE);
                    }
                }
            }
        });
        getMyClubTask.execute();
    }

}
