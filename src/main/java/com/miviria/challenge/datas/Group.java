package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A club. Parsed from club lists and from getClub.php's "club_info"; the create and setup screens
 * also fill one by hand (name, privacy, background photo, invite ids) before it is sent.
 */
public class Group {
    private String club_id;
    private String name;
    private String club_logo;
    private long club_member_num;
    private String club_permission;
    private String club_property;
    private String club_pw;
    private int club_total_distance;
    /**
     * The user's role in the club: 2 is an invitation not yet answered, 10 the owner.
     */
    private int level_in_club;
    private int child_number;
    /**
     * Ids of the users to invite, as "[id1, id2]".
     */
    private String invite_ids;
    private File backgroundFile;
    private ClubInfo clubInfo;
    private ArrayList<MwUserInfo> clubMembers;
    private ArrayList<ClubApplicants> clubApplicantsList;

    public void setClub_id(String club_id) {
        this.club_id = club_id;
    }

    public String getClub_id() {
        return club_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getClub_logo() {
        return club_logo;
    }

    public long getClub_member_num() {
        return club_member_num;
    }

    public void setClub_permission(String club_permission) {
        this.club_permission = club_permission;
    }

    public String getClub_permission() {
        return club_permission;
    }

    public void setClub_property(String club_property) {
        this.club_property = club_property;
    }

    public String getClub_property() {
        return club_property;
    }

    public String getClub_pw() {
        return club_pw;
    }

    public int getClub_total_distance() {
        return club_total_distance;
    }

    public int getLevel_in_club() {
        return level_in_club;
    }

    public void setChild_number(int child_number) {
        this.child_number = child_number;
    }

    public int getChild_number() {
        return child_number;
    }

    public void setInvite_ids(String invite_ids) {
        this.invite_ids = invite_ids;
    }

    public String getInvite_ids() {
        return invite_ids;
    }

    public void setBackgroundFile(File backgroundFile) {
        this.backgroundFile = backgroundFile;
    }

    public File getBackgroundFile() {
        return backgroundFile;
    }

    public void setClubInfo(ClubInfo clubInfo) {
        this.clubInfo = clubInfo;
    }

    public ClubInfo getClubInfo() {
        return clubInfo;
    }

    public void setClubMembers(ArrayList<MwUserInfo> clubMembers) {
        this.clubMembers = clubMembers;
    }

    public ArrayList<MwUserInfo> getClubMembers() {
        return clubMembers;
    }

    public void setClubApplicantsList(ArrayList<ClubApplicants> clubApplicantsList) {
        this.clubApplicantsList = clubApplicantsList;
    }

    /**
     * The ids of the chosen friends in the same "[id1, id2]" form the invite screen builds, or
     * "[]" for none.
     */
    public String getInviteFriends(List<Friend> friends) {
        List<String> ids = new ArrayList<String>();
        if (friends != null) {
            for (Friend friend : friends) {
                if (friend != null && friend.getId() != null)
                    ids.add(friend.getId());
            }
        }
        return ids.toString();
    }

    /**
     * Reads the "clubs" array of the club-list replies. Never returns null: empty input, invalid
     * JSON or a missing array give an empty list, and clubs without an id are skipped.
     */
    public static ArrayList<Group> getInstances(String json) {
        ArrayList<Group> instances = new ArrayList<Group>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("clubs")) {
                    JSONArray array = object.getJSONArray("clubs");
                    for (int i = 0; i < array.length(); i++) {
                        Group instance = newInstance(array.getJSONObject(i));
                        if (instance != null)
                            instances.add(instance);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return instances;
    }

    /**
     * Returns null when "club_id" is missing. Other keys are optional; a type error part way keeps
     * the fields read before it.
     */
    public static Group newInstance(JSONObject object) {
        Group group = null;
        try {
            if (object != null && !object.isNull("club_id")) {
                group = new Group();
                // getString also turns a numeric id into its text; the detail page parses it back
                // as a long.
                group.club_id = object.getString("club_id");
                if (!object.isNull("name"))
                    group.name = object.getString("name");
                if (!object.isNull("club_logo"))
                    group.club_logo = object.getString("club_logo");
                if (!object.isNull("club_member_num"))
                    group.club_member_num = object.getLong("club_member_num");
                if (!object.isNull("club_permission"))
                    group.club_permission = object.getString("club_permission");
                if (!object.isNull("club_property"))
                    group.club_property = object.getString("club_property");
                if (!object.isNull("club_pw"))
                    group.club_pw = object.getString("club_pw");
                if (!object.isNull("club_total_distance"))
                    group.club_total_distance = object.getInt("club_total_distance");
                if (!object.isNull("level_in_club"))
                    group.level_in_club = object.getInt("level_in_club");
                if (!object.isNull("child_number"))
                    group.child_number = object.getInt("child_number");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return group;
    }
}
