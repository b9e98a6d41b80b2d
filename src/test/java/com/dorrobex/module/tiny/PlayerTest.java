/*
 * Drives the tiny player module through its JSON calls and checks both the events sent to open's
 * callback and the state of the Robolectric MediaPlayer behind the current page. Each test opens
 * the base class's three-item feed, then uses player() for the most recently created MediaPlayer
 * and progress() or codes() to read the callback events. In the assertions here, progress ticks
 * carry code 16, completion carries code 10 and errors carry code 9. The caching test serves one
 * video from a local HTTP server and checks that the second play reads the downloaded file instead
 * of fetching it again.
 */
package com.dorrobex.module.tiny;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.View;

import com.dorrobex.module.tiny.view.component.FullSlideView;
import com.dorrobex.sdk.tinyplayer.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class PlayerTest extends TinyTestSupport {

    /**
     * Every MediaPlayer created during a test, oldest first; it is filled by the create listener
     * below and starts empty only because JUnit builds a new test instance for each test method.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void capturePlayers() {
        // This runs after the base class's setUpDevice and replaces its create listener, so the
        // listener set here is the only one and must set the 720x1280 size itself as well as
        // record the player.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                ReflectionHelpers.setField(shadow, "videoWidth", 720);
                ReflectionHelpers.setField(shadow, "videoHeight", 1280);
                players.add(player);
            }
        });
    }

    private MediaPlayer player() {
        // Throws IndexOutOfBoundsException if no player exists yet; the tests treat the latest
        // player as the one now playing.
        return players.get(players.size() - 1);
    }

    /**
     * Unlike codes(), this reads events without clearing them, so a later codes() still sees these
     * ticks.
     */
    private List<Integer> progress() {
        List<Integer> values = new ArrayList<>();
        for (JSONObject event : events) {
            if (event.optInt("code") == 16) {
                values.add(event.optInt("progress"));
            }
        }
        return values;
    }

    @Test
    public void pauseAndTapTogglePlayAndProgressRunsToCompletion() throws Exception {
        open("\"showDoubleClick\": true");
        assertTrue(codes().contains(6));
        View playBtn = page(0).findViewById(R.id.play_btn);

        // codes() clears the events, so the list compared here is exactly what pause sent: a
        // single 7.
        call("pause", "{}");
        assertEquals(Arrays.asList(7), codes());
        assertEquals(View.VISIBLE, playBtn.getVisibility());
        assertFalse(player().isPlaying());

        tap(page(0).findViewById(R.id.iv_love));
        // Advances the main looper 400 ms so that any handling the tap posted with a delay has run
        // before the checks.
        idle(400);
        assertTrue(codes().contains(6));
        assertTrue(player().isPlaying());
        assertEquals(View.GONE, playBtn.getVisibility());
        tap(page(0).findViewById(R.id.iv_love));
        idle(400);
        assertTrue(codes().contains(7));
        call("start", "{}");

        // Cleared so that only the ticks from the next three seconds are counted; three seconds of
        // play must give at least three ticks, each with a higher percentage than the one before.
        events.clear();
        idle(3000);
        List<Integer> values = progress();
        assertTrue(values.toString(), values.size() >= 3);
        for (int i = 1; i < values.size(); i++) {
            assertTrue(values.toString(), values.get(i) > values.get(i - 1));
        }
        // For example, a position of 3000 ms gives 3000 * 100 / 10000 = 30, so the last tick may
        // read anything from 20 to 40.
        call("getCurrentPosition", "{}");
        long position = answer.getLong("position");
        assertEquals(player().getCurrentPosition(), position);
        // Ticks fall on whole seconds of the video, so the last one is at most 1 s behind.
        assertEquals(position * 100 / DURATION, (long) values.get(values.size() - 1), 10);
        // There is no completion yet, because the position is still short of the 10 s duration.
        assertNull(event(10));

        // Runs 500 ms past the end of the video, so completion (code 10) has been sent, and the
        // player is still playing afterward.
        idle(DURATION - position + 500);
        assertNotNull(event(10));
        assertTrue(player().isPlaying());
    }

    @Test
    @Config(shadows = SpeedRecordingMediaPlayer.class)
    public void seekDurationScreenShotFullScreenAndSpeed() throws Exception {
        open("");
        call("getDuration", "{}");
        assertEquals(DURATION, answer.getLong("duration"));
        call("seekTo", "{\"seek\": 6000}");
        call("getCurrentPosition", "{}");
        assertEquals(6000, answer.getLong("position"));
        assertEquals(6000, player().getCurrentPosition());

        call("doScreenShot", "{}");
        File shot = new File(answer.getString("path"));
        assertTrue(shot.isFile());
        byte[] head = Arrays.copyOf(Files.readAllBytes(shot.toPath()), 8);
        // The file must begin with the eight-byte PNG signature, not merely exist.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, head);

        call("startFullScreen", "{}");
        call("isFull", "{}");
        assertTrue(answer.getBoolean("isFull"));
        call("stopFullScreen", "{}");
        call("isFull", "{}");
        assertFalse(answer.getBoolean("isFull"));

        call("setVolume", "{\"volume\": 0.4}");
        assertEquals(0.4f, shadowOf(player()).getLeftVolume(), 0.001f);
        call("setSpeed", "{\"speed\": 1.5}");
        assertEquals(1.5f, SpeedRecordingMediaPlayer.speed, 0.001f);
        call("pause", "{}");
        // The speed is changed while paused; after start the last requested speed must still be
        // 0.5, so resuming doesn't bring back the earlier 1.5.
        call("setSpeed", "{\"speed\": 0.5}");
        call("start", "{}");
        assertTrue(player().isPlaying());
        assertEquals(0.5f, SpeedRecordingMediaPlayer.speed, 0.001f);
    }

    /** The device's MediaPlayer, remembering the speed that it was last asked to play at. */
    @Implements(MediaPlayer.class)
    public static class SpeedRecordingMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static so the test can read it without reaching the shadow instance; it is not reset
         * between tests and holds whichever speed was set last.
         */
        static float speed;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            speed = params.getSpeed();
        }
    }

    @Test
    public void openCachePlaysTheDownloadedFileTheSecondTime() throws Exception {
        // 50,000 bytes of 7; this exact length is what cachedFile uses to recognise the downloaded
        // copy.
        final byte[] video = new byte[50000];
        Arrays.fill(video, (byte) 7);
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back below to build the URL; the
        // counter records how often the file was fetched.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                exchange.sendResponseHeaders(200, video.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(video);
                }
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.mp4";
            open("\"openCache\": true");
            // Points the second item at the local server and then moves to it, so the first play
            // streams straight from the URL.
            call("updateIndexUrl", "{\"index\": 1, \"url\": \"" + url + "\"}");
            call("next", "{}");
            assertEquals(DataSource.toDataSource(url), shadowOf(player()).getDataSource());
            File cached = null;
            // Polls up to 250 times at 20 ms intervals, about five seconds in all, running the
            // main looper each time so that work posted by the download can finish.
            for (int i = 0; i < 250 && cached == null; i++) {
                Thread.sleep(20);
                idle(0);
                cached = cachedFile(activity.getCacheDir(), video.length);
            }
            assertNotNull("not cached", cached);

            // Leaving item 1 and coming back to it starts a new player for that item, which must
            // now read the cached path.
            call("prev", "{}");
            call("next", "{}");
            assertEquals("second play reads the cached file",
                    DataSource.toDataSource(cached.getAbsolutePath()), shadowOf(player()).getDataSource());
            assertTrue(player().isPlaying());
            assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
            // Exactly one request in all, so the second play did not download the file again.
            assertEquals(1, requests.get());
        } finally {
            // Stopped in finally so that a failed assertion doesn't leave the port bound.
            server.stop(0);
        }
    }

    /**
     * Depth-first search that returns the first regular file of exactly length bytes whose name
     * doesn't end in .tmp, so a partial download is skipped, or null if there is none; listFiles
     * gives null for a non-directory or an unreadable one, and the loop condition stops on that.
     */
    private static File cachedFile(File dir, long length) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File found = files[i].isDirectory() ? cachedFile(files[i], length) : files[i];
            if (found != null && found.length() == length && !found.getName().endsWith(".tmp")) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void unplayableUrlAndPlayerErrorGiveCode9() throws Exception {
        // Preparing v0 throws IOException, so opening the feed at item 0 fails before anything
        // plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource("file:///v0.mp4"), new IOException());
        open("");
        List<Integer> codes = codes();
        assertTrue(codes.toString(), codes.contains(9));
        assertFalse(codes.contains(6));
        call("getDuration", "{}");
        // With no prepared source, the duration is reported as 0.
        assertEquals(0, answer.getLong("duration"));

        call("next", "{}");
        assertTrue(codes().contains(6));
        // An error during playback of v1 yields exactly one event, code 9, and after it the
        // position reads 0.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(Arrays.asList(9), codes());
        call("getCurrentPosition", "{}");
        assertEquals(0, answer.getLong("position"));
    }

    @Test
    public void completionOncePerSecondAndPercentFromPosition() throws Exception {
        open("");
        FullSlideView page = page(0);
        call("pause", "{}");
        // Discards the events from open and pause so that only setProgress's events remain.
        codes();
        // The percentage is position * 100 / duration in integer math: 1000 * 100 / 3000 = 33 and
        // 2500 * 100 / 10000 = 25.
        page.setProgress(3000, 1000);
        page.setProgress(DURATION, 2500);
        assertEquals(Arrays.asList(33, 25), progress());
        assertNull(event(10));
        // Reaching the duration sends a tick and one completion; 200 ms later, still within the
        // same second, only a tick is sent, which gives 16 16 16 10 16 with the two earlier ticks
        // still in events.
        page.setProgress(DURATION, DURATION);
        page.setProgress(DURATION, DURATION + 200);
        assertEquals(Arrays.asList(16, 16, 16, 10, 16), codes());
        // A zero duration sends no event at all.
        page.setProgress(0, 0);
        assertTrue(codes().isEmpty());
    }
}
