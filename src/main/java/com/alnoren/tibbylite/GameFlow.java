/*
 * Runs the end-of-stage overlays as a per-frame state machine: update() moves a phase forward for
 * the current mode (6 stage won, 7 stage lost, 9 all stages done), and draw() renders the matching
 * text over the backdrop and scene. Each mode goes from phase 0 (a sound and a short play-out)
 * through 1 (two text lines slide in) and 2 (score panel), to 3, which shows
 * LevelScreen2.newAwards when it has entries. The static timer, phase, index and text positions
 * are shared by the update and draw methods, so draw always shows whatever phase update last set.
 * setActivity and setScene must be called before either, since both dereference activity and
 * scene.
 */
package com.alnoren.tibbylite;

import android.view.MotionEvent;

import com.alnoren.engine.SoundPlayer;
import com.alnoren.render.Projection;
import com.alnoren.tibbylite.shop.AwardsScreen;
import com.alnoren.tibbylite.shop.EndingScreen;
import com.alnoren.tibbylite.shop.LevelScreen;
import com.alnoren.tibbylite.shop.LevelScreen2;

/**
 * Decides on the appearance of various overlays, like Win, Lose panels
 * , Bonus or time over
 */
public class GameFlow {
	/**
	 * Selects the overlay; any value other than 6, 7 or 9 makes update and draw do nothing.
	 */
	static int mode;
	/**
	 * A value of 0 marks the first frame of a phase: each handler then sets its start value and
	 * counts down from it on later frames.
	 */
	public static float timer;
	static MainActivity activity;
	static GameLevel scene;
	static float velX, velY;
	/**
	 * Reused for every score row; each row clears it with setLength(0) before appending.
	 */
	static StringBuilder textBuilder = new StringBuilder();
	/**
	 * Computed once when the class loads, from the GameConfig and ImageAssets values at that
	 * moment, so centerX, screenHeight and popupEndStage must be set before GameFlow is first
	 * touched. With centerX 400 and a popup 256 wide, panelX is 400 - 128 + 64 = 336.
	 */
	private static int panelX = GameConfig.centerX
			- ImageAssets.popupEndStage.getWidth() / 2 + 64;
	private static int panelY = GameConfig.screenHeight
			- ImageAssets.popupEndStage.getHeight() / 2;
	private static int panelTop = GameFlow.panelY + 32;
	/**
	 * Two rows of 32 above the bottom edge; with screenHeight 480, headerY is 416 and subY is 480.
	 */
	private final static int footerY = GameConfig.screenHeight - 32 * 2;
	private static int headerY = footerY;
	private static int subY = footerY + 64;
	static int targetX = 0, targetY = 0;
	static int startX = GameConfig.centerX;
	static int startY = GameConfig.centerX;
	/**
	 * Current positions of the two sliding text lines, written by the phase 1 handlers and read by
	 * the draw methods.
	 */
	private static int curX = targetX;
	private static int curY = targetY;

	/**
	 * Lowered by 2 × deltaTime on every update; taps are ignored while it is above 0, so setting
	 * it to 1.0 blocks input until deltaTime has summed to 0.5.
	 */
	private static float fadeTimer;
	public static int phase = 0;
	/**
	 * Which entry of LevelScreen2.newAwards phase 3 shows.
	 */
	private static int index;

	public static void update() {
		// Runs before the mode switch, so the fade also counts down for modes that have no
		// handler.
		fadeTimer -= 2 * GameConfig.deltaTime;
		switch (mode) {

		case 6: // stage completed
			updateWin();
			break;
		case 7: // stage lost
			updateLose();
			break;
		case 9: // all stages completed
			updateCongrats();
			break;
		default:

			break;

		}
	}

	/**
	 * Phase and timer are left as they are; the handlers reset both to 0 themselves when they hand
	 * over to the next screen.
	 */
	public static void setMode(int m) {

		mode = m;
	}

	public static void setActivity(MainActivity activity) {
		GameFlow.activity = activity;
	}

	/**
	 * Phase 0 countdowns multiply by Projection.timeScale, so at 10 the 8-unit timer runs out once
	 * deltaTime sums to 0.4 instead of 4.
	 */
	private static void setTimeScale(boolean high) {
		if (high) {
			Projection.timeScale = 10.0f;
		} else {
			Projection.timeScale = 1.0f;
		}
	}

	public static void setScene(GameLevel scene) {
		GameFlow.scene = scene;
	}

	public static void draw() {
		switch (mode) {

		case 6:
			drawWin();
			break;

		case 7:
			drawLose();
			break;
		case 9:
			drawCongrats();
			break;

		}

	}

