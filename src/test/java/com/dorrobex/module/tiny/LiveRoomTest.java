/*
 * Checks the live-room overlay of a feed opened with isLive and five live_* styles, each carrying
 * the code that its taps report. Setup opens that feed and drains the opening codes. Tests then
 * push chat messages, danmaku, member lists and gifts through call, read rows out of page 0's
 * views, and check the events that taps produce. The gift-dialog helpers wait for page 0's gifts
 * list, open the dialog, and search its view tree for the grid and labelled buttons. One test
 * serves SVGA bytes from a local HTTP server to reach the network loading path.
 */
package com.dorrobex.module.tiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.sdk.tinyplayer.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class LiveRoomTest extends TinyTestSupport {

    @Before
    public void openLive() throws Exception {
        // live_messages is 30 px high so only one chat row fits. The live_gift list holds two
        // gifts, and the second has only a giftId.
        open("\"isLive\": true, \"styles\": ["
                + "{\"type\": \"live_avatar\", \"hidden\": false, \"x\": 0, \"y\": 0, \"w\": 200, \"h\": 40, \"code\": 201, \"focusCode\": 202},"
                + "{\"type\": \"live_members\", \"hidden\": false, \"x\": 0, \"y\": 50, \"w\": 300, \"h\": 40, \"code\": 203},"
                + "{\"type\": \"live_messages\", \"hidden\": false, \"x\": 0, \"y\": 300, \"w\": 300, \"h\": 30, \"code\": 204},"
                + "{\"type\": \"live_danmaku\", \"hidden\": false, \"x\": 0, \"y\": 100, \"w\": 300, \"h\": 150, \"code\": 205},"
                + "{\"type\": \"live_gift\", \"hidden\": false, \"x\": 250, \"y\": 400, \"w\": 40, \"h\": 40, \"code\": 206,"
                + " \"gifts\": [{\"giftId\": \"g1\", \"giftName\": \"rose\", \"avatar\": \"ga\", \"name\": \"gn\"}, {\"giftId\": \"g2\"}]}]");
        idle(1000);
        // Drains the codes from opening, so each test sees only its own events.
        codes();
    }

    private View view(int id) {
        // Every lookup is in page 0, where the live views sit.
        return page(0).findViewById(id);
    }

    /**
     * child is the position of a TextView inside the row; any other view there fails the cast.
     */
    private String text(ViewGroup row, int child) {
        return ((TextView) row.getChildAt(child)).getText().toString();
    }

    @Test
    public void chatListShowsMessagesInOrderNewestInView() throws Exception {
        call("sendLiveMessage", "{\"userName\": \"a\", \"userMsg\": \"one\"}");
        call("sendLiveMessage", "{\"userName\": \"b\", \"userMsg\": \"two\"}");
        idle(100);
        ListView list = (ListView) view(R.id.chat_list_view);
        assertEquals(2, list.getCount());
        // getView(0) builds the row for the older message, which is scrolled out of view, so its
        // text can still be read.
        assertTrue(text((ViewGroup) list.getAdapter().getView(0, null, list), 1).endsWith(" a: one"));
        // 30 px hold one row: the newest.
        assertEquals(1, list.getFirstVisiblePosition());
        assertTrue(text((ViewGroup) list.getChildAt(0), 1).endsWith(" b: two"));
        // Tapping the chat list reports the live_messages code, 204.
        tap(list);
        idle(500);
        assertNotNull(event(204));

        // Without a shown live_messages style a message is dropped.
        call("close", "{}");
        open("\"isLive\": true");
        call("sendLiveMessage", "{\"userName\": \"a\", \"userMsg\": \"one\"}");
        // A null adapter shows the message was dropped, not just hidden.
        assertNull(((ListView) view(R.id.chat_list_view)).getAdapter());
    }

    @Test
    public void danmakuShowsMessageAndTapReportsIt() throws Exception {
        call("sendLiveDanmaku", "{\"uid\": \"7\", \"avatar\": \"av\", \"name\": \"ann\", \"content\": \"hi\"}");
        idle(500);
        // The first row of the danmaku list holds the new message, with name and content at child
        // 1.
        ViewGroup row = (ViewGroup) ((ViewGroup) view(R.id.list_message)).getChildAt(0);
        assertEquals("ann: hi", text(row, 1));
        tap(row);
        idle(100);
        JSONObject e = event(205);
        // The four reported fields are joined with | so one assertion checks them all.
        assertEquals("av|ann|7|hi", e.getString("avatar") + "|" + e.getString("name") + "|" + e.getString("uid")
                + "|" + e.getString("content"));
    }

    @Test
    public void membersShowAndTapReportsTheMember() throws Exception {
        call("sendLiveMembers", "{\"members\": [{\"uid\": \"1\", \"name\": \"m1\"}, {\"uid\": \"2\", \"name\": \"m2\"}]}");
        idle(100);
        ViewGroup row = (ViewGroup) ((ViewGroup) view(R.id.live_user_list)).getChildAt(0);
        // One row holds both members, one view each, and the second view maps to the second
        // member.
        assertEquals(2, row.getChildCount());
        tap(row.getChildAt(1));
        idle(100);
        JSONObject member = event(203).getJSONObject("member");
        assertEquals("m2/2", member.getString("name") + "/" + member.getString("uid"));
    }

    @Test
    public void avatarAndFollowTapsReportTheirCodes() throws Exception {
        tap(view(R.id.live_user_avatar));
        tap(view(R.id.live_focus));
        idle(100);
        // Each tap carries its own code, 201 or 202, with a fixed text.
        assertEquals("头像点击事件", event(201).getString("text"));
        assertEquals("关注点击事件", event(202).getString("text"));
    }

    @Test
    public void giftDialogSendsOrRechargesAndCloses() throws Exception {
        GridView grid = openDialog();
        // Both gifts from the style appear, including g2, which has only an id.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("rose", text((ViewGroup) grid.getChildAt(0), 1));
        tap(button("赠送"));
        idle(100);
        JSONObject gift = event(206).getJSONObject("gift");
        assertEquals("gift", event(206).getString("action"));
        assertEquals("g1", gift.getString("giftId"));
        // One press of the send button sends the first gift with a count of 1.
        assertEquals(1, gift.getInt("num"));
        // The sender comes from the item's userInfo, not from the list entry.
        assertEquals("u0", gift.getString("name"));
        assertEquals("", gift.getString("avatar"));
        // The dialog fragment is gone after sending.
        assertNull(dialog());
        events.clear();

        openDialog();
        tap(button("充值"));
        idle(100);
        // The recharge button reports the same code 206, with action money, and also closes the
        // dialog.
        assertEquals("money", event(206).getString("action"));
        assertNull(dialog());
    }

    @Test
    public void sentGiftShowsBannerAndSameGiftRaisesCombo() throws Exception {
        // Without "num" a sent gift counts 1.
        call("sendLiveGift", "{\"name\": \"bob\", \"giftId\": \"g1\", \"giftName\": \"rose\"}");
        ViewGroup banners = (ViewGroup) view(R.id.ll_gift_parent);
        ViewGroup banner = (ViewGroup) banners.getChildAt(0);
        // Child 1 holds the sender and gift name; child 3 holds the count.
        assertEquals("bob 送出 rose", text(banner, 1));
        assertEquals("x1", text(banner, 3));
        call("sendLiveGift", "{\"name\": \"bob\", \"giftId\": \"g1\", \"giftName\": \"rose\"}");
        // A second gift from the same sender with the same gift id reuses the banner and raises
        // its count from x1 to x2.
        assertEquals(1, banners.getChildCount());
        assertEquals("x2", text(banner, 3));
    }

    @Test
    public void gifGiftShowsItsGifForThreeSeconds() throws Exception {
        View gif = view(R.id.gift_type_gif);
        String gifGift = "{\"name\": \"bob\", \"giftId\": \"g1\", \"giftSvga\": \"/nonexistent/a.gif\"}";
        // The time is taken before the call, so idleUntil measures from the moment of sending.
        long t = SystemClock.uptimeMillis();
        call("sendLiveGift", gifGift);
        assertEquals(View.VISIBLE, gif.getVisibility());
        idleUntil(t + 2900);
        assertEquals(View.VISIBLE, gif.getVisibility());
        idleUntil(t + 3100);
        assertEquals(View.INVISIBLE, gif.getVisibility());

        // A gif shown meanwhile gets its own full 3 s.
        call("sendLiveGift", gifGift);
        // The second gif is sent 2 s after the first, and at 2.9 s after it (4.9 s after the
        // first) it is still visible, so the first gif's timer did not hide it.
        idle(2000);
        t = SystemClock.uptimeMillis();
        call("sendLiveGift", gifGift);
        idleUntil(t + 2900);
        assertEquals(View.VISIBLE, gif.getVisibility());
        idleUntil(t + 3100);
        assertEquals(View.INVISIBLE, gif.getVisibility());
    }

    @Test
    public void httpSvgaGiftIsParsedAndStarted() throws Exception {
        // Port 0 lets the system pick a free port, read back later from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.svga", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Replies with three arbitrary bytes, declared as length 3.
                exchange.sendResponseHeaders(200, 3);
                exchange.getResponseBody().write(new byte[]{1, 2, 3});
                exchange.close();
            }
        });
        server.start();
        try {
            SVGAImageView svga = (SVGAImageView) view(R.id.gift_type);
            call("sendLiveGift", "{\"name\": \"bob\", \"giftId\": \"g1\", \"giftSvga\": \"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/a.svga\"}");
            assertEquals(View.VISIBLE, svga.getVisibility());
            // Polls for up to 250 rounds. Each round sleeps 20 ms of real time for work done off
            // the main thread, then idles 10 ms so its results posted to the looper run. That is
            // about 5 s at most.
            for (int i = 0; i < 250 && !svga.isAnimating(); i++) {
                Thread.sleep(20);
                idle(10);
            }
            assertTrue(svga.isAnimating());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void rules() throws Exception {
        // An empty member list keeps the members shown.
        call("sendLiveMembers", "{\"members\": [{\"uid\": \"1\"}]}");
        call("sendLiveMembers", "{\"members\": []}");
        idle(100);
        // Still one member view after the empty list.
        assertEquals(1, ((ViewGroup) ((ViewGroup) view(R.id.live_user_list)).getChildAt(0)).getChildCount());

        // Combo: counts add up per sender and gift, each gift restarting the 3 s; another sender
        // or gift gets its own banner; a new banner after one left starts afresh.
        ViewGroup banners = (ViewGroup) view(R.id.ll_gift_parent);
        // bob's 2 g1 gifts plus 3 more at t make x5 on the same banner; amy and bob's g2 each open
        // another banner, three in all.
        call("sendLiveGift", "{\"name\": \"bob\", \"giftId\": \"g1\", \"num\": 2}");
        idle(2000);
        long t = SystemClock.uptimeMillis();
        call("sendLiveGift", "{\"name\": \"bob\", \"giftId\": \"g1\", \"num\": 3}");
        call("sendLiveGift", "{\"name\": \"amy\", \"giftId\": \"g1\"}");
        call("sendLiveGift", "{\"name\": \"bob\", \"giftId\": \"g2\"}");
        assertEquals(3, banners.getChildCount());
        assertEquals("x5", text((ViewGroup) banners.getChildAt(0), 3));
        idleUntil(t + 2900);
        assertEquals(3, banners.getChildCount());
        // By 3.1 s after t one banner has left. The next bob/g1 gift then shows x1, so the earlier
        // 5 was not kept.
        idleUntil(t + 3100);
        assertEquals(2, banners.getChildCount());
        call("sendLiveGift", "{\"name\": \"bob\", \"giftId\": \"g1\", \"giftName\": \"rose\"}");
        ViewGroup last = (ViewGroup) banners.getChildAt(banners.getChildCount() - 1);
        assertEquals("bob 送出 rose x1", text(last, 1) + " " + text(last, 3));
    }

    private void idleUntil(long time) {
        // max 0 turns a target already passed into a zero idle rather than a negative one.
        idle(Math.max(0, time - SystemClock.uptimeMillis()));
    }

    private GridView openDialog() throws Exception {
        // Waits in real time, without idling the looper, for page 0's gifts field to hold both
        // entries. It gives up after 250 x 20 ms.
        for (int i = 0; i < 250 && ((List<?>) ReflectionHelpers.getField(page(0), "gifts")).size() < 2; i++) {
            Thread.sleep(20);
        }
        tap(view(R.id.gift));
        idle(500);
        // The dialog is found by the fragment tag dialog and must be showing before its views are
        // searched.
        assertTrue(dialog().getDialog().isShowing());
        return find(dialog().getDialog().getWindow().getDecorView(), GridView.class, null);
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
    }

    private View button(String label) {
        return find(dialog().getDialog().getWindow().getDecorView(), TextView.class, label);
    }

    private static <T extends View> T find(View v, Class<T> type, String label) {
        // A null label matches the first view of the type. A label casts to TextView, so it suits
        // only TextView types.
        if (type.isInstance(v) && (label == null || label.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        // Depth-first, parent before children; the first match wins, and null comes back when
        // nothing matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
