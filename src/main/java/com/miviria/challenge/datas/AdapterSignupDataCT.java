/*
 * Shows a list of SignupDataCT sign-up records as cards inflated from item_signup_data. A record
 * flagged with showError shows only a tip with one phrase in red. Any other record lists each
 * attendee's Chinese name and info lines, plus a button that asks the activity to swap in the
 * GET_USER_SIGNUP_INFO fragment for the record's signupId. add replaces or extends the backing
 * list and rebinds everything. The Context must be an MWMainActivity, because the constructor and
 * toInfoPage both cast it.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Iterator;

public class AdapterSignupDataCT extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final String TAG = "AdapterSignupDataCT";

  private Context mContext;
  private ArrayList<SignupDataCT> mList;
  private MwPref mwPref;
  private LayoutInflater mInflater;

  private boolean showPersonalId = false;

  /**
   * The cast throws ClassCastException for any other Context. The list reference is stored as
   * given, so later add calls change the caller's list.
   */
  public AdapterSignupDataCT(Context context, ArrayList<SignupDataCT> list) {
    mContext = context;
    mwPref = ((MWMainActivity) mContext).getPref();
    mInflater = LayoutInflater.from(context);
    mList = list;
  }

  public void setShowPersonalId(boolean show) {
    showPersonalId = show;
  }


  /**
   * A null backing list adopts mData itself. Otherwise the list is emptied when clearList is true,
   * and mData is appended when it is not null. Passing null with clearList true therefore empties
   * the list. notifyDataSetChanged rebinds every visible card.
   */
  public void add(ArrayList<SignupDataCT> mData, boolean clearList) {
    if (mList == null) {
      mList = mData;
    } else {
      if (clearList) {
        mList.clear();
      }
      if (mData != null) {
        mList.addAll(mData);
      }
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    // A null list counts as zero items, so nothing is bound before data arrives.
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
      final SignupDataCT dataCT = mList.get(position);
      // In the error case the button frame is hidden and the normal content is not touched.
      if (dataCT.showError) {
        ((ViewHolder) holder).layoutFrame.setVisibility(View.GONE); //報名資訊按鈕
        ((ViewHolder) holder).layoutFrameTip.setVisibility(View.VISIBLE); //TIP
        String tip = mContext.getString(R.string.item_athlete_info_error);
        String tipHighlight = mContext.getString(R.string.item_athlete_info_error_hightlight);
        SpannableString ss = new SpannableString(tip);
        // Colors the first occurrence of the highlight string inside the tip. For example, with
        // tip "Info error, contact us" and highlight "contact us", characters 12 to 22 turn
        // red_challenge.
        ss.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(mContext, R.color.red_challenge)),
            tip.indexOf(tipHighlight),
            tip.indexOf(tipHighlight) + tipHighlight.length(),
            0);
        ((ViewHolder) holder).textViewTip.setText(ss);
      } else {
        ((ViewHolder) holder).layoutFrame.setVisibility(View.VISIBLE); //報名資訊按鈕
        ((ViewHolder) holder).layoutFrameTip.setVisibility(View.GONE); //TIP
        ((ViewHolder) holder).button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            toInfoPage(dataCT.signupId);
          }
        });
        ArrayList<SignupDataCT.UserInfo> userInfos = dataCT.userInfos;
        // Builds the card text attendee by attendee: the name, then each of its items, one per
        // line. Attendees "A" with items [x, y] and "B" with no items give "A\nx\ny\nB\n".
        String body = "";
        for (int i = 0; i < userInfos.size(); i++) {
          SignupDataCT.UserInfo userInfo = userInfos.get(i);
          body += userInfo.nameChinese + "\n";
          Iterator iterator = userInfo.items.iterator();
          while (iterator.hasNext()) {
            String info = (String) iterator.next();
            body += info + "\n";
          }
        }
        ((ViewHolder) holder).textView.setText(body);
        ((ViewHolder) holder).layoutFrameTipIn.setVisibility(View.GONE); //TIP
        ((ViewHolder) holder).button.setVisibility(View.VISIBLE);
        // Every bind first shows the button and hides the inner tip, so a recycled holder cannot
        // keep a hidden button. For group_type 2 the button is hidden and btn_enable_msg is shown
        // in its place.
        if (dataCT.group_type == 2) {
          ((ViewHolder) holder).button.setVisibility(View.GONE);
          ((ViewHolder) holder).layoutFrameTipIn.setVisibility(View.VISIBLE); //TIP
          ((ViewHolder) holder).textViewTipIn.setText(dataCT.btn_enable_msg);
        }
        ((ViewHolder) holder).button.setClickable(false);
        ((ViewHolder) holder).button.setBackgroundResource(R.drawable.shape_radius_gray);
        // Clickability and background are reset to the grey, non-clickable state on every bind.
        // This happens after setOnClickListener, which marks a view clickable. Only records with
        // isOnlineCheckinEnable equal to 1 get back a clickable button with the normal selector
        // background.
        if (dataCT.isOnlineCheckinEnable == 1) {
          ((ViewHolder) holder).button.setClickable(true);
          ((ViewHolder) holder).button.setBackgroundResource(R.drawable.layout_selector_default_bg_with_radius);
        }
      }
    }
  }

  /**
   * Passes signupId to the activity's replaceFragment along with two fixed boolean flags.
   */
  private void toInfoPage(long signupId) {
    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GET_USER_SIGNUP_INFO, false, true, signupId);
  }

  /**
   * Looks up the card's views once when the holder is created, so binding does no view searches.
   */
  class ViewHolder extends RecyclerView.ViewHolder {
    protected LinearLayout layoutFrame;
    protected TextView textView;
    protected Button button;
    // Tip
    protected LinearLayout layoutFrameTip;
    protected TextView textViewTip;

    protected LinearLayout layoutFrameTipIn;
    protected TextView textViewTipIn;

    public ViewHolder(View view) {
      super(view);
      layoutFrame = (LinearLayout) view.findViewById(R.id.fragSignupData_frame);
      textView = (TextView) view.findViewById(R.id.fragSignupData_info);
      button = (Button) view.findViewById(R.id.fragSignupData_button);

      layoutFrameTip = (LinearLayout) view.findViewById(R.id.fragSignupData_frameTip);
      textViewTip = (TextView) view.findViewById(R.id.fragSignupData_infoTip);

      layoutFrameTipIn = (LinearLayout) view.findViewById(R.id.fragSignupData_frameTipIn);
      textViewTipIn =  (TextView) view.findViewById(R.id.fragSignupData_infoTipIn);
    }
  }
}
