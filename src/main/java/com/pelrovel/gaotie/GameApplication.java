package com.pelrovel.gaotie;

import android.app.Application;
import android.util.Log;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

import org.json.JSONObject;

public class GameApplication extends Application {

	/**
	 * The share parameters (errCode, bindData, channelCode) handed to Unity: set from the install
	 * data here, and merged with the wake-up data by MainActivity. Null until one of them answers.
	 */
	public static JSONObject json;

	@Override
	public void onCreate() {
		super.onCreate();
		OpenInstall.init(this);
		OpenInstall.getInstall(new AppInstallAdapter() {
			@Override
			public void onInstall(AppData appData) {
				// errCode is always "0" here. org.json drops a key put with a null value, and a
				// failed put is only printed, so bindData or channelCode may be absent.
				JSONObject installJson = new JSONObject();
				try {
					installJson.put("errCode", "0");
					installJson.put("bindData", appData.getData());
					installJson.put("channelCode", appData.getChannel());
				} catch (Exception e) {
					e.printStackTrace();
				}
				json = installJson;
				Log.d("OpenInstall", "getInstall : installData = " + appData.toString());
			}
		});
	}
}
