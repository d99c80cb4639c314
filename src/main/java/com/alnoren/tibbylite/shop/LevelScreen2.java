/*
 * Runs one round of play as a state machine keyed by the static gameState. State 2 shows the start
 * panel or a help hint and waits for a tap, 1 counts down the timer and checks for a clear or a
 * loss, and 4 pauses behind an exit prompt. States 6, 7 and 9 hand both update and draw to
 * GameFlow. Each frame update calls handleBack, then dispatches on gameState, and draw renders the
 * matching view, so moving between states is a write to gameState, often paired with
 * GameFlow.setMode. Static fields hold the HUD pulse timers and are set through the public static
 * setState and setItemType, while PlayerBall.stopped is held true whenever the ball must not move.
 */
package com.alnoren.tibbylite.shop;

import android.content.res.Resources;
import android.view.MotionEvent;

import com.alnoren.engine.Screen;
import com.alnoren.engine.SoundPlayer;
import com.alnoren.render.Projection;
import com.alnoren.render.Sprite;
import com.alnoren.tibbylite.GameConfig;
import com.alnoren.tibbylite.GameFlow;
import com.alnoren.tibbylite.GameLevel;
import com.alnoren.tibbylite.GameUtils;
import com.alnoren.tibbylite.ImageAssets;
import com.alnoren.tibbylite.LevelState;
import com.alnoren.tibbylite.MainActivity;
import com.alnoren.tibbylite.PlayerBall;
import com.alnoren.tibbylite.R;

import java.util.List;

public class LevelScreen2 extends Screen {
	/**
	 * Read by update and draw. The values handled are 1, 2, 4, 6, 7 and 9; with any other value
	 * both do nothing except the handleBack call in update.
	 */
	public static int gameState;
	/**
	 * Set by handleBack to the state current when back is pressed; resumeFromPause returns to it
	 * on a tap.
	 */
	public static int lastState;
	public static boolean isFinalStage = false;
	public static boolean helpDismissed = false;
	public static List<Integer> newAwards;
	public static boolean restarting = false;
	/**
	 * Selects which button updateTimers animates; only 6, 7, 8 and 9 have a case there.
	 */
	private static int activeItemType;
	public static float pulseScale = 1.0f;
	private static float ballPulseTimer;
	private static float itemPulseTimer;
	Resources resources;
	GameLevel level;
	private final int startMode = 1;
	private int spriteX;
	private int spriteY;
	/**
	 * drawHelp draws the bubble at textX and textY before its switch assigns them, so each frame
	 * uses the values from the previous frame and the first frame uses (-300, -300).
	 */
	private int textX = -300;
	private int textY = -300;
	/**
	 * Scale factor for the hint pointer, bouncing around 1.0; updateStart reverses bobDirection
	 * once it leaves 0.9 to 1.1, so a large deltaTime can overshoot the band briefly.
	 */
	private float bobPhase = 1.0f;
	private int bobDirection = 1;
	private int tutorialStep = 0;
	/**
	 * Cooldown, in deltaTime units, before a tap may advance or dismiss a hint.
	 */
	private float helpTimer;

	public LevelScreen2(MainActivity activity) {
		super(activity);
		resources = activity.getResources();
		level = new GameLevel(activity);
		// The round opens in state 2, so the start panel or first hint appears before play.
		gameState = 2;
		activity.showAd();
		helpTimer = 1.0f;
		GameFlow.setActivity(activity);
		GameFlow.setScene(level);
		level.draw();
		System.gc();
	}

	public static void setState(int newState) {
		gameState = newState;
	}

	/**
	 * Types 6 and 8 start the item button's pulse and every other type starts the ball button's.
	 * Either pulse lasts 1.0 of deltaTime.
	 */
	public static void setItemType(int type) {
		activeItemType = type;
		if (type == 6 || type == 8)
			itemPulseTimer = 1.0f;
		else
			ballPulseTimer = 1.0f;
	}

	/**
	 * The number is truncated by the int cast, so 9.9 shows as 9. Below 10 the scale follows 1 +
	 * |sin(5t)| * 0.3, ranging from 1.0 to 1.3; at 10 or above it reuses whatever pulseScale was
	 * last set.
	 */
	public static void drawTimer() {
		if (GameConfig.timeRemaining < 10.0f) {
			pulseScale = 1.0f + (float) Math.abs(Math.sin(5.0f * GameConfig.timeRemaining)) * 0.3f;
			GameUtils.drawNumberScaled((int) GameConfig.timeRemaining, GameConfig.centerX, 40, pulseScale);
		} else
			GameUtils.drawNumberScaled((int) GameConfig.timeRemaining, GameConfig.centerX, 40, pulseScale);
	}

