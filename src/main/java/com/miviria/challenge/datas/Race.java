package com.miviria.challenge.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One race of the race calendar. The date is "yyyy-MM-dd"; the sign-up window is given by two
 * "yyyy-MM-dd HH:mm:ss" times in GMT. Strings that the screens decode or format are never null
 * (an absent key gives ""), except url_analysis, which stays null when the race has none.
 * <p>
 * A race travels between screens in a Bundle. It is written to a Parcel as the JSON object it was
 * read from, plus the parts that change on the device (the planned item and the two "has" flags).
 */
public class Race implements Parcelable {

    private static final String TAG = "Race";

    /**
     * The race's own JSON object, as read.
     */
    String _json = "{}";

    String id = "";
    String name = "";
    String date = "";
    int cityId;
    int countryId;
    String place = "";
    String description = "";
    String signupDate = "";
    String signupEnd = "";

    List<RaceItem> raceItems = new ArrayList<RaceItem>();
    /**
     * Null when the race carries no race_item_info at all.
     */
    ArrayList<RaceItemInfo> raceItemInfos = null;
    PlanedRaceItem planed = null;

    /**
     * 0 means the user has no record (or no rating) of this race yet.
     */
    long hasRecord;
    long hasRating;

    float avgScore;
    int rating1Count;
    int rating2Count;
    int rating3Count;
    int rating4Count;
    int rating5Count;

    int oneKeySignUpId;
    boolean onlineMarathonOpen;

    String race_url = "";
    String race_url_regulation = "";
    String race_url_signup = "";
    String race_host = "";
    String race_start_location = "";
    String url_analysis = null;

    ArrayList<PastScoreHistory> pastScoreHistories = new ArrayList<PastScoreHistory>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public int getCityId() {
        return cityId;
    }

    public String getPlace() {
        return place;
    }

    public String getDescription() {
        return description;
    }

    public String getSignupDate() {
        return signupDate;
    }

    public String getSignupEnd() {
        return signupEnd;
    }

    public List<RaceItem> getRaceItems() {
        return raceItems;
    }

    public ArrayList<RaceItemInfo> getRaceItemInfos() {
        return raceItemInfos;
    }

    /**
     * The display text of the race item with this id (its intervals joined by "|"), or "" when the
     * race has no such item.
     */
    public String getRaceItemString(String itemId) {
        if (raceItems != null && itemId != null) {
            for (RaceItem item : raceItems) {
                if (item != null && itemId.equals(item.getId())) {
                    String s = item.getItemString();
                    return (s == null) ? "" : s;
                }
            }
        }
        return "";
    }

    public PlanedRaceItem getPlanedRaceItem() {
        return planed;
    }

    /**
     * The race item id of the user's plan for this race, or null when nothing is planned. The plan
     * dialog sends it back as the item to remove.
     */
    public String getPlanedRaceItemString() {
        return (planed == null) ? null : planed.getRaceItemId();
    }

    public void setPlaned(PlanedRaceItem planedRaceItem) {
        planed = planedRaceItem;
    }

    public long getHasRecord() {
        return hasRecord;
    }

    public long getHasRating() {
        return hasRating;
    }

    public float getAvgScore() {
        return avgScore;
    }

    public Integer getRating1Count() {
        return rating1Count;
    }

    public Integer getRating2Count() {
        return rating2Count;
    }

    public Integer getRating3Count() {
        return rating3Count;
    }

    public Integer getRating4Count() {
        return rating4Count;
    }

    public Integer getRating5Count() {
        return rating5Count;
    }

    /**
     * The sum of the five per-score counts.
     */
    public int getTotalRatingCount() {
        return rating1Count + rating2Count + rating3Count + rating4Count + rating5Count;
    }

    public int getOneKeySignUpId() {
        return oneKeySignUpId;
    }

    public boolean isOnlineMarathonOpen() {
        return onlineMarathonOpen;
    }

    public String getRace_url() {
        return race_url;
    }

    public String getRace_url_regulation() {
        return race_url_regulation;
    }

    public String getRace_url_signup() {
        return race_url_signup;
    }

    public String getRace_host() {
        return race_host;
    }

    public String getRace_start_location() {
        return race_start_location;
    }

    public String getUrl_analysis() {
        return url_analysis;
    }

    public ArrayList<PastScoreHistory> getPastScoreHistories() {
        return pastScoreHistories;
    }

    /**
     * The races of a list answer {"races":[...]}. Never null: a missing array or an unreadable
     * answer gives the races read so far (none). Entries without an "id" are skipped.
     */
    public static ArrayList<Race> getInstances(String jsonString) {
        ArrayList<Race> races = new ArrayList<Race>();
        if (TextUtils.isEmpty(jsonString)) return races;
        try {
            JSONObject root = new JSONObject(jsonString);
            JSONArray array = root.optJSONArray("races");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item == null) continue;
                    Race race = newInstance(item);
                    if (race != null)
                        races.add(race);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return races;
    }

