/*
 * Shows one card per attendee from item_signup_img, with the attendee's signature image when one
 * exists. A card shows a tip by default. It switches to the image and a button only when the
 * waiver is signed and the signature image has a non-empty URL. Tapping that button passes the
 * attendee to the host's AdapterListener. A received race pack greys the button, and otherwise the
 * styling captured when the holder was created is restored. The Context must be an MWMainActivity.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * 以姓名區分 報名個人資訊 + 圖片顯示
 */

public class AdapterSignupUserInfoShow extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final String TAG = "AdapterSignupUserInfoShow";

  private Context mContext;
  private ArrayList<SignupDataCT.UserInfo> mList;
  private MwPref mwPref;
  private LayoutInflater mInflater;

  private AdapterListener adapterListener = null;

  public void setupAdapterListener(AdapterListener listener) {
    adapterListener = listener;
  }

  /**
   * The single callback receives the attendee whose button was tapped.
   */
  public interface AdapterListener {
    void toRegistration(SignupDataCT.UserInfo userInfo);
  }

  public AdapterSignupUserInfoShow(Context context, ArrayList<SignupDataCT.UserInfo> list) {
    mContext = context;
    mwPref = ((MWMainActivity) mContext).getPref();
    mInflater = LayoutInflater.from(context);
    mList = list;
  }

  /**
   * A null backing list adopts mData. Otherwise the list is optionally cleared, a non-null mData
   * is appended, and every card is rebound.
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
    // Zero items while no list is set.
    return (mList == null ? 0 : mList.size());
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View mView = mInflater.inflate(R.layout.item_signup_img, parent, false);
    return new ViewHolder(mView);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ViewHolder) {
      // Each bind starts from tip shown, and button and image hidden, so a recycled holder does
      // not keep another attendee's image.
      final SignupDataCT.UserInfo userInfo = mList.get((position));
      ((ViewHolder) holder).textViewTip.setVisibility(View.VISIBLE);
      ((ViewHolder) holder).button.setVisibility(View.GONE);
      ((ViewHolder) holder).imageView.setVisibility(View.GONE);

     String imageAthlete = "";
      // A missing signImg leaves the URL empty, which keeps the card on the tip.
      if (userInfo.signImg != null) {
        imageAthlete = userInfo.signImg.url;
      }

      // Both conditions are needed. A signed waiver with no image URL, or a URL without a signed
      // waiver, still shows only the tip.
      if (userInfo.isSignedAgreement == 1 && !TextUtils.isEmpty(imageAthlete)) {
        ((ViewHolder) holder).textViewTip.setVisibility(View.GONE);
        ((ViewHolder) holder).button.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).imageView.setVisibility(View.VISIBLE);

        // The shared image loader fetches the URL into the card's ImageView with the default
        // display options.
        UtilsMgr.getImageLoader(mContext)
            .displayImage(imageAthlete, ((ViewHolder) holder).imageView, UtilsMgr.getDisplayOptions(), null);
        ((ViewHolder) holder).button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (adapterListener != null) {
              adapterListener.toRegistration(userInfo);
            }
          }
        });
      }

      // Grey background and white text mark a received pack. Otherwise the defaults captured in
      // the holder are put back, because a recycled holder may still be grey.
      if (userInfo.isReceivedPackage == 1) {
        ((ViewHolder) holder).button.setClickable(false);
        ((ViewHolder) holder).button.setTextColor(Color.WHITE);
        ((ViewHolder) holder).button.setBackgroundResource(R.drawable.shape_radius_gray);
      } else {
        ((ViewHolder) holder).button.setTextColor(((ViewHolder) holder).defaultTextColors);
        ((ViewHolder) holder).button.setBackgroundDrawable(((ViewHolder) holder).defaultBackground);
      }
    }
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    protected LinearLayout layoutFrame;
    protected Button button;
    protected TextView textViewTip;
    protected ImageView imageView;
    protected Drawable defaultBackground;
    protected ColorStateList defaultTextColors;

    public ViewHolder(View view) {
      super(view);
      layoutFrame = (LinearLayout) view.findViewById(R.id.fragSignupImg_frame);
      imageView = (ImageView) view.findViewById(R.id.fragSignupImg_image);
      button = (Button) view.findViewById(R.id.fragSignupImg_button);
      // Captures the button's inflated background and text colors once, before any bind changes
      // them, so they can be restored later.
      defaultBackground = button.getBackground();
      defaultTextColors = button.getTextColors();
      textViewTip = (TextView) view.findViewById(R.id.fragSignupImg_tip);
    }
  }

}
