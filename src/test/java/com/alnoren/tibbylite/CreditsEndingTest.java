/*
 * Plays the credits and the ending through GameDriver under Robolectric and checks which screen
 * each leads to. The credits are opened by taps from the settings and left to run out, and the
 * time they took is compared with a time worked out from their line count. Exit and back are then
 * tried on credits in the default mode and in mode 2. The ending is stepped frame by frame while
 * its fields are read by name, so each new line and whether a picture shows can be recorded before
 * it hands over to the credits and they to the menu.
 */
package com.alnoren.tibbylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnoren.engine.Screen;
import com.alnoren.tibbylite.shop.CreditsScreen;
import com.alnoren.tibbylite.shop.EndingScreen;

/** Issue 8: the credits and the ending. */
@RunWith(RobolectricTestRunner.class)
public class CreditsEndingTest {
	/**
	 * Each test gets a fresh GameDriver, which creates and resumes the activity and resets the
	 * shared statics it lists.
	 */
	static GameDriver start() {
		return new GameDriver();
	}

	static Object field(Object owner, String name) {
		return MenuIntroTest.field(owner, name);
	}

	/** Frames until the screen changes; returns the seconds it took, failing past the limit. */
	static float run(GameDriver game, float limit) {
		// Compares by identity, so even a new instance of the same screen class ends the wait.
		Screen start = game.activity.getScreen();
		int frames = 0;
		while (game.activity.getScreen() == start) {
			// With limit 60 the assert fails when the count reaches 3750 frames, because 3750 × 16
			// ms equals 60000 ms and is not below it.
			assertTrue(game.screenName() + " still shows", ++frames * GameDriver.FRAME_MS < limit * 1000);
			game.frames(1);
		}
		// Reports the time in frames of 16 ms each; for example, 100 frames give 1.6 s.
		return frames * GameDriver.FRAME_MS / 1000f;
	}

	@Test
	public void creditsFromSettingsScrollThenReturnToSettings() {
		GameDriver game = start();
		game.tap(64, 352);
		game.tap(640, 208);
		assertEquals("CreditsScreen", game.screenName());
		int lines = ((String[]) field(game.activity.getScreen(), "lines")).length;
		// Lines start at the screen's middle, 40 px apart, and scroll 30 px a second.
		float seconds = run(game, 60);
		// For example, 20 lines give (20 × 40 + 240) / 30 = 1040 / 30, or about 34.7 s, and the
		// measured time must lie within half a second of that.
		assertEquals((lines * 40 + 240) / 30f, seconds, 0.5f);
		assertEquals("SettingsScene", game.screenName());

		// Reopens the credits, whose exit sits at (64, 64).
		game.tap(640, 208);
		game.tap(64, 64);
		assertEquals("exit", "SettingsScene", game.screenName());
		game.tap(640, 208);
		game.back();
		assertEquals("back", "SettingsScene", game.screenName());
		// Mode 2 is the mode the ending opens the credits in, and in that mode exit and back lead
		// to the menu instead of the settings.
		game.activity.setScreen(new CreditsScreen(game.activity, 2));
		game.back();
		assertEquals("back in mode 2", "MenuScene", game.screenName());
		game.activity.setScreen(new CreditsScreen(game.activity, 2));
		game.tap(64, 64);
		assertEquals("exit in mode 2", "MenuScene", game.screenName());
	}

	@Test
	public void endingPlaysEveryLineThenCreditsThenMenu() {
		GameDriver game = start();
		game.activity.setScreen(new EndingScreen(game.activity));
		Screen ending = game.activity.getScreen();
		List<String> expected = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			// The expected text is the three final_sequence string arrays, looked up by name and
			// joined in order.
			int id = game.activity.getResources().getIdentifier("final_sequence_" + i, "array", game.activity.getPackageName());
			expected.addAll(Arrays.asList(game.activity.getResources().getStringArray(id)));
		}
		List<String> shown = new ArrayList<>();
		int frames = 0;
		while (game.activity.getScreen() == ending) {
			// Reads the line on show as currentLines[line], and records it only the first time it
			// appears, so shown keeps the lines in first-seen order.
			String line = ((String[]) field(ending, "currentLines"))[(Integer) field(ending, "line")];
			if (!shown.contains(line)) {
				shown.add(line);
				int sequence = (Integer) field(ending, "sequence");
				// Only sequence index 1, the second of the three, carries a picture.
				if (sequence == 1) assertNotNull("picture on the middle sequence", field(ending, "currentImage"));
				else assertNull(field(ending, "currentImage"));
			}
			// This caps the loop at 3750 frames, about 60 s.
			assertTrue(++frames < 60 * 1000 / GameDriver.FRAME_MS);
			game.frames(1);
		}
		assertEquals(expected, shown);
		assertEquals("CreditsScreen", game.screenName());
		assertEquals(2, field(game.activity.getScreen(), "mode"));
		run(game, 60);
		assertEquals("MenuScene", game.screenName());
	}

	@Test
	public void aTapPausesTheEndingAndItsExitOrBackOpensTheCredits() {
		GameDriver game = start();
		game.activity.setScreen(new EndingScreen(game.activity));
		Screen ending = game.activity.getScreen();
		// The exit button is hidden while the ending plays: a tap on its spot pauses.
		game.tap(128, 64);
		assertEquals("EndingScreen", game.screenName());
		// After ten seconds of pause the ending is still on its first sequence.
		game.seconds(10);
		assertEquals("paused", 0, field(ending, "sequence"));
		game.tap(400, 240);
		game.seconds(6);
		assertEquals("resumed", 1, field(ending, "sequence"));
		// The first tap pauses the ending again, and the second hits the exit button that shows
		// while it is paused.
		game.tap(400, 240);
		game.tap(128, 64);
		assertEquals("CreditsScreen", game.screenName());
		assertEquals(2, field(game.activity.getScreen(), "mode"));

		game.activity.setScreen(new EndingScreen(game.activity));
		game.back();
		assertEquals("CreditsScreen", game.screenName());
		assertEquals(2, field(game.activity.getScreen(), "mode"));
	}
}
