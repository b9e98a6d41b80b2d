/*
 * Tests each page's controls: placement from style x, y, w and h; filled count and name labels;
 * taps that report codes with the current item; like and follow toggles; and double tap, long
 * press and single tap on the video. It also covers the hongbao component and its progress ring on
 * a clock-driven frame loop, and image/text components loaded from a local HTTP server and a
 * temporary widget folder. It covers side drags too. JSON is written with single quotes and turned
 * into double quotes by run, and tapFor clears events after each tap so later reads match only new
 * taps.
 */
package com.dorrobex.module.tiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.module.tiny.widget.ImageTextButton;
import com.dorrobex.sdk.tinyplayer.R;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

public class PageControlsTest extends TinyTestSupport {

    /**
     * TYPES and IDS are parallel: entry i of one is the style type for the view with entry i of
     * the other.
     */
    private static final String[] TYPES = {"music", "avatar", "share", "comment", "like", "title", "userName", "focus"};
    private static final int[] IDS = {R.id.tv_music_note, R.id.tv_head, R.id.tv_share, R.id.tv_comment, R.id.tv_like,
            R.id.tv_title, R.id.tv_user_name, R.id.tv_focus};

    /** A shown style or component at x, y, w, h (dp). */
    private static String st(String type, int code, int x, int y, int w, int h, String extra) {
        // extra goes in before the closing brace, so it must start with a comma or be empty.
        return String.format("{'type': '%s', 'hidden': false, 'code': %d, 'x': %d, 'y': %d, 'w': %d, 'h': %d%s}",
                type, code, x, y, w, h, extra);
    }

    private static String comp(int code, int w, String extra) {
        // Every component sits at (10, 20) with height 60; only the width and extras vary.
        return st("component", code, 10, 20, w, 60, extra);
    }

    /** Calls with ' written for " in the JSON. */
    private void run(String method, String json) throws Exception {
        // Every single quote becomes a double quote, so no value can hold an apostrophe.
        call(method, json.replace('\'', '"'));
    }

    private void openItems(String extra) throws Exception {
        // Item 0 has a like count of 15555 and a comment count of 9999, for the count formatting
        // checks.
        run("open", "{'data': [{'vid': 'v0', 'url': 'file:///v0.mp4', 'title': 't0', 'userInfo': {'userName': 'u0',"
                + " 'likeNum': 15555, 'commentNum': 9999}}, " + item(1) + "], 'openCache': false, " + extra + "}");
        idle(1000);
        codes();
    }

    /** TYPES[i]: code 21 + i at (10 i, 40 i), size 20 + i; counts at (200, 40 i + 5). */
    private void openStyled() throws Exception {
        StringBuilder styles = new StringBuilder("'styles': [{'type': 'musicName', 'code': 29, 'w': 200}");
        for (int i = 0; i < TYPES.length; i++) {
            // For i = 3 (comment) and i = 4 (like) a count sub-style is added at x 200, y 40 i +
            // 5: comment at y 125, like at y 165.
            styles.append(", ").append(st(TYPES[i], 21 + i, 10 * i, 40 * i, 20 + i, 20 + i, i == 3 || i == 4
                    ? ", 'num': {'hidden': false, 'x': 200, 'y': " + (40 * i + 5) + ", 'w': 40, 'h': 16}" : ""));
        }
        openItems(styles + "]");
    }

