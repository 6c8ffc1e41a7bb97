// Stand-in for the CSJ ad SDK: a plain stand-in ad network for running the project's code
// without the real SDK.

package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {

	TTAdManager() {}

	public TTAdNative createAdNative(Context context) {
		return new TTAdNative(context);
	}
}
