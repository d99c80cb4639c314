/*
 * Settings screen with music and sound toggles, intro and credits buttons, a save-reset button
 * with a yes/no confirmation, and an exit back to the menu. Field initializers create the buttons
 * and register them with addButton in declaration order, which fixes their ids. The constructor
 * then matches the toggle icons to GameConfig. onButtonClick switches between idle mode and reset
 * mode by enabling and disabling button groups, and it saves the game after every click. draw()
 * picks what to show by menuState: column labels in idle mode, a confirmation bubble in reset
 * mode.
 */
package com.alnoren.tibbylite.shop;

import android.opengl.GLES20;

import com.alnoren.engine.ClickableButton;
import com.alnoren.engine.Screen;
import com.alnoren.engine.SoundPlayer;
import com.alnoren.render.SpriteBase;
import com.alnoren.tibbylite.GameConfig;
import com.alnoren.tibbylite.GameUtils;
import com.alnoren.tibbylite.ImageAssets;
import com.alnoren.tibbylite.MainActivity;
import com.alnoren.tibbylite.R;

/**
 * The Class SettingsScene allows the 
 * player to toggle music and sound, 
 * reset his save game as well as access
 * the Intro Scene.
 */
public class SettingsScene extends Screen {

	/**
	 * Half the spacing between columns. The four columns sit at centerX ±80 and ±240, so with a
	 * centerX of 400 they are at 160, 320, 480 and 640.
	 */
	private final int labelOffset = 80;
	
	/** Buttons positions. */
	private final int[] columnX = {GameConfig.centerX - 3*labelOffset, GameConfig.centerX-labelOffset, GameConfig.centerX+labelOffset, GameConfig.centerX+3*labelOffset};
	
	/** Yes button position. */
	private final int yesX = columnX[0], yesY = buttonRowY;

	/** No button position. */
	private final int noX = columnX[3], noY = buttonRowY;
	
	/**
	 * Static, so it is already set when the instance initializers of yesY and noY above read it.
	 */
	private static final int buttonRowY = GameConfig.screenHeight - 32;
	
	/** Labels */
	private final int[] labelIds = {R.string.music, R.string.sounds, R.string.intro, R.string.credits};
	
	/** Icons for the main menu buttons. */
	private SpriteBase musicOnSprite = new SpriteBase("buttons/music_on.png"),
			musicOffSprite = new SpriteBase("buttons/musicOff.png"),
			sfxOnSprite = new SpriteBase("buttons/sfx_on.png"),
			sfxOffSprite = new SpriteBase("buttons/sfxOff.png");
	
	//VARIABLES
	private final int idleMode = 0, resetMode = 1;
	private int menuState = idleMode;
	
	//BUTTONS
	private ClickableButton musicToggle = new ClickableButton(columnX[0], buttonRowY, 128, 128, 1, musicOffSprite, 1, this), 
			sfxToggle = new ClickableButton(columnX[1], buttonRowY, 128, 128, 1, sfxOnSprite, 1, this),
			introButton = new ClickableButton(columnX[2], buttonRowY, 128, 128, 1, new SpriteBase("buttons/menu_intro.png"), 1, this),
			creditsButton = new ClickableButton(columnX[3], buttonRowY, 128, 128, 1, new SpriteBase("buttons/credits.png"), 1, this);

	/**
	 * Registered before the yes, no and exit buttons, since addButton ids follow field
	 * initialization order.
	 */
	private final int introButtonId = addButton(introButton);
	private final int creditsButtonId = addButton(creditsButton);
	
	/**
	 * Yes and No reuse the first and last columns of the button row. They are only enabled while
	 * the four main buttons are disabled, so the two groups never accept input together.
	 */
	private ClickableButton yesButton = new ClickableButton(yesX, yesY, 128, 128, 3, MainActivity.resources.getString(R.string.yes), 1, this),
			noButton = new ClickableButton(noX, noY, 128, 128, 3, MainActivity.resources.getString(R.string.no), 1, this);
			
	//BUTTON IDs
	private final int exitButtonId = addButton(new ClickableButton(64, 64, 128, 128, 2, new SpriteBase("buttons/menu_exit.png"), 1, this)),
			musicToggleId = addButton(musicToggle), sfxToggleId = addButton(sfxToggle),
			yesId = addButton(yesButton), noId = addButton(noButton),
			resetButtonId = addButton(new ClickableButton(GameConfig.screenWidth - 64, 352, 128, 128, 1, new SpriteBase("buttons/reset.png"), 1, this));
	
	/**
	 * Reused every frame, with setLength(0) clearing it before each label.
	 */
	private StringBuilder labelBuilder = new StringBuilder();
	
	private SpriteBase settingsBackground = new SpriteBase("buttons/settings_bg.png");
	
	public SettingsScene(MainActivity activity) {
		super(activity);
		
		activity.showAd();
		//Set the layout title
		title = MainActivity.resources.getString(R.string.settings);
		
		musicToggle.alpha = 0f;
		sfxToggle.alpha = 0f;
		
		//Set the correct icons for the music and sound buttons
		if(GameConfig.musicOn) {
			// Replaces the off icon set in the field initializer with the one matching the stored
			// flag.
			musicToggle.setSprite(musicOnSprite);
		} else {
			musicToggle.setSprite(musicOffSprite);
		}
		
		if(GameConfig.sfxOn) {
			sfxToggle.setSprite(sfxOnSprite);
		} else {
			sfxToggle.setSprite(sfxOffSprite);
		}
		
		//Disable the Yes/No buttons
		yesButton.setEnabled(false);
		noButton.setEnabled(false);
	}

