/*
 * Drives the game through taps, touches and frame steps on a GameDriver to check the main menu and
 * the intro scene, reading the intro's private fields by reflection to see which line, page and
 * picture it shows. The first test plays the whole intro from Play and then checks that a second
 * start skips it. Later tests cover skipping, per-line timing, pausing and exits. The last test
 * traps System.exit with a SecurityManager so that leaving the game can be caught and checked.
 */
package com.alnoren.tibbylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.Permission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnoren.engine.Screen;

/** Issue 3: the main menu and the intro, as a player uses them. */
@RunWith(RobolectricTestRunner.class)
public class MenuIntroTest {
	static final int PLAY_X = 500, PLAY_Y = 261, SETTINGS_X = 64, SETTINGS_Y = 352, INTRO_X = 480, ROW_Y = 208;

	/**
	 * Looks the field up only on the owner's own runtime class, because the lookup uses
	 * getDeclaredField, so an inherited field is not found.
	 */
	static Object field(Object owner, String name) {
		return SettingsTest.get(owner.getClass(), owner, name);
	}

	/** The line the intro shows now. */
	static String introLine(Screen intro) {
		// The line shown is the entry of currentText at index linePos.
		return ((String[]) field(intro, "currentText"))[(Integer) field(intro, "linePos")];
	}

	@Test
	public void firstPlayRunsTheIntroToTheLevelMapThenPlayGoesStraightThere() {
		GameDriver game = new GameDriver();
		game.tap(PLAY_X, PLAY_Y);
		assertEquals("IntroScene", game.screenName());
		// The default of true means this passes only if firstStart was already stored as false
		// when the intro opened.
		assertFalse("flag saved before the intro", MainActivity.prefs.getBoolean("firstStart", true));
		Screen intro = game.activity.getScreen();
		List<String> expected = new ArrayList<>();
		for (int i = 1; i <= 13; i++) {
			// The expected text is every line of the resource arrays intro_1 to intro_13, in that
			// order.
			int id = game.activity.getResources().getIdentifier("intro_" + i, "array", game.activity.getPackageName());
			for (String line : game.activity.getResources().getStringArray(id)) expected.add(line);
		}
		List<String> shown = new ArrayList<>();
		Set<Object> pictures = new HashSet<>();
		int frames = 0;
		while (game.screenName().equals("IntroScene")) {
			String line = introLine(intro);
			// A line is recorded only when it differs from the last one recorded, so a line held
			// over many frames counts once.
			if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(line)) shown.add(line);
			if (field(intro, "currentSprite") != null) pictures.add(field(intro, "currentSprite"));
			if (field(intro, "pageIndex").equals(9)) assertEquals(3, ((String[]) field(intro, "levelTitles")).length);
			// Limits the loop to 300 s worth of frames, so an intro that never ends fails instead
			// of hanging.
			assertTrue("intro still running after " + frames + " frames", ++frames < 300 * 1000 / GameDriver.FRAME_MS);
			game.frames(1);
		}
		assertEquals(expected, shown);
		// Counts distinct sprite objects seen in currentSprite, so eight different pictures must
		// appear.
		assertEquals(8, pictures.size());
		assertEquals("LevelScreen", game.screenName());

