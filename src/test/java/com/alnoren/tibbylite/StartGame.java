/*
 * Runs the game under Robolectric for a set number of frames, prints which screen shows with
 * world, stage and coins, then checks that the main menu shows, coins are 1000 and music is
 * playing.
 */
package com.alnoren.tibbylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnoren.engine.SoundPlayer;

/**
 * The start: `mvn -q test -Dtest=StartGame` launches the game and prints which screen shows.
 * -Dframes=N runs N frames (default 120).
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void startShowsTheMainMenu() throws Exception {
		GameDriver game = new GameDriver();
		// Reads the "frames" system property and falls back to 120 when it is unset or not a
		// number.
		game.frames(Integer.getInteger("frames", 120));
		System.out.println("Showing: " + game.screenName() + " (world " + GameConfig.currentLevel
				+ ", stage " + GameConfig.stage + ", coins " + GameConfig.coins + ")");
		assertEquals("MenuScene", game.screenName());
		assertEquals(1000, GameConfig.coins);
		// The music player field is private, so it is read by reflection; get(null) reads it as a
		// static field.
		Field music = SoundPlayer.class.getDeclaredField("music");
		music.setAccessible(true);
		assertTrue(((MediaPlayer) music.get(null)).isPlaying());
	}
}
