/*
 * Carries the workout settings across a Parcel: callers set the public fields directly,
 * writeToParcel flattens them, and CREATOR builds a new instance by reading the same values back.
 * Nothing but the order of the calls ties the writer to the reader. A field that is added, removed
 * or moved must change the same way in both places, or every later value is read into the wrong
 * field.
 */
package com.miviria.challenge.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The workout settings handed to the recording service (through ITrackRecordingService) when a
 * workout starts. Flags are 1 for on and 0 for off.
 */
public class WorkoutPref implements Parcelable {
    /**
     * The only double; it is written with writeDouble and read with readDouble, and both calls
     * must keep that type or the rest of the parcel shifts.
     */
    public double _workout_type_selected;
    /**
     * 1 for miles, any other value kilometres.
     */
    public int _user_distance_unit;
    public int _enable_auto_pause_mode;
    public int _is_lap_mode;
    public int _lap_type_selected;
    public int _lap_cond_selected;
    public int _is_voice_prompt;
    public int _is_speed_monitor;
    public int _speed_monitor_selected;
    public int _metronome_on_off;
    /**
     * Steps per minute.
     */
    public int _metronome_running_step;

    /**
     * Returns 0 because every field is a primitive, so the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in declaration order; CREATOR reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(_workout_type_selected);
        dest.writeInt(_user_distance_unit);
        dest.writeInt(_enable_auto_pause_mode);
        dest.writeInt(_is_lap_mode);
        dest.writeInt(_lap_type_selected);
        dest.writeInt(_lap_cond_selected);
        dest.writeInt(_is_voice_prompt);
        dest.writeInt(_is_speed_monitor);
        dest.writeInt(_speed_monitor_selected);
        dest.writeInt(_metronome_on_off);
        dest.writeInt(_metronome_running_step);
    }

    /**
     * The Parcelable framework looks up this public static field by the name CREATOR to rebuild
     * instances.
     */
    public static final Parcelable.Creator<WorkoutPref> CREATOR = new Parcelable.Creator<WorkoutPref>() {
        @Override
        public WorkoutPref createFromParcel(Parcel in) {
            WorkoutPref pref = new WorkoutPref();
            pref._workout_type_selected = in.readDouble();
            pref._user_distance_unit = in.readInt();
            pref._enable_auto_pause_mode = in.readInt();
            pref._is_lap_mode = in.readInt();
            pref._lap_type_selected = in.readInt();
            pref._lap_cond_selected = in.readInt();
            pref._is_voice_prompt = in.readInt();
            pref._is_speed_monitor = in.readInt();
            pref._speed_monitor_selected = in.readInt();
            pref._metronome_on_off = in.readInt();
            pref._metronome_running_step = in.readInt();
            return pref;
        }

        @Override
        public WorkoutPref[] newArray(int size) {
            return new WorkoutPref[size];
        }
    };
}
