package com.alnoren.tibbylite;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.alnoren.engine.SoundPlayer;
import com.alnoren.engine.render.GameObject;
import com.alnoren.tibbylite.shop.AwardsScreen;
import com.alnoren.tibbylite.shop.LevelScreen2;

import java.util.Random;

/**
 * holds data for enemy object on screen, and methods for managing/updating them
 *
 */
public class EnemyAi {
	static GameObject sprite;
	/**
	 * The enemy being processed. Every method below reads it, so setTarget must run before update,
	 * and only one enemy is handled at a time.
	 */
	static Enemy target;
	
	// sprite frame definitions
	public static final int[] frameStill = {0};
	public static final int[] frameHop = {1, 2};
	public static final int[] frameAttack = {3, 4};
	public static final int[] frameIdle = {0};
	public static final int[] frameStun = {1};
	public static final int[] frameCharge = {2, 3};
	public static final int[] frameOpen = {0, 1};
	public static final int[] frameHurt = {0, 0, 1, 1};
	public static final int[] frameWindup = {2, 3};
	public static final int[] frameBlank = {0};
	public static final int[] frameSpin = {1, 2, 3, 2};
	
	/**
	 * Center of the current target enemy, not of the player. Refreshed at the start of each
	 * update.
	 */
	static float targetX, targetY;
	
	static Random random = new Random();
	
	/**
	 * creates new enemy object
	 */
	public static Enemy createEnemy(int type, int width, int height, int x, int y) {
		// x and y are tile indices and each tile is 64 pixels, so tile (3, 2) places most types at
		// pixel (192, 128).
		Bitmap image = null;
		Enemy enemy = null;
		
		switch(type) {
		case 36:
			image = GameUtils.loadImage("level1/musicalTree.png");
			enemy = new Enemy(image, width, height);
			enemy.setFrames(frameBlank);
			enemy.setPosition((x * 64) - 32, (y * 64) + 12);
			enemy.setDirection(1);
			enemy.hitBox = new Rect(0, 0, width, height);
			break;
		case 9:
			image = GameUtils.loadImage("nurserobot.png");
			enemy = new Enemy(image, width, height);
			enemy.setFrames(frameStill);
			enemy.range = 64;
			enemy.amplitude = 3;
			enemy.speed = 0;
			enemy.vertSpeed = 15;
			enemy.dashSpeed = 24;
			enemy.velX = enemy.speed;
			enemy.cooldownTime = 1;
			enemy.velY = 15;
			enemy.homeX = x * 64;
			enemy.homeY = y * 64;
			enemy.baseY = enemy.homeY;
			enemy.setPosition(x * 64, y * 64);
			// Double-size box that isPlayerInside centers on the sprite, so a 32x32 sprite gets a
			// 64x64 box.
			enemy.hitBox = new Rect(0, 0, width * 2, height * 2);
			enemy.cooldownTime = 3;
			break;
		case 39:
			image = GameUtils.loadImage("nurserobot.png");
			enemy = new Enemy(image, width, height);
			enemy.setFrames(frameHop);
			enemy.range = 64;
			enemy.amplitude = 3;
			enemy.speed = 0;
			enemy.vertSpeed = 15;
			enemy.dashSpeed = 24;
			enemy.velX = enemy.speed;
			enemy.velY = 15;
			enemy.homeX = x * 64;
			enemy.homeY = y * 64;
			enemy.baseY = enemy.homeY;
			enemy.setPosition(x * 64, y * 64);
			enemy.hitBox = new Rect(0, 0, width * 2, height * 2);
			enemy.cooldownTime = 2;
			// Type 39 keeps its aggro, so it keeps its lowered bob line when a dash is abandoned.
			// Type 9 resets instead.
			enemy.keepsAggro = true;
			break;
		case 8:
			image = GameUtils.loadImage("level2/cloud.png");
			enemy = new Enemy(image, width, height);
			enemy.setFrames(frameIdle);
			enemy.range = 192;
			enemy.speed = 24;
			enemy.velX = enemy.speed;
			enemy.homeX = x * 64;
			enemy.setPosition(x * 64, (y * 64) + 12);
			enemy.animSpeed = 10;
			break;
		case 38:
			image = GameUtils.loadImage("level2/tornado.png");
			enemy = new Enemy(image, width, height);
			enemy.speed = 24;
			enemy.range = 128;
			enemy.velX = enemy.speed;
			enemy.cooldownTime = 3;
			enemy.homeX = x * 64;
			enemy.setFrames(frameHurt);
			enemy.setPosition(x * 64, (y * 64) + 12);
			enemy.animSpeed = 10;
			break;
		default:
			break;
		}
		enemy.type = type;
		return enemy;
	}
	
