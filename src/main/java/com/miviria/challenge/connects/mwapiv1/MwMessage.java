/*
 * Sends, reads and deletes user messages through the older runCommand entry point, which takes an
 * endpoint name with no base URL. getMessage, getMessageUnread and deleteMessage follow one
 * pattern: they check the credentials in _mw_pref and return FAIL if any is missing, then add
 * parameters to AuthPairs. addMessage instead builds a multipart entity with its own auth, token
 * and uid parts so that an image file can be attached.
 */
package com.miviria.challenge.connects.mwapiv1;

import android.util.Log;

import com.miviria.challenge.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class MwMessage extends MwBase {

    /**
     * Endpoint names passed straight to runCommand; unlike the store requests, no base URL
     * argument accompanies them.
     */
    private static final String MESSAGE_ADD = "addMessage.php";
    private static final String MESSAGE_GET = "getMessage.php";
    private static final String GET_MESSAGE_UNREAD = "getMessageUnread.php";
    private static final String DELETE_MESSAGE = "deleteMessage.php";

    public MwMessage(MwPref pref) {

        super(pref);
    }

    /**
     * Sends one message as multipart form data so that an image file can travel with the text.
     * As in the other methods, missing credentials return FAIL before the parts are built.
     */
    public RetVal addMessage( long target_id,long receiver_type,int content_type,String content,File image_file) {

        Log.d(TAG, "addMessage target_id>> "+target_id +
                ", receiver_type>> "+receiver_type+
                ", content_type>> "+content_type+
                ", content>> "+content+
                ", image>> "+image_file);


        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            RetVal fail = new RetVal();
            fail.err_type = ErrorType.FAIL;
            return fail;
        }

        // Authentication is placed first as three string parts, built from getAuth,
        // getToken(signature, password) and the uid.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            entity.addPart("auth", new StringBody(getAuth()));
            entity.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            entity.addPart("uid", new StringBody(_mw_pref.getUid()));
            entity.addPart("target_id", new StringBody(String.valueOf(target_id)));
            entity.addPart("receiver_type", new StringBody(String.valueOf(receiver_type)));
            entity.addPart("content_type", new StringBody(String.valueOf(content_type)));
            // The content part is optional: with null content no content part is added, so a
            // message can carry only an image.
            if(content!=null) {
                String send_content;
                // messages to this account carry the device info as well
                if(target_id==490373L){
                    send_content=content+"\n"+"\n"+_mw_pref.getDeviceInfo();
                }else{
                    send_content=content;
                }

                // Content is the only part given an explicit text/plain UTF-8 charset; the other
                // string parts use the StringBody constructor without one.
                entity.addPart("content", new StringBody(send_content,"text/plain", Charset.forName("UTF-8")));
            }
            // The image part is added only when image_file names an existing regular file. A
            // missing path or a directory sends the message without any image part and raises no
            // error.
            if(image_file!=null && image_file.isFile()) {
                entity.addPart("image", new FileBody(image_file));
            }
            return runCommand(MESSAGE_ADD,entity);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RetVal ret = new RetVal();
        ret.err_type = ErrorType.OK;


        return ret;
    }

    /**
     * All five numeric arguments are sent as decimal text; start_date and end_date are passed
     * exactly as the caller supplies them.
     */
    public RetVal getMessage( long target_id,long receiver_type,long start_date,long end_date,long limit) {
        RetVal ret;

        Log.d(TAG, "getMessage target_id>> "+target_id +
                                ", receiver_type>> "+receiver_type+
                                ", start_date>> "+start_date+
                                ", end_date>> "+end_date+
                                ", limit>> "+limit);


        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("target_id", String.valueOf(target_id)));
        pairs.add(new BasicNameValuePair("receiver_type", String.valueOf(receiver_type)));
        pairs.add(new BasicNameValuePair("start_date", String.valueOf(start_date)));
        pairs.add(new BasicNameValuePair("end_date", String.valueOf(end_date)));
        pairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));


        return runCommand(MESSAGE_GET, pairs);
    }

    public RetVal getMessageUnread(boolean full_list) {
        RetVal ret;

        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // full_list is sent only when true; false omits the parameter instead of sending "false".
        if(full_list){

            pairs.add(new BasicNameValuePair("full_list", "true"));
        }

        return runCommand(GET_MESSAGE_UNREAD, pairs);
    }

    /**
     * Identifies the messages to delete by target_id alone, sent as decimal text.
     */
    public RetVal deleteMessage(long target_id) {

        RetVal ret;

        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("target_id", String.valueOf(target_id)));

        return runCommand(DELETE_MESSAGE, pairs);
    }
}