	/**
	 * Phase 0 plays the fail sound, flags the player as failed and speeds up the play-out while
	 * the scene keeps updating; phases 1 and 2 show the text and score; phase 3 pages through
	 * awards.
	 */
	private static void updateLose() {

		switch (phase) {
		case 0:
			if (timer == 0) {

				SoundPlayer.failSound = SoundPlayer
						.load(R.raw.fail);

				SoundPlayer.play(SoundPlayer.failSound);

				PlayerBall.bounceTimer = 0;
				PlayerBall.invulnerable = false;
				GameLevel.player.failed = true;
				timer = 8;
				scene.update();
				setTimeScale(true);
				fadeTimer = 1.0f;

			} else {
				PlayerBall.animating = false;
				timer = timer - (2.0f * GameConfig.deltaTime*Projection.timeScale);

				scene.update();

				// A tap before the countdown ends skips the slide and goes straight to the score
				// panel (phase 2); running out of time goes to phase 1.
				if (isTouchReleased() || timer <= 0) {

					if (timer <= 0) {
						phase = 1;
					} else {
						phase = 2;
					}

					timer = 0;
					PlayerBall.stopped = false;
					// Both lines start off their targets: x is screenWidth plus half the text
					// width (800 + 200 / 2 = 900), and the other value is minus half the second
					// text's width.
					curX = targetX = (GameConfig.screenWidth + GameUtils
							.measureWithWidths(
									GameFlow.activity.resources
											.getString(R.string.tryagain),
									GameUtils.largeFontWidths) / 2);
					curY = targetY = -(GameUtils
							.measureWithWidths(
									GameFlow.activity.resources
											.getString(R.string.again),
									GameUtils.largeFontWidths) / 2);

				}
			}
			break;

		case 1:
			if (timer == 0) {
				setTimeScale(false);
				PlayerBall.stopped = true;
				timer = 1;
				fadeTimer = 1.0f;
				startX = GameConfig.centerX;
				startY = GameConfig.centerX;
				// The velocity is the whole distance, and each frame moves by velocity × 2 ×
				// deltaTime, so the slide covers it once deltaTime sums to 0.5. With targetX 900
				// and centerX 400, velX is 500 and curX drops 1000 per unit of deltaTime.
				velX = targetX - startX;
				velY = targetY - startY;
			} else {

				timer -= 2.0f * GameConfig.deltaTime;

				// Each line moves only while it is still on its own side of the start point.
				if (curX > startX)
					curX -= velX * 2.0f * GameConfig.deltaTime;

				if (curY < startY)
					curY -= velY * 2.0f * GameConfig.deltaTime;

				// The slide finishes as timer reaches 0; the phase waits for a tap or until timer
				// reaches -5, then snaps both lines to their start points.
				if (isTouchReleased() || timer <= -5) {
					phase = 2;
					fadeTimer = 1.0f;
					curX = startX;
					curY = startY;
					timer = 0;
					setTimeScale(false);

					activity.resetTouch();
				}
			}
			break;
		case 2:
			if (isTouchReleased()) {
				if (!checkBonus()) {
					activity.setScreen(new LevelScreen(activity));
					// Only drops the stored tap; unlike resetTouch it leaves touchState.pressed
					// and the scroll totals unchanged.
					activity.clearTouch();
					phase = 0;
					timer = 0;
				}
			}
			break;
		case 3:
			updateBonus();
			break;
		}
	}

	/**
	 * Returns true and enters phase 3 only when newAwards has entries. Otherwise the caller
	 * switches screens itself.
	 */
	private static boolean checkBonus() {
		if (LevelScreen2.newAwards.isEmpty()) {
			return false;
		}
		SoundPlayer.tadaSound = SoundPlayer
				.load(R.raw.tada);

		SoundPlayer.play(SoundPlayer.tadaSound);

		// Phase 3 is then drawn by drawBonusItem from index 0; the touch reset keeps the tap that
		// opened it from also moving to the next award.
		phase = 3;
		fadeTimer = 1.0f;
		timer = 0;
		index = 0;
		activity.resetTouch();
		return true;
	}

