/*
 * Drives each ad kind through the activity's game-facing methods and checks two outputs: the views
 * added to or removed from the window's decor view, and the OnAdCallBack messages logged under the
 * Unity tag. Each test sets up a new activity in start and then calls got. got advances the main
 * looper by a given time and parses only log entries newer than its last call, so each assertion
 * sees just the callbacks that the steps before it produced.
 */
package com.pelrovel.gaotie.ttunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pelrovel.gaotie.MainActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

/**
 * Jobs 11-15, the CSJ ads, as the game drives them, answered by the stand-in ad network. The ad
 * classes keep static state for the whole sandbox, which all test classes of one config share: so
 * each ad kind is driven by one test here, and the test needing untouched state has a @Config, and
 * so a sandbox, of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CsjAdsTest {

	/**
	 * Read from the static MainActivity.app once setup has run; every ad call goes through it.
	 */
	private MainActivity app;
	/**
	 * Holds one child at the start of these tests, and each splash, banner or feed view on screen
	 * adds one, so counts of 2 or 3 mean ad views are showing.
	 */
	private ViewGroup decor;
	/**
	 * Index into the Unity-tag log list of the first entry that got has not read yet.
	 */
	private int seen;

	@Before
	public void start() {
		// setup runs create, start and resume, so the activity is on screen before any ad call.
		Robolectric.buildActivity(MainActivity.class).setup();
		app = MainActivity.app;
		// Messages are logged with this name as their prefix, and got matches "Go.OnAdCallBack: ",
		// so the two must agree.
		app.setUnityGameObjectName("Go");
		decor = (ViewGroup) app.getWindow().getDecorView();
	}

	/** Runs the main looper for ms, then gives the new OnAdCallBack messages, each "func(paramStr)". */
	private String got(long ms, String type) throws Exception {
		// idleFor moves the paused looper's clock forward and runs delayed loads and timers; with
		// 0 ms it still runs what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		List<LogItem> logs = ShadowLog.getLogsForTag("Unity");
		String s = "";
		// Reading only from seen onward means no callback is reported twice across calls.
		for (LogItem l : logs.subList(seen, logs.size())) {
			if (l.msg.startsWith("Go.OnAdCallBack: ")) {
				// 17 is the length of "Go.OnAdCallBack: ", so only the JSON body is parsed.
				JSONObject j = new JSONObject(l.msg.substring(17));
				// Joining type and errCode checks both at once: with type "4", each message must
				// give "40", meaning ad type 4 and errCode 0.
				assertEquals(type + "0", j.getString("type") + j.getString("errCode"));
				// Each callback ends with a space that is trimmed on return, so an empty result
				// means no callback arrived.
				s += j.getString("func") + "(" + j.getString("paramStr") + ") ";
			}
		}
		seen = logs.size();
		return s.trim();
	}

	@Test
	@Config(instrumentedPackages = "own.sandbox") // nothing has init the SDK or shown a splash there
	public void initFallsBackToStoredThenDefaultAppIdAndSplashShowsOnArrival() throws Exception {
		// get throws before any init, which shows this sandbox's static state is untouched.
		assertThrows(RuntimeException.class, TTAdManagerHolder::get);
		// The logged appIds show the order of fallbacks: an empty id first gives 5063116, an
		// explicit id gives 5001, and a later empty id reuses the stored 5001.
		app.InitCSJ("");
		app.InitCSJ("5001");
		app.InitCSJ("");
		String ids = "";
		for (LogItem l : ShadowLog.getLogsForTag("csj")) {
			ids += l.msg.startsWith("appId") ? l.msg + ";" : "";
		}
		assertEquals("appId = 5063116;appId = 5001;appId = 5001;", ids);
		TTMain.savePref("5001", "s1");
		TTMain.requestSplashAd(app);
		// Show is called before the ad has arrived, so no view is added yet and the count stays at
		// 1.
		app.ShowSplashAd();
		assertEquals(1, decor.getChildCount());
		got(200, "");
		// The view is added only once the 200 ms idle delivers the ad.
		assertEquals(2, decor.getChildCount());
	}

	@Test
	public void splashShownWhenAskedAfterAdArrivedAndRemovedOnTimeOver() throws Exception {
		app.InitCSJ("5001");
		TTMain.savePref("5001", "s1");
		TTMain.requestSplashAd(app);
		// Here the ad arrives first, so the show in the next steps adds the view at once.
		got(200, "");
		assertEquals(1, decor.getChildCount());
		app.ShowSplashAd();
		got(0, "");
		assertEquals(2, decor.getChildCount());
		// After 3000 ms more the splash removes itself.
		got(3000, "");
		assertEquals(1, decor.getChildCount());
	}

	@Test
	public void rewardVideoLoadsShowsRewardsAndReloads() throws Exception {
		app.InitCSJ("5001");
		app.InitCSJRewardVideo(640, 1136, 2, "r1", "u1");
		// Two ads are requested, so this 901, loaded, cached triple appears twice.
		String loaded = " onStepCodeResult(901) onLoaded() onCached()";
		assertEquals("onStepCodeResult(301) onStepCodeResult(701) onStepCodeResult(702)" + loaded + loaded, got(200, "4"));
		app.ShowCSJRewardVideo();
		// Showing uses up one ad and reports the reward and the close, and then a reload runs,
		// giving one more loaded triple.
		assertEquals("onShow() onVideoComplete() onRewardVerify(true,1,gold) onClose(1) onStepCodeResult(901)"
				+ " onStepCodeResult(701)" + loaded, got(200, "4"));
	}

	@Test
	public void emptyCodeIdAndNothingLoadedAreReported() throws Exception {
		app.InitCSJ("5001");
		app.InitCSJFeed("", 1);
		// An empty code id fails at once, with the reason in paramStr.
		assertEquals("onError(LoadFeed,code,1,message,the ad slot has no code id)", got(200, "2"));
		app.InitCSJRewardVideo(640, 1136, 1, "", "u1");
		assertEquals("onStepCodeResult(301) onStepCodeResult(701) onStepCodeResult(801) onError(1,the ad slot has no code id)",
				got(200, "4"));
		RewardVideo.mTTRewardVideoAds.clear(); // what another test of this sandbox loaded
		app.ShowCSJRewardVideo();
		// Only the first callback is pinned down; anything after notLoaded is left open.
		assertTrue(got(0, "4").startsWith("notLoaded() "));
	}

	@Test
	public void bannerShownReplacedAndHidden() throws Exception {
		app.InitCSJ("5001");
		app.InitCSJBannerExpress("b1", 1, 600, 90);
		// The first request loads and renders; a second one while the banner is unshown starts
		// nothing.
		app.ReqNextCSJBanner(600, 90);
		assertEquals("onLoaded() onRenderSuccess(600.0,90.0)", got(200, "1"));
		app.ReqNextCSJBanner(600, 90);
		assertEquals("", got(200, "1")); // not shown yet: no new load
		app.ShowCSJBanner(10, 300);
		app.ShowCSJBanner(10, 300); // before it shows: added once
		assertEquals("onAdShow()", got(0, "1"));
		View first = decor.getChildAt(1);
		assertEquals(10, first.getTranslationX(), 0);
		// 300 - 90 / 600 * 320 = 300 - 48 = 252, so the given y is moved up by 48.
		assertEquals(300 - 90 / 600f * 320, first.getTranslationY(), 0.01);
		app.ReqNextCSJBanner(600, 90);
		// Once a banner has shown, the next request loads a new view that replaces the first:
		// still two children, but a different view.
		assertEquals("onLoaded() onRenderSuccess(600.0,90.0) onAdShow()", got(200, "1"));
		assertEquals(2, decor.getChildCount());
		assertNotSame(first, decor.getChildAt(1));
		app.HideCSJBanner();
		assertEquals(1, decor.getChildCount());
	}

	@Test
	public void interstitialShownOnceRenderedAndNextPreloadedOnDismiss() throws Exception {
		app.InitCSJ("5001");
		app.InitCSJInteractionExpress("i1", 300, 300);
		// The ad renders on init, before any show call.
		assertEquals("onRenderSuccess()", got(200, "3"));
		app.ShowCSJInteractionExpress();
		assertEquals("onAdShow()", got(0, "3"));
		Dialog shown = ShadowDialog.getLatestDialog();
		shown.dismiss();
		assertEquals("onAdDismiss()", got(0, "3"));
		app.ShowCSJInteractionExpress(); // the next ad is not rendered yet
		// Show waits for the render, then shows, in one sequence.
		assertEquals("onRenderSuccess() onAdShow()", got(200, "3"));
		// A new dialog is shown; the dismissed one is not reused.
		assertNotSame(shown, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedViewsQueuedShownInTurnAndHidden() throws Exception {
		app.InitCSJ("5001");
		app.InitCSJFeed("f1", 2);
		// Two ads load with one render callback each.
		assertEquals("onLoaded() onFeedRenderSuccess(0.0) onFeedRenderSuccess(0.0)", got(200, "2"));
		app.ShowCSJFeed(0, 400);
		app.ShowCSJFeed(0, 300);
		// Only two views were loaded, so the third show adds nothing: two show callbacks and three
		// children.
		app.ShowCSJFeed(0, 200);
		assertEquals("onFeedAdShow() onFeedAdShow()", got(0, "2"));
		assertEquals(3, decor.getChildCount());
		// Views take their Y in the order of the show calls.
		assertEquals(400, decor.getChildAt(1).getTranslationY(), 0);
		assertEquals(300, decor.getChildAt(2).getTranslationY(), 0);
		app.HideCSJFeed();
		// One hide removes every feed view.
		assertEquals(1, decor.getChildCount());
	}
}
