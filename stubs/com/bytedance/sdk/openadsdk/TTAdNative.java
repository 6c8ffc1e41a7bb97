// Stand-in for the CSJ ad SDK: a plain stand-in ad network for running the project's code
// without the real SDK.

package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads stand-in ads. Every load answers ANSWER_DELAY_MS later on the main thread, as a network answer would: a
 * slot without a code id gets onError, any other slot gets ads built from it.
 */
public final class TTAdNative {

	interface ErrorListener {

		void onError(int code, String message);
	}

	public interface NativeExpressAdListener extends ErrorListener {

		void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
	}

	public interface SplashAdListener extends ErrorListener {

		void onTimeout();

		void onSplashAdLoad(TTSplashAd ad);
	}

	public interface RewardVideoAdListener extends ErrorListener {

		void onRewardVideoAdLoad(TTRewardVideoAd ad);

		void onRewardVideoCached();
	}

	private static final int ERROR_NO_CODE_ID = 1;
	private static final String ERROR_NO_CODE_ID_MESSAGE = "the ad slot has no code id";
	/** How long the stand-in network takes to answer a load. */
	public static final long ANSWER_DELAY_MS = 100;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	TTAdNative(Context context) {
		this.context = context;
	}

	public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
		loadExpressAds(slot, listener);
	}

	public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
		loadExpressAds(slot, listener);
	}

	public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
		loadExpressAds(slot, listener);
	}

	/**
	 * The answer comes well within any timeout, so onTimeout is never called.
	 */
	public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
		answerLater(slot, listener, new Runnable() {
			@Override
			public void run() {
				listener.onSplashAdLoad(new TTSplashAd(context));
			}
		});
	}

	/**
	 * One ad per load, since the listener takes a single ad. Its video is ready at once, so
	 * onRewardVideoCached follows the load straight away.
	 */
	public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
		answerLater(slot, listener, new Runnable() {
			@Override
			public void run() {
				listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
				listener.onRewardVideoCached();
			}
		});
	}

	/**
	 * Answers with max(1, adCount) ads.
	 */
	private void loadExpressAds(final AdSlot slot, final NativeExpressAdListener listener) {
		answerLater(slot, listener, new Runnable() {
			@Override
			public void run() {
				int count = Math.max(1, slot.adCount);
				List<TTNativeExpressAd> ads = new ArrayList<TTNativeExpressAd>(count);
				for (int i = 0; i < count; i++) {
					ads.add(new TTNativeExpressAd(context, slot));
				}
				listener.onNativeExpressAdLoad(ads);
			}
		});
	}

	/**
	 * After ANSWER_DELAY_MS: onError for a slot without a code id, else the given answer.
	 */
	private void answerLater(final AdSlot slot, final ErrorListener listener, final Runnable answer) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(slot.codeId)) {
					listener.onError(ERROR_NO_CODE_ID, ERROR_NO_CODE_ID_MESSAGE);
				} else {
					answer.run();
				}
			}
		}, ANSWER_DELAY_MS);
	}
}
