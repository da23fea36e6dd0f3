/*
 * Feeds a carousel of SlideBanner items that appears endless. Whenever the list is non-empty the
 * item count is Integer.MAX_VALUE, and each position is mapped back into the list with a modulo. A
 * card loads the banner image, optionally shows a colored status bar whose highlighted words are
 * drawn larger, and sends the banner's click_action through UtilsMgr.sendMwAppCmd when tapped. The
 * constructor also works out a card width and margin from the display width held by MwPref, whose
 * owning MWMainActivity must be the Context.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterSlideBanner extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final String TAG = "AdapterSlideBanner";

  public AdapterSlideBanner(Context context, ArrayList<SlideBanner> list) {
    mContext = context;
    mwPref = ((MWMainActivity) mContext).getPref();
    mInflater = LayoutInflater.from(context);
    mList = list;

    // Takes 60% of the display width converted to pixels, and sets the margin to 20% of that. If
    // convertDpToPixel returns 1000, displayWidth is 600 and marginX is 120. The casts truncate
    // toward zero.
    displayWidth = (int) ((double) mwPref.convertDpToPixel(mwPref.getDisplayWidth()) * 0.6);
    marginX = (int) ((double) displayWidth * 0.2);
  }

  private Context mContext;
  private ArrayList<SlideBanner> mList;
  private MwPref mwPref;
  private LayoutInflater mInflater;

  int displayWidth = 0;
  int marginX = 0;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View mView = mInflater.inflate(R.layout.item_slider_banner, parent, false);
    return new BannerViewHolder(mView);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof BannerViewHolder) {
      // the list repeats endlessly, so wrap the position around
      final int realPosition = position % mList.size();

      // realPosition is always between 0 and size minus 1. With 3 banners, position 7 shows banner
      // 1.
      final SlideBanner banner = mList.get(realPosition);

      SlideBanner.StatusJson statusJson = banner.getStatusJson();
      String statusText = statusJson.getText();
      ArrayList<String> highlights = statusJson.getHighLights();

      ((BannerViewHolder) holder).layoutBar.setVisibility(View.GONE);

      // The status bar was hidden just above for every bind. It is shown again only when there is
      // status text, together with that banner's background and text colors.
      if (!TextUtils.isEmpty(statusText)) {
        ((BannerViewHolder) holder).layoutBar.setVisibility(View.VISIBLE);
        ((BannerViewHolder) holder).layoutBar.setBackgroundColor(statusJson.getText_bg());
        ((BannerViewHolder) holder).textView.setTextColor(statusJson.getText_color());
        ((BannerViewHolder) holder).textView.setText(statusText);
        // The plain text is set first. It is replaced by the spanned copy only when highlights
        // exist.
        if (highlights != null && highlights.size() > 0) {
          SpannableString ss = new SpannableString(statusText);
          for (String highlight : highlights) {
            // Enlarges the first occurrence of each highlight to 1.75 times the size. With text
            // "Only 3 days left" and highlight "3", character 5 alone is enlarged.
            ss.setSpan(new RelativeSizeSpan(1.75f), statusText.indexOf(highlight), statusText.indexOf(highlight) + highlight.length(), 0);
          }
          ((BannerViewHolder) holder).textView.setText(ss);
        }
      }

      String imagePath = banner.getImage();

      // An empty image path skips loading, so the image view keeps whatever it showed before.
      if (!TextUtils.isEmpty(imagePath)) {
        UtilsMgr.getImageLoader(mContext)
            .displayImage(imagePath, ((BannerViewHolder) holder).imageView, UtilsMgr.getDisplayOptions(), null);
      }

      ((BannerViewHolder) holder).layoutFrame.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          toBanner(banner);
        }
      });
    }
  }

  private void toBanner(SlideBanner banner) {
    // Passes the banner's click_action string to UtilsMgr.sendMwAppCmd, which performs the
    // navigation.
    UtilsMgr.sendMwAppCmd(mContext, banner.getClick_action());
  }

  /**
   * A null list adopts mData. Otherwise it optionally clears, appends a non-null mData, and
   * rebinds everything.
   */
  public void add(ArrayList<SlideBanner> mData, boolean clearList) {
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
    // An empty or null list gives zero items, so onBindViewHolder never divides by a size of zero.
    // Any data gives Integer.MAX_VALUE positions, which makes the carousel scroll without end.
    return (mList == null || mList.isEmpty()) ? 0 : Integer.MAX_VALUE;
  }

  class BannerViewHolder extends RecyclerView.ViewHolder {
    protected RelativeLayout layoutFrame;
    protected BezelImageView imageView;
    protected RelativeLayout layoutBar;
    protected TextView textView;

    public BannerViewHolder(View view) {
      super(view);
      layoutFrame = (RelativeLayout) view.findViewById(R.id.itemSliderBanner);
      imageView = (BezelImageView) view.findViewById(R.id.itemSliderBanner_image);
      layoutBar = (RelativeLayout) view.findViewById(R.id.itemSliderBanner_statusBar);
      textView = (TextView) view.findViewById(R.id.itemSliderBanner_statusText);
    }
  }
}
