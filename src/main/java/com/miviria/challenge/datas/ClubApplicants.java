/*
 * Parses the club applicant reply into ClubApplicants objects that callers read through the
 * getters. The fields are set only inside getInstances, so every instance comes from a parsed
 * entry.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user waiting for approval to join a club (getClubApplicant.php).
 */
public class ClubApplicants {
    private String uid;
    private String name;
    private String icon;

    /**
     * Reads the "applicants" array. Never returns null: empty input, invalid JSON or a missing
     * array give an empty list. "uid" and "name" are required.
     */
    public static ArrayList<ClubApplicants> getInstances(String json) {
        ArrayList<ClubApplicants> instances = new ArrayList<ClubApplicants>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("applicants")) {
                    JSONArray array = object.getJSONArray("applicants");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        // An entry lacking either key is skipped rather than failing the whole
                        // list; for example, an entry without a name is left out and the loop goes
                        // on.
                        if (!entry.isNull("uid") && !entry.isNull("name")) {
                            ClubApplicants applicant = new ClubApplicants();
                            // getString also accepts a numeric uid and returns it as text.
                            applicant.uid = entry.getString("uid");
                            applicant.name = entry.getString("name");
                            if (!entry.isNull("icon"))
                                applicant.icon = entry.getString("icon");
                            instances.add(applicant);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSON error, such as an array entry that is not an object, ends the loop, but
                // applicants added before it are still returned.
                e.printStackTrace();
            }
        }
        return instances;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