	public static void drawHud() {
		// Life icons sit 32 apart starting at x 16, so three lives draw at 16, 48 and 80.
		ImageAssets.hudBar.draw(0.0f, 416.0f);
		for (int i = 0; i < GameConfig.livesLeft; ++i)
			ImageAssets.lifeIcon.draw((i * 32 + 16), 8.0f);
		GameUtils.drawNumber(GameConfig.petsLeft, 80, 416);
		GameUtils.drawNumber(GameConfig.perlsLeft, 192, 416);
		GameUtils.drawNumber(GameConfig.moneyCount, 304, 416);
		// Each button stays visible while its pulse runs even after its count reaches 0, and only
		// when the matching LevelState icon is not null.
		if (((ballPulseTimer > 0.0f) || (LevelState.stunningBallCharges > 0)) && (LevelState.ballIcon != null)) {
			ImageAssets.ballButton.drawCentered(GameConfig.ballIconX, GameConfig.ballIconY);
			GameUtils.drawNumber(LevelState.stunningBallCharges, GameConfig.ballCountX, 416);
			if ((ballPulseTimer > 0.0f) && (activeItemType == 9)) {
				ImageAssets.buttonHighlight.drawCentered(GameConfig.ballIconX, GameConfig.ballIconY);
			}
		}
		if (((itemPulseTimer > 0.0f) || (LevelState.itemCount > 0)) && (LevelState.activeItemIcon != null)) {
			ImageAssets.itemButton.drawCentered(GameConfig.itemIconX, GameConfig.itemIconY);
			GameUtils.drawNumber(LevelState.itemCount, GameConfig.itemCountX, 416);
			if ((itemPulseTimer > 0.0f) && (activeItemType == 8)) {
				ImageAssets.buttonHighlight.drawCentered(GameConfig.itemIconX, GameConfig.itemIconY);
			}
		}
	}

	public static void updateTimers() {
		// Only the case for activeItemType advances, so one timer counts down per frame. As a
		// timer falls from 1.0 to 0 the sine argument falls from 20 to 10, giving a scale between
		// 1.0 and 1.1.
		if ((itemPulseTimer > 0.0f) || (ballPulseTimer > 0.0f)) {
			switch (activeItemType) {
			case 6:
				ImageAssets.itemButton.scale = 1.0f + ((float) Math.abs(Math.sin(10.0f * (itemPulseTimer + 1.0f))) * 0.1f);
				itemPulseTimer -= GameConfig.deltaTime;
				break;
			case 8:
				ImageAssets.buttonHighlight.scale = 1.0f + ((float) Math.abs(Math.sin(10.0f * (itemPulseTimer + 1.0f))) * 0.1f);
				itemPulseTimer -= GameConfig.deltaTime;
				break;
			case 7:
			case 9:
				ImageAssets.ballButton.scale = 1.0f + ((float) Math.abs(Math.sin(10.0f * (ballPulseTimer + 1.0f))) * 0.1f);
				ballPulseTimer -= GameConfig.deltaTime;
				break;
			}
		}
	}

	private void resumeFromPause() {
		PlayerBall.stopped = true;
		// The ball stays stopped until a finger lifts; the touch is reset so the same release is
		// not read again by the restored state.
		if ((activity.getLastTouch() != null) && (activity.getLastTouch().getAction() == MotionEvent.ACTION_UP)) {
			activity.resetTouch();
			gameState = lastState;
			PlayerBall.stopped = false;
			activity.hideAd();
		}
	}

