/*
 * Shows one card per attendee (SignupDataCT.UserInfo), built from the same item_signup_data
 * layout. Each card shows the attendee's name and info lines, an optional tip, and a button whose
 * label, look and click action depend on the waiver and race-pack flags and on btn_enable. Clicks
 * are sent to an AdapterListener supplied by the host through setupAdapterListener. The Context
 * must be an MWMainActivity because the constructor casts it.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 以姓名區分 報名個人資訊
 */


public class AdapterSignupUserInfo extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final String TAG = "AdapterSignupUserInfo";

  private Context mContext;
  private ArrayList<SignupDataCT.UserInfo> mList;
  private MwPref mwPref;
  private LayoutInflater mInflater;


  /**
   * Stays null until setupAdapterListener is called, and button taps do nothing until then.
   */
  private AdapterListener adapterListener = null;

  public void setupAdapterListener(AdapterListener listener) {
    adapterListener = listener;
  }

  /**
   * toRegistration receives the tapped attendee. showPackInfo takes no arguments, so the host must
   * know which pack is meant from its own state.
   */
  public interface AdapterListener {
    void toRegistration(SignupDataCT.UserInfo userInfo);
    void showPackInfo();
  }

  public AdapterSignupUserInfo(Context context, ArrayList<SignupDataCT.UserInfo> list) {
    mContext = context;
    mwPref = ((MWMainActivity) mContext).getPref();
    mInflater = LayoutInflater.from(context);
    mList = list;
  }

  /**
   * Adopts mData when there is no list yet. Otherwise it optionally clears and then appends a
   * non-null mData, and finally rebinds every card.
   */
  public void add(ArrayList<SignupDataCT.UserInfo> mData, boolean clearList) {
    if (mList == null) {
      mList = mData;
    } else {
      if (clearList) { mList.clear(); }
      if (mData != null) { mList.addAll(mData); }
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    // A null list counts as zero items.
    return (mList == null ? 0 : mList.size());
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View mView = mInflater.inflate(R.layout.item_signup_data, parent, false);
    return new ViewHolder(mView);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ViewHolder) {
      final SignupDataCT.UserInfo userInfo = mList.get(position);
      String body = "";

      body += userInfo.nameChinese + "\n";

      // The tip row appears only for a non-empty tip. A null or empty tip hides it, so a recycled
      // card cannot keep an old tip.
      if (userInfo.getTip() != null && !userInfo.getTip().isEmpty()) {
        ((ViewHolder) holder).layoutFrameTip.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).textViewTip.setText(userInfo.getTip());
      } else {
        ((ViewHolder) holder).layoutFrameTip.setVisibility(View.GONE);
      }

      ((ViewHolder) holder).button.setClickable(true);
      ((ViewHolder) holder).button.setEnabled(true);
      ((ViewHolder) holder).button.setBackground(((ViewHolder) holder).buttonBackground);
      ((ViewHolder) holder).button.setTextColor(((ViewHolder) holder).buttonTextColors);
      // The label follows the stage: waiver unsigned, signed but pack not collected, or checked
      // in, which disables and greys the button. Enabled, clickable, background and text color
      // are reset first because holders are reused.
      if (userInfo.isSignedAgreement == 1) {
        // Only this branch, signed and pack received, disables and greys the button. Signed
        // without the pack changes only the label.
        if (userInfo.isReceivedPackage == 1) {
          ((ViewHolder) holder).button.setClickable(false);
          ((ViewHolder) holder).button.setEnabled(false);
          ((ViewHolder) holder).button.setText(mContext.getString(R.string.item_check_in_finished));
          ((ViewHolder) holder).button.setTextColor(Color.WHITE);
          ((ViewHolder) holder).button.setBackgroundResource(R.drawable.shape_radius_gray);
        } else {
          ((ViewHolder) holder).button.setText(mContext.getString(R.string.item_collect_race_pack_done));
        }
      } else {
        ((ViewHolder) holder).button.setText(mContext.getString(R.string.item_sign_the_athlete_waiver));
      }

      // btn_enable 0 is applied after the stage label and overrides it. The button shows
      // btn_enable_msg, is disabled and greyed, whatever the waiver or pack state.
      if (userInfo.btn_enable == 0) {
        ((ViewHolder) holder).button.setText(userInfo.btn_enable_msg);
        ((ViewHolder) holder).button.setClickable(false);
        ((ViewHolder) holder).button.setEnabled(false);
        ((ViewHolder) holder).button.setTextColor(Color.WHITE);
        ((ViewHolder) holder).button.setBackgroundResource(R.drawable.shape_radius_gray);
      }


      ((ViewHolder) holder).button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // 簽署協議書
          // 領物資 領物資需詢問
          if (adapterListener != null) {
            // Signed with pack not received calls showPackInfo. Signed with pack received does
            // nothing. Unsigned goes to toRegistration. The stage flags are read when the tap
            // happens, from the attendee object captured at bind time.
            if (userInfo.isSignedAgreement == 1) { // 已簽協議書
              if (userInfo.isReceivedPackage == 0) { // 尚未領物資
                adapterListener.showPackInfo();
              }
            } else {
              adapterListener.toRegistration(userInfo);
            }
          }
        }
      });

      // Info lines are appended after the name line. Name "A" with items [x, y] gives "A\nx\ny\n".
      Iterator iterator = userInfo.items.iterator();
      while (iterator.hasNext()) {
        String content = (String) iterator.next();
        body += content + "\n";
      }

      ((ViewHolder) holder).textView.setText(body);
    }
  }

  private void toInfoPage(long signupId) {
    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GET_USER_SIGNUP_INFO, false, true, signupId);
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    protected LinearLayout layoutFrame;
    protected TextView textView;
    protected Button button;
    protected Drawable buttonBackground;
    protected ColorStateList buttonTextColors;
    // Tip
    protected LinearLayout layoutFrameTip;
    protected TextView textViewTip;

    public ViewHolder(View view) {
      super(view);
      layoutFrame = (LinearLayout) view.findViewById(R.id.fragSignupData_frame);
      textView = (TextView) view.findViewById(R.id.fragSignupData_info);
      button = (Button) view.findViewById(R.id.fragSignupData_button);
      // Saves the layout's default background and text colors at creation. Every bind restores
      // them before applying the grey state, and they cannot be recovered from the button once it
      // has been overwritten.
      buttonBackground = button.getBackground();
      buttonTextColors = button.getTextColors();

      layoutFrameTip = (LinearLayout) view.findViewById(R.id.fragSignupData_frameTip);
      textViewTip = (TextView) view.findViewById(R.id.fragSignupData_infoTip);
    }
  }
}
