/*
 * Keeps a queue of preloaded reward video ads and reports every load, playback and download event
 * to Unity as JSON messages. init stores the slot settings, takes the shared TTAdNative from
 * TTMain and calls preloadADs, which requests enough ads to bring the cache up to its target size.
 * Each successful load increments _LeftCachedCount and enqueues the ad. showAD dequeues one ad,
 * shows it on the UI thread and then preloads again. init has to run after TTMain.init has stored
 * an ad native, because loadAD calls through the reference that init copies. The class also holds
 * emulator checks that combine sensors, system properties, a cgroup read and Build fields.
 */
package com.pelrovel.gaotie.ttunion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.pelrovel.gaotie.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

public class RewardVideo {

	// ***************************************************************
	// 激励视频

	static Queue<TTRewardVideoAd> mTTRewardVideoAds = new LinkedList<>();

	/**
	 * Size passed to setExpressViewAcceptedSize for each request; init overwrites these defaults.
	 */
	private static int _width = 640;
	private static int _height = 1136;
	/**
	 * Target number of loaded ads; preloadADs requests the difference between this and
	 * _LeftCachedCount.
	 */
	private static int _TotalCachedCount = 3;

	/**
	 * Number of ads counted as loaded and not yet shown; it rises in onRewardVideoAdLoad and falls
	 * in showAD, clamped at zero.
	 */
	static int _LeftCachedCount = 0;
	private static String _codeId = "";
	private static String _userId = "";
	private static TTAdNative mTTAdNative;
	private static MainActivity app;

	/**
	 * Progress code sent to Unity through onStepCodeResult; several methods overwrite it, so it
	 * only holds the latest step.
	 */
	static int _stepCode = 0;
	
	/**
	 * Set when a video completes or its reward is verified, then read and cleared in onAdClose;
	 * the one flag is shared by every queued ad.
	 */
	static boolean hasLook=false;
	
	/**
	 * Resets the cache count to zero, so the first preload requests the full cachedCount; of the
	 * step codes set here only 301 is reported, by preloadADs.
	 */
	public static void init(int w_rewardAd, int h_rewardAd, int cachedCount, String codeId, String userId) {
		app = MainActivity.app;
		_width = w_rewardAd;
		_height = h_rewardAd;
		_TotalCachedCount = cachedCount;

		_LeftCachedCount = 0;
		_codeId = codeId;
		_userId = userId;

		_stepCode = 101;

		_stepCode = 201;

		mTTAdNative = TTMain.getDefaultAdNative();

		_stepCode = 301;
		preloadADs();
	}

	/**
	 * Reports the current step code, then issues one load per missing slot, numbering the steps
	 * from 701. Example: with a target of 3 and one ad cached it calls loadAD twice, reporting 701
	 * and 702. Loads are asynchronous and the count only grows when their callbacks arrive, so a
	 * second call before then requests the same slots again.
	 */
	public static void preloadADs() {
		calljs("onStepCodeResult", _stepCode + "");
		for (int i = 0; i < _TotalCachedCount - _LeftCachedCount; i++) {
			_stepCode = 701 + i;
			calljs("onStepCodeResult", _stepCode + "");
			loadAD();
		}
	}

	public static void loadAD() {
		Log.i("csj", "_codeId = " + _codeId);
		// Builds the slot from the values init saved; the user ID and media extra go with every
		// request, and the reward name and amount are fixed.
		AdSlot adSlot = new AdSlot.Builder().setCodeId(_codeId).setSupportDeepLink(true)
				.setExpressViewAcceptedSize(_width, _height).setRewardName("gold").setRewardAmount(1).setUserID(_userId)
				.setMediaExtra("media_extra").setOrientation(1).build();
		
		
		// Each call registers a fresh listener, so every loaded ad gets its own download and
		// interaction listeners.
		mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
			@Override
			public void onError(int code, String message) {
				// A failed load leaves the cache count unchanged, so the next preloadADs asks for
				// that slot again.
				_stepCode = 801 ;
				calljs("onStepCodeResult", _stepCode + "");
				calljs("onError", String.valueOf(code), message);
			}

			@Override
			public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
				// Count and queue are updated together, so the queue size and _LeftCachedCount
				// change in step.
				_LeftCachedCount++;
				mTTRewardVideoAds.offer(ad);

				_stepCode = 901 ;
				calljs("onStepCodeResult", _stepCode + "");
				calljs("onLoaded");

				// Download events are forwarded to Unity by name with no parameters.
				ad.setDownloadListener(new TTAppDownloadListener() {
					@Override
					public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
						calljs("onDownloadActive");
					}

					@Override
					public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
						calljs("onDownloadPaused");
					}

					@Override
					public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
						calljs("onDownloadFailed");
					}

