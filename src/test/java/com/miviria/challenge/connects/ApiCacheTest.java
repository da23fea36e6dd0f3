/*
 * Checks the API answer cache through MyCacheProviderUtilsImpl: answers are written with updateApi
 * and read with queryApi by api id and query string, and the rows helper counts raw provider rows
 * per api id. One test shows answers kept side by side per query, replaced in place and cleared
 * per api. The other moves Robolectric's system clock to show an answer expiring after the minutes
 * coded in its api id, while an id with no minutes keeps its answer.
 */
package com.miviria.challenge.connects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.contents.MWApi;
import com.miviria.challenge.contents.MWApisColumns;
import com.miviria.challenge.contents.MyCacheProviderUtilsImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The API cache the clients' cache-first calls rest on (MyCacheProviderUtilsImpl over
 * MyCacheProvider): an answer is kept per api id and query string, replaced in place, cleared per
 * api, and valid for the minutes held in bits 16-30 of the api id (0: no limit).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCacheTest {

    private final MyCacheProviderUtilsImpl cache = new MyCacheProviderUtilsImpl(RuntimeEnvironment.getApplication());

    /**
     * Builds an answer only in memory; nothing is stored until updateApi receives it.
     */
    private static MWApi answer(int apiId, String query, String text) {
        MWApi api = new MWApi();
        api.setMWApiId(apiId);
        api.setQStr(query);
        api.setRStr(text);
        return api;
    }

    /**
     * Queries the provider by api id alone, whatever the query string, going around the cache
     * class so that a replacement can be told apart from an added row. The cursor is closed by
     * try-with-resources.
     */
    private static int rows(int apiId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MWApisColumns.CONTENT_URI, null, "apiid=" + apiId, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void anAnswerIsKeptPerApiAndQueryAndReplacedInPlace() {
        int cities = MwUser.GET_CITY_LIST_ID;
        assertTrue(cache.updateApi(answer(cities, "[country_id=1]", "taiwan")));
        assertTrue(cache.updateApi(answer(cities, "[country_id=2]", "japan")));
        assertEquals("taiwan", cache.queryApi(cities, "[country_id=1]").getRStr());
        assertEquals("japan", cache.queryApi(cities, "[country_id=2]").getRStr());
        // An unknown query under a known api and a known query under another api both miss, so the
        // key is the pair of api id and query.
        assertNull(cache.queryApi(cities, "[country_id=3]"));
        assertNull(cache.queryApi(MwUser.GET_COUNTRY_LIST_ID, "[country_id=1]"));

        assertTrue(cache.updateApi(answer(cities, "[country_id=1]", "taiwan, new")));
        assertEquals("taiwan, new", cache.queryApi(cities, "[country_id=1]").getRStr());
        // Two rows, not three: the second write for the first query replaced its row instead of
        // adding one.
        assertEquals(2, rows(cities));

        cache.clearApi(cities);
        assertNull(cache.queryApi(cities, "[country_id=1]"));
        assertNull(cache.queryApi(cities, "[country_id=2]"));
    }

    @Test
    public void anAnswerExpiresAfterTheMinutesInItsApiId() {
        // Shifting 5 left by 16 puts 5 minutes into bits 16-30, and the OR adds low bits that tell
        // this api apart. noLimit has those bits at zero, so its answer has no time limit.
        int fiveMinutes = (5 << 16) | 0x2A;
        int noLimit = 0x2B;
        cache.updateApi(answer(fiveMinutes, "", "fresh"));
        cache.updateApi(answer(noLimit, "", "kept"));

        // At four minutes the answer is still returned. One more minute makes it exactly five
        // minutes old, and that already misses, so an answer is valid only while it is younger
        // than its limit.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        assertNotNull(cache.queryApi(fiveMinutes, ""));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertNull("five minutes old is too old", cache.queryApi(fiveMinutes, ""));

        // Thirty days on, the answer with no limit is still returned.
        ShadowSystemClock.advanceBy(Duration.ofDays(30));
        assertEquals("kept", cache.queryApi(noLimit, "").getRStr());

        // The stale answer is replaced by the next one, not added beside it.
        cache.updateApi(answer(fiveMinutes, "", "again"));
        assertEquals("again", cache.queryApi(fiveMinutes, "").getRStr());
        assertEquals(1, rows(fiveMinutes));
    }
}
