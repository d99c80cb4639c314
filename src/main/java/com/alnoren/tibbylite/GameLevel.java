/*
 * Runs one level of the game world. update moves platforms, the player, enemies and Enemy2 pets,
 * animates two tile layers and a ring of ten PooledEffect slots, then eases the camera toward the
 * player. render draws in a fixed back-to-front order and skips objects outside the camera
 * rectangle. The camera, object arrays and effect pool are static, so PooledEffect reads the
 * camera directly. The scene and object arrays are used without null checks, so they must be set
 * before the first update or render.
 */
package com.alnoren.tibbylite;

import com.alnoren.engine.SoundPlayer;
import com.alnoren.engine.render.GameObject;
import com.alnoren.render.Sprite;
import com.alnoren.render.TileMap;
import java.util.Random;

public class GameLevel {
	private int[] bobTable;
	static int viewOffsetX;
	static int viewOffsetY;
	public static PlayerBall player;
	public static TileMap scene;
	public static Enemy[] enemies;
	public static Enemy2[] pets;
	public static MovingPlatform[] platforms;
	public static float cameraDeltaX;
	public static float cameraDeltaY;
	public static float cameraX;
	public static float cameraY;
	public static int maxCameraX;
	public static int maxCameraY;
	public static int backLayer;
	public static int frontLayer;
	/**
	 * Type 4 effects end when their frame counter reaches length - 1 = 8; at 10 frames a second
	 * that takes 0.8 s.
	 */
	private static final int[] popFrames = {0, 0, 1, 1, 2, 2, 3, 3, 3};
	private static final int[] sparkFrames = {0, 1, 2, 2, 1};
	/**
	 * Fixed ring of ten effects; spawnEffect overwrites the slots in turn, whether or not a slot
	 * is still active.
	 */
	public static PooledEffect[] effects = new PooledEffect[10];
	public static float hurtTimer;
	public static int minCameraX = 0;
	public static int minCameraY = -400;
	public static int spawnIndex = 0;
	public static int viewWidth = GameConfig.screenWidth;
	public static int viewHeight = 416;
	public static boolean lightOn = true;
	private static int effectIndex = 0;

	public void render() {
		scene.drawTiles();

		// The draw order sets the layering: tiles, enemies, glue ground, platforms and EnemyAi's
		// sprite, then the player and pets, effects, the ball, and the hover icon last.
		for (Enemy sprite : enemies) {
			if (isOnScreen(sprite)) {
				sprite.draw();
			}
		}
		if (ImageAssets.glueGround != null && ImageAssets.glueGround.visible) {
			ImageAssets.glueGround.draw();
		}
		for (MovingPlatform platform : platforms) {
			if (isOnScreen(platform)) {
				platform.draw();
			}
		}
		if (EnemyAi.sprite != null) {
			EnemyAi.sprite.draw();
		}

		// While hanging or jumping, the player is drawn on top of the pets
		if (!PlayerBall.dragging && !PlayerBall.thrown) {
			player.draw();
			drawPets();
		} else {
			drawPets();
			player.draw();
		}
		PooledEffect[] effectList = effects;
		for (PooledEffect effect : effectList) {
			if (effect.active) {
				effect.draw();
			}
		}
		if (LevelState.ballSprite != null) {
			LevelState.ballSprite.draw();
		}
		if ((PlayerBall.hoovering || PlayerBall.catching) && player.visible) {
			drawBob();
		}
	}

	/** The same as render(); LevelScreen2 calls it once as it opens. */
	public void draw() {
		render();
	}

	/**
	 * Writes the slot at effectIndex, then advances the index modulo 10, so after slot 9 the next
	 * call writes slot 0. Only the fields listed for the given type are set.
	 */
	public static void spawnEffect(float x, float y, int type) {
		effects[effectIndex].type = type;
		effects[effectIndex].active = true;
		effects[effectIndex].x = x;
		effects[effectIndex].y = y;
		effects[effectIndex].frame = 0.0f;
		switch (type) {
		case 0: {
			effects[effectIndex].velocityX = 50.0f;
			// Launched upward at 600 px/s with a 50 px/s drift; under PooledEffect's 1600 px/s²
			// gravity it peaks after 0.375 s, 112.5 px above the spawn point.
			effects[effectIndex].velocityY = -600.0f;
			effects[effectIndex].frames = sparkFrames;
			break;
		}
		case 3:
		case 7:
		case 8: {
			effects[effectIndex].velocityY = -80.0f;
			// spawnY lets update end the effect once it has risen 128 px, which takes 1.6 s at 80
			// px/s.
			effects[effectIndex].spawnY = y;
			break;
		}
		case 4: {
			effects[effectIndex].frames = popFrames;
			break;
		}
		}
		effectIndex = (effectIndex + 1) % effects.length;
	}

