/*
 * Builds or rebinds one row for a user's rating of a race: photo, name, star score, optional
 * comment text and a like/comment/modify action bar. The ViewHolder is cached as the view's tag,
 * and initViews fills it from the RaceRating. Taps on the action bar go through prepareAction.
 * Comments and likes run as tasks whose callbacks update the RaceRating and redraw the bar, while
 * modify is passed to an optional RatingViewListener. The context must be an MWMainActivity, since
 * the constructor casts it to read the preferences.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ObjectComment;
import com.miviria.challenge.datas.RaceRating;
import com.miviria.challenge.frgs.DialogFragmentComment;
import com.miviria.challenge.frgs.utils.AddRaceRatingCommentTask;
import com.miviria.challenge.frgs.utils.SetLikeRaceRatingTask;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.ImageViews.BezelImageView;

public class RaceRatingView {
  private static final String TAG = RaceRatingView.class.getSimpleName();

  private Context mContext;
  private RelativeLayout parentLayout;
  private ViewHolder viewHolder;
  private RaceRating raceRating;

  private int index;
  private MwPref mwPref;

  /**
   * Lets whoever owns the row react when the user picks the modify action, which the row itself
   * does not handle.
   */
  public interface RatingViewListener {
    void onRatingModify();
  }

  private RatingViewListener listener = null;

  public RaceRatingView(Context context, View convertView, RaceRating raceRating, int index) {
    mContext = context;
    this.index = index;
    mwPref = ((MWMainActivity) mContext).getPref();

    this.raceRating = raceRating;

    // A recycled convertView must carry a ViewHolder tag set by this class and have a
    // RelativeLayout root. A fresh view has its children looked up once and cached.
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_race_rating_new, null);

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

  public void setRatingViewListener(RatingViewListener listener) {
    this.listener = listener;
  }

  private void findViews() {
    viewHolder.userIcon = (BezelImageView) parentLayout.findViewById(R.id.itemRaceRatingNew_userIcon);
    viewHolder.userName = (TextView) parentLayout.findViewById(R.id.itemRaceRatingNew_userName);
    viewHolder.userScore = (RatingBar) parentLayout.findViewById(R.id.itemRaceRatingNew_score);
    viewHolder.userComment = (TextView) parentLayout.findViewById(R.id.itemRaceRatingNew_userComment);
    viewHolder.likeCommentView = (ActionLikeCommentView) parentLayout.findViewById(R.id.itemRaceRatingNew_actionView);
  }

  private void initViews() {
    RaceRating.Owner user = raceRating.getOwner();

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

    viewHolder.userName.setText(user != null ? user.name : "");
    // The score is cast to float because RatingBar takes its rating as a float.
    viewHolder.userScore.setRating((float) raceRating.getScore());

    String comment = raceRating.getComment();
    // The comment view is hidden first and shown only for non-empty text, so a recycled row never
    // keeps an earlier comment.
    viewHolder.userComment.setVisibility(View.GONE);
    if (!TextUtils.isEmpty(comment)) {
      viewHolder.userComment.setText(comment);
      viewHolder.userComment.setVisibility(View.VISIBLE);
    }

    viewHolder.likeCommentView.setupRaceRating(raceRating);
    // A new listener is set on every bind so that actions act on this row's raceRating.
    viewHolder.likeCommentView.setActionListener(new ActionLikeCommentView.MyActionListener() {
      @Override
      public void onClickAction(ActionLikeCommentView.MyAction action) {
        prepareAction(action);
      }
    });
  }

  private void prepareAction(ActionLikeCommentView.MyAction action) {
    // Comment and modify get their own handling; every other action is treated as a like request.
    switch (action) {
      case ACTION_COMMENT:
        String text = viewHolder.likeCommentView.getComment();
        addRatingComment(text);
        break;
      case ACTION_MODIFY:
        prepareModifyRating();
        break;
      default:
        prepareSetLike();
        break;
    }
  }

  private void prepareModifyRating() {
    // With no listener set, the modify action does nothing.
    if (listener != null) {
      listener.onRatingModify();
    }
  }

  private void prepareLeaveComment() {
    FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
    DialogFragmentComment dialog = new DialogFragmentComment();
    dialog.setDialogListener(new DialogFragmentComment.DialogListener() {
      @Override
      public void leaveComment(String comment) {
        addRatingComment(comment);
      }
    });
    dialog.show(ft, "DialogFragmentComment");
  }

  private void addRatingComment(String text) {
    // The text is sent as given, with no empty check here. On success the comment count rises by
    // one and the returned comment is appended. The loading indicator is dismissed either way.
    AddRaceRatingCommentTask task = new AddRaceRatingCommentTask(mContext, raceRating, text);
    task.setRatingCommentCallback(new AddRaceRatingCommentTask.RatingCommentCallback() {
      @Override
      public void onFinish(boolean isSuccessful, ObjectComment comment) {
        if (isSuccessful && comment != null) {
          raceRating.setCommentCount(raceRating.getCommentCount() + 1);
          raceRating.appendComment(comment);
          viewHolder.likeCommentView.setupRaceRating(raceRating);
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
    SetLikeRaceRatingTask task = new SetLikeRaceRatingTask(mContext, raceRating);
    task.setLikeRaceRatingCallback(new SetLikeRaceRatingTask.LikeRaceRatingCallback() {
      @Override
      public void onFinish(boolean isSuccessful, long isLiked, long likeCount) {
        // The liked flag and like count are taken straight from the values the task reports, not
        // incremented locally, and then the action bar redraws.
        if (isSuccessful) {
          raceRating.setIsLiked(isLiked);
          raceRating.setLikeCount(likeCount);
          viewHolder.likeCommentView.setupRaceRating(raceRating);
        }
      }
    });
    task.execute();
  }

  public View getView() {
    return parentLayout;
  }

  /**
   * Holds the looked-up child views so a recycled row can be rebound without repeating the
   * findViewById calls.
   */
  class ViewHolder {
    RelativeLayout parentLayout;
    BezelImageView userIcon;
    TextView userName;
    RatingBar userScore;
    TextView userComment;
    ActionLikeCommentView likeCommentView;
  }
}
