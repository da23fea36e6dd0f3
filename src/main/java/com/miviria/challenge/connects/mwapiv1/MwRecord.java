/*
 * Builds the requests of the record service. Every public method first checks that the stored
 * signature, uid and password are set. It then fills either form pairs from AuthPairs or a
 * multipart entity from AuthEntity, adds its own fields and passes them with its script name to
 * runCommand. An upload is keyed by one time_stamp: createRecordLog opens the log under it, and
 * the record-create calls and the confirm, cancel, give-up and state calls send the same value.
 * recordFields holds the field list that form creates, updates and GPX uploads all send, and
 * idDateArray packs id/date lists for the two bulk loaders.
 */
package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.datas.RaceRecord;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Client for training records: the upload steps (record log, record, GPX, photos), the record
 * lists and details, likes, comments and privacy. Times of lists are in seconds; record log time
 * stamps are the values the log was created with.
 */
public class MwRecord extends MwBase {

    /**
     * Script names, one per request; each constant is passed to runCommand from a single method,
     * and the two GPX names reach it through uploadGpx.
     */
    private static final String ADD_EVENT_LOG = "addEventLog.php";
    private static final String ADD_RECORD_COMMENT = "addRecordComment.php";
    private static final String CHANGE_STATE_REC_LOG = "changeStateRecLog.php";
    private static final String CANCEL_RECORD_LOG = "cancelRecordLog.php";
    private static final String CONFIRM_RECORD_LOG = "confirmRecordLog.php";
    private static final String CREATE_RACE_RECORD = "createRaceRecord.php";
    private static final String CREATE_RECORD_LOG = "createRecordLog.php";
    private static final String CREATE_RECORD_PHOTO = "createRecordPhoto.php";
    private static final String CREATE_TRAINING_RECORD = "createTrainingRecord.php";
    private static final String CREATE_TRAINING_RECORD_BY_GPX = "createTrainingRecordByGPX.php";
    private static final String CREATE_TRAINING_RECORD_BY_GPX_NEW = "createTrainingRecordByGPXNew.php";
    private static final String DELETE_RECORD_PHOTO = "deleteRecordPhoto.php";
    private static final String DELETE_TRAINING_RECORD = "deleteTrainingRecord.php";
    private static final String GET_LAST_UPLOAD_TIME_BY_DEVICE = "getLastUploadTimeByDevice.php";
    private static final String GET_RECORD_COMMENTS = "getRecordComments.php";
    private static final String GET_RECORD_MAP = "getRecordMap.php";
    private static final String GET_RECORD_WPT = "getRecordWPT.php";
    private static final String GET_TRAINING_RECORD = "getTrainingRecord.php";
    private static final String GET_WALL_RECORD = "getWallRecord.php";
    private static final String GET_WALL_RECORD_DETAIL = "getWallRecordDetail.php";
    private static final String GIVEUP_RECORD_LOG = "giveupRecordLog.php";
    private static final String PRELOAD_TRAINING_RECORDS = "preloadTrainingRecords.php";
    private static final String QUERY_RACE_TRAINING_RECORD_BY_DATE = "queryRaceTrainingRecordByDate.php";
    private static final String QUERY_TRAINING_RECORD_BY_DATE = "queryTrainingRecordByDate.php";
    private static final String QUERY_TRAINING_RECORD_BY_MONTH = "queryTrainingRecordByMonth.php";
    private static final String SET_COMMENT_LIKE = "setCommentLike.php";
    private static final String SET_EVENT_LIKE = "setEventLike.php";
    private static final String SET_EVENT_LIKE_V2 = "setEventLikeV2.php";
    private static final String SET_RECORD_LIKE = "setRecordLike.php";
    private static final String SET_SHARE_LIKE = "setShareLike.php";
    private static final String SETUP_RECORD_PRIVACY = "setupRecordPrivacy.php";
    private static final String UPDATE_RECORD_PHOTO_NEW = "updateRecordPhotoNew.php";
    private static final String UPDATE_TRAINING_RECORD = "updateTrainingRecord.php";

    public MwRecord(MwPref pref) {
        super(pref);
    }

