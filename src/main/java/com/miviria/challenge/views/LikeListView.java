/*
 * Connects a ListView to an inner LikeAdapter of Like records and, at construction, starts a
 * getLikeListRecordTask with the adapter, the rid and the type. Each row is bound by a
 * LikeItemView that receives the user's distance unit and string manager read from MwPref.
 * addFriends and clearFriends change the adapter's list and then call notifyDataSetChanged so the
 * list redraws.
 */
package com.miviria.challenge.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.miviria.challenge.datas.Like;
import com.miviria.challenge.frgs.utils.getLikeListRecordTask;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class LikeListView {
    public interface Event {
        public void doAction(EventType evt);
    }
    public enum EventType {
        NONE, SCROLL_UP, SCROLL_DOWN;
    }

    MwPref _pref;
    Event _evt;
    LikeAdapter _like_adapter;
    ListView _like_list;
    int _user_unit;

    boolean _search_mode = false;
    String _search_str = null;
    MWStringMgr _str_mgr;
    String _rid;

    public LikeListView(MwPref pref, ListView like_list, Event evt, String rid, int type) {
        _pref = pref;
        _user_unit = _pref.getUserDistanceUnit();
        _like_list = like_list;
        _like_adapter = new LikeAdapter();
        _rid = rid;
        _str_mgr = _pref.getStrMgr();
        _like_list.setAdapter(_like_adapter);

        _evt = evt;
        _search_mode = false;
        // Runs after setAdapter, so the list is already bound to the adapter handed to the task.
        new getLikeListRecordTask(_like_list.getContext(), _like_adapter, _rid, type).execute();
    }

    public void setSearchMode(boolean search_mode, String search_str) {
    }

    /**
     * renew_list true replaces the rows and false appends them; see LikeAdapter.add.
     */
    public void addFriends(ArrayList<Like> like_list, boolean renew_list) {
        if (_like_adapter != null) {
            _like_adapter.add(like_list, renew_list);
            _like_adapter.notifyDataSetChanged();
        }
    }

    public void clearFriends() {
        if (_like_adapter != null) {
            _like_adapter.clear();
            _like_adapter.notifyDataSetChanged();
        }
    }

    public class LikeAdapter extends BaseAdapter {
        /**
         * Null until the first add, which adopts the caller's list itself rather than copying it,
         * so later clear and addAll also change that caller's list.
         */
        private ArrayList<Like> _like_list;

        @Override
        public int getCount() {
            if (_like_list != null) {
                return _like_list.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Rows are read through getFriend instead of getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 取得好友資料
        Like getFriend(int position) {
            if (position >= 0 && position < _like_list.size()) {
                return _like_list.get(position);
            }
            return null;
        }

        /**
         * Example: holding [a, b], add([c], false) gives [a, b, c] and add([c], true) gives [c].
         * On the first call renew_list is ignored and the given list, even null, is taken as is.
         */
        public void add(ArrayList<Like> like_list, boolean renew_list) {
            if (_like_list == null) {
                _like_list = like_list;
            } else {
                if (renew_list) {
                    _like_list.clear();
                }
                if (like_list != null) {
                    _like_list.addAll(like_list);
                }
            }
        }

        public void clear() {
            if (_like_list != null) {
                _like_list.clear();
            }
        }

        @Override
        public View getView(int position, View convert_view, ViewGroup viewgroup) {
            // With no recycled view a fresh item_like row is inflated and returned; otherwise
            // LikeItemView rebinds the recycled row in place and that same row is returned.
            if (convert_view == null) {
                Like like = getFriend(position);
                LikeItemView  view = new LikeItemView(viewgroup, null, _user_unit, like, _str_mgr);
                return view.getView();
            } else {
                Like like = getFriend(position);
				LikeItemView  view = new LikeItemView(viewgroup, convert_view, _user_unit, like, _str_mgr);
            }
            return convert_view;
        }
    }
}
