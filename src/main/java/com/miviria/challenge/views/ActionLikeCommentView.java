package com.miviria.challenge.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.RacePlan;
import com.miviria.challenge.datas.RaceRating;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.UserBasicInfo;
import com.miviria.challenge.utils.UtilsMgr;

import java.util.ArrayList;

/**
 * The action bar under a card (a training record, a race plan or a race rating): a like button
 * with its count, the comment count, the comments of a record, a comment field with a send
 * button, and for records the photo-comment buttons and the "more detail" link; a rating also
 * gets a "modify" link.
 *
 * The bar does no work itself: every tap is reported to the MyActionListener as a MyAction, and
 * the card does the request (for a like, the task that sets the record's like) and then binds the
 * changed object again with setupTrainingRecord / setupRacePlan / setupRaceRating. A comment is
 * only reported when its text is not empty; the loading mark then shows until the card calls
 * dismissCommentLoading. A comment that arrives while the mark shows clears the field.
 */
public class ActionLikeCommentView extends LinearLayout {

    public enum MyAction {
        ACTION_LIKE,
        ACTION_COMMENT,
        ACTION_MORE_DETAIL,
        ACTION_SHOW_LIKE_LIST,
        ACTION_CHOOSE_PHOTO,
        ACTION_TAKE_PICTURE,
        ACTION_MODIFY
    }

    public interface MyActionListener {
        void onClickAction(MyAction action);
    }

    private enum Mode {
        NONE, RECORD, PLAN, RATING
    }

    /** List mode shows only the latest comments; the detail page shows them all. */
    private static final int LIST_MODE_COMMENTS = 3;

    private MyActionListener mListener;
    private Mode mMode = Mode.NONE;
    private Object mBound;
    private boolean mMoreEnabled = false;
    private boolean mCommentLoading = false;

    private LinearLayout mLikeLayout;
    private ImageView mLikeIcon;
    private TextView mLikeCount;
    private TextView mCommentCount;
    private TextView mChoosePhoto;
    private TextView mTakePicture;
    private TextView mModify;
    private TextView mMore;
    private TextView mLikeInfo;
    private LinearLayout mComments;
    private EditText mCommentEdit;
    private ProgressBar mLoading;
    private TextView mSend;

    public ActionLikeCommentView(Context context) {
        this(context, null);
    }

