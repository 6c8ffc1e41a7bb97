// Stand-in for the OpenInstall SDK: install and wake-up data read from the launching link, for
// running the project's code without the real SDK.

package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

public final class OpenInstall {

	private OpenInstall() {}

	/**
	 * Nothing has to be set up: the answers come from the intent alone.
	 */
	public static void init(Context context) {
	}

	/**
	 * Answers at once, during the call, when the intent carries a data URI: the channel is its
	 * channelCode query parameter and the data its whole query string, each "" when absent. Without
	 * a data URI, or with a null adapter, nothing is answered.
	 */
	public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
		if (intent == null || adapter == null) {
			return;
		}
		Uri uri = intent.getData();
		if (uri == null) {
			return;
		}
		String channel = uri.isHierarchical() ? uri.getQueryParameter("channelCode") : null;
		adapter.onWakeUp(new AppData(channel, uri.getQuery()));
	}

	/**
	 * Answers at once, during the call, with an empty channel and empty data.
	 */
	public static void getInstall(AppInstallAdapter adapter) {
		if (adapter == null) {
			return;
		}
		adapter.onInstall(new AppData("", ""));
	}
}