	/**
	 * The ball stays stopped while a hint is up. It is released only when the round moves to state
	 * 1, either through closeHelp or because no hint applies.
	 */
	private void updateStart() {
		PlayerBall.stopped = true;
		bobPhase += bobDirection * GameConfig.deltaTime;
		// Reverse direction once the phase leaves the 0.9 to 1.1 band.
		if ((bobPhase > 1.1D) || (bobPhase < 0.9D)) {
			bobDirection *= -1;
		}
		if (helpTimer > 0.0f) {
			helpTimer -= GameConfig.deltaTime;
		}
		// A nonzero horizontal scroll counts as a tap too.
		if (((activity.getLastTouch() != null) && (this.activity.getLastTouch().getAction() == MotionEvent.ACTION_UP))
				|| (activity.totalScrollX != 0.0F)) {
			// The touch is cleared even when the tap is ignored, so a tap during the cooldown is
			// dropped rather than queued.
			this.activity.resetTouch();
			if (hasHelp()) {
				if (!(helpTimer > 0.0f)) {
					// While items or ball charges are held and the item hint has not been
					// dismissed, the first tap after the cooldown only sets helpDismissed; hasHelp
					// then switches to the stage table, and because helpTimer is not reset the
					// next tap can close the stage hint at once. helpDismissed is static and not
					// cleared in this class. This world and stage table must match the ones in
					// hasHelp and drawHelp.
					if (((LevelState.itemCount <= 0) && (LevelState.stunningBallCharges <= 0))
							|| (helpDismissed)) {
						switch (GameConfig.currentLevel) {
						case 1:
							switch (GameConfig.stage) {
							case 1:
								// World 1 stage 1 has three pages, tutorialStep 0 to 2. Each tap
								// after the cooldown advances a page and restarts the one-unit
								// cooldown, and the tap on page 2 closes the hint.
								if (this.tutorialStep < 2)
									advanceTutorial();
								else {
									closeHelp();
								}
								break;
							case 2:
							case 4:
							case 5:
							case 6:
							case 10:
								closeHelp();
								break;
							}
							break;
						case 2:
							switch (GameConfig.stage) {
							case 2:
							case 4:
								closeHelp();
								break;
							}
							break;
						case 3:
							switch (GameConfig.stage) {
							case 1:
								closeHelp();
								break;
							}
						}
					}

					else
						helpDismissed = true;
				}
			} else {
				// No hint applies, so any tap starts play at once.
				setState(1);
				activity.hideAd();
				PlayerBall.stopped = false;
			}
		}
	}

	private void closeHelp() {
		// Resetting the step makes a later visit to world 1 stage 1 start at page 0.
		tutorialStep = 0;
		setState(1);
		activity.hideAd();
		PlayerBall.stopped = false;
	}

	private void advanceTutorial() {
		++tutorialStep;
		helpTimer = 1.0f;
	}

	private void endLevelWithScore() {
		// Loss path: effects are cleared and coins are banked, but no time or lives bonus is
		// added, and state 7 is handed to GameFlow.
		restarting = true;
		SoundPlayer.stopAll();
		LevelState.clearNonPersistentEffects();
		PlayerBall.catching = false;
		addCoins();
		setState(7);
		GameFlow.setMode(7);
	}

	private void completeLevel() {
		restarting = true;
		SoundPlayer.stopAll();
		PlayerBall.catching = false;
		PlayerBall.boosted = false;
		// Coins are added before addBonusScore changes score.
		addCoins();
		addBonusScore();
		LevelState.clearNonPersistentEffects();
	}

	private void advanceStage() {
		GameConfig.stage += 1;
		// Worlds 1 and 2 roll over after stage 15, so world 2 stage 15 becomes world 3 stage 1.
		// World 3 never rolls over; its last stage is caught in updatePlaying.
		if ((GameConfig.currentLevel < 3) && (GameConfig.stage > 15)) {
			GameConfig.currentLevel += 1;
			GameConfig.stage = 1;
			GameConfig.needsReload = true;
			LevelState.clearTemporaryEffects();
		}
		// State 6 is set whether or not the world rolled over; needsReload marks the world change.
		setState(6);
		GameFlow.setMode(6);
	}

	private void addBonusScore() {
		// Each unit of time, money, lives and perls left is worth 50 points, truncated after each
		// add. For example, score 1000 with timeRemaining 12.5 becomes 1625.
		GameConfig.score = (int) (GameConfig.score + GameConfig.timeRemaining * 50.0f);
		GameConfig.score = (int) (GameConfig.score + GameConfig.moneyCount * 50.0f);
		GameConfig.score = (int) (GameConfig.score + GameConfig.livesLeft * 50.0f);
		GameConfig.score = (int) (GameConfig.score + GameConfig.perlsLeft * 50.0f);
		// pendingScore is zeroed after being added so a later call does not count it twice.
		GameConfig.score += GameConfig.pendingScore;
		GameConfig.pendingScore = 0;
	}

	private void addCoins() {
		// The clamp keeps coins from going negative: with coins 20 and computeScore -50 the result
		// is 0, not -30.
		GameConfig.coins = Math.max(0, GameConfig.coins + GameUtils.computeScore());
	}

