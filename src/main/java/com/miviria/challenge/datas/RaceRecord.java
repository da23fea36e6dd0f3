package com.miviria.challenge.datas;

import java.util.ArrayList;

/**
 * A race result the user enters by hand (race item, official time, ranks, description, the
 * certificate photo and other photos) before it is uploaded. _id is null until the server has
 * created the record.
 */
public class RaceRecord {

    private static final String TAG = "RaceRecord";

    public String _id = null;
    public String _item_id;
    /**
     * The official time in seconds.
     */
    public int _offical_time_interval;
    public int _total_people;
    public int _total_rank;
    public int _grp_people;
    public int _grp_rank;
    public String _description = "";
    public PhotoItem _cert = null;
    public ArrayList<PhotoItem> _photos = new ArrayList<PhotoItem>();

    public RaceRecord() {
    }

    public void addPhoto(PhotoItem photo) {
        if (photo != null) _photos.add(photo);
    }

    /**
     * Takes the photo out of the record: out of the photo list, or, when it is the certificate,
     * clears the certificate.
     */
    public void removePhoto(PhotoItem photo) {
        if (photo != null && photo == _cert) _cert = null;
        _photos.remove(photo);
    }

    public int photoNum() {
        return _photos.size();
    }
}