	/**
	 * Same phase layout as updateLose, but the time scale is not raised and the scene is updated
	 * only on the first frame of phase 0.
	 */
	private static void updateWin() {

		switch (phase) {
		case 0:
			if (timer == 0) {
				SoundPlayer.tadaSound = SoundPlayer
						.load(R.raw.tada);

				SoundPlayer.play(SoundPlayer.tadaSound);

				timer = 8;
				scene.update();
				fadeTimer = 1.0f;
			} else {

				timer = timer - (2.0f * GameConfig.deltaTime*Projection.timeScale);

				if (isTouchReleased() || timer <= 0) {
					if (timer <= 0) {
						phase = 1;
					} else {
						phase = 2;
					}
					timer = 0;
					activity.resetTouch();
					curX = targetX = (GameConfig.screenWidth + GameUtils
							.measureWithWidths(
									GameFlow.activity.resources
											.getString(R.string.stage),
									GameUtils.largeFontWidths) / 2);
					curY = targetY = -(GameUtils
							.measureWithWidths(
									GameFlow.activity.resources
											.getString(R.string.completed),
									GameUtils.largeFontWidths) / 2);
				}
			}
			break;

		case 1:
			if (timer == 0) {
				timer = 1;
				// velX is negated here and added below, so curX still moves left toward centerX;
				// velY is subtracted, so curY rises from its negative start toward centerX.
				velX = -(targetX - GameConfig.centerX);
				velY = targetY - GameConfig.centerX;
				fadeTimer = 1.0f;
			} else {

				timer -= 2.0f * GameConfig.deltaTime;

				if (curX > GameConfig.centerX)
					curX += velX * 2.0f * GameConfig.deltaTime;

				if (curY < GameConfig.centerX)
					curY -= velY * 2.0f * GameConfig.deltaTime;

				if (isTouchReleased() || timer <= -5) {
					phase = 2;
					curX = GameConfig.centerX;
					curY = GameConfig.centerX;
					timer = 0;
					index = 0;
					activity.resetTouch();
				}
			}
			break;
		case 2:
			if (isTouchReleased()) {
				if (!checkBonus()) {
					activity.setScreen(new LevelScreen(activity));
					phase = 0;
					timer = 0;

				}
				// Runs whether or not awards were found, so the tap is consumed in both cases.
				activity.resetTouch();
			}

			break;
		case 3:
			updateBonus();

			break;
		}
	}

	/**
	 * Each tap moves to the next award; with 2 awards the first tap sets index 1 and shows the
	 * second, and the next tap sets index 2, which is past the end, so LevelScreen opens.
	 */
	private static void updateBonus() {
		if (isTouchReleased()) {
			index++;
			if (index >= LevelScreen2.newAwards.size()) {
				activity.setScreen(new LevelScreen(activity));
				phase = 0;
				timer = 0;
			}
			activity.resetTouch();
		}
	}

	/**
	 * While the fade is running, any stored tap is discarded rather than kept for later. After it,
	 * this returns true only for a stored ACTION_UP event and does not consume it, so callers
	 * reset the touch themselves.
	 */
	private static boolean isTouchReleased() {
		if (fadeTimer <= 0) {
			if (activity.getLastTouch() != null) {
				if (activity.getLastTouch().getAction() == MotionEvent.ACTION_UP) {
					return true;
				}
			}
		} else {
			activity.resetTouch();
			return false;
		}
		return false;
	}

	private static void updateCongrats() {

		switch (phase) {
		case 0:
			if (timer == 0) {
				SoundPlayer.tadaSound= SoundPlayer
						.load(R.raw.tada);

				SoundPlayer.play(SoundPlayer.tadaSound);

				PlayerBall.bounceTimer = 0;
				GameLevel.player.failed = true;
				timer = 8;
				scene.update();
				setTimeScale(true);
				fadeTimer = 1.0f;

			} else {

				timer -= 2.0f * GameConfig.deltaTime*Projection.timeScale;

				if (isTouchReleased() || timer <= 0) {
					phase = 1;
					setTimeScale(false);
					curX = startX;
					curY = startY;
					timer = 0;
					activity.resetTouch();
					// Runs updateWin's phase 1 start in the same frame, which sets timer to 1 and
					// the velocities from targetX and centerX.
					updateWin();
					PlayerBall.stopped = false;
				}
			}
			break;
		case 1:
			if (timer == 0) {
				timer = 1;
				curX = targetX = (GameConfig.screenWidth + GameUtils
						.measureWithWidths(
								GameFlow.activity.resources
										.getString(R.string.stage),
								GameUtils.largeFontWidths) / 2);
				curY = targetY = -(GameUtils
						.measureWithWidths(
								GameFlow.activity.resources
										.getString(R.string.completed),
								GameUtils.largeFontWidths) / 2);
				startX = GameConfig.centerX;
				startY = GameConfig.centerX;
				velX = targetX - startX;
				velY = targetY - startY;
				fadeTimer = 1.0f;
			} else {

				timer -= 2.0f * GameConfig.deltaTime;

				if (curX > startX)
					curX -= velX * 2.0f * GameConfig.deltaTime;

				if (curY < startY)
					curY -= velY * 2.0f * GameConfig.deltaTime;

				if (isTouchReleased() || timer <= -5) {
					phase = 2;
					curX = startX;
					curY = startY;
					timer = 0;
					index = 0;
					setTimeScale(false);

					activity.resetTouch();
				}
			}
			break;
		case 2:
			if (isTouchReleased()) {
				if (!checkBonus()) {
					// When this mode has no awards, one tap goes straight to the ending screen.
					activity.setScreen(new EndingScreen(activity));
					// The backdrop is released here. drawLose, drawWin and drawCongrats
					// dereference it, so they must not run again until it is reloaded.
					ImageAssets.backdrop = null;

					phase = 0;
					timer = 0;

				}
				activity.resetTouch();
			}
			break;
		case 3:
			// Unlike updateBonus, a single tap here leaves for the ending screen, so only the
			// first award is shown.
			if (isTouchReleased()) {
				activity.setScreen(new EndingScreen(activity));
				ImageAssets.backdrop = null;

				phase = 0;
				timer = 0;
				activity.resetTouch();
			}
		}
	}