					@Override
					public void onDownloadFinished(long totalBytes, String fileName, String appName) {
						calljs("onDownloadFinished");
					}

					@Override
					public void onInstalled(String fileName, String appName) {
						calljs("onInstalled");
					}

					@Override
					public void onIdle() {
						calljs("onIdle");
					}
				});
				// 在视频广告展示前将监听回调设置进来
				ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
					@Override
					public void onAdShow() {
						calljs("onShow");
					}

					@Override
					public void onAdVideoBarClick() {
						calljs("onVideoBarClick");
					}

					@Override
					public void onAdClose() {
						// Sends "1" when onVideoComplete or onRewardVerify fired during this
						// showing and "0" otherwise, then clears the flag for the next ad.
						if(hasLook) {
							calljs("onClose","1");
						}else {
							calljs("onClose","0");}
						hasLook=false;
					}

					@Override
					public void onVideoComplete() {
						hasLook=true;
						calljs("onVideoComplete");
					}

					@Override
					public void onVideoError() {
						calljs("onVideoError");
					}

					/**
					 * 
					 * @param rewardVerify
					 *            是否有效
					 * @param rewardAmount
					 *            奖励的数量
					 * @param rewardName
					 *            奖励的名称
					 */
					@Override
					public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
						//看完了
						hasLook=true;
						// Forwards the verification result, amount and name, which calljs joins
						// into one comma-separated string.
						calljs("onRewardVerify", String.valueOf(rewardVerify), String.valueOf(rewardAmount),
								String.valueOf(rewardName));

					}

					@Override
					public void onSkippedVideo() {
						calljs("onSkippedVideo");
					}

				});
			}

			@Override
			public void onRewardVideoCached() {
				calljs("onCached");
			}
		});
	}

	/**
	 * Takes the oldest cached ad off the queue on the calling thread and shows it from the UI
	 * thread with the main activity. When the queue is empty Unity receives notLoaded instead. In
	 * both cases preloadADs runs afterwards to refill the cache.
	 */
	public static void showAD() {
		
		Log.i("csj", "showAD1 = ");

		TTRewardVideoAd ad = mTTRewardVideoAds.poll();

		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ad != null) {
					// Clamped so the count can't go below zero.
					_LeftCachedCount =Math.max(0, _LeftCachedCount - 1) ;
					Log.i("csj", "showAD2 = ");
					ad.showRewardVideoAd(app);
					Log.i("csj", "showAD3 = ");

				} else {
					calljs("notLoaded");
				}

				preloadADs();
			}
		});
	}

	/**
	 * Packs an event into a JSON object with fixed type and errCode fields and sends it to the
	 * Unity object named by MainActivity.goName, method OnAdCallBack. The parameters arrive as one
	 * string joined by commas, and with none it is empty. Example: calljs("onRewardVerify",
	 * "true", "1", "gold") sends paramStr "true,1,gold". Any exception is swallowed.
	 */
	static void calljs(String func, String... paramStr) {

		int length = paramStr.length;
		JSONObject result = new JSONObject();
		try {

			result.put("type", "4");
			result.put("func", func);
			result.put("errCode", "0");

			String dataStr = "";
			if (length != 0) {
				for (int i = 0; i < length; i++) {
					dataStr = dataStr + paramStr[i] + ",";
				}
				// Drops the comma that the loop adds after the last parameter.
				dataStr = dataStr.substring(0, dataStr.length() - 1);

			}
			result.put("paramStr", dataStr);

			Log.d("calljs ", "bindData : bindData = " + dataStr);

			UnityPlayer.UnitySendMessage(MainActivity.goName, "OnAdCallBack", result.toString());

		} catch (Exception e) {

		}
	}

	// 综合光感和设备信息判断是否为模拟器
	private static boolean checkIsEmulator() {
		// Returns true when the device has no light sensor or the property score passes its
		// threshold; otherwise it sets step code 601 and returns false.
		Context context = app.getApplicationContext();

		// 传感器判断 false可能为模拟器
		if (!hasLightSensor(context)) {
			Log.d("checkIsEmulator", "no has LightSensor");
			return true;
		}
		if (checkIsRunningInEmulator(context)) {
			Log.d("checkIsEmulator", "runningInEmulator");
			return true;
		}

		_stepCode = 601;

		return false;
	}

	// 判断是否有光感
	public static boolean hasLightSensor(Context context) {
		// Scans every sensor for a light sensor, recording step 402 when one is found and 401 when
		// none is.
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);

		for (Sensor s : sensorList) {
			if (Sensor.TYPE_LIGHT == s.getType()) {
				_stepCode = 402;
				return true;
			}
		}
		_stepCode = 401;
		return false;
	}

	// 通过厂商或设备信息判断
	public static boolean checkIsRunningInEmulator(Context context) {
		// Scores suspicious traits. Each missing or empty baseband, flavor, board, platform or
		// hardware property adds one point, as do a flavor containing vbox, no camera flash, fewer
		// than seven sensors and an empty cgroup read. A hardware name containing ttvm or nox adds
		// ten. Above three points counts as an emulator. Example: a missing baseband and board
		// plus five sensors give 3, which returns false with step code 505.
		_stepCode = 501;
		int emulatorCheckNums = 0;

		String basebandVersion = getProperty("gsm.version.baseband");
		// The | operator evaluates both sides, and "".equals accepts a null argument, so a null
		// property raises no exception.
		if (basebandVersion == null | "".equals(basebandVersion)) {
			Log.d("checkIsEmulator", "runningInEmulator baseband");
			emulatorCheckNums++;
		}

		String buildFlavor = getProperty("ro.build.flavor");
		// The null test guards contains, because | still evaluates every operand.
		if (buildFlavor == null | "".equals(buildFlavor) | (buildFlavor != null && buildFlavor.contains("vbox"))) {
			Log.d("checkIsEmulator", "runningInEmulator vbox");
			emulatorCheckNums++;
		}
		String productBoard = getProperty("ro.product.board");
		if (productBoard == null | "".equals(productBoard)) {
			Log.d("checkIsEmulator", "runningInEmulator board");
			emulatorCheckNums++;
		}
		String boardPlatform = getProperty("ro.board.platform");
		if (boardPlatform == null | "".equals(boardPlatform)) {
			Log.d("checkIsEmulator", "runningInEmulator platform");
			emulatorCheckNums++;
		}
		// TTVM为逍遥模拟器
		String hardware = getProperty("ro.hardware");
		if (hardware == null) {
			emulatorCheckNums++;
		} else if (hardware.toLowerCase().contains("ttvm") || hardware.toLowerCase().contains("nox")) {
			emulatorCheckNums += 10;
		}
		// 闪光灯和传感器数量
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			boolean hasCameraFlash = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
			if (!hasCameraFlash) {
				emulatorCheckNums++;
			}
			String isHasCameraFlash = hasCameraFlash ? "support CameraFlash" : "unsupport CameraFlash";
			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
			if (sensorList.size() < 7) {
				emulatorCheckNums++;
			}
			String sensorNum = "sensorNum" + sensorList.size();
			Log.d("checkIsEmulator", "runningInEmulator-" + isHasCameraFlash + "-" + sensorNum);
		}

		// Reads this process's cgroup file through a shell; an empty or failed read adds a point.
		String cgroup = exec("cat /proc/self/cgroup");
		if (cgroup == null || cgroup.length() == 0) {
			Log.d("checkIsEmulator", "runningInEmulator cgroup");
			emulatorCheckNums++;
		}
		Log.d("checkIsEmulator", "runningInEmulator suspectCount: " + emulatorCheckNums);
		// The step code holds the score as an offset from 502.
		_stepCode = 502 + emulatorCheckNums;
		return emulatorCheckNums > 3;
	}

	/**
	 * Reads a system property by reflection on the hidden SystemProperties class; any failure
	 * yields null, which the callers score the same as an empty value.
	 */
	private static String getProperty(String propName) {
		String value = null;
		Object property;
		try {
			property = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null,
					propName);
			if (property != null)
				value = (String) property;
		} catch (Throwable e) {
		}
		return value;
	}

	/**
	 * Starts sh and writes the command followed by a newline. It closes stdin so the shell exits
	 * after running it, waits for that exit, then reads the output. Any exception leaves the
	 * result null. The finally block closes whichever streams are still open and destroys the
	 * process.
	 */
	private static String exec(String command) {
		String result = null;
		BufferedOutputStream outs = null;
		BufferedInputStream ins = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("sh");
			outs = new BufferedOutputStream(process.getOutputStream());
			ins = new BufferedInputStream(process.getInputStream());
			outs.write(command.getBytes());
			outs.write(0x0A);
			outs.flush();
			// Closing stdin ends the shell's input; outs is set to null so finally doesn't close
			// it again.
			outs.close();
			outs = null;
			process.waitFor();
			result = getStrFromBufferedInputStream(ins);
		} catch (Exception e) {
		} finally {
			if (null != outs) {
				try {
					outs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != ins) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ins = null;
			}
			if (null != process) {
				process.destroy();
			}
		}
		return result;
	}

	/**
	 * Reads in 512-byte chunks and stops at the first read shorter than a full buffer. Bytes are
	 * decoded with the platform default charset. A null stream gives an empty string.
	 */
	private static String getStrFromBufferedInputStream(BufferedInputStream bufferedInputStream) {
		if (null == bufferedInputStream) {
			return "";
		}
		int BUFFER_SIZE = 512;
		byte[] buffer = new byte[BUFFER_SIZE];
		StringBuilder result = new StringBuilder();
		try {
			while (true) {
				int read = bufferedInputStream.read(buffer);
				if (read > 0) {
					result.append(new String(buffer, 0, read));
				}
				if (read < BUFFER_SIZE) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	// 通过 Build 信息、运营商和拨号能力判断
	public static boolean isEmulator(Context context) {
		// A null context returns false. Otherwise the method returns true at the first Build field
		// that matches one of the listed emulator patterns. After those it checks the network
		// operator name, and finally it returns true when no activity can handle a dial intent.
		if (context == null) {
			return false;
		}

		if (Build.FINGERPRINT.startsWith("generic")) {
			return true;
		}

		if (Build.FINGERPRINT.toLowerCase().contains("vbox")) {
			return true;
		}

		if (Build.FINGERPRINT.toLowerCase().contains("test-keys")) {
			return true;
		}

		if (Build.MODEL.contains("google_sdk")) {
			return true;
		}
		if (Build.MODEL.contains("Emulator")) {
			return true;
		}
		// From Android 8 on, apps always read the serial as "unknown".
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.SERIAL.equalsIgnoreCase("unknown")) {
			return true;
		}
		if (Build.SERIAL.equalsIgnoreCase("android")) {
			return true;
		}
		if (Build.MODEL.contains("Android SDK built for x86")) {
			return true;
		}
		if (Build.MANUFACTURER.contains("Genymotion")) {
			return true;
		}

		if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
			return true;
		}

		if ("google_sdk".equals(Build.PRODUCT)) {
			return true;
		}

		// The operator name is lowercased before the comparison, so "Android" in any case matches.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operatorName = tm.getNetworkOperatorName();
		if (operatorName.toLowerCase().equals("android")) {
			return true;
		}
		// The intent is only resolved, never started, so no dialer opens.
		Intent intent = new Intent();
		intent.setData(Uri.parse("tel:123456"));
		intent.setAction(Intent.ACTION_DIAL);
		// 是否可以处理跳转到拨号的 Intent
		boolean canCallPhone = intent.resolveActivity(context.getPackageManager()) != null;
		return !canCallPhone;
	}

}