	public static void setScene(TileMap tileMap) {
		scene = tileMap;
	}

	/**
	 * Tests overlap in world coordinates with the view rectangle that starts at the camera;
	 * touching edges count as visible. For example, x = -40 with width 64 and cameraX 0 gives 24
	 * >= 0. A null object reports false.
	 */
	private boolean isOnScreen(GameObject object) {
		if (object == null) {
			return false;
		}

		return object.x + object.width >= cameraX && object.x <= cameraX + viewWidth &&
				object.y + object.height >= cameraY && object.y <= cameraY + viewHeight;
	}

	float wavePhase;
	float flickerPhase;
	private double angle;
	private float deltaX;
	private float deltaY;
	private float bobIndex;
	private float glowIndex;
	private int[] glowTable = new int[] { 0, 1, 2, 3, 3, 3, 2, 1 };
	public MainActivity activity;
	Random random;

	private float glowTime;
	private int pulseIndex;
	private final int edgeMargin;
	private final int cellSize;
	int orbitRadius;

	public static void updateCamera() {
		// Measures the gap between where the player should sit in the view and where it is, and
		// closes a quarter of it per call regardless of deltaTime. For example, cameraY 100,
		// viewOffsetY 200 and player.y 380 give -80, moving cameraY to 120, within minCameraY to
		// maxCameraY.
		cameraDeltaY = (cameraY + (float)viewOffsetY) - player.y;
		if (cameraDeltaY < 0.0f) {
			if (cameraY + -cameraDeltaY / 4.0f < maxCameraY) {
				cameraY += -cameraDeltaY / 4.0f;
			} else {
				cameraY = maxCameraY;
			}
		} else if (cameraY > cameraDeltaY / 4.0f + minCameraY) {
			cameraY -= cameraDeltaY / 4.0f;
		} else {
			cameraY = minCameraY;
		}
		// Inside the level width the camera eases toward the player's centre; outside it jumps to
		// player.x minus the offset. Both cases are then clamped.
		if (player.x > 0.0f && player.x < (float) (GameConfig.columns * 64)) {
			cameraDeltaX = (cameraX + (float)viewOffsetX) - player.centerX;
			cameraX -= cameraDeltaX / 4.0f;
		} else {
			cameraX = (int) player.x - viewOffsetX;
		}
		if (cameraX < minCameraX) {
			cameraX = minCameraX;
		} else if (cameraX > maxCameraX) {
			cameraX = maxCameraX;
		}
	}

	/**
	 * Moves the camera onto the player at once; only Y is clamped here, and X is clamped by the
	 * next updateCamera.
	 */
	public static void snapCamera() {
		cameraX = (int)player.centerX - viewOffsetX;
		cameraY = (int) player.y - viewOffsetY;
		if (cameraY > maxCameraY) {
			cameraY = maxCameraY;
		} else if (cameraY < minCameraY) {
			cameraY = minCameraY;
		}
	}

	private void initEffects() {
		if (ImageAssets.diamondAnim == null) {
			ImageAssets.diamondAnim = new Sprite(GameUtils.loadImage("takenDiamondsAnim.png"), 64, 64);
		}
		for (int index = 0; index < effects.length; ++index) {
			effects[index] = new PooledEffect(this);
		}
		effectIndex = 0;
	}

	public GameLevel(MainActivity gameActivity) {
		bobTable = new int[] { 0, 1, 2, 3, 2, 1 };
		random = new Random();
		glowTime = 999999.0f;
		edgeMargin = 2;
		cellSize = 8;
		activity = gameActivity;
		initEffects();
		// Radius of the ring where off-screen pets are marked; for example, a screen 800 wide
		// gives 368.
		orbitRadius = GameConfig.screenWidth / 2 - 32;
	}

	private void drawPets() {
		for (Enemy2 enemy : pets) {
			if (enemy.dead || !isOnScreen(enemy)) {
				// Off-screen pets are marked on a circle around the screen center while the radar is active
				if (!enemy.dead && LevelState.radarActive) {
					// The reference point is the horizontal screen centre on the screenHeight
					// line, made world-relative by adding the camera. A pet straight to the right
					// therefore gets angle 0.
					deltaX = enemy.centerX - (GameConfig.centerX + cameraX);
					deltaY = enemy.centerY - (GameConfig.screenHeight + cameraY);
					// The spot follows the direction, at most 230 above the reference line and at
					// most 166 below it.
					angle = Math.atan2(deltaY, deltaX);
					if (deltaY > 0.0f) {
						ImageAssets.radarSpot.drawCentered(GameConfig.centerX + (float) (orbitRadius * Math.cos(angle)), GameConfig.screenHeight + Math.min(166.0f, (float) (orbitRadius * Math.sin(angle))));
					} else {
						ImageAssets.radarSpot.drawCentered(GameConfig.centerX + (float) (orbitRadius * Math.cos(angle)), GameConfig.screenHeight - Math.min(230.0f, (float) -(orbitRadius * Math.sin(angle))));
					}
				}
			} else {
				enemy.draw();
			}
		}
	}