	private void drawStart() {
		ImageAssets.backdrop.draw(0.0f, 0.0f);
		level.render();
		drawHud();
		drawTimer();
		// Without a hint the plain center panel is drawn; updateStart then starts play on the next
		// tap.
		if (hasHelp())
			drawHelp();
		else
			ImageAssets.centerPanel.drawCentered(GameConfig.centerX, GameConfig.screenHeight);
	}

	private void drawHelp() {
		ImageAssets.helpBubble.drawCentered(textX, textY);
		// The condition and the world and stage cases mirror hasHelp and updateStart; a stage
		// added here but not there would draw a hint that a tap cannot close.
		if (((LevelState.itemCount <= 0) && (LevelState.stunningBallCharges <= 0))
				|| (helpDismissed)) {
			switch (GameConfig.currentLevel) {
			case 1:
				switch (GameConfig.stage) {
				case 1:
					switch (this.tutorialStep) {
					case 0:
						textX = 448;
						textY = (GameConfig.screenHeight - 64);
						// The guide figure is drawn 128 left of and 96 above the text anchor, and
						// text sits a third of the bubble height above textY, so a 96-high bubble
						// puts it 32 above.
						ImageAssets.guideFigure.drawCentered((textX - 128), (textY - 96));
						GameUtils.drawText(this.resources
								.getString(R.string.help_controls),
								textX, textY - ImageAssets.helpBubble.getHeight() / 3, 2, 1);
						break;
					case 1:
						textX = 384;
						textY = (GameConfig.screenHeight - 64);
						ImageAssets.guideFigure.drawCentered((textX - 128), (textY - 96));
						spriteX = 320;
						spriteY = 288;
						GameUtils.drawText(this.resources
								.getString(R.string.help_treeppets),
								textX, textY - ImageAssets.helpBubble.getHeight() / 3, 2, 1);
						ImageAssets.pointer.drawScaled(spriteX, spriteY, 1, 0, bobPhase);

						break;
					case 2:
						textX = 448;
						textY = (GameConfig.screenHeight - 32);
						ImageAssets.guideFigureAlt.drawCentered((textX - 128), (textY - 96));
						spriteX = 448;
						spriteY = 320;
						GameUtils.drawText(this.resources
								.getString(R.string.help_treeppa),
								textX, textY - ImageAssets.helpBubble.getHeight() / 3, 2,
								1);
						ImageAssets.pointer.drawScaled(spriteX, spriteY, 0, 0, bobPhase);
						break;
					}
					break;
				case 2:
					textX = 512;
					textY = (GameConfig.screenHeight - 32);
					ImageAssets.guideFigure.drawCentered((textX - 128), (textY - 96));
					spriteX = 512;
					spriteY = 320;
					GameUtils.drawText(this.resources
							.getString(R.string.help_trampoline),
							textX, textY - ImageAssets.helpBubble.getHeight() / 3, 2, 1);
					ImageAssets.pointer.drawScaled(spriteX, spriteY, 0, 0, bobPhase);
					break;
				case 4:
					textX = 576;
					textY = (GameConfig.screenHeight - 96);
					ImageAssets.guideFigureAlt.drawCentered((textX - 128), (textY - 96));
					spriteX = 544;
					spriteY = 256;
					GameUtils
							.drawText(this.resources
									.getString(R.string.help_musical_tree),
									textX, textY - ImageAssets.helpBubble.getHeight() / 3,
									2, 1);
					ImageAssets.pointer.drawScaled(spriteX, spriteY, 0, 0, bobPhase);
					break;
				case 5:
					textX = 192;
					textY = (GameConfig.screenHeight - 64);
					ImageAssets.guideFigureAlt.drawCentered((textX - 128), (textY - 96));
					spriteX = 384;
					spriteY = 224;
					GameUtils.drawText(this.resources
							.getString(R.string.help_nurse),
							textX, textY - ImageAssets.helpBubble.getHeight() / 3, 2, 1);
					ImageAssets.pointer.drawScaled(spriteX, spriteY, 0, 0, bobPhase);
					break;
				case 6:
					textX = 576;
					textY = (GameConfig.screenHeight - 32);
					ImageAssets.guideFigureAlt.drawCentered((textX - 128), (textY - 96));
					spriteX = 576;
					spriteY = 320;
					GameUtils.drawText(this.resources
							.getString(R.string.help_red_bubbles),
							textX, textY - ImageAssets.helpBubble.getHeight() / 3, 2,
							1);
					ImageAssets.pointer.drawScaled(spriteX, spriteY, 1, 0, bobPhase);
					break;
				case 10:
					textX = 192;
					textY = (GameConfig.screenHeight + 64);
					ImageAssets.guideFigureAlt.drawCentered((textX - 128), (textY - 96));
					spriteX = 192;
					spriteY = 192;
					GameUtils.drawText(this.resources
							.getString(R.string.help_nurse_bad),
							textX, textY - ImageAssets.helpBubble.getHeight() / 3, 2,
							1);
					ImageAssets.pointer.drawScaled(spriteX, spriteY, 2, 0, bobPhase);
					break;
				}
				break;
			case 2:
				switch (GameConfig.stage) {
				case 2:
					ImageAssets.guideFigureAlt.drawCentered((textX - 128), (textY - 96));
					textX = 256;
					textY = (GameConfig.screenHeight - 64);
					spriteX = 256;
					spriteY = 288;
					GameUtils.drawText(this.resources
							.getString(R.string.help_tornado),
							textX, textY - ImageAssets.helpBubble.getHeight() / 3, 2, 1);
					ImageAssets.pointer.drawScaled(spriteX, spriteY, 0, 0, bobPhase);
					break;
				case 4:
					ImageAssets.guideFigureAlt.drawCentered((textX - 128), (textY - 96));
					textX = 448;
					textY = GameConfig.screenHeight;
					spriteX = 416;
					spriteY = 128;
					GameUtils.drawText(this.resources
							.getString(R.string.help_cloud), textX,
							textY - ImageAssets.helpBubble.getHeight() / 3, 2, 1);
					ImageAssets.pointer.drawScaled(spriteX, spriteY, 2, 0, bobPhase);
					break;
				}
				break;
			case 3:
				switch (GameConfig.stage) {
				case 1:
					ImageAssets.guideFigureAlt.drawCentered((textX - 128), (textY - 96));
					textX = 384;
					textY = (GameConfig.screenHeight - 64);
					spriteX = 384;
					spriteY = 288;
					GameUtils.drawText(this.resources
							.getString(R.string.help_ninja_treeppet),
							textX, textY - ImageAssets.helpBubble.getHeight() / 3, 2,
							1);
					ImageAssets.pointer.drawScaled(spriteX, spriteY, 0, 0, bobPhase);
				}
				break;
			}
		} else {
			// Item hint: a pointer is drawn over the item button at (384, 384) and over the ball
			// button at (576, 384), and both appear when both kinds are held.
			textX = (GameConfig.centerX + 32);
			textY = (GameConfig.screenHeight + 32);
			if (LevelState.itemCount > 0) {
				spriteX = 384;
				spriteY = 384;
				ImageAssets.pointer.drawScaled(spriteX, spriteY, 0, 0, bobPhase);
			}
			if (LevelState.stunningBallCharges > 0) {
				spriteX = 576;
				spriteY = 384;
				ImageAssets.pointer.drawScaled(spriteX, spriteY, 0, 0, bobPhase);
			}
			GameUtils.drawText(this.resources
					.getString(R.string.help_usable), textX,
					textY - ImageAssets.helpBubble.getHeight() / 3, 2, 1);
		}
	}

