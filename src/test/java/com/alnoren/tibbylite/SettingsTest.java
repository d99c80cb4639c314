/*
 * Checks the settings screen by tapping it through a GameDriver and reading private state by
 * reflection. It covers the music and effect toggles, their icons and stored preferences, the
 * reset prompt's Yes and No, and the ways back to the menu. A fresh GameDriver stands in for a new
 * activity, which is how the tests check that values survive. The static get helper here is
 * shared, and MenuIntroTest uses it too.
 */
package com.alnoren.tibbylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnoren.engine.ClickableButton;
import com.alnoren.engine.SoundPlayer;

/** Issue 4: the settings screen's toggles, reset prompt and ways out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static final int MUSIC_X = 160, SFX_X = 320, INTRO_X = 480, ROW_Y = 208;
	static final int YES_X = 160, NO_X = 640, RESET_X = 736, RESET_Y = 352;

	/**
	 * Reads a field declared on type. A null owner reads a static field, and any reflection
	 * failure is rethrown unchecked as IllegalStateException.
	 */
	static Object get(Class<?> type, Object owner, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean musicPlays() {
		MediaPlayer music = (MediaPlayer) get(SoundPlayer.class, null, "music");
		// A player that was never created counts as not playing.
		return music != null && music.isPlaying();
	}

	static boolean effectPlays() {
		SoundPlayer.init();
		SoundPlayer.play(SoundPlayer.load(R.raw.ding));
		// Robolectric's SoundPool shadow records whether the ding was actually played, which is
		// false while effects are off.
		return shadowOf((SoundPool) get(SoundPlayer.class, null, "soundPool")).wasResourcePlayed(R.raw.ding);
	}

	static GameDriver openSettings() {
		GameDriver game = new GameDriver();
		game.tap(64, 352);
		assertEquals("SettingsScene", game.screenName());
		return game;
	}

	static Object icon(GameDriver game, String button) {
		// Takes the named ClickableButton field from the current screen, then reads that button's
		// sprite.
		return get(ClickableButton.class, get(game.activity.getScreen().getClass(), game.activity.getScreen(), button), "sprite");
	}

	@Test
	public void togglesSwitchIconsSoundAndSurviveANewActivity() {
		GameDriver game = openSettings();
		Object scene = game.activity.getScreen();
		assertTrue(musicPlays());
		assertSame(get(scene.getClass(), scene, "musicOnSprite"), icon(game, "musicToggle"));
		game.tap(MUSIC_X, ROW_Y);
		game.tap(SFX_X, ROW_Y);
		assertFalse(musicPlays());
		assertFalse(effectPlays());
		assertSame(get(scene.getClass(), scene, "musicOffSprite"), icon(game, "musicToggle"));
		assertSame(get(scene.getClass(), scene, "sfxOffSprite"), icon(game, "sfxToggle"));

		// A new GameDriver rebuilds the game, so the toggles must come back from the saved
		// preferences.
		game = new GameDriver();
		assertFalse("music stays off in the menu", musicPlays());
		game.tap(64, 352);
		scene = game.activity.getScreen();
		assertSame(get(scene.getClass(), scene, "musicOffSprite"), icon(game, "musicToggle"));
		assertSame(get(scene.getClass(), scene, "sfxOffSprite"), icon(game, "sfxToggle"));
		assertFalse(effectPlays());
		game.tap(MUSIC_X, ROW_Y);
		game.tap(SFX_X, ROW_Y);
		assertTrue(musicPlays());
		assertTrue(effectPlays());
		// The defaults are false, so this passes only if both keys were stored as true.
		assertTrue(MainActivity.prefs.getBoolean("music", false) && MainActivity.prefs.getBoolean("sfx", false));
	}

	@Test
	public void resetAsksAndOnlyYesResetsProgress() {
		GameDriver game = new GameDriver();
		GameConfig.currentLevel = 2;
		GameConfig.stage = 7;
		GameConfig.coins = 250;
		GameConfig.introPending = false;
		GameUtils.saveGame();
		game.tap(64, 352);

		game.tap(RESET_X, RESET_Y);
		game.tap(INTRO_X, ROW_Y);
		// While the prompt is up, the intro button must not open the intro.
		assertEquals("intro is off under the prompt", "SettingsScene", game.screenName());
		game.tap(NO_X, ROW_Y);
		assertTrue("No left the music alone", GameConfig.musicOn);
		// Reloading after No must give back the saved level, stage and coins unchanged.
		game = new GameDriver();
		assertEquals(2, GameConfig.currentLevel);
		assertEquals(7, GameConfig.stage);
		assertEquals(250, GameConfig.coins);
		LevelState.activeEffects.put(R.array.book, 1);
		LevelState.activeEffects.put(R.array.glasses, 1);
		// Turns on the book and glasses effects, so the test can check that Yes switches them off.
		LevelState.applyEffects();

		game.tap(64, 352);
		game.tap(RESET_X, RESET_Y);
		game.tap(YES_X, ROW_Y);
		assertTrue("Yes left the music alone", GameConfig.musicOn);
		assertEquals(1, MainActivity.prefs.getInt("level", 0));
		assertEquals(1, MainActivity.prefs.getInt("stage", 0));
		// Each default differs from the expected value, so the reset must have written the key.
		assertEquals(1000, MainActivity.prefs.getInt("funds", 0));
		assertTrue(MainActivity.prefs.getBoolean("firstStart", false));
		assertFalse("no gadget works on", LevelState.bookActive || LevelState.glassesActive);
		game.tap(INTRO_X, ROW_Y);
		assertEquals("buttons are back after the prompt", "IntroScene", game.screenName());
	}

	@Test
	public void exitAndBackReturnToTheMenu() {
		GameDriver game = openSettings();
		game.tap(64, 64);
		assertEquals("MenuScene", game.screenName());
		game.tap(64, 352);
		game.back();
		assertEquals("MenuScene", game.screenName());
	}
}