	/**
	 * Runs one frame for the enemy given to setTarget: type logic first, then movement scaled by
	 * frame time, then animation.
	 */
	public static void update() {
		// cache the enemy's center and run its state machine
		targetX = target.left + target.halfWidth;
		targetY = target.top + target.halfHeight;
		
		switch(target.type) {
		case 8:
			updateCloud();
			break;
		case 9:
			updateNurseRobot();
			break;
		case 39:
			updateNurseRobot();
			break;
		case 38:
			updateTornado();
			break;
		case 36:
			updateMusicalTree();
			break;
		}
		
		// move enemy
		target.moveBy(target.velX * GameConfig.deltaTime, target.velY * GameConfig.deltaTime);

		// animate enemy
		if(target.frameTimer <= 0) {
			target.nextFrame();
			target.frameTimer = target.frameInterval;
		}
		else target.frameTimer -= target.animSpeed * GameConfig.deltaTime;
	}

	public static void setTarget(Enemy newTarget) {
		target = newTarget;
	}

	/**
	 * Heading and speed flip together. The sprite direction takes the opposite sign of facing, and
	 * clouds never flip their image.
	 */
	public static void turnAround() {
		target.facing *= -1;
		target.velX *= -1;
		
		switch(target.type) {
		default:
			target.setDirection((target.facing == -1) ? 1 : -1);
			break;
		case 8:
			break;
		}
	}
	
	/**
	 * update state for enemy type "tornado"
	 */
	private static void updateTornado() {
		switch(target.state) {
		case 0:
			faceTarget();
			checkTileCollision();

			// if animation is finished, pause before enemy can act again
			if(target.pauseTimer <= 0) {
				// randomly start a dash
				if(random.nextInt(500) < 1) {
					target.state = 1;
					target.stateTimer = 5;
					target.setFrames(frameWindup);
					target.velX = target.speed * 2 * target.facing;
				}
			}
			else target.pauseTimer -= GameConfig.deltaTime;
			break;
		case 1:	
			target.stateTimer -= GameConfig.deltaTime;
			
			faceTarget();
			checkTileCollision();
			
			// Player contact is checked only while dashing.
			if(target.stateTimer < 0) {
				target.setFrames(frameHurt);
				target.state = 0;
				target.pauseTimer = 5;
				target.velX = target.speed * target.facing;
			}
			else {
				if(!PlayerBall.invulnerable && !LevelScreen2.restarting) checkPlayerContact();
			}
			break;
		case 2:
			// recover after hitting the player
			target.timer -= GameConfig.deltaTime;

			faceTarget();
			checkTileCollision();
			
			// if pause time is over, move again
			if(target.timer <= 0) {
				target.setFrames(frameHurt);
				target.state = 0;
				target.pauseTimer = 5;
				// Shown again here because checkPlayerContact hid it on the hit.
				target.setVisible(true);
				target.velX = target.speed * target.facing;
			}
			break;
		}
	}
	
	/**
	 * update state for enemy type "cloud"
	 */
	private static void updateCloud() {
		// turn around
		if(Math.abs(targetX - target.homeX) > target.range) turnAround();
		
		// The range check above runs on every update, in every state, before the state logic.
		switch(target.state) {
		case 0:
			// if animation is finished, pause before enemy can act again
			if(target.pauseTimer <= 0) {
		
				// randomly start getting ready to charge
				if(random.nextInt(300) < 1) {
					// One chance in 300 per update to prepare, then one in 200 per update to
					// charge.
					target.state = 1;
					target.setFrames(frameStun);
				}
			}
			else target.pauseTimer -= GameConfig.deltaTime;

			break;
		case 1:			
			// randomly start charging
			if(random.nextInt(200) < 1) {
				target.timer = 3;
				target.setFrames(frameCharge);
				target.state = 2;
				// The charge holds still for timer 3 and checks contact the whole time.
				target.velX = 0;
				SoundPlayer.play(SoundPlayer.soundCharge);
			}
			break;
		case 2:
			// check collisions
			if(!PlayerBall.invulnerable && !LevelScreen2.restarting) checkPlayerContact();

			target.timer -= GameConfig.deltaTime;
	
			// if pause time is over, move again
			if(target.timer <= 0) {
				target.setFrames(frameIdle);
				target.state = 0;
				target.pauseTimer = 3;
				target.velX = target.speed * target.facing;
			}
			break;
		// State 6 follows a hit on the player. It uses the same countdown as a charge but has no
		// contact check.
		case 6:
			target.timer -= GameConfig.deltaTime;
	
			// if pause time is over, move again
			if(target.timer <= 0) {
				target.setFrames(frameIdle);
				target.state = 0;
				target.pauseTimer = 3;
				target.velX = target.speed * target.facing;
			}
			break;
		}
	}
	