	// Whether a help hint applies to held items or to the current world and stage
	private boolean hasHelp() {
		// Starts true, so while items are held and the item hint has not been dismissed a hint
		// applies on every stage.
		boolean ready = true;
		if (((LevelState.itemCount <= 0) && (LevelState.stunningBallCharges <= 0))
				|| (helpDismissed)) {
			switch (GameConfig.currentLevel) {
			case 1:
				switch (GameConfig.stage) {
				case 1:
				case 2:
				case 4:
				case 5:
				case 6:
				case 10:
					break;
				default:
					ready = false;
					break;
				}
				break;
			case 2:
				switch (GameConfig.stage) {
				case 2:
				case 4:
					break;
				default:
					ready = false;
					break;
				}
				break;
			case 3:
				switch (GameConfig.stage) {
				case 1:
					break;
				default:
					ready = false;
					break;
				}
				break;
			default:
				ready = false;
				break;
			}
		}
		return ready;
	}

	private void drawPlaying() {
		ImageAssets.backdrop.draw(0.0f, 0.0f);
		level.render();
		drawHud();
		drawTimer();
	}

	private void drawExitPrompt() {
		ImageAssets.backdrop.draw(0.0f, 0.0f);
		level.render();
		drawHud();
		drawTimer();
		// The state 4 view keeps the frozen round visible and puts the exit prompt over the center
		// panel.
		ImageAssets.centerPanel.drawCentered(GameConfig.centerX, GameConfig.screenHeight);
		GameUtils.drawText(
				MainActivity.resources.getString(R.string.back_again_exit),
				GameConfig.centerX, GameConfig.screenHeight + 64, 1, 1);
	}

