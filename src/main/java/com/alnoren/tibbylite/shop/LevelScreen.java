/*
 * Serves as the stage-select screen shown between stages. It draws the world's backdrop and title,
 * a strip map with the current stage marked, and awards, shop, hunt and exit buttons; in the final
 * stage it shows a well-done screen with only awards and exit. Hunt runs startLevel, which clears
 * the static game state in GameConfig, GameLevel, PlayerBall and LevelState, loads the map for the
 * current world and stage, and turns tile codes into enemies, platforms, pets and a start position
 * in buildLevel. It then loads sounds and switches to LevelScreen2. The other buttons and a back
 * press only change screen.
 */
package com.alnoren.tibbylite.shop;

import android.graphics.Rect;
import android.opengl.GLES20;

import com.alnoren.engine.ClickableButton;
import com.alnoren.engine.Screen;
import com.alnoren.engine.SoundPlayer;
import com.alnoren.render.SpriteBase;
import com.alnoren.tibbylite.Enemy;
import com.alnoren.tibbylite.Enemy2;
import com.alnoren.tibbylite.EnemyAi;
import com.alnoren.tibbylite.EnemyAi2;
import com.alnoren.tibbylite.GameConfig;
import com.alnoren.tibbylite.GameLevel;
import com.alnoren.tibbylite.GameUtils;
import com.alnoren.tibbylite.ImageAssets;
import com.alnoren.tibbylite.LevelLoader;
import com.alnoren.tibbylite.LevelState;
import com.alnoren.tibbylite.MainActivity;
import com.alnoren.tibbylite.MovingPlatform;
import com.alnoren.tibbylite.PlayerBall;
import com.alnoren.tibbylite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Level select menu of the game. Shows widgets and level number and name.
 * 
 */

public class LevelScreen extends Screen {

	private final int exitButtonId;
	/**
	 * Both stay -1 in the final stage, where neither button is added.
	 */
	private int shopButtonId = -1, huntButtonId = -1;

	private SpriteBase mapCurrent, mapLeft, mapMiddle, mapRight, mapPlaceholder;
	private ClickableButton awardsButton;
	private int mapX, awardsButtonId, i, phase;
	private final int startMode = 0, endMode = 1;
	/**
	 * A raw list of Enemy2 that addTreePet fills during buildLevel; its contents end up in
	 * GameLevel.pets.
	 */
	private List treePets = new ArrayList();
	private float scale = 1f;
	private final String[] levelTitles; 
	/**
	 * Holds the stage number, which is appended once in the constructor and drawn over the map
	 * marker.
	 */
	private StringBuilder levelLabel = new StringBuilder();

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            android activity
	 */
	public LevelScreen(MainActivity activity) {
		super(activity);

		this.exitButtonId = addButton(new ClickableButton(64, 64, 128, 128, 2,
				new SpriteBase("buttons/menu_exit.png"), 1, this));
		SoundPlayer.init();

		levelTitles = activity.getResources().getStringArray(R.array.Level_title);
		activity.showAd();

		phase = 0;
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// The final stage shows only the awards and exit buttons, drawn in phase 1 over the final
		// backdrop, which replaces whatever backdrop a stage left.
		if (LevelScreen2.isFinalStage) {
			phase = 1;
			awardsButton = new ClickableButton(64, 416, 128, 128, 1,
					new SpriteBase("buttons/awards_icon.png"), 1, this);
			ImageAssets.backdrop = new SpriteBase("intro/final.png");

		} else {
			// Awards sits 272 pixels left of centerX and shop 272 pixels right of it; hunt sits at
			// centerX, 64 less in y.
			awardsButton = new ClickableButton(GameConfig.centerX - 400 + 128, 352, 256,
					256, 0, new SpriteBase("buttons/awards_icon.png"), 1, this);
			ClickableButton shopButton = new ClickableButton(GameConfig.centerX + 400
					- 128, 352, 256, 256, 0, new SpriteBase(
					"buttons/shop_icon.png"), 1, this);
			ClickableButton huntButton = new ClickableButton(GameConfig.centerX, 288,
					256, 256, 0, new SpriteBase("buttons/hunting_time.png"), 1,
					this);

			shopButtonId = addButton(shopButton);
			huntButtonId = addButton(huntButton);

			// The backdrop is kept between screens and rebuilt only when it is missing or
			// needsReload is set.
			if (ImageAssets.backdrop == null || GameConfig.needsReload) {
				ImageAssets.backdrop = GameUtils.createBackgroundTexture(GameConfig.currentLevel);
			}
		}
		awardsButtonId = addButton(awardsButton);
		levelLabel.append(GameConfig.stage);

		mapLeft = new SpriteBase("map_left.png");
		mapMiddle = new SpriteBase("map_middle.png");
		mapRight = new SpriteBase("map_right.png");
		mapPlaceholder = new SpriteBase("map_placeholder.png");
		mapCurrent = new SpriteBase("map_current.png");

	}

