/*
 * Scrolls the strings from R.array.credits upward, then leaves: to the settings scene when mode is
 * 1, and to the main menu for any other mode. The constructor fixes the start row and the total
 * scroll distance. Each update advances scrollOffset until it passes totalHeight. draw places line
 * i at startY plus i times the line height, minus scrollOffset. The exit button and a pending back
 * press take the same exit early.
 */
package com.alnoren.tibbylite.shop;

import android.opengl.GLES20;

import com.alnoren.engine.ClickableButton;
import com.alnoren.engine.Screen;
import com.alnoren.render.SpriteBase;
import com.alnoren.tibbylite.GameConfig;
import com.alnoren.tibbylite.GameUtils;
import com.alnoren.tibbylite.MainActivity;
import com.alnoren.tibbylite.R;

/**
 * Screen showing the scrolling credits
 * 
 * 
 */
public class CreditsScreen extends Screen {

	private float scrollOffset;
	private int mode;

	/**
	 * These are static, so each new CreditsScreen overwrites the values that any other instance
	 * reads.
	 */
	private static int totalHeight, startY;
	private String currentLine;
	private int lineHeight;
	private SpriteBase background;

	String[] lines;
	private final int exitButtonId;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            activity reference
	 * @param mode
	 *            1 - returns to the settings screen when done; otherwise
	 *            returns to the main menu
	 */
	public CreditsScreen(MainActivity activity, int mode) {
		super(activity);
		exitButtonId = addButton(new ClickableButton(64, 64, 128, 128, 2,
				new SpriteBase("buttons/menu_exit.png"), 1, this));
		background = new SpriteBase("buttons/credits_bg.png");
		this.mode = mode;
		activity.showAd();
		lines = activity.getResources().getStringArray(R.array.credits);
		if (mode == 1) {
			startY = GameConfig.screenHeight;
		} else {
			startY = 480;
		}

		// For example, 50 lines with a mode other than 1 give 50 * 40 + 480 = 2480 pixels, which
		// at 30 pixels per second of deltaTime ends the screen after about 83 seconds.
		totalHeight = lines.length * 40 + startY;

	}

	/**
	 * Draws the tiled background
	 */
	private void drawBackground() {
		// Rows start at y 1, 129, 257 and 385. Rows where i / 128 is odd are shifted 128 pixels
		// right, so tiles placed 256 apart form a staggered pattern.
		for (int i = 1; i < 480; i += 128) {
			for (int j = 1; j < GameConfig.screenWidth; j += 256) {
				if ((i / 128) % 2 == 0) {
					background.drawAt(j, i);
				} else {
					background.drawAt(j + 128, i);
				}
			}
		}
	}

	@Override
	public void update() {
		super.update();
		scrollOffset += 30f * GameConfig.deltaTime;

		if (scrollOffset > totalHeight) {
			if (mode == 1) {
				activity.setScreen(new SettingsScene(activity));

			} else {
				activity.setScreen(new MenuScene(activity));
			}

		}
	}

	@Override
	public void onButtonClick(int id) {
		if (id == exitButtonId) {
			if (mode == 1) {
				activity.setScreen(new SettingsScene(activity));
			} else {
				activity.setScreen(new MenuScene(activity));
			}
		}

	}

	@Override
	public void draw() {
		if (mode == 2) {
			GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		} else {
			GLES20.glClearColor(0.19f, .59f, .75f, 1);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			drawBackground();

		}

		for (int i = 0; i < lines.length; i++) {
			currentLine = lines[i];
			lineHeight = 40;

			// An empty entry is drawn at startY + 3 * i instead of startY + 40 * i. The other
			// lines keep their 40-per-index spacing.
			if (currentLine.equals(""))
				lineHeight = 3;
			GameUtils.drawText(lines[i], GameConfig.centerX, (int) (startY + lineHeight * i
					- scrollOffset), 1, 1);
		}
		drawButtons();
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
			if (mode == 1) {
				activity.setScreen(new SettingsScene(activity));
			} else {
				activity.setScreen(new MenuScene(activity));
			}
		}
	}

}
