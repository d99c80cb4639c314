package com.alnoren.tibbylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnoren.render.SpriteBase;

/**
 * The shop of world 1, played by taps. Its row, sorted by id: engine 1 (800), engine 2 (1500),
 * engine 3 (2500), radar (600), antispikes (400), earplugs, glue, springs, stunning balls (400);
 * slot i spans x 20 + 170 i to 180 + 170 i.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private GameDriver game;
	private DrawnText text;
	private int refusals;

	/** Starts the game (with the given coins saved, if not 0) and opens the shop from the level map. */
	private void openShop(int coins) {
		game = new GameDriver();
		game.frames(3);
		if (coins != 0) {
			GameConfig.coins = coins;
		}
		GameConfig.introPending = false;
		text = new DrawnText();
		ImageAssets.deniedIcon = new SpriteBase("not_usable.png") {
			@Override
			public void drawScaled(float x, float y, float s) {
				refusals++;
			}
		};
		game.tap(500, 261);
		game.until("LevelScreen", 1);
		game.tap(672, 352);
		game.until("ShopScreen", 1);
	}

	/** Taps slot i twice (select, then cart in or out) and returns the balance shown. */
	private String twice(int slotX) {
		game.tap(slotX, 100);
		game.tap(slotX, 100);
		for (String line : text.frame(game)) {
			if (line.startsWith("402:")) {
				return line.substring(4);
			}
		}
		throw new AssertionError("no balance shown");
	}

	@Test
	public void buyingTwoItemsLowersTheCoinsAndTheyStayOwnedAfterARestart() {
		openShop(0);
		assertEquals(1000, GameConfig.coins);
		assertEquals("1000", twice(270)); // engine 2 without engine 1
		assertTrue(refusals > 0);
		assertEquals("400", twice(610)); // radar
		List<String> shown = text.frame(game);
		assertTrue(shown.contains("202:Radar") && shown.contains("252:Shows where the tree"));
		refusals = 0;
		assertEquals("400", twice(100)); // engine 1 costs more than the balance
		assertTrue(refusals > 0);
		assertEquals("0", twice(750)); // antispikes
		game.tap(736, 384);
		game.until("LevelScreen", 2);
		assertEquals(0, GameConfig.coins);

		openShop(0);
		assertEquals(0, GameConfig.coins);
		assertTrue(LevelState.activeEffects.containsKey(R.array.radar));
		assertTrue(LevelState.activeEffects.containsKey(R.array.antispikes));
		refusals = 0;
		assertEquals("0", twice(610)); // owned: refused, not bought again
		assertTrue(refusals > 0);
	}

	@Test
	public void enginesGoInOrderAndTakingOneOutTakesOutThoseThatNeedIt() {
		openShop(5000);
		assertEquals("5000", twice(270)); // engine 2 needs engine 1
		assertEquals("4200", twice(100)); // engine 1
		assertEquals("2700", twice(270)); // engine 2 now allowed
		assertEquals("200", twice(440)); // and engine 3 after it
		assertEquals("5000", twice(100)); // engine 1 out takes 2 and 3 out
		game.back();
		assertEquals("LevelScreen", game.screenName());
		assertEquals(5000, GameConfig.coins);
		assertTrue(LevelState.activeEffects.isEmpty());
	}

	@Test
	public void backCommitsTheCartAndTheNextVisitStartsWithAnEmptyOne() {
		openShop(0);
		game.swipe(700, 100, 100, 100);
		game.swipe(700, 100, 100, 100);
		game.frames(120);
		assertEquals("600", twice(640)); // stunning balls, scrolled into view
		game.back();
		assertEquals(600, GameConfig.coins);
		assertEquals(3, (int) LevelState.activeEffects.get(R.array.stunning_balls));
		assertEquals(600, MainActivity.prefs.getInt("funds", 0));

		LevelState.clearTemporaryEffects(); // the balls are used up in a stage
		game.tap(672, 352);
		game.until("ShopScreen", 1);
		game.tap(736, 384);
		game.until("LevelScreen", 2);
		assertEquals(600, GameConfig.coins);
		assertFalse(LevelState.activeEffects.containsKey(R.array.stunning_balls));
	}
}
