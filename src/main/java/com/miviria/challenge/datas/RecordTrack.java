/*
 * Turns the server's track list reply into RecordTrack objects. getInstances parses the "tracks"
 * array, skips entries with no targetId and returns an empty list when the reply is empty or not
 * JSON.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A route (track) offered for download: its id on the route site, its name and the URL of its
 * zipped watch file.
 */
public class RecordTrack {

    private static final String TAG = "RecordTrack";

    String targetId = "";
    String tName = "";
    String binZipPath = "";

    public String getTargetId() {
        return targetId;
    }

    public String gettName() {
        return tName;
    }

    public String getBinZipPath() {
        return binZipPath;
    }

    /**
     * {"tracks":[{"targetId":"77","tName":"...","binZipPath":"http://.../77.zip"}, ...]}. Entries
     * without a targetId are skipped. Never null.
     */
    public static ArrayList<RecordTrack> getInstances(String jsonString) {
        ArrayList<RecordTrack> list = new ArrayList<RecordTrack>();
        if (TextUtils.isEmpty(jsonString)) return list;
        try {
            // The JSONObject constructor throws on text that is not a JSON object, so the catch
            // returns the list still empty; optJSONArray gives null when "tracks" is missing or
            // not an array.
            JSONArray array = new JSONObject(jsonString).optJSONArray("tracks");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // isNull is true both for a missing key and for a JSON null, so either one
                    // drops the entry.
                    if (item == null || item.isNull("targetId")) continue;
                    RecordTrack track = new RecordTrack();
                    track.targetId = item.optString("targetId", "");
                    // isNull is checked first so a JSON null becomes an empty string rather than
                    // whatever optString makes of the null value.
                    track.tName = item.isNull("tName") ? "" : item.optString("tName", "");
                    track.binZipPath = item.isNull("binZipPath") ? "" : item.optString("binZipPath", "");
                    list.add(track);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
