/*
 * Robolectric tests of the WeChat paths: login, web page and picture sharing, multi-picture
 * sharing through a WeChat screen, and pay setup with its result toasts. start launches the app
 * with all launch permissions granted and the game object named Go. When installed is true, it
 * replaces WXUtility.api with a dynamic proxy that records every sendReq request in sent and
 * returns true from every other call. With installed false, the api made at launch stays in place,
 * and the tests expect it to report WeChat as not installed.
 */
package com.pelrovel.gaotie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.pelrovel.gaotie.wxapi.WXEntryActivity;
import com.pelrovel.gaotie.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torvilia.unityplugin.SystemUtilsOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
	/**
	 * A new list is made for each test, since JUnit creates a new instance of the class for every
	 * test method.
	 */
	final List<BaseReq> sent = new ArrayList<>();

	/** Starts the app, permissions granted, game object "Go"; installed, a stand-in WeChat takes the requests. */
	MainActivity start(boolean installed) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivityTest.LAUNCH);
		MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
		app.setUnityGameObjectName("Go");
		// The log is cleared after naming the object, so entry 0 in the tests is the first real
		// message.
		ShadowLog.clear();
		if (installed) {
			// WXUtility.api is replaced after setup, overwriting the one onCreate made, so only
			// calls made after start reach the proxy.
			WXUtility.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
					(proxy, method, args) -> method.getName().equals("sendReq") ? sent.add((BaseReq) args[0]) : true);
		}
		return app;
	}

	@Test
	public void loginSendsAuthRequestAndTheAnswerReachesTheGame() {
		MainActivity app = start(true);
		// The login shows the waiting dialog first and then sends the auth request.
		app.requestWXLogin();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// Creating WXEntryActivity is what dismisses the waiting dialog, before any answer
		// arrives.
		assertFalse(waiting.isShowing());
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "c0de";
		entry.onResp(resp);
		assertEquals("Go.OnLoginWX: {\"errCode\":\"0\",\"code\":\"c0de\"}", ShadowLog.getLogsForTag("Unity").get(0).msg);
		// The entry activity finishes itself once it has passed the answer on.
		assertTrue(entry.isFinishing());
	}

	@Test
	public void loginWithoutWeChatOrRefusedOrCancelled() {
		MainActivity app = start(false);
		app.requestWXLogin();
		// Without WeChat the waiting dialog is dismissed again at once and a toast is shown
		// instead.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		String[] toasts = {"发送被拒绝", "用户取消"};
		for (int i = 0; i < 2; i++) {
			ShadowLog.clear();
			SendAuth.Resp resp = new SendAuth.Resp();
			// errCode is -4 and then -2; although a code is set, the game is expected to receive
			// an empty code for both.
			resp.errCode = -4 + 2 * i;
			resp.code = "c0de";
			Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals("Go.OnLoginWX: {\"errCode\":\"" + resp.errCode + "\",\"code\":\"\"}",
					ShadowLog.getLogsForTag("Unity").get(0).msg);
		}
	}

	@Test
	public void shareWebPageSendsLauncherIconThumb() {
		MainActivity app = start(true);
		SystemUtilsOperation.init();
		// The last argument true selects the timeline scene; the thumbnail is expected to be 48
		// pixels wide and within 30 KB.
		app.ShareWebPage("https://example.org/p", "title", "desc", "", true);
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
		assertEquals("https://example.org/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(48, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
		assertTrue(req.message.thumbData.length <= 30 * 1024);
	}

	@Test
	public void sharePictureSendsTheImageAtThePath() throws Exception {
		MainActivity app = start(true);
		File file = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// false selects the chat scene; the image is sent at its full 200 pixel width, and the
		// thumbnail is made 25 pixels wide.
		app.SharePictrue(file.getPath(), false, 50, 25, 32);
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
		byte[] image = ((WXImageObject) req.message.mediaObject).imageData;
		assertEquals(200, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
		assertEquals(25, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
	}

	@Test
	public void shareSeveralPicturesStartsWeChatTimelineWithNonEmptyPaths() throws Exception {
		MainActivity app = start(true);
		// Scene 1 opens the timeline screen. Empty paths are dropped, the rest keep their order as
		// file URIs, and the text becomes the Kdescription extra.
		app.ShareMutilPic(1, "look", "/sdcard/a.jpg", "", "/sdcard/c.jpg", "", "", "");
		Intent intent = startedFromThread(app);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
		assertEquals("image/*", intent.getType());
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.getComponent().getClassName());
		assertEquals("look", intent.getStringExtra("Kdescription"));
		assertEquals(Arrays.asList(Uri.parse("file:///sdcard/a.jpg"), Uri.parse("file:///sdcard/c.jpg")),
				intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareSeveralPicturesNeedsWeChatAndScene0IsTheChatScreen() throws Exception {
		start(false).ShareMutilPic(0, "look", "/sdcard/a.jpg", "", "", "", "", "");
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		MainActivity app = start(true);
		app.ShareMutilPic(0, "look", "/sdcard/a.jpg", "", "", "", "", "");
		Intent intent = startedFromThread(app);
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", intent.getComponent().getClassName());
		// On the chat screen, scene 0, the text is not sent as an extra.
		assertFalse(intent.hasExtra("Kdescription"));
	}

	@Test
	public void payInitMakesThePayApiAndPayAnswersShowTheirToast() {
		MainActivity app = start(false);
		IWXAPI before = WXUtility.payApi, api = WXUtility.api;
		// InitPaySdk stores the id and partner and makes a new payApi; InitWeChat then remakes api
		// with the new id.
		app.InitPaySdk("wx123", "p456");
		assertEquals("wx123", app.wxAppId);
		assertEquals("p456", app.wxPartner);
		assertNotSame(before, WXUtility.payApi);
		app.InitWeChat();
		assertNotSame(api, WXUtility.api);
		WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		String[] toasts = {"支付成功", "支付失败", "用户取消支付"};
		for (int i = 0; i < 3; i++) {
			PayResp resp = new PayResp();
			// Error codes 0, -1 and -2 each show their own toast.
			resp.errCode = -i;
			pay.onResp(resp);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}

	/** ShareMutilPic starts its intent from a thread of its own. */
	private static Intent startedFromThread(MainActivity app) throws InterruptedException {
		Intent intent = null;
		// Polls every 10 ms for about two seconds; if nothing starts, null is returned and the
		// caller's assertions then fail.
		for (int i = 0; intent == null && i < 200; i++) {
			Thread.sleep(10);
			intent = shadowOf(app).getNextStartedActivity();
		}
		return intent;
	}
}
