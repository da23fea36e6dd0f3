package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One section of the new race list: a title (e.g. a month) and the races under it. Sections are
 * cached in the preferences with Gson, so this class holds plain fields only.
 */
public class RaceModelSection {

    private static final String TAG = "RaceModelSection";

    String title = "";
    ArrayList<Race> races = new ArrayList<Race>();

    public String getTitle() {
        return title;
    }

    public ArrayList<Race> getRaces() {
        return races;
    }

    /**
     * The sections of {"sections":[{"title":"2024/03","races":[race, ...]}, ...]}; each race has
     * the shape Race.getInstances reads. Sections keep the answer's order. Never null: an
     * unreadable answer gives the sections read so far.
     */
    public static ArrayList<RaceModelSection> getInstance(String jsonString) {
        ArrayList<RaceModelSection> sections = new ArrayList<RaceModelSection>();
        if (TextUtils.isEmpty(jsonString)) return sections;
        try {
            JSONObject root = new JSONObject(jsonString);
            JSONArray array = root.optJSONArray("sections");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item == null) continue;
                    RaceModelSection section = new RaceModelSection();
                    section.title = item.isNull("title") ? "" : item.optString("title", "");
                    JSONArray races = item.optJSONArray("races");
                    if (races != null) {
                        for (int k = 0; k < races.length(); k++) {
                            Race race = Race.newInstance(races.optJSONObject(k));
                            if (race != null)
                                section.races.add(race);
                        }
                    }
                    sections.add(section);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sections;
    }
}
