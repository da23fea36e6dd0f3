/*
 * Requests workout initialisation data for a workout type and packs the first item of the JSON
 * reply into a byte array for the callback. doInBackground reaches the preferences through
 * MWMainActivity, calls MwUser.initGomoreWorkout, and on an OK reply passes the reply string to
 * parseInitWorkout. The bytes are kept in the initBytes field, and onPostExecute hands that field
 * to TaskCallback together with the success flag.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitGomoreWorkoutTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "InitGomoreWorkoutTask";
    private Context mContext;
    private String workoutType = null;
    /**
     * Assigned only when parseInitWorkout returns bytes, so it stays null on every other path.
     */
    private byte[] initBytes;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result, byte[] initBytes);
    }

    public InitGomoreWorkoutTask(Context context, String w) {
        this.mContext = context;
        this.workoutType = w;
    }

    public void setupTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean ret  = false;
        try {
            MWMainActivity activity = (MWMainActivity)mContext;
            MwPref pref = activity.getPref();
            if(pref != null) {
                MwUser user = new MwUser(pref);
                MwBase.RetVal retVal = user.initGomoreWorkout(workoutType);
                ret = false;
                if(retVal.isOK()) {
                    // The flag reflects only the server call: it is already true here, so a later
                    // parse failure still reports true with initBytes null.
                    ret = true;
                    byte[] ret_bytes = parseInitWorkout(retVal.ret_str);
                    if(ret_bytes != null)
                        initBytes = ret_bytes;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds the buffer in a fixed order: the type code and the maximum heart rate as 4 bytes each
     * from Consts.byteDataInt, then stamina, aerobic and anaerobic values through
     * Consts.byteDataFloat, then the Base64-decoded checksum_01 text. Returns null when "data" is
     * missing or null, when any of the six keys is missing or null, or when JSON parsing fails.
     */
    private byte[] parseInitWorkout(String data){
        byte[] ret_bytes = null;
        try{
            JSONObject reader = new JSONObject(data);
            if( !reader.isNull("data") ) {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();

                JSONArray array = reader.getJSONArray("data");
                if (array != null) {
                    // Only the first element is read; an empty array makes getJSONObject(0) throw
                    // JSONException, which the outer catch turns into a null result.
                    JSONObject item = array.getJSONObject(0);
                    if (!item.isNull("type_id") &&
                            !item.isNull("heartrate_max") &&
                            !item.isNull("stamina_level") &&
                            !item.isNull("prev_aerobic_ptc") &&
                            !item.isNull("prev_anaerobic_ptc") &&
                            !item.isNull("checksum_01")) {

                        String typeStr = item.getString("type_id");
                        int type = 0;
                        // "cycle" and "indoorcycle" map to 1 and every other type_id string maps
                        // to 0, so for example "run" is written as 0.
                        if (typeStr.equals("cycle") || typeStr.equals("indoorcycle")) type = 1;
                        int hrMax = item.getInt("heartrate_max");
                        // JSON doubles are narrowed to float before packing, so any precision
                        // beyond float is lost.
                        float stamina = Double.valueOf(item.getDouble("stamina_level")).floatValue();
                        float ptc_aerobic = Double.valueOf(item.getDouble("prev_aerobic_ptc")).floatValue();
                        float ptc_anaerobic = Double.valueOf(item.getDouble("prev_anaerobic_ptc")).floatValue();
                        String checkSum = item.getString("checksum_01");

                        byte[] typeBA = Consts.byteDataInt(type, 4);
                        byte[] hrmaxBA = Consts.byteDataInt(hrMax, 4);
                        byte[] staminaBA = Consts.byteDataFloat(stamina);
                        byte[] ptcAerobicBA = Consts.byteDataFloat(ptc_aerobic);
                        byte[] ptcAnaerobicBA = Consts.byteDataFloat(ptc_anaerobic);
                        byte[] decodeBA = checkSum.getBytes();

                        try {
                            bao.write(typeBA);
                            bao.write(hrmaxBA);
                            bao.write(staminaBA);
                            bao.write(ptcAerobicBA);
                            bao.write(ptcAnaerobicBA);
                            // Base64.decode throws IllegalArgumentException on malformed text;
                            // that is not a JSONException, so it propagates to doInBackground's
                            // catch, leaving the task result true and initBytes null.
                            bao.write(Base64.decode(decodeBA, Base64.DEFAULT));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        ret_bytes = bao.toByteArray();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret_bytes;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // initBytes is non-null only if parsing succeeded, whatever aBoolean says.
        if(callback != null) callback.onFinish(aBoolean, initBytes);
    }
}
