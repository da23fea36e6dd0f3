/*
 * Binds one TrainingRecord to a list row and keeps it bound while network answers arrive. The
 * constructor reuses or inflates the row, tags it with this binder, looks up the child views,
 * fills them from the record, and then either draws the record's cached comments or fetches them.
 * Comment tasks run in the background. Their callbacks write results onto the shared
 * TrainingRecord first, and redraw only if isCurrent confirms the row's tag is still this binder.
 * Because the record carries its comments across rebinding, a recycled row built again for it
 * shows them without a new request.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Like;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.UserBasicInfo;
import com.miviria.challenge.frgs.utils.AddCommentToRecordTask;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetEventCommentsTask;
import com.miviria.challenge.frgs.utils.SetEventLikeV2Task;
import com.miviria.challenge.utils.UtilsMgr;

import java.io.File;
import java.util.ArrayList;

/**
 * Binds an event or a shared post (a TrainingRecord whose recordType is not 1) to an
 * item_event_record card: the owner, the text and first photo, the like button and like summary
 * (liked through SetEventLikeV2Task), and the comments, which are loaded with
 * GetEventCommentsTask. A text comment is sent from the card's own field; a photo comment starts
 * with the choose-photo or take-picture buttons, which go to the EventActionListener, and comes
 * back through prepareLeaveComment. A single card (the only one in its list) shows every comment,
 * otherwise the latest three.
 */
public class EventRecordItemView {
    /**
     * Number of newest comments a non-single card shows: with 5 comments, start = max(0, 5 - 3) =
     * 2, so the comments at indexes 2, 3 and 4 appear.
     */
    private static final int LIST_MODE_COMMENTS = 3;

    /**
     * Both methods receive this binder, so the implementer can reach the exact card that was
     * tapped.
     */
    public interface EventActionListener {
        void choosePhoto(TrainingRecord tr, EventRecordItemView item);

        void takePicture(TrainingRecord tr, EventRecordItemView item);
    }

    private final Context mContext;
    /**
     * The record shown; it is read without a null check, so it must not be null. Comment callbacks
     * change it in place.
     */
    private final TrainingRecord _tr;
    /**
     * The signed-in user's id, name and icon, passed unchanged to SetEventLikeV2Task when the like
     * button is tapped.
     */
    private final long _user_id;
    private final String _user_name;
    private final String _user_icon_url;
    /**
     * True when this card is alone in its list; showComments then starts at index 0 instead of
     * keeping only the last three.
     */
    private final boolean _is_single;
    private EventActionListener _listener;

    private RelativeLayout _parent_layout;
    private LinearLayout _owner_layout;
    private ImageView _owner_icon;
    private TextView _owner_name;
    private TextView _time_txt;
    private TextView _desc_txt;
    private ImageView _photo_img;
    private LinearLayout _like_layout;
    private ImageView _like_img;
    private TextView _like_txt;
    private TextView _comment_count_txt;
    private TextView _choose_photo_txt;
    private TextView _take_picture_txt;
    private LinearLayout _like_info_layout;
    private TextView _like_first_name_txt;
    private TextView _like_people_txt;
    private TextView _like_and_txt;
    private LinearLayout _comments_layout;
    private EditText _comment_edit;
    private ProgressBar _comment_loading;
    private TextView _comment_send;

    public EventRecordItemView(ViewGroup parent, TrainingRecord tr, View convertView, long user_id,
                               String user_name, String user_icon_url, boolean is_single) {
        mContext = parent.getContext();
        _tr = tr;
        _user_id = user_id;
        _user_name = user_name;
        _user_icon_url = user_icon_url;
        _is_single = is_single;

        // A recycled row is reused only if it is this card's own root layout; any other view, or
        // null, leads to inflating a fresh item_event_record.
        if (convertView instanceof RelativeLayout && convertView.getId() == R.id.eventRecordItem_root) {
            _parent_layout = (RelativeLayout) convertView;
        } else {
            _parent_layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_event_record, parent, false);
        }
        // The row remembers which binder owns it, so answers for a recycled row's old record are
        // dropped.
        _parent_layout.setTag(this);

