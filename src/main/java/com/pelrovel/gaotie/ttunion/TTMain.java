/*
 * Static entry points for every ad type, forwarding to RewardVideo, TTSplash, BannerExpress,
 * InteractionExpress and Feed while keeping the shared TTAdNative. init has to run first. It
 * resolves the app ID, initialises the SDK through TTAdManagerHolder and stores the resulting ad
 * native, which RewardVideo.init reads through getDefaultAdNative. App and splash slot IDs are
 * cached in default shared preferences under ttcsj_appid and ttcsj_splashCodeId. An empty ID at
 * start-up therefore falls back to the last saved value, or to the built-in default.
 */
package com.pelrovel.gaotie.ttunion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.pelrovel.gaotie.MainActivity;

public class TTMain {

	/**
	 * Fallbacks used when no value has been saved in preferences.
	 */
	private static String defaultAppId = "5063116";
	private static String defaultSplashCodeId = "945133935";

	/**
	 * Set only by init, and only when TTAdManagerHolder returns a non-null native; it stays null
	 * if init never ran.
	 */
	private static TTAdNative _defaultAdNative;

	public static Activity activity;

	public static void init(Context _context, String appId) {

		// ***************************************************************
		// 一,SDK ----> app配置
		activity = MainActivity.app;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		// An empty appId reads the cached one, or the default if none is cached. A non-empty one
		// is saved for later starts. A null appId throws here.
		if (appId.isEmpty()) {
			appId = prefs.getString("ttcsj_appid", defaultAppId);
		} else {
			prefs.edit().putString("ttcsj_appid", appId).apply();
		}
		Log.i("csj", "appId = " + appId);

		Log.i("csj", "init3");
		TTAdNative adNative = TTAdManagerHolder.init(_context, appId);
		// Repeat calls get null from the holder, so the first native is kept.
		if (adNative != null) _defaultAdNative = adNative;
		Log.i("csj", "init4");

	}

	/**
	 * Uses commit, which writes synchronously, unlike the apply in init.
	 */
	public static void savePref(String appId, String splashCodeId) {

		Context context = MainActivity._mainContext;

		// 缓存 appId 和开屏广告位 id

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ttcsj_appid", appId);
		editor.putString("ttcsj_splashCodeId", splashCodeId);
		
		editor.commit();
	}

	// ***************************************************************
	// 开屏广告

	public static void toShowSplashAd() {
		TTSplash.toShowSplashAd();
	}

	public static void requestSplashAd(Context _context) {

		// 读取缓存的开屏广告位 id
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity._mainContext);

		// The splash slot ID comes from the value savePref stored, or from the default when
		// nothing is saved.
		String codeId = prefs.getString("ttcsj_splashCodeId", defaultSplashCodeId);

		TTSplash.requestSplashAd(_context, codeId);
	}

	// ***************************************************************
	// 激励视频
	public static void initRewardVideo(int w_rewardAd, int h_rewardAd,int cachedCount, String codeId, String userId) {
		RewardVideo.init(w_rewardAd, h_rewardAd, cachedCount, codeId, userId);
	}

	public static void showRewardVideo() {
		RewardVideo.showAD();
	}

	// ***************************************************************
	// Banner

	public static void initBannerExpress(String codeId, int w_dp, int h_dp, int du_ms) {
		BannerExpress.init(codeId, w_dp, h_dp, du_ms);
	}

	public static void reqNextBanner(float expressViewWidth, float expressViewHeight) {
		BannerExpress.reqNextAd(expressViewWidth, expressViewHeight);
	}

	public static void showBanner(float x, float y) {
		BannerExpress.showAdView(x, y);
	}
	public static void hideBannerExpress() {
		BannerExpress.removeAdView();
	}

	// ***************************************************************
	// 插屏
	public static void initInteractionExpress(String codeId, float w, float h) {
		InteractionExpress.init(codeId, w, h);

	}
	public static void showInteractionExpress() {
		InteractionExpress.show();
	}

	// ***************************************************************
	// 开屏广告看视频
	private static boolean _splashAdRewardValid = false;

	public static void setSplashAdReward() {
		_splashAdRewardValid = true;
	}

	/**
	 * Consumes the flag: it returns true at most once per setSplashAdReward call, then resets to
	 * false.
	 */
	public static boolean isSplashAdRewardValid() {
		boolean r = _splashAdRewardValid;
		_splashAdRewardValid = false;

		return r;
	}

	// ***************************************************************
	// 信息流

	public static void initFeed(String codeId, int count) {
		Feed.init(codeId, count);
	}
	public static void showFeed(float posX, float posY) {
		Feed.showAd(posX, posY);
	}
	public static void hideFeed() {
		Feed.removeAd();
	}
	public static void loadFeed() {
		Feed.load();
	}

	public static void setFeedTitle(int textSize_dp, String color) {
		// Color strings go through Color.parseColor, which throws IllegalArgumentException on an
		// unknown format.
		Feed.setTitle(textSize_dp, Color.parseColor(color));
	}
	public static void setFeedTitleSize(int textSize_dp, int textSize_sp) {
		Feed.setTitleSize(textSize_dp, textSize_sp);
	}
	public static void setFeedDescription(int textSize_dp, String color) {
		Feed.setDescription(textSize_dp, Color.parseColor(color));
	}

	public static void setFeedDescriptionSize(int textSize_dp, int textSize_sp) {
		Feed.setDescriptionSize(textSize_dp, textSize_sp);
	}

	public static void setFeedCreativeBtnText(int textSize_dp, String color) {
		Feed.setCreativeBtnText(textSize_dp, Color.parseColor(color));
	}

	public static void setFeedCreativeBtnBackground(String color) {
		Feed.setCreativeBtnBackground(Color.parseColor(color));
	}

	public static void setFeedCreativeBtnSize(int w_dp, int h_dp) {
		Feed.setCreativeBtnSize(w_dp, h_dp);
	}

	public static void setFeedImageViewSize(int w_dp, int h_dp) {
		Feed.setImageViewSize(w_dp, h_dp);
	}

	public static TTAdNative getDefaultAdNative() {
		return _defaultAdNative;
	}

	/**
	 * Creates a new native from the SDK manager on each call; it throws if TTAdManagerHolder.init
	 * has not run.
	 */
	public static TTAdNative getAdNative(Activity activity) {

		return TTAdManagerHolder.get().createAdNative(activity);
	}

}
