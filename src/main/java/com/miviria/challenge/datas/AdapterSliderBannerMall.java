/*
 * Shows MallSlider images as banner cards from item_mall_banner. Each card loads the slider's
 * image with the small display options and sends its click_action through UtilsMgr.sendMwAppCmd
 * when tapped. add replaces or extends the list and rebinds. The Context must be an MWMainActivity
 * because the constructor casts it.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Slider Banner
 */
public class AdapterSliderBannerMall extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context mContext;
  private ArrayList<MallSlider> mList;
  private MwPref mwPref;
  private LayoutInflater mInflater;

  public AdapterSliderBannerMall(Context context, ArrayList<MallSlider> list) {
    mContext = context;
    mwPref = ((MWMainActivity) mContext).getPref();
    mInflater = LayoutInflater.from(context);
    mList = list;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View mView = mInflater.inflate(R.layout.item_mall_banner, parent, false);
    return new BannerViewHolder(mView);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof BannerViewHolder) {

      // getItemCount returns the list size here, so the modulo leaves the position unchanged. With
      // 5 sliders, position 3 stays 3.
      int realPosition = position % mList.size();
      final MallSlider slider = mList.get(realPosition);

      String path = slider.getPath();

      if (!TextUtils.isEmpty(path)) {
        // Loads only a non-empty path, using the small display options, with no load listener.
        UtilsMgr.getImageLoader(mContext)
            .displayImage(path, ((BannerViewHolder) holder).imageView, UtilsMgr.getDisplayOptionsSmall(), null);
      }

      ((BannerViewHolder) holder).layoutFrame.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          toBanner(slider);
        }
      });
    }
  }

  /**
   * Hands the slider's click_action string to UtilsMgr.sendMwAppCmd.
   */
  private void toBanner(MallSlider slider) {
    UtilsMgr.sendMwAppCmd(mContext, slider.getClick_action());
  }

  /**
   * A null list adopts mData. Otherwise it optionally clears, appends a non-null mData, and then
   * rebinds every card.
   */
  public void add(ArrayList<MallSlider> mData, boolean clearList) {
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
    // The count is exactly the list size, or zero for a null list, so this carousel ends at its
    // last item.
    return (mList == null ? 0 : mList.size());
  }

  class BannerViewHolder extends RecyclerView.ViewHolder {
    protected RelativeLayout layoutFrame;
    protected ImageView imageView;

    public BannerViewHolder(View view) {
      super(view);
      layoutFrame = (RelativeLayout) view.findViewById(R.id.itemMallBanner);
      imageView = (ImageView) view.findViewById(R.id.itemMallBanner_image);
    }
  }
}