        // findViews must run before initViews, which fills and wires the views it looks up.
        findViews();
        initViews();
        // Comments already loaded for the record are shown at once; otherwise they are fetched.
        if (_tr._comments != null && !_tr._comments.isEmpty()) {
            showComments();
        } else {
            loadComments();
        }
    }

    public View getView() {
        return _parent_layout;
    }

    public void setupActionListener(EventActionListener listener) {
        _listener = listener;
    }

    /**
     * Sends a comment (text, a photo file, or both) for this card's record and adds it to the card
     * once the server accepts it.
     */
    public void prepareLeaveComment(String comment, File photoFile) {
        // Nothing is sent when both parts are missing, so the loading mark is never shown without
        // a request behind it.
        if (TextUtils.isEmpty(comment) && photoFile == null) {
            return;
        }
        // Disables the field and swaps the send button for the progress bar until the callback
        // turns it off.
        showCommentLoading(true);
        AddCommentToRecordTask task = new AddCommentToRecordTask(mContext, _tr._id, comment, photoFile);
        task.setupAddCommentTaskCallback(new AddCommentToRecordTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, TrainingRecord.Comment cmt) {
                // The comment is stored on the record even when the row has been recycled, so it
                // still shows the next time this record is bound.
                if (result && cmt != null) {
                    _tr.addCommentByOwner(cmt);
                }
                // A recycled row now belongs to another binder; touching its views here would
                // clear that binder's field or loading mark.
                if (!isCurrent()) {
                    return;
                }
                if (result && cmt != null) {
                    _comment_edit.setText("");
                    showComments();
                }
                // Also runs on failure, so the field is enabled again with the typed text kept for
                // a retry.
                showCommentLoading(false);
            }
        });
        task.execute();
    }

    /**
     * Relies on the constructor tagging the row with this binder; a later binder for the same row
     * replaces the tag and makes this one stale.
     */
    private boolean isCurrent() {
        return _parent_layout.getTag() == this;
    }

    private void findViews() {
        _owner_layout = (LinearLayout) _parent_layout.findViewById(R.id.eventRecordItem_owner);
        _owner_icon = (ImageView) _parent_layout.findViewById(R.id.eventRecordItem_ownerIcon);
        _owner_name = (TextView) _parent_layout.findViewById(R.id.eventRecordItem_ownerName);
        _time_txt = (TextView) _parent_layout.findViewById(R.id.eventRecordItem_time);
        _desc_txt = (TextView) _parent_layout.findViewById(R.id.eventRecordItem_desc);
        _photo_img = (ImageView) _parent_layout.findViewById(R.id.eventRecordItem_photo);
        _like_layout = (LinearLayout) _parent_layout.findViewById(R.id.eventRecordItem_likeLayout);
        _like_img = (ImageView) _parent_layout.findViewById(R.id.viewLikeAndComment_like);
        _like_txt = (TextView) _parent_layout.findViewById(R.id.viewLikeAndComment_likeText);
        _comment_count_txt = (TextView) _parent_layout.findViewById(R.id.eventRecordItem_commentCount);
        _choose_photo_txt = (TextView) _parent_layout.findViewById(R.id.eventRecordItem_choosePhoto);
        _take_picture_txt = (TextView) _parent_layout.findViewById(R.id.eventRecordItem_takePicture);
        _like_info_layout = (LinearLayout) _parent_layout.findViewById(R.id.eventRecordItem_likeInfo);
        _like_first_name_txt = (TextView) _parent_layout.findViewById(R.id.viewLikeAndComment_likeFirstName);
        _like_people_txt = (TextView) _parent_layout.findViewById(R.id.viewLikeAndComment_likePeople);
        _like_and_txt = (TextView) _parent_layout.findViewById(R.id.viewLikeAndComment_and);
        _comments_layout = (LinearLayout) _parent_layout.findViewById(R.id.eventRecordItem_comments);
        _comment_edit = (EditText) _parent_layout.findViewById(R.id.eventRecordItem_commentEdit);
        _comment_loading = (ProgressBar) _parent_layout.findViewById(R.id.eventRecordItem_loading);
        _comment_send = (TextView) _parent_layout.findViewById(R.id.eventRecordItem_send);
    }

    private void initViews() {
        // Owner
        String icon = (_tr._owner != null) ? _tr._owner.photo_img : null;
        // The placeholder is set first so a reused row never keeps the previous owner's picture
        // when this owner has none.
        _owner_icon.setImageResource(R.drawable.person_image_empty);
        if (!TextUtils.isEmpty(icon)) {
            UtilsMgr.getImageLoader(mContext).displayImage(icon, _owner_icon, UtilsMgr.getDisplayOptions(), null);
        }
        _owner_name.setText(_tr._owner != null ? _tr._owner.name : "");
        _owner_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only MWMainActivity can switch fragments, so in any other context the tap does
                // nothing; the owner is passed on as a Like carrying id, name and photo.
                if (_tr._owner == null || !(mContext instanceof MWMainActivity)) {
                    return;
                }
                Like like = new Like();
                like.setId(String.valueOf(_tr._owner.id));
                like.setName(_tr._owner.name);
                like.setImgUrl(_tr._owner.photo_img);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);
            }
        });
        // A create time of zero or less leaves the time blank instead of formatting it.
        _time_txt.setText(_tr._create_time > 0 ? UtilsMgr.getUploadTimeString(mContext, _tr._create_time) : "");

        // Text and the first photo
        if (_tr._description != null && !TextUtils.isEmpty(_tr._description)) {
            _desc_txt.setText(_tr._description);
            _desc_txt.setVisibility(View.VISIBLE);
        } else {
            _desc_txt.setVisibility(View.GONE);
        }
        // Hidden first so a reused row does not keep the last card's photo when this record has no
        // usable one.
        _photo_img.setVisibility(View.GONE);
        if (_tr._photos != null && _tr._photos.size() > 0 && _tr._photos.get(0) != null) {
            PhotoItem photo = _tr._photos.get(0);
            // Prefers the full-size url and falls back to the thumbnail; if both are empty, the
            // image stays hidden.
            String url = !TextUtils.isEmpty(photo.url) ? photo.url : photo.urlThumbnail;
            if (!TextUtils.isEmpty(url)) {
                _photo_img.setVisibility(View.VISIBLE);
                UtilsMgr.getImageLoader(mContext).displayImage(url, _photo_img, UtilsMgr.getDisplayOptions(), null);
                _photo_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mContext instanceof MWMainActivity) {
                            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.PHOTOS, false, true, _tr);
                        }
                    }
                });
            }
        }

        // Likes
        showLikes();
        _like_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An event can only be liked once; the task marks it and updates the views.
                if (_tr._is_liked) {
                    return;
                }
                new SetEventLikeV2Task(mContext, _tr, _like_layout, _like_info_layout,
                        _user_id, _user_name, _user_icon_url,
                        " " + mContext.getString(R.string.people), R.drawable._ic_liked).execute();
            }
        });

        // Comments
        _comments_layout.removeAllViews();
        // The count is blanked along with the comments and the typed text because a reused row
        // still holds the previous card's values; showComments refills the count.
        _comment_count_txt.setText("");
        _comment_edit.setText("");
        showCommentLoading(false);
        _comment_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = _comment_edit.getText().toString().trim();
                // Blank or whitespace-only text is ignored; photo comments reach
                // prepareLeaveComment through the listener instead.
                if (!TextUtils.isEmpty(text)) {
                    prepareLeaveComment(text, null);
                }
            }
        });
        _choose_photo_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.choosePhoto(_tr, EventRecordItemView.this);
                }
            }
        });
        _take_picture_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.takePicture(_tr, EventRecordItemView.this);
                }
            }
        });
    }

    /**
     * Same display as SetEventLikeV2Task gives after a like: the filled heart in grey text when
     * liked, and "<first name> and N people likes this" below.
     */
    private void showLikes() {
        if (_tr._is_liked) {
            _like_img.setImageResource(R.drawable._ic_liked);
            _like_txt.setTextColor(mContext.getResources().getColor(R.color.gray));
        } else {
            _like_img.setImageResource(R.drawable.ic_like_normal);
            _like_txt.setTextColor(mContext.getResources().getColor(R.color.action_bar_bg_color));
        }

        int count = _tr.get_like_cnt();
        ArrayList<UserBasicInfo> users = _tr.getLikeUsers();
        // With no positive count, or no first liker, the summary is hidden; for example, a count
        // of 1 with a null first user shows nothing.
        if (count <= 0 || users == null || users.isEmpty() || users.get(0) == null) {
            _like_info_layout.setVisibility(View.GONE);
            return;
        }
        _like_info_layout.setVisibility(View.VISIBLE);
        _like_first_name_txt.setText(users.get(0).getName());
        // Example: a count of 4 shows the first name, "and", then "3 people"; a count of 1 shows
        // only the first name.
        if (count <= 1) {
            _like_people_txt.setVisibility(View.GONE);
            _like_and_txt.setVisibility(View.GONE);
        } else {
            _like_people_txt.setVisibility(View.VISIBLE);
            _like_and_txt.setVisibility(View.VISIBLE);
            _like_people_txt.setText(String.valueOf(count - 1) + " " + mContext.getString(R.string.people));
        }
    }

    private void loadComments() {
        // Without an id there is nothing to ask for, and the card keeps showing no comments.
        if (TextUtils.isEmpty(_tr._id)) {
            return;
        }
        GetEventCommentsTask task = new GetEventCommentsTask(mContext, _tr._id, _tr.recordType);
        task.setTaskCallback(new GetEventCommentsTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<TrainingRecord.Comment> comments) {
                // A failed request leaves both the record and the card as they were.
                if (!success || comments == null) {
                    return;
                }
                // Kept on the record, so the card shows them again without a request.
                if (_tr._comments == null) {
                    _tr._comments = new ArrayList<>();
                }
                // The list is replaced rather than appended to, so loading again never duplicates
                // comments.
                _tr._comments.clear();
                _tr._comments.addAll(comments);
                // The stored count only grows: a count of 10 with 4 comments returned stays 10,
                // and a count of 2 with 4 returned becomes 4.
                if (_tr._comment_cnt < comments.size()) {
                    _tr._comment_cnt = comments.size();
                }
                // The record is updated even for a recycled row, but the views change only while
                // this binder still owns it.
                if (isCurrent()) {
                    showComments();
                }
            }
        });
        task.execute();
    }

    private void showComments() {
        _comments_layout.removeAllViews();
        ArrayList<TrainingRecord.Comment> comments = _tr._comments;
        int size = (comments == null) ? 0 : comments.size();
        // Shows the larger of the loaded size and the stored count, since fewer comments than the
        // total may have been loaded.
        _comment_count_txt.setText(mContext.getString(R.string.view_comments) + " (" + Math.max(size, _tr._comment_cnt) + ")");
        int start = _is_single ? 0 : Math.max(0, size - LIST_MODE_COMMENTS);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = start; i < size; i++) {
            TrainingRecord.Comment cmt = comments.get(i);
            // Null entries are skipped but still count toward the three-comment window, so fewer
            // than three rows may appear.
            if (cmt == null) {
                continue;
            }
            View row = inflater.inflate(R.layout.item_action_comment, _comments_layout, false);
            ActionLikeCommentView.bindComment(row, cmt);
            _comments_layout.addView(row);
        }
    }

    private void showCommentLoading(boolean loading) {
        _comment_loading.setVisibility(loading ? View.VISIBLE : View.GONE);
        _comment_send.setVisibility(loading ? View.GONE : View.VISIBLE);
        // The field is locked while sending, so its text cannot change before the answer clears
        // it.
        _comment_edit.setEnabled(!loading);
    }
}
