package com.miviria.challenge.datas;

import java.util.ArrayList;

/**
 * The settings read from the GPS watch. The watch answers a config read with one record per
 * option: [0] the command, [1] the sport (1 to 4), [2] the option (2 to 18), [3..] the values.
 */
public class WatchSettingConfig {

    /**
     * The values a block of a workout display page can show. A block stores the ordinal, and each
     * constant's name is also the name of its string resource (the label in the picker).
     */
    public enum DisplayItem {
        TIME,
        DISTANCE,
        PACE,
        AVG_PACE,
        LAP_PACE,
        SPEED,
        AVG_SPEED,
        HEART_RATE,
        AVG_HEART_RATE,
        CALORIES,
        CADENCE,
        ALTITUDE,
        LAP_TIME,
        LAP_DISTANCE,
        CLOCK
    }

    private ArrayList<byte[]> configs = new ArrayList<byte[]>();

    public WatchSettingConfig() {
    }

    /**
     * Keeps one config record as it arrived. Null is ignored.
     */
    public void append(byte[] data) {
        if (data != null)
            configs.add(data);
    }

    /**
     * Every record given to append, in arrival order and unchanged.
     */
    public ArrayList<byte[]> getConfigs() {
        return configs;
    }
}
