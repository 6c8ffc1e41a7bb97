/*
 * Checks device queries and small services that SystemUtilsOperation offers the game: the device
 * id, the clipboard, network type and signal levels, battery, sounds, assets and resource ids,
 * opening other apps, saving to the gallery, the notification service and hardware info. Before
 * each test, start builds the main activity, clears started activities, empties the static oaid
 * and calls init, so no value set by an earlier test leaks in. Robolectric shadows supply the
 * system values, and each assertion compares against what the test fed in.
 */
package com.torvilia.unityplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelrovel.gaotie.MainActivity;
import com.pelrovel.gaotie.resources.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsOperationTest {
	private Activity activity;
	/**
	 * Robolectric's application; getSystemService on it gives the shadowed managers.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(app).clearNextStartedActivities();
		// With no oaid, GetAndroidID falls back to ANDROID_ID until the fetch that init starts has
		// finished.
		SystemUtilsOperation.oaid = "";
		SystemUtilsOperation.init();
	}

	private void sendBattery(int level, int scale) {
		// Level and scale are sent as the system sends them; remaining power is level divided by
		// scale.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale));
		// Broadcasts are delivered on the main looper, so idle runs the receiver before any
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void initFetchesTheOaidThatGetAndroidIdReturns() {
		// Idling lets init's oaid fetch finish; GetAndroidID then returns the oaid stored in
		// shared preferences.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getSharedPreferences("com.bun.miitmdid", 0).getString("oaid", null), SystemUtilsOperation.GetAndroidID());
	}

	@Test
	public void deviceIdIsAndroidIdBeforeTheOaidArrives() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", SystemUtilsOperation.GetAndroidID());
		// 35 is the SDK level this sandbox runs.
		assertEquals(35, SystemUtilsOperation.GetAndroidSDKInt());
	}

	@Test
	public void clipboardIsEmptyThenRoundTripsText() {
		// An empty clipboard reads as "" rather than null.
		assertEquals("", SystemUtilsOperation.getStringFromClipboard());
		SystemUtilsOperation.copyString2Clipboard("abc");
		assertEquals("abc", SystemUtilsOperation.getStringFromClipboard());
	}

	@Test
	public void netTypeAndWifiLevelOnWifi() {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowWifiManager.setSignalLevelInPercent(1f); // Robolectric's level for any RSSI
		// GetNetType gives 1 on wifi, 2 on mobile and 0 with no active network.
		assertEquals(1, new SystemUtilsOperation().GetNetType());
		// The percent maps to levels 0 to 4: 1.0 gives 4, and 0.25 gives 1 below.
		assertEquals(4, SystemUtilsOperation.getWifiLevel(0));
	}

	@Test
	public void netTypeOnMobileAndNoneAndSignalLevelsReusedWithinInterval() {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, new SystemUtilsOperation().GetNetType());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, new SystemUtilsOperation().GetNetType());

		ShadowWifiManager.setSignalLevelInPercent(0.25f);
		// The argument is a reuse interval in ms: a read within 1000 ms of the last returns the
		// old level, so full signal shows only after the clock moves 1000 ms.
		assertEquals(1, SystemUtilsOperation.getWifiLevel(1000));
		ShadowWifiManager.setSignalLevelInPercent(1f);
		assertEquals(1, SystemUtilsOperation.getWifiLevel(1000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(4, SystemUtilsOperation.getWifiLevel(1000));

		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(
				CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build())).build());
		// An LTE RSRP of -90 gives level 3.
		assertEquals(3, SystemUtilsOperation.get4GLevel(1000));
	}

	@Test
	public void readersGiveZeroBeforeInit() {
		// Clearing the context and network state, as before init, makes the readers return 0
		// rather than throw.
		SystemUtilsOperation._contextUnity = null;
		SystemUtilsOperation._phoneNetworkState = null;
		assertEquals(0, SystemUtilsOperation.getWifiLevel(0));
		assertEquals(0, SystemUtilsOperation.get4GLevel(0));
		assertEquals(0, HardwareInfo.getAvailableMemoryKB());
	}

	@Test
	public void batteryPowerFollowsTheBroadcast() {
		SystemUtilsOperation.registerBatteryChangeReceiver();
		sendBattery(45, 100);
		// 45 of 100 gives 0.45.
		assertEquals(0.45f, SystemUtilsOperation.getBatteryRemainingPower(), 0f);
	}

	@Test
	public void batteryScaleZeroGivesZeroAndUnregisteredGivesZero() {
		SystemUtilsOperation.registerBatteryChangeReceiver();
		// A scale of 0 gives 0 instead of a division by zero.
		sendBattery(45, 0);
		assertEquals(0f, SystemUtilsOperation.getBatteryRemainingPower(), 0f);
		sendBattery(45, 100);
		// Once the receiver is unregistered, power reads 0 even though the last broadcast said 45
		// of 100.
		SystemUtilsOperation.unregisterBatteryChangeReceiver();
		assertEquals(0f, SystemUtilsOperation.getBatteryRemainingPower(), 0f);
	}

	@Test
	public void soundIsLoadedAndPlayed() {
		// The sound pool inside the static effect player, read so that its playbacks can be
		// checked.
		SoundPool pool = ReflectionHelpers.getField(SystemUtilsOperation._soundEffectPlayer, "_soundPool");
		int id = SystemUtilsOperation.loadSound("/sdcard/hit.ogg");
		assertTrue(id > 0);
		SystemUtilsOperation.PlaySound(id, 0.5f);
		// The volume passed to PlaySound becomes the left volume of that path's playback.
		assertEquals(0.5f, shadowOf(pool).getPathPlaybacks("/sdcard/hit.ogg").get(0).leftVolume, 0f);
	}

	@Test
	public void assetBytesAndResourceIds() {
		// The asset t.bundle holds the bytes "bundle", returned whole.
		assertArrayEquals("bundle".getBytes(), SystemUtilsOperation.GetAssetBundle("t.bundle"));
		assertEquals(R.layout.wd_playvideo, SystemUtilsOperation.getResId("wd_playvideo", "layout"));
		// An unknown name gives 0, the not-found value of resource lookups.
		assertEquals(0, SystemUtilsOperation.getResId("nope", "layout"));
	}

	@Test
	public void missingAssetGivesNoBytes() {
		// A missing asset gives an empty array, not null.
		assertArrayEquals(new byte[0], SystemUtilsOperation.GetAssetBundle("none.bundle"));
	}

	@Test
	public void otherInstalledAppIsOpened() {
		ComponentName main = new ComponentName("com.other", "com.other.Main");
		// The package manager resolves the other app only with both the activity and a
		// MAIN/LAUNCHER filter.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		assertTrue(SystemUtilsOperation.openPackage("com.other", Intent.CATEGORY_LAUNCHER, "x"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(main, started.getComponent());
		// The extra info travels as the extraInfo string extra.
		assertEquals("x", started.getStringExtra("extraInfo"));
		// When the package resolves, GoToOtherApp opens it and does not use the market uri.
		SystemUtilsOperation.GoToOtherApp("com.other", "market://details?id=com.other");
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void unknownOrEmptyPackages() {
		assertFalse(SystemUtilsOperation.openPackage("com.none", Intent.CATEGORY_LAUNCHER, "x"));
		// An empty package starts nothing; an unknown one falls back to viewing the market uri.
		SystemUtilsOperation.GoToOtherApp("", "market://details?id=com.none");
		assertNull(shadowOf(app).getNextStartedActivity());
		SystemUtilsOperation.GoToOtherApp("com.none", "market://details?id=com.none");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.none", view.getDataString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore.insertImage decodes the JPEG
	public void pictureIsSavedToGallery() throws Exception {
		File src = new File(app.getCacheDir(), "p.png");
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(src));
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		SystemUtilsOperation.savePicToGallery(src.getPath());
		// Saving requests read and write storage permission.
		assertArrayEquals(new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		File[] saved = dcim.listFiles();
		assertEquals(1, saved.length);
		// The file name is digits followed by .jpg.
		assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
		assertArrayEquals(new byte[] {-1, -40}, Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), 2)); // JPEG start
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file://" + saved[0].getPath(), scan.getDataString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: text gives no bitmap
	public void undecodablePictureSavesNothing() throws Exception {
		File src = new File(app.getCacheDir(), "p.txt");
		Files.write(src.toPath(), "text".getBytes());
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		SystemUtilsOperation.savePicToGallery(src.getPath());
		// Text gives no bitmap, so DCIM stays empty.
		assertEquals(0, dcim.list().length);
	}

	@Test
	public void pushNotificationServiceShowsAndRemovesTheText() {
		new SystemUtilsOperation().startPushNotificationService("text");
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(SystemUtilsOperation.PNS_ACTION, start.getAction());
		// The service is built from the start intent and given one start command, as the system
		// would do.
		ServiceController<PushNotificationService> service = Robolectric.buildService(PushNotificationService.class, start).create().startCommand(0, 1);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertEquals("text", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		new SystemUtilsOperation().stopPushNotificationService();
		// The stop uses the same action as the start.
		assertEquals(SystemUtilsOperation.PNS_ACTION, shadowOf(app).getNextStoppedService().getAction());
		service.destroy();
		// Destroying the service removes its notification.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void hardwareInfoIsReadFromTheSystem() throws Exception {
		assertTrue(HardwareInfo.getCPUCoreNum() >= 1);
		Matcher m = Pattern.compile("MemTotal:\\s+(\\d+)").matcher(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))));
		assertTrue(m.find());
		// Total memory must equal the MemTotal line of the test machine's /proc/meminfo.
		assertEquals(Long.parseLong(m.group(1)), HardwareInfo.getTotalMemoryKB());
		String cpuinfo = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo")));
		String name = HardwareInfo.getCPUName();
		// An empty name is allowed only when cpuinfo has no Hardware line; otherwise the name must
		// appear in cpuinfo.
		assertTrue(name.isEmpty() ? !cpuinfo.contains("Hardware") : cpuinfo.contains(name));
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 4096 * 1024;
		shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
		// 4096 * 1024 bytes available reads as 4096 KB.
		assertEquals(4096, HardwareInfo.getAvailableMemoryKB());
	}
}
