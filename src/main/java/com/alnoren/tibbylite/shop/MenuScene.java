package com.alnoren.tibbylite.shop;

import com.alnoren.engine.ClickableButton;
import com.alnoren.engine.Screen;
import com.alnoren.engine.SoundPlayer;
import com.alnoren.render.SpriteBase;
import com.alnoren.tibbylite.GameConfig;
import com.alnoren.tibbylite.GameUtils;
import com.alnoren.tibbylite.ImageAssets;
import com.alnoren.tibbylite.MainActivity;

/**
 * The Class MenuScene is the main menu
 * which enables the player to switch to
 * the levels and other screens.
 */
public class MenuScene extends Screen {

	/** Button if the user presses play. */
	ClickableButton playButton;
	
	protected final int startIndex = 0;
	private final int playButtonId, settingsButtonId, exitButtonId;
	
	private int playX = 500, buttonSize = 128, repeatWidth = 0;
	
	/**
	 * Instantiates a new title screen. Creates
	 * the menu buttons and loads saved data.
	 *
	 * @param activity the MainActivity
	 */
	public MenuScene(MainActivity activity){
		super(activity);
		playButton = new ClickableButton(playX, GameConfig.screenHeight + 21, buttonSize*2, buttonSize, 2, new SpriteBase("buttons/menu_play.png"), 1, this);
		playButtonId = addButton(playButton);
		settingsButtonId = addButton(new ClickableButton(64, 352, buttonSize, buttonSize, 2, new SpriteBase("buttons/menu_settings.png"), 1, this));
		exitButtonId = addButton(new ClickableButton(64, 64, buttonSize, buttonSize, 2, new SpriteBase("buttons/menu_exit.png"), 1, this));
		
		//Load the images from disk
		ImageAssets.loadImages();
		
		//Load the saved game (if possible)
		GameUtils.loadGame();
				
		ImageAssets.mainBackground = new SpriteBase("main.png");
        
		// repeatWidth stays 0 when there is no scroll. The draw loop tests it before dividing or
		// touching menuRepeater.
		if(GameConfig.menuScroll != 0) {
			ImageAssets.menuRepeater = new SpriteBase("backgrounds/menu_bg_repeater.png");
			repeatWidth = ImageAssets.menuRepeater.getWidth();
		}
		
		//Start the music
		SoundPlayer.playMusic();
	}	
	
	@Override
	public void update() {
		super.update();
	}

	/* (non-Javadoc)
	 * @see com.alnoren.engine.Screen#onButtonClick(int)
	 */
	@Override
	public void onButtonClick(int id) {
        if(id == playButtonId){
        	// The flag is cleared and saved before the intro starts, so the next play goes
        	// straight to the levels.
        	if(GameConfig.introPending) {
        		
        		GameConfig.introPending = false;
        		GameUtils.saveGame();
        		activity.setScreen(new IntroScene(activity, 0));
        	} else activity.setScreen(new LevelScreen(activity));
        } else if(id == exitButtonId) {
        	System.exit(0);
        } else if(id == settingsButtonId) {
        	activity.setScreen(new SettingsScene(activity));
        }
	}
	
	/* (non-Javadoc)
	 * @see com.alnoren.engine.Screen#draw()
	 */
	@Override
	public void draw() {
		ImageAssets.mainBackground.drawAt(0, 0);
		// Repeat the background strip to cover the scrolled width
		for(int i = 0; repeatWidth > 0 && i <= Math.abs(GameConfig.menuScroll) / repeatWidth; i++) {
			ImageAssets.menuRepeater.drawAt((ImageAssets.mainBackground.getWidth()-1) + (repeatWidth * i), 0);
		}
		drawButtons();
	}

	@Override
	public void onPause() { }

	@Override
	public void onResume() {
		// The background sprite is rebuilt on every resume, not reused.
		ImageAssets.mainBackground = new SpriteBase("main.png");
	}

	@Override
	public void onDestroy() { }

	@Override
	public void checkBackPressed() {
		if(MainActivity.backPressed) {
			MainActivity.backPressed = false;
			System.exit(0);
		}
	}
}
