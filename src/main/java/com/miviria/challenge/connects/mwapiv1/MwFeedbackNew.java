/*
 * Sends feedback reports and fetches the user's report list, after checking that MwPref holds a
 * signature, uid and password; if one is null, a FAIL RetVal comes back. commitReport builds a
 * multipart body from AuthEntity: type, report_uid and description as text parts, plus an optional
 * image file. getFeedbackReports sends only the pairs from AuthPairs through runCommand.
 */
package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.datas.FeedbackReport;
import com.miviria.challenge.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the user's feedback reports (problem reports, reports on other users).
 */
public class MwFeedbackNew extends MwBase {

    private static final String COMMIT_REPORT = "commitReport.php";
    private static final String GET_FEEDBACK_REPORTS = "getFeedbackReports.php";

    public MwFeedbackNew(MwPref pref) {
        super(pref);
    }

    /**
     * Sends one report as multipart; the image part goes along only for a regular file.
     */
    public RetVal commitReport(FeedbackReport report, File image_file) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        MultipartEntity entity;
        try {
            entity = AuthEntity();
            // report must not be null, since its getters are called directly; the values they
            // return are wrapped by textBody unchanged.
            entity.addPart("type", textBody(report.getType()));
            entity.addPart("report_uid", textBody(report.getReport_uid()));
            entity.addPart("description", textBody(report.getDescription()));
            // Both a null image_file and a path that is not a regular file just omit the image
            // part; the report itself is still sent.
            if (image_file != null && image_file.isFile()) {
                entity.addPart("image", new FileBody(image_file));
            }
        } catch (UnsupportedEncodingException e) {
            // An encoding failure on any part drops the whole report and returns FAIL after
            // printing the trace.
            e.printStackTrace();
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        return runCommand(COMMIT_REPORT, entity);
    }

    public RetVal getFeedbackReports() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // Nothing but the authentication pairs is sent, so which reports come back depends on
        // those fields alone.
        List<NameValuePair> pairs = AuthPairs();

        return runCommand(GET_FEEDBACK_REPORTS, pairs);
    }
}
