/*
 * Bridges a Unity game to Android services: clipboard, push service, asset reading, video and web
 * activities, launching or installing other apps, HTTP download and upload, photo picking,
 * battery, signal, sound, device id and gallery saving. init() must run first; it caches the
 * current activity, application context, asset manager, clipboard manager, network-state helper
 * and sound player in static fields that nearly every other method reads. Most methods return a
 * neutral value (false, 0, empty string) or do nothing when init found no context. Asynchronous
 * download, upload and photo-pick events go back to a named Unity GameObject through
 * UnitySendMessage, mostly as JSON strings, and are skipped when that name is empty.
 */
package com.torvilia.unityplugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bun.miitmdid.core.JLibrary;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtilsOperation {

	/**
	 * Intent action for both starting and stopping the push service; with setPackage it only
	 * matches a service inside this app.
	 */
	public static String PNS_ACTION = "com.torvilia.unityplugin.pns";

	/**
	 * Set by registerBatteryChangeReceiver and cleared by unregisterBatteryChangeReceiver; while
	 * null, getBatteryRemainingPower returns 0.
	 */
	public static BatteryChangedReceiver _batteryChangedReceiver;
	/**
	 * Built in init; PlaySound, loadSound and unloadSound call it without a null check, so they
	 * need init to have run.
	 */
	public static SoundEffect _soundEffectPlayer;

	public static Activity _activityUnity;
	/**
	 * The application context is not an activity, so methods that start activities through it add
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public static Context _contextUnity;
	public static AssetManager _assetManager;
	/**
	 * Stays null when init found no context; both clipboard methods test it before use.
	 */
	private static ClipboardManager _clipBoardMgr;
	public static PhoneNetworkState _phoneNetworkState;

	/**
	 * The context, asset manager, clipboard manager and network state are set only when
	 * UnityPlayer has a current activity. The sound player and the id library are set up either
	 * way.
	 */
	public static void init() {
		Log.d("asyncdownload", "SystemUtilsOperation init:");
		_activityUnity = UnityPlayer.currentActivity;
		if (_activityUnity != null) {
			_contextUnity = _activityUnity.getApplicationContext();
			_assetManager = _activityUnity.getAssets();
		}

		// Clipboard and network-state helpers depend on the context, so without one the later
		// getters fall back to "" or 0.
		if (_contextUnity != null) {
			_clipBoardMgr = (ClipboardManager) _contextUnity.getSystemService(Context.CLIPBOARD_SERVICE);
			_phoneNetworkState = new PhoneNetworkState(_activityUnity);

		}

		// Created even when _activityUnity is null, with 100 and the activity passed to its
		// constructor.
		_soundEffectPlayer = new SoundEffect(100, _activityUnity);
		JLibrary.InitEntry(_contextUnity);


		// appIdsUpdater is declared further down, but static field initializers run before any
		// static method, so it is already set here; its callback fills oaid for GetAndroidID.
		MiitHelper miitHelper = new MiitHelper(appIdsUpdater);
		miitHelper.getDeviceIds(_contextUnity);
	}

	/**
	 * The clip is labelled "simple text"; when init found no context the text is dropped without
	 * any error.
	 */
	public static void copyString2Clipboard(String str) {
		ClipData cd = ClipData.newPlainText("simple text", str);
		if (_clipBoardMgr != null) {
			_clipBoardMgr.setPrimaryClip(cd);
			// 结果cd里面就包含了你的文本信息，而对应的另一个构造就是添加ClipData.Item对象的。
		}
	}

	/**
	 * Returns "" when there is no manager or no clip. Otherwise every item's text is appended in
	 * order, so items "ab" and "cd" give "abcd".
	 */
	public static String getStringFromClipboard() {
		if (_clipBoardMgr == null) {
			return "";
		}
		if (!_clipBoardMgr.hasPrimaryClip()) {
			return "";
		}
		ClipData clipData = _clipBoardMgr.getPrimaryClip();
		// 拼接剪贴板中所有条目的文本
		String utf8str = "";
		int cnt = clipData.getItemCount();
		for (int i = 0; i < cnt; i++) {
			// coerceToText also turns non-text items, such as a URI or an intent, into text, so no
			// item is skipped.
			CharSequence strSequence = clipData.getItemAt(i).coerceToText(_contextUnity);
			utf8str += strSequence;
		}

		return utf8str;
	}

	/**
	 * Starts empty; getLog only hands back whatever value it holds at the time.
	 */
	public static String _strLog = "";

	public static String getLog() {
		return _strLog;
	}

	//检查某个服务是否正在运行
	public boolean isPushServiceRunning() {
		if (_contextUnity == null) {
			return false;
		}
		ActivityManager manager = (ActivityManager) _contextUnity.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.torvilia.unityplugin.PushNotificationService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public void startPushNotificationService(String jsText) {
		// Skipped when the service is already running, so a second call does not deliver a new
		// jsText.
		if (isPushServiceRunning()) return;
		if (_contextUnity != null) {
			Intent pns = new Intent();
			pns.setAction(PNS_ACTION);
			pns.setPackage(_contextUnity.getPackageName());
			// The service reads its configuration from the "jsText" string extra.
			pns.putExtra("jsText", jsText);
			_contextUnity.startService(pns);
		}
	}

	/**
	 * Builds the same action and package intent as the start call, so it names the same service.
	 */
	public void stopPushNotificationService() {
		if (_contextUnity != null) {
			Intent pns = new Intent();
			pns.setAction(PNS_ACTION);
			pns.setPackage(_contextUnity.getPackageName());
			_contextUnity.stopService(pns);
		}
	}

	/**
	 * Copies the whole stream into memory. The buffer is at least 1024 bytes: with 300 bytes
	 * available it holds 1024, with 5000 it holds 5000. On an IOException the bytes read so far
	 * are returned.
	 */
	private static byte[] readBytes(InputStream is) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		int i = 0;
		try {
			// 缓冲区不能为空，否则read一直返回0
			byte[] buffer = new byte[Math.max(is.available(), 1024)];
			while ((i = is.read(buffer)) != -1) {
				outStream.write(buffer, 0, i);
			}
			outStream.close();
			is.close();
		} catch (IOException localException) {
		}
		return outStream.toByteArray();

	}

	/**
	 * path is relative to the APK assets. If opening fails, the error is logged and an empty array
	 * returned; otherwise readBytes loads the whole file.
	 */
	public static byte[] GetAssetBundle(String path) {
		InputStream is = null;
		try {
			is = _assetManager.open(path);
		} catch (IOException e) {
			Log.v("unity", e.getMessage());
			return new byte[0];
		}
		return readBytes(is);
	}

	/**
	 * Returns 0 without a context; getIdentifier also returns 0 when no resource of that name and
	 * type exists in this package.
	 */
	public static int getResId(String name, String deftype) {
		if (_contextUnity != null) {
			return _contextUnity.getResources().getIdentifier(name, deftype, _contextUnity.getPackageName());
		}
		return 0;
	}

	/**
	 * Passes every argument as an extra for MyVideoActivity to read; goName is handed on so that
	 * activity can report back to a GameObject.
	 */
	public static void startPlayVideo(String video, int videoClipCount, int videoWidth, int videoHeight, int screenWidth, int screenHeight, int mode, String goName) {
		if (_contextUnity == null) {
			return;
		}
		Intent intent = new Intent(_contextUnity, MyVideoActivity.class);
		// 提供视频播放的地址
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("video", video);
		intent.putExtra("videoClipCount", videoClipCount);
		intent.putExtra("videoWidth", videoWidth);
		intent.putExtra("videoHeight", videoHeight);
		intent.putExtra("screenWidth", screenWidth);
		intent.putExtra("screenHeight", screenHeight);
		intent.putExtra("mode", mode);
		intent.putExtra("goName", goName);
		_contextUnity.startActivity(intent);

	}

	/**
	 * Same pattern as startPlayVideo: url, toolbar visibility and the callback object name go to
	 * MyWebViewActivity as extras.
	 */
	public static void openWebView(String url, boolean tbVisible, String goName) {
		if (_contextUnity == null) {
			return;
		}

		Intent intent = new Intent(_contextUnity, MyWebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		intent.putExtra("tbVisible", tbVisible);
		intent.putExtra("goName", goName);
		_contextUnity.startActivity(intent);
	}

	//得到打开指定包名的App的Intent
	private static Intent getAppOpenIntentByPackageName(String packageName, String mainAction) {
		if (_contextUnity == null){
			return null;
		}
		String mainAct = null;
		PackageManager pckMan = _contextUnity.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(mainAction);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Only the first launcher activity found for the package is used.
		List<ResolveInfo> pkgAppsList = pckMan.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

		for (int i = 0; i < pkgAppsList.size(); i++) {
			ResolveInfo reInfo = pkgAppsList.get(i);
			if (reInfo.activityInfo.packageName.equals(packageName)) {
				mainAct = reInfo.activityInfo.name;
				break;
			}
		}
		if (TextUtils.isEmpty(mainAct)) {
			return null;
		}
		// Setting the component makes the intent explicit, so it opens exactly the found activity.
		intent.setComponent(new ComponentName(packageName, mainAct));
		return intent;
	}

	//通过包名打开指定的APP
	public static boolean openPackage(String packageName, String mainAction, String extrasInfo) {
		if (_contextUnity == null) {
			return false;
		}
		Intent intent = getAppOpenIntentByPackageName(packageName, mainAction);
		if (intent != null) {

			Bundle extras = new Bundle();
			extras.putString("extraInfo", extrasInfo);
			intent.putExtras(extras);

			_contextUnity.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}


	/**
	 * The client is initialized with the context first, then BASE_URL is set from baseUrl.
	 */
	public static void initAsyncHttpClient(String baseUrl) {
		AsynchronousHttpClient.init(_contextUnity);
		AsynchronousHttpClient.BASE_URL = baseUrl;
	}

	/**
	 * Holds the MD5 argument of the last download whose string contained ".apk"; empty until then.
	 */
	static String _apkFileName = "";

	/**
	 * Returns false when init found no activity.
	 */
	public static boolean startInstallAPK(String apkPath) {
		if (_activityUnity == null) {
			return false;
		}
		// On Android O and above the permission request and the install run without waiting for
		// each other; the result tells whether the install screen was started.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				requestInstallPermission();
				return installApk(apkPath);
			} catch (IllegalStateException exception) {
				// An IllegalStateException from the permission or install step is printed and the
				// method returns false.
				exception.printStackTrace();
			}
			return false;
		} else {
			return installApk(apkPath);
		}

	}

	private static boolean installApk(String apkPath) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		Uri data;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			File file = new File(apkPath);
			if (!file.exists()) {
				Toast.makeText(_contextUnity, "【错误】文件路径不存在: " + apkPath, Toast.LENGTH_SHORT).show();
				return false;
			}
			data = Uri.fromFile(file);
		} else {
			File file = new File(apkPath);
			if (!file.exists()) {
				Toast.makeText(_contextUnity, "【错误】文件路径不存在: " + apkPath, Toast.LENGTH_SHORT).show();
				return false;
			}

			String targetPkgName = _contextUnity.getPackageName();
			String authority = targetPkgName + ".myfileprovider";
			data = MyFileProvider.getUriForFile(_contextUnity, authority, file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		// This MIME type marks the data as an APK.
		intent.setDataAndType(data, "application/vnd.android.package-archive");

		_activityUnity.startActivity(intent);

		return true;
	}

	/**
	 * If the system says to show a rationale, the permission is requested with request code 1334;
	 * otherwise the settings dialog is shown. Neither path waits for the user's answer.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static void requestInstallPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//兼容android O版本
			if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, "android.permission.REQUEST_INSTALL_PACKAGES")) {
				ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, 1334);
			} else {
				gotoAppDetailAct();
			}
		}
	}

	/**
	 * The positive button opens the unknown-sources settings page for this package with request
	 * code 133 and also requests the permission with 133. The negative button only dismisses. Any
	 * result goes to the activity's own callbacks, not to this class.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static void gotoAppDetailAct() {
		AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
		builder.setMessage("为了正常升级版本，请点击设置按钮，允许安装未知来源应用，本功能只限用于版本升级");
		builder.setTitle("提示");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//此方法需要API>=26才能使用
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
				Uri uri = Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null);
				intent.setData(uri);
				UnityPlayer.currentActivity.startActivityForResult(intent, 133);
				UnityPlayer.currentActivity.requestPermissions(new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, 133);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Each ProgressHandler event is relayed to the same-named method on unityGameObjectName:
	 * onStart, onProgress, onSuccess, onFailure, onRetry and onFinish.
	 */
	public static void asyncDownloadFile(String url, boolean overwrite, String storeSubPath, boolean needCheckMD5, String encryptedMD5Code, int vibrationTime, String unityGameObjectName) {
		Log.d("asyncdownload", "asyncDownloadFile begin url:" + url);
		// A vibrationTime of zero or less means no vibration on success.
		AsynchronousHttpClient.downloadFile(url, overwrite, storeSubPath, needCheckMD5, encryptedMD5Code, new AsynchronousHttpClient.ProgressHandler() {
			@Override
			public void onStart() {
				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}
				UnityPlayer.UnitySendMessage(unityGameObjectName, "onStart", "");
			}

			@Override
			public void onProgress(long curSize, long totalSize) {
				// A payload looks like {"currentSize":512,"totalSize":2048}. It is built before
				// the name check, so it is built even when no message goes out.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("currentSize", curSize);
					jsonObject.put("totalSize", totalSize);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}
				UnityPlayer.UnitySendMessage(unityGameObjectName, "onProgress", jsonObject.toString());

			}

			@Override
			public void onSuccess(int statusCode, File contentSavedFile, String md5Code) {
				Log.d("asyncdownload", "********* onSuccess");
				if (vibrationTime > 0) {
					Vibrator vibrator = (Vibrator) _contextUnity.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(vibrationTime);
				}
				String filePath = contentSavedFile.getAbsolutePath();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("statusCode", statusCode);
					jsonObject.put("filePath", filePath);
					jsonObject.put("msg", md5Code);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}
				UnityPlayer.UnitySendMessage(unityGameObjectName, "onSuccess", jsonObject.toString());

			}

			@Override
			public void onFailure(int statusCode, String md5Code) {
				// The failure payload has statusCode and md5Code under "msg" but no filePath.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("statusCode", statusCode);
					jsonObject.put("msg", md5Code);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}
				UnityPlayer.UnitySendMessage(unityGameObjectName, "onFailure", jsonObject.toString());
			}

			@Override
			public void onRetry() {
				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}
				UnityPlayer.UnitySendMessage(unityGameObjectName, "onRetry", "");
			}

			@Override
			public void onFinish() {
				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}
				UnityPlayer.UnitySendMessage(unityGameObjectName, "onFinish", "");
			}
		});
	}

	/**
	 * Unlike the seven-argument overload, this one returns early without a context.
	 * encryptedMD5Code must not be null, because contains is called on it. Checking is on unless
	 * the string contains ".amr".
	 */
	public static void asyncDownloadFile(String url, boolean overwrite, String storeSubPath, String encryptedMD5Code, int vibrationTime, String unityGameObjectName) {
		Log.d("asyncdownload", "1 asyncDownloadFile begin url:" + url);
		if (_contextUnity == null) {
			return;
		}
		boolean needCheckMD5 = true;
		// An MD5 string containing ".amr" turns checking off; one containing ".apk" is also
		// remembered in _apkFileName. Both are substring tests, so "x.apk.amr" matches both.
		if (encryptedMD5Code.contains(".amr")) {
			needCheckMD5 = false;
		}
		if (encryptedMD5Code.contains(".apk")) {
			_apkFileName = encryptedMD5Code;
		}
		asyncDownloadFile(url, overwrite, storeSubPath, needCheckMD5, encryptedMD5Code, vibrationTime, unityGameObjectName);
	}


	/**
	 * Uploads bytes held in memory. onStart is ignored; progress, success, failure, retry and
	 * finish are relayed.
	 */
	public static void asyncUploadFile(String url, boolean overwrite, String destFileName, byte[] uploadData, String unityGameObjectName) {
		if (_contextUnity == null) {
			return;
		}
		AsynchronousHttpClient.upload(url, destFileName, overwrite, uploadData, new AsynchronousHttpClient.ProgressHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(long curSize, long totalSize) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("currentSize", curSize);
					jsonObject.put("totalSize", totalSize);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}

				UnityPlayer.UnitySendMessage(unityGameObjectName, "onProgress", jsonObject.toString());

			}

			@Override
			public void onSuccess(int statusCode, File contentSavedFile, String md5Code) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("statusCode", statusCode);
					// An upload writes no local file, so filePath is sent as "".
					jsonObject.put("filePath", "");
					jsonObject.put("msg", md5Code);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}
				UnityPlayer.UnitySendMessage(unityGameObjectName, "onSuccess", jsonObject.toString());

			}

			@Override
			public void onFailure(int statusCode, String md5Code) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("statusCode", statusCode);
					jsonObject.put("msg", md5Code);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}
				UnityPlayer.UnitySendMessage(unityGameObjectName, "onFailure", jsonObject.toString());
			}

			@Override
			public void onRetry() {
				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}
				UnityPlayer.UnitySendMessage(unityGameObjectName, "onRetry", "");
			}

			@Override
			public void onFinish() {
				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}
				UnityPlayer.UnitySendMessage(unityGameObjectName, "onFinish", "");
			}
		});
	}

	/**
	 * Returns without any callback when sourceFilePath does not exist. If the stream cannot be
	 * opened, the trace is printed and null is passed on. Only onSuccess and onFailure reach
	 * Unity. The stream is closed as soon as upload returns.
	 */
	public static void asyncUploadFile(String url, boolean overwrite, String destFileName, String sourceFilePath, String unityGameObjectName) {
		if (_contextUnity == null) {
			return;
		}
		File file = new File(sourceFilePath);

		if (!file.exists()) {
			return;
		}
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsynchronousHttpClient.upload(url, destFileName, overwrite, inputStream, new AsynchronousHttpClient.ProgressHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(long curSize, long totalSize) {
			}

			@Override
			public void onSuccess(int statusCode, File contentSavedFile, String md5Code) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("statusCode", statusCode);
					jsonObject.put("filePath", "");
					jsonObject.put("msg", md5Code);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}
				UnityPlayer.UnitySendMessage(unityGameObjectName, "onSuccess", jsonObject.toString());

			}

			@Override
			public void onFailure(int statusCode, String md5Code) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("statusCode", statusCode);
					jsonObject.put("msg", md5Code);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}
				UnityPlayer.UnitySendMessage(unityGameObjectName, "onFailure", jsonObject.toString());
			}

			@Override
			public void onRetry() {

			}

			@Override
			public void onFinish() {

			}
		});
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * cacheFileName only picks the format, after lower-casing: "Avatar.JPG" becomes "avatar.jpg"
	 * and selects JPEG, while "a.png" or a name with neither substring stays PNG. It must not be
	 * null.
	 */
	public static void pickPhotoFromAlbum(String cacheFileName, boolean needCrop, int resultSizeWidth, int resultSizeHeight, String unityGameObjectName) {
		PhotoPicker.EPhotoCompressFormat compressFormat = PhotoPicker.EPhotoCompressFormat.ePNG;
		cacheFileName = cacheFileName.toLowerCase(Locale.getDefault());
		if (cacheFileName.contains("jpg") || cacheFileName.contains("jpeg")) {
			compressFormat = PhotoPicker.EPhotoCompressFormat.eJPEG;
		}
		pickImpl(PhotoPicker.EPhotoResource.eAlbums, compressFormat, needCrop, resultSizeWidth, resultSizeHeight, unityGameObjectName);
	}

	/**
	 * Same format choice as pickPhotoFromAlbum, but the photo comes from the camera.
	 */
	public static void pickPhotoFromCamera(String cacheFileName, boolean needCrop, int resultSizeWidth, int resultSizeHeight, String unityGameObjectName) {
		PhotoPicker.EPhotoCompressFormat compressFormat = PhotoPicker.EPhotoCompressFormat.ePNG;
		cacheFileName = cacheFileName.toLowerCase(Locale.getDefault());
		if (cacheFileName.contains("jpg") || cacheFileName.contains("jpeg")) {
			compressFormat = PhotoPicker.EPhotoCompressFormat.eJPEG;
		}
		pickImpl(PhotoPicker.EPhotoResource.eCamera, compressFormat, needCrop, resultSizeWidth, resultSizeHeight, unityGameObjectName);
	}

	/**
	 * A success with a null file is sent to Unity's onSuccess with "result":"failure" and an empty
	 * filePath, and a toast is shown. A real failure sends the code under "error" and the text
	 * under "msg".
	 */
	private static void pickImpl(PhotoPicker.EPhotoResource photoResource, PhotoPicker.EPhotoCompressFormat compressFormat, boolean needCrop, int resultSizeWidth, int resultSizeHeight, String unityGameObjectName) {

		PhotoPicker.pick(_activityUnity, photoResource, compressFormat, needCrop, resultSizeWidth, resultSizeHeight, new PhotoPicker.PickResultHandler() {
			@Override
			public void onSuccess(File photoFile) {
				JSONObject jsonObject = new JSONObject();
				if (photoFile != null) {
					try {
						jsonObject.put("result", "success");
						jsonObject.put("filePath", photoFile.getAbsoluteFile());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						jsonObject.put("result", "failure");
						jsonObject.put("filePath", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(_activityUnity, "临时文件生成错误", Toast.LENGTH_SHORT).show();
				}

				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}
				UnityPlayer.UnitySendMessage(unityGameObjectName, "onSuccess", jsonObject.toString());
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("error", errorCode);
					jsonObject.put("msg", errorMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(unityGameObjectName)) {
					return;
				}
				UnityPlayer.UnitySendMessage(unityGameObjectName, "onFailure", jsonObject.toString());
			}
		});
	}

	/**
	 * Each call makes a new receiver and replaces the stored reference. ACTION_BATTERY_CHANGED is
	 * a sticky broadcast, so the receiver gets the current state as soon as it is registered.
	 */
	public static void registerBatteryChangeReceiver() {
		if (_contextUnity == null) {
			return;
		}
		IntentFilter batteryInfoIntentFilter = new IntentFilter();
		batteryInfoIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		_batteryChangedReceiver = new BatteryChangedReceiver();
		_contextUnity.registerReceiver(_batteryChangedReceiver, batteryInfoIntentFilter);
	}

	/**
	 * Clearing the field afterwards makes getBatteryRemainingPower return 0 until the receiver is
	 * registered again.
	 */
	public static void unregisterBatteryChangeReceiver() {
		if (_contextUnity == null) {
			return;
		}
		if (_batteryChangedReceiver != null) {
			_contextUnity.unregisterReceiver(_batteryChangedReceiver);
		}
		_batteryChangedReceiver = null;
	}

	public static float getBatteryRemainingPower() {
		if (_batteryChangedReceiver == null) {
			return 0;
		}
		return _batteryChangedReceiver.getRemainingPower();

	}

	/**
	 * Returns 0 before init creates the network-state helper; reportIntervalMS is passed through
	 * unchanged.
	 */
	public static int getWifiLevel(int reportIntervalMS) {
		if (_phoneNetworkState == null) {
			return 0;
		}
		return _phoneNetworkState.getWIFILevel(reportIntervalMS);
	}

	/**
	 * Same guard as getWifiLevel; the value comes from the helper's LTE signal reading.
	 */
	public static int get4GLevel(int reportIntervalMS) {
		if (_phoneNetworkState == null) {
			return 0;
		}
		return _phoneNetworkState.getLTEsignalStrength(reportIntervalMS);
	}

	/**
	 * soundID is the value loadSound returned for the sound.
	 */
	public static void PlaySound(int soundID, float volume) {
		_soundEffectPlayer.playSound(soundID, volume);
	}

	public static int loadSound(String soundPath) {
		return _soundEffectPlayer.loadSound(soundPath);
	}

	public static void unloadSound(int soundID) {
		_soundEffectPlayer.unloadSound(soundID);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed; that is
	 * caught, so the result is false.
	 */
	private static boolean isAppInstalled(String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = _contextUnity.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo != null;
	}

	/**
	 * An empty package name does nothing. An installed app is opened through its launch intent;
	 * otherwise downloadUri is opened with ACTION_VIEW, for example in a browser.
	 */
	public static void GoToOtherApp(String packageName, String downloadUri) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		if (isAppInstalled(packageName)) {
			//打开app，如果没启动，会启动
			Intent intent = _contextUnity.getPackageManager().getLaunchIntentForPackage(packageName);
			_contextUnity.startActivity(intent);
		} else {
			//跳转到浏览器，下载
			Uri uri = Uri.parse(downloadUri);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_contextUnity.startActivity(intent);
		}

	}

	public static int GetAndroidSDKInt() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Empty until the id callback runs; GetAndroidID returns it in preference to ANDROID_ID.
	 */
	static String oaid = "";
	/**
	 * The callback replaces oaid with each ids string it receives.
	 */
	private static MiitHelper.AppIdsUpdater appIdsUpdater = new MiitHelper.AppIdsUpdater() {
		@Override
		public void OnIdsAvalid(@NonNull String ids) {
			Log.d("++++++ids: ", ids);
			oaid = ids;
		}
	};

	public static String GetAndroidID() {
		// Empty oaid means no ID arrived yet.
		if (!oaid.isEmpty()) {
			return oaid;
		}

		// Falls back to the Settings.Secure ANDROID_ID value for this app and device.
		return Settings.Secure.getString(_contextUnity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns 0 with no active network, 1 for Wi-Fi, 2 for mobile data, and 0 for any other type
	 * such as Ethernet.
	 */
	public int GetNetType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) _contextUnity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo == null) {
			return 0;
		}
		int nType = activeNetworkInfo.getType();

		int ret = 0;
		if (nType == ConnectivityManager.TYPE_WIFI) {
			ret = 1;

		} else if (nType == ConnectivityManager.TYPE_MOBILE) {
			ret = 2;
		}

		return ret;
	}

	/**
	 * Returns silently if the source cannot be decoded. The copy is named from the current
	 * millisecond time plus ".jpg".
	 */
	public static void savePicToGallery(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		String filename = System.currentTimeMillis() + ".jpg";
		String[] permissions = {
				"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE"};
		// The permission request does not wait for an answer; the write below goes ahead at once.
		if (ContextCompat.checkSelfPermission(_activityUnity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			//请求写入权限
			ActivityCompat.requestPermissions(_activityUnity, permissions, 1); // 1 请求码
		}
		// 其他品牌手机的路径如下(以小米为例):
		String systemPath;
		// Build.BRAND is compared with one exact brand string: a match saves under DCIM/Camera/,
		// and any other brand saves under DCIM/.
		if (Build.BRAND.equals("Xiaomi")) { // 小米手机
			systemPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
		} else {  // Meizu 、Oppo
			systemPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
		}
		File tempFile = new File(systemPath + filename);
		if (tempFile.exists()) { // 若文件存在，先删除该文件
			tempFile.delete();
		}
		FileOutputStream fileOutputStream;
		try {
			fileOutputStream = new FileOutputStream(tempFile);
			// The image is re-encoded as JPEG at quality 90 and added to MediaStore only if
			// compression succeeds; file errors are swallowed.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)) {
				fileOutputStream.flush();
				fileOutputStream.close();
				MediaStore.Images.Media.insertImage(_contextUnity.getContentResolver(), tempFile.getAbsolutePath(), filename, null);
			} else {
				fileOutputStream.close();
			}
		} catch (FileNotFoundException e1) {
		} catch (IOException e) {
		}
		// 通知系统图库更新
		_contextUnity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + systemPath + filename)));
	}

}
