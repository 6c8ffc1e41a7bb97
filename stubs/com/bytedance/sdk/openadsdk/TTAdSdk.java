// Stand-in for the CSJ ad SDK: a plain stand-in ad network for running the project's code
// without the real SDK.

package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Entry point: init creates the one ad manager of the process, and later inits return it again.
 */
public final class TTAdSdk {

	private static TTAdManager sManager;

	private TTAdSdk() {}

	public static synchronized TTAdManager init(Context context, TTAdConfig config) {
		if (sManager == null) {
			sManager = new TTAdManager();
		}
		return sManager;
	}

	/**
	 * Null until init has run.
	 */
	public static synchronized TTAdManager getAdManager() {
		return sManager;
	}
}