	/**
	 * Adds a tree pet for the given tile and clears that tile.
	 * 
	 * @param id
	 *            tile id
	 * @param x
	 *            horizontal position
	 * @param y
	 *            vertical position
	 * 
	 * 
	 * @see Enemy2
	 */
	private void addTreePet(int id, int x, int y) {
		// Tile ids 21 to 29 cycle through three images: 21, 24 and 27 give 1; 22, 25 and 28 give
		// 2; the rest give 3. For example, world 2 with id 25 gives (4 % 3) + 1 = 2, which loads
		// treeppets/treeppet2_2.png.
		int petIndex = (id - 21) % 3 + 1;
		treePets.add(new Enemy2(GameUtils.loadImage("treeppets/treeppet"
				+ GameConfig.currentLevel + "_" + petIndex + ".png"), id, x, y));
		// The pet becomes a sprite, so its tile is cleared, and each pet adds one to both pet
		// counters, which resetGameState zeroes.
		GameConfig.tiles[x][y] = 0;
		GameConfig.petsLeft++;
		GameConfig.petCount++;
	}

	/**
	 * Initialization before starting the selected level
	 * and building the actual game map
	 */
	private void startLevel() {
		// Order matters: resetGameState clears the previous stage's objects, counters and sounds
		// before loadLevel fills them again, and buildHudBar then runs on the freshly loaded
		// state.
		resetGameState();
		loadLevel();
		GameUtils.buildHudBar();
	}

	/**
	 * Releases all currently loaded sounds
	 */
	private void releaseSounds() {
		// Mirrors loadSounds: it releases the six common sounds, then the extra ones for the world
		// held in GameConfig.currentLevel when it is called.
		SoundPlayer.release(SoundPlayer.hit);
		SoundPlayer.release(SoundPlayer.hooverSound);
		SoundPlayer.release(SoundPlayer.soundExplosion);
		SoundPlayer.release(SoundPlayer.yell);
		SoundPlayer.release(SoundPlayer.hitSound);
		SoundPlayer.release(SoundPlayer.pickup);

		switch (GameConfig.currentLevel) {
		case 1:
			SoundPlayer.release(SoundPlayer.hypnoticSound);
			break;
		case 2:
			SoundPlayer.release(SoundPlayer.soundCharge);
			SoundPlayer.release(SoundPlayer.windSound);
			SoundPlayer.release(SoundPlayer.lightningSound);
			break;
		case 3:
			SoundPlayer.release(SoundPlayer.ninjaSound);
			break;
		}
	}

	/**
	 * Loads level data and graphical resources after a level was selected
	 */
	private void loadLevel() {
		LevelScreen2.restarting = false;
		// needsReload is cleared only at the end of this method, so buildLevel still sees it when
		// it decides whether to rebuild the player.
		if (ImageAssets.backdrop == null || GameConfig.needsReload) {
			ImageAssets.backdrop = GameUtils.createBackgroundTexture(GameConfig.currentLevel);
		}
		// resetGameState has just set 60 seconds; the first two stages of world 1 get 70 instead.
		if (GameConfig.currentLevel == 1 && GameConfig.stage <= 2) {
			GameConfig.timeRemaining = 70;
		}
		GameConfig.livesLeft = 3;

		// loadLevelData must run first, because buildLevel reads the tiles, rows, columns, scene
		// and layers that it sets.
		loadLevelData(GameConfig.currentLevel, GameConfig.stage);
		buildLevel();
		loadSounds();

		switch (GameConfig.currentLevel) {
		case 1:
			// The glue sprite and its rect are created once and then kept; on later stages
			// resetGameState only hides the sprite and replaces the rect.
			if (ImageAssets.glueGround == null) {
				ImageAssets.glueGround = new SpriteBase("level1/glue_ground.png");
				ImageAssets.glueGround.visible = false;
				ImageAssets.glueGround.setPosition(0, 0);
				LevelState.glueRect = new Rect();
			}

			break;
		case 3:
			if (ImageAssets.glueGround == null) {
				ImageAssets.glueGround = new SpriteBase("level1/glue_ground.png");
				ImageAssets.glueGround.visible = false;
				ImageAssets.glueGround.setPosition(0, 0);
				LevelState.glueRect = new Rect();
			}
			EnemyAi2.fallFrames = EnemyAi2.defaultFallFrames;
			ImageAssets.powImage = new SpriteBase("pow.png");
			break;
		}
		// Must follow buildLevel, which counts type 3 tiles into perlCount.
		GameConfig.perlsLeft = GameConfig.perlCount;

		GameUtils.initCameraBounds();

		// resetGameState nulls both icons, so a HUD button is created only if an icon was set
		// again during loading.
		if (LevelState.ballIcon != null) {
			GameUtils.createHudButton(0);
		}
		if (LevelState.activeItemIcon != null) {
			GameUtils.createHudButton(1);
		}
		// The screen switches only after all the state is ready, and then the last touch is reset.
		activity.setScreen(new LevelScreen2(activity));
		activity.resetTouch();
		GameConfig.needsReload = false;
	}

