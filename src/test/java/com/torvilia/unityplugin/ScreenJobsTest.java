/*
 * Covers the screens the game opens: the video player activity, the web-view activity, and the
 * photo pick, camera and crop flow. Each is launched through SystemUtilsOperation and checked
 * through the intent it starts. Tests take that intent from the main activity's shadow and build
 * the target activity from it, which is why start clears earlier started activities. Messages to
 * the game are read back with sent, which returns the last matching Unity-tag log line.
 */
package com.torvilia.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import com.pelrovel.gaotie.MainActivity;
import com.pelrovel.gaotie.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
	/** Robolectric makes a bitmap of any uri; a phone reads the uri first. */
	@Implements(MediaStore.Images.Media.class)
	public static class ReadsTheUri {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			// A missing file makes openInputStream throw, and data that cannot be decoded gives
			// null.
			try (InputStream in = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	private MainActivity activity;
	private ShadowActivity main;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		main = shadowOf(activity);
		main.clearNextStartedActivities();
		SystemUtilsOperation.init();
	}

	/** The text of the game's last "object.method" message, or null. */
	private static String sent(String call) {
		String text = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// Later entries overwrite text, so the last match is returned.
			if (item.msg.startsWith(call + ": ")) text = item.msg.substring(call.length() + 2);
		}
		return text;
	}

	@Test
	public void videoShowsItsLayoutAndSkipClosesAndTellsTheGame() {
		SystemUtilsOperation.startPlayVideo("intro.mp4", 1, 1136, 640, 1136, 640, 1, "Go");
		ActivityController<MyVideoActivity> player =
				Robolectric.buildActivity(MyVideoActivity.class, main.getNextStartedActivity()).setup();
		MyVideoActivity video = player.get();
		assertTrue(video.findViewById(R.id.wd_surfaceViewForVideo) instanceof SurfaceView);
		// Skip finishes the activity, but the game is told only once the lifecycle reaches
		// destroy.
		video.findViewById(R.id.wd_videoJump).performClick();
		assertTrue(video.isFinishing());
		player.pause().stop().destroy();
		// The destroy message carries the video name back.
		assertEquals("intro.mp4", sent("Go.onPlayVideoActivityDestroyed"));
	}

	@Test
	public void threeClipsPlayInTurnThenThePlayerCloses() throws Exception {
		List<Long> played = new ArrayList<>();
		// Each data source set from a file descriptor records its start offset, which captures the
		// order in which clips are opened.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			played.add(offset);
			return "" + offset;
		});
		// Each clip lasts 10 ms, so one second of idling plays all three.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
		SystemUtilsOperation.startPlayVideo("intro.mp4", 3, 1136, 640, 1136, 640, 1, "Go");
		MyVideoActivity video = Robolectric.buildActivity(MyVideoActivity.class, main.getNextStartedActivity()).setup().get();
		SurfaceView surface = video.findViewById(R.id.wd_surfaceViewForVideo);
		// The fake holder creates no surface of its own; playback starts only once each callback
		// is told the surface exists.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<Long> clips = new ArrayList<>();
		// With a count of 3, intro.mp4 is played as the assets intro_1.mp4 to intro_3.mp4, in that
		// order.
		for (int i = 1; i <= 3; i++) clips.add(video.getAssets().openFd("intro_" + i + ".mp4").getStartOffset());
		assertEquals(clips, played);
		// After the last clip the player finishes.
		assertTrue(video.isFinishing());
	}

	@Test
	public void videoPausedAndResumedGoesOnFromWhereItWas() {
		// A 5 s clip, so the 2 s of idling below stops it midway.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// as on a phone, a call in the wrong state is an error
		ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		SystemUtilsOperation.startPlayVideo("intro_1.mp4", 1, 1136, 640, 1136, 640, 1, "Go");
		ActivityController<MyVideoActivity> player =
				Robolectric.buildActivity(MyVideoActivity.class, main.getNextStartedActivity()).setup();
		SurfaceView surface = player.get().findViewById(R.id.wd_surfaceViewForVideo);
		SurfaceHolder.Callback callback = shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next();
		callback.surfaceCreated(surface.getHolder());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A pause followed by a new surface, as after returning to the screen; playback must go on
		// rather than restart.
		player.pause();
		callback.surfaceCreated(surface.getHolder());
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer media = ReflectionHelpers.getField(player.get(), "_mediaPlayer");
		assertTrue(media.isPlaying());
		// 2000 ms is the position reached by the 2 s idled before the pause.
		assertEquals(2000, media.getCurrentPosition());
	}

	@Test
	public void webViewToolbarFollowsItsFlagAndCloseTellsTheGame() {
		String url = "http://localhost/news.html";
		SystemUtilsOperation.openWebView(url, false, "G1");
		MyWebViewActivity bare = Robolectric.buildActivity(MyWebViewActivity.class, main.getNextStartedActivity()).setup().get();
		// With the flag false the toolbar is hidden.
		assertEquals(View.GONE, bare.findViewById(R.id.toolBar).getVisibility());
		SystemUtilsOperation.openWebView(url, true, "Go");
		ActivityController<MyWebViewActivity> page =
				Robolectric.buildActivity(MyWebViewActivity.class, main.getNextStartedActivity()).setup();
		MyWebViewActivity web = page.get();
		WebView view = web.findViewById(R.id.webView);
		// The url is loaded exactly as given.
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.findViewById(R.id.toolBar).getVisibility());
		web.findViewById(R.id.webViewback).performClick();
		assertTrue(web.isFinishing());
		page.pause().stop().destroy();
		// The destroy message carries the url back.
		assertEquals(url, sent("Go.onWebViewActivityDestroyed"));
		// a page that finishes after the close
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
	}

	@Test
	public void emptyVideoNameOrUrlShowsError101AndCloses() {
		SystemUtilsOperation.startPlayVideo("", 1, 1136, 640, 1136, 640, 1, "Go");
		// create alone is enough: the empty name is rejected during creation, which finishes the
		// activity and shows the error toast.
		assertTrue(Robolectric.buildActivity(MyVideoActivity.class, main.getNextStartedActivity()).create().get().isFinishing());
		assertEquals("Error 101: 视频参数错误", ShadowToast.getTextOfLatestToast());
		SystemUtilsOperation.openWebView("", false, "Go");
		assertTrue(Robolectric.buildActivity(MyWebViewActivity.class, main.getNextStartedActivity()).create().get().isFinishing());
		assertEquals("Error 101: URL错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void albumPictureReachesTheGameAsPhototempJpg() throws Exception {
		SystemUtilsOperation.pickPhotoFromAlbum("p.jpg", false, 200, 200, "Go");
		Intent pick = main.getNextStartedActivity();
		// The album is opened as a get-content pick for any image type.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		File picture = new File(activity.getFilesDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 4x4 PNG for the picked uri to point at.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivers the picked uri as the result of the pick intent.
		main.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		JSONObject ok = new JSONObject(sent("Go.onSuccess"));
		assertEquals("success", ok.getString("result"));
		File saved = new File(ok.getString("filePath"));
		// The name passed, p.jpg, is not used; the picture is saved as phototemp.jpg.
		assertEquals("phototemp.jpg", saved.getName());
		assertTrue(saved.length() > 0);
	}

	@Test
	@Config(shadows = ReadsTheUri.class)
	public void photoFailuresAndCameraPictureGoingThroughCrop() throws Exception {
		SystemUtilsOperation.pickPhotoFromAlbum("p.jpg", false, 200, 200, "G2");
		// Error codes by case: no result data gives 2, an unreadable uri gives 3, a cancelled
		// camera gives 6 and a cancelled crop gives 5.
		main.receiveResult(main.getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(2, new JSONObject(sent("G2.onFailure")).getInt("error"));
		SystemUtilsOperation.pickPhotoFromAlbum("p.jpg", false, 200, 200, "G3");
		main.receiveResult(main.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///no/such.png")));
		assertEquals(3, new JSONObject(sent("G3.onFailure")).getInt("error"));

		SystemUtilsOperation.pickPhotoFromCamera("p.jpg", true, 200, 200, "G6");
		main.receiveResult(main.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(6, new JSONObject(sent("G6.onFailure")).getInt("error"));

		SystemUtilsOperation.pickPhotoFromCamera("p.jpg", true, 200, 200, "Go");
		Intent camera = main.getNextStartedActivity();
		// The camera writes to the EXTRA_OUTPUT uri, so the test fills that file as the camera
		// would.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(shot.getPath()).toPath(), new byte[] {1});
		main.receiveResult(camera, Activity.RESULT_OK, null);
		// With crop set to true, a camera result starts the crop action on the shot's uri.
		Intent crop = main.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(shot, crop.getData());
		main.receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertEquals(5, new JSONObject(sent("Go.onFailure")).getInt("error"));
		// The same crop intent is answered again, now with its output file present.
		Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] {1});
		main.receiveResult(crop, Activity.RESULT_OK, null);
		String cropped = new JSONObject(sent("Go.onSuccess")).getString("filePath");
		// The cropped file sits beside the shot, under the name phototemp_crop.jpg.
		assertEquals(new File(new File(shot.getPath()).getParent(), "phototemp_crop.jpg").getPath(), cropped);
	}
}
