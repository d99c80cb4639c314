/*
 * Drives the level map and the awards screen by taps and swipes from the main menu, and reads what
 * they draw as DrawnText's "y:text" lines. openMap starts a game from what is in
 * MainActivity.prefs and taps Play. The recording fonts are installed only after the menu exists,
 * so the map's first frame is captured. The progress tests write prefs through an earlier
 * GameDriver before openMap builds the game they check. The last test sets AwardsScreen's static
 * counters directly and calls collectNewAwards, checking that each award is granted exactly once
 * when its threshold is crossed.
 */
package com.alnoren.tibbylite;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnoren.tibbylite.shop.AwardsScreen;

/** The level map (LevelScreen) and the awards (AwardsScreen), played by taps. */
@RunWith(RobolectricTestRunner.class)
public class LevelMapTest {
	/**
	 * Both are set by openMap and used by the helpers below.
	 */
	private GameDriver game;
	private DrawnText text;

	/** Starts the game with what is saved and taps Play (past the intro) up to the level map. */
	private List<String> openMap() {
		game = new GameDriver();
		game.frames(3);
		// Clearing the flag and saving it before the tap sends Play past the intro.
		GameConfig.introPending = false;
		GameUtils.saveGame();
		// Made after the menu's frames, because each new menu reloads the fonts and would replace
		// the recording ones.
		text = new DrawnText();
		game.tap(500, 261);
		game.until("LevelScreen", 1);
		return text.frame(game);
	}