	/**
	 * Draws the backdrop, then the scene, then the phase's text, and the HUD last so it stays on
	 * top.
	 */
	private static void drawLose() {
		ImageAssets.backdrop.draw(0.0f, 0.0f);
		scene.render();
		switch (phase) {
		case 0:
			LevelScreen2.drawTimer();
			// A livesLeft of exactly 0 shows "ooops"; any other value shows the time-up text.
			if (GameConfig.livesLeft == 0) {
				GameUtils.drawText(
						GameFlow.activity.resources.getString(R.string.ooops),
						GameConfig.centerX, GameConfig.screenHeight - 64 * 2, 0,
						1);
				break;
			}

			GameUtils
					.drawText(GameFlow.activity.resources
							.getString(R.string.timeup), GameConfig.centerX,
							GameConfig.screenHeight - 64 * 2, 0, 1);
			break;
		case 1:
			LevelScreen2.drawTimer();
			GameUtils.drawText(
					GameFlow.activity.resources.getString(R.string.tryagain),
					curX, headerY, 0, 1);
			GameUtils.drawText(
					GameFlow.activity.resources.getString(R.string.again),
					curY, subY, 0, 1);

			break;
		case 2:
			LevelScreen2.drawTimer();
			GameUtils.drawText(
					GameFlow.activity.resources.getString(R.string.tryagain),
					curX, headerY, 0, 1);
			GameUtils.drawText(
					GameFlow.activity.resources.getString(R.string.again),
					curY, subY, 0, 1);
			drawScore();
			break;
		case 3:
			drawBonusItem();
			break;
		}
		LevelScreen2.drawHud();
	}

	/**
	 * Same layering as drawLose, with the stage-completed texts.
	 */
	private static void drawWin() {
		ImageAssets.backdrop.draw(0.0f, 0.0f);
		scene.render();
		switch (phase) {
		case 0:
			LevelScreen2.drawTimer();
			GameUtils.drawText(
					GameFlow.activity.resources.getString(R.string.welldone),
					GameConfig.centerX, GameConfig.screenHeight - 60, 0, 1);
			break;
		case 1:
			LevelScreen2.drawTimer();
			GameUtils.drawText(
					GameFlow.activity.resources.getString(R.string.stage),
					curX, headerY, 0, 1);
			GameUtils.drawText(
					GameFlow.activity.resources.getString(R.string.completed),
					curY, subY, 0, 1);

			break;
		case 2:
			LevelScreen2.drawTimer();
			GameUtils.drawText(
					GameFlow.activity.resources.getString(R.string.stage),
					curX, headerY, 0, 1);
			GameUtils.drawText(
					GameFlow.activity.resources.getString(R.string.completed),
					curY, subY, 0, 1);
			drawScore();
			break;
		case 3:
			drawBonusItem();
			break;
		}
		LevelScreen2.drawHud();
	}

	private static void drawBonusItem() {
		// Guards the frame in which updateBonus has just moved index past the last award.
		if (index < LevelScreen2.newAwards.size())
			AwardsScreen.drawPopup(LevelScreen2.newAwards.get(index));
	}

