/*
 * Robolectric tests that run MainActivity through its Android lifecycle and check what it does:
 * permission requests and their follow-up dialogs, room ids from VIEW links, share parameters, and
 * image helpers. Results are read back from what Robolectric records: messages to the game under
 * log tag Unity, shown dialogs and toasts, and started activities. Most tests launch through
 * start, which returns MainActivity.app as it stands after setup, so the tests that use it rely on
 * setup filling that static field.
 */
package com.pelrovel.gaotie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * LAUNCH lists the permissions a launch is expected to ask for, in the expected order;
	 * WeChatTest grants all of them so that its launches ask for nothing.
	 */
	static final String CAMERA = "android.permission.CAMERA";
	static final String[] LAUNCH = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.RECORD_AUDIO"};

	@Test
	public void launchRequestsMissingPermissionsAndDenialLeadsToSettings() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(WXUtility.api);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(LAUNCH, request.requestedPermissions);
		// Robolectric records a permission request as a started activity with this action, so it
		// is taken off the queue here before the settings intent is read.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

		// A single denial among three answers is enough to bring up the dialog.
		activity.onRequestPermissionsResult(request.requestCode, LAUNCH, new int[] {PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's work is posted to the main looper, so the settings intent only appears
		// after the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.pelrovel.gaotie", settings.getDataString());
	}

	@Test
	public void launchAsksOnlyForMissingPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LAUNCH[1]);
		// With the second permission already granted, only the first and third are requested,
		// still in LAUNCH order.
		assertArrayEquals(new String[] {LAUNCH[0], LAUNCH[2]}, shadowOf(start(null)).getLastRequestedPermission().requestedPermissions);
	}

	/** Starts the app as Android does, from a VIEW link when one is given. */
	static MainActivity start(String link) {
		// Without a link the activity starts with a null intent, as a launch from the home screen
		// would.
		Intent intent = link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		return MainActivity.app;
	}

	@Test
	public void roomLinkSetsRoomId() {
		assertEquals(123, start("gaotie://room?roomid=123").getRoomID());
	}

	@Test
	public void malformedRoomLinksLeaveRoomIdAndClearEmptiesIt() {
		// Each query is expected to be ignored: an empty value, a query that does not start with
		// roomid, and a value that is not a number. On a fresh launch the room id stays 0; after a
		// valid link it stays 7.
		String[] bad = {"roomid=", "a=1&roomid=2", "roomid=abc"};
		for (String query : bad) {
			assertEquals(0, start("gaotie://room?" + query).getRoomID());
		}
		MainActivity app = MainActivity.app;
		app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gaotie://room?roomid=7")));
		for (String query : bad) {
			app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gaotie://room?" + query)));
			assertEquals(7, app.getRoomID());
		}
		app.clearRoomID();
		assertEquals(0, app.getRoomID());
	}

	@Test
	public void wakeUpShareParamsReachTheGameOnceItNamedItsObject() throws Exception {
		MainActivity app = start("gaotie://w?channelCode=c9&u=5");
		// Nothing reaches the game before it names its object; the share parameters are held until
		// then.
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
		JSONObject json = new JSONObject(app.GetShareParam());
		assertEquals("0", json.get("errCode"));
		// bindData carries the whole query string, while channelCode is pulled out of it.
		assertEquals("channelCode=c9&u=5", json.get("bindData"));
		assertEquals("c9", json.get("channelCode"));
		app.setUnityGameObjectName("Go");
		// Messages to the game are logged as object name, a dot, the function name, a colon and
		// the message.
		assertEquals("Go.OnGetShareParam: " + json, ShadowLog.getLogsForTag("Unity").get(0).msg);
	}

	@Test
	public void requestPermissionAnswersTheGame() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LAUNCH);
		MainActivity app = start(null);
		app.setUnityGameObjectName("Go");
		// The log is cleared so that entry 0 is the permission answer and not anything logged
		// while the object was named.
		ShadowLog.clear();
		app.requestPermission(CAMERA, "");
		ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
		assertArrayEquals(new String[] {CAMERA}, request.requestedPermissions);
		app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		// A granted permission is reported to the game as 0.
		assertEquals("Go.OnRequestPermissiontResponse: 0", ShadowLog.getLogsForTag("Unity").get(0).msg);
	}

	@Test
	public void permissionRationaleDenialAndEmptyNames() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LAUNCH);
		MainActivity app = start(null);
		app.setUnityGameObjectName("Go");
		// An empty permission name counts as not held, and asking for it requests nothing.
		assertFalse(app.hasPermission(""));
		app.requestPermission("", "");
		assertNull(shadowOf(app).getLastRequestedPermission());

		// When a rationale should be shown, the activity first shows a dialog and only asks for
		// the permission once its positive button is pressed.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		app.requestPermission(CAMERA, "");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("没有该权限，无法使用需要此权限的功能", shadowOf(dialog).getMessage());
		assertNull(shadowOf(app).getLastRequestedPermission());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
		assertArrayEquals(new String[] {CAMERA}, request.requestedPermissions);
		// A non-empty second argument replaces the default rationale message.
		app.requestPermission(CAMERA, "need the camera");
		assertEquals("need the camera", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

		ShadowLog.clear();
		app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Go.OnRequestPermissiontResponse: 1", ShadowLog.getLogsForTag("Unity").get(0).msg);
		ShadowLog.clear();
		// An answer with no results is reported as 1, the same as a denial.
		app.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
		assertEquals("Go.OnRequestPermissiontResponse: 1", ShadowLog.getLogsForTag("Unity").get(0).msg);
	}

	@Test
	public void waitingDialogAndToast() {
		MainActivity app = start(null);
		// The waiting dialog is shown by an instance method but dismissed through the static
		// cancelWaiting.
		app.startWating("请稍候");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		MainActivity.cancelWaiting();
		assertFalse(dialog.isShowing());
		app.showToast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imageHelpersDownsampleAndFitTheSize() throws Exception {
		MainActivity app = start(null);
		File file = File.createTempFile("img", ".png");
		// Pairs of a source image width and the width decodeFile is expected to return: 2400
		// becomes 600, while 500 is kept as it is.
		int[] sides = {2400, 600, 500, 500};
		for (int i = 0; i < sides.length; i += 2) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(sides[i], 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			assertEquals(sides[i + 1], app.decodeFile(file.getPath()).getWidth());
		}
		byte[] jpeg = MainActivity.bmpToByteArray(Bitmap.createBitmap(360, 720, Bitmap.Config.ARGB_8888), 30);
		// The thumbnail must fit the 30 KB limit given as the second argument and start with the
		// JPEG marker bytes 0xFF 0xD8.
		assertTrue(jpeg.length <= 30 * 1024 && jpeg[0] == (byte) 0xff && jpeg[1] == (byte) 0xd8);
		Bitmap thumb = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The 360 by 720 bitmap comes back as 90 by 180, a quarter of each side, so its shape is
		// kept.
		assertEquals(90, thumb.getWidth());
		assertEquals(180, thumb.getHeight());
	}
}