		GameDriver again = new GameDriver();
		assertEquals("MenuScene", again.screenName());
		// Play, and the next finger comes down before a frame reads the tap.
		long t = SystemClock.uptimeMillis();
		// The up comes 50 ms after the down, and the next down follows 10 ms later, all before any
		// frame runs.
		again.touch(t, t, MotionEvent.ACTION_DOWN, PLAY_X, PLAY_Y);
		again.touch(t, t + 50, MotionEvent.ACTION_UP, PLAY_X, PLAY_Y);
		again.touch(t + 60, t + 60, MotionEvent.ACTION_DOWN, 100, 100);
		again.frames(3);
		assertEquals("LevelScreen", again.screenName());
	}

	@Test
	public void introFromSettingsSkipsAheadAndEndsOnSettings() {
		GameDriver game = new GameDriver();
		game.tap(SETTINGS_X, SETTINGS_Y);
		game.tap(INTRO_X, ROW_Y);
		assertEquals("IntroScene", game.screenName());
		Screen intro = game.activity.getScreen();
		String first = introLine(intro);
		// A tap near the right edge, at x 790, skips.
		game.tap(790, 240);
		// A short wait lets a frame process the skip before the line is read.
		game.seconds(0.2f);
		String second = introLine(intro);
		assertFalse("a right-edge tap skips", first.equals(second));
		game.tap(790, 240);
		// This tap falls within 0.2 s of the last skip, so the line must stay the same.
		assertEquals("a second skip within the cooldown does nothing", second, introLine(intro));
		game.seconds(1.2f);
		game.swipe(600, 240, 200, 240);
		game.seconds(0.2f);
		assertFalse("a leftward swipe skips", second.equals(introLine(intro)));
		int skips = 0;
		while (game.screenName().equals("IntroScene")) {
			// A limit of 60 skips keeps a stuck intro from looping forever.
			assertTrue(++skips < 60);
			game.seconds(1.1f);
			game.tap(790, 240);
		}
		assertEquals("SettingsScene", game.screenName());
	}

	@Test
	public void eachIntroLineShowsForItsOwnTime() {
		GameDriver game = new GameDriver();
		game.tap(PLAY_X, PLAY_Y);
		Screen intro = game.activity.getScreen();
		while (!field(intro, "pageIndex").equals(3)) {
			game.tap(790, 240);
			game.seconds(1.1f);
		}
		// The fourth and fifth pages' times are {6, 10} and {10, 4}: their second lines show for 10
		// and 4 s.
		for (int page = 3; page <= 4; page++) {
			while (field(intro, "linePos").equals(0)) game.frames(1);
			int frames = 0;
			// Counts frames from the moment the page's second line appears until the page changes.
			for (; field(intro, "pageIndex").equals(page); frames++) game.frames(1);
			// Converts frames to seconds as frames × FRAME_MS / 1000, allowing a 0.1 s tolerance.
			assertEquals(page == 3 ? 10 : 4, frames * GameDriver.FRAME_MS / 1000f, 0.1f);
		}
	}

	@Test
	public void aTapPausesAndShowsExitWhichLeavesAsTheTypeSays() {
		GameDriver game = new GameDriver();
		game.tap(PLAY_X, PLAY_Y);
		Screen intro = game.activity.getScreen();
		String first = introLine(intro);
		// The exit button is hidden while the intro plays: a tap on its spot pauses instead.
		game.tap(64, 64);
		assertEquals("IntroScene", game.screenName());
		// After 15 s of paused time the first line must still be showing.
		game.seconds(15);
		assertEquals("paused", first, introLine(intro));
		game.tap(400, 240);
		game.seconds(11);
		assertFalse("resumed", first.equals(introLine(intro)));
		game.tap(400, 240);
		game.tap(64, 64);
		assertEquals("exit from Play's intro", "LevelScreen", game.screenName());

		// The constructor argument selects where the exit leads: 1 returns to settings and 0 goes
		// to the level map.
		game.activity.setScreen(new com.alnoren.tibbylite.shop.IntroScene(game.activity, 1));
		game.tap(400, 240);
		game.tap(64, 64);
		assertEquals("exit from Settings' intro", "SettingsScene", game.screenName());
		game.activity.setScreen(new com.alnoren.tibbylite.shop.IntroScene(game.activity, 0));
		game.back();
		assertEquals("LevelScreen", game.screenName());
		game.activity.setScreen(new com.alnoren.tibbylite.shop.IntroScene(game.activity, 1));
		game.back();
		assertEquals("SettingsScene", game.screenName());
	}

	@Test
	public void theMenuExitButtonAndBackLeaveTheGame() {
		GameDriver game = new GameDriver();
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			try {
				game.tap(64, 64);
				fail("exit button did not leave");
			} catch (SecurityException expected) {
			}
			// Runs between the two exit attempts so that back starts from a reset touch state.
			game.activity.resetTouch();
			try {
				game.back();
				fail("back did not leave");
			} catch (SecurityException expected) {
			}
		} finally {
			// Restored in the finally block so later tests run without the exit trap.
			System.setSecurityManager(old);
		}
	}
}
