/*
 * Uploads trainings stored on the device to the record server and walks each one through a chain
 * of upload states. prepareUpload, called when the service is started, shows a foreground
 * notification, checks connectivity and pending work, and posts run_uploadAll to a private
 * background looper. That runnable reads a cursor of trainings and hands each to
 * doProcessTraining, which picks the next server step from the training's status, calls the step,
 * and saves the new status through providerUtils. The static Consts.isUploading flag marks a
 * running pass, and the counters failedUpNum and upTime on each training space out retries and
 * decide when to give up. Progress, results and the end of a pass go out as broadcasts limited to
 * this app's package.
 */
package com.miviria.challenge.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.miviria.challenge.MWApplication;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.FbApi;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.converts.MwBinReader;
import com.miviria.challenge.datas.converts.TrackWriter;
import com.miviria.challenge.datas.converts.TrackWriter2;
import com.miviria.challenge.datas.converts.TrackWriterFactory;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started rather than bound (onBind returns null), so callers start it with an intent and follow
 * its progress through the broadcasts it sends.
 */
public class TrainingUploadService extends Service {
    private static final Boolean DEBUG = Boolean.TRUE;
    private static final String TAG = TrainingUploadService.class.getSimpleName();

    private MyTracksProviderUtils providerUtils;
    private TrackWriter trackWriter;

    private MwRecord mwapi;
    private FbApi fbapi;
    private MwPref pref;
    private NotificationManager notificationManager;

    /**
     * 86400000 ms is 24 hours: after a failure, the retry counter is raised at most once in any
     * such window.
     */
    static	final long _FAILED_TIME_INC_THREAD = 86400000;

    /**
     * Handler on _bg_ht's looper; prepareUpload posts run_uploadAll through it so that network
     * calls run off the main thread.
     */
    Handler _bg_h;
    HandlerThread _bg_ht;

    /**
     * Set when a cursor row cannot be turned into a Training; it ends the loop over the cursor in
     * run_uploadAll.
     */
    boolean _error_occurred = false;

    /**
     * Creates and starts the thread only once; the handler is built on that thread's looper, so
     * the thread must be started before getLooper is called.
     */
    void startHandler() {
        if(_bg_ht == null) {
            _bg_ht = new HandlerThread("background_hander");
            _bg_ht.start();

            if(_bg_h == null) {
                _bg_h = new Handler(_bg_ht.getLooper()) {
                    // No message has an action; the handler is used only to post runnables onto
                    // the background thread.
                    public void handleMessage(Message aMessage) {
                        switch (aMessage.arg1) {
                            case 0: {

                            } break;
                        }
                    }
                };
            }
        }
    }

    /**
     * Looper.quit drops any runnables still queued, and both fields are cleared so a later
     * startHandler builds a fresh thread.
     */
    void stopHandler() {
        if(_bg_ht != null) {
            _bg_ht.quit();
            _bg_ht = null;
            _bg_h = null;
        }
    }

    /**
     * Returns false for a training that cannot be uploaded, and in that case marks it as given up
     * (giveup 1) and saves it, which ends the loop in doProcessTraining.
     */
    boolean checkTR(Training training, TrainingRecord tr, String from)
    {
        boolean result = true;

        if(training != null) {
            Log.e(TAG, "checkTR rid: " + training.getRid() + ", dateTime: " + training.getDateTime() + ", getInterval: " + training.getInterval() + ", getRaceOfficialTime: " + training.getRaceOfficialTime());
        }

        // A training needs a positive date time and at least one positive length: an interval or
        // an official race time. Example: dateTime 5, interval 0, officialTime 3600 passes;
        // dateTime 5 with both at 0 fails.
        if( training.getDateTime() <= 0 || (training.getInterval() <= 0 && training.getRaceOfficialTime() <= 0) ) {
            training.setTrGiveup(1);
            providerUtils.updateTraining(training);

            result = false;
        }

        Log.e(TAG, "checkTR from: " + from + ", result: " + result);
        return result;
    }

