/*
 * Starts WXEntryActivity with intents built by the WeChat SDK's own sender and checks what the
 * activity does with each one. Responses come back as broadcasts on com.talvofen.fc.weixinshare
 * restricted to this app's package. A mini program launch that carries an app extend object is
 * passed to the callback stored in UzWx.miniToApp, and the activity is finishing afterward.
 * broadcastsFor does the shared work of registering a receiver, creating the activity and running
 * the main looper.
 */
package com.talvofen.fc.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent that WeChat starts the app's entry activity with, made by the SDK's sender. */
    private Intent fromWeChat(Bundle bundle) {
        // Robolectric records the activity start made by send instead of launching it, and
        // getNextStartedActivity returns that recorded intent.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * finished is an out-parameter: a one-element array lets the method return the received list
     * and the activity's finishing state together. Each call registers a new receiver and never
     * unregisters it, so earlier receivers keep filling their own old lists.
     */
    private List<Intent> broadcastsFor(Bundle bundle, boolean[] finished) {
        final List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.talvofen.fc.weixinshare"), Context.RECEIVER_NOT_EXPORTED);
        // Only create() is run, so the activity has to handle the intent at that stage for the
        // assertions to pass.
        ActivityController<WXEntryActivity> controller =
                Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(bundle)).create();
        // Delivers the broadcasts, which are queued on the main looper rather than sent at once.
        shadowOf(Looper.getMainLooper()).idle();
        finished[0] = controller.get().isFinishing();
        return received;
    }

    @Test
    public void responsesAreBroadcastInsideTheAppThenTheActivityCloses() {
        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = BaseResp.ErrCode.ERR_OK;
        login.code = "auth-code";
        Bundle bundle = new Bundle();
        login.toBundle(bundle);
        boolean[] finished = new boolean[1];
        List<Intent> received = broadcastsFor(bundle, finished);
        assertEquals(1, received.size());
        assertEquals(1, received.get(0).getIntExtra("type", 0));
        assertEquals("auth-code", received.get(0).getStringExtra("code"));
        // The package set on the intent keeps the broadcast inside the app.
        assertEquals(app.getPackageName(), received.get(0).getPackage());
        assertTrue(finished[0]);

        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        mini.extMsg = "from-mini";
        bundle = new Bundle();
        mini.toBundle(bundle);
        received = broadcastsFor(bundle, finished);
        // Takes the last broadcast received in this round.
        Intent intent = received.get(received.size() - 1);
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, intent.getIntExtra("errCode", 0));
        // A mini program response carries type 19, while the login response above carries type 1.
        assertEquals(19, intent.getIntExtra("type", 0));
        assertEquals("from-mini", intent.getStringExtra("extMsg"));
        assertTrue(finished[0]);
    }

    @Test
    public void aMiniProgramLaunchHandsItsExtInfoToTheWeChatModule() throws Exception {
        final List<JSONObject> answers = new ArrayList<>();
        // A static callback slot on the module that the activity answers into; it is set back to
        // null at the end so that other tests see no leftover context.
        UzWx.miniToApp = new UZModuleContext("{}", app, "", new UZModuleContext.Callback() {
            @Override
            public void onResult(JSONObject ret, boolean delete) {
                answers.add(ret);
            }
        });
        WXAppExtendObject object = new WXAppExtendObject();
        object.extInfo = "page=home";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(object);
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        boolean[] finished = new boolean[1];
        broadcastsFor(bundle, finished);
        assertEquals(1, answers.size());
        assertEquals("page=home", answers.get(0).getString("app_params"));
        assertTrue(finished[0]);

        // A request that carries no app extend object is ignored.
        ShowMessageFromWX.Req other = new ShowMessageFromWX.Req();
        other.message = new WXMediaMessage(new WXTextObject("text"));
        bundle = new Bundle();
        other.toBundle(bundle);
        broadcastsFor(bundle, new boolean[1]);
        // Still only one answer, so the text request added nothing.
        assertEquals(1, answers.size());
        UzWx.miniToApp = null;
    }
}