    public ActionLikeCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_action_like_comment, this);
        findViews();
        initViews();
        showMode();
    }

    public void setActionListener(MyActionListener listener) {
        mListener = listener;
    }

    /**
     * Shows the "more detail" link that opens the record page (list mode only).
     */
    public void setMoreLayoutEnable(boolean enable) {
        mMoreEnabled = enable;
        showMode();
        if (mMode == Mode.RECORD && mBound instanceof TrainingRecord) {
            showRecordComments((TrainingRecord) mBound);
        }
    }

    /**
     * The text typed in the comment field, trimmed.
     */
    public String getComment() {
        return mCommentEdit.getText().toString().trim();
    }

    public void dismissCommentLoading() {
        mCommentLoading = false;
        mLoading.setVisibility(GONE);
        mSend.setVisibility(VISIBLE);
        mSend.setEnabled(true);
        mCommentEdit.setEnabled(true);
    }

    public void setupTrainingRecord(TrainingRecord tr) {
        bind(Mode.RECORD, tr);
        if (tr == null) {
            return;
        }
        int likes = tr.get_like_cnt();
        showLike(tr._is_liked, likes);

        // "<first name> and N people likes this"; the first liker is the one at index 0.
        String info = "";
        ArrayList<UserBasicInfo> users = tr.getLikeUsers();
        if (likes > 0 && users != null && users.size() > 0 && users.get(0) != null) {
            CharSequence first = users.get(0).getName();
            info = (first == null) ? "" : first.toString();
            if (likes > 1) {
                info += " " + getContext().getString(R.string.and) + " "
                        + (likes - 1) + " " + getContext().getString(R.string.people);
            }
            info += " " + getContext().getString(R.string.say_like);
        }
        mLikeInfo.setText(info);
        mLikeInfo.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);

        // The count from the server may be larger than the comments sent with the record.
        int comments = (tr._comments == null) ? 0 : tr._comments.size();
        showCommentCount(Math.max(tr._comment_cnt, comments));
        showRecordComments(tr);
    }

    public void setupRacePlan(RacePlan plan) {
        bind(Mode.PLAN, plan);
        if (plan == null) {
            return;
        }
        showLike(plan.getIsLiked() > 0, plan.getLikeCount());
        mLikeInfo.setVisibility(GONE);
        mComments.removeAllViews();
        showCommentCount(plan.getCommentCount());
    }

    public void setupRaceRating(RaceRating rating) {
        bind(Mode.RATING, rating);
        if (rating == null) {
            return;
        }
        showLike(rating.getIsLiked() > 0, (int) rating.getLikeCount());
        mLikeInfo.setVisibility(GONE);
        mComments.removeAllViews();
        showCommentCount(rating.getCommentCount());
    }

    private void findViews() {
        mLikeLayout = (LinearLayout) findViewById(R.id.actionLikeComment_likeLayout);
        mLikeIcon = (ImageView) findViewById(R.id.actionLikeComment_likeIcon);
        mLikeCount = (TextView) findViewById(R.id.actionLikeComment_likeCount);
        mCommentCount = (TextView) findViewById(R.id.actionLikeComment_commentCount);
        mChoosePhoto = (TextView) findViewById(R.id.actionLikeComment_choosePhoto);
        mTakePicture = (TextView) findViewById(R.id.actionLikeComment_takePicture);
        mModify = (TextView) findViewById(R.id.actionLikeComment_modify);
        mMore = (TextView) findViewById(R.id.actionLikeComment_more);
        mLikeInfo = (TextView) findViewById(R.id.actionLikeComment_likeInfo);
        mComments = (LinearLayout) findViewById(R.id.actionLikeComment_comments);
        mCommentEdit = (EditText) findViewById(R.id.actionLikeComment_commentEdit);
        mLoading = (ProgressBar) findViewById(R.id.actionLikeComment_loading);
        mSend = (TextView) findViewById(R.id.actionLikeComment_send);
    }

    private void initViews() {
        mLikeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                report(MyAction.ACTION_LIKE);
            }
        });
        mLikeInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                report(MyAction.ACTION_SHOW_LIKE_LIST);
            }
        });
        mChoosePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                report(MyAction.ACTION_CHOOSE_PHOTO);
            }
        });
        mTakePicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                report(MyAction.ACTION_TAKE_PICTURE);
            }
        });
        mModify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                report(MyAction.ACTION_MODIFY);
            }
        });
        mMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                report(MyAction.ACTION_MORE_DETAIL);
            }
        });
        mSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty comment is not sent, so no loading mark is left waiting for an answer.
                if (TextUtils.isEmpty(getComment()) || mCommentLoading || mListener == null) {
                    return;
                }
                mCommentLoading = true;
                mLoading.setVisibility(VISIBLE);
                mSend.setVisibility(GONE);
                mCommentEdit.setEnabled(false);
                mListener.onClickAction(MyAction.ACTION_COMMENT);
            }
        });
    }

    private void report(MyAction action) {
        if (mListener != null) {
            mListener.onClickAction(action);
        }
    }

    /**
     * A different object (a recycled row) starts with an empty field; the same object bound again
     * while a comment is being sent means that comment arrived, so the field is cleared too.
     */
    private void bind(Mode mode, Object obj) {
        if (obj != mBound || mCommentLoading) {
            mCommentEdit.setText("");
        }
        if (obj != mBound) {
            dismissCommentLoading();
        }
        mMode = mode;
        mBound = obj;
        showMode();
    }

    private void showMode() {
        boolean record = (mMode == Mode.RECORD);
        mChoosePhoto.setVisibility(record ? VISIBLE : GONE);
        mTakePicture.setVisibility(record ? VISIBLE : GONE);
        mMore.setVisibility(record && mMoreEnabled ? VISIBLE : GONE);
        mModify.setVisibility(mMode == Mode.RATING ? VISIBLE : GONE);
        if (!record) {
            mLikeInfo.setVisibility(GONE);
        }
    }

    private void showLike(boolean liked, int count) {
        mLikeIcon.setImageResource(liked ? R.drawable._ic_liked : R.drawable.ic_like_normal);
        mLikeCount.setText(String.valueOf(Math.max(0, count)));
    }

    private void showCommentCount(int count) {
        mCommentCount.setText(getContext().getString(R.string.view_comments) + " (" + Math.max(0, count) + ")");
    }

    private void showRecordComments(TrainingRecord tr) {
        mComments.removeAllViews();
        if (tr._comments == null || tr._comments.isEmpty()) {
            mComments.setVisibility(GONE);
            return;
        }
        int size = tr._comments.size();
        int start = mMoreEnabled ? Math.max(0, size - LIST_MODE_COMMENTS) : 0;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = start; i < size; i++) {
            TrainingRecord.Comment cmt = tr._comments.get(i);
            if (cmt == null) {
                continue;
            }
            View row = inflater.inflate(R.layout.item_action_comment, mComments, false);
            bindComment(row, cmt);
            mComments.addView(row);
        }
        mComments.setVisibility(VISIBLE);
    }

    /**
     * Fills one item_action_comment row; also used by the event cards.
     */
    static void bindComment(View row, TrainingRecord.Comment cmt) {
        Context context = row.getContext();
        ImageView icon = (ImageView) row.findViewById(R.id.actionComment_icon);
        TextView name = (TextView) row.findViewById(R.id.actionComment_name);
        TextView text = (TextView) row.findViewById(R.id.actionComment_text);
        ImageView photo = (ImageView) row.findViewById(R.id.actionComment_photo);
        TextView time = (TextView) row.findViewById(R.id.actionComment_time);

        icon.setImageResource(R.drawable.person_image_empty);
        if (!TextUtils.isEmpty(cmt.icon)) {
            UtilsMgr.getImageLoader(context).displayImage(cmt.icon, icon, UtilsMgr.getDisplayOptions(), null);
        }
        name.setText(cmt.name);
        text.setText(cmt.comment);
        text.setVisibility(TextUtils.isEmpty(cmt.comment) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(cmt.photo)) {
            photo.setVisibility(VISIBLE);
            UtilsMgr.getImageLoader(context).displayImage(cmt.photo, photo, UtilsMgr.getDisplayOptions(), null);
        } else {
            photo.setVisibility(GONE);
        }
        time.setText(cmt.create_time > 0 ? UtilsMgr.getUploadTimeString(context, cmt.create_time) : "");
    }
}