	/** Swipes the awards list one way until it stops; returns every line drawn meanwhile. */
	private Set<String> scroll(int fromY, int toY) {
		// A set merges the repeated lines of the 40 frames that follow each of the 12 swipes, 480
		// frames in all.
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < 12; i++) {
			game.swipe(400, fromY, 400, toY);
			for (int f = 0; f < 40; f++) {
				seen.addAll(text.frame(game));
			}
		}
		return seen;
	}

	private static boolean shows(Iterable<String> lines, String text) {
		for (String line : lines) {
			// Matches on the text after the "y:" prefix, whatever the y.
			if (line.endsWith(":" + text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aFreshGameShowsWorldOneStageOneAndTenAwardsThatScroll() {
		List<String> map = openMap();
		// A fresh game draws the world name at y 21 and stage 1 at y 112.
		assertTrue(map.contains("21:The Forest"));
		assertTrue(map.contains("112:1"));
		game.tap(128, 352);
		assertEquals("AwardsScreen", game.screenName());
		List<String> top = text.frame(game);
		assertTrue(top.contains("16:Score 0"));
		assertTrue(top.contains("128:Forest friend"));

		Set<String> seen = scroll(400, 100);
		for (int i = 1; i <= 10; i++) {
			// Item 0 of each award_N string array is the title the list shows.
			int id = MainActivity.resources.getIdentifier("award_" + i, "array", "com.alnoren.tibbylite");
			assertTrue("award " + i, shows(seen, MainActivity.resources.getStringArray(id)[0]));
		}
		// These are the counts left for a fresh save: 40 pets, 10 nurse attacks and 20 ninja
		// attacks.
		assertTrue(shows(seen, "40 tree pets left to catch"));
		assertTrue(shows(seen, "10 nurse attacks left to dodge"));
		assertTrue(shows(seen, "20 ninja attacks left to dodge"));
		assertTrue(text.frame(game).contains("128:Ninja dodger")); // stopped at the last one
		scroll(100, 400);
		assertTrue(text.frame(game).contains("128:Forest friend")); // and back at the first

		// (736, 64) leaves the awards screen; back does the same below.
		game.tap(736, 64);
		assertEquals("LevelScreen", game.screenName());
		game.tap(128, 352);
		game.back();
		assertEquals("LevelScreen", game.screenName());
		game.tap(64, 64);
		assertEquals("MenuScene", game.screenName());
		game.tap(500, 261);
		game.back();
		assertEquals("MenuScene", game.screenName());
		game.seconds(0.5f); // a tap on Play this soon after the last one would be a double tap
		game.tap(500, 261);
		// (400, 288) on the map is the hunt button, which is tested as inactive further below.
		game.tap(400, 288);
		game.until("LevelScreen2", 2);
	}

	@Test
	public void theMapAndAwardsShowTheProgressSaved() {
		// This first GameDriver only makes prefs available; openMap builds the game that reads
		// them.
		new GameDriver();
		MainActivity.prefs.edit().putInt("level", 2).putInt("stage", 5).putInt("score", 60000)
				.putInt("treeppetsCatched", 39).putInt("nursesAvoided", 4).commit();
		List<String> map = openMap();
		assertTrue(map.contains("21:Snowland"));
		assertTrue(map.contains("112:5"));
		game.tap(128, 352);
		assertTrue(text.frame(game).contains("16:Score 60000"));
		Set<String> seen = scroll(400, 100);
		// 39 of 40 pets caught leaves 1, and 4 of 10 nurses avoided leaves 6.
		assertTrue(shows(seen, "1 tree pets left to catch"));
		assertTrue(shows(seen, "6 nurse attacks left to dodge"));
	}

	@Test
	public void aCompletedGameShowsTheFinalViewWithOnlyAwardsAndExit() {
		new GameDriver();
		MainActivity.prefs.edit().putBoolean("gameCompleted", true).commit();
		List<String> map = openMap();
		assertTrue(map.contains("21:Well done!"));
		assertFalse(shows(map, "The Forest"));
		game.seconds(0.5f); // so that the taps below are not taken for a double tap
		game.tap(400, 288); // no hunt
		game.tap(672, 352); // no shop
		assertEquals("LevelScreen", game.screenName());
		// In the completed view the awards button is at (64, 416).
		game.tap(64, 416);
		assertEquals("AwardsScreen", game.screenName());
		game.back();
		game.tap(64, 64);
		assertEquals("MenuScene", game.screenName());
	}

	private static void grantedOnceWhen(int award, Runnable oneShort, Runnable met) {
		oneShort.run();
		assertEquals(emptyList(), AwardsScreen.collectNewAwards());
		met.run();
		// The third call returns nothing, so collectNewAwards remembers what it has granted.
		assertEquals(asList(award), AwardsScreen.collectNewAwards());
		assertEquals(emptyList(), AwardsScreen.collectNewAwards());
	}

	@Test
	public void eachAwardIsGrantedOnceWhenItsConditionIsMet() {
		AwardsScreen.unlockedAwards.clear();
		GameConfig.currentLevel = 2;
		GameConfig.petsLeft = 1; // pets left: the stage is not cleared
		AwardsScreen.stages = 19;
		assertEquals(emptyList(), AwardsScreen.collectNewAwards());
		// With no pets left, each call counts a cleared stage, and this suppressed clear leaves
		// the count unchanged.
		GameConfig.petsLeft = 0;
		AwardsScreen.suppressStageCount = true; // this clear is not counted
		grantedOnceWhen(R.array.award_6, () -> { }, () -> { }); // 19, then 20 and 21
		assertEquals(21, AwardsScreen.stages);
		GameConfig.currentLevel = 1;
		// Back on level 1, this call counts another cleared stage and grants award_1 alone.
		assertEquals(asList(R.array.award_1), AwardsScreen.collectNewAwards());
		assertEquals(emptyList(), AwardsScreen.collectNewAwards());
		// With a pet left, the calls below count no more stages, so the stage awards stay out of
		// their results.
		GameConfig.petsLeft = 1;

		// Each pair is one short of its threshold and then exactly on it: a score of 50000 for
		// award_3, 100 catches for award_4, a score of 200000 for award_5, and 10, 10, 10 and 20
		// for awards 7 to 10.
		grantedOnceWhen(R.array.award_3, () -> { GameConfig.score = 49999; AwardsScreen.catches = 40; },
				() -> GameConfig.score = 50000);
		grantedOnceWhen(R.array.award_4, () -> { GameConfig.score = 100000; AwardsScreen.catches = 99; },
				() -> AwardsScreen.catches = 100);
		grantedOnceWhen(R.array.award_5, () -> { GameConfig.score = 199999; AwardsScreen.catches = 200; },
				() -> GameConfig.score = 200000);
		grantedOnceWhen(R.array.award_7, () -> AwardsScreen.hits = 9, () -> AwardsScreen.hits = 10);
		grantedOnceWhen(R.array.award_8, () -> AwardsScreen.attacks = 9, () -> AwardsScreen.attacks = 10);
		grantedOnceWhen(R.array.award_9, () -> AwardsScreen.rounds = 9, () -> AwardsScreen.rounds = 10);
		grantedOnceWhen(R.array.award_10, () -> AwardsScreen.ninjaAttacks = 19, () -> AwardsScreen.ninjaAttacks = 20);
	}
}
