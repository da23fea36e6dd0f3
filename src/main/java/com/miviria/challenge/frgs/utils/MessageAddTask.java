/*
 * Posts one message to a target through MwMessage on a background thread, sending its content
 * type, text and an optional image file. It then reports a success flag and the message list
 * parsed from the server's reply to an optional callback on the UI thread. The constructor fixes
 * every request field, and the callback should be set before execute(). doInBackground fills the
 * messages field and onPostExecute reads it, relying on AsyncTask running those two steps in that
 * order.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMessage;
import com.miviria.challenge.datas.MyMessage;
import com.miviria.challenge.utils.prefs.MwPref;

import java.io.File;
import java.util.ArrayList;

public class MessageAddTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Stays null unless the server call reports OK, so a callback can receive null messages
     * together with success false.
     */
    private ArrayList<MyMessage> messages;
    private Context mContext;
    private MessageAddCallback callback = null;

    private long targetId;
    private long postType;
    private int contentType;
    private String messageContent;
    private File image;

    public interface MessageAddCallback{
        void onFinish(boolean success, ArrayList<MyMessage> messages);
    }

    public void setMessageAddCallback(MessageAddCallback callback){
        this.callback = callback;
    }

    public MessageAddTask(Context ctx, long tId, long pType, int cType, String msgContent, File image){
        this.mContext = ctx;
        this.targetId = tId;
        this.postType = pType;
        this.contentType = cType;
        this.messageContent = msgContent;
        this.image = image;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try {
            // The context must be an MWMainActivity; any other context throws ClassCastException
            // here, which the catch below turns into a false result.
            MWMainActivity mainActivity = (MWMainActivity) mContext;
            MwPref pref = mainActivity.getPref();
            if (pref != null) {
                MwMessage message = new MwMessage(pref);
                MwBase.RetVal rVal = message.addMessage(targetId, postType, contentType, messageContent, image);

                if (rVal.isOK()) {
                    ret = true;
                    // ret is set before parsing, so if getInstances throws, the task still returns
                    // true and messages stays null.
                    messages = MyMessage.getInstances(rVal.ret_str);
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
        if(callback != null)
            callback.onFinish(result, messages);
    }
}
