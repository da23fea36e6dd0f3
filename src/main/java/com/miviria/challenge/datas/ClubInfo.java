package com.miviria.challenge.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A club's settings as returned by getClubInfo.php, copied into the Group by ClubGetInfoTaskNew.
 * The same reply also carries "club_name", "club_member_num" (read by the message screen) and the
 * "friends" that can be invited (ClubInviteInfo).
 */
public class ClubInfo {
    private String clubPermission;
    private String clubAttribute;
    private int clubChildNumber;

    public String getClubPermission() {
        return clubPermission;
    }

    public String getClubAttribute() {
        return clubAttribute;
    }

    public int getClubChildNumber() {
        return clubChildNumber;
    }

    /**
     * Reads the settings from the root object. Returns null for empty input or invalid JSON;
     * missing keys leave null strings and a child count of 0.
     */
    public static ClubInfo getInstancesNew(String json) {
        ClubInfo info = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject club = new JSONObject(json);
                info = new ClubInfo();
                if (!club.isNull("club_permission"))
                    info.clubPermission = club.getString("club_permission");
                if (!club.isNull("club_attribute"))
                    info.clubAttribute = club.getString("club_attribute");
                if (!club.isNull("club_child_number"))
                    info.clubChildNumber = club.getInt("club_child_number");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
