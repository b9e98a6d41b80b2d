/*
 * Drives the feed through its JSON call interface under Robolectric and checks which pages start,
 * what the shadowed MediaPlayer holds and which event codes come back. Each test opens the feed
 * with extra JSON options and lets the looper run with idle. It then acts by swipes, taps or calls
 * such as next, prev, playIndex, addDataBefore and addDataAfter. Helpers reach the player by
 * reflection through the feed's video view and collect the indexes of code 5 events. Clearing the
 * shared events list between steps means each assertion sees only what the step just before it
 * produced.
 */
package com.dorrobex.module.tiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrobex.module.support.fresh.widget.BothSwipeRefresh;
import com.dorrobex.sdk.tinyplayer.R;
import com.ox.player.exo.player.ExoVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class FeedTest extends TinyTestSupport {

    /**
     * Styles fragment that shows the title, spliced into both open and addDataBefore JSON so that
     * pages carry a filled tv_title.
     */
    private static final String TITLE = "\"styles\": [{\"type\": \"title\", \"hidden\": false, \"w\": 200, \"h\": 40}]";

    /**
     * Reads two private fields by reflection, so a rename of either field breaks every test using
     * it. The object returned is the live player, so callers can also compare it by identity.
     */
    private MediaPlayer player() {
        ExoVideoView view = ReflectionHelpers.getField(feed(), "mVideoView");
        return ReflectionHelpers.getField(view, "mPlayer");
    }

    private void assertPlays(String url) {
        // Wraps the URL with DataSource.toDataSource so it compares equal to what the shadow
        // recorded as the data source.
        assertEquals(DataSource.toDataSource(url), shadowOf(player()).getDataSource());
    }

    /** The indexes of the code 5 events since the last codes() / started() call. */
    private List<Integer> started() {
        List<Integer> list = new ArrayList<>();
        for (JSONObject e : events) {
            // optInt gives 0 for a missing key, so an event without a code is never counted. An
            // event without an index would be listed as index 0.
            if (e.optInt("code") == 5) {
                list.add(e.optInt("index"));
            }
        }
        // Because the list is cleared here, a second call with no new activity returns an empty
        // list; the bounds tests rely on this to prove that a call started nothing.
        events.clear();
        return list;
    }

    private BothSwipeRefresh refresh() {
        return feed().findViewById(R.id.layout_swipe_refresh);
    }

    private List<Integer> codesBut16() {
        List<Integer> list = codes();
        // removeAll with a singleton drops every 16, not just the first, leaving only the codes
        // the refresh assertions care about.
        list.removeAll(Collections.singleton(16));
        return list;
    }

    /** Screen frames: view animations (the refresh spinner's, which reports the refresh) end in draw. */
    private void frames() {
        View root = activity.getWindow().getDecorView();
        // A 320 x 480 bitmap gives the decor view a real canvas, so draw runs the animation steps
        // that only happen while drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            idle(16);
            // The drawing time is set to the current uptime before each draw; otherwise animations
            // would sample a stale time and never reach their end. 60 steps of 16 ms cover about
            // 960 ms.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            root.draw(canvas);
        }
    }

    /** A drag by dy at x 160 that is held still before release, so it does not fling. */
    private void slowDrag(float y, float dy) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 12; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The offset is dy * min(i, 4) / 4, so it reaches the full dy at step 4 and stays
            // there. For y 300 and dy -100, steps 1 to 4 sit at 275, 250, 225 and 200, and steps 5
            // to 11 stay at 200. That gives 240 ms without motion before the up, leaving no fling
            // velocity.
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 160, y + dy * Math.min(i, 4) / 4, 0);
            feed().dispatchTouchEvent(e);
            e.recycle();
            idle(30);
        }
        // Gives the feed time to settle back or snap before the caller reads events.
        idle(1500);
    }

    private void swipeUp() {
        // Drags 300 px up from y 400 at x 160, then waits 1.5 s so the page change and its start
        // event have happened.
        drag(160, 400, 0, -300);
        idle(1500);
    }

    @Test
    public void openStartsTheIndexWithItsInfo() throws Exception {
        // Index 2 opens on page 2, and the start event carries that item's vid, index and user
        // name.
        open("\"index\": 2");
        idle(1000);
        assertEquals("v2", event(5).getString("vid"));
        assertEquals(2, event(5).getInt("index"));
        assertEquals("u2", event(5).getJSONObject("userInfo").getString("userName"));
        assertPlays("file:///v2.mp4");
        assertTrue(player().isPlaying());

        // A colour that is not #RRGGBB or #AARRGGBB gives the black background.
        call("close", "{}");
        events.clear();
        open("\"backgroundColor\": \"#12345\"");
        idle(1000);
        // With no index given, the feed starts at page 0.
        assertEquals("v0", event(5).getString("vid"));
        assertEquals(Color.BLACK, ((ColorDrawable) feed().getBackground()).getColor());
    }

    @Test
    public void swipeMovesOnePageAndReportsTheLast() throws Exception {
        open("");
        idle(1000);
        // Drains the events from opening, so the first swipe's start is read alone.
        codes();
        swipeUp();
        assertEquals("v1", event(5).getString("vid"));
        assertEquals(Collections.singletonList(1), started());
        swipeUp();
        // Code 4 appears once page 2 is reached, the last page of the opened items.
        assertNotNull(event(4));
        assertEquals(Collections.singletonList(2), started());
        assertPlays("file:///v2.mp4");

        // scrollType 1 pages horizontally.
        call("close", "{}");
        open("\"scrollType\": 1");
        idle(1000);
        events.clear();
        // Drags 220 px left from x 250; with horizontal paging this moves to page 1.
        drag(250, 200, -220, 0);
        idle(1500);
        assertEquals(Collections.singletonList(1), started());
    }

    @Test
    public void nextPrevAndPlayIndexStayInBounds() throws Exception {
        open("");
        idle(1000);
        events.clear();
        // prev on page 0 must start nothing.
        call("prev", "{}");
        idle(500);
        assertEquals(Collections.emptyList(), started());
        call("next", "{}");
        idle(500);
        call("next", "{}");
        idle(500);
        assertEquals(Arrays.asList(1, 2), started());
        assertPlays("file:///v2.mp4");
        // On page 2, both next and playIndex 3 lie past the end and start nothing.
        call("next", "{}");
        call("playIndex", "{\"index\": 3}");
        idle(500);
        assertEquals(Collections.emptyList(), started());
        call("playIndex", "{\"index\": 0}");
        idle(500);
        assertEquals(Collections.singletonList(0), started());
        assertPlays("file:///v0.mp4");
        // Back on page 0 after playIndex 0, prev again starts nothing.
        call("prev", "{}");
        idle(500);
        assertEquals(Collections.emptyList(), started());
    }

    @Test
    public void nextAfterAFlingAgainstTheFirstPagePlaysTheNextPage() throws Exception {
        open("");
        idle(1000);
        // A quick drag down on page 0: the fling snaps by zero and the feed stays on page 0.
        drag(160, 100, 0, 300);
        idle(1500);
        events.clear();
        // next must count from the page actually shown after the fling, so it starts page 1.
        call("next", "{}");
        idle(500);
        assertEquals(Collections.singletonList(1), started());
        assertPlays("file:///v1.mp4");
    }

    @Test
    public void backButtonReportsCodeZeroUnlessHidden() throws Exception {
        open("");
        View back = feed().findViewById(R.id.vv_back_icon);
        assertEquals(View.VISIBLE, back.getVisibility());
        events.clear();
        // Tapping the back icon reports code 0 and nothing else.
        tap(back);
        idle(0);
        assertEquals(Collections.singletonList(0), codes());
        call("close", "{}");
        open("\"showBack\": false");
        // With showBack false the icon is not shown, so it cannot be tapped.
        assertFalse(feed().findViewById(R.id.vv_back_icon).isShown());
    }

    @Test
    public void pullRefreshesOnlyWhenEnabled() throws Exception {
        // Real view animations are needed so the refresh spinner's animation runs and reports the
        // refresh.
        ShadowView.setUseRealViewAnimations(true);
        try {
            open("\"freshDown\": true, \"freshUp\": true");
            idle(1000);
            events.clear();
            // A 350 px pull down from y 50 on page 0 reports 14 and leaves the layout refreshing
            // until stopFresh.
            drag(160, 50, 0, 350);
            frames();
            assertEquals(Collections.singletonList(14), codesBut16());
            assertTrue(refresh().isRefreshing());
            call("stopFresh", "{}");
            frames();
            assertFalse(refresh().isRefreshing());
            // The pull up is done from page 2, the last page, and reports 15.
            call("playIndex", "{\"index\": 2}");
            idle(1000);
            events.clear();
            drag(160, 400, 0, -350);
            frames();
            assertEquals(Collections.singletonList(15), codesBut16());

            call("close", "{}");
            // Without freshDown and freshUp, the same pull reports nothing and never refreshes.
            open("");
            idle(1000);
            events.clear();
            drag(160, 50, 0, 350);
            frames();
            assertEquals(Collections.emptyList(), codesBut16());
            assertFalse(refresh().isRefreshing());
        } finally {
            // The flag is global to Robolectric, so it is reset in finally for the tests that
            // follow.
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    @Test
    public void updateIndexUrlChangesWhatThePagePlays() throws Exception {
        open("");
        idle(1000);
        call("updateIndexUrl", "{\"index\": 0, \"url\": \"file:///new.mp4\"}");
        // Moving away and back makes the assertion cover the URL page 0 loads when it is played
        // again.
        call("next", "{}");
        idle(500);
        call("prev", "{}");
        idle(500);
        assertPlays("file:///new.mp4");
    }

    @Test
    public void addDataAfterAppendsReachablePages() throws Exception {
        open("\"index\": 2");
        idle(1000);
        // The appended item is item 3 with its vid renamed to w3, so its start event can be told
        // apart.
        call("addDataAfter", "{\"data\": [" + item(3).replace("v3", "w3") + "]}");
        idle(500);
        events.clear();
        // The swipe from page 2 reaches the appended page 3, and code 4 follows because page 3 is
        // now the last page.
        swipeUp();
        assertEquals("w3", event(5).getString("vid"));
        assertNotNull(event(4));
        assertEquals(Collections.singletonList(3), started());
    }

    @Test
    public void addDataBeforeShowsAndPlaysTheNewList() throws Exception {
        open(TITLE);
        idle(1000);
        events.clear();
        // Replaces the list with a one-item list whose vid and title are changed, and carries
        // TITLE so the new page shows its title.
        call("addDataBefore", "{\"data\": [" + item(0).replace("v0", "n0").replace("t0", "x0") + "], " + TITLE + "}");
        idle(1000);
        assertEquals("n0", event(5).getString("vid"));
        assertPlays("file:///n0.mp4");
        // Page 0 now shows the new item's title, x0, rather than t0.
        assertEquals("x0", ((TextView) page(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void addDataBeforeSkipsAnEmptyListAndKeepsTheIndexInTheNewList() throws Exception {
        open("");
        idle(1000);
        call("next", "{}");
        idle(500);
        // An empty list leaves the feed as it was, so the swipe from page 1 still reaches page 2.
        call("addDataBefore", "{\"data\": []}");
        events.clear();
        swipeUp();
        assertEquals(Collections.singletonList(2), started());
        assertPlays("file:///v2.mp4");

        // Two items, fewer than the current index 2: the new list's last page.
        call("addDataBefore", "{\"data\": [" + item(0).replace("v0", "n0") + "," + item(1).replace("v1", "n1") + "]}");
        idle(1000);
        assertEquals(Collections.singletonList(1), started());
        assertPlays("file:///n1.mp4");
    }

    @Test
    public void repeatSelectionDoesNotRestartAndOnlyThePlayingPageReleases() throws Exception {
        open("\"index\": 1");
        idle(1000);
        events.clear();
        // Holds the current player so it can be compared after the drags.
        MediaPlayer playing = player();
        // Too short to change page: page 2 comes into view, leaves again, and page 1 goes on.
        slowDrag(300, -100);
        slowDrag(100, 100);
        assertEquals(Collections.emptyList(), started());
        // Same player object and still playing, so page 1 was neither restarted nor released.
        assertTrue(playing == player() && playing.isPlaying());
    }
}
