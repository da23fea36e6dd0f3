/*
 * Builds the training plan requests: create, delete, fetch, estimate and run level. Every method
 * first returns a FAIL RetVal when the stored signature, uid or password is null. Otherwise it
 * starts from the AuthPairs list, appends its own fields and passes the list with its script name
 * to runCommand. Create and estimate send the same five fields, built the same way.
 */
package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Client for the user's training plan.
 */
public class MwTrainingPlan extends MwBase {

    /**
     * Script names, one for each request method below.
     */
    private static final String CREATE_TRAINING_PLAN = "createTrainingPlan.php";
    private static final String DELETE_TRAINING_PLAN = "deleteTrainingPlan.php";
    private static final String GET_TRAINING_PLAN = "getTrainingPlan.php";
    private static final String GET_TRAINING_PLAN_ESTIMATE = "getTrainingPlanEstimate.php";
    private static final String GET_USER_RUN_LEVEL = "getUserRunLevel.php";

    public MwTrainingPlan(MwPref pref) {
        super(pref);
    }

    /**
     * The training days go as one JSON array of strings.
     */
    public RetVal createTrainingPlan(int target_type, int grade_type, String grade, String end_date, ArrayList<String> training_days) {
        RetVal ret;
        // This guard is repeated in all five methods. A missing login value gives a RetVal with
        // only err_type set to FAIL, and runCommand is not called.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // The list from AuthPairs is appended to, so it must be a modifiable list.
        List<NameValuePair> pairs = AuthPairs();
        // Both int codes go as decimal text, so 3 is sent as "3". No range is checked here.
        pairs.add(new BasicNameValuePair("target_type", String.valueOf(target_type)));
        pairs.add(new BasicNameValuePair("grade_type", String.valueOf(grade_type)));
        // grade and end_date are passed through as given, with no format check.
        pairs.add(new BasicNameValuePair("grade", grade));
        pairs.add(new BasicNameValuePair("end_date", end_date));
        // A null day list is sent as the empty array "[]". A list of "Mon" and "Wed" becomes the
        // text ["Mon","Wed"], one string per entry, in list order.
        pairs.add(new BasicNameValuePair("training_days", new JSONArray(training_days == null ? new ArrayList<String>() : training_days).toString()));

        return runCommand(CREATE_TRAINING_PLAN, pairs);
    }

    public RetVal deleteTrainingPlan() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // The delete sends only the fields from AuthPairs.
        List<NameValuePair> pairs = AuthPairs();

        return runCommand(DELETE_TRAINING_PLAN, pairs);
    }

    public RetVal getTrainingPlan() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        // The fetch takes no arguments beyond the login fields.
        return runCommand(GET_TRAINING_PLAN, pairs);
    }

    /**
     * Same fields as createTrainingPlan; nothing is stored.
     */
    public RetVal getTrainingPlanEstimate(int target_type, int grade_type, String grade, String end_date, ArrayList<String> training_days) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // Fields are built exactly as in createTrainingPlan, so a change to one builder has to be
        // mirrored in the other to keep estimate and create consistent.
        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("target_type", String.valueOf(target_type)));
        pairs.add(new BasicNameValuePair("grade_type", String.valueOf(grade_type)));
        pairs.add(new BasicNameValuePair("grade", grade));
        pairs.add(new BasicNameValuePair("end_date", end_date));
        pairs.add(new BasicNameValuePair("training_days", new JSONArray(training_days == null ? new ArrayList<String>() : training_days).toString()));

        return runCommand(GET_TRAINING_PLAN_ESTIMATE, pairs);
    }

    public RetVal getUserRunLevel() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        // The run level request carries only the AuthPairs fields, like the delete and fetch.
        return runCommand(GET_USER_RUN_LEVEL, pairs);
    }
}