    /*
        create the record log on the SERVER
        @return val whether creating success or not
    */
    boolean createTRLog(Training training, TrainingRecord tr)
    {
        // Opens a record log on the server under a time stamp key; confirmTRLog, cancelTRLog and
        // giveupTRLog later pass the same key.
        boolean ret = false;
        int     failed_up_num = training.getFailedUpNum();
        long    failed_up_time = training.getUpTime();

        Log.e(TAG, "createTRLog");
        uploadTrackIntent("createTRLog FailedUpNum: " + failed_up_num);

        // A stored time stamp means the log was requested before, so the request is not repeated
        // and the method returns false.
        if(training.getTrTimeStamp() <= 0)
        {
            Time localTime = new Time();
            localTime.setToNow();
            // The current local time in ms becomes both the request key and the training's stored
            // time stamp.
            long time_stamp = localTime.toMillis(false);

            MwBase.RetVal	rv = mwapi.createRecordLog(time_stamp, pref.getAppVersion(), null);
            if(rv.isOK()) {
                //update the tr_status
                training.setTrTimeStamp(time_stamp);
                // Status 1 (log created) lets doProcessTraining move on to the upload step.
                training.setTrStatus(1);
                uploadTrackIntent("createTRLog updateTraining");
                providerUtils.updateTraining(training);

                ret = true;
            } else {
                uploadTrackIntent("createTRLog !rv.isOK");
                // Example: the first failure raises the count from 0 to 1 at once, since upTime is
                // 0; later ones raise it only when more than 24 h have passed. After six raises
                // the count is 6, so the next failure gives up, which takes at least five days.
                if(failed_up_num > 5) {
                    giveupTRLog(training, tr);
                } else {
                    if(failed_up_time == 0
                            || System.currentTimeMillis() - failed_up_time > _FAILED_TIME_INC_THREAD) {
                        training.setFailedUpNum(failed_up_num+1);
                        training.setUpTime(System.currentTimeMillis());
                        providerUtils.updateTraining(training);
                    }
                }
            }
        } else {
            //the request is sent before, don't send again for duplicated request
            uploadTrackIntent("createTRLog training.getTrTimeStamp > 0");
        }

        uploadTrackIntent("createTRLog ret: " + ret);

        return ret;
    }
    /**
     * Confirms the server log after the photo step; on success, status 5 together with giveup 1
     * ends this training's processing.
     */
    boolean confirmTRLog(Training training, TrainingRecord tr)
    {
        boolean ret = false;
        int     failed_up_num = training.getFailedUpNum();
        long    failed_up_time = training.getUpTime();

        //1. post to SERVER to confirm the record log
        MwBase.RetVal	rv = mwapi.confirmRecordLog(training.getTrTimeStamp());
        if(rv.isOK()) {
            // Setting giveup to 1 is what stops the loop in doProcessTraining, because status 5
            // has no case of its own.
            training.setTrStatus(5);
            training.setTrGiveup(1);
            providerUtils.updateTraining(training);

            ret = true;
        } else {
            if(failed_up_num > 5) {
                giveupTRLog(training, tr);
            } else {
                if(failed_up_time == 0
                        || System.currentTimeMillis() - failed_up_time > _FAILED_TIME_INC_THREAD) {
                    training.setFailedUpNum(failed_up_num+1);
                    training.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(training);
                }
            }
        }

        return ret;
    }
    /**
     * Cancels the server log for a training in status 4; on success it sets status 4 with giveup
     * 1, so the loop stops.
     */
    boolean cancelTRLog(Training training, TrainingRecord tr)
    {
        boolean ret = false;
        int     failed_up_num = training.getFailedUpNum();
        long    failed_up_time = training.getUpTime();

        //1. post to SERVER to cancel the record log
        MwBase.RetVal	rv = mwapi.cancalRecordLog(training.getTrTimeStamp());
        if(rv.isOK()) {
            training.setTrStatus(4);
            training.setTrGiveup(1);
            providerUtils.updateTraining(training);

            ret = true;
        } else {
            if(failed_up_num > 5) {
                giveupTRLog(training, tr);
            } else {
                if(failed_up_time == 0
                        || System.currentTimeMillis() - failed_up_time > _FAILED_TIME_INC_THREAD) {
                    training.setFailedUpNum(failed_up_num+1);
                    training.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(training);
                }
            }
        }

        return ret;
    }
    /**
     * Tells the server to drop the log keyed by the time stamp and marks the training giveup 2.
     * The server result is not checked.
     */
    boolean giveupTRLog(Training training, TrainingRecord tr)
    {
        //1. post to SERVER to cancel the record
        mwapi.giveupRecordLog(training.getTrTimeStamp());

        //2. update the trainings as Giveup=2
        training.setTrGiveup(2);
        providerUtils.updateTraining(training);

        // Always returns false, so a step that ends by giving up counts as an error in
        // doProcessTraining; giveup 2 alone would also end the loop.
        return false;
    }

