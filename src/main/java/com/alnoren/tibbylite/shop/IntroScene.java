/*
 * Plays a timed, multi-page intro story, then opens the level screen, the settings scene or the
 * menu depending on the scene type given to the constructor. The constructor loads thirteen string
 * arrays of text and eight pictures and starts on page 0. update() counts pageTimer down each
 * frame and calls advanceLine() or advancePage(), which both end in updateTextPosition(). draw()
 * renders the current picture, line and overlays from that shared state. A tap near the right edge
 * or a positive scroll skips the current line; other input pauses the story until the next tap.
 */
package com.alnoren.tibbylite.shop;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.alnoren.engine.ClickableButton;
import com.alnoren.engine.Screen;
import com.alnoren.engine.SoundPlayer;
import com.alnoren.render.SpriteBase;
import com.alnoren.tibbylite.GameConfig;
import com.alnoren.tibbylite.GameUtils;
import com.alnoren.tibbylite.MainActivity;
import com.alnoren.tibbylite.R;

public class IntroScene extends Screen {
	
	//OBJECTS	
	private MotionEvent touch;
	/**
	 * One picture per page that has one: pages 1, 3, 4, 5, 7, 8, 9 and 11 take introSprites[0] to
	 * [7] in order.
	 */
	private SpriteBase[] introSprites = new SpriteBase[8];
	/**
	 * Only its length (13, the page count) is read, as the bound for pageIndex.
	 */
	private int[] pageSizes = new int[13];
	        
	//VARIABLES
	private int pageIndex = 0, linePos = 0;
	String[] levelTitles = activity.getResources().getStringArray(R.array.Level_title);

	private int textY = GameConfig.screenHeight;
	
	/**
	 * Per-line display times in frameStep units, one row per page and one entry per line.
	 */
	private int[][] pageLengths = new int[][]{{10}, {10, 10, 10}, {4}, {6, 10}, {10, 4}, {10}, {10}, {10,10,10,10}, {10,10,10}, {10,10}, {10}, {10, 10, 10}, {10, 10, 10}};
	
	/**
	 * In idleState the story runs; activeState is the paused state, with the exit button enabled.
	 */
	private final int idleState = 0, activeState = 1, exitButtonId;
	private SpriteBase currentSprite = null;
	private int spriteIndex = 0, state;
	
	/**
	 * pageTimer is the time left on the current line; fadeAlpha is how long the skip icon stays
	 * visible; cooldown is the minimum time between two skips.
	 */
	private float fadeAlpha, pageTimer, cooldown;
	/**
	 * 0 leads to LevelScreen, 1 to SettingsScene and any other value to MenuScene.
	 */
	private int nextSceneType;
	String[] currentText;
	String[][] pageTexts;
	SpriteBase pauseSprite, nextSprite;
	
