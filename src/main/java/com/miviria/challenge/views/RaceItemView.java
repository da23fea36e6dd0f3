/*
 * Builds or rebinds one row of a race list, where each row is either a section header for a race
 * category or a clickable race entry. The constructor either inflates the layout and caches its
 * child views in a ViewHolder stored as the view's tag, or takes the holder from a recycled view.
 * It then calls initViews, which fills the row from the RaceItemNew. getView hands the row's root
 * to the caller, and tapping an entry asks MWMainActivity to open the record screen for that
 * race's id.
 */
package com.miviria.challenge.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.RaceItemNew;
import com.miviria.challenge.frgs.utils.FragUtils;

import java.util.concurrent.TimeUnit;

public class RaceItemView {
  private final static String TAG = RaceItemView.class.getSimpleName();
  private final static Boolean DEBUG = Boolean.TRUE;

  private Context mContext;
  private RelativeLayout parentLayout;
  private ViewHolder viewHolder;
  private RaceItemNew raceItem;

  public RaceItemView(Context context, View convertView, RaceItemNew raceItem) {
    this.mContext = context;
    this.raceItem = raceItem;

    // A recycled convertView must have been built by this class, because its tag is cast to
    // ViewHolder and its root to RelativeLayout. A fresh view has its children looked up once here
    // and cached, so later rebinds skip findViewById.
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_race, null);

      viewHolder = new ViewHolder();
      parentLayout = (RelativeLayout) convertView;

      findViews();

      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
      parentLayout = (RelativeLayout) convertView;
    }

    initViews();
  }

  private void findViews() {
    viewHolder.layoutHeader = (LinearLayout) parentLayout.findViewById(R.id.itemRace_header);
    viewHolder.raceHeader = (TextView) parentLayout.findViewById(R.id.itemRace_headerText);

    viewHolder.layoutContent = (LinearLayout) parentLayout.findViewById(R.id.itemRace_content);
    viewHolder.raceNumber = (TextView) parentLayout.findViewById(R.id.itemRace_number);
    viewHolder.raceIcon = (ImageView) parentLayout.findViewById(R.id.itemRace_image);
    viewHolder.raceName = (TextView) parentLayout.findViewById(R.id.itemRace_name);
    viewHolder.raceResult = (TextView) parentLayout.findViewById(R.id.itemRace_result);
  }

  private void initViews() {
    // Both sections are made visible first because a recycled row may have had either one hidden
    // by an earlier bind.
    viewHolder.layoutHeader.setVisibility(View.VISIBLE);
    viewHolder.layoutContent.setVisibility(View.VISIBLE);

    int headerType = raceItem.getRaceHeaderType();

    String headerText;
    // A header type of -1 marks a race entry, and any other value turns the row into a header with
    // the entry content hidden. Codes 1, 2, 8, 11 and 30 have their own labels; every other code,
    // for example 5, falls to the generic run label.
    if (headerType != -1) {
      viewHolder.layoutContent.setVisibility(View.GONE);

      switch (headerType) {
        case 1:
          headerText = mContext.getString(R.string.marathon);
          break;
        case 2:
          headerText = mContext.getString(R.string.half_marathon);
          break;
        case 8:
          headerText = mContext.getString(R.string.race_header_swimming);
          break;
        case 11:
          headerText = mContext.getString(R.string.race_header_cycling);
          break;
        case 30:
          headerText = mContext.getString(R.string.race_header_challenge);
          break;
        default:
          headerText = mContext.getString(R.string.race_header_run_other);
          break;
      }

      viewHolder.raceHeader.setText(headerText);
    } else { // header type == -1
      viewHolder.layoutHeader.setVisibility(View.GONE);
      viewHolder.raceIcon.setVisibility(View.VISIBLE);

      // The listener is set again on every bind so that it captures the current raceItem. The
      // record fragment opens only when the context is an MWMainActivity, and the race id is
      // passed boxed as an Integer.
      viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Activity activity = (Activity) mContext;
          if (activity != null && activity instanceof MWMainActivity) {
            ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.RECORD,
                    false, true, Integer.valueOf(raceItem.getRaceId()));
          }
        }
      });

      String numberText;

      int type = raceItem.getRaceType();
      int number = raceItem.getRaceNumber();
      // Every type starts from the race_item_number format filled with the number. Types 1 and 2
      // append their category label and show their award icon. Any other type appends a fixed
      // character and makes the icon INVISIBLE, which keeps its space in the layout.
      switch (type) {
        case 1: // marathon
          numberText = String.format(mContext.getString(R.string.race_item_number), number);
          numberText += mContext.getString(R.string.marathon);

          viewHolder.raceIcon.setImageResource(R.drawable.awardicon_m);
          break;
        case 2: // half marathon
          numberText = String.format(mContext.getString(R.string.race_item_number), number);
          numberText += mContext.getString(R.string.half_marathon);

          viewHolder.raceIcon.setImageResource(R.drawable.awardicon_hm);
          break;
        default: // others
          numberText = String.format(mContext.getString(R.string.race_item_number), number);
          numberText += "\u5834";
          viewHolder.raceIcon.setVisibility(View.INVISIBLE);
          break;
      }
      viewHolder.raceNumber.setText(numberText);

      viewHolder.raceName.setText(raceItem.getRaceName());

      // The date and the result share one text view, joined by a single space.
      String result = raceItem.getRaceDate() + " " + raceItem.getRaceResult();
      viewHolder.raceResult.setText(result);
    }
  }

  public View getView() {
    return parentLayout;
  }

  private String getTotalTime(long time) {
    return String.format("%02d:%02d:%02d",
      TimeUnit.MILLISECONDS.toHours(time),
      TimeUnit.MILLISECONDS.toMinutes(time) -
        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
      TimeUnit.MILLISECONDS.toSeconds(time) -
        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
    );
  }

  /**
   * Holds the looked-up child views so a recycled row can be rebound without repeating the
   * findViewById calls.
   */
  class ViewHolder {
    LinearLayout layoutHeader;
    LinearLayout layoutContent;

    TextView raceHeader;
    TextView raceNumber;
    ImageView raceIcon;
    TextView raceName;
    TextView raceResult;
  }
}
