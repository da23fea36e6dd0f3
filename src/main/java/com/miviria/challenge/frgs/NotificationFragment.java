package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Notification;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.NtLoadNtsTask;
import com.miviria.challenge.frgs.utils.SetNotificationViewedTask;
import com.miviria.challenge.views.NotificationItemView;

import java.util.ArrayList;

public class NotificationFragment extends MWFragment {

    /**
     * Page size. _nt_query_no grows by this much each time a page is requested, before the result
     * arrives.
     */
    static final int NT_QUERY_NUM = 20;

    private Context mContext;

    private ListView list;
    private ProgressBar loadBar;
    private NotifyAdapter adapter;

    /**
     * Paging cursor. It starts at 0, then becomes the last loaded item's _post_time minus 1, so
     * the next page starts strictly older (last item at 1000 gives 999). -1 stops all further
     * loads.
     */
    private long _nt_start_time;
    int _nt_query_no;
    int _last_first_visible_notify;

    public NotificationFragment() {
        _nt_start_time = 0;
        _nt_query_no = 0;
        _last_first_visible_notify = 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_notification, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        loadBar = v.findViewById(R.id.notificationFrag_loadBar);
        list = (ListView) v.findViewById(R.id.notificationFrag_list);
        adapter = new NotifyAdapter();
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int something) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Scroll direction comes from comparing the first visible position with the last
                // one seen.
                if (view.getId() == list.getId()) {
                    final int currentFirstVisibleItemId = list.getFirstVisiblePosition();
                    if (currentFirstVisibleItemId > _last_first_visible_notify) {
                        if (_nt_list_view_evt != null) {
                            _nt_list_view_evt.doAction(NotificationItemView.EventType.SCROLL_DOWN);
                        }
                    } else if (currentFirstVisibleItemId < _last_first_visible_notify) {
                        if (_nt_list_view_evt != null) {
                            _nt_list_view_evt.doAction(NotificationItemView.EventType.SCROLL_UP);
                        }
                    }
                    _last_first_visible_notify = currentFirstVisibleItemId;
                }
            }
        });

        NtLoadNtsTask loadNtsTask = new NtLoadNtsTask(_nt_start_time, list.getContext(), adapter);
        loadNtsTask.execute();
        _nt_query_no += NotificationFragment.NT_QUERY_NUM;

        refreshBadgeViewNumber();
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
    }

    private void refreshBadgeViewNumber() {
        Intent intent = new Intent();
        intent.setAction("PREF_UNREAD_NOTIFICATION");
        intent.putExtra("PREF_UNREAD_NOTIFICATION", 0);
        // A global broadcast that resets the unread badge to 0 whenever this screen opens.
        mContext.sendBroadcast(intent);
    }

    public class NotifyAdapter extends BaseAdapter {

        private ArrayList<Notification> _nt_list;
        private int _nt_start_idx;

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_USER = 1;
        private static final int TYPE_DUMMY = 2;
        private static final int TYPE_MAX_COUNT = TYPE_DUMMY + 1;

        public NotifyAdapter() {
            _nt_start_idx = 0;
        }

        /**
         * The first call keeps the passed list itself as the backing list; later calls append to
         * it.
         */
        public void add(ArrayList<Notification> nt_list) {
            if (_nt_list == null) {
                _nt_list = nt_list;
            } else {
                _nt_list.addAll(nt_list);
            }

            // The cursor only moves while paging is still enabled, that is, not -1.
            if (_nt_start_time != -1 && _nt_list != null && _nt_list.size() > 0) {
                _nt_start_time = _nt_list.get(_nt_list.size() - 1)._post_time - 1;
            }

            loadBar.setVisibility(View.GONE);

            // Each unviewed notification gets its own request. Its single id is sent as a nested
            // list string, e.g. "[[x]]".
            boolean hasSetAnyMsgViewed = false;
            if (nt_list != null) {
                for (int i = 0; i < nt_list.size(); i++) {
                    if (nt_list.get(i)._is_viewed) {
                        continue;
                    }
                    ArrayList<ArrayList<String>> ids = new ArrayList<ArrayList<String>>();
                    ArrayList<String> i_list = new ArrayList<String>();
                    i_list.add(nt_list.get(i)._id);
                    ids.add(i_list);
                    hasSetAnyMsgViewed = true;
                    SetNotificationViewedTask msgViewedTask = new SetNotificationViewedTask(list.getContext(), ids.toString());
                    msgViewedTask.execute();
                }
            }

            // One broadcast per batch, and only if at least one notification was marked viewed.
            if (hasSetAnyMsgViewed) {
                Intent bannerintent = new Intent();
                bannerintent.setAction("notification_viewed_finish");
                list.getContext().sendBroadcast(bannerintent);
            }
        }

        /**
         * The cursor and _nt_query_no are not reset here.
         */
        public void clear() {
            if (_nt_list != null) {
                _nt_list.clear();
            }
        }

        @Override
        public int getCount() {
            if (_nt_list != null) {
                return _nt_list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Always null; rows are read through getNotification instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int idx, View convertView, ViewGroup parent) {
            // load the next page when the last item of the pages asked for so far is shown
            if (idx == getCount() - 1 && idx + 1 >= _nt_query_no) {
                if (_nt_start_time != -1) {
                    NtLoadNtsTask loadNtsTask = new NtLoadNtsTask(_nt_start_time, parent.getContext(), this);
                    loadNtsTask.execute();
                    _nt_query_no += NotificationFragment.NT_QUERY_NUM;
                }
            }
            Notification notify = getNotification(idx);
            // A new row view is built on every call; convertView is not reused.
            NotificationItemView notifyItemView = new NotificationItemView(parent, null, notify);
            RelativeLayout v = notifyItemView.getLayout();
            loadBar.setVisibility(View.GONE);
            return v;
        }

        Notification getNotification(int idx) {
            // Out-of-range indexes return null. This is only called once getCount() > 0, so
            // _nt_list is set.
            if (idx >= 0 && idx < _nt_list.size()) {
                return _nt_list.get(idx);
            }
            return null;
        }
    }

    NotificationItemView.Event _nt_list_view_evt = new NotificationItemView.Event() {

        @Override
        public void doAction(NotificationItemView.EventType evt_type) {
            switch (evt_type) {
                case SCROLL_DOWN:
                    break;
                case SCROLL_UP:
                    break;
            }
        }
    };

    @Override
    public int msgId() {
        return 0x10500;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

}
