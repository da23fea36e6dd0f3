/*
 * Feeds a list of MwUserInfo to an Android list view. Each row is built by CircleUserView. Row
 * clicks go through a CircleUserView callback to the one listener set with
 * setupUserInfoAdapterListener.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.challenge.views.CircleUserView;
import com.miviria.challenge.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class UserInfoAdapter extends BaseAdapter {
  private Context mContext;
  private ArrayList<MwUserInfo> mList = new ArrayList<MwUserInfo>();
  private BezelImageView userIcon;
  private UserInfoAdapterListener listener = null;
  
  public interface UserInfoAdapterListener {
    void onClick(MwUserInfo pi);
  }
  
  public UserInfoAdapter(Context context) {
    this.mContext = context;
  }
  
  public void setupUserInfoAdapterListener(UserInfoAdapterListener uia) {
    this.listener = uia;
  }
  
  /**
   * With clear=true the list is replaced; with false the new items are appended. A null list adds
   * nothing, and the view is notified either way.
   */
  public void add(ArrayList<MwUserInfo> list, boolean clear) {
    if (this.mList == null) {
      this.mList = list;
    } else {
      if (clear) {
        this.mList.clear();
      }
      
      if (list != null) {
        this.mList.addAll(list);
      }
    }
    
    notifyDataSetChanged();
  }
  
  /**
   * Does not call notifyDataSetChanged, so the view refreshes only after a later add.
   */
  public void clear() {
    if (this.mList != null) {
      this.mList.clear();
    }
  }
  
  @Override
  public int getCount() {
    return (this.mList != null)?this.mList.size():0;
  }

  @Override
  public MwUserInfo getItem(int position) {
    // An out-of-range position gives null, which is then handed on to CircleUserView.
    if (position >= 0 && position < this.mList.size()) {
      return this.mList.get(position);
    }
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    MwUserInfo mui = getItem(position);
    // A new CircleUserView is made on every call from convertView and the row's item, and the
    // row's view is taken from it.
    CircleUserView cuv = new CircleUserView(mContext, convertView, mui);
    cuv.setupViewClickListener(new CircleUserView.ViewClickListener() {

      @Override
      public void onClick(MwUserInfo mui) {
        // The listener is read at click time, so one set after the rows were built still gets the
        // click.
        if (listener != null) {
          listener.onClick(mui);
        }
      }
    });
    return cuv.getView();
  }
}
