/*
 * Fetches one record's detail by running a caller-chosen API command with auth, token, uid and
 * record_id parameters. It returns the response text as the task result; no onPostExecute is
 * overridden.
 */
package com.miviria.challenge.frgs.utils;

import android.os.AsyncTask;

import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class getDetailRecordTask extends AsyncTask<Void, Void, String> {
    MwPref _pref;
    List<NameValuePair> _pairs;
    String _api_name;
    
    public getDetailRecordTask(MwPref pref, String api_name, String rid) {
        super();
        _pref = pref;
        _api_name = api_name;
        
        // The parameter list is built once in the constructor, on the caller's thread; the token
        // comes from the pref's signature and password.
        _pairs = new ArrayList<NameValuePair>();
        _pairs.add(new BasicNameValuePair("auth", MwBase.getAuth()));
        _pairs.add(new BasicNameValuePair("token", MwBase.getToken(_pref.getSignature(), _pref.getPassword())));               
        _pairs.add(new BasicNameValuePair("uid", _pref.getUid()));
        _pairs.add(new BasicNameValuePair("record_id", rid));
    }

    @Override
    protected String doInBackground(Void... params) {
        MwBase.RetVal result = new MwBase(_pref).runCommand(_api_name, _pairs);
        
        // A failed command yields an empty string rather than null.
        return (result.isOK() ? result.ret_str : "");
    }
}
