/*
 * Loads a fixed set of strings from the context's resources into a map keyed by resource id, so
 * later lookups go through getString and not through Resources. The constructor runs init at once,
 * so the stored text matches the configuration, including the locale, that the context had at
 * construction. A later locale change is not reflected until a new instance is made or init runs
 * again. Ids that init did not add are not resolved from resources on demand.
 */
package com.miviria.challenge.utils;

import android.content.Context;

import com.miviria.challenge.R;

import java.util.HashMap;

public class MWStringMgr {
    /**
     * Filled by init. Keys are R.string ids and values are the text resolved at that moment.
     */
    private HashMap<Integer, String> _str_map;
    /**
     * Needed only while init runs, but it stays referenced for the life of this object.
     */
    private Context _ctx;

    public MWStringMgr(Context ctx) {
        _ctx = ctx;
        init();
    }

    /**
     * The "" default applies only when the map is null, which the constructor prevents. For an id
     * missing from the map, HashMap.get returns null, so callers can receive null rather than an
     * empty string.
     */
    public String getString(int res_id) {
        String str = "";
        if (_str_map != null)
            str = _str_map.get(res_id);
        return str;
    }

    /**
     * Package-private. Each call builds a new map and re-reads every string from _ctx, replacing
     * the whole cache. Resources.getString throws NotFoundException for an id with no string, and
     * that would abort the constructor.
     */
    void init() {
        _str_map = new HashMap<Integer, String>();

        // Each entry resolves its text once here. After that the map holds the resolved string,
        // not the id's live value.
        _str_map.put(R.string.km, _ctx.getResources().getString(R.string.km));
        _str_map.put(R.string.mi, _ctx.getResources().getString(R.string.mi));

        _str_map.put(R.string.dist, _ctx.getResources().getString(R.string.dist));
        _str_map.put(R.string.pace, _ctx.getResources().getString(R.string.pace));
        _str_map.put(R.string.slope, _ctx.getResources().getString(R.string.slope));
        _str_map.put(R.string.accumulate_time, _ctx.getResources().getString(R.string.accumulate_time));
        _str_map.put(R.string.month, _ctx.getResources().getString(R.string.month));
        _str_map.put(R.string.place, _ctx.getResources().getString(R.string.place));
        _str_map.put(R.string.weather, _ctx.getResources().getString(R.string.weather));
        _str_map.put(R.string.calorie, _ctx.getResources().getString(R.string.calorie));
        _str_map.put(R.string.total_steps, _ctx.getResources().getString(R.string.total_steps));
        _str_map.put(R.string.SPM, _ctx.getResources().getString(R.string.SPM));
        _str_map.put(R.string.stride, _ctx.getResources().getString(R.string.stride));

        _str_map.put(R.string.temperature, _ctx.getResources().getString(R.string.temperature));
        _str_map.put(R.string.humidity, _ctx.getResources().getString(R.string.humidity));
        _str_map.put(R.string.total_dist, _ctx.getResources().getString(R.string.total_dist));
        _str_map.put(R.string.say_like, _ctx.getResources().getString(R.string.say_like));
        _str_map.put(R.string.hr, _ctx.getResources().getString(R.string.hr));
        _str_map.put(R.string.speed, _ctx.getResources().getString(R.string.speed));
        // Putting a key that is already present replaces its value with the same text, so there is
        // still one entry per id.
        _str_map.put(R.string.pace, _ctx.getResources().getString(R.string.pace));
        _str_map.put(R.string.people, _ctx.getResources().getString(R.string.people));
        _str_map.put(R.string.view_comments, _ctx.getResources().getString(R.string.view_comments));
        _str_map.put(R.string.upload, _ctx.getResources().getString(R.string.upload));
        _str_map.put(R.string.manual_upload, _ctx.getResources().getString(R.string.manual_upload));

        _str_map.put(R.string.years_ago, _ctx.getResources().getString(R.string.years_ago));
        _str_map.put(R.string.months_ago, _ctx.getResources().getString(R.string.months_ago));
        _str_map.put(R.string.days_ago, _ctx.getResources().getString(R.string.days_ago));
        _str_map.put(R.string.hours_ago, _ctx.getResources().getString(R.string.hours_ago));
        _str_map.put(R.string.minutes_ago, _ctx.getResources().getString(R.string.minutes_ago));
        _str_map.put(R.string.seconds_ago, _ctx.getResources().getString(R.string.seconds_ago));
        _str_map.put(R.string.follower, _ctx.getResources().getString(R.string.follower));
        _str_map.put(R.string.follow, _ctx.getResources().getString(R.string.follow));
        _str_map.put(R.string.unfollow, _ctx.getResources().getString(R.string.unfollow));
        _str_map.put(R.string.and, _ctx.getResources().getString(R.string.and));
        // Format strings are stored unformatted, because Resources.getString(id) takes no
        // arguments here. Callers must apply String.format to the returned pattern themselves.
        _str_map.put(R.string.notify_msg_format, _ctx.getResources().getString(R.string.notify_msg_format));
        _str_map.put(R.string.notify_person_msg_format, _ctx.getResources().getString(R.string.notify_person_msg_format));
        _str_map.put(R.string.event_signup, _ctx.getResources().getString(R.string.event_signup));
        _str_map.put(R.string.event_signup_closed, _ctx.getResources().getString(R.string.event_signup_closed));
        _str_map.put(R.string.share, _ctx.getResources().getString(R.string.share));
        _str_map.put(R.string.share_fb, _ctx.getResources().getString(R.string.share_fb));

        _str_map.put(R.string.user_shoes, _ctx.getResources().getString(R.string.user_shoes));
        _str_map.put(R.string.ok, _ctx.getResources().getString(R.string.ok));
        _str_map.put(R.string.total, _ctx.getResources().getString(R.string.total));
        _str_map.put(R.string.pairs, _ctx.getResources().getString(R.string.pairs));
        _str_map.put(R.string.times, _ctx.getResources().getString(R.string.times));
        _str_map.put(R.string.year, _ctx.getResources().getString(R.string.year));
        // month was already put above; this put overwrites it with the same string.
        _str_map.put(R.string.month, _ctx.getResources().getString(R.string.month));
        _str_map.put(R.string.personal_daily, _ctx.getResources().getString(R.string.personal_daily));
        _str_map.put(R.string.friend_ranking_txt, _ctx.getResources().getString(R.string.friend_ranking_txt));
        _str_map.put(R.string.date, _ctx.getResources().getString(R.string.date));

    }
}
