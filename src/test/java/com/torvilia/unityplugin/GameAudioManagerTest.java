package com.torvilia.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.media.MediaRecorder;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
			return rate * channels * 2 / 10;
		}
	}

	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private final GameAudioManager audio = new GameAudioManager();
	private File dir;

	@Before
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		audio.init("/voice");
		dir = new File(activity.getExternalFilesDir(null), "voice");
	}

	/** Records a message; the shadowed recorder writes nothing, so the file is made here. */
	private File record(String name) throws Exception {
		assertTrue(audio.startRecord(name));
		audio.stopRecord();
		return Files.write(new File(dir, name).toPath(), new byte[] {1}).toFile();
	}

	@Test
	public void recordedMessagePlays() throws Exception {
		assertTrue(audio.startRecord("a.amr"));
		MediaRecorder recorder = ReflectionHelpers.getField(audio, "_mediaRd");
		assertEquals(new File(dir, "a.amr").getPath(), shadowOf(recorder).getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		audio.stopRecord();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		Files.write(new File(dir, "a.amr").toPath(), new byte[] {1});
		audio.playAudio("a.amr");
		assertEquals(DataSource.toDataSource(new File(dir, "a.amr").getPath()), players.get(0).getDataSource());
		assertTrue(players.get(0).isReallyPlaying());
	}

	@Test
	public void unknownNamePlaysNothingAndDeleteAndClearRemoveTheFiles() throws Exception {
		File a = record("a.amr"), b = record("b.amr"), c = record("c.amr"), d = record("d.amr");
		audio.playAudio("x.amr");
		assertTrue(players.isEmpty());
		audio.deleteAudio("a.amr");
		assertFalse(a.exists());
		audio.clear();
		assertFalse(b.exists() || c.exists() || d.exists());
	}
}
