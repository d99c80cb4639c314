package com.alnoren.tibbylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alnoren.tibbylite.shop.AwardsScreen;
import com.alnoren.tibbylite.shop.LevelScreen2;

/** A stage played from the level map: won, lost, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StagePlayTest {
	private GameDriver game;

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
	}

	/** Starts the game on a save that has seen the intro, then menu Play and the level map's Hunt. */
	private void huntFrom(int world, int stage, String gadgets) {
		prefs().edit().putBoolean("firstStart", false).putInt("level", world)
				.putInt("stage", stage).putString("ownedgadgets", gadgets).commit();
		game = new GameDriver();
		game.tap(500, GameConfig.screenHeight + 21);
		hunt();
	}

	/** The level map's Hunt, then taps through the stage's help to its start. */
	private void hunt() {
		assertEquals("LevelScreen", game.screenName());
		game.tap(GameConfig.centerX, 288);
		assertEquals("LevelScreen2", game.screenName());
		for (int i = 0; i < 5 && LevelScreen2.gameState == 2; i++) {
			game.seconds(1.1f);
			game.tap(400, 200);
		}
		assertEquals(1, LevelScreen2.gameState);
	}

	/**
	 * Walks toward the nearest tree pet still free, as a player watching the screen would, until
	 * the stage ends (by its clock within 140 s; 1500 steps last over 240 s).
	 */
	private void huntPets() {
		for (int i = 0; LevelScreen2.gameState == 1; i++) {
			assertTrue("stage never ended", i < 1500);
			PlayerBall p = GameLevel.player;
			Enemy2 near = null;
			for (Enemy2 e : GameLevel.pets) {
				if (e.x >= 0 && (near == null || Math.abs(e.centerX - p.centerX) < Math.abs(near.centerX - p.centerX))) near = e;
			}
			if (near != null && (PlayerBall.state == 1 || PlayerBall.state == 2)) {
				int way = near.centerX < p.centerX ? -1 : 1;
				// The controls pull: a drag to the right walks left.
				if (PlayerBall.state == 1 || p.direction != way) game.swipe(400, 200, 400 - way * 150, 200);
			}
			game.frames(10);
		}
	}

	/** Taps through the end panels and award popups until the screen shows. */
	private void tapThrough(String screen) {
		for (int i = 0; i < 30 && !game.screenName().equals(screen); i++) {
			game.seconds(1);
			game.tap(400, 240);
		}
		assertEquals(screen, game.screenName());
	}

	@Test
	public void catchingThePetWinsAndTheMapMovesToTheNextStage() {
		huntFrom(1, 1, "");
		huntPets();
		assertEquals(6, LevelScreen2.gameState);
		assertEquals(0, GameConfig.petsLeft);
		assertEquals(1, AwardsScreen.catches);
		// Rows: no pickups, the back-layer cell left whole, one pet of one caught: 150 coins.
		assertEquals(1150, GameConfig.coins);
		// The catch's 1000, then 50 a unit of time left, of lives and of back-layer cells kept.
		assertEquals(1000 + (int) (GameConfig.timeRemaining * 50) + 3 * 50 + 50, GameConfig.score);
		tapThrough("LevelScreen");
		assertEquals(2, GameConfig.stage);
		assertEquals(2, prefs().getInt("stage", 0));
		assertEquals(1150, prefs().getInt("funds", 0));
	}

	@Test
	public void lettingTheTimeRunOutLosesAndTheMapStaysAtTheStage() {
		huntFrom(1, 1, "");
		game.seconds(130);
		assertEquals(1, LevelScreen2.gameState);
		game.seconds(15);
		assertEquals(7, LevelScreen2.gameState);
		assertEquals(3, GameConfig.livesLeft);
		assertEquals(1, GameConfig.petsLeft);
		tapThrough("LevelScreen");
		assertEquals(1, GameConfig.stage);
		assertEquals(1, prefs().getInt("stage", 0));
		assertEquals(1000, prefs().getInt("funds", 0));
	}

	@Test
	public void winningWorldThreeStageFifteenLeadsToTheEnding() {
		huntFrom(3, 15, "");
		huntPets();
		assertEquals(9, LevelScreen2.gameState);
		tapThrough("EndingScreen");
		assertTrue(prefs().getBoolean("gameCompleted", false));
	}

	@Test
	public void afterStageFifteenTheNextWorldBegins() {
		huntFrom(1, 15, String.valueOf(R.array.book));
		huntPets();
		tapThrough("LevelScreen");
		assertFalse("the book is left with its world", LevelState.bookActive);
		assertEquals(2, GameConfig.currentLevel);
		assertEquals(1, GameConfig.stage);
		huntFrom(2, 15, "");
		huntPets();
		tapThrough("LevelScreen");
		assertEquals(3, GameConfig.currentLevel);
		assertEquals(1, GameConfig.stage);
		assertEquals(3, prefs().getInt("level", 0));
	}

	@Test
	public void pickupsCountInTheScoreAndTheClockGainsTen() {
		huntFrom(1, 9, "");
		long start = android.os.SystemClock.uptimeMillis();
		huntPets();
		assertEquals(6, LevelScreen2.gameState);
		assertEquals(1, GameConfig.moneyCount);
		float played = (android.os.SystemClock.uptimeMillis() - start) / 1000f;
		assertEquals(60 - played / 2 + 10, GameConfig.timeRemaining, 0.5f);
		// One pickup at 100, two pets caught at 150.
		assertEquals(1000 + 100 + 2 * 150, GameConfig.coins);
	}

	@Test
	public void spikesCostLivesUntilOoopsButNotWithAntispikes() {
		huntFrom(1, 6, "");
		walkOverSpikes(600);
		assertEquals(7, LevelScreen2.gameState);
		assertEquals(0, GameConfig.livesLeft);
		tapThrough("LevelScreen");
		assertEquals(6, GameConfig.stage);
		huntFrom(1, 6, String.valueOf(R.array.antispikes));
		walkOverSpikes(300);
		assertEquals(1, LevelScreen2.gameState);
		assertEquals(3, GameConfig.livesLeft);
	}

	/** Back and forth over the spikes on columns 10 and 11 (x 640..768) of world 1 stage 6. */
	private void walkOverSpikes(int steps) {
		for (int i = 0; i < steps && LevelScreen2.gameState == 1; i++) {
			PlayerBall p = GameLevel.player;
			int way = p.centerX < 704 ? 1 : -1;
			if (PlayerBall.state == 1 || p.direction != way && PlayerBall.state == 2 && Math.abs(p.centerX - 704) > 96) {
				game.swipe(400, 200, 400 - way * 150, 200);
			}
			game.frames(10);
		}
	}

	@Test
	public void boughtItemsWorkFromTheHudAndPassiveOnesApply() {
		huntFrom(1, 1, R.array.glue + "," + R.array.stunning_balls + "," + R.array.engine3 + "," + R.array.springs);
		assertEquals(80, LevelState.hooverWidth);
		assertEquals(520, PlayerBall.jumpSpeed);
		game.tap(GameConfig.itemIconX, 420);
		game.frames(90);
		assertEquals(0, LevelState.itemCount);
		assertTrue(ImageAssets.glueGround.visible);
		assertEquals(GameLevel.player.tileColumn * 64 + 21, LevelState.glueRect.left);
		game.tap(GameConfig.ballIconX, 420);
		game.frames(18);
		assertEquals(2, LevelState.stunningBallCharges);
		assertTrue(LevelState.ballSprite.isActive());
		float thrownAt = LevelState.ballSprite.x;
		game.frames(6);
		assertTrue(LevelState.ballSprite.x > thrownAt);
		// As a tap on the ball slot while hanging from a twig: that pulse ends too.
		LevelScreen2.setItemType(9);
		game.seconds(2);
		assertTrue((float) SettingsTest.get(LevelScreen2.class, null, "ballPulseTimer") <= 0);
		huntFrom(2, 1, String.valueOf(R.array.jetpack));
		assertEquals(3, LevelState.itemCount);
		game.tap(GameConfig.itemIconX, 420);
		assertEquals(2, LevelState.itemCount);
		assertTrue(LevelState.jetpackCharges > 0);
	}

	@Test
	public void backShowsThePromptATapResumesBackAgainLeavesSaved() {
		huntFrom(1, 3, "");
		prefs().edit().remove("funds").commit();
		game.back();
		assertEquals(4, LevelScreen2.gameState);
		// A second tap soon after the last one would make a double tap, which the game ignores.
		game.seconds(1);
		game.tap(400, 200);
		assertEquals(1, LevelScreen2.gameState);
		game.back();
		game.back();
		assertEquals("LevelScreen", game.screenName());
		assertEquals(1000, prefs().getInt("funds", 0));
	}

	@Test
	public void aWinPanelLeftByBackTwiceLetsTheNextOneStartAtItsBeginning() {
		huntFrom(1, 3, "");
		huntPets();
		game.seconds(5);
		assertEquals(1, GameFlow.phase);
		game.back();
		game.back();
		// Stage 4, won: its panel begins with the tada and the fast-forward.
		hunt();
		huntPets();
		assertEquals(6, LevelScreen2.gameState);
		assertEquals(0, GameFlow.phase);
	}

	@Test
	public void aFinalStageLeftByBackTwiceShowsTheFinalBackdrop() {
		huntFrom(3, 15, "");
		huntPets();
		Object stageBackdrop = ImageAssets.backdrop;
		game.back();
		game.back();
		assertEquals("LevelScreen", game.screenName());
		assertNotSame(stageBackdrop, ImageAssets.backdrop);
	}

	@Test
	public void petsAndThePlayerAtTheMapsEdgesStayInsideIt() {
		huntFrom(1, 1, "");
		Enemy2 pet = GameLevel.pets[0];
		pet.setPosition(pet.positionX, (GameConfig.rows - 1) * 64);
		game.frames(5);
		assertTrue(pet.positionY < (GameConfig.rows - 1) * 64);
		pet.setPosition((GameConfig.columns - 1) * 64, pet.positionY);
		game.frames(5);
		assertTrue(pet.positionX < (GameConfig.columns - 2) * 64);
		GameLevel.player.tileRow = -1;
		assertFalse(GameLevel.player.canDragTo(-1));
	}

	@Test
	public void theLoaderReadsEachOfTheFortyFiveStages() {
		huntFrom(1, 3, "");
		for (int world = 1; world <= 3; world++) {
			for (int stage = 1; stage <= 15; stage++) {
				LevelLoader loader = new LevelLoader(game.activity);
				loader.loadLevel(world, stage);
				byte[][] map = loader.getCollisionMap();
				String at = world + "/" + stage;
				assertEquals(at, 7, loader.getHeight());
				int starts = 0, pets = 0;
				for (int x = 0; x < loader.getWidth(); x++) {
					assertTrue(at, map[x][6] == 1 || map[x][6] == 127);
					for (int y = 0; y < 7; y++) {
						if (x == 0 || x == loader.getWidth() - 1) assertEquals(at, 1, map[x][y]);
						if (map[x][y] == 20) starts++;
						if (map[x][y] >= 21 && map[x][y] <= 29) pets++;
					}
				}
				assertEquals(at, 1, starts);
				assertTrue(at, pets > 0);
			}
		}
	}
}