	//Disable the main menu buttons
	private void disableButtons() {
		creditsButton.setEnabled(false);
		introButton.setEnabled(false);
		musicToggle.setEnabled(false);
		sfxToggle.setEnabled(false);
	}
	
	//Enable the main menu buttons
	private void enableButtons() {
		creditsButton.setEnabled(true);
		introButton.setEnabled(true);
		musicToggle.setEnabled(true);
		sfxToggle.setEnabled(true);
	}
	
	//Tile the background, shifting every other row
	private void drawBackgroundTiles() {
		// Rows every 128 px from 0 through 384 and columns every 256 px. Odd rows (i/128 odd)
		// shift right by 128, so row 128 draws at 128, 384, and so on.
		for(int i = 0; i < 480; i += 128) {
			for(int j = 0; j < GameConfig.screenWidth; j += 256) {
				if((i/128) % 2 == 0) settingsBackground.drawCentered(j, i);
				else settingsBackground.drawCentered(j + 128, i);
			}
		}
	}
	
	@Override
	public void onButtonClick(int id) {
		if(id == exitButtonId) {
			activity.setScreen(new MenuScene(activity));
		} else if (id == introButtonId) {
			// Type 1 makes the intro return to SettingsScene when it finishes.
			activity.setScreen(new IntroScene(activity, 1));
		} else if(id == musicToggleId) {
			if(GameConfig.musicOn) {
				GameConfig.musicOn = false;
				musicToggle.setSprite(musicOffSprite);
				// Music takes effect immediately; the sound-effects toggle below only changes the
				// flag.
				SoundPlayer.pauseMusic();
			} else {
				GameConfig.musicOn = true;
				musicToggle.setSprite(musicOnSprite);
				SoundPlayer.playMusic();
			}
		} else if(id == sfxToggleId) {
			if(GameConfig.sfxOn) {
				GameConfig.sfxOn = false;
				sfxToggle.setSprite(sfxOffSprite);
			} else {
				GameConfig.sfxOn = true;
				sfxToggle.setSprite(sfxOnSprite);
			}
		} else if(id == resetButtonId) {
			// Enters confirmation: Yes/No become active and the main buttons are disabled until
			// either is pressed.
			menuState = resetMode;
			yesButton.setEnabled(true);
			noButton.setEnabled(true);
        	disableButtons();
		} else if(id == yesId) {
			GameUtils.resetGame();
			yesButton.setEnabled(false);
			noButton.setEnabled(false);
        	enableButtons();
			menuState = idleMode;
		} else if(id == noId) {
			yesButton.setEnabled(false);
			noButton.setEnabled(false);
        	enableButtons();
			menuState = idleMode;
		} else if(id == creditsButtonId) {
			//Open the credits screen
			activity.setScreen(new CreditsScreen(activity,1));
		}
		
		// Runs after every click, including clicks that have already called setScreen, so toggled
		// flags are persisted.
		GameUtils.saveGame();
	}
	
	@Override
	public void draw() {
		// Clears the screen to a solid colour every frame before tiling, so nothing from a
		// previous screen shows between tiles.
		GLES20.glClearColor(0.29f, 0.69f, 0.85f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);		
		drawBackgroundTiles();
		GameUtils.drawText(title, GameConfig.centerX, 10, 0, 1);
		//Draw labels for main menu
		switch(menuState) {
		case idleMode:
			// labelIds is in the same order as the buttons in columnX (music, sounds, intro,
			// credits), so each label lands under its own button.
			for(int i = 0; i < labelIds.length; i++) {
				labelBuilder.setLength(0);
				labelBuilder.append(MainActivity.resources.getString(labelIds[i]));
				GameUtils.drawText(labelBuilder.toString(), columnX[i], GameConfig.screenHeight + 30, 2, 1);
			}
			break;
		case resetMode:
			ImageAssets.helpBubble.drawCentered(GameConfig.centerX, GameConfig.screenHeight);
    		ImageAssets.guideFigureAlt.drawCentered(GameConfig.centerX-128, GameConfig.screenHeight-96);
			// The confirmation text is placed a third of the bubble's height above screenHeight.
			GameUtils.drawText(MainActivity.resources.getString(R.string.resetConfirm), GameConfig.centerX, GameConfig.screenHeight - (ImageAssets.helpBubble.getHeight() / 3), 2, 1);
			break;
		}
		drawButtons();
	}

	@Override
	public void onPause() { }

	@Override
	public void onResume() { }
	
	@Override
	public void onDestroy() { }
	
	@Override
	public void checkBackPressed() {
		// Back always returns to MenuScene and clears the flag so the menu does not also react to
		// it.
		if(MainActivity.backPressed) {
			MainActivity.backPressed = false;
			activity.setScreen(new MenuScene(activity));
		}
	}

}
