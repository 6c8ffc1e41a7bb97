// Stand-in for the MSA OAID SDK: the native library loader, for running the project's code
// without the real SDK.

package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {

	private JLibrary() {}

	/**
	 * There is no native library to load, so this does nothing, also for a null context.
	 */
	public static void InitEntry(Context context) {
	}
}
