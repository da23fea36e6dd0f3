package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;

import java.io.File;
import java.util.ArrayList;

/**
 * Posts a comment on a training record: a text, or a photo when a file is given (callers pass one
 * of the two with the other null). The reply carries the record's comments in the same form as
 * getRecordComments; the last one is the comment just added and is handed to the callback.
 */
public class AddCommentToRecordTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "AddCommentToRecordTask";

    public interface TaskCallback {
        void onFinish(boolean success, TrainingRecord.Comment comment);
    }

    private Context mContext;
    private String recordId;
    private String comment;
    private File photo;
    private TrainingRecord.Comment newComment = null;
    private TaskCallback callback = null;

    public AddCommentToRecordTask(Context context, String recordId, String comment, File photo) {
        mContext = context;
        this.recordId = recordId;
        this.comment = comment;
        this.photo = photo;
    }

    public void setupAddCommentTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        // Nothing to send: neither a text nor a readable photo.
        boolean hasText = comment != null && comment.trim().length() > 0;
        boolean hasPhoto = photo != null && photo.isFile();
        if (!hasText && !hasPhoto) {
            return false;
        }

        try {
            // The context must be an MWMainActivity. Any other type throws ClassCastException,
            // which the catch below turns into a false result.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwRecord mw = new MwRecord(pref);
                MwBase.RetVal val = mw.addRecordComment(recordId, hasText ? comment : null, hasPhoto ? photo : null);
                if (val.isOK()) {
                    ArrayList<TrainingRecord.Comment> comments = TrainingRecord.commentHandle(val.ret_str);
                    // Success needs the new comment back, since callers add it to the record.
                    if (comments != null && comments.size() > 0) {
                        newComment = comments.get(comments.size() - 1);
                        ret = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // newComment is non-null exactly when result is true.
        if (callback != null) {
            callback.onFinish(result, newComment);
        }
    }
}
