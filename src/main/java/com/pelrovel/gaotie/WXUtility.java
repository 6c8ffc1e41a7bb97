package com.pelrovel.gaotie;

import android.util.Log;
import android.widget.Toast;

import com.pelrovel.gaotie.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat login, share and pay APIs, registered with MainActivity.wxAppId, and the results sent
 * back to Unity.
 */
public class WXUtility {
	/**
	 * api serves login and share, and payApi serves pay. Both stay null until wxInit and PayInit
	 * have run.
	 */
	public static IWXAPI api, payApi;

	/**
	 * Called from MainActivity.onCreate, when wxAppId still has its initial value.
	 */
	public static void wxInit(MainActivity activity) {
		api = WXAPIFactory.createWXAPI(activity, activity.wxAppId, true);
		api.registerApp(activity.wxAppId);
	}

	/**
	 * Makes api again with the id InitPaySdk has set since wxInit.
	 */
	public static void wxReInit(MainActivity activity) {
		wxInit(activity);
	}

	/**
	 * Makes payApi, then replays a payment result that WXPayEntryActivity received before.
	 */
	public static void PayInit(MainActivity activity) {
		payApi = WXAPIFactory.createWXAPI(activity, activity.wxAppId, true);
		payApi.registerApp(activity.wxAppId);
		WXPayEntryActivity.InitHandle();
	}

	/**
	 * Asks WeChat for a login code; the answer comes to WXEntryActivity. Without WeChat installed,
	 * the waiting dialog is dismissed and a toast says so.
	 */
	public static void wxLoginImpl() {
		// api must already be made by wxInit; otherwise this throws NullPointerException.
		if (!api.isWXAppInstalled()) {
			MainActivity.cancelWaiting();
			Toast.makeText(MainActivity.app, "您还没有安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "gaotie_wx_login";
		boolean sent = api.sendReq(req);
		Log.d("kill_virus", "wxLoginImpl sendReq = " + sent);
	}

	/**
	 * Sends Unity OnLoginWX with {"errCode":"<n>","code":"<code>"}; the code is empty on failure.
	 */
	public static void onLoginWX(int errCode, String code) {
		sendResult("OnLoginWX", errCode, "code", code);
	}

	/**
	 * Sends Unity OnShareWX with {"errCode":"<n>","msg":"<msg>"}.
	 */
	public static void onShareWX(int errCode, String msg) {
		sendResult("OnShareWX", errCode, "msg", msg);
	}

	/**
	 * errCode is always sent as a string, and a null value becomes "", so both keys are always
	 * present. Example: (OnLoginWX, -2, code, null) sends {"errCode":"-2","code":""}.
	 * MainActivity.app must be set.
	 */
	private static void sendResult(String unityFunction, int errCode, String key, String value) {
		JSONObject json = new JSONObject();
		try {
			json.put("errCode", String.valueOf(errCode));
			json.put(key, value == null ? "" : value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MainActivity.app.callUnityFunc(unityFunction, json.toString());
	}
}
