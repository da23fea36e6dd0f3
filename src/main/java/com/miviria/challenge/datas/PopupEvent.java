/*
 * Holds one achievement event, read from JSON by newInstance and passed between components as a
 * Parcelable. Numeric keys that are absent read as 0, and the challenge name stays null when it is
 * absent. writeToParcel and CREATOR handle the thirteen fields in one fixed order. A new field
 * must go into both at the same position, or every field after it is read into the wrong slot.
 * Only the first five fields have setters.
 */
package com.miviria.challenge.datas;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An achievement shown in a pop-up after a record (monthly and yearly bests, goals, accumulated
 * distance, a finished challenge, a streak, a category rank). The event number is the event type,
 * e.g. 6000 a monthly 5K best or 10000 a streak.
 */
public class PopupEvent implements Parcelable {
    /**
     * Held as the text of "type"; a JSON number such as 6000 becomes "6000" through getString.
     */
    private String eventNum;
    /**
     * Seconds.
     */
    private long duration;
    /**
     * Shown as is with "km" appended.
     */
    private long distance;
    private int year;
    /**
     * 1 to 12.
     */
    private int month;
    /**
     * This field and the int fields below are 0 when their key is absent, so a 0 cannot be told
     * apart from a sent zero.
     */
    private int ageCategory;
    private int categoryRank;
    private int myCategoryRank;
    private int completeType;
    private int distanceAchieve;
    private String challengeName;
    private int finishedDays;
    private int consecutiveDays;

    /**
     * The no-argument constructor is used by CREATOR, which then fills the fields directly.
     */
    public PopupEvent() {
    }

    public void setEventNum(String eventNum) {
        this.eventNum = eventNum;
    }

    public String getEventNum() {
        return eventNum;
    }

    /**
     * Takes an int but stores a long, so values outside the int range can only come in through
     * newInstance or a parcel.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public long getDistance() {
        return distance;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getYear() {
        return year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getMonth() {
        return month;
    }

    public int getAgeCategory() {
        return ageCategory;
    }

    public int getCategoryRank() {
        return categoryRank;
    }

    public int getMyCategoryRank() {
        return myCategoryRank;
    }

    public int getCompleteType() {
        return completeType;
    }

    public int getDistanceAchieve() {
        return distanceAchieve;
    }

    public String getChallengeName() {
        return challengeName;
    }

    public int getFinishedDays() {
        return finishedDays;
    }

    public int getConsecutiveDays() {
        return consecutiveDays;
    }

    /**
     * Reads one entry of the "events" array of a record's events. "type" becomes the event
     * number; every other key is optional. Returns null when "type" is missing.
     */
    public static PopupEvent newInstance(JSONObject object) {
        PopupEvent event = null;
        try {
            // A null object returns null without throwing.
            if (object != null && !object.isNull("type")) {
                event = new PopupEvent();
                event.eventNum = object.getString("type");
                // optLong also falls back to 0 when the value can't be read as a number;
                // "duration":"abc" gives 0.
                event.duration = object.optLong("duration", 0);
                event.distance = object.optLong("distance", 0);
                event.year = object.optInt("year", 0);
                event.month = object.optInt("month", 0);
                event.ageCategory = object.optInt("age_category", 0);
                event.categoryRank = object.optInt("category_rank", 0);
                event.myCategoryRank = object.optInt("my_category_rank", 0);
                event.completeType = object.optInt("complete_type", 0);
                event.distanceAchieve = object.optInt("distance_achieve", 0);
                // Left null when the key is absent; writeString and readString carry the null
                // through a parcel unchanged.
                if (!object.isNull("challenge_name"))
                    event.challengeName = object.getString("challenge_name");
                event.finishedDays = object.optInt("finished_days", 0);
                event.consecutiveDays = object.optInt("consecutive_days", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: eventNum, duration, distance, year, month, four ints, distanceAchieve,
        // challengeName, then the two day counts. createFromParcel must read in exactly this
        // order.
        dest.writeString(eventNum);
        dest.writeLong(duration);
        dest.writeLong(distance);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(ageCategory);
        dest.writeInt(categoryRank);
        dest.writeInt(myCategoryRank);
        dest.writeInt(completeType);
        dest.writeInt(distanceAchieve);
        dest.writeString(challengeName);
        dest.writeInt(finishedDays);
        dest.writeInt(consecutiveDays);
    }

    public static final Parcelable.Creator<PopupEvent> CREATOR = new Parcelable.Creator<PopupEvent>() {
        @Override
        public PopupEvent createFromParcel(Parcel in) {
            // The fields are assigned directly, since most of them have no setter.
            PopupEvent event = new PopupEvent();
            event.eventNum = in.readString();
            event.duration = in.readLong();
            event.distance = in.readLong();
            event.year = in.readInt();
            event.month = in.readInt();
            event.ageCategory = in.readInt();
            event.categoryRank = in.readInt();
            event.myCategoryRank = in.readInt();
            event.completeType = in.readInt();
            event.distanceAchieve = in.readInt();
            event.challengeName = in.readString();
            event.finishedDays = in.readInt();
            event.consecutiveDays = in.readInt();
            return event;
        }

        @Override
        public PopupEvent[] newArray(int size) {
            // Required by Parcelable.Creator for typed arrays; the slots start out null.
            return new PopupEvent[size];
        }
    };
}