	@Override
	public void update() {
		// Back is handled first, so a press changes gameState before this frame's dispatch.
		handleBack();
		switch (gameState) {
		case 2:
			updateStart();
			break;
		case 4:
			resumeFromPause();
			break;
		case 1:
			updatePlaying();
			break;
		case 6:
		case 7:
		case 9:
			GameFlow.update();
			break;
		}
	}

	@Override
	public void onEvent(int state) {
	}

	@Override
	public void draw() {
		switch (gameState) {
		case 1:
			drawPlaying();
			break;
		case 2:
			drawStart();
			break;
		case 4:
			drawExitPrompt();
			break;
		case 6:
		case 7:
		case 9:
			GameFlow.draw();
			break;
		}
	}

	@Override
	public void pause() {
		// Sets state 4 so drawExitPrompt shows and resumeFromPause waits for a tap; lastState is
		// not written here.
		gameState = 4;
	}

	@Override
	public void resume() {
		// Reloads the backdrop for the current world and the image assets, then replaces this
		// screen with a new LevelScreen, so the round is left.
		ImageAssets.backdrop = GameUtils.createBackgroundTexture(GameConfig.currentLevel);
		ImageAssets.loadImages();
		// The diamond animation is built from 64 by 64 frames.
		ImageAssets.diamondAnim = new Sprite(GameUtils.loadImage("takenDiamondsAnim.png"), 64, 64);
		GameFlow.phase = 0;
		GameFlow.timer = 0.0F;
		this.activity.setScreen(new LevelScreen(this.activity));
	}

	@Override
	public void render() {
	}

	@Override
	public void handleBack() {
		if (MainActivity.backPressed) {
			lastState = gameState;
			// Back in state 2 leaves at once; in state 4 it saves the game and leaves; in any
			// other state it enters the pause with the exit prompt, so a second press then leaves.
			if (gameState == 2) {

				Projection.zoom = 1f;
				this.activity.setScreen(new LevelScreen(this.activity));

			} else if (gameState == 4) {

				LevelState.clearNonPersistentEffects();
				GameUtils.saveGame();
				GameFlow.phase = 0;
				GameFlow.timer = 0.0F;
				Projection.zoom = 1f;
				this.activity.setScreen(new LevelScreen(this.activity));
			} else {
				this.activity.showAd();
				gameState = 4;
			}
			// Clearing the flag makes each press act once.
			MainActivity.backPressed = false;
		}
	}

	public void updatePlaying() {
		// The level is cleared when petsLeft reaches 0. A timeRemaining of 30 or more at that moment
		// counts as a fast clear.
		if (GameConfig.petsLeft == 0) {
			PlayerBall.stopped = true;
			PlayerBall.bounceTimer = 0.0f;
			GameLevel.player.finished = true;
			PlayerBall.invulnerable = false;
			// The increment happens before collectNewAwards is called, and awards are collected
			// before completeLevel adds coins and bonus.
			if (GameConfig.timeRemaining >= 30.0f)
				AwardsScreen.rounds += 1;
			newAwards = AwardsScreen.collectNewAwards();
			completeLevel();

			// World 3 stage 15 or later ends the game in state 9; every other clear moves to the
			// next stage through state 6.
			if ((GameConfig.currentLevel == 3) && (GameConfig.stage >= 15)) {
				isFinalStage = true;
				this.activity.resetTouch();
				setState(9);
				GameFlow.setMode(9);
			} else
				advanceStage();
			this.activity.resetTouch();
			GameUtils.saveGame();
			PlayerBall.stopped = false;
		} else if ((GameConfig.livesLeft == 0) || ((GameConfig.timeRemaining < 1.0f) && (!PlayerBall.catching))) {
			PlayerBall.stopped = true;
			newAwards = AwardsScreen.collectNewAwards();
			PlayerBall.bounceTimer = 0.0f;
			GameLevel.player.finished = true;
			PlayerBall.invulnerable = false;
			PlayerBall.animating = false;
			endLevelWithScore();
			GameUtils.saveGame();
		} else {
			// timeRemaining drops one unit per two units of deltaTime.
			GameConfig.timeRemaining -= (GameConfig.deltaTime / 2.0f);
			updateTimers();
		}
		// The level updates every frame, including the frame on which the round ends.
		this.level.update();
	}
}