	/**
	 * Phases 1 and 2 show a fixed centred line here rather than the sliding lines.
	 */
	private static void drawCongrats() {
		ImageAssets.backdrop.draw(0.0f, 0.0f);
		scene.render();
		switch (phase) {
		case 0:
			LevelScreen2.drawTimer();
			GameUtils.drawText(
					GameFlow.activity.resources
							.getString(R.string.congratulations),
					GameConfig.centerX, GameConfig.screenHeight - 60, 0, 1);
			break;
		case 1:
			LevelScreen2.drawTimer();
			GameUtils.drawText(
					GameFlow.activity.resources.getString(R.string.youcatchall),
					GameConfig.centerX, GameConfig.screenHeight - 60, 0, 1);
			break;
		case 2:
			LevelScreen2.drawTimer();
			GameUtils.drawText(
					GameFlow.activity.resources.getString(R.string.youcatchall),
					GameConfig.centerX, GameConfig.screenHeight - 60, 0, 1);
			drawScore();
			break;
		case 3:
			drawBonusItem();
		}
		LevelScreen2.drawHud();
	}

	/**
	 * Rows: moneyCount × 100, (perlCount − perlsLeft) × 50 shown negative, and (petCount −
	 * petsLeft) × 150. With moneyCount 3 the first row reads "3*100 = 300". The total comes from
	 * GameUtils.computeScore, not from these rows.
	 */
	private static void drawScore() {

		// Centred on the bottom edge, so only the upper half of the popup is on screen.
		ImageAssets.popupEndStage.drawCentered(GameConfig.centerX,
				GameConfig.screenHeight);
		ImageAssets.popupHeader.drawCentered(GameConfig.centerX,
				GameFlow.panelY + 32);
		
		GameFlow.textBuilder.setLength(0);
		GameFlow.textBuilder.append(GameFlow.activity.resources
				.getString(R.string.total_score)
				+ ": " + GameConfig.score);
		GameUtils
				.drawText(GameFlow.textBuilder.toString(), GameConfig.centerX,
						GameFlow.panelY - 16, 1, 1);
		ImageAssets.moneyIcon.drawCentered(GameFlow.panelX
				+ GameConfig.panelOffset, GameFlow.panelTop + 40 + 12);
		ImageAssets.perlIcon.drawCentered(GameFlow.panelX
				+ GameConfig.panelOffset, GameFlow.panelTop + 80 + 12);
		ImageAssets.treepIcon.drawCentered(GameFlow.panelX
				+ GameConfig.panelOffset, GameFlow.panelTop + 120 + 12);

		GameFlow.textBuilder.setLength(0);
		GameFlow.textBuilder.append(GameConfig.moneyCount);
		GameFlow.textBuilder.append("*");
		GameFlow.textBuilder.append(100);
		GameFlow.textBuilder.append(" = ");
		GameFlow.textBuilder.append(GameConfig.moneyCount
				* 100);

		GameUtils.drawText(GameFlow.textBuilder.toString(), GameFlow.panelX
				+ 32, GameFlow.panelTop + 40, 1, 0);

		GameFlow.textBuilder.setLength(0);
		GameFlow.textBuilder.append("-");
		GameFlow.textBuilder.append(GameConfig.perlCount
				- GameConfig.perlsLeft);
		GameFlow.textBuilder.append("*");
		GameFlow.textBuilder.append(50);
		GameFlow.textBuilder.append(" = -");
		GameFlow.textBuilder.append((GameConfig.perlCount
				- GameConfig.perlsLeft)
				* 50);

		GameUtils.drawText(GameFlow.textBuilder.toString(), GameFlow.panelX
				+ 32, GameFlow.panelTop + 80, 1, 0);

		GameFlow.textBuilder.setLength(0);
		GameFlow.textBuilder.append((GameConfig.petCount - GameConfig.petsLeft));
		GameFlow.textBuilder.append("*");
		GameFlow.textBuilder.append(150);
		GameFlow.textBuilder.append(" = ");
		GameFlow.textBuilder
				.append((GameConfig.petCount - GameConfig.petsLeft)
						* 150);

		GameUtils.drawText(GameFlow.textBuilder.toString(), GameFlow.panelX
				+ 32, GameFlow.panelTop + 120, 1, 0);

		// The total is whatever GameUtils.computeScore returns; it is not summed from the rows
		// above.
		GameFlow.textBuilder.setLength(0);
		GameFlow.textBuilder.append(GameFlow.activity.resources
				.getString(R.string.total)
				+ ": ");
		GameFlow.textBuilder.append(GameUtils.computeScore());

		GameUtils.drawText(GameFlow.textBuilder.toString(), GameConfig.centerX,
				GameFlow.panelTop + 160, 1, 1);
	}
}
