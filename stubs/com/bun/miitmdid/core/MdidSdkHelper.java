// Stand-in for the MSA OAID SDK: the static entry to the device id lookup, for running the
// project's code without the real SDK.

package com.bun.miitmdid.core;

import android.content.Context;

public final class MdidSdkHelper {

	private MdidSdkHelper() {}

	/**
	 * Same as MdidSdk.InitSdk; isVerbose has no effect.
	 */
	public static int InitSdk(Context context, boolean isVerbose, IIdentifierListener listener) {
		return new MdidSdk().InitSdk(context, listener);
	}
}