    /**
     * One race whose object is the whole answer. Null when the answer is not a JSON object or has
     * no "id".
     */
    public static Race getInstancesNew(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return null;
        try {
            return newInstance(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when "id" is missing or null.
     */
    static Race newInstance(JSONObject json) {
        if (json == null || json.isNull("id")) return null;

        Race race = new Race();
        race._json = json.toString();
        race.id = json.optString("id", "");
        race.name = optText(json, "name");
        race.date = optText(json, "date");
        race.cityId = json.optInt("city_id", 0);
        race.countryId = json.optInt("country_id", 0);
        race.place = optText(json, "place");
        race.description = optText(json, "description");
        race.signupDate = optText(json, "signup_date");
        race.signupEnd = optText(json, "signup_end");

        JSONArray items = json.optJSONArray("race_items");
        if (items != null)
            race.raceItems = RaceItem.newInstance(items);

        if (!json.isNull("race_item_info"))
            race.raceItemInfos = RaceItemInfo.getInstances(json);

        JSONObject planed = json.optJSONObject("planed");
        if (planed != null)
            race.planed = PlanedRaceItem.newInstance(planed);

        race.hasRecord = json.optLong("has_record", 0);
        race.hasRating = json.optLong("has_rating", 0);

        race.avgScore = (float) json.optDouble("avg_score", 0);
        race.rating1Count = json.optInt("rating1_count", 0);
        race.rating2Count = json.optInt("rating2_count", 0);
        race.rating3Count = json.optInt("rating3_count", 0);
        race.rating4Count = json.optInt("rating4_count", 0);
        race.rating5Count = json.optInt("rating5_count", 0);

        race.oneKeySignUpId = json.optInt("one_key_sign_up_id", 0);
        // 1 or true opens the online marathon sign-up.
        race.onlineMarathonOpen = json.optInt("online_marathon_open", 0) == 1
                || json.optBoolean("online_marathon_open", false);

        race.race_url = optText(json, "race_url");
        race.race_url_regulation = optText(json, "race_url_regulation");
        race.race_url_signup = optText(json, "race_url_signup");
        race.race_host = optText(json, "race_host");
        race.race_start_location = optText(json, "race_start_location");
        String analysis = optText(json, "url_analysis");
        race.url_analysis = TextUtils.isEmpty(analysis) ? null : analysis;

        JSONArray histories = json.optJSONArray("past_score_histories");
        if (histories != null) {
            for (int i = 0; i < histories.length(); i++) {
                PastScoreHistory history = PastScoreHistory.newInstance(histories.optJSONObject(i));
                if (history != null)
                    race.pastScoreHistories.add(history);
            }
        }
        return race;
    }

    /**
     * "" for an absent or null key.
     */
    private static String optText(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    /**
     * One earlier edition of the race with its rating.
     */
    public static class PastScoreHistory {
        String raceId = "";
        PastScore pastScore = new PastScore();

        public String getRaceId() {
            return raceId;
        }

        public PastScore getPastScore() {
            return pastScore;
        }

        /**
         * {"race_id":"12","past_score":{"year":"2019","score":4.5,"count":120}}. Null without a
         * race_id.
         */
        static PastScoreHistory newInstance(JSONObject json) {
            if (json == null || json.isNull("race_id")) return null;
            PastScoreHistory history = new PastScoreHistory();
            history.raceId = json.optString("race_id", "");
            JSONObject score = json.optJSONObject("past_score");
            if (score != null) {
                history.pastScore.year = optText(score, "year");
                history.pastScore.score = (float) score.optDouble("score", 0);
                history.pastScore.count = score.optInt("count", 0);
            }
            return history;
        }
    }

    /**
     * The average score (0 to 5) and number of ratings of one year's race.
     */
    public static class PastScore {
        String year = "";
        float score;
        int count;

        public String getYear() {
            return year;
        }

        public float getScore() {
            return score;
        }

        public int getCount() {
            return count;
        }
    }

    //==============================================================================================
    // Parcelable
    //==============================================================================================
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_json);
        dest.writeString(planed == null ? null : planed.genJsonString());
        dest.writeLong(hasRecord);
        dest.writeLong(hasRating);
    }

    public static final Creator<Race> CREATOR = new Creator<Race>() {
        @Override
        public Race createFromParcel(Parcel in) {
            String json = in.readString();
            String planedJson = in.readString();
            Race race = null;
            try {
                race = newInstance(new JSONObject(json == null ? "{}" : json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (race == null) race = new Race();
            race.planed = (planedJson == null) ? null : PlanedRaceItem.newInstance(planedJson);
            race.hasRecord = in.readLong();
            race.hasRating = in.readLong();
            return race;
        }

        @Override
        public Race[] newArray(int size) {
            return new Race[size];
        }
    };
}
