/*
 * Static activity holder and reward-video entry points called without an instance.
 */
package com.pelrovel.gaotie.ks;

import android.app.Activity;

public class KSMain {

    public static Activity activity;

    public static void initRewardVideo(final String appId, final String posId) {
    }

    public static void requestRewardVideo(final long callbackRef){
    }

    public static void showRewardVideo(){

    }
}
