package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user in a club's member list or in the invite list. The select status is local: it marks the
 * users picked for an invite.
 */
public class ClubMember extends MwUserInfo {
    private String userId;
    private String userName;
    /**
     * Role in the club; 10 is the owner, who cannot be kicked.
     */
    private int levelInClub;
    private boolean selectStatus = false;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getLevelInClub() {
        return levelInClub;
    }

    public boolean getSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(boolean selectStatus) {
        this.selectStatus = selectStatus;
    }

    /**
     * Reads the "members" array of getClubMembers.php. Never returns null: empty input, invalid
     * JSON or a missing array give an empty list. Every entry is a ClubMember.
     */
    public static ArrayList<MwUserInfo> getInstances(String json) {
        return getUsers(json, "members");
    }

    /**
     * Reads the user objects of the array named key; shared with ClubInviteInfo, whose replies
     * hold users of the same shape.
     */
    static ArrayList<MwUserInfo> getUsers(String json, String key) {
        ArrayList<MwUserInfo> users = new ArrayList<MwUserInfo>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull(key)) {
                    JSONArray array = object.getJSONArray(key);
                    for (int i = 0; i < array.length(); i++) {
                        ClubMember member = newInstance(array.getJSONObject(i));
                        if (member != null)
                            users.add(member);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    /**
     * "uid" and "name" are required, or null is returned. "icon" and "level_in_club" are
     * optional.
     */
    static ClubMember newInstance(JSONObject object) {
        ClubMember member = null;
        try {
            if (!object.isNull("uid") && !object.isNull("name")) {
                member = new ClubMember();
                // getString also turns a numeric uid into its text.
                member.userId = object.getString("uid");
                member.userName = object.getString("name");
                if (!object.isNull("icon"))
                    member.userIconPath = object.getString("icon");
                if (!object.isNull("level_in_club"))
                    member.levelInClub = object.getInt("level_in_club");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return member;
    }
}