	/**
	 * Loads sound resources
	 */
	private void loadSounds() {
		SoundPlayer.hit = SoundPlayer.load(R.raw.ouch);
		SoundPlayer.hooverSound = SoundPlayer.load(R.raw.hoover);
		SoundPlayer.soundExplosion = SoundPlayer.load(R.raw.nurse_expl);
		SoundPlayer.yell = SoundPlayer.load(R.raw.boink);
		SoundPlayer.hitSound = SoundPlayer.load(R.raw.hit_ball);
		SoundPlayer.pickup = SoundPlayer.load(R.raw.ding);

		// Extra sounds are loaded per world, and releaseSounds releases the same fields for each
		// case.
		switch (GameConfig.currentLevel) {
		case 1:
			SoundPlayer.hypnoticSound = SoundPlayer.load(R.raw.hypnotic);
			break;
		case 2:
			SoundPlayer.lightningSound = SoundPlayer.load(R.raw.lightning);
			SoundPlayer.windSound = SoundPlayer.load(R.raw.wind);
			SoundPlayer.soundCharge = SoundPlayer.load(R.raw.tunder);
			break;
		case 3:
			SoundPlayer.ninjaSound = SoundPlayer.load(R.raw.attack);
			break;
		}
	}

	/**
	 * Draws the level selection menu map
	 */
	private void drawMap() {
		// The strip is laid out in 32-pixel steps from mapX. The left cap is at mapX and the
		// middle pieces run from mapX + 32 to mapX + 416. The right cap lands at mapX + 448
		// because the field i is left at 14 after the loop.
		mapX = GameConfig.centerX - 224;

		mapLeft.drawAt(mapX, 128);

		i = 0;
		for (i = 1; i < 14; i++) {
			mapMiddle.drawAt(mapX + (64 * i) / 2, 128);
		}
		mapRight.drawAt(mapX + (64 * i) / 2, 128);
		// Stage s is marked at mapX + (s - 1) * 32, so stage 1 sits over the left cap and stage 15
		// over the right cap. The label and the placeholder use the same x.
		mapCurrent.drawAt(mapX + (GameConfig.stage - 1) * 64 / 2, 128);
		GameUtils.drawText(levelLabel.toString(),
				mapX + (GameConfig.stage - 1) * 64 / 2, 112, 2, 1);
		mapPlaceholder.drawScaled(mapX + (GameConfig.stage - 1) * 64 / 2, 96,
				scale);
	}

	/**
	 * Starts the ending scene
	 */
	private void openEnding() {
		activity.setScreen(new EndingScreen(activity));
	}

	private void clearTreePets() {
		// Drops this screen's reference to the pet list.
		treePets = null;
		System.gc();
	}

	@Override
	public void update() {
		super.update();
	}

	@Override
	public void onButtonClick(int id) {
		// Each branch leaves this screen. For hunt, loadLevel has already switched to LevelScreen2
		// by the time clearTreePets runs.
		if (id == awardsButtonId) {
			activity.setScreen(new AwardsScreen(activity));
			clearTreePets();
		} else if (id == shopButtonId) {
			activity.setScreen(new ShopScreen(activity));
			clearTreePets();
		} else if (id == huntButtonId) {

			if (LevelScreen2.isFinalStage) {
				openEnding();
			} else {
				startLevel();

			}
			clearTreePets();
		} else if (id == exitButtonId) {
			activity.setScreen(new MenuScene(activity));
			clearTreePets();
		}
		loading = false;
	}

