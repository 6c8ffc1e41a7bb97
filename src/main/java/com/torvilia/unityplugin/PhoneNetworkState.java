package com.torvilia.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class PhoneNetworkState {
	private WifiManager _wifiManager;
	private TelephonyManager _telephonyManager;

	// Each reading is kept with the time it was taken; -1 means none has been taken yet.
	private int _wifiLevel = 0;
	private long _wifiTime = -1;
	private int _lteLevel = 0;
	private long _lteTime = -1;

	/**
	 * With a null activity, both managers stay null and both getters return 0.
	 */
	public PhoneNetworkState(Activity activity) {
		if (activity != null) {
			Context context = activity.getApplicationContext();
			_wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			_telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
	}

	// Wi-Fi signal level 0-4, read again only once reportIntervalMS has passed since the last reading.
	public int getWIFILevel(int reportIntervalMS) {
		long now = SystemClock.elapsedRealtime();
		// elapsedRealtime is monotonic, so wall-clock changes don't affect the cache. Example:
		// with an interval of 1000 and a reading at 5000, cached values are returned until 6000.
		// An interval of 0 or less reads every time.
		if (_wifiTime >= 0 && now - _wifiTime < reportIntervalMS) {
			return _wifiLevel;
		}
		int level = 0;
		try {
			if (_wifiManager != null) {
				WifiInfo info = _wifiManager.getConnectionInfo();
				if (info != null) {
					// With 5 levels, the RSSI maps to 0-4.
					level = WifiManager.calculateSignalLevel(info.getRssi(), 5);
				}
			}
		} catch (Exception e) {
			// A failed read, such as a SecurityException, counts as level 0. It is cached with its
			// time like a real reading, so it is not retried before the interval passes.
			level = 0;
		}
		_wifiLevel = level;
		_wifiTime = now;
		return _wifiLevel;
	}

	// Mobile signal level 0-4, read again only once reportIntervalMS has passed since the last reading.
	public int getLTEsignalStrength(int reportIntervalMS) {
		long now = SystemClock.elapsedRealtime();
		if (_lteTime >= 0 && now - _lteTime < reportIntervalMS) {
			return _lteLevel;
		}
		int level = 0;
		try {
			if (_telephonyManager != null) {
				SignalStrength strength = _telephonyManager.getSignalStrength();
				if (strength != null) {
					// getLevel gives 0-4. A null SignalStrength leaves 0.
					level = strength.getLevel();
				}
			}
		} catch (Exception e) {
			level = 0;
		}
		_lteLevel = level;
		_lteTime = now;
		return _lteLevel;
	}
}
