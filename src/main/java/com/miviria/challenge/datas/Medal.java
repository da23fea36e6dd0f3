/*
 * Models an award parsed from a server JSON response and maps its numeric type to an icon
 * drawable. Medal.getInstances takes the raw response string, walks its "Medals" array and hands
 * each element to newInstance, which builds a Medal and passes the nested "content" object to
 * Content.getInstances. getTypeRes then uses the parsed type directly as an index into
 * s_medal_res. A JSONException is logged, not thrown, so malformed JSON gives back a list,
 * possibly empty, rather than an error.
 */
package com.miviria.challenge.datas;

import com.miviria.challenge.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Medal {
    /**
     * Indexed by the type code, so each entry's position must match the TYPE_ constants below; a 0
     * entry means no icon for that code. Example: TYPE_SUB_3 is 3, and s_medal_res[3] is
     * awardicon_sub3.
     */
    static int s_medal_res[] = {
        0, R.drawable.awardicon_um, 0, R.drawable.awardicon_sub3,
        R.drawable.awardicon_sub4, R.drawable.awardicon_sub5, R.drawable.awardicon_m,
        R.drawable.awardicon_hm, 0, 0,
        R.drawable.awardiconion_triathion_226k, R.drawable.awardiconion_triathion_113k,
        R.drawable.awardiconion_triathion_51k, R.drawable.awardiconion_triathion_25k,
        R.drawable.awardiconion_duathion, 0,
        R.drawable.awardiconbike_ascent, R.drawable.awardiconbike_200k,
        R.drawable.awardiconbike_100k, 0,
        0, R.drawable.awardicon_100k, R.drawable.awardicon_200k,
        R.drawable.awardicon_300k, R.drawable.awardicon_400k, R.drawable.awardicon_500k,
        R.drawable.awardicon_600k, R.drawable.awardicon_700k, R.drawable.awardicon_800k,
        0, 0, 0, 0,
        R.drawable.awardiconbike_month300k, R.drawable.awardiconbike_month400k,
        R.drawable.awardiconbike_month500k, R.drawable.awardiconbike_month600k,
        R.drawable.awardiconbike_month700k, R.drawable.awardiconbike_month800k,
        R.drawable.awardiconbike_month900k, R.drawable.awardiconbike_month1000k,
        R.drawable.awardiconswim_month10k, R.drawable.awardiconswim_month20k,
        R.drawable.awardiconswim_month30k, R.drawable.awardiconswim_month40k,
        R.drawable.awardiconswim_month50k, 0, 0, 0, 0,
        R.drawable.awardiconbike_ascent, R.drawable.awardiconbike_100k,
        R.drawable.awardiconbike_200k, R.drawable.awardiconbike_300k,
        R.drawable.awardiconbike_400k, R.drawable.awardiconbike_500k, 0, 0, 0, 0,
        R.drawable.awardiconbike_xxxk, R.drawable.awardicon_10up, R.drawable.awardicon_10k,
        R.drawable.awardicon_9k
    };

    /**
     * Type codes as received in the JSON "type" field. They double as indexes into s_medal_res,
     * and every gap in the numbering (2, 8, 9, 15, 19, 20, 29 to 32, 46 to 49, 56 to 59) lines up
     * with a 0 entry in that table.
     */
    public static final int TYPE_ULTRA_MARATHON       = 1;
    public static final int TYPE_SUB_3                = 3;
    public static final int TYPE_SUB_4                = 4;
    public static final int TYPE_SUB_5                = 5;
    public static final int TYPE_MATATHON             = 6;
    public static final int TYPE_HELF_MATATHON        = 7;
    public static final int TYPE_TRIATHION_226K       = 10;
    public static final int TYPE_TRIATHION_113K       = 11;
    public static final int TYPE_TRIATHION_51K        = 12;
    public static final int TYPE_TRIATHION_25K        = 13;
    public static final int TYPE_DUATHION             = 14;
    public static final int TYPE_RACE_BIKE_ASCENT_1   = 16;
    public static final int TYPE_RACE_BIKE_200K_1     = 17;
    public static final int TYPE_RACE_BIKE_100K_1     = 18;
    public static final int TYPE_RUN_100K             = 21;
    public static final int TYPE_RUN_200K             = 22;
    public static final int TYPE_RUN_300K             = 23;
    public static final int TYPE_RUN_400K             = 24;
    public static final int TYPE_RUN_500K             = 25;
    public static final int TYPE_RUN_600K             = 26;
    public static final int TYPE_RUN_700K             = 27;
    public static final int TYPE_RUN_800K             = 28;

    public static final int TYPE_BIKE_300K            = 33;
    public static final int TYPE_BIKE_400K            = 34;
    public static final int TYPE_BIKE_500K            = 35;
    public static final int TYPE_BIKE_600K            = 36;
    public static final int TYPE_BIKE_700K            = 37;
    public static final int TYPE_BIKE_800K            = 38;
    public static final int TYPE_BIKE_900K            = 39;
    public static final int TYPE_BIKE_1000K           = 40;
    public static final int TYPE_SWIM_10K             = 41;
    public static final int TYPE_SWIM_20K             = 42;
    public static final int TYPE_SWIM_30K             = 43;
    public static final int TYPE_SWIM_40K             = 44;
    public static final int TYPE_SWIM_50K             = 45;

    public static final int TYPE_RACE_BIKE_ASCENT     = 50;
    public static final int TYPE_RACE_BIKE_100K       = 51;
    public static final int TYPE_RACE_BIKE_200K       = 52;
    public static final int TYPE_RACE_BIKE_300K       = 53;
    public static final int TYPE_RACE_BIKE_400K       = 54;
    public static final int TYPE_RACE_BIKE_500K       = 55;
    public static final int TYPE_RACE_BIKE_OVER_500K  = 60;
    public static final int TYPE_RUN_10UP             = 61;
    public static final int TYPE_RUN_10K              = 62;
    public static final int TYPE_RUN_9K               = 63;
	
    /**
     * Parsed from the "id" value by newInstance, which reads it as a string and then converts it
     * to a long.
     */
    long id;
    long date;
    int type;
    /**
     * Holds either race details or monthly-distance details, depending on which fields the server
     * sent.
     */
    Content content;

    /**
     * The bounds check turns an unknown code into 0 instead of an ArrayIndexOutOfBoundsException,
     * so callers must treat 0 as "no icon". Example: type 63 returns awardicon_9k, while 64 or -1
     * returns 0.
     */
    public int getTypeRes() {
        if(type >= 0 && type < s_medal_res.length)
            return s_medal_res[type];
        return 0;
    }
    
    public void setId(long _id) { id = _id; }
    public long getId() { return id; }
    public void setType(int type) { this.type = type; }
    public int getType() { return type; }
    public void setDate(long date) { this.date = date; }
    public long getDate() { return date; }
    public void setContent(Content content) { this.content = content; }
    public Content getContent() { return content; }

    public static class Content {
        String medalLink;
        String userDefineMedal;
        long   recordId;
        String raceName;
        String raceResult;
        int    year;
        int    month;
        double monthDist;
        public void setMedalLink(String medal_link) { medalLink = medal_link; }
        public String getMedalLink() { return medalLink; }
        public void setUserDefineMedal(String medal) { userDefineMedal = medal; }
        public String getUserDefineMedal() { return userDefineMedal; }
        public void setRecordId(long record_id) { recordId = record_id; }
        public long getRecordId() { return recordId; }
        public void setRaceName(String race_name) { raceName = race_name; }
        public String getRaceName() { return raceName; }
        public void setRaceResult(String race_result) { raceResult = race_result; }
        public String getRaceResult() { return raceResult; }
        public void setYear(int _year) { year = _year; }
        public int getYear() { return year; }
        public void setMonth(int _month) { month = _month; }
        public int getMonth() { return month; }
        public void setMonthDist(double _monthDist) { monthDist = _monthDist; }
        public double getMonthDist() { return monthDist; }

        /**
         * Reads the "content" object nested inside a medal element, not the medal element's own
         * fields. medal_link and medal_user_define_new are copied independently when present. The
         * race trio (record_id, race_name, race_result) is used if all three are non-null;
         * otherwise the month trio (year, month, month_dist) is used if all three are present.
         * When both trios are complete only the race fields are filled, and when neither is, the
         * numeric fields stay 0.
         */
        public static Content getInstances(JSONObject obj) {
            Content content = new Content();
            try {
                JSONObject c = obj.getJSONObject("content");
                if(!c.isNull("medal_link")) content.setMedalLink(c.getString("medal_link"));
                if(!c.isNull("medal_user_define_new")) content.setUserDefineMedal(c.getString("medal_user_define_new"));
                if(!c.isNull("record_id") && !c.isNull("race_name") && !c.isNull("race_result")) {
                    content.setRecordId(Long.parseLong(c.getString("record_id")));
                    content.setRaceName(c.getString("race_name"));
                    content.setRaceResult(c.getString("race_result"));
                }
                else if(!c.isNull("year") && !c.isNull("month") && !c.isNull("month_dist")) {
                    content.setYear(Integer.parseInt(c.getString("year")));
                    content.setMonth(Integer.parseInt(c.getString("month")));
                    content.setMonthDist(Double.parseDouble(c.getString("month_dist")));
                }
            }
            catch (JSONException e) {
                // A JSONException, for example when "content" is not an object, is only logged;
                // the Content filled so far is still returned.
                e.printStackTrace();
            }
            return content;
        }
    }

    /**
     * A missing or null "Medals" key yields an empty list. Invalid JSON is logged and returns
     * whatever was collected before the failure. Elements that newInstance rejects are skipped, so
     * list positions need not match array indexes.
     */
    public static ArrayList<Medal> getInstances(String s) {
        ArrayList<Medal> medalArrayList = new ArrayList<Medal>();
        try {
            JSONObject j = new JSONObject(s);
            if(!j.isNull("Medals")) {
                JSONArray ja = j.getJSONArray("Medals");
                for(int i = 0; i < ja.length(); i++) {
                    Medal m = newInstance(ja.getJSONObject(i));
                    if(m != null) medalArrayList.add(m);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return medalArrayList;
    }

    /**
     * Returns null unless id, type, content and date are all present and non-null; this is how
     * getInstances drops incomplete entries. Values are read with getString and then parsed, so
     * the server may send them either as JSON strings or as numbers.
     */
    private static Medal newInstance(JSONObject obj) {
        Medal m = null;
        try {
            if(!obj.isNull("id") && !obj.isNull("type") && !obj.isNull("content") && !obj.isNull("date")) {
                m = new Medal();
                m.setId(Long.parseLong(obj.getString("id")));
                m.setType(Integer.parseInt(obj.getString("type")));
                m.setDate(Long.parseLong(obj.getString("date")));
                m.setContent(Content.getInstances(obj));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return m;
    }
}
