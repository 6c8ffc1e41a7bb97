/*
 * Loads a splash ad through the ad SDK and overlays its view on the main activity's decor view
 * once two things have happened, in either order: the ad has loaded and toShowSplashAd has been
 * called. All state is static, so one ad is tracked however many instances exist. requestSplashAd
 * must run first, since it stores the context and code id, starts the load and creates the handler
 * that toShowSplashAd posts to. Both paths end in AddAdToView, and a skip, time-over, load error
 * or timeout removes the view again.
 */
package com.pelrovel.gaotie.ttunion;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.pelrovel.gaotie.MainActivity;

public class TTSplash {

	private final static String TAG = "SplashActivity";
	private static String _splashCodeId;

	public boolean canJump;
	private static TTSplashAd loadedAd;

	private static View _adView;          // 开屏广告视图
	private static ViewGroup container;
	private static boolean mHasLoaded;
	private static boolean mCanShow; // 是否到了显示广告的时候

	private static View _parentView;
	private static Context _context;

	private static Handler handlerAddAdToView;
	/**
	 * Load timeout passed to loadSplashAd; onTimeout is the callback for it expiring.
	 */
	private static final int AD_TIME_OUT = 3000;

	/**
	 * Marks that the ad may now appear. If requestSplashAd has already created the handler, it
	 * posts a message so AddAdToView runs on that handler's thread; otherwise the flag waits for
	 * onSplashAdLoad.
	 */
	public static void toShowSplashAd(){
		mCanShow = true;
		if(handlerAddAdToView != null){
			handlerAddAdToView.sendEmptyMessage(0);
		}
	}


	public TTSplash() {
		canJump = false;
	}


	public static void requestSplashAd(Context context,String codeId) {

		_context = context;
		_splashCodeId = codeId;

		startLoadSplashAd();
		// Created after the load starts, so a toShowSplashAd call before this point only sets
		// mCanShow. The no-argument Handler binds to the calling thread's Looper, so this method
		// needs a thread that has one, such as the main thread.
		handlerAddAdToView = new Handler() {
			public void handleMessage(Message msg) {
				AddAdToView();
			}
		};


	}

	public static void startLoadSplashAd(){
		//创建开屏广告请求参数AdSlot,具体参数含义参考文档
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(_splashCodeId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(640, 1136)
				.build();
		//加载开屏广告
		TTMain.getDefaultAdNative().loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.d(TAG, message);
				showToast(message);
				goToMainActivity();
			}

			@Override
			public void onTimeout() {
				showToast("\u5bee\ufffd\u705e\u5fd3\u7b8d\u935b\u5a42\u59de\u675e\ufffd?\ufffd\u79f4\u93c3\ufffd");
				goToMainActivity();
			}

			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				// A null ad leaves mHasLoaded false, so a later show request adds nothing.
				if (ad == null) {
					return;
				}

				mHasLoaded = true;
				loadedAd = ad;
				AddAdToView();

			}
		}, AD_TIME_OUT);
	}




	/**
	 * Does nothing until both flags are set, so it can safely be called from either side; mHasLoaded
	 * is cleared once the view is added, so each loaded ad is added only once.
	 */
	static void AddAdToView() {
		if(mHasLoaded){
			if(mCanShow){
				//获取SplashView
				_adView = loadedAd.getSplashView();
				// The ad view is placed straight into the activity's decor view.
				_parentView = MainActivity.app.getWindow().getDecorView();

				if(_parentView instanceof ViewGroup){
					container = (ViewGroup)_parentView;
				}
				container.addView(_adView);
				mHasLoaded = false;
				loadedAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) {
						Log.d(TAG, "onAdClicked");
						showToast("\u5bee\ufffd\u705e\u5fd3\u7b8d\u935b\u5a44\u5063\u9351\ufffd");
					}

					@Override
					public void onAdShow(View view, int type) {
						Log.d(TAG, "onAdShow");
						showToast("4.\u5bee\ufffd\u705e\u5fd3\u7b8d\u935b\u5a42\u774d\ufffd?\ufffd?");
					}

					@Override
					public void onAdSkip() {
						Log.d(TAG, "onAdSkip");
						showToast("\u5bee\ufffd\u705e\u5fd3\u7b8d\u935b\u5a45\u70e6\u6769\ufffd");
						goToMainActivity();
					}

					@Override
					public void onAdTimeOver() {
						Log.d(TAG, "onAdTimeOver");
						showToast("5.\u5bee\ufffd\u705e\u5fd3\u7b8d\u935b\u5a42\ufffd\u6395\ue178\u93c3\u5241\u7ca8\u93c9\ufffd?");
						goToMainActivity();
					}
				});
			}
		}
	}


	/**
	 * Only removes and forgets the ad view and starts no activity; when no view was added it just
	 * leaves _adView null.
	 */
	private static void goToMainActivity() {
		if(_adView != null){
			container.removeView(_adView);
		}
		_adView = null;
	}

	private static void showToast(String msg) {
	}


}
