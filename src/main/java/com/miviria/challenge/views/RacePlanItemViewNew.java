/*
 * Builds or rebinds one row for a race plan, showing its owner, race item, optional comment and a
 * like/comment action bar. Child views are cached in a ViewHolder kept as the view's tag, and
 * initViews binds them from the RacePlan. Taps on the action bar go through prepareAction. Comment
 * and like requests run as tasks whose callbacks update the RacePlan's counts in place and push it
 * back into the action bar.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.ObjectComment;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RacePlan;
import com.miviria.challenge.frgs.utils.AddRacePlanCommentTask;
import com.miviria.challenge.frgs.utils.SetLikeRacePlanTask;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.ImageViews.BezelImageView;

public class RacePlanItemViewNew {
  private final static String TAG = RacePlanItemView.class.getSimpleName();

  private Context mContext;
  private RelativeLayout parentLayout;

  private ViewHolder viewHolder;
  private RacePlan racePlan;
  private Race mRace;

  public RacePlanItemViewNew(Context context, View convertView, Race race, RacePlan racePlan) {
    mContext = context;
    mRace = race;
    this.racePlan = racePlan;

    // A recycled convertView must carry a ViewHolder tag set by this class. A fresh view has its
    // children looked up once and cached.
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_race_plan_new, null);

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
    viewHolder.userIcon = (BezelImageView) parentLayout.findViewById(R.id.itemRacePlanNew_userIcon);
    viewHolder.textViewName = (TextView) parentLayout.findViewById(R.id.itemRacePlanNew_userName);
    viewHolder.textViewRaceItem = (TextView) parentLayout.findViewById(R.id.itemRacePlanNew_item);
    viewHolder.textViewComment = (TextView) parentLayout.findViewById(R.id.itemRacePlanNew_comment);
    viewHolder.likeCommentView = (ActionLikeCommentView) parentLayout.findViewById(R.id.itemRacePlanNew_actionView);
  }

  private void initViews() {
    RacePlan.Owner user = racePlan.getOwner();
    if (user != null && user.photo_img != null && !TextUtils.isEmpty(user.photo_img)) {
      UtilsMgr
        .getImageLoader(mContext)
        .displayImage(user.photo_img, viewHolder.userIcon, UtilsMgr.getDisplayOptions(), null);
    } else {
      // With no photo, any pending load for this recycled icon is cancelled and the image cleared,
      // so an earlier row's picture neither stays nor arrives late.
      UtilsMgr.getImageLoader(mContext).cancelDisplayTask(viewHolder.userIcon);
      viewHolder.userIcon.setImageDrawable(null);
    }

    // Name
    viewHolder.textViewName.setText(user != null ? user.name : null);

    // Race
    String text = String.format("%s %s",
      mContext.getString(R.string.item_race_upcoming_status),
      mRace.getRaceItemString(String.valueOf(racePlan.getRaceItemId())));
    viewHolder.textViewRaceItem.setText(text);

    // Comment
    String comment = racePlan.getComment();
    // The comment view is hidden first and shown only for non-empty text, so a recycled row never
    // keeps an earlier comment.
    viewHolder.textViewComment.setVisibility(View.GONE);
    if (!TextUtils.isEmpty(comment)) {
      viewHolder.textViewComment.setText(comment);
      viewHolder.textViewComment.setVisibility(View.VISIBLE);
    }

    // View
    viewHolder.likeCommentView.setupRacePlan(racePlan);
    // A new listener is set on every bind so that actions act on this row's racePlan and not on
    // one from an earlier use of the view.
    viewHolder.likeCommentView.setActionListener(new ActionLikeCommentView.MyActionListener() {
      @Override
      public void onClickAction(ActionLikeCommentView.MyAction action) {
        prepareAction(action);
      }
    });

  }

  private void prepareAction(ActionLikeCommentView.MyAction action) {
    // Only ACTION_COMMENT gets its own handling; every other action is treated as a like request.
    switch (action) {
      case ACTION_COMMENT:
        String text = viewHolder.likeCommentView.getComment();
        addComment(text);
        break;
      default:
        prepareSetLike();
        break;
    }
  }

  public View getView() {
    return parentLayout;
  }

  private void addComment(String text) {
    // Null or empty text returns before any task is created, so no request is sent.
    if (TextUtils.isEmpty(text)) return;

    AddRacePlanCommentTask task = new AddRacePlanCommentTask(mContext, racePlan, text);
    task.setRacePlanCommentCallback(new AddRacePlanCommentTask.RacePlanCommentCallback() {
      @Override
      public void onFinish(boolean isSuccessful, ObjectComment comment) {
        // On success the comment count rises by one (for example, 4 becomes 5), the returned
        // comment is appended and the action bar redraws. The loading indicator is dismissed
        // whether or not the request succeeded.
        if (isSuccessful && comment != null) {
          racePlan.setCommentCount(racePlan.getCommentCount() + 1);
          racePlan.appendComment(comment);
          viewHolder.likeCommentView.setupRacePlan(racePlan);
        }

        hideLoadingAction();
      }
    });
    task.execute();
  }

  private void hideLoadingAction() {
    if (viewHolder != null && viewHolder.likeCommentView != null) {
      viewHolder.likeCommentView.dismissCommentLoading();
    }
  }

  private void prepareSetLike() {
    SetLikeRacePlanTask task = new SetLikeRacePlanTask(mContext, racePlan);
    task.setLikeRacePlanCallback(new SetLikeRacePlanTask.LikeRacePlanCallback() {
      @Override
      public void onFinish(boolean isSuccessful, long likeValue, long likeCount) {
        // Success marks the plan as liked (1) and adds one to the local like count. The likeValue
        // and likeCount passed to the callback are not used.
        if (isSuccessful) {
          racePlan.setIsLiked(1);
          racePlan.setLikeCount(racePlan.getLikeCount() + 1);
          viewHolder.likeCommentView.setupRacePlan(racePlan);
        }
      }
    });
    task.execute();
  }

  class ViewHolder {
    RelativeLayout parentLayout;
    BezelImageView userIcon;
    TextView textViewName;
    TextView textViewRaceItem;
    TextView textViewComment;
    ActionLikeCommentView likeCommentView;
  }
}
