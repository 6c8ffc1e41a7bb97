// Stand-in for the CSJ ad SDK: a plain stand-in ad network for running the project's code
// without the real SDK.

package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * A reward video that plays through at once when shown and always grants the slot's reward.
 */
public class TTRewardVideoAd {

	public interface RewardAdInteractionListener {

		void onAdShow();

		void onAdVideoBarClick();

		void onAdClose();

		void onVideoComplete();

		void onVideoError();

		void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

		void onSkippedVideo();
	}

	private final AdSlot slot;
	private RewardAdInteractionListener listener;

	TTRewardVideoAd(AdSlot slot) {
		this.slot = slot;
	}

	public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
		this.listener = listener;
	}

	/**
	 * Stand-in ads never download, so the listener is never called.
	 */
	public void setDownloadListener(TTAppDownloadListener listener) {
	}

	/**
	 * Callbacks run before returning; the real SDK opens a video screen.
	 */
	public void showRewardVideoAd(Activity activity) {
		RewardAdInteractionListener l = listener;
		if (l == null) {
			return;
		}
		l.onAdShow();
		l.onVideoComplete();
		l.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
		l.onAdClose();
	}
}
