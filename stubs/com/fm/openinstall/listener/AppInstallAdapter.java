// Stand-in for the OpenInstall SDK: the install callback, for running the project's code without
// the real SDK.

package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppInstallAdapter {

	public abstract void onInstall(AppData appData);
}
