// Stand-in for the OpenInstall SDK: the wake-up callback, for running the project's code without
// the real SDK.

package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter {

	public abstract void onWakeUp(AppData appData);
}
