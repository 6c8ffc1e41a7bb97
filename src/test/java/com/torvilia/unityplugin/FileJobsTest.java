/*
 * Exercises download, upload and APK install against a local HTTP server that is started on a free
 * port before each test. The server records each POST body and answers "hello" with status 200, or
 * 404 with no body for /missing. Results reach the game as Unity-tag log lines, which await polls
 * for while idling the main looper, because transfers finish on other threads and post back. start
 * points external storage at the public-folder root so that downloads land in a phone-like layout.
 */
package com.torvilia.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.pelrovel.gaotie.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
	/**
	 * Thread-safe list, because the server adds to it from its own thread while the test reads it.
	 */
	private final List<String> posted = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric keeps public folders apart from the storage root; a phone has them inside it
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops what setup started, so getNextStartedActivity sees only the install and settings
		// intents.
		shadowOf(activity).clearNextStartedActivities();
		SystemUtilsOperation.init();
		// Port 0 lets the system pick a free port, which getAddress later gives.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The request body is read before the response is sent; only POST bodies are kept.
			String body = new String(ex.getRequestBody().readAllBytes());
			if (ex.getRequestMethod().equals("POST")) posted.add(body);
			boolean missing = ex.getRequestURI().getPath().equals("/missing");
			// Length -1 means no body for the 404; 5 is the length of "hello".
			ex.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : 5);
			ex.getResponseBody().write(missing ? new byte[0] : "hello".getBytes());
			ex.close();
		});
		server.start();
		// The base URL ends in /, so names such as "f" and "missing" become paths on this server.
		SystemUtilsOperation.initAsyncHttpClient("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void stop() {
		// Stops at once and frees the port; each test starts its own server.
		server.stop(0);
	}

	/** Idles the main looper until the game got "object.method", and returns the text sent. */
	private static String await(String call) throws InterruptedException {
		// Polls for up to 10 s, idling every 10 ms, because results are posted from background
		// threads and only run when the main looper does; it throws an AssertionError when time
		// runs out.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
				// The first matching entry wins, so a repeated call such as onProgress yields its
				// earliest message.
				if (item.msg.startsWith(call + ": ")) return item.msg.substring(call.length() + 2);
			}
		}
		throw new AssertionError("no " + call);
	}

	@Test
	public void downloadSavesTheFileAndReportsProgressAndSuccess() throws Exception {
		// An empty directory means the default s_downloadDirectory, as the saved-file check below
		// shows.
		SystemUtilsOperation.asyncDownloadFile("f", true, "", "a.bin", 0, "Go");
		JSONObject ok = new JSONObject(await("Go.onSuccess"));
		File saved = new File(AsynchronousHttpClient.s_downloadDirectory, "a.bin");
		assertEquals(200, ok.getInt("statusCode"));
		assertEquals(saved.getPath(), ok.getString("filePath"));
		assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));
		// Progress is read after success from the same log; totalSize equals the 5-byte body.
		assertEquals(5, new JSONObject(await("Go.onProgress")).getInt("totalSize"));
	}

	@Test
	public void failedOrRejectedDownloadsSaveNothingAndAmrGoesWhereTold() throws Exception {
		SystemUtilsOperation.asyncDownloadFile("missing", true, "", "game.apk", 0, "G1");
		// The 404 is passed on as the statusCode of onFailure.
		assertEquals(404, new JSONObject(await("G1.onFailure")).getInt("statusCode"));
		SystemUtilsOperation.startInstallAPK("/x/game.apk");
		// Installing a path with no file shows a toast ending in that path.
		assertEquals("【错误】文件路径不存在: /x/game.apk", ShadowToast.getTextOfLatestToast());

		SystemUtilsOperation.asyncDownloadFile("f", true, "", "../x", 0, "G2");
		// A name containing .. fails with status 0.
		assertEquals(0, new JSONObject(await("G2.onFailure")).getInt("statusCode"));
		String[] beside = new File(AsynchronousHttpClient.s_downloadDirectory).getParentFile().list();
		// The download folder's parent still lists only "wdgame", so nothing named x was written
		// beside it.
		assertArrayEquals(new String[] {"wdgame"}, beside);

		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// An explicit directory overrides the default, so the .amr file lands in the cache dir.
		SystemUtilsOperation.asyncDownloadFile("f", true, dir.getPath(), "v.amr", 0, "G3");
		await("G3.onSuccess");
		assertEquals("hello", new String(Files.readAllBytes(new File(dir, "v.amr").toPath())));
	}

	@Test
	public void uploadPostsTheBytesAsFileFieldAndPassesTheAnswer() throws Exception {
		SystemUtilsOperation.asyncUploadFile("up", true, "up.bin", "DATA".getBytes(), "Go");
		// The server's answer body comes back as msg.
		assertEquals("hello", new JSONObject(await("Go.onSuccess")).getString("msg"));
		// The bytes go as a multipart part named file, with the given file name.
		assertTrue(posted.get(0).contains("name=\"file\"; filename=\"up.bin\""));
		assertTrue(posted.get(0).contains("DATA"));
	}

	@Test
	public void uploadByPathSendsTheFileAndAMissingFileNothing() throws Exception {
		// A missing source makes no request; after the real upload, posted holds exactly one body.
		SystemUtilsOperation.asyncUploadFile("up", true, "n.bin", "/no/such.bin", "G1");
		File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "s.bin");
		Files.write(source.toPath(), "FILEDATA".getBytes());
		SystemUtilsOperation.asyncUploadFile("up", true, "s.bin", source.getPath(), "Go");
		await("Go.onSuccess");
		assertEquals(1, posted.size());
		assertTrue(posted.get(0).contains("FILEDATA"));
	}

	@Test
	public void installStartsInstallerWithProviderUriAndOffersUnknownSources() throws Exception {
		SystemUtilsOperation.asyncDownloadFile("f", true, "", "game.apk", 0, "Go");
		// Installs the exact path that the download reported.
		SystemUtilsOperation.startInstallAPK(new JSONObject(await("Go.onSuccess")).getString("filePath"));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content://com.pelrovel.gaotie.myfileprovider/downloads/game.apk", install.getDataString());
		// The read grant lets the installer open that content uri.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work is posted, so idle runs it before the settings intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
		// The package: uri points the settings screen at this app.
		assertEquals("package:com.pelrovel.gaotie", settings.getDataString());

		// the path given is installed, not the last downloaded APK's name
		File apk = new File(AsynchronousHttpClient.s_downloadDirectory, "new.apk");
		Files.write(apk.toPath(), "APK".getBytes());
		SystemUtilsOperation.startInstallAPK(apk.getPath());
		assertEquals("content://com.pelrovel.gaotie.myfileprovider/downloads/new.apk", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
