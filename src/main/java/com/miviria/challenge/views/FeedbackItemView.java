package com.miviria.challenge.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.FeedbackReport;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.utils.ios.GdFile;
import com.miviria.challenge.utils.UtilsMgr;

/**
 * Binds one FeedbackReport of the signed-in user to an item_feedback_report row: the user's
 * picture and name, the kind of report (type 8 reports another user) and its text. The dashed
 * separator under the row can be hidden (the last row hides it).
 */
public class FeedbackItemView {
    /** The report type used for reporting another user (see HomeFragment). */
    private static final String TYPE_REPORT_USER = "8";

    private final Context mContext;
    private final UserProfile _user;
    private final FeedbackReport _report;

    private LinearLayout _parent_layout;
    private ImageView _user_icon;
    private TextView _user_name;
    private TextView _type_txt;
    private TextView _desc_txt;
    private View _dashed_line;

    public FeedbackItemView(View convertView, ViewGroup parent, UserProfile user, FeedbackReport report) {
        mContext = parent.getContext();
        _user = user;
        _report = report;

        if (convertView instanceof LinearLayout && convertView.getId() == R.id.feedbackItem_root) {
            _parent_layout = (LinearLayout) convertView;
        } else {
            _parent_layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_feedback_report, parent, false);
        }
        findViews();
        initViews();
    }

    public View getView() {
        return _parent_layout;
    }

    public void hideDashedLine(boolean hide) {
        _dashed_line.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    private void findViews() {
        _user_icon = (ImageView) _parent_layout.findViewById(R.id.feedbackItem_userIcon);
        _user_name = (TextView) _parent_layout.findViewById(R.id.feedbackItem_userName);
        _type_txt = (TextView) _parent_layout.findViewById(R.id.feedbackItem_type);
        _desc_txt = (TextView) _parent_layout.findViewById(R.id.feedbackItem_desc);
        _dashed_line = _parent_layout.findViewById(R.id.feedbackItem_dashedLine);
    }

    private void initViews() {
        _user_icon.setImageResource(R.drawable.person_image_empty);
        if (_user != null) {
            // A local picture file wins over the URL, as on the profile screens.
            if (GdFile.isFileExist(_user.img_path)) {
                UtilsMgr.getImageLoader(mContext).displayImage("file://" + _user.img_path, _user_icon, UtilsMgr.getDisplayOptions(), null);
            } else if (!TextUtils.isEmpty(_user.img_url)) {
                UtilsMgr.getImageLoader(mContext).displayImage(_user.img_url, _user_icon, UtilsMgr.getDisplayOptions(), null);
            }
            _user_name.setText(_user.name);
        } else {
            _user_name.setText("");
        }

        String type = (_report != null) ? _report.getType() : null;
        _type_txt.setText(TYPE_REPORT_USER.equals(type) ? R.string.feedback_type_report_user : R.string.feedback_type_feedback);
        _desc_txt.setText(_report != null ? _report.getDescription() : "");
    }
}
