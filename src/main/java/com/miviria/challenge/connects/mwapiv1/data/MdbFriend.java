package com.miviria.challenge.connects.mwapiv1.data;

/**
 * A user as lists of friends and likes show one: id, name and picture URL.
 */
public class MdbFriend {

    private String _id;
    private String _name;
    private String _img_url;

    public MdbFriend() {
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getImgUrl() {
        return _img_url;
    }

    public void setImgUrl(String img_url) {
        _img_url = img_url;
    }
}
