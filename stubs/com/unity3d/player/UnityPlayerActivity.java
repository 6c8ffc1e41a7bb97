// Stand-in for the Unity player: the activity that hosts the game, for running the project's code
// without the real Unity runtime.

package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike Unity, no player view is created.
		UnityPlayer.currentActivity = this;
	}
}
