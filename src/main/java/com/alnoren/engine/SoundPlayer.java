package com.alnoren.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.alnoren.tibbylite.GameConfig;
import com.alnoren.tibbylite.R;

/**
 * Sound effects through one SoundPool, made anew by init(), and the menu music through one
 * looping MediaPlayer. The fields hold the SoundPool ids the screens load; an id of 0 plays
 * nothing. Four looping channels: 0 hoover, 1 lightning (cloud), 2 wind (tornado), 3 hypnotic
 * (musical tree).
 */
public class SoundPlayer {

	private static Context context;
	private static SoundPool soundPool;
	private static MediaPlayer music;
	/** Stream playing on each looping channel, 0 while the channel is silent. */
	private static int[] loopStreams = new int[4];

	public static int hooverSound, lightningSound, windSound, hypnoticSound;
	public static int hit, yell, pickup, soundCharge, soundExplosion, hitSound, ninjaSound;
	public static int shopBuySound, clickSound, failSound, tadaSound;

	public SoundPlayer(Context context) {
		SoundPlayer.context = context;
	}

	/** Drops every loaded sound and stream and starts an empty SoundPool. */
	public static void init() {
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		loopStreams = new int[4];
	}

	/** Loads a sound from res/raw and returns its id. */
	public static int load(int resId) {
		return soundPool.load(context, resId, 1);
	}

	/** Plays a loaded sound once, when sound is on. */
	public static void play(int soundId) {
		if (GameConfig.sfxOn) {
			soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
		}
	}

	public static void release(int soundId) {
		soundPool.unload(soundId);
	}

	/** Starts the channel's sound looping, unless the channel already plays. */
	public static void playLoop(int channel) {
		if (loopStreams[channel] == 0 && GameConfig.sfxOn) {
			int[] channelSounds = {hooverSound, lightningSound, windSound, hypnoticSound};
			loopStreams[channel] = soundPool.play(channelSounds[channel], 1f, 1f, 1, -1, 1f);
		}
	}

	public static void stop(int channel) {
		if (loopStreams[channel] != 0) {
			soundPool.stop(loopStreams[channel]);
			loopStreams[channel] = 0;
		}
	}

	public static void stopAll() {
		for (int i = 0; i < loopStreams.length; i++) {
			stop(i);
		}
	}

	/** Starts or continues the looping music, when music is on. */
	public static void playMusic() {
		if (GameConfig.musicOn) {
			if (music == null) {
				music = MediaPlayer.create(context, R.raw.music);
				music.setLooping(true);
			}
			music.start();
		}
	}

	public static void pauseMusic() {
		if (music != null) {
			music.pause();
		}
	}
}
