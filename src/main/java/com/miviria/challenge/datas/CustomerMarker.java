package com.miviria.challenge.datas;

import com.google.android.gms.maps.model.Marker;

/**
 * A dot drawn on the "my tracks" map for one record, with the record's map data so the dot can
 * later be replaced by the track.
 */
public class CustomerMarker {
    private long rid;
    private Marker marker;
    private TrainingRecord.Map map;

    public CustomerMarker() {
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public long getRid() {
        return rid;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMap(TrainingRecord.Map map) {
        this.map = map;
    }

    public TrainingRecord.Map getMap() {
        return map;
    }
}
