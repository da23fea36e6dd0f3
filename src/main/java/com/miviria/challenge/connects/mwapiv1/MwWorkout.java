package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.contents.MWApi;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the reference lists of workout types and workout statuses. Like MwUser's reference
 * lists they carry no login fields; the type list is answered from the API cache while its entry is
 * valid.
 */
public class MwWorkout extends MwBase {

    private static final String GET_WORKOUT_TYPE_LIST = "getWorkoutTypeList.php";
    private static final String GET_WORKOUT_STATUS_LIST = "getWorkoutStatusList.php";

    public MwWorkout(MwPref pref) {
        super(pref);
    }

    /**
     * Cache-first under MwUser.GET_WORKOUT_TYPE_ID, keyed by the parameters sent (for example
     * "[language_id=2, type=0]"); only a successful answer is stored.
     */
    public RetVal getWorkoutTypeList(int language_id, int type) {
        RetVal cRet = new RetVal();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("language_id", String.valueOf(language_id)));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));

        String qStr = params.toString();
        MWApi api = (_cache_utils == null) ? null : _cache_utils.queryApi(MwUser.GET_WORKOUT_TYPE_ID, qStr);
        if (api == null) {
            cRet = runCommand(GET_WORKOUT_TYPE_LIST, params);
            if (cRet.isOK() && _cache_utils != null) {
                MWApi new_api = new MWApi();
                new_api.setMWApiId(MwUser.GET_WORKOUT_TYPE_ID);
                new_api.setQStr(qStr);
                new_api.setRStr(cRet.ret_str);
                _cache_utils.updateApi(new_api);
            }
        } else {
            cRet.err_type = ErrorType.OK;
            cRet.ret_str = api.getRStr();
        }

        return cRet;
    }

    /**
     * Not cached.
     */
    public RetVal getWorkoutStatusList(int language_id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("language_id", String.valueOf(language_id)));

        return runCommand(GET_WORKOUT_STATUS_LIST, params);
    }
}