    private View view(int id) {
        return page(0).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void assertPlaced(View v, int x, int y, int w, int h) {
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(Arrays.asList(x, y, w, h), Arrays.asList(v.getLeft(), v.getTop(), v.getWidth(), v.getHeight()));
    }

    /** Taps the view; its answer must carry the code and the current item. */
    private JSONObject tapFor(View v, int code) throws Exception {
        tap(v);
        idle(100);
        JSONObject e = event(code);
        // Clearing after the read keeps an older event with the same code from satisfying the next
        // tapFor.
        events.clear();
        assertEquals("v0", e.getString("vid"));
        assertNotNull(e.getJSONObject("userInfo"));
        return e;
    }

    @Test
    public void stylesArePlacedFilledTappedAndUpdated() throws Exception {
        openStyled();
        for (int i = 0; i < TYPES.length; i++) {
            assertPlaced(view(IDS[i]), 10 * i, 40 * i, 20 + i, 20 + i);
        }
        assertPlaced(view(R.id.tv_comment_num), 200, 125, 40, 16);
        assertEquals(Arrays.asList("1.56W", "9999", "u0", "t0"), Arrays.asList(text(R.id.tv_like_num),
                text(R.id.tv_comment_num), text(R.id.tv_user_name), text(R.id.tv_title)));
        // Indexes 0, 1, 2, 3 and 6 are music, avatar, share, comment and userName; each reports
        // code 21 + i.
        for (int i : new int[] {0, 1, 2, 3, 6}) {
            tapFor(view(IDS[i]), 21 + i);
        }
        // The comment count label reports the comment button's code, 24.
        tapFor(view(R.id.tv_comment_num), 24);
        tapFor(view(R.id.tv_music_name), 29);
        for (int k = 0; k < 4; k++) { // like, then follow: on, off
            JSONObject e = tapFor(view(k < 2 ? R.id.tv_like : R.id.tv_focus), k < 2 ? 25 : 28);
            // Each control starts off, so k = 0 and 2 report true and k = 1 and 3 report false.
            assertEquals(k % 2 == 0, e.getBoolean(k < 2 ? "isLike" : "isFocus"));
        }

        // A style with only a type, as share here, hides its view.
        run("updateStyles", "{'styles': [" + st("title", 26, 5, 50, 100, 30, "") + ", {'type': 'share'}]}");
        idle(100);
        assertPlaced(view(R.id.tv_title), 5, 50, 100, 30);
        assertEquals(View.INVISIBLE, view(R.id.tv_share).getVisibility());
        run("updateUserInfo", "{'userInfo': {'userName': 'neo', 'likeNum': 10000, 'isLike': true}}");
        assertEquals(Arrays.asList("neo", "1.00W"), Arrays.asList(text(R.id.tv_user_name), text(R.id.tv_like_num)));
        // isLike true from updateUserInfo means the next tap turns the like off.
        assertEquals(false, tapFor(view(R.id.tv_like), 25).getBoolean("isLike"));
    }

    @Test
    public void doubleTapLikesLongPressReportsAndSingleTapTogglesPlay() throws Exception {
        openItems("'showDoubleClick': true, 'longClick': true");
        ViewGroup love = (ViewGroup) view(R.id.iv_love);
        tap(love);
        idle(100);
        tap(love);
        // Two taps 100 ms apart add one heart view to iv_love and report code 3 with isLike true.
        assertEquals(1, love.getChildCount());
        assertTrue(event(3).getJSONObject("userInfo").getBoolean("isLike"));
        assertEquals("v0", event(3).getString("vid"));

        long t = SystemClock.uptimeMillis();
        love.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 9, 9, 0));
        idle(1000);
        // Holding down for 1000 ms before up reports code 11 for the item.
        love.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 9, 9, 0));
        assertEquals("v0", event(11).getString("vid"));
        codes();
        // Two single taps, with 400 ms after each, report 7 and then 6.
        for (int code : new int[] {7, 6}) {
            tap(love);
            idle(400);
            assertTrue(codes().contains(code));
        }

        // An item whose userInfo was updated to none still reports the double tap.
        run("updateUserInfo", "{}");
        tap(love);
        idle(100);
        tap(love);
        assertEquals("v0", event(3).getString("vid"));
    }

    private void frames(int millis) {
        // Runs millis / 100 steps, so 800 gives 8 and 12000 gives 120; any remainder is dropped.
        for (int i = 0; i < millis / 100; i++) {
            idle(100); // one frame a step while frames are paused
        }
    }

    @Test
    public void redPacketShowsTurnsReportsAndHides() throws Exception {
        ShadowChoreographer.setPaused(true); // frames follow the clock, as on a device
        openItems("'styles': []");
        run("addComponent", st("hongbao", 70, 20, 30, 50, 60, ", 'time': 10, 'finishCode': 71"));
        idle(100);
        View hb = feed().findViewById(R.id.vv_hongbao);
        assertPlaced(hb, 20, 30, 50, 60);
        // Type 0 runs the ring for 1 s and type 1 halts it; 12 s later, past the 10 s turn, no
        // finish code has come.
        run("hongbaoAction", "{'type': 0}");
        frames(1000);
        run("hongbaoAction", "{'type': 1}");
        frames(12000);
        assertNull(event(71));
        // At 95 % of its 10 s turn, set while stopped or running, the ring ends the turn in 0.8 s.
        run("setHBProgress", "{'progress': 95}");
        run("hongbaoAction", "{'type': 0}");
        frames(800);
        assertNotNull(event(71));
        // Reset to 0 and restart, then set 95 % while running; the finish code must again come
        // within 0.8 s.
        run("hongbaoAction", "{'type': 1}");
        run("setHBProgress", "{'progress': 0}");
        run("hongbaoAction", "{'type': 0}");
        frames(300);
        run("setHBProgress", "{'progress': 95}");
        // Drains the earlier 71, so the next check needs a new one.
        codes();
        frames(800);
        assertNotNull(event(71));
        // Type 3 hides the component and type 2 shows it again.
        run("hongbaoAction", "{'type': 3}");
        assertEquals(View.INVISIBLE, hb.getVisibility());
        run("hongbaoAction", "{'type': 2}");
        assertEquals(View.VISIBLE, hb.getVisibility());
        tapFor(hb, 70);
        // After stop has cleared the item list a tap still reports the code.
        run("stop", "{}");
        tap(hb);
        idle(100);
        assertNotNull(event(70));
    }

    /** Serves /a.png and /a.gif. */
    private String serveImages() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String type : new String[] {"png", "gif"}) {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            // Each image is an 8 x 8 RGB picture encoded by ImageIO in that format; the lambda
            // keeps the bytes of its own loop pass.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), type, image);
            byte[] bytes = image.toByteArray();
            server.createContext("/a." + type, exchange -> {
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
        }
        server.start();
        // Returns the prefix up to a., so callers append png or gif.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/a.";
    }

    @Test
    public void componentsShowOnFeedAndPageReportTapsAndAreReplacedByCode() throws Exception {
        String url = serveImages();
        File folder = Files.createTempDirectory("widget").toFile();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", new File(folder, "b.gif"));
        widget = folder.getPath();
        // Component 50 holds pictures 51 (png), 52 (gif) and 54 (widget file) plus text 53, which
        // has alignment 3 and colour #FF0000.
        openItems("'components': [" + comp(50, 100, ", 'pics': [{'code': 51, 'path': '" + url + "png', 'w': 20,"
                + " 'h': 20}, {'code': 52, 'path': '" + url + "gif', 'w': 20, 'h': 20}, {'code': 54, 'path':"
                + " 'widget://b.gif', 'w': 20, 'h': 20}], 'texts': [" + st("", 53, 50, 0,
                40, 20, ", 'text': 'hi', 'alignment': 3, 'textColor': '#FF0000'") + "]") + "]");
        ImageTextButton itb = feed().findViewWithTag(50);
        assertPlaced(itb, 10, 20, 100, 60);
        ImageView png = itb.findViewWithTag(51), gif = itb.findViewWithTag(52), local = itb.findViewWithTag(54);
        // Polls up to 200 x 20 ms of real time, with idle(0) running each pass's posted callbacks,
        // until all three pictures have drawables.
        for (int i = 0; i < 200 && (png.getDrawable() == null || gif.getDrawable() == null
                || local.getDrawable() == null); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(png.getDrawable() != null && gif.getDrawable() != null && local.getDrawable() != null);
        TextView label = itb.findViewWithTag(53);
        // Alignment 3 gives right gravity, and #FF0000 gives the opaque colour 0xFFFF0000.
        assertEquals(Arrays.asList("hi", Gravity.RIGHT, 0xFFFF0000), Arrays.asList(label.getText().toString(),
                label.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK, label.getCurrentTextColor()));
        tapFor(itb, 50);
        tapFor(png, 51);
        tapFor(label, 53);

        // The same code replaces the earlier component (which findViewWithTag would find first).
        run("addComponent", comp(50, 30, ""));
        // addStyle puts a component on the page; a second one with code 60 at width 30 replaces
        // the first.
        run("addStyle", comp(60, 100, ""));
        run("addStyle", comp(60, 30, ""));
        idle(100);
        assertEquals(30, feed().findViewWithTag(50).getWidth());
        assertEquals(30, page(0).findViewWithTag(60).getWidth());
        tapFor(page(0).findViewWithTag(60), 60);
        // A hidden entry with the same code removes the component from the feed.
        run("addComponent", "{'type': 'component', 'code': 50, 'hidden': true}");
        assertNull(feed().findViewWithTag(50));
        // Bound to another item, the page drops all the components of the earlier one.
        run("addStyle", comp(63, 100, ""));
        run("addDataBefore", "{'data': [" + item(5) + "]}");
        idle(1000);
        assertTrue(page(0).findViewWithTag(60) == null && page(0).findViewWithTag(63) == null);
    }

    @Test
    public void sideDragReportsSlidingAndCompletesPastAThirdOfTheWidth() throws Exception {
        openItems("'leftSlide': true");
        drag(250, 200, -60, 0);
        // A 60 px drag to the left reports only 2, apart from code 16, which appears repeatedly.
        assertEquals(Arrays.asList(2), Arrays.asList(codes().stream().filter(c -> c != 16).distinct().toArray()));
        // Half the width is past a third of it, so the slide completes and reports 1.
        drag(250, 200, -feed().getWidth() / 2f, 0);
        assertTrue(codes().contains(1));
        drag(50, 200, 200, 0);
        // A drag to the right reports nothing but code 16.
        assertTrue(codes().stream().allMatch(c -> c == 16));
    }

    @Test
    public void countLabelsHiddenDefaultsFallbacksAndEmptyTypes() throws Exception {
        openStyled();
        // Count labels carry code + 1000000: a component with the button's code takes its place, not the label's.
        View label = view(R.id.tv_comment_num);
        // Two components with the comment code 24 replace each other, but the count label keeps
        // its parent.
        run("addStyle", comp(24, 100, ""));
        run("addStyle", comp(24, 100, ""));
        assertEquals(page(0), label.getParent());

        run("updateStyles", "{'styles': [{'type': 'like'}, {'type': 'musicName'}, "
                + st("title", 26, 0, 0, 50, 20, ", 'textColor': 'white'") + "]}");
        run("addComponent", "{'type': 'component', 'code': 62}");
        run("addComponent", "{'type': 'hongbao'}");
        // A like style with only a type hides the view, while musicName stays visible. iv_love is
        // gone because showDoubleClick was not set, and a hongbao with only a type is invisible.
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.GONE, View.INVISIBLE), Arrays.asList(
                view(R.id.tv_like).getVisibility(), view(R.id.tv_music_name).getVisibility(),
                view(R.id.iv_love).getVisibility(), feed().findViewById(R.id.vv_hongbao).getVisibility()));
        // A component entry without the hidden flag is not added.
        assertNull(feed().findViewWithTag(62));
        assertEquals(0x01000000, ((TextView) view(R.id.tv_title)).getCurrentTextColor());
        run("addComponent", comp(62, 100, ""));
        // A hidden entry whose type is empty leaves component 62 in place.
        run("addComponent", "{'type': '', 'code': 62, 'hidden': true}");
        assertNotNull(feed().findViewWithTag(62));
    }
}