	public IntroScene(MainActivity activity, int sceneType) {
		super(activity);
		
		exitButtonId = addButton(new ClickableButton(64, 64, 128, 128, 2, new SpriteBase("buttons/menu_exit.png"), 0, this));
		fadeAlpha = 1f;
		
		activity.showAd();
		GameConfig.introPending = false;
		GameUtils.saveGame();
				
		SoundPlayer.pauseMusic();
		
		nextSceneType = sceneType;
		
				
		Resources res = this.activity.getResources();
		pageTexts = new String[][] {res.getStringArray(R.array.intro_1), res.getStringArray(R.array.intro_2),
				res.getStringArray(R.array.intro_3), res.getStringArray(R.array.intro_4), res.getStringArray(R.array.intro_5), 
				res.getStringArray(R.array.intro_6), res.getStringArray(R.array.intro_7), res.getStringArray(R.array.intro_8), 
				res.getStringArray(R.array.intro_9), res.getStringArray(R.array.intro_10), res.getStringArray(R.array.intro_11), 
				res.getStringArray(R.array.intro_12), res.getStringArray(R.array.intro_13)};

		introSprites[0] = new SpriteBase("intro/intro1.png");
		introSprites[1] = new SpriteBase("intro/intro2.png");
		introSprites[2] = new SpriteBase("intro/intro3.png");
		introSprites[3] = new SpriteBase("intro/intro4.png");
		introSprites[4] = new SpriteBase("intro/intro5.png");
		introSprites[5] = new SpriteBase("intro/intro6.png");
		introSprites[6] = new SpriteBase("intro/intro7.png");
		introSprites[7] = new SpriteBase("intro/intro8.png");
		
				
		pauseSprite = new SpriteBase("intro/paused.png");
		nextSprite = new SpriteBase("intro/next.png");
		
		// Page 0 is set here rather than through advancePage(), so it gets no picture and
		// spriteIndex stays at 0.
		pageTimer = pageLengths[0][0];
		currentText = pageTexts[0];
		state = idleState;
		
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);		
	}
    
	/**
	 * Requires pageLengths[pageIndex] to have at least as many entries as the page's text lines,
	 * since linePos indexes both.
	 */
	private void advanceLine() {
		linePos++;
		pageTimer = pageLengths[pageIndex][linePos];
		currentText = pageTexts[pageIndex];
		updateTextPosition();
	}
	
	private void advancePage() {
		pageIndex++;
		linePos = 0;
		pageTimer = pageLengths[pageIndex][linePos];
		currentText = pageTexts[pageIndex];
		// The cases listed are the pages without a picture; every other page consumes the next
		// picture, which is why spriteIndex counts only picture pages.
		switch(pageIndex) {
		case 0: // intro 1
		case 2: // intro 3
		case 6: // intro 7
		case 10: // intro 11
		case 12: // intro 13
			currentSprite = null;
			break;
		default:
			currentSprite = introSprites[spriteIndex];
			spriteIndex++;
			break;
		}
		updateTextPosition();
	}
	
	/**
	 * Pages without a picture draw text at screenHeight. Picture pages use y 352, or 320 when the
	 * line contains a newline.
	 */
	private void updateTextPosition() {		
		switch(pageIndex) {
		case 0: // intro 1
		case 2: // intro 3
		case 6: // intro 7
		case 10: // intro 11
		case 12:
			textY = GameConfig.screenHeight;
			break;
		default:
			// Pages with a picture show the text lower; two-line text starts higher
			if(!currentText[linePos].contains("\n")) textY = 352; else textY = 320;
			break;
		}
	}
	
	@Override
	public void update() {
		super.update();
		touch = activity.getLastTouch();
		// Each frame lowers cooldown by deltaTime. With cooldown = 1 after a skip, the next skip
		// is possible only once a full time unit has passed.
		if(cooldown > 0) cooldown -= GameConfig.deltaTime;
		switch(state) {
		case idleState:
			
			// Because && binds tighter than ||, any nonzero scroll enters this block even without
			// a touch. A negative scroll falls through to the pause branch.
			if(touch != null && touch.getAction() == MotionEvent.ACTION_UP || activity.totalScrollX != 0) {
				if(touch != null && touch.getX() > GameConfig.screenWidth - 64 || activity.totalScrollX > 0) {
					if(cooldown <= 0) {
						// Setting the timer to 0 rather than below it means the decrement at the
						// end of this frame makes it negative, and the line advances on the next
						// update.
						pageTimer = 0;
						fadeAlpha = 0.1f;
						cooldown = 1;
					}
				} else {
					state = activeState;
					setButtonEnabled(exitButtonId, true);
				}
				activity.resetTouch();
				
			}
			// The timer only runs in idleState, so pausing freezes the current line.
			if(pageIndex < pageSizes.length) {
				if(pageTimer < 0) {
					// On the last line of a page the story moves to the next page. After the last
					// line of page 12, it hands over to the next scene instead.
					if(linePos == currentText.length - 1) {
						if(pageIndex < pageSizes.length - 1) {
							advancePage();
						} else {
							if(nextSceneType == 0){ //level
								activity.setScreen(new LevelScreen(activity));
							} else {
								if(nextSceneType == 1) {
									//settings
									activity.setScreen(new SettingsScene(activity));
								} else {									
									activity.setScreen(new MenuScene(activity));
								}
							}
						}
					} else {
						advanceLine();
					}
				}
				pageTimer -= GameConfig.deltaTime;
			}
			break;
		// Any touch release resumes the story and disables the exit button again.
		case activeState:
			if(touch != null) {
				if(touch.getAction() == MotionEvent.ACTION_UP) {
					if(state == activeState) {
						state = idleState;
						setButtonEnabled(exitButtonId, false);
					}
					activity.resetTouch();
				}
			}
			
			break;
		}

	}
	
	@Override
	public void onButtonClick(int id) {
		// As at the end: type 0 opens levels, 1 opens settings and any other value the menu.
		if(id == exitButtonId) {
			// The back flag is cleared here, so a pending back press does not act on the next
			// screen.
			activity.backPressed = false;

			if(nextSceneType == 0) activity.setScreen(new LevelScreen(activity));
			else if(nextSceneType == 1) activity.setScreen(new SettingsScene(activity));
			else activity.setScreen(new MenuScene(activity));
		}
	}
	
	@Override
	public void draw() {
		if(currentSprite != null) currentSprite.drawCentered(GameConfig.centerX, GameConfig.screenHeight);
		GameUtils.drawText(currentText[linePos], GameConfig.centerX, textY, 1, 1);
		
		switch(state) {
		case idleState:
			// fadeAlpha starts at 1 and is set to 0.1 on a skip. The "next" icon therefore shows
			// for about one time unit at start and briefly after each skip.
			if(fadeAlpha > 0) {
				fadeAlpha -= GameConfig.deltaTime;
				nextSprite.drawCentered(GameConfig.screenWidth - 64, GameConfig.screenHeight);
			}
			break;
		case activeState:
			pauseSprite.drawCentered(GameConfig.centerX, GameConfig.screenHeight);
			nextSprite.drawCentered(GameConfig.screenWidth - 64, GameConfig.screenHeight);
			drawButtons();
			break;
		}
        // Page 9 also draws the first three level titles, at x offsets -256, 0 and +256 from the
        // centre.
        switch(pageIndex) {
        case 9:
    		int titleX1 = GameConfig.centerX - 256;
    		int titleX2 = GameConfig.centerX;
    		int titleX3 = GameConfig.centerX + 256;
    		GameUtils.drawText(levelTitles[0], titleX1, 256, 1, 1);
    		GameUtils.drawText(levelTitles[1], titleX2, 160, 1, 1);
    		GameUtils.drawText(levelTitles[2], titleX3, 256 + 11, 1, 1);
        }
		
	}

	@Override
	public void onPause() {	}

	@Override
	public void onResume() { }

	@Override
	public void onDestroy() { }

	@Override
	public void checkBackPressed() {
		if(MainActivity.backPressed) {
			MainActivity.backPressed = false;
			// Mapping here: 2 goes to the menu, 0 to the level screen and any other value to
			// settings.
			if(nextSceneType == 2) activity.setScreen(new MenuScene(activity));
			else if(nextSceneType == 0) activity.setScreen(new LevelScreen(activity));
			else activity.setScreen(new SettingsScene(activity));
		}
		
	}

}
