/*
 * Static bridge for one ad network: init records an app id and takes the shared activity from
 * MainActivity, savePref persists ids through that activity, and a one-shot splash reward flag
 * lets a caller read a reward exactly once. The other banner, feed, interstitial and reward-video
 * entry points are static methods called without an instance.
 */
package com.pelrovel.gaotie.gdt;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrovel.gaotie.MainActivity;

public class GDTMain {

    public static String appId = Constants.APPID;
    public static Activity activity;

    public static int _bannerAdType = 2;

    private static boolean _splashAdRewardValid;

    /**
     * Must run before savePref, because savePref reads the activity this sets.
     */
    public static void init(final String appId){
        GDTMain.appId = appId;

        activity = MainActivity.app;
    }

    public static void savePref(final String appId, final String splashCodeId) {
        // Both keys go into the app's default preferences, and commit writes them synchronously
        // before returning.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("gdt_appid", appId);
        editor.putString("gdt_splashCodeId", splashCodeId);
        editor.commit();
    }


    /**
     * Stays true until the next isSplashAdRewardValid call reads it, so several calls here still
     * yield only one true read.
     */
    public static void setSplashAdReward() {
        _splashAdRewardValid = true;
    }

    // Returns the flag once and clears it
    public static boolean isSplashAdRewardValid() {
        boolean result = _splashAdRewardValid;
        _splashAdRewardValid = false;

        return result;
    }

    public static void initFeed(final String codeId, int type) {
    }

    public static void setFeedCreativeBtnBackground(final String path) {
    }

    public static void setFeedCreativeBtnText(final int index, final String text) {
    }

    public static void setFeedCreativeBtnSize(final int index, final int size) {
    }

    public static void setFeedTitle(final int index, final String text) {
    }

    public static void setFeedTitleSize(final int index, final int size) {
    }

    public static void setFeedDescription(final int index, final String text) {
    }

    public static void setFeedDescriptionSize(final int index, final int size) {
    }

    public static void setFeedImageViewSize(final int index, final int size) {
    }


    public static void loadFeed() {
    }

    public static void showFeed(final float left, final float top) {
    }

    public static void hideFeed() {
    }



    public static void reqNextBanner(){
    }
    // Banner展示广告
    public static void initBannerExpress(final String codeId) {
    }

    public static void showBanner(final float left, final float top) {
    }

    public static void hideBannerExpress() {
    }

    // 插屏展示广告
    public static void initInteractionExpress(final String codeId) {
    }

    public static void reLoadInteractionExpress() {
    }

    public static void showInteractionExpress(){
    }

    // 激励视频广告
    public static void initRewardVideo(final String codeId, final String userId, final String extraInfo) {
    }

    public static void showRewardVideo(){
    }
}
