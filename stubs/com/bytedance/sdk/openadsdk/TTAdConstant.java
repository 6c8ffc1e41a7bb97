// Stand-in for the CSJ ad SDK: a plain stand-in ad network for running the project's code
// without the real SDK.

package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {

	public static final int INTERACTION_TYPE_DOWNLOAD = 4;

	/**
	 * What every stand-in ad reports: a tap would open a page, never a download.
	 */
	static final int INTERACTION_TYPE_PAGE = 3;

	private TTAdConstant() {}
}
