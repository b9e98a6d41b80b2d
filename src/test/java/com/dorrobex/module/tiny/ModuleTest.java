/*
 * Covers the module's outer calls. open starts at a given index with styles, next moves on,
 * getDuration answers through the reply, and close tears down. Tests check the start event's
 * payload, the order of the first codes, the duration answer, and that close empties the content
 * view.
 */
package com.dorrobex.module.tiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;

public class ModuleTest extends TinyTestSupport {

    @Test
    public void openPlaysTheGivenIndexAndNextPlaysTheFollowingOne() throws Exception {
        open("\"index\": 1, \"styles\": [{\"type\": \"like\", \"code\": 101, \"hidden\": false},"
                + " {\"type\": \"title\", \"code\": 102, \"hidden\": false}]");
        idle(2000);
        assertEquals("v1", event(5).getString("vid"));
        assertEquals("u1", event(5).getJSONObject("userInfo").getString("userName"));
        // The start event 5 comes first, then 6.
        assertEquals(Arrays.asList(5, 6), codes().subList(0, 2));

        call("next", "{}");
        idle(1000);
        assertEquals(2, event(5).getInt("index"));
        call("getDuration", "{}");
        // The answer for the playing item equals the duration the tests use.
        assertEquals(DURATION, answer.getLong("duration"));
    }

    @Test
    public void closeStopsAndRemovesTheFeed() throws Exception {
        open("");
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        call("close", "{}");
        assertEquals(0, content.getChildCount());
        call("getDuration", "{}");
        // Once closed, getDuration answers 0 and no code 9 event appears.
        assertEquals(0, answer.getLong("duration"));
        assertNull(event(9));
    }
}