	/**
	 * While hurtTimer runs, the glow steps 3 entries a second, and the glue ground is hidden when
	 * the timer reaches zero, which stops update calling this. Otherwise it steps 10 a second,
	 * wrapping over 8 entries.
	 */
	private void updateGlow() {
		if (hurtTimer > 0) {
			hurtTimer -= GameConfig.deltaTime;
			glowIndex = (glowIndex + 3.0f * GameConfig.deltaTime) % glowTable.length;
			if (hurtTimer <= 0) {
				ImageAssets.glueGround.visible = false;
			}
		} else {
			glowIndex = (glowIndex + 10.0f * GameConfig.deltaTime) % glowTable.length;
		}
	}

	private void updateBob() {
		// Advances 20 steps a second modulo bobTable.length - 1 = 5, so (int) bobIndex stays in 0
		// to 4.
		bobIndex = (bobIndex + 20.0f * GameConfig.deltaTime) % (bobTable.length - 1);
		ImageAssets.hoverIcon.setFlipped(player.flipped);
	}

	private void drawBob() {
		ImageAssets.hoverIcon.drawOffset(player.centerX + PlayerBall.direction * 64 - cameraX, player.y + 86.0f - cameraY, bobTable[(int) bobIndex], 0);
	}

	private void updatePulse() {
		glowTime -= GameConfig.deltaTime * 8.0f;
		// Math.abs(Math.sin(...)) keeps the scale between 1 and 3; glowTime falls 8 per second, so
		// one pulse lasts pi / 8, about 0.39 s.
		ImageAssets.radarSpot.scale = 1.0f + (float) Math.abs(Math.sin(glowTime)) * 2.0f;
	}

	/**
	 * hoovering is cleared before objects update so it reflects only this frame. The camera moves last,
	 * after positions settle.
	 */
	public void update() {
		PlayerBall.hoovering = false;
		updateObjects();
		updateLayers();
		if (PlayerBall.hoovering || PlayerBall.catching) {
			updateBob();
		}
		if (ImageAssets.glueGround != null && ImageAssets.glueGround.visible) {
			updateGlow();
		}
		if (!PlayerBall.hoovering && !PlayerBall.catching) {
			SoundPlayer.stop(0);
		}
		LevelState.advanceCycle();
		updateCamera();
	}

	public void updateLayers() {
		// wavePhase grows 2 per second. zoom swings between 0.5 and 1.5, baseOffset between -1 and
		// 1, and the back layer takes the next backLayerTiles entry, minus one, every 0.5 s.
		wavePhase += 2.0f * GameConfig.deltaTime;

		TileMap.zoom = 0.5f + (float) Math.abs(Math.sin(wavePhase));
		TileMap.baseOffset = (float) Math.sin(wavePhase);
		scene.setTileAt(backLayer, GameConfig.backLayerTiles[(int)wavePhase % GameConfig.backLayerTiles.length] - 1);

		// On level 3 the front layer stays still. On other levels it steps one entry a second, and
		// lightOn is false for entries 0 to 2.
		if (GameConfig.currentLevel != 3) {
			flickerPhase += 1 * GameConfig.deltaTime;
			pulseIndex = (int) flickerPhase % GameConfig.frontLayerTiles.length;
			scene.setTileAt(frontLayer, GameConfig.frontLayerTiles[pulseIndex]);
			if (pulseIndex > 2) {
				lightOn = true;
			} else {
				lightOn = false;
			}
		}

		PooledEffect[] effectList = effects;
		for (PooledEffect effect : effectList) {
			if (effect.active) {
				effect.update();
			}
		}
	}

	public void updateObjects() {
		int index;
		// Platforms run first, so a platform that catches the player has set its position and
		// collision before player.updateFrame runs.
		for (index = 0; index < platforms.length; ++index) {
			platforms[index].updatePlatform();
		}
		player.updateFrame();
		for (index = 0; index < enemies.length; ++index) {
			if (!enemies[index].destroyed) {
				enemies[index].update();
			}
		}
		for (index = 0; index < pets.length; ++index) {
			if (!pets[index].dead) {
				pets[index].updateEnemy();
			}
		}
		if (LevelState.radarActive) {
			updatePulse();
		}
	}
}