	/**
	 * Loads map data for the given level and stage
	 * 
	 * @param levelId
	 *            id of the current level
	 * @param mapId
	 *            id of the current map
	 */
	public void loadLevelData(int levelId, int mapId) {
		// The loader's collision map becomes GameConfig.tiles, indexed [x][y], and its tile
		// renderer becomes GameLevel.scene.
		LevelLoader levelLoader = new LevelLoader(activity);
		levelLoader.loadLevel(levelId, mapId);

		GameConfig.tiles = levelLoader.getCollisionMap();
		GameLevel.setScene(levelLoader.getTileRenderer());
		// World 2's floor is skated on: the player and the pets take their skating physics.
		GameConfig.gameMode = levelId;
		GameConfig.rows = levelLoader.getHeight();
		GameConfig.columns = levelLoader.getWidth();
		// buildLevel uses layer 1 for type 3 tiles and layer 7 for type 5 tiles. World 3 sets no
		// front layer here, and buildLevel skips type 5 tiles there.
		GameLevel.backLayer = GameLevel.scene.getLayer(1);
		if (GameConfig.currentLevel != 3) {
			GameLevel.frontLayer = GameLevel.scene.getLayer(7);
		}
		GameUtils.initCameraBounds();
		System.gc();
	}

	@Override
	public void draw() {
		switch (phase) {
		case 0:
			ImageAssets.backdrop.drawTopLeft(0, 0);

			// currentLevel counts from 1, so world 1 takes the first title.
			GameUtils.drawText(levelTitles[GameConfig.currentLevel - 1],
					GameConfig.centerX, 21, 0, 1);

			drawMap();
			drawButtons();

			if (loading) {
				GameUtils.drawText(MainActivity.resources.getString(R.string.loading),
						GameConfig.centerX, 384, 1, 1);
			}
			break;
		case 1:
			// Phase 1 serves the final stage and shows the well-done string in place of the world
			// title and the map.
			ImageAssets.backdrop.drawAt(GameConfig.centerX, GameConfig.screenHeight);

			GameUtils.drawText(MainActivity.resources.getString(R.string.welldone), GameConfig.centerX,
					21, 0, 1);
			if (loading) {
				GameUtils.drawText(MainActivity.resources.getString(R.string.loading),
						GameConfig.centerX, 416, 1, 1);
			}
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
		// The flag is cleared first so a single back press is handled only once.
		if (MainActivity.backPressed) {
			MainActivity.backPressed = false;
			activity.setScreen(new MenuScene(activity));
		}
	}

	/**
	 * Resets entire game state. Used before loading a new level. Clears
	 * character, HUD, state data etc.
	 * 
	 */
	public void resetGameState() {

		// Clears the static state shared with the game scenes: the object arrays, the player's
		// flags and motion, the money, perl and pet counters, item charges and HUD icons; it then
		// releases the sounds. The scene and the ground image are set to null and must be
		// recreated by loading.
		GameLevel.enemies = null;
		GameLevel.platforms = null;
		GameLevel.pets = null;
		GameLevel.lightOn = true;

		PlayerBall.state = 1;
		PlayerBall.catching = false;
		PlayerBall.invulnerable = false;
		PlayerBall.thrown = false;
		PlayerBall.onPlatform = false;
		PlayerBall.pushing = false;
		PlayerBall.stopped = false;
		PlayerBall.accelX = 0;
		PlayerBall.animating = true;
		PlayerBall.lifeLost = false;
		PlayerBall.dying = false;
		PlayerBall.stunned = false;
		PlayerBall.onGround = true;
		PlayerBall.walking = false;
		PlayerBall.dragging = false;
		PlayerBall.spinning = false;
		PlayerBall.hoovering = false;
		PlayerBall.falling = false;
		PlayerBall.catching = false;
		PlayerBall.pulled = false;
		PlayerBall.launched = false;
		PlayerBall.frozen = false;
		PlayerBall.bouncing = false;
		PlayerBall.bounceTimer = 0;
		PlayerBall.dropTimer = 0;
		PlayerBall.spinTimer = 0;
		PlayerBall.accelY = 0;
		PlayerBall.velocityY = 0;
		PlayerBall.velocityX = 0;

		activity.clearTouch();
		activity.setTouchFlag();

		GameConfig.moneyCount = 0;
		GameConfig.perlCount = 0;
		GameConfig.petsLeft = 0;
		GameConfig.petCount = 0;

		GameConfig.perlsLeft = 0;
		LevelState.jetpackCharges = 0;
		GameLevel.hurtTimer = -1f;
		LevelState.itemCount = 0;
		LevelState.stunningBallCharges = 0;
		LevelState.ballIcon = null;
		LevelState.activeItemIcon = null;

		LevelState.bonusCount = 0;

		// glue stuff

		if (ImageAssets.glueGround != null) {
			// The glue sprite outlives stages, so it is hidden and its rect replaced rather than
			// recreated.
			ImageAssets.glueGround.visible = false;
			ImageAssets.glueGround.setPosition(0, 0);
			LevelState.glueRect = new Rect();
		}

		GameLevel.scene = null;
		GameConfig.timeRemaining = 60.0f;

		GameLevel.enemies = null;
		GameLevel.platforms = null;
		GameLevel.pets = null;

		PlayerBall.currentCollision = null;
		ImageAssets.ground = null;

		// Releases according to the current world's sound set; it runs before loadSounds fills the
		// same fields again.
		releaseSounds();
		System.gc();
	}

	/**
	 * Builds all objects according to collision map
	 * 
	 */
	public void buildLevel() {
		List enemyList = new ArrayList();
		List platformsList = new ArrayList();

		// add player sprite
		if (GameConfig.needsReload || ImageAssets.spareBitmap == null
				|| ImageAssets.spareBitmap.isRecycled()) {
			// The player is rebuilt only on a reload or when the cached bitmap is missing or
			// recycled. Otherwise the existing GameLevel.player is kept and reset, so the world 2
			// image is chosen only during a rebuild.
			if (GameConfig.currentLevel == 2) {
				ImageAssets.spareBitmap = GameUtils.loadImage("level2/tibby.png");
			} else {
				ImageAssets.spareBitmap = GameUtils.loadImage("tibby.png");
			}
			GameLevel.player = new PlayerBall(ImageAssets.spareBitmap, GameConfig.startX,
					GameConfig.startY, activity);
			LevelState.setPlayer(GameLevel.player);
		}
		GameLevel.player.reset();

		LevelState.applyEffects();

		byte tileType;
		// Rows are the outer loop and columns the inner one, and tiles are indexed [x][y]. Enemy
		// types 8, 9 and 39, platforms and pets clear their collision value, while types 36 and 38
		// keep theirs.
		for (int y = 0; y < GameConfig.rows; y++) {
			for (int x = 0; x < GameConfig.columns; x++) {
				tileType = GameConfig.tiles[x][y];
				switch (tileType) {
				case 8:
					enemyList.add(EnemyAi.createEnemy(tileType, 128, 128, x, y));
					GameConfig.tiles[x][y] = 0;
					break;
				case 9:
				case 39:
					enemyList.add(EnemyAi.createEnemy(tileType, 64, 64, x, y));
					GameConfig.tiles[x][y] = 0;
					break;
				case 11:
				case 12:
				case 13:
				case 14:
					// The platform image is loaded again for every platform tile, and the scene
					// tile at that spot is also cleared.
					ImageAssets.platformImage = GameUtils.loadImage("level" + GameConfig.currentLevel
							+ "/platform.png");
					platformsList.add(new MovingPlatform(GameLevel.player, ImageAssets.platformImage,
							tileType, x, y));
					GameConfig.tiles[x][y] = 0;
					GameLevel.scene.setTile(x, y, 0);
					break;
				case 5:
					// World 3 has no front layer, so a type 5 tile keeps its scene tile there.
					if (GameConfig.currentLevel != 3) {
						GameLevel.scene.setTile(x, y, GameLevel.frontLayer);
					}
					break;
				case 3:
					GameLevel.scene.setTile(x, y, GameLevel.backLayer);
					GameConfig.perlCount++;
					break;
				case 20:
					if (GameConfig.currentLevel == 1 && GameConfig.stage == 1) {
						// Type 20 is the player start. For example, tile (5, 3) gives x = 288 and
						// y = 320 - footOffset; level 1 stage 1 uses a -10 x offset instead of -32.
						GameLevel.player.setPosition(x * 64 - 10,
								(y + 2) * 64 - PlayerBall.footOffset);
					} else {
						GameLevel.player.setPosition(x * 64 - 32,
								(y + 2) * 64 - PlayerBall.footOffset);
					}

					GameLevel.snapCamera();

					GameLevel.updateCamera();
					break;
				case 36:
					enemyList.add(EnemyAi.createEnemy(tileType, 128, 128, x, y));
					break;
				case 38:
					enemyList.add(EnemyAi.createEnemy(tileType, 64, 128, x, y));
					break;
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
					addTreePet(tileType, x, y);
					break;
					
				}
			}
		}
		// The typed arrays are built from the raw lists; an empty list gives a zero-length array,
		// not null.
		GameLevel.enemies = (Enemy[]) enemyList.toArray(new Enemy[enemyList.size()]);
		GameLevel.platforms = (MovingPlatform[]) platformsList
				.toArray(new MovingPlatform[platformsList.size()]);

		GameLevel.pets = (Enemy2[]) treePets.toArray(new Enemy2[treePets
				.size()]);

		// The pets now live in GameLevel.pets, so the list is dropped.
		treePets = null;
		System.gc();

	}
}
