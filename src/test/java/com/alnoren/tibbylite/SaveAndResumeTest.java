package com.alnoren.tibbylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnoren.render.SpriteBase;
import com.alnoren.tibbylite.shop.AwardsScreen;
import com.alnoren.tibbylite.shop.LevelScreen2;

/** Progress kept over a restart, pause and resume, and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class SaveAndResumeTest {

	/** What a new process holds before the menu loads the save: the fields' own initial values. */
	private static void freshProcess() {
		GameConfig.currentLevel = 0;
		GameConfig.stage = 0;
		GameConfig.coins = 1000;
		GameConfig.score = 0;
		GameConfig.musicOn = true;
		GameConfig.sfxOn = true;
		GameConfig.introPending = true;
		LevelScreen2.isFinalStage = false;
		LevelScreen2.helpDismissed = false;
		AwardsScreen.catches = AwardsScreen.attacks = AwardsScreen.rounds = 0;
		AwardsScreen.stages = AwardsScreen.hits = AwardsScreen.ninjaAttacks = 0;
	}

	private static void toLevelMap(GameDriver game) {
		game.tap(500, 261); // Play: the intro on a first start
		assertEquals("IntroScene", game.screenName());
		game.back(); // leave it
		assertEquals("LevelScreen", game.screenName());
	}

	@Test
	public void progressSurvivesARestart() {
		GameDriver game = new GameDriver();
		game.frames(3);
		game.tap(64, 352); // settings
		game.tap(160, 208); // music off
		game.tap(320, 208); // sound off
		game.tap(64, 64); // back to the menu
		toLevelMap(game);
		game.tap(672, 352); // shop: the first item, selected, goes in the cart; exit pays
		game.tap(100, 100);
		game.tap(736, 384);
		game.until("LevelScreen", 3);
		int coins = GameConfig.coins;
		Map<Integer, Integer> items = new HashMap<Integer, Integer>(LevelState.activeEffects);
		assertTrue(coins < 1000 && !items.isEmpty());
		// Stages won so far, as updatePlaying leaves them before it saves.
		GameConfig.currentLevel = 2;
		GameConfig.stage = 7;
		AwardsScreen.unlockedAwards.add(R.array.award_1);
		GameUtils.saveGame();

		freshProcess();
		GameDriver again = new GameDriver();
		again.frames(3);
		assertEquals("MenuScene", again.screenName());
		assertEquals(2, GameConfig.currentLevel);
		assertEquals(7, GameConfig.stage);
		assertEquals(coins, GameConfig.coins);
		assertFalse(GameConfig.musicOn);
		assertFalse(GameConfig.sfxOn);
		assertEquals(items, LevelState.activeEffects);
		assertEquals(Arrays.asList(R.array.award_1), AwardsScreen.unlockedAwards);
		again.tap(500, 261); // the intro was seen: Play opens the level map
		assertEquals("LevelScreen", again.screenName());
	}

	@Test
	public void pauseAndResumeReachTheScreens() {
		GameDriver game = new GameDriver();
		game.frames(3);
		SpriteBase menuBackground = ImageAssets.mainBackground;
		game.controller.pause();
		game.controller.resume();
		assertNotSame(menuBackground, ImageAssets.mainBackground);

		toLevelMap(game);
		game.tap(400, 288); // hunt
		assertEquals("LevelScreen2", game.screenName());
		game.seconds(0.5f);
		SpriteBase backdrop = ImageAssets.backdrop;
		game.controller.pause();
		assertEquals(4, LevelScreen2.gameState); // the exit prompt
		game.controller.resume();
		game.frames(3);
		assertEquals("LevelScreen", game.screenName());
		assertNotSame(backdrop, ImageAssets.backdrop); // the world's images rebuilt
	}

	@Test
	public void theBannerFollowsTheScreens() {
		GameDriver game = new GameDriver();
		View banner = game.activity.adView;
		game.frames(3);
		assertEquals(View.VISIBLE, banner.getVisibility()); // menu
		toLevelMap(game);
		assertEquals(View.VISIBLE, banner.getVisibility());
		game.tap(400, 288);
		assertEquals(View.VISIBLE, banner.getVisibility()); // the first stage's hint pages
		for (int page = 0; page < 3; page++) {
			game.seconds(1.1f);
			game.tap(400, 240);
		}
		assertEquals(1, LevelScreen2.gameState);
		assertEquals(View.GONE, banner.getVisibility()); // play
		game.back();
		assertEquals(4, LevelScreen2.gameState);
		assertEquals(View.VISIBLE, banner.getVisibility()); // exit prompt
		game.seconds(0.5f);
		game.tap(400, 240);
		assertEquals(1, LevelScreen2.gameState);
		assertEquals(View.GONE, banner.getVisibility());
		game.back();
		game.back();
		assertEquals("LevelScreen", game.screenName());
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void everySavedValueIsReadBack() {
		GameDriver game = new GameDriver();
		game.frames(1);
		GameConfig.currentLevel = 3;
		GameConfig.stage = 15;
		GameConfig.coins = 2345;
		GameConfig.score = 98765;
		GameConfig.musicOn = false;
		GameConfig.sfxOn = false;
		GameConfig.introPending = false;
		LevelScreen2.isFinalStage = true;
		LevelScreen2.helpDismissed = true;
		LevelState.activeEffects.put(R.array.jetpack, 3);
		LevelState.activeEffects.put(R.array.radar, 1);
		AwardsScreen.unlockedAwards.addAll(Arrays.asList(R.array.award_2, R.array.award_9));
		AwardsScreen.catches = 41;
		AwardsScreen.attacks = 11;
		AwardsScreen.rounds = 12;
		AwardsScreen.stages = 21;
		AwardsScreen.hits = 9;
		AwardsScreen.ninjaAttacks = 19;
		GameUtils.saveGame();
		Map<Integer, Integer> items = new HashMap<Integer, Integer>(LevelState.activeEffects);

		freshProcess();
		LevelState.activeEffects.clear();
		AwardsScreen.unlockedAwards.clear();
		GameUtils.loadGame();
		assertEquals(3, GameConfig.currentLevel);
		assertEquals(15, GameConfig.stage);
		assertEquals(2345, GameConfig.coins);
		assertEquals(98765, GameConfig.score);
		assertFalse(GameConfig.musicOn || GameConfig.sfxOn || GameConfig.introPending);
		assertTrue(LevelScreen2.isFinalStage && LevelScreen2.helpDismissed);
		assertEquals(items, LevelState.activeEffects); // the jetpack's charges come back as 3
		assertEquals(Arrays.asList(R.array.award_2, R.array.award_9), AwardsScreen.unlockedAwards);
		assertEquals(Arrays.asList(41, 11, 12, 21, 9, 19), Arrays.asList(AwardsScreen.catches, AwardsScreen.attacks,
				AwardsScreen.rounds, AwardsScreen.stages, AwardsScreen.hits, AwardsScreen.ninjaAttacks));

		// The menu, built again on the way back from the settings, loads over what is held.
		game.tap(64, 352);
		game.tap(64, 64);
		assertEquals("MenuScene", game.screenName());
		assertEquals(Arrays.asList(R.array.award_2, R.array.award_9), AwardsScreen.unlockedAwards);
	}

	@Test
	public void aFirstStartHasTheResetDefaults() {
		new GameDriver(); // its menu only reads: the preferences stay empty
		GameConfig.coins = 5;
		GameConfig.score = 5;
		GameConfig.musicOn = false;
		LevelScreen2.helpDismissed = true;
		AwardsScreen.catches = 5;
		new GameDriver().frames(1);
		assertEquals(1, GameConfig.currentLevel);
		assertEquals(1, GameConfig.stage);
		assertEquals(1000, GameConfig.coins);
		assertEquals(0, GameConfig.score);
		assertTrue(GameConfig.musicOn && GameConfig.sfxOn && GameConfig.introPending);
		assertFalse(LevelScreen2.isFinalStage);
		assertFalse(LevelScreen2.helpDismissed); // the usable-items hint is yet to be seen
		assertTrue(LevelState.activeEffects.isEmpty() && AwardsScreen.unlockedAwards.isEmpty());
		assertEquals(0, AwardsScreen.catches);
	}
}
