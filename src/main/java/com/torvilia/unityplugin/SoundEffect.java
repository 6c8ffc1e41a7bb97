package com.torvilia.unityplugin;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundEffect {
	private SoundPool _soundPool;

	public SoundEffect(int maxStreams, Activity activity) {
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.build();
		_soundPool = new SoundPool.Builder()
				.setMaxStreams(maxStreams)
				.setAudioAttributes(attributes)
				.build();
		if (activity != null) {
			// The activity's volume keys then adjust the music stream.
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	// Returns the sound id to pass to playSound and unloadSound; 0 if the file could not be loaded.
	public int loadSound(String path) {
		// Loading is asynchronous, and playing an id before its load finishes produces no sound.
		return _soundPool.load(path, 1);
	}

	public void playSound(int soundID, float volume) {
		// The same volume (0.0-1.0) goes to both sides, at priority 1, with no loop and normal
		// rate.
		_soundPool.play(soundID, volume, volume, 1, 0, 1.0f);
	}

	public void unloadSound(int soundID) {
		_soundPool.unload(soundID);
	}
}
