/*
 * Builds or rebinds one medal item from a Medal. With no root view it inflates item_medal_view, or
 * item_medal_view_wrap when isWrap is set, and stores a ViewHolder as the root's tag; with a root
 * it reads that tag back. initViews then fills the holder: a medal whose content has a race name
 * shows that name and a detail line, and outside wrap mode reports its record id on click, while
 * any other medal shows a type, month and distance line with the detail hidden. The icon comes
 * from the medal link, else the user-defined medal path, else the type's drawable.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.Medal;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;

public class MedalView {
    private static final String TAG = MedalView.class.getSimpleName();

    public interface MedalViewListener {
        void onClick(String recordId);
    }
    // ----------------------------------------------------------------------------------------------------
    private Context mContext;
    private boolean isWrap = false;
    private ViewHolder viewHolder;
    private Medal medal;
    private RelativeLayout parentLayout;

    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Null until setMedalViewListener is called; it is read at click time.
     */
    private MedalViewListener listener = null;

    public void setMedalViewListener(MedalViewListener listener) {
        this.listener = listener;
    }

    public MedalView(Context context, View root, Medal medal, boolean isWrap, int width, int height) {
        mContext = context;
        this.medal = medal;
        this.isWrap = isWrap;
        mWidth = width;
        mHeight = height;

        if(root == null) {
            LayoutInflater inflater;
            inflater = LayoutInflater.from(mContext);

            View medalRootView = inflater.inflate(R.layout.item_medal_view, null);
            if(this.isWrap) {
                medalRootView = inflater.inflate(R.layout.item_medal_view_wrap, null);
            }

            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) medalRootView;
            this.findViews();
            // The tag lets a later reuse of this root skip the findViewById lookups.
            medalRootView.setTag(viewHolder);
        } else {
            // root must carry the ViewHolder tag set by an earlier MedalView.
            viewHolder = (ViewHolder) root.getTag();
            parentLayout = (RelativeLayout) root;
        }
        initViews();
    }

    public View getView() {
        return parentLayout;
    }

    void findViews() {
        viewHolder.layoutFrame = (RelativeLayout) parentLayout.findViewById(R.id.itemMedalView);
        viewHolder.layoutMedal = (LinearLayout)parentLayout.findViewById(R.id.itemMedalView_item);
        viewHolder.imageViewIcon = (ImageView)parentLayout.findViewById(R.id.itemMedalView_icon);
        viewHolder.textViewContent = (MwTextView)parentLayout.findViewById(R.id.itemMedalView_content);
        viewHolder.textViewDetail = (MwTextView)parentLayout.findViewById(R.id.itemMedalView_detail);
    }

    class ViewHolder {
        RelativeLayout layoutFrame;
        LinearLayout layoutMedal;
        ImageView imageViewIcon;
        MwTextView textViewContent;
        MwTextView textViewDetail;
    }

    void initViews() {
        int type = medal.getType();
        String link = null;
        String thumb = null;

        String content = "";
        String detail = "";

        // Reset to visible because a reused view may still have it GONE from a non-race medal.
        viewHolder.textViewDetail.setVisibility(View.VISIBLE);

        // The frame takes mWidth only when both sizes are positive; its height wraps content.
        if(mWidth>0 & mHeight>0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            viewHolder.layoutFrame.setLayoutParams(layoutParams);
        }

        // With no content the text views keep what they already held, and the icon falls through
        // to the type drawable since link and thumb stay null.
        final Medal.Content medalContent = medal.getContent();
        if(medalContent != null) {
            String raceName = medalContent.getRaceName();
            thumb = medalContent.getUserDefineMedal();
            link = medalContent.getMedalLink();

            if (raceName != null) {
                // Html.fromHtml drops markup and decodes entities, e.g. "A &amp; B" becomes "A &
                // B".
                content = Html.fromHtml(raceName).toString();
                if(!isWrap) {
                    viewHolder.layoutMedal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e(TAG, "layoutMedal onClick");
                            if (listener != null) {
                                // The record id is passed on in its String form.
                                listener.onClick(String.valueOf(medalContent.getRecordId()));
                            }
                        }
                    });
                }
                // Race result plus the medal date formatted as DATEFORMAT_YMD. In wrap mode only the
                // second space-separated token is kept. For example, "10K 00:52:30" becomes
                // "00:52:30", and a single token stays whole.
                detail = medalContent.getRaceResult() + " " + Consts.getDateFormatWithType(medal.getDate(), Consts.DATEFORMAT_YMD);
                if(isWrap) {
                    detail = medalContent.getRaceResult();
                    String[] details_times = detail.split("\\ ");
                    if(details_times.length>1) {
                        detail = details_times[1];
                    }
                }
                viewHolder.textViewDetail.setText(detail);
            } else {
                // Example: a type outside the cycling and swimming sets uses the running label,
                // month 3 prints as 03, and a distance of 12.34 prints as 12.3 km.
                content = String.format("%1$s %2$d/%3$02d %4$.1f km", getTypeString(type), medalContent.getYear(), medalContent.getMonth(), medalContent.getMonthDist());
                viewHolder.textViewDetail.setVisibility(View.GONE);
                // Clears any handler a reused view kept from a race medal.
                viewHolder.layoutMedal.setOnClickListener(null);
            }
            viewHolder.textViewContent.setText(content);
        }

        // A positive height sizes the icon as mWidth by mHeight.
        if(mHeight>0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, mHeight);
            viewHolder.imageViewIcon.setLayoutParams(layoutParams);
        }

        // Priority is the medal link first, then the user-defined medal path after it goes through
        // Consts.addServerHeader, then the drawable from medal.getTypeRes().
        if(link!=null) {
            UtilsMgr.getImageLoader(mContext).displayImage(link, viewHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
        } else if(thumb != null) {
            thumb = Consts.addServerHeader(thumb);
            UtilsMgr.getImageLoader(mContext).displayImage(thumb, viewHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
        } else {
            viewHolder.imageViewIcon.setImageResource(medal.getTypeRes());
        }
    }

    /**
     * Picks the goal label: the listed ids give cycling, 41 to 45 give swimming, and every other
     * id gives running.
     */
    private String getTypeString(int id) {
        int strId;
        switch (id) {
            case 16:
            case 17:
            case 18:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 60:
                strId = R.string.user_goal_cycling;
                break;
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                strId = R.string.user_goal_swimming;
                break;
            default:
                strId = R.string.user_goal_running;
                break;
        }
        return mContext.getString(strId);
    }
}
