/*
 * Plays the closing story, showing lines from three string arrays one at a time. Each line is held
 * for a time taken from lineDelays, the picture is shown during the middle sequence, and after the
 * last line of the third array the screen opens CreditsScreen in mode 2. update counts the timer
 * down and calls advanceLine or advanceSequence. Those methods change the sequence, line,
 * currentLines, currentImage and textY fields that draw reads. A touch release toggles between
 * playing (state 0) and paused (state 1). The exit button and a back press both skip straight to
 * the credits.
 */
package com.alnoren.tibbylite.shop;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.alnoren.engine.ClickableButton;
import com.alnoren.engine.Screen;
import com.alnoren.render.SpriteBase;
import com.alnoren.tibbylite.GameConfig;
import com.alnoren.tibbylite.GameUtils;
import com.alnoren.tibbylite.MainActivity;
import com.alnoren.tibbylite.R;

/**
 * Menu scene, reached after all the levels are passed. Shows some pictures from
 * game story.
 * 
 * 
 */
public class EndingScreen extends Screen {

	private SpriteBase currentImage, pausedImage;
	private SpriteBase[] images = new SpriteBase[1];

	private MotionEvent touch;

	private final int stateA = 0, stateB = 1;
	private float timer;

	private int sequence = 0;
	private int line = 0;
	private int state, textY = GameConfig.screenHeight;
	/**
	 * Hold times indexed by sequence and then by line. The timer starts from one of these and
	 * drops by deltaTime on each update.
	 */
	private int[][] lineDelays = { { 5 }, { 5, 5, 5, 5, 5, 5 }, { 5 } };
	/**
	 * Only its length, 3, is read: it bounds the sequence index and marks sequence 2 as the last
	 * one.
	 */
	private int[] sequenceCounts = new int[3];
	private int imageIndex = 0;
	private final int exitButtonId;
	String[] currentLines;
	String[][] sequences;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            android activity
	 */
	public EndingScreen(MainActivity activity) {
		super(activity);

		exitButtonId = addButton(new ClickableButton(128, 64, 128, 128, 2,
				new SpriteBase("buttons/menu_exit.png"), 0, this));
		activity.showAd();

		Resources res = activity.getResources();

		sequences = new String[][] {
				res.getStringArray(R.array.final_sequence_1),
				res.getStringArray(R.array.final_sequence_2),
				res.getStringArray(R.array.final_sequence_3) };

		images[0] = new SpriteBase("intro/final.png");
		pausedImage = new SpriteBase("intro/paused.png");

		timer = lineDelays[0][0];
		currentLines = sequences[0];
		state = 0;
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

	}

	/**
	 * Sets current Y position of the displayed text
	 */
	private void updateTextY() {
		switch (sequence) {
		case 0:
		case 2:
		case 6:
		case 9:
		case 11:
			textY = GameConfig.screenHeight;
			break;
		default:
			if (!currentLines[line].contains("\n")) {
				textY = 352;
			} else {
				textY = 320;
			}
			break;
		}
	}

	/**
	 * Advances current sequence line
	 */
	private void advanceLine() {
		// The delay is read with the old line index, before the increment, so the line being left
		// decides how long the next line stays.
		timer = (float) lineDelays[sequence][line];
		currentLines = sequences[sequence];
		line++;
		updateTextY();
	}

	/**
	 * Advances current sequence and line
	 */
	private void advanceSequence() {
		
		sequence++;
		line = 0;
		timer = (float) lineDelays[sequence][line];
		currentLines = sequences[sequence];

		// Sequence 1 shows images[imageIndex] and moves the index on, while sequence 2 clears the
		// image. The closing updateTextY call decides the final textY.
		switch (sequence) {
		case 0:
		case 2:
			currentImage = null;
			textY = GameConfig.screenHeight;
			break;
		default:
			currentImage = images[imageIndex];
			textY = 384;
			imageIndex++;
			break;
		}

		updateTextY();
	}

	@Override
	public void update() {
		super.update();

		touch = activity.getLastTouch();
		switch (state) {
		case 0:
			// A finger release pauses playback. State 1 stops the timer, draws the paused overlay
			// and enables the exit button, and the touch is reset so the same release is not read
			// again. The rest of case 0 still runs in this frame.
			if (touch != null) {
				if (touch.getAction() == MotionEvent.ACTION_UP) {
					state = 1;
					setButtonEnabled(exitButtonId, true);
					activity.resetTouch();
				}
			}

			if (sequence < sequenceCounts.length) {

				if (timer < 0) {
					// When the last line's timer runs out, the story moves to the next sequence.
					// After sequence 2 it moves to the credits in mode 2, which clear to dark grey
					// and return to the main menu.
					if (line == (currentLines.length - 1)) {

						if (sequence < (sequenceCounts.length - 1)) {

							advanceSequence();

						} else {

							activity.setScreen(new CreditsScreen(activity, 2));

						}
					} else {
						advanceLine();
					}
				}
				timer -= GameConfig.deltaTime;

			}

			break;
		case 1:
			if (touch != null && touch.getAction() == MotionEvent.ACTION_UP) {
				if (state == 1) {
					state = 0;

					setButtonEnabled(exitButtonId, false);
				}
				activity.resetTouch();
			}
			break;
		}

	}

	@Override
	public void onButtonClick(int id) {
		if (id == exitButtonId) {
			MainActivity.backPressed = false;
			activity.setScreen(new CreditsScreen(activity, 2));
		}

	}

	@Override
	public void draw() {
		if (currentImage != null) {
			currentImage.drawAt(GameConfig.centerX, GameConfig.screenHeight);
		}

		GameUtils.drawText(currentLines[line], GameConfig.centerX, textY,
				1, 1);
		switch (state) {
		case 0:
			break;
		case 1:
			pausedImage.drawAt(GameConfig.centerX, GameConfig.screenHeight);
			drawButtons();
			break;
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void checkPendingExit() {
		if (MainActivity.backPressed) {
			MainActivity.backPressed = false;
			activity.setScreen(new CreditsScreen(activity, 2));
		}
	}

}
