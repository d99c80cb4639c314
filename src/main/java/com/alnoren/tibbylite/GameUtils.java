/*
 * Static helpers for an Android OpenGL ES 2.0 game: compiling shaders and uploading bitmaps as
 * textures, measuring and drawing bitmap-font text, composing HUD, button and backdrop bitmaps
 * into SpriteBase objects, setting movement constants and camera limits, and saving or restoring
 * progress in SharedPreferences. drawText stores the chosen width table, sprite and line height in
 * static fields, and getTextWidth reads that table, so getTextWidth needs drawText to have run at
 * least once. saveGame writes the keys that loadGame reads, and resetGame sets the same defaults
 * loadGame falls back to before saving them.
 */
package com.alnoren.tibbylite;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.alnoren.render.Sprite;
import com.alnoren.render.SpriteBase;
import com.alnoren.tibbylite.shop.AwardsScreen;
import com.alnoren.tibbylite.shop.LevelScreen2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.StringTokenizer;

/******************************************************************
 * Utility/helper functions container
 * 
 ******************************************************************/
public class GameUtils {
	
	/** Shader compilation helper */
	public static int createShader(int type, String source){
		// Runs create, source and compile in the order GL needs them; the handle is returned as
		// is, for the caller to check compile status and attach.
		int shaderHandle = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shaderHandle, source);
		GLES20.glCompileShader(shaderHandle);
		return shaderHandle;
	}
	
	
	public static int uploadTexture(Bitmap bitmap){
		// Needs a current GL context; the generated name comes back in the one-slot array.
		int[] texId = new int[1];
		GLES20.glGenTextures(1, texId, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId[0]);
	    // Set filtering
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// Uploads to mip level 0 with no border, taking the format from the bitmap.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// Unbinding leaves GL_TEXTURE_2D bound to 0, so later texture calls cannot change this
		// texture by accident.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		// The pixels now live in GL, so the caller's bitmap is recycled here and must not be drawn
		// or reused after this call.
		bitmap.recycle();
		return texId[0];
	}
	
	/**
	 * Advance widths in pixels, indexed by character code minus 32. Each table has 97 entries,
	 * covering codes 32 to 128, so index 0 is space.
	 */
	public static final int smallFontWidths[] = {7, 8, 12, 16, 16, 22, 23, 6, 13, 13, 16, 16, 8, 8, 8, 13, 16, 16, 16, 16,
		16, 16, 16, 16, 16, 16, 8, 8, 14, 16, 14, 13, 22, 22, 19, 19, 22, 19, 18, 21,
		22, 12, 17, 22, 17, 24, 22, 21, 18, 21, 21, 17, 19, 22, 22, 28, 21, 21, 19, 21,
		12, 22, 19, 17, 14, 15, 17, 14, 18, 14, 11, 16, 18, 10, 10, 20, 10, 26, 18, 16,
		18, 18, 14, 13, 13, 18, 17, 27, 16, 17, 14, 16, 18, 14, 16, 11, 14};
	
	public static final int mediumFontWidths[] = {9, 11, 16, 22, 22, 30, 32, 8, 18, 18, 22, 22, 11, 11, 11, 17, 22, 22, 22, 22,
		22, 22, 22, 22, 22, 22, 11, 11, 19, 22, 19, 18, 30, 31, 27, 27, 30, 26, 24, 29,
		30, 15, 23, 31, 23, 32, 31, 29, 25, 29, 29, 24, 26, 30, 30, 32, 29, 29, 25, 18,
		17, 18, 27, 24, 19, 21, 23, 19, 24, 20, 16, 21, 25, 12, 12, 27, 12, 32, 25, 22,
		25, 24, 20, 18, 17, 25, 24, 25, 19, 23, 23, 22, 25, 19, 21, 14, 18};
	
	public static final int largeFontWidths[] = {18, 22, 31, 43, 43, 58, 63, 16, 36, 36, 43, 43, 22, 20, 22, 34, 43, 43, 43, 43,
		43, 43, 43, 43, 43, 43, 22, 22, 36, 43, 36, 35, 58, 60, 52, 52, 58, 50, 48, 57,
		58, 30, 45, 60, 46, 64, 60, 56, 49, 56, 56, 46, 50, 59, 58, 60, 57, 56, 49, 56,
		30, 59, 52, 46, 36, 41, 46, 38, 47, 38, 31, 42, 49, 26, 27, 53, 26, 62, 48, 43,
		48, 47, 38, 34, 33, 49, 45, 64, 43, 45, 37, 43, 49, 38, 42, 26, 34};
	
	/**
	 * Scratch fields shared by the measuring and drawing methods, so these methods must not run at
	 * the same time on different threads.
	 */
	private static int chr, row, col;
	
	/**
	 * drawText's font state; widthsMap keeps its value after the call and getTextWidth reads it.
	 */
	private static int textX, fontH;
	private static String line;
	private static Sprite fontEngine;
	private static int[] widthsMap; 
	
	/**
	 * Checks how much surface will a string of specified width occupy
	 * @param text string to evaluate
	 * @return the string width in pixels
	 */
	public static int measureWithWidths(String text, int[] widthsArray){
		int length = 0;
		for(int i = 0; i < text.length(); i++){
			// glyph index: characters start at ASCII 32 (space)
			chr = text.charAt(i) - 32;
			// Sums the advances from the given table. For example, "Hi" in the small font is 'H'
			// (72-32=40, width 22) plus 'i' (73, width 10), giving 32.
			length += widthsArray[chr];

		}
		return length;
	}
	
	/**
	 * Loads images from file paths
	 * @param file path relative to "images" folder in <b>assets</b>
	 * @return <b>Bitmap</b> object if image is found, otherwise <b>null</b>
	 */
	public static Bitmap loadImage(String file){
		// Returns null if opening the asset throws; the exception is printed and not passed on.
		Bitmap b = null;
		try{
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inDither = true;
			decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			decodeOptions.inScaled = true;
			// Every path is resolved under the "images/" folder of the assets.
			InputStream stream = GameConfig.assets.open("images/" + file);
			b = BitmapFactory.decodeStream(stream, null, decodeOptions);
			stream.close();
			
		}catch(IOException e){e.printStackTrace();}
		return b;
	}
	
	/** Init actor core properties */
	public static void initLayoutConstants(){
		// Every value below is derived from a 128-pixel unit. Multiplying before dividing keeps
		// integer precision: jumpSpeed = 128*45/16 = 360.
		GameConfig.unitWidth = 128;
		GameConfig.unitHeight = 128;
		// Player related constants
		PlayerBall.jumpSpeed = GameConfig.unitWidth * 45/16;
		PlayerBall.targetSpeed = GameConfig.unitWidth * 18/16;
		PlayerBall.maxSpeed =  GameConfig.unitWidth * 45/16;
		PlayerBall.hitSpeedX = GameConfig.unitWidth * 4/8;
		PlayerBall.hitSpeedY = GameConfig.unitWidth * 35/16;
		PlayerBall.stunSpeedX = GameConfig.unitWidth * 9/8;
		PlayerBall.stunSpeedY = GameConfig.unitWidth * 25/16;
		PlayerBall.lastRow = GameConfig.unitWidth * 3/4;
		PlayerBall.footOffset = GameConfig.unitWidth * 15/16;
		// Enemy specific constants
		EnemyAi2.stepX = 15;
		EnemyAi2.stepY = 32;
		// Integer division truncates, so 128*45/1024 = 5760/1024 gives 5, not 5.625.
		EnemyAi2.speedX = GameConfig.unitWidth * 45/1024;
		EnemyAi2.frameSize = 2;
		EnemyAi2.jumpSpeed = GameConfig.unitWidth * 40/8;
		EnemyAi2.flySpeed =  400;
		EnemyAi2.runSpeed = GameConfig.unitWidth * 11/8;
		EnemyAi2.throwSpeed = GameConfig.unitWidth * 35/80;
		EnemyAi2.dashSpeed = 224;
		EnemyAi2.hitCountA = 192;
		EnemyAi2.hitCountB = 544;
		EnemyAi2.hitCountC = 368;
		EnemyAi2.hitCountD = 224;
		EnemyAi2.hitCountE = 416;
	}

	/**
	 * Initializes hud button sprites
	 * @param selector should be 0 for creating the main actor button, 1 otherwise
	 */
	public static void createHudButton(int selector){
		Paint drp = new Paint();
		drp.setAntiAlias(true);
		Bitmap m = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(m);
		drp.setColor(Color.WHITE);
		drp.setAlpha(50);
		// A white disc of radius 64 under a grey one of radius 62, both at alpha 50, leaves a
		// faint 2-pixel rim.
		c.drawCircle(64, 64, 64, drp);
		drp.setColor(Color.DKGRAY);
		drp.setAlpha(50);
		c.drawCircle(64, 64, 62, drp);
		// Alpha goes back to opaque so the icon is drawn at full strength, centered by subtracting
		// half its size from 64.
		drp.setAlpha(255);
		if(selector == 0){
			c.drawBitmap(LevelState.ballIcon, 64 - LevelState.ballIcon.getWidth()/2, 64 - LevelState.ballIcon.getHeight()/2, drp);
			ImageAssets.ballButton = new SpriteBase(m);
		}else{
			c.drawBitmap(LevelState.activeItemIcon, 64 - LevelState.activeItemIcon.getWidth()/2, 64 - LevelState.activeItemIcon.getHeight()/2, drp);
			ImageAssets.itemButton = new SpriteBase(m);
		}
	}
	
	public static void drawNumber(int value, int x, int y){
		// Two-digit values draw the tens frame at x and the units frame 20 pixels right. For
		// example, 47 draws frame 4 at x and frame 7 at x+20.
		if(value > 9){
			ImageAssets.digitsSmall.drawAt(x, y, value/10, 0);
			ImageAssets.digitsSmall.drawAt(x + 20, y, value % 10, 0);
		}else ImageAssets.digitsSmall.drawAt(x, y, value, 0);
	}
	
	public static void drawNumberScaled(int value, int x, int y, float z){
		// Offsets are measured from x: two digits start 64 left of x with the units 50 further on,
		// and one digit starts 32 left of x. For example, 5 at x=400 is drawn at 368.
		if(value > 9){
			ImageAssets.digitsMedium.drawScaled(x - 64, y, value/10, 0, z);
			ImageAssets.digitsMedium.drawScaled(x - 64 + 50, y, value % 10, 0, z);
		}else ImageAssets.digitsMedium.drawScaled(x - 32, y, value, 0, z);
	}
	
	/** Text rendering routine */
	public static  void drawText(String text, int x_pos, int y, int type, int constraint){
		// Parse lines once in case of multi-line text
		
		StringTokenizer lines = new StringTokenizer(text, "\n");
		
		// Type 0 is large with 60-pixel lines, 1 is medium with 40, and 2 is small with 30. Any
		// other type keeps the font state from the last call.
		switch(type){
			case 2:
				fontH = 30;
				widthsMap = smallFontWidths; 
				fontEngine = ImageAssets.fontSmall;
				break;
			case 1:
				fontH = 40;
				widthsMap = mediumFontWidths; 
				fontEngine = ImageAssets.fontMedium;
				break;
			case 0:
				fontH = 60;
				widthsMap = largeFontWidths;
				fontEngine = ImageAssets.fontBig;
				break;
		}
		
		// StringTokenizer skips empty tokens, so consecutive newlines add no blank line.
		while(lines.hasMoreTokens()){
			line = lines.nextToken();
			if(constraint == 1){
				// Centering on x_pos works because widthsMap was already set by the switch above.
				textX = x_pos - getTextWidth(line)/2;
			}else textX = x_pos;
			for(int i = 0; i < line.length(); i++) {	
				// glyph index and its cell in the 16-column sprite map
				chr = line.charAt(i) - 32;
				// The glyph sheet has 16 cells per row. For example, 'A' (65) gives chr 33, so
				// column 1, row 2.
				col = chr % 16;
				row = chr/16;
				fontEngine.drawAt(textX, y, col, row);
				textX += widthsMap[chr];
			}
			y += fontH;
			
			}	
	}
	
	/** @return number of virtual pixels occupied by a single line */
	public static int getTextWidth(String text){
		int length = 0;
		for(int i = 0; i < text.length(); i++){
			// Same sum as measureWithWidths, but it uses whatever table drawText last stored in
			// widthsMap.
			chr = text.charAt(i) - 32;
			length += widthsMap[chr];

		}
		
		return length;
	}
	
	
	/** Draws a battlefield panorama based on lvl index */
	public static SpriteBase createBackgroundTexture(int id){
	Paint p = new Paint();  
	Bitmap b = Bitmap.createBitmap(GameConfig.screenWidth,480, Bitmap.Config.ARGB_8888);	
	// The file is picked by GameConfig.currentLevel.
	Bitmap a = loadImage("backgrounds/bg" + GameConfig.currentLevel + ".png");
	Canvas c = new Canvas(b);
	c.drawBitmap(a, 0, 0, p);
	// The 800x480 region of the source is copied again at x 800 to 1600, which tiles the panorama
	// for screens wider than 800.
	c.drawBitmap(a, new Rect(0, 0, 800, 480), new Rect(800,0,1600,480), p);
	ImageAssets.backdrop = new SpriteBase(b);
	// The source is recycled only after both copies have been drawn into the composed bitmap.
	a.recycle();
	return ImageAssets.backdrop;
	}
	
	public static void initCameraBounds(){
		// Tiles are 64 pixels and the view is 480 tall. For example, 10 rows give 640-480+64 =
		// 224.
		GameLevel.maxCameraY = GameConfig.rows * 64 - 480 + 64;
		// Clamped at 0 so levels narrower than the screen cannot scroll. For example, 10 columns
		// on an 800-wide screen give 640-800, which becomes 0.
		GameLevel.maxCameraX = Math.max(0, GameConfig.columns * 64 - GameConfig.screenWidth);
		GameLevel.viewOffsetY = 128 - 16;
		GameLevel.viewOffsetX = GameConfig.initialOffsetX;
		
	}
	
	public static Bitmap loadTileset(int id){
		// Level 3, for example, loads "images/level3/tileset3.png".
		return loadImage("level" + id  + "/" + "tileset" + id + ".png");
	}
	
	private static final String hudIconFiles[] = {"treep_icon.png", "perl_icon.png", "money_icon.png"};
	
	public static void buildHudBar(){
	Bitmap m = loadImage("game_bar_corner_left.png"), b = loadImage("game_bar_corner_right.png"), a = loadImage("game_bar_middle.png");
	Bitmap g = Bitmap.createBitmap(GameConfig.screenWidth, 64, Bitmap.Config.ARGB_8888);
	Canvas c = new Canvas(g);
	Paint p = new Paint();
	c.drawBitmap(m, 0, 0, p);
	// Middle pieces fill 64-pixel slots from x=64. With width 800 that is i = 1 to 11, and the
	// right corner at 736 overlaps the last one.
	for(int i = 1; i < GameConfig.screenWidth/64; i++){
		c.drawBitmap(a, i * 64, 0, p);
	}
	c.drawBitmap(b, GameConfig.screenWidth - 64, 0, p);
	p.setAntiAlias(true);
	for(int i = 0; i < 3; i++){
		// Three icon slots 112 pixels apart, centered at x 64, 176 and 288, each in a white ring
		// of radius 28 under a grey disc of radius 26.
		int dx = i * 112;
		p.setColor(Color.WHITE);
		c.drawCircle(dx + 64, 32, 28, p);
		p.setColor(Color.DKGRAY);
		c.drawCircle(dx + 64, 32, 26, p);
		Bitmap o = loadImage(hudIconFiles[i]);
		c.drawBitmap(o, dx + 64 - o.getWidth()/2, 32 - o.getHeight()/2, p);
	}
	
	ImageAssets.hudBar = new SpriteBase(g);
	}
	
	/**	Store the current game state in an application specific file */
	private static StringBuilder ownedGadgetsBuilder = new StringBuilder();
	/**
	 * Both builders are reused on every save and emptied with setLength(0) before each use.
	 */
	private static StringBuilder awardsBuilder = new StringBuilder();
	
	public static void saveGame(){
		SharedPreferences.Editor editor = MainActivity.prefs.edit();
		// Clearing first means no key from an earlier save remains.
		editor.clear();
		editor.putInt("level", GameConfig.currentLevel);
		editor.putInt("stage", GameConfig.stage);
		editor.putInt("funds", GameConfig.coins);
		editor.putInt("score", GameConfig.score);
		editor.putBoolean("music", GameConfig.musicOn);
		editor.putBoolean("sfx", GameConfig.sfxOn);
		editor.putBoolean("firstStart", GameConfig.introPending);
		editor.putBoolean("gameCompleted", LevelScreen2.isFinalStage);
		//Save game bonuses
		ownedGadgetsBuilder.setLength(0);
		for(Map.Entry<Integer, Integer> entry : LevelState.activeEffects.entrySet()){
		// Only effect ids are stored, each followed by a comma, for example "5,9,"; loadGame
		// rebuilds the counts. The trailing comma yields no token there.
		ownedGadgetsBuilder.append(entry.getKey()).append(",");	
		}
		editor.putString("ownedgadgets", ownedGadgetsBuilder.toString());
		awardsBuilder.setLength(0);
		for(int i : AwardsScreen.unlockedAwards){
			awardsBuilder.append(i).append(",");
		}
		editor.putString("awardsreceived", awardsBuilder.toString());
		// Backup score values
		editor.putInt("treeppetsCatched", AwardsScreen.catches);
		editor.putInt("nursesAvoided", AwardsScreen.attacks);
		editor.putInt("stagesCompletedFast", AwardsScreen.rounds);
		editor.putInt("stagesWithoutlosingLife", AwardsScreen.stages);
		editor.putInt("treeppetsHitWithNOMisses", AwardsScreen.hits);	
		editor.putInt("ninjiaAttacksAvoided", AwardsScreen.ninjaAttacks);
		//Save tutorial states
		editor.putBoolean("alreadyCheckedUsableHelp", LevelScreen2.helpDismissed);
		// commit writes synchronously before returning.
		editor.commit();
	}
	

	public static void loadGame(){
		// These fallbacks match the values set by resetGame, so a missing save behaves like a
		// fresh game.
		GameConfig.currentLevel = (byte) MainActivity.prefs.getInt("level", 1);
		GameConfig.stage = (byte) MainActivity.prefs.getInt("stage", 1);
		GameConfig.coins = MainActivity.prefs.getInt("funds", 1000);
		GameConfig.score = MainActivity.prefs.getInt("score", 0);
		GameConfig.musicOn = MainActivity.prefs.getBoolean("music", true);
		GameConfig.sfxOn = MainActivity.prefs.getBoolean("sfx", true);
		GameConfig.introPending = MainActivity.prefs.getBoolean("firstStart", true);
		LevelScreen2.isFinalStage = MainActivity.prefs.getBoolean("gameCompleted", false);
		LevelScreen2.helpDismissed = MainActivity.prefs.getBoolean("alreadyCheckedUsableHelp", false);
		//Restore active bonuses
		StringTokenizer tokenizer = new StringTokenizer(MainActivity.prefs.getString("ownedgadgets", ""), ",");
		int id;
		while(tokenizer.hasMoreElements()){
			id = Integer.parseInt(tokenizer.nextToken());
			if(id == R.array.jetpack || id == R.array.stunning_balls || id == R.array.snowballs || id == R.array.soporific_balls){
				// These four ids are restored with a count of 3 and every other id with 1.
				LevelState.activeEffects.put(id, 3);
			}else LevelState.activeEffects.put(id, 1);
		}
		//restore received awards
		AwardsScreen.clearUnlocked();
		// Awards are cleared before reloading so ids are not duplicated; an empty string adds
		// nothing.
		tokenizer = new StringTokenizer(MainActivity.prefs.getString("awardsreceived", ""), ",");
		while(tokenizer.hasMoreElements()) AwardsScreen.unlockedAwards.add(Integer.parseInt(tokenizer.nextToken()));
		// restore progress values
		AwardsScreen.catches = MainActivity.prefs.getInt("treeppetsCatched", 0);
		AwardsScreen.attacks = MainActivity.prefs.getInt("nursesAvoided", 0);
		AwardsScreen.rounds = MainActivity.prefs.getInt("stagesCompletedFast", 0);
		AwardsScreen.stages = MainActivity.prefs.getInt("stagesWithoutlosingLife", 0);
		AwardsScreen.hits = MainActivity.prefs.getInt("treeppetsHitWithNOMisses", 0);	
		AwardsScreen.ninjaAttacks = MainActivity.prefs.getInt("ninjiaAttacksAvoided", 0);
	}
	
	/**	Resets values to initial configuration */
	public static void resetGame(){
		GameConfig.currentLevel = 1;
		GameConfig.stage = 1;
		GameConfig.coins = 1000;
		GameConfig.score = 0;
		ImageAssets.backdrop = null;
		GameConfig.gameStarted = false;
		GameConfig.introPending = true;
		//Reset game screen flags
		LevelScreen2.helpDismissed = false;
		LevelScreen2.isFinalStage = false;
		//Zero statistics
		AwardsScreen.catches = 0;
		AwardsScreen.ninjaAttacks = 0;
		AwardsScreen.attacks = 0;
		AwardsScreen.rounds = 0;
		AwardsScreen.catches = 0;
		AwardsScreen.hits = 0;
		AwardsScreen.stages  = 0;
		AwardsScreen.suppressStageCount = false;
		//start over with no bonuses
		LevelState.resetEffects();
		AwardsScreen.clearUnlocked();	
		// Runs last because saveGame reads the fields reset above, which persists the fresh state.
		saveGame();
	}
	
	public static int computeScore(){
	// Money counts 100 each, each perl no longer left costs 50, and each pet no longer left adds
	// 150. For example, 3 money, 10 perls with 4 left and 5 pets with 2 left give 300 - 300 + 450
	// = 450.
	return GameConfig.moneyCount * 100 - (GameConfig.perlCount - GameConfig.perlsLeft) * 50
			+ (GameConfig.petCount - GameConfig.petsLeft) * 150; 
	}
	
}
