/*
 * Tests voice recording, playback and file removal. AudioRecord is shadowed so that its buffer
 * size and setup behave as on a phone, and one test also shadows MediaRecorder to fail on stop.
 * Each test builds the activity, grants the microphone permission, makes every MediaPlayer report
 * a 100 ms length and keeps the shadow of each player created, so playback is checked through the
 * players list. Recorded files are expected in the voice folder under the app's external files
 * dir, which matches the "/voice" passed to init.
 */
package com.torvilia.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Parcel;

import com.pelrovel.gaotie.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameAudioManagerTest.WholeFrames.class)
public class GameAudioManagerTest {
	/** Robolectric's minimum buffer leaves out the channel count, so a stereo probe fails; a phone's holds whole frames. */
	@Implements(AudioRecord.class)
	public static class WholeFrames {
		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			// Bytes in 0.1 s of 16-bit audio with the channel count included, e.g. 44100 Hz stereo
			// gives 44100 * 2 * 2 / 10 = 17640, which is 4410 whole 4-byte frames.
			return rate * channels * 2 / 10;
		}

		/** As on a phone, the recorder is not set up without the microphone permission. */
		@Implementation
		protected int native_setup(Object self, Object attributes, int[] rate, int mask, int indexMask, int format,
				int size, int[] session, Parcel source, long nativeRecord, int history, int flags) {
			// Setup reports 0 only while the permission is granted; any other result leaves the
			// AudioRecord unusable.
			return RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
					== PackageManager.PERMISSION_GRANTED ? 0 : -20;
		}
	}

	/** A phone's recorder throws on a stop that comes right after start, before any audio arrived. */
	@Implements(MediaRecorder.class)
	public static class StopTooSoon extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			// Every stop throws, so the test can show that the recorder is released anyway.
			throw new RuntimeException("stop failed");
		}
	}

	/**
	 * Filled by the create listener in start, in order of creation.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own manager.
	 */
	private final GameAudioManager audio = new GameAudioManager();
	private File dir;
	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Each player reports a 100 ms length with no preparation delay, so it can start playing
		// at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		audio.init("/voice");
		dir = new File(activity.getExternalFilesDir(null), "voice");
	}

	/** Records a message; the shadowed recorder writes nothing, so the file is made here. */
	private File record(String name) throws Exception {
		assertTrue(audio.startRecord(name));
		audio.stopRecord();
		// One byte is enough for the file to exist for playAudio and delete; the File is returned
		// so tests can check it is gone.
		return Files.write(new File(dir, name).toPath(), new byte[] {1}).toFile();
	}

	@Test
	public void recordedMessagePlays() throws Exception {
		assertTrue(audio.startRecord("a.amr"));
		// The private recorder is read by reflection so that its state can be checked through its
		// shadow.
		MediaRecorder recorder = ReflectionHelpers.getField(audio, "_mediaRd");
		assertEquals(new File(dir, "a.amr").getPath(), shadowOf(recorder).getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		audio.stopRecord();
		// stopRecord releases the recorder, not only stops it.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		Files.write(new File(dir, "a.amr").toPath(), new byte[] {1});
		audio.playAudio("a.amr");
		assertEquals(DataSource.toDataSource(new File(dir, "a.amr").getPath()), players.get(0).getDataSource());
		assertTrue(players.get(0).isReallyPlaying());
	}

	@Test
	public void unknownNamePlaysNothingAndDeleteAndClearRemoveTheFiles() throws Exception {
		File a = record("a.amr"), b = record("b.amr"), c = record("c.amr"), d = record("d.amr");
		// With no x.amr file, no player is even created.
		audio.playAudio("x.amr");
		assertTrue(players.isEmpty());
		audio.deleteAudio("a.amr");
		assertFalse(a.exists());
		// clear deletes the three files that remain.
		audio.clear();
		assertFalse(b.exists() || c.exists() || d.exists());
	}

	@Test
	public void withoutTheMicrophoneTheProbeSaysNoAndTheSystemIsAsked() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		// Without the permission the probe says no, startRecord fails, and a system permission
		// request follows with no dialog of the app's own.
		assertFalse(audio.isHasPermission());
		assertFalse(audio.startRecord("a.amr"));
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	@Config(shadows = StopTooSoon.class)
	public void recorderStoppedRightAfterStartIsReleased() throws Exception {
		assertTrue(audio.startRecord("a.amr"));
		MediaRecorder recorder = ReflectionHelpers.getField(audio, "_mediaRd");
		audio.stopRecord();
		// The recorder ends up released even though stop threw.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}
}
