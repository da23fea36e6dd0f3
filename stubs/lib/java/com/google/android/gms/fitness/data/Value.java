// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness.data;

/** The value a data point holds for one field (integer fields only in this stand-in). */
public final class Value {
    private boolean set;
    private int intValue;

    Value() {
    }

    public int asInt() {
        if (!set) {
            throw new IllegalStateException("Value is not set");
        }
        return intValue;
    }

    public void setInt(int value) {
        intValue = value;
        set = true;
    }

    @Override
    public String toString() {
        return set ? String.valueOf(intValue) : "unset";
    }
}
