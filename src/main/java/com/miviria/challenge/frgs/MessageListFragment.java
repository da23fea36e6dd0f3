/*
 * Lists the user's message channels, fetched by GetMessageChannelTask into a
 * MessageChannelAdapter, and shows a loading layout until the fetch ends. On success it counts the
 * unread messages across the fetched channels and broadcasts that number, so other parts of the
 * app can update a badge. The loading layout is hidden after every fetch, whether it succeeded or
 * not. The fragment registers with the host activity only while resumed.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.MessageChannelAdapter;
import com.miviria.challenge.datas.MyMessageChannel;
import com.miviria.challenge.frgs.utils.GetMessageChannelTask;
import com.miviria.challenge.frgs.utils.MWFragment;

import java.util.ArrayList;

public class MessageListFragment extends MWFragment {
    private static final String TAG = MessageListFragment.class.getSimpleName();
    private MessageChannelAdapter channelAdapter;
    private Context mContext;
    private ListView listView;
    private LinearLayout layoutLoading;

    public MessageListFragment() { }

    public static MessageListFragment newInstance() {
        return new MessageListFragment();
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

        // The context is kept for the adapter, the task and the unread broadcast.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg)
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_message_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        initViews();
    }

    private void findViews(View view) {
        listView = (ListView) view.findViewById(R.id.fragMessage_list);
        layoutLoading = (LinearLayout) view.findViewById(R.id.fragMessage_loading);
    }

    private void initViews() {
        channelAdapter = new MessageChannelAdapter(mContext);
        listView.setAdapter(channelAdapter);

        getMessageChannels();
    }

    /**
     * Public so the list can be reloaded; each call starts a new task, and the adapter receives
     * its channels when that task finishes.
     */
    public void getMessageChannels() {
        GetMessageChannelTask task = new GetMessageChannelTask(mContext, true);
        task.setTaskCallback(new GetMessageChannelTask.TaskCallback() {
            @Override
            public void onFinish(Boolean status, ArrayList<MyMessageChannel> channels) {
                // On failure the list keeps its current contents, but the loading layout below is
                // still hidden.
                if (status) {
                    refreshList(channels);
                }
                layoutLoading.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    private void refreshList(ArrayList<MyMessageChannel> channels) {
        // The badge count is taken from the fetched list before the adapter is filled.
        int unreadCount = MyMessageChannel.getUnreadCount(channels);
        refreshMessageBadgeView(unreadCount);
        channelAdapter.add(channels, true);
    }

    /**
     * The action and the int extra share the name PREF_UNREAD_MESSAGE; receivers read the count
     * from that extra.
     */
    private void refreshMessageBadgeView(int unreadCount) {
        Intent intent = new Intent();
        intent.setAction("PREF_UNREAD_MESSAGE");
        intent.putExtra("PREF_UNREAD_MESSAGE", unreadCount);
        mContext.sendBroadcast(intent);
    }
}