    public RetVal AddEventLog(String event, String msg) {
        RetVal ret;
        // This three-way guard opens every public method in the class: a null signature, uid or
        // password returns FAIL before anything is built, so a request is only assembled when all
        // three are stored.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("event", event));
        // Only the two texts follow the auth pairs; they are sent as given.
        pairs.add(new BasicNameValuePair("msg", msg));

        return runCommand(ADD_EVENT_LOG, pairs);
    }

    /**
     * Moves the log named by time_stamp to the given state; both values go as decimal text, so a
     * state of 2 is sent as "2".
     */
    public RetVal ChangeStateRecLog(long time_stamp, int state) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("time_stamp", String.valueOf(time_stamp)));
        pairs.add(new BasicNameValuePair("state", String.valueOf(state)));

        return runCommand(CHANGE_STATE_REC_LOG, pairs);
    }

    /**
     * Cancels the log named by time_stamp and returns the server's RetVal; giveupRecordLog sends
     * the same single field to another script and returns nothing.
     */
    public RetVal cancalRecordLog(long time_stamp) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("time_stamp", String.valueOf(time_stamp)));

        return runCommand(CANCEL_RECORD_LOG, pairs);
    }

    /**
     * Confirms the log named by time_stamp with the same one-field form as cancalRecordLog.
     */
    public RetVal confirmRecordLog(long time_stamp) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("time_stamp", String.valueOf(time_stamp)));

        return runCommand(CONFIRM_RECORD_LOG, pairs);
    }

    /**
     * The photos and the certificate follow through createRecordPhoto.
     */
    public RetVal createRaceRecord(RaceRecord race_record) {
        // Unlike the training-record calls, this one sends no time_stamp and uses plain form
        // pairs, since no file travels with it.
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("race_item_id", race_record._item_id));
        // Numbers go as decimal text; official_time is read from _offical_time_interval as
        // spelled.
        pairs.add(new BasicNameValuePair("official_time", String.valueOf(race_record._offical_time_interval)));
        pairs.add(new BasicNameValuePair("total_rank", String.valueOf(race_record._total_rank)));
        pairs.add(new BasicNameValuePair("total_people", String.valueOf(race_record._total_people)));
        pairs.add(new BasicNameValuePair("grp_rank", String.valueOf(race_record._grp_rank)));
        pairs.add(new BasicNameValuePair("grp_people", String.valueOf(race_record._grp_people)));
        // race_item_id and description go as they are, without the null-to-empty mapping that
        // recordFields applies through text.
        pairs.add(new BasicNameValuePair("description", race_record._description));

        return runCommand(CREATE_RACE_RECORD, pairs);
    }

    /**
     * Opens the server's log of an upload under time_stamp (ms). A null device is left out.
     */
    public RetVal createRecordLog(long time_stamp, String app_version, String device) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("time_stamp", String.valueOf(time_stamp)));
        pairs.add(new BasicNameValuePair("app_version", app_version));
        // With device null the form has two fields after the auth pairs; with a device it has
        // three.
        if (device != null) {
            pairs.add(new BasicNameValuePair("device", device));
        }

        return runCommand(CREATE_RECORD_LOG, pairs);
    }

    /**
     * Uploads one photo of a record (or, with is_cert, the race certificate) as multipart. The image
     * is the local file the item names (urlThumbnail, else url); it is sent only when that is a regular
     * file.
     */
    public RetVal createRecordPhoto(String rid, PhotoItem item, boolean is_cert) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // Multipart is needed because the image travels as a file part next to the text parts
        // built by textBody.
        MultipartEntity entity;
        try {
            entity = AuthEntity();
            entity.addPart("rid", textBody(rid));
            // is_cert goes as "1" or "0".
            entity.addPart("is_cert", textBody(is_cert ? "1" : "0"));
            entity.addPart("description", textBody(item.description));
            entity.addPart("rotate", textBody(String.valueOf(item.rotateValue)));
            entity.addPart("idx", textBody(String.valueOf(item._idx)));
            // urlThumbnail wins when set, so an item with both paths sends the thumbnail file.
            String path = (item.urlThumbnail != null) ? item.urlThumbnail : item.url;
            if (path != null) {
                File file = new File(path);
                // A path that is missing or names a directory leaves the photo part out, but the
                // text parts are still sent.
                if (file.isFile()) {
                    entity.addPart("photo", new FileBody(file));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // AuthEntity or textBody can throw UnsupportedEncodingException; the trace is printed
            // and the call ends with FAIL instead of sending a partial entity.
            e.printStackTrace();
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        return runCommand(CREATE_RECORD_PHOTO, entity);
    }

    /**
     * Creates a record from its fields (no track), under the record log time_stamp. The answer
     * carries the new "record_id"; a record the server already has answers RECORD_ALREADY_EXIST.
     */
    public RetVal createTrainingRecord(TrainingRecord tr, int time_diff, long time_stamp) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // The record's fields come first, in recordFields order, then time_diff and time_stamp;
        // uploadGpx sends the same sequence as multipart parts.
        pairs.addAll(recordFields(tr));
        pairs.add(new BasicNameValuePair("time_diff", String.valueOf(time_diff)));
        pairs.add(new BasicNameValuePair("time_stamp", String.valueOf(time_stamp)));

        return runCommand(CREATE_TRAINING_RECORD, pairs);
    }

    /**
     * Creates a record with its track as a GPX file (and the watch's binary file), as multipart.
     */
    public RetVal createTrainingRecordByGPX(TrainingRecord tr, String gpx_path, int time_diff, long time_stamp, String bin_path) {
        // A null gpx_content makes uploadGpx take the GPX from the file at gpx_path.
        return uploadGpx(CREATE_TRAINING_RECORD_BY_GPX, tr, gpx_path, time_diff, time_stamp, bin_path, null);
    }

    /**
     * As createTrainingRecordByGPX, with the GPX given as text: it goes as the file part "gpx_file".
     */
    public RetVal createTrainingRecordByGPXNew(TrainingRecord tr, String gpx_path, int time_diff, long time_stamp, String bin_path, String gpx_content) {
        // A non-empty gpx_content wins over gpx_path; a null or empty one falls back to the file.
        return uploadGpx(CREATE_TRAINING_RECORD_BY_GPX_NEW, tr, gpx_path, time_diff, time_stamp, bin_path, gpx_content);
    }

    public void deleteRecordPhoto(String photo_id) {
        // Returns nothing: missing credentials end it here, and the RetVal of runCommand below is
        // not passed back.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            return;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("photo_id", photo_id));

        runCommand(DELETE_RECORD_PHOTO, pairs);
    }

    public RetVal deleteTrainingRecord(String rid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Only rid follows the auth pairs.
        pairs.add(new BasicNameValuePair("rid", rid));

        return runCommand(DELETE_TRAINING_RECORD, pairs);
    }

    public RetVal getLastUploadTimeByDevice(String device_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // device_id is the only field sent after the auth pairs.
        pairs.add(new BasicNameValuePair("device_id", device_id));

        return runCommand(GET_LAST_UPLOAD_TIME_BY_DEVICE, pairs);
    }

    public RetVal getRecordComments(String rid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // getRecordComments, getRecordMap, getRecordWPT and getTrainingRecord each send only rid
        // after the auth pairs and differ only in the script they name.
        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("rid", rid));

        return runCommand(GET_RECORD_COMMENTS, pairs);
    }

    public RetVal getRecordMap(String rid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("rid", rid));

        return runCommand(GET_RECORD_MAP, pairs);
    }

    public RetVal getRecordWPT(String rid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("rid", rid));

        return runCommand(GET_RECORD_WPT, pairs);
    }

    public RetVal getTrainingRecord(String rid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("rid", rid));

        return runCommand(GET_TRAINING_RECORD, pairs);
    }

    /**
     * Ids and dates of up to count wall entries older than start_time (seconds). A null query_uid
     * means the current user.
     */
    public RetVal getWallRecord(long start_time, int rtype, String query_uid, int count, long event_before_time) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // start_time goes as decimal text: 1700000000 is sent as "1700000000".
        pairs.add(new BasicNameValuePair("start_time", String.valueOf(start_time)));
        pairs.add(new BasicNameValuePair("rtype", String.valueOf(rtype)));
        // A null query_uid is replaced with the stored uid, already checked for null by the guard.
        if (query_uid != null)
            pairs.add(new BasicNameValuePair("query_uid", query_uid));
        else
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
        pairs.add(new BasicNameValuePair("count", String.valueOf(count)));
        // event_before_time is passed through unchanged as a second long next to start_time.
        pairs.add(new BasicNameValuePair("event_before_time", String.valueOf(event_before_time)));

        return runCommand(GET_WALL_RECORD, pairs);
    }

    /**
     * The wall entries in full, for the [id, date] pairs getWallRecord gave.
     */
    public RetVal getWallRecordDetail(ArrayList<TrainingRecord.TrainingRecordIDDate> id_dates) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // idDateArray packs the pairs into one JSON text under record_id; a null list sends "[]".
        pairs.add(new BasicNameValuePair("record_id", idDateArray(id_dates)));

        return runCommand(GET_WALL_RECORD_DETAIL, pairs);
    }

    public void giveupRecordLog(long time_stamp) {
        // Returns nothing: missing credentials end it here, and the RetVal of runCommand below is
        // dropped.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            return;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("time_stamp", String.valueOf(time_stamp)));

        runCommand(GIVEUP_RECORD_LOG, pairs);
    }

    /**
     * The records in full for the given [id, date] pairs, through the same script RecordFragment
     * calls with a single id.
     */
    public RetVal loadTrainingRecords(ArrayList<TrainingRecord.TrainingRecordIDDate> id_dates) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Same JSON packing as getWallRecordDetail, sent to the preload script instead.
        pairs.add(new BasicNameValuePair("record_id", idDateArray(id_dates)));

        return runCommand(PRELOAD_TRAINING_RECORDS, pairs);
    }

    public RetVal queryRaceTrainingRecordByDate(String race_id, long start_time, int count) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // Unlike the date and month queries, no query_uid is added, so only race_id, start_time
        // and count follow the auth pairs.
        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("race_id", race_id));
        pairs.add(new BasicNameValuePair("start_time", String.valueOf(start_time)));
        pairs.add(new BasicNameValuePair("count", String.valueOf(count)));

        return runCommand(QUERY_RACE_TRAINING_RECORD_BY_DATE, pairs);
    }

    /**
     * A null query_uid means the current user.
     */
    public RetVal queryTrainingRecordByDate(long start_time, int rtype, String query_uid, int count) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("start_time", String.valueOf(start_time)));
        pairs.add(new BasicNameValuePair("rtype", String.valueOf(rtype)));
        // A null query_uid is replaced with the stored uid.
        if (query_uid != null)
            pairs.add(new BasicNameValuePair("query_uid", query_uid));
        else
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
        pairs.add(new BasicNameValuePair("count", String.valueOf(count)));

        return runCommand(QUERY_TRAINING_RECORD_BY_DATE, pairs);
    }

    /**
     * A null query_uid means the current user.
     */
    public RetVal queryTrainingRecordByMonth(long start_time, String query_uid, int count, int year, int month) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("start_time", String.valueOf(start_time)));
        // A null query_uid is replaced with the stored uid, as in the date query.
        if (query_uid != null)
            pairs.add(new BasicNameValuePair("query_uid", query_uid));
        else
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
        pairs.add(new BasicNameValuePair("count", String.valueOf(count)));
        // year and month go as decimal text exactly as passed, with no range check here.
        pairs.add(new BasicNameValuePair("year", String.valueOf(year)));
        pairs.add(new BasicNameValuePair("month", String.valueOf(month)));

        return runCommand(QUERY_TRAINING_RECORD_BY_MONTH, pairs);
    }

    public RetVal setCommentLike(String comment_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("comment_id", comment_id));

        return runCommand(SET_COMMENT_LIKE, pairs);
    }

    public RetVal setEventLike(long timeline_id, long event_type, long rid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // All three ids are longs sent as decimal text.
        pairs.add(new BasicNameValuePair("timeline_id", String.valueOf(timeline_id)));
        pairs.add(new BasicNameValuePair("event_type", String.valueOf(event_type)));
        pairs.add(new BasicNameValuePair("rid", String.valueOf(rid)));

        return runCommand(SET_EVENT_LIKE, pairs);
    }

    public RetVal setEventLikeV2(Long event_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // event_id is a boxed Long: String.valueOf on a null Long gives the text "null", which is
        // what gets sent.
        pairs.add(new BasicNameValuePair("event_id", String.valueOf(event_id)));

        return runCommand(SET_EVENT_LIKE_V2, pairs);
    }

    public RetVal setRecordLike(String rid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("rid", rid));

        return runCommand(SET_RECORD_LIKE, pairs);
    }

    public RetVal setShareLike(Long share_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // As with setEventLikeV2, a null share_id is sent as the text "null".
        pairs.add(new BasicNameValuePair("share_id", String.valueOf(share_id)));

        return runCommand(SET_SHARE_LIKE, pairs);
    }

    public RetVal setupRecordPrivacy(String rid, String privacy) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("rid", rid));
        // privacy is sent as given, with no check of its value here.
        pairs.add(new BasicNameValuePair("privacy", privacy));

        return runCommand(SETUP_RECORD_PRIVACY, pairs);
    }

    public void updateRecordPhotoNew(String photo_id, String description, int rotate) {
        // Returns nothing: missing credentials end it here, and the RetVal of runCommand below is
        // dropped.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            return;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("photo_id", photo_id));
        pairs.add(new BasicNameValuePair("description", description));
        // rotate goes as decimal text, so 90 is sent as "90".
        pairs.add(new BasicNameValuePair("rotate", String.valueOf(rotate)));

        runCommand(UPDATE_RECORD_PHOTO_NEW, pairs);
    }

    /**
     * Sends the record's fields again for the record tr._id.
     */
    public RetVal updateTrainingRecord(TrainingRecord tr, boolean is_race) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // tr._id is the only key sent for the record; it comes first, then the recordFields list,
        // then is_race.
        pairs.add(new BasicNameValuePair("rid", tr._id));
        pairs.addAll(recordFields(tr));
        // is_race goes as "1" or "0".
        pairs.add(new BasicNameValuePair("is_race", is_race ? "1" : "0"));

        return runCommand(UPDATE_TRAINING_RECORD, pairs);
    }

    /**
     * The fields of a training record that create and update send, in the order they are sent.
     * CharSequence and String values that are null go as empty text.
     */
    private static List<NameValuePair> recordFields(TrainingRecord tr) {
        // A fresh list is built on each call, so createTrainingRecord and updateTrainingRecord can
        // add it to their own pairs and uploadGpx can walk it into parts without sharing state.
        List<NameValuePair> f = new ArrayList<NameValuePair>();
        // Numeric fields go through String.valueOf, so a distance of 5.2 becomes "5.2".
        f.add(new BasicNameValuePair("workout_type", String.valueOf(tr._workout_type)));
        f.add(new BasicNameValuePair("date_time_utc", String.valueOf(tr._date_time_utc)));
        f.add(new BasicNameValuePair("time_interval", String.valueOf(tr._time_interval)));
        f.add(new BasicNameValuePair("distance", String.valueOf(tr._distance_km)));
        f.add(new BasicNameValuePair("calories", String.valueOf(tr._calories)));
        f.add(new BasicNameValuePair("cadence", String.valueOf(tr.cadence)));
        f.add(new BasicNameValuePair("status", String.valueOf(tr._status)));
        // Text fields go through text, so a null becomes "" rather than a null value.
        f.add(new BasicNameValuePair("description", text(tr._description)));
        f.add(new BasicNameValuePair("place", text(tr._place)));
        f.add(new BasicNameValuePair("weather", text(tr._weather)));
        // shoes_id is read from _shoed_id as spelled.
        f.add(new BasicNameValuePair("shoes_id", text(tr._shoed_id)));
        f.add(new BasicNameValuePair("bike_id", text(tr._bike_id)));
        f.add(new BasicNameValuePair("view_level", String.valueOf(tr._view_level)));
        f.add(new BasicNameValuePair("cond_type", String.valueOf(tr._cond_type)));
        f.add(new BasicNameValuePair("upload_type", text(tr._upload_type)));
        f.add(new BasicNameValuePair("race_item_id", text(tr.raceItemId)));
        f.add(new BasicNameValuePair("race_official_time", String.valueOf(tr.raceOfficialTime)));
        // isMultiSport true goes as "1" and false as "0".
        f.add(new BasicNameValuePair("is_multi_sport", tr.isMultiSport ? "1" : "0"));
        return f;
    }

    private static String text(CharSequence value) {
        // Any CharSequence is turned into its toString content at call time.
        return (value == null) ? "" : value.toString();
    }

    /**
     * Record ids with their dates as one JSON array of [id, date] pairs, e.g. [["42","1700000000"]],
     * the form preloadTrainingRecords.php takes in "record_id".
     */
    private static String idDateArray(ArrayList<TrainingRecord.TrainingRecordIDDate> ids) {
        // The array starts empty, so a null or empty list yields "[]".
        JSONArray array = new JSONArray();
        if (ids != null) {
            for (TrainingRecord.TrainingRecordIDDate item : ids) {
                // Null entries are skipped, so a list of [null, item] packs a single pair.
                if (item == null) continue;
                JSONArray pair = new JSONArray();
                pair.put(item._id);
                // The date is turned into text while the id is put as is, so an id "7" with date 5
                // packs as ["7","5"].
                pair.put(String.valueOf(item._date));
                array.put(pair);
            }
        }
        return array.toString();
    }

    /**
     * The multipart form of a GPX upload: the record's fields, time_diff and time_stamp, then the
     * GPX (from gpx_content when given, else from the file at gpx_path) and the watch's binary file.
     */
    private RetVal uploadGpx(String script, TrainingRecord tr, String gpx_path, int time_diff, long time_stamp,
                             String bin_path, String gpx_content) {
        RetVal ret;
        // The same credential guard runs here, so both GPX methods return FAIL without building
        // anything when credentials are missing.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        MultipartEntity entity;
        try {
            entity = AuthEntity();
            // Each field from recordFields becomes a text part with the same name, so the
            // multipart form carries the same fields in the same order as the pairs of
            // createTrainingRecord.
            for (NameValuePair pair : recordFields(tr)) {
                entity.addPart(pair.getName(), textBody(pair.getValue()));
            }
            entity.addPart("time_diff", textBody(String.valueOf(time_diff)));
            // time_diff and time_stamp follow the record fields, as in the form variant.
            entity.addPart("time_stamp", textBody(String.valueOf(time_stamp)));
            if (gpx_content != null && !gpx_content.isEmpty()) {
                // The text is encoded as UTF-8 and sent as a file part named track.gpx with type
                // application/gpx+xml; Charset.forName("UTF-8") does not throw, since every Java
                // platform has that charset.
                entity.addPart("gpx_file", new ByteArrayBody(gpx_content.getBytes(Charset.forName("UTF-8")),
                        "application/gpx+xml", "track.gpx"));
            } else if (gpx_path != null && new File(gpx_path).isFile()) {
                // Reached only when gpx_content is null or empty; a gpx_path that is null, missing
                // or a directory leaves gpx_file out, and the request still goes with the fields
                // alone.
                entity.addPart("gpx_file", new FileBody(new File(gpx_path)));
            }
            if (bin_path != null && new File(bin_path).isFile()) {
                // bin_file is optional on the same terms and is checked separately from the GPX
                // part.
                entity.addPart("bin_file", new FileBody(new File(bin_path)));
            }
        } catch (UnsupportedEncodingException e) {
            // AuthEntity or textBody can throw UnsupportedEncodingException; the trace is printed
            // and FAIL is returned instead of sending a partial form.
            e.printStackTrace();
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // The script name chosen by the caller selects the endpoint; everything else about the two
        // GPX uploads is the same.
        return runCommand(script, entity);
    }

    /**
     * Adds a comment with text, a photo or both to a record. The answer holds the record's
     * comments in the form getRecordComments answers, the new one last.
     */
    public RetVal addRecordComment(String rid, String comment, File photo) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        MultipartEntity entity;
        try {
            entity = AuthEntity();
            entity.addPart("rid", textBody(rid));
            // A null comment leaves the part out rather than sending empty text, so a photo-only
            // comment carries just rid and photo.
            if (comment != null) {
                entity.addPart("comment", textBody(comment));
            }
            // The photo goes only when it names an existing regular file; with no comment and no
            // usable photo, the request carries only rid.
            if (photo != null && photo.isFile()) {
                entity.addPart("photo", new FileBody(photo));
            }
        } catch (UnsupportedEncodingException e) {
            // An encoding failure while building the parts ends the call with FAIL after printing
            // the trace.
            e.printStackTrace();
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // runCommand's RetVal is returned unchanged; reading the comments out of it is up to the
        // caller.
        return runCommand(ADD_RECORD_COMMENT, entity);
    }
}
