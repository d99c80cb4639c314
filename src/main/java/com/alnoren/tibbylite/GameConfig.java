package com.alnoren.tibbylite;

import android.content.res.AssetManager;

/**
 * Contains static initializations and configuration variables.
 * They are generally set or updated intermediately during the session 
 * and directly affect on the applications behaviour
 */
public abstract class GameConfig {

	public static int viewWidth, screenBase;
	public static boolean debugMode = false;
	public static boolean sfxOn = true;
	public static boolean musicOn = true;
	public static boolean flags[] = new boolean[10];
	/**
	 * scale multiplies tap coordinates in MainActivity.onSingleTapUp.
	 */
	public static float scale,scaleY;
	public static int cameraX, cameraY, centerX;
	public static int screenHeight;
	public static boolean paused;
	public static int screenWidth;
	/**
	 * A value of 0 selects the "ooops" message in GameFlow.drawLose.
	 */
	public static int livesLeft;
	public static byte[][] tiles;
	public static int petsLeft, petCount;
	public static int totalScore;
	public static int perlCount, perlsLeft,moneyCount;
	public static int spawnX;
	public static int difficulty = 1;
	public static int speedLevel = 1;
	/**
	 * Multiplied into every countdown in GameFlow, so timers advance per unit of time rather than
	 * per frame.
	 */
	public static float deltaTime;
	public static AssetManager assets;
	/**
	 * final fixes only the array reference. Its elements can still be changed.
	 */
	public static final int[] backLayerTiles = new int[] { 28, 28, 29, 30, 30,
			29 };
	public static final int[] frontLayerTiles = new int[] { 22, 22, 22, 24, 24 };
	public static float timeRemaining = 60;
	public static int bonusLevel;
	public static int panelOffset;
	public static int hudX=0,hudY=0,hudWidth=0,hudHeight=0;
	public static int pendingScore=0;
	public static int pendingCoins=0;
	public static boolean vibrateOn=true;
	public static int maxScore=1000;
    public static int lives;
    public static int score;
    public static int currentLevel;
    public static int stage;
    public static int bonus;
    public static int rounds;
    public static int selectedItem=0;
	public static int coins = 1000;
	public static boolean introPending = true;
	public static boolean gameStarted;
	public static boolean needsReload;
	/** Map size in 64 px cells. */
	public static int columns, rows;
	/** Size of the player's frame, and the frame LevelScreen builds him with. */
	public static int unitWidth, unitHeight;
	public static int startX = 128, startY = 128;
	/** 2 in world 2, whose floor is skated on. */
	public static int gameMode;
	/** Centres of the HUD's item and ball buttons, and x of their counts. */
	public static int itemIconX = 384, ballIconX = 576, itemIconY = 416, ballIconY = 416;
	public static int itemCountX = 424, ballCountX = 616;
	/** The cell a tree pet leaves behind when it eats a back-layer cell. */
	public static byte tileGroup = 0;
	public static int initialOffsetX;
	/** Width right of main.png that the menu's repeater fills. */
	public static int menuScroll;
	public static int tileOffset;
}
