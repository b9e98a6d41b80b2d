/*
 * Receives WeChat SDK callbacks for the app. Both onCreate and onNewIntent hand the current intent
 * to IWXAPI.handleIntent, which calls onReq or onResp on this activity. A request carrying
 * mini-program extInfo is passed to UzWx.miniToApp as {"app_params": extInfo}; a response becomes
 * a broadcast with the error code, type, message and any type-specific extras. Each callback ends
 * with finish().
 */
package com.talvofen.fc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

/**
 * WeChat SDK callback target. It forwards every response as a broadcast to this app only, then
 * closes; a request closes it too.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


	private static final String TAG = "WXEntryActivity";


	/**
	 * Created in onCreate and reused by onNewIntent, which Android calls only on an existing
	 * instance.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Tim","=========onCreate============");
		String appid = Util.getAppId(getApplicationContext());
		api = WXAPIFactory.createWXAPI(this, appid, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("Tim","=========onNewIntent============");
		// setIntent makes later getIntent calls return this newest intent instead of the one that
		// created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq baseReq) {
		Log.e("Tim","=========onReq============");
		if(baseReq!=null){
			try{
				// A request that is not a ShowMessageFromWX.Req, or whose media object is not a
				// WXAppExtendObject, throws ClassCastException here; the empty catch swallows it
				// along with any null access below, so such requests only close the activity.
				ShowMessageFromWX.Req req = (ShowMessageFromWX.Req)baseReq;
				if(req!=null){
					WXMediaMessage msg = req.message;
					WXAppExtendObject obj = (WXAppExtendObject)msg.mediaObject;
					String extInfo = obj.extInfo;
					JSONObject result = new JSONObject();
					result.put("app_params",extInfo);
					// Nothing is reported when UzWx.miniToApp is null.
					if(UzWx.miniToApp != null)UzWx.miniToApp.success(result, false);
				}
			}catch(Exception ex){

			}
		}
		// Like a response, a request leaves nothing of this activity on the back stack.
		finish();
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		Log.e("Tim","=========onResp============");
		// errCode, type and msg go on every response; the branches below add extras for three
		// response types only.
		Intent intent = new Intent();
		intent.putExtra("errCode", resp.errCode);
		intent.putExtra("type", resp.getType());
		intent.putExtra("msg", resp.errStr);
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) { // 微信登录
			String code = ((SendAuth.Resp) resp).code;
			intent.putExtra("code", code);
		}else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) { //小程序
			WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
			String extraData =launchMiniProResp.extMsg;
			intent.putExtra("extMsg", extraData);
		}else if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) { //小程序订阅消息
			SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
			intent.putExtra("templateId", subscribeMsgResp.templateID);
			intent.putExtra("action", subscribeMsgResp.action);
			intent.putExtra("openId", subscribeMsgResp.openId);
			intent.putExtra("reserved", subscribeMsgResp.reserved);
			intent.putExtra("scene", subscribeMsgResp.scene);
		}
		// Receivers must register for the package name plus ".weixinshare"; the broadcast is sent
		// whatever the errCode is.
		intent.setAction(getPackageName()+".weixinshare");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		// This switch only logs; it does not change what was broadcast.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Log.v(TAG, "发送成功");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Log.v(TAG, "发送取消");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Log.v(TAG, "发送被拒绝");
				break;
			default:
				Log.v(TAG, "发送返回");
				break;
		}
		finish();
	}
}
