package com.miviria.challenge.datas;

import java.util.ArrayList;

/**
 * Parses the users that can be invited to a club. Both lists hold ClubMember entries, so the
 * invite rows can mark them as selected.
 */
public class ClubInviteInfo {

    /**
     * The friends offered for an invite: the root "friends" array of getClubInfo.php. Never null.
     */
    public static ArrayList<MwUserInfo> getInstances(String json) {
        return ClubMember.getUsers(json, "friends");
    }

    /**
     * One page of a user search by name: the "users" array of the user-search reply. Never null.
     */
    public static ArrayList<MwUserInfo> getInstancesFromMWUser(String json) {
        return ClubMember.getUsers(json, "users");
    }
}
