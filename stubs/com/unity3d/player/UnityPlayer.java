// Stand-in for the Unity player: the bridge from Java to the game, for running the project's code
// without the real Unity runtime.

package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	/**
	 * The activity hosting the game, set by UnityPlayerActivity.onCreate; null before that.
	 */
	public static Activity currentActivity;

	/**
	 * Delivers the message to the game by logging it under the tag "Unity". Null names or text are
	 * logged as "null", never thrown.
	 */
	public static void UnitySendMessage(String object, String method, String text) {
		// Logs only; Unity would call the method.
		Log.i("Unity", object + "." + method + ": " + text);
	}
}