    /**
     * Sends the changed record and, on success, resets the retry counters and moves the training
     * to status 2 (created), the photo step.
     */
    boolean updateTR(Training training, TrainingRecord tr)
    {
        boolean ret = false;
        int     failed_up_num = training.getFailedUpNum();
        long    failed_up_time = training.getUpTime();

        //1. post to SERVER to update the record
        MwBase.RetVal	rv = mwapi.updateTrainingRecord(tr, false);
        if(rv.isOK()) {
            training.setFailedUpNum(0);
            training.setUpTime(0);
            training.setTrStatus(2);
            providerUtils.updateTraining(training);

            ret = true;
        } else {
            // Unlike the other steps, giving up here only sets giveup 1 locally; no giveup request
            // goes to the server.
            if(failed_up_num > 5) {
                training.setTrGiveup(1);
                providerUtils.updateTraining(training);
            } else {
                if(failed_up_time == 0
                        || System.currentTimeMillis() - failed_up_time > _FAILED_TIME_INC_THREAD) {
                    training.setFailedUpNum(failed_up_num+1);
                    training.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(training);
                }
            }
        }

        return ret;
    }


    /**
     * Builds GPX text in memory from the stored track and uploads it; doProcessTraining uses this
     * for type-0 trainings that have a track id.
     */
    boolean uploadTRGPX(Training training, TrainingRecord tr)
    {
        boolean ret = false;
        int     failed_up_num = training.getFailedUpNum();
        long    failed_up_time = training.getUpTime();

        //1. post to SERVER
        uploadTrackIntent("uploadTRGPX newWriter2");
        TrackWriter2	trackWriter2 = TrackWriterFactory.newWriter2(this,
                providerUtils, training,
                TrackWriterFactory.TrackFileFormat.GPX);
        trackWriter2.writeTrack();


        // A null string means no GPX could be built; nothing is sent and the method returns false.
        String gpxContent = trackWriter2.getTrackString();
        if(gpxContent != null) {
            //wait 1 min between uploads
            if(checkTrainingUpTime(failed_up_time, 60000) == true) {
                training.setUpTime(System.currentTimeMillis());

                uploadTrackIntent("uploadTRGPX create by gpxContent");

                MwBase.RetVal rv = mwapi.createTrainingRecordByGPXNew(tr, "",
                        training.getTimeDiff(),
                        training.getTrTimeStamp(),
                        "",
                        gpxContent);

                uploadTrackIntent("rv: " + rv.ret_str);
                uploadTrackIntent("--------------------------------------------------");

                if(rv.isOK()) {
                    try {
                        JSONObject jobj = new JSONObject(rv.ret_str);
                        // A success without record_id is treated as unusable, and the server log
                        // is given up.
                        if(jobj.isNull("record_id") == false) {
                            tr._id = jobj.getString("record_id");
                            training.setRid(tr._id);

                            ret = true;

                            training.setFailedUpNum(0);
                            training.setUpTime(0);
                            training.setTrStatus(2);
                            providerUtils.updateTraining(training);

                            pref.setLastUploadTrainingId(training.getId());
                            ret = true;
                        } else {
                            //the uploaded item should remove at SERVER
                            giveupTRLog(training, tr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The server reporting that the record already exists ends the training the
                    // same way as too many failures.
                    if(rv.isRecordAlreadyExist()) {
                        giveupTRLog(training, tr);
                    } else {
                        if(failed_up_num > 5) {
                            giveupTRLog(training, tr);
                        } else {
                            // The same 24-hour rule as the other steps, here through
                            // checkTrainingUpTime.
                            if(checkTrainingUpTime(failed_up_time, 86400000) == true) {
                                training.setFailedUpNum(failed_up_num+1);
                                training.setUpTime(System.currentTimeMillis());
                                providerUtils.updateTraining(training);
                            }
                        }
                    }
                }
            }

        } else {
            uploadTrackIntent("uploadTRGPX gpxContent null");
        }

        uploadTrackIntent("uploadTRGPX result: " + ret);

        return ret;
    }

    /**
     * True when no attempt has been recorded (0) or more than period ms have passed. Example:
     * period 60000 with the last attempt 30 s ago gives false; 90 s ago gives true.
     */
    private boolean checkTrainingUpTime(long failed_up_time, long period) {
        long currentTime = System.currentTimeMillis();
        if(failed_up_time == 0
                || currentTime - failed_up_time > period) {
            return true;
        } else {
            return false;
        }
    }

    /*
        upload the training to the SERVER
        @return val whether uploading success or not
    */
    boolean uploadTR(Training training, TrainingRecord tr)
    {
        // Uploads the record fields without a track; doProcessTraining uses it for type-0
        // trainings whose track id is not positive.
        boolean	ret = false;

        int     failed_up_num = training.getFailedUpNum();
        long    failed_up_time = training.getUpTime();

        //wait 1 min for uploading server
        if(checkTrainingUpTime(failed_up_time, 60000) == true) {
            // Marks the attempt time in memory; it reaches storage only when a later branch calls
            // updateTraining.
            training.setUpTime(System.currentTimeMillis());

            //1. post to SERVER
            MwBase.RetVal rv = mwapi.createTrainingRecord(tr, training.getTimeDiff(), training.getTrTimeStamp());
            if(rv.isOK()) {
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(rv.ret_str);
                    // A missing record_id or an unreadable response returns false before any saved
                    // state changes.
                    if(jobj.isNull("record_id") == false) {
                        tr._id = jobj.getString("record_id");
                        training.setRid(tr._id);
                    } else {
                        return false;
                    }
                } catch (JSONException e) {
                    return false;
                }

                //update the training
                training.setFailedUpNum(0);
                training.setUpTime(0);
                training.setTrStatus(2);
                providerUtils.updateTraining(training);

                pref.setLastUploadTrainingId(training.getId());

                ret = true;
            } else {
                if(rv.isRecordAlreadyExist()) {
                    giveupTRLog(training, tr);
                } else {
                    if(failed_up_num > 5) {
                        giveupTRLog(training, tr);
                    } else {
                        if(checkTrainingUpTime(failed_up_time, 86400000) == true) {
                            training.setFailedUpNum(failed_up_num+1);
                            training.setUpTime(System.currentTimeMillis());
                            providerUtils.updateTraining(training);
                        }
                    }
                }
            }
        }

        return ret;
    }

    /*
        upload the training (MyWatch file) to the SERVER
        @return val whether uploading success or not
    */
    boolean uploadTRByMyWatch(Training training, TrainingRecord tr) {
        // Handles trainings from the watch: reads the binary file at the training's extra path,
        // converts it to a GPX file, and uploads both.
        boolean	ret = false;
        debugUploadStatus("uploadTRByMyWatch start\n");
        Log.e(TAG, "uploadTRByMyWatch start");
        if(training != null) {
            Log.e(TAG, "uploadTRByMyWatch training: " + training.getId());
        }
        int     failed_up_num = training.getFailedUpNum();
        long    failed_up_time = training.getUpTime();

        // MwBinReader needs the context set before readFile is called.
        MwBinReader binReader = new MwBinReader();
        binReader.setContext(this);

        Log.e(TAG, "uploadTRByMyWatch failed_up_num: " + failed_up_num + ", uptime: " + failed_up_time) ;

        //wait 1 min for uploading server
        if(checkTrainingUpTime(failed_up_time, 60000) == true) {
            String	bin_path = training.getTrExtraPath();
            Log.e(TAG, "uploadTRByMyWatch bin_path: " + bin_path) ;
            // A true result from readFile ends the attempt without any upload; only a false result
            // goes on to conversion.
            if(binReader.readFile(bin_path) == true) {
                debugUploadStatus("uploadTRByMyWatch readFile Exception!\n");
                Log.e(TAG, "uploadTRByMyWatch readFile Exception!") ;
            } else {
                // The GPX file path is derived from the training's date time by the preferences
                // helper.
                String	gpx_path = pref.newTrackGPXPath(training.getDateTime()) ;

                Log.e(TAG, "uploadTRByMyWatch newTrackGPXPath: " + gpx_path) ;

                if(binReader.writeGPx(gpx_path) == true) {
                    debugUploadStatus("uploadTRByMyWatch writeGPx ok.\n");
                    if(binReader.isMultiSport() == true) {
                        tr.isMultiSport = true;
                    }
                    //type 18: MyWatch
                    tr._upload_type = "18";

                    training.setUpTime(System.currentTimeMillis());

                    // The upload gets the GPX file path, time offset, log time stamp and the
                    // binary file path.
                    MwBase.RetVal	rv = mwapi.createTrainingRecordByGPX(tr, gpx_path, training.getTimeDiff(), training.getTrTimeStamp(), bin_path);
                    if(rv.isOK()) {
                        debugUploadStatus("uploadTRByMyWatch create api ok.\n");

                        JSONObject jobj = null;
                        try {
                            jobj = new JSONObject(rv.ret_str);
                            if(jobj.isNull("record_id") == false) {
                                // pass the raw response to the UI for parsing
                                uploadRecordDone(rv.ret_str);

                                tr._id = jobj.getString("record_id");
                                training.setRid(tr._id);

                                //update the training
                                training.setFailedUpNum(0);
                                training.setUpTime(0);
                                training.setTrStatus(2);
                                providerUtils.updateTraining(training);
                            } else {
                                // Without record_id the rid becomes "0" and status becomes 2 on
                                // the in-memory object only; doProcessTraining reads that status
                                // and moves on to the photo step.
                                training.setRid("0");

                                training.setFailedUpNum(0);
                                training.setUpTime(0);
                                training.setTrStatus(2);
                            }

                            // Any readable response with an OK result counts as success, with or
                            // without record_id.
                            ret = true;
                        } catch (JSONException e) {
                            // invalid response, ret stays false
                        }
                    } else {
                        if(rv.isRecordAlreadyExist()) {
                            giveupTRLog(training, tr);
                        } else {
                            if(failed_up_num > 5) {
                                giveupTRLog(training, tr);
                            } else {
                                if(checkTrainingUpTime(failed_up_time, 86400000) == true) {
                                    training.setFailedUpNum(failed_up_num+1);
                                    training.setUpTime(System.currentTimeMillis());
                                    providerUtils.updateTraining(training);
                                }
                            }
                        }
                    }
                } else {
                    debugUploadStatus("uploadTRByMyWatch writeGPx false!\n");
                    Log.e(TAG, "uploadTRByMyWatch writeGPx false!") ;
                }
            }
        } else {
            debugUploadStatus("uploadTRByMyWatch checkTrainingUpTime false!\n");
            Log.e(TAG, "uploadTRByMyWatch checkTrainingUpTime false!") ;
        }

        debugUploadStatus("uploadTRByMyWatch done.\n");
        Log.e(TAG, "uploadTRByMyWatch done. result: " + ret) ;

        return ret;
    }

    /*
        upload the training to the FB
        @return val whether uploading success or not
    */
    boolean uploadFB(Training training, TrainingRecord tr)
    {
        // Publishes the training through FbApi and always reports success; doProcessTraining
        // ignores the result.
        fbapi.publishTraining(training);
        return true;
    }

    /*
        upload the training photos to the SERVER
        @return val whether uploading success or not
    */
    boolean uploadPhoto(Training training, TrainingRecord tr)
    {
        // Goes through the record's photos until the first creation fails: a photo without id is
        // created, a flagged one is deleted, and any other one has its description and rotation
        // updated.
        boolean ret = true;
        boolean	has_failed = false;
        int     failed_up_num = training.getFailedUpNum();
        long    failed_up_time = training.getUpTime();

        for(int i = 0 ;
            i < tr.photoNum() && has_failed == false;
            i++) {
            PhotoItem _item = tr._photos.get(i);
            // Only a failed creation stops the loop; delete and update results are not checked.
            if(_item._id == null || TextUtils.isEmpty(_item._id))
            {
                MwBase.RetVal rv = mwapi.createRecordPhoto(tr._id, _item, false);
                if(rv.isOK() == false) has_failed = true;
            } else {
                if(_item._is_del == true)
                {
                    mwapi.deleteRecordPhoto (_item._id);

                } else {
                    mwapi.updateRecordPhotoNew (_item._id, _item.description,
                            _item.rotateValue);
                }
            }
        }

        // One failed creation sends the training into the same retry counting as the other steps.
        if(has_failed == true) {
            // Past five recorded failures the training still moves to status 3 and true is
            // returned, so the confirm step runs without the remaining photos.
            if(failed_up_num > 5) {
                training.setFailedUpNum(0);
                training.setUpTime(0);
                training.setTrStatus(3);
                providerUtils.updateTraining(training);
            } else {
                if(failed_up_time == 0
                        || System.currentTimeMillis() - failed_up_time > _FAILED_TIME_INC_THREAD ) {
                    training.setFailedUpNum(failed_up_num+1);
                    training.setUpTime(System.currentTimeMillis());
                    providerUtils.updateTraining(training);
                }

                ret = false;
            }
        } else {
            training.setFailedUpNum(0);
            training.setUpTime(0);
            training.setTrStatus(3);
            providerUtils.updateTraining(training);
        }

        return ret;
    }




    /*
        process the training through its upload states
        @return val whether an error stopped the processing
    */
    boolean doProcessTraining(Training training) {
        // Runs server steps on one training until a step fails, the training is given up, or its
        // status reaches 100. Example for type 0 with a track: status 0 goes to createTRLog (then
        // 1), uploadTRGPX (2), uploadPhoto (3), and confirmTRLog, which sets giveup 1 and ends the
        // loop.
        boolean	err = false;
        TrainingRecord tr = toTrainingRecord(training);

        int tr_type = training.getTrType();
        int tr_status = training.getTrStatus();

        uploadTrackIntent("doProcessTraining type: " + tr_type + ", status: " + tr_status);

        if(DEBUG) Log.e(TAG, "doProcessTraining err>> " + err + ", getTrGiveup>> " + training.getTrGiveup() + ", tr_status>> " + tr_status);

        // Each step must change the status, set a giveup value, or return false; the loop goes on
        // only as long as one of these keeps moving it forward.
        while (err == false
                && training.getTrGiveup() == 0
                && tr_status != 100) {
            if(DEBUG) Log.e(TAG, "doProcessTraining tr_type>> " + tr_type);

            // Type 2 marks an edit of an existing record, which skips the log steps and goes from
            // added straight to updateTR.
            if(tr_type != 2) {
                switch (tr_status) {
                    case 0: { ///* state_added
                        if(checkTR(training, tr, "L: 582")) {
                            err = !createTRLog(training, tr);
                        }
                    } break;
                    case 1: { ///* state_log_created
                        if(checkTR(training, tr, "L: 587")) {
                            switch (tr_type) {
                                case 0: {
                                    // A positive track id means the points are in the local track
                                    // store and are exported as GPX; otherwise only the record
                                    // fields are sent.
                                    if(training.getTrackId() > 0) {
                                        err = !uploadTRGPX(training, tr);
                                    } else {
                                        err = !uploadTR(training, tr);
                                    }
                                } break;
                                case 1: { //ble
                                    err = !uploadTRByMyWatch(training, tr);
                                } break;
                                case 2: { //update
                                    err = !updateTR(training, tr);
                                } break;
                            }

                            // Publishing happens only after a successful upload and when the
                            // training asks for it through a positive FBUp value.
                            if(err == false && training.getFBUp() > 0) {
                                uploadFB(training, tr);
                            }
                        }
                    } break;
                    case 2: { ///* state_created
                        err = !uploadPhoto(training, tr);
                    } break;
                    case 3: { ///* state_photo_uploaded
                        err = !confirmTRLog(training, tr);
                    } break;
                    case 4: { ///* state_cancel_act
                        err = !cancelTRLog(training, tr);
                    } break;
                    case 100: {
                        err = true;
                    } break;
                }
            } else {	// tr_type 2: update
                // In type 2 a failed check counts as an error, whereas type 0 and 1 rely on the
                // giveup value that checkTR sets.
                switch (tr_status) {
                    case 0: { ///* state_added
                        if(checkTR(training, tr, "L: 562")) {
                            err = !updateTR(training, tr);
                        } else {
                            err = true;
                        }
                    } break;
                    case 2: { ///* state_created
                        err = !uploadPhoto(training, tr);
                    } break;
                    case 3: { ///* state_photo_uploaded
                        // Photos are the last step of an edit, so the training is simply marked
                        // done with giveup 1.
                        training.setTrGiveup(1);
                        providerUtils.updateTraining(training);
                    } break;
                    case 100: {
                        err = true;
                    } break;
                }
            }

            // The next status is read back from the training object, which the steps have changed
            // in memory.
            tr_status = training.getTrStatus();
        }

        return err;
    }


    /**
     * Posted to the background looper, so the server calls, cursor reads and storage writes below
     * run on that thread.
     */
    private Runnable run_uploadAll = new Runnable() {
        @Override
        public void run() {
            // Only one pass runs at a time: the static flag is set here and cleared only in
            // stopService.
            if( isConnect() && Consts.isUploading == false ) {
                // set the status to upload started.
                Consts.isUploading = true;

                // notify listeners that uploading started
                sendIntent("upload_start");
                uploadTrackIntent ("--------------------------------------------------");

                // scan all records that need to upload
                Cursor cursor = providerUtils.getUploadTrainingCursor ();

                if(DEBUG) Log.e(TAG, "getUploadTrainingCursor>> " + cursor);
                if(cursor != null) {
                    int num = cursor.getCount();
                    uploadTrackIntent ("getUploadTrainingCursor: " + num);

                    // Between trainings the loop checks the connection again and stops at a failed
                    // read; a single training's error does not stop the pass.
                    if(cursor.moveToFirst()) {
                        do {
                            Training training = providerUtils.getTrainingByCursor(cursor);

                            if(DEBUG) Log.e(TAG, "getTrainingByCursor>> " + training);
                            // A row that cannot be turned into a Training ends the whole pass, not
                            // just that row.
                            if(training == null) {
                                _error_occurred = true;
                                break;
                            }

                            // The returned error flag is ignored here; it only ends the loop for
                            // that one training.
                            doProcessTraining(training);

                        } while (isConnect() && !_error_occurred && cursor.moveToNext());
                    }

                    // Closed after the loop, including when it ends early.
                    cursor.close();
                } else {
                    uploadTrackIntent ("getUploadTrainingCursor null!");
                }
            }

            // Runs after every post of this runnable, including when the guard above skipped the
            // pass.
            stopService();
        }
    };

    /**
     * Reads the first column of the count query and only broadcasts it as a status line.
     */
    private void checkTrainingTable() {
        Cursor trainingsCurosr = providerUtils.countTrainingCursor();
        trainingsCurosr.moveToFirst();
        int count = trainingsCurosr.getInt(0);
        trainingsCurosr.close();
        uploadTrackIntent ("countTraining: " +count);
    }

    /**
     * The status itself is the intent action, for example "upload_start"; setting the package
     * keeps the broadcast inside this app.
     */
    private void sendIntent(String status) {
        if(DEBUG) Log.e(TAG, "sendIntent>> " + status);
        Intent intent = new Intent ();
        intent.setAction (status);
        intent.setPackage (getPackageName());
        sendBroadcast (intent);
    }

    /**
     * Sends a free-form progress line under the UPLOAD_TRACK_STATUS action and extra key.
     */
    private void uploadTrackIntent(String status) {
        Intent intent = new Intent ();
        intent.setAction ("UPLOAD_TRACK_STATUS");
        intent.putExtra ("UPLOAD_TRACK_STATUS", status);
        intent.setPackage (getPackageName());
        sendBroadcast (intent);
    }

    /**
     * Sends the raw server response on only when error_type is 0 and both record_id and
     * datetime_utc are present. A missing error_type makes getInt throw, which is caught, and
     * nothing is sent.
     */
    private void uploadRecordDone(String status) {
        Log.e(TAG, "uploadRecordDone: " + status);
        try {
            JSONObject jobj = new JSONObject(status);
            if (jobj.getInt("error_type") == 0) {
                if (jobj.isNull("record_id") == false
                    && jobj.isNull("datetime_utc") == false) {

                    Intent intent = new Intent();
                    intent.setAction("UPLOAD_RECORD_STATUS");
                    intent.putExtra("UPLOAD_RECORD_STATUS", status);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //Notification related
    private static final String CHANNEL_ID = "mw_upload";
    private static final long TIME_INTERVAL = (long) 60000;

    /**
     * Creates the high-importance channel once on Android O and later, then posts notification
     * 0x01 and makes the service run in the foreground with that same id.
     */
    public void showNotification() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            Log.e(TAG, "getNotificationChannel id: " + CHANNEL_ID + ", mChannel: " + mChannel);
            // The channel is created only when it does not exist yet, so later calls reuse it.
            if(mChannel == null) {
                String channelId = CHANNEL_ID;
                String channelName = CHANNEL_ID;

                int importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel (channelId, channelName, importance);

                notificationManager.createNotificationChannel (mChannel);
                Log.e (TAG, "createNotificationChannel id: " + CHANNEL_ID);
            }
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext(), CHANNEL_ID);

        mBuilder.setSmallIcon (R.drawable.upload_64);
        mBuilder.setContentTitle(getString (R.string.app_name ));
        mBuilder.setContentText(getString (R.string.upload_your_records));
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(true);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MWApplication.class), 0);
        mBuilder.setContentIntent(contentIntent);

        Notification notification = mBuilder.build();
        // notify and startForeground use the same id, so a single notification is shown.
        notificationManager.notify(0x01, notification);

        startForeground(0x01, notification);
    }

    /**
     * Removes every notification this app has posted, not only the upload one.
     */
    public void stopNotification() {
        notificationManager.cancelAll();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(TAG, "onCreate");

        // Everything set up here is used by prepareUpload, which runs after onCreate.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The background thread must exist before prepareUpload, which falls back to stopping the
        // service when _bg_h is null.
        startHandler();

        providerUtils = MyTracksProviderUtils.Factory.get(this);
        pref = new MwPref(this);
        mwapi = new MwRecord(pref);
        fbapi = new FbApi(this, pref);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopHandler();
    }

    /**
     * Each start runs prepareUpload; a second start while a pass runs adds another post, and that
     * post's runnable skips the pass because of the isUploading flag.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: " + startId);
        prepareUpload();
        // START_NOT_STICKY: a service killed by the system is not restarted until it is started
        // again.
        return START_NOT_STICKY;
    }

    /**
     * Because onStartCommand is overridden without calling super, the framework's default route
     * from onStartCommand to onStart is not taken.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e(TAG, "onStart: " + startId);
        prepareUpload();
    }

    void prepareUpload() {
        // The notification goes up first so the service is in the foreground before any early stop
        // below.
        showNotification();
        checkTrainingTable();

        // Asks the provider whether any training still waits for upload.
        boolean ret = providerUtils.needToUpload();
        Log.e(TAG, "onStart isConnect>> " + isConnect() + ", needToUpload>> " + ret + ", handle>> " + _bg_h);

        if( isConnect() && ret == true
                && _bg_h != null ) {
            // The upload runs on the background looper because network calls cannot run on the
            // main thread, where onStartCommand is called. If anything is missing, each reason is
            // broadcast and the service stops at once, unless a pass is still running.
            _bg_h.post (run_uploadAll);
        } else {
            if( !isConnect() ) {
                uploadTrackIntent("Check connection!");
            }
            if( ret == false ) {
                uploadTrackIntent("needToUpload: false!");
            }
            if( _bg_h == null ) {
                uploadTrackIntent("BACKGROUND_HANDLE null!");
            }
            // When a pass is running, its own runnable stops the service at the end, so the
            // service is not stopped here.
            if( Consts.isUploading == false ) {
                stopService();
            }
        }
    }

    /**
     * Clears the upload flag before the "upload_finish" broadcast, removes the notification, and
     * ends the service.
     */
    void stopService() {
        Consts.isUploading = false;

        sendIntent("upload_finish");
        stopNotification();
        stopSelf();
    }


    /**
     * Wraps the stored training in the TrainingRecord sent to the server API.
     */
    TrainingRecord toTrainingRecord(Training training) {
        TrainingRecord tr = new TrainingRecord(training);

        return tr;
    }

    /**
     * Writes the training's track to a GPX file at a path derived from train_time and returns that
     * path. It returns null for a null training or when the writer reports failure.
     */
    String exportTrackGPX(Training training, long train_time) {
        String	gpxPath = null;

        if(training != null) {
            final String path = pref.newTrackGPXPath(train_time);

            trackWriter = TrackWriterFactory.newWriter(this,
                    providerUtils, training,
                    TrackWriterFactory.TrackFileFormat.GPX, path);

            // When the factory returns no writer, nothing is written, but the path is still
            // returned.
            if(trackWriter != null) {
                trackWriter.writeTrack();
                if (!trackWriter.wasSuccess()) {
                    return gpxPath;
                }
            }

            gpxPath = path;
        }

        return gpxPath;
    }

    /**
     * Counts a network as available when the active one is connected or connecting; with no active
     * network it returns false.
     */
    boolean isConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Progress lines for the watch upload path, sent under the DEBUG_BLE_STATUS action and extra
     * key.
     */
    private void debugUploadStatus(String status) {
        Intent intent = new Intent();
        intent.setAction ("DEBUG_BLE_STATUS");
        intent.putExtra ("DEBUG_BLE_STATUS", status);
        intent.setPackage (getPackageName());
        sendBroadcast (intent);
    }
}
