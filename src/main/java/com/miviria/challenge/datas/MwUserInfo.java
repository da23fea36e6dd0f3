package com.miviria.challenge.datas;

/**
 * Base of the user entries shown in member and invite lists (round avatars, member rows). Only the
 * icon is common to every list; ClubMember adds the rest.
 */
public class MwUserInfo {
    protected String userIconPath;

    public String getUserIconPath() {
        return userIconPath;
    }
}