	/**
	 * update for enemy of type "musical tree"
	 */
	private static void updateMusicalTree() {		
		switch(target.state) {
		case 0:			
			// One chance in 50 per update to spin for waitTimer 4.
			if(random.nextInt(50) < 1) {
				target.state = 3;
				target.waitTimer = 4;
				target.setFrames(frameSpin);
			}
			break;
		case 3:		
			target.waitTimer -= GameConfig.deltaTime;
			
			if(target.waitTimer <= 0) {
				target.setFrames(frameBlank);
				target.pauseTimer = 6;
				target.state = 4;
			}
			else {
				// Contact is skipped while the player is stunned, has won, wears earplugs, is in
				// state 15, or the level is restarting.
				if(PlayerBall.state != 15 && !PlayerBall.stunned && 
						!PlayerBall.lifeLost && !LevelState.earplugsActive && 
						!LevelScreen2.restarting) { 
					checkPlayerContact();
				}
			}
			break;
		case 4:
			target.pauseTimer -= GameConfig.deltaTime;
			
			if(target.pauseTimer < 0) target.state = 0;
			break;
		}
	}

	/**
	 * update for enemy of type "nurse robot"
	 */
	private static void updateNurseRobot() {
		switch(target.state) {
		case 0:		
			// bob up and down until the player comes close
			steerVertical();
			checkPlayerAggro();
			break;
		case 1:
			// after the delay, dash at the player if he is at the same height
			if(target.timer < 0) {
				// Dashes only if the player is within 64 pixels above or below. Otherwise it goes
				// back to bobbing.
				if((GameLevel.player.y < target.y + 64) && (GameLevel.player.y > target.y - 64)) {
					target.velY = 0;
					target.state = 2;
					target.setFrames(frameAttack);
					target.facing = (GameLevel.player.x > targetX) ? 1 : -1;
					target.velX = target.dashSpeed * target.facing;
					target.setDirection(target.facing);
				}
				else {
					target.state = 0;
					// Type 9 undoes the doubled bob speed and lowered line set on aggro. Type 39
					// keeps them.
					if(!target.keepsAggro) {
						target.velY /= 2;
						target.setFrames(frameStill);
						target.baseY = target.homeY;
					}
				}
			}
			else {
				target.timer -= GameConfig.deltaTime;
				steerVertical();
			}
			break;
		case 2:
			// Adds dashSpeed on each update until speed passes 320. From 24 that takes 14 steps
			// and ends at 336, because the last add starts from 312.
			if(((target.velX > 0) && (target.velX < 320)) || 
					((target.velX < 0) && target.velX > -320)) {
				target.velX += target.dashSpeed * target.facing;
			}
			
			checkTileCollision();
			if(!PlayerBall.invulnerable && !LevelScreen2.restarting) checkPlayerContact();
			break;
		case 5:
			// Flagged and also moved off screen, so it no longer overlaps the player.
			target.destroyed = true;
			target.alive = false;
			target.velX = 0;
			target.setPosition(-100.0F, -100.0F);
			break;
		}
	}
	
	/**
	 * check for collision between this enemy and map tiles
	 */
	private static void checkTileCollision() {
		switch(target.type) {
		case 9:
		case 39:
			// x and y must lie inside the map, because the pixel position divided by 64 indexes
			// collisionMap directly.
			if(GameConfig.tiles[(int) target.x / 64][(int) target.y / 64] == 1) {
				GameLevel.spawnEffect(target.x, target.y, 4);
				target.state = 5;
				SoundPlayer.play(SoundPlayer.soundExplosion);
				AwardsScreen.attacks++;
			}
			break;
		case 38:
			// Looks one tile ahead in the facing direction, so the tornado turns before it enters
			// a solid tile.
			if(GameConfig.tiles[(int) target.x / 64 + target.facing][(int) target.y / 64] == 1) {
				turnAround();
			}
			break;
		}
	}

	/**
	 * turn the enemy back toward its home position once it leaves its range
	 */
	private static void faceTarget() {
		// targetX is the enemy's own center, so this keeps it near homeX. Inside the range the
		// velocity is left as it is.
		if(targetX > target.homeX + target.range) {
			target.velX = -target.speed;
			target.facing = -1;
		} 
		else if(targetX < target.homeX - target.range) {
			target.velX = target.speed;
			target.facing = 1;
		} 

		switch(target.type) {
		default:
			target.setDirection((target.facing == -1) ? 1 : -1);
			break;
		case 8:
			break;
		}
	}

	/**
	 * check player's proximity to enemies w/ vision
	 */
	private static void checkPlayerAggro() {
		switch(target.type) {
		case 39:
			// Triggers when the player is up to 192 pixels below and within 320 horizontally. Type
			// 9 also needs the player to be catching.
			if(!PlayerBall.invulnerable && ((GameLevel.player.y < target.y + 192) && (GameLevel.player.y > target.y) && Math.abs(GameLevel.player.x - target.x) < 320)) {
				target.state = 1;
				target.timer = target.cooldownTime;
				target.baseY = target.homeY + 32;
			}
			break;
		case 9:
			if(PlayerBall.catching && !PlayerBall.invulnerable && ((GameLevel.player.y < target.y + 192) && (GameLevel.player.y > target.y) && Math.abs(GameLevel.player.x - target.x) < 320)) {
				target.velY *= 2;
				target.state = 1;
				target.setFrames(frameHop);
				target.timer = target.cooldownTime;
				target.baseY = target.homeY + 32;
			}
			break;
		}			
	}

	/**
	 * check for collision between player and enemies 
	 */
	private static void checkPlayerContact() {
		switch(target.type) {
		case 9:
		case 39:
			if(isPlayerInside()) {
				GameLevel.player.hitEnemy = target; 
				target.state = 5;
				SoundPlayer.play(SoundPlayer.soundExplosion);
				GameLevel.player.hitObstacle(target.type);
				GameLevel.spawnEffect(target.x, target.y, 4);
			}
			break;
		case 8:
			if((Math.abs(GameLevel.player.x - targetX) < 70) && (GameLevel.player.y > targetY) && GameLevel.player.y < (targetY + 64)) {									
				GameLevel.player.hitEnemy = target; 
				SoundPlayer.playLoop(1);
				
				// set stun pause time
				// set state
				if(target.timer < 1) target.timer = 3;
				GameLevel.player.hitObstacle(target.type);
				target.state = 6;
			}
			break;
		case 36:
			if((Math.abs(GameLevel.player.x - targetX) < 128) && (Math.abs(GameLevel.player.y - targetY) < 64)) {
				// Hands the spin time still left to the player.
				PlayerBall.minWaitTime = target.waitTimer;
				GameLevel.player.hitObstacle(target.type);
			}
			break;
		case 38:
			if((Math.abs(GameLevel.player.x - targetX) < 64) && (Math.abs(GameLevel.player.y - targetY) < 32) && // if collision occurs while we're not paused 
					!PlayerBall.dying && !PlayerBall.invulnerable && PlayerBall.velocityY > -373.0F) {
				GameLevel.player.hitEnemy = target; 
				GameLevel.player.hitObstacle(target.type);
				target.setVisible(false);
				target.state = 2;
				
				SoundPlayer.playLoop(2);
	
				// set stun pause time
				target.timer = target.cooldownTime;
				PlayerBall.stopped = true;
				target.stateTimer = 5;
			}
			break;
		}		
	}

	/**
	 * checks whether the player is inside this enemy's hit box
	 */
	private static boolean isPlayerInside() {
		// Offset by half the sprite size, so a double-size box is centered on the sprite.
		target.hitBox.offsetTo((int) target.left - target.halfWidth, (int) target.top - target.halfHeight);
		return(target.hitBox.contains((int) GameLevel.player.getCenterX(), (int) GameLevel.player.getCenterY()));
	}
	
	private static void steerVertical() {
		// Reverses only outside baseY plus or minus amplitude. Inside that band velY keeps its
		// sign, giving a bob of about twice the amplitude.
		if(targetY > target.baseY + target.amplitude) {
			target.velY = -target.vertSpeed;
		}
		else if(targetY < target.baseY - target.amplitude) {
			target.velY = target.vertSpeed;
		}
	}
	
}
