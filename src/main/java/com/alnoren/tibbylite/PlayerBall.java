/*
 * Drives the player sprite on a grid of 64-pixel tiles. Each frame, updateFrame reads the latest
 * swipe or tap, collects pickups and spike hits from GameConfig.tiles, runs the handler for the
 * current state, then applies velocity, gravity and landing before advancing the animation. Nearly
 * all movement state lives in static fields shared with LevelState, LevelScreen2 and GameLevel,
 * and the integer state picks the handler. setState and a few direct writes change state, and most
 * record previousState so updateSwipeState can resume walking, skating or standing afterwards.
 * Falls are started and ended by writing the inverted gravity field.
 */
package com.alnoren.tibbylite;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.alnoren.engine.SoundPlayer;
import com.alnoren.engine.render.GameObject;
import com.alnoren.tibbylite.shop.AwardsScreen;
import com.alnoren.tibbylite.shop.LevelScreen2;

public class PlayerBall extends GameObject {
	public static int velocityX;
	public static float velocityY;
	/**
	 * Net downward acceleration is 800 - gravity per unit of deltaTime (400 - gravity / 2 with a
	 * jetpack), so 800 keeps the current vertical speed and 0 makes the player fall; jump and
	 * landOnTile treat gravity > 0 as being supported.
	 */
	public static float gravity;
	/**
	 * Picks the handler updateState runs each frame; a value with no case there, such as 7, does
	 * nothing, and 16 runs the empty idleHit.
	 */
	public static int state;
	/**
	 * Read by updateSwipeState: 2 resumes walking, 8 resumes skating, and anything else stands the
	 * player through moveFacing.
	 */
	public static int previousState;
	private MotionEvent touchEvent;
	public static int hitType;

	public static float accelX;
	public static float accelY;

	//states
	public static boolean walking;
	public static boolean frozen;
	public static boolean falling;
	public static boolean catching;
	public static boolean thrown;
	public static boolean onGround;
	public static boolean launched;
	public static boolean spinning;
	public static boolean pushing;
	public static boolean pulled;
	public static boolean stopped;
	public static boolean onPlatform;
	public static boolean animating;
	public static boolean hoovering;
	public static boolean stunned;
	public static boolean lifeLost;
	public static boolean dying;
	public static boolean invulnerable;
	public static boolean sliding;
	/** Hanging on a twig (state 6). */
	public static boolean dragging;
	public static boolean boosted;
	public static boolean bouncing;
	/** Set when the stage ends, lifeLost or lost. */
	public boolean failed;
	public boolean finished;
	public static float spinTimer;
	public static int lastRow;

	private int frontTile;

	public static float touchX;
	public static float touchY;

	public static int jumpSpeed;
	public static int targetSpeed;

	public static int hitSpeedX;
	public static int hitSpeedY;

	public static int stunSpeedX;
	public static int stunSpeedY;

	/**
	 * Starts empty and is filled with wallJumpFrames by tryWallJump before setState(12) indexes
	 * it.
	 */
	public static int[] wallTileFrames = new int[0];
	public static int[] landFrames = {21, 21, 21, 20, 19};
	/**
	 * Added to the pushed tile's top in updatePush, indexed by (int) pushTimer from 0 to 3.
	 */
	public static final int[] offsetTable = {66, 66, 66, 10};
	public static final int[] framePush = {11, 11, 11, 12};
	public static final int[] wallJumpFrames = {19, 19, 19, 20};
	public static int animSpeed = 20;

	//animation frame tables
	public static int[] frameNormal = {0, 1, 2, 3, 0, 3, 4, 5};
	public static final int[] frameDrag = {7};
	public static final int[] frameHook = {8, 7, 9, 7};
	public static final int[] frameFall = {10};
	public static final int[] frameThrow = {13};
	public static final int[] frameStick = {14, 15, 16, 17};
	public static final int[] frameIdle = {18, 19, 20, 20, 21, 21};
	public static final int[] frameHit = {22, 23, 24, 24, 25, 26, 27, 27};
	public static final int[] frameBounce = {29, 30, 31, 32, 33};
	public static final int[] frameSpin = {30, 31, 32, 33};
	public static final int[] frameSlide = {10, 10, 10, 10, 10, 10};
	public static final int[] frameStun = {34, 35, 36, 37, 38, 39, 40, 39, 38, 39, 40, 39, 38};
	public static final int[] frameWin = {37};
	public static int[] frameSoporific;
	public static int[] frameGlue;

	public static int[] frameSeqA = {0, 1, 0, 1, 0, 1, 0, 1};
	public static int[] frameSeqB = {0, 3, 0, 3, 0, 3, 0, 3};
	public static int[] frameSeqC = {0, 1, 2, 3, 0, 3, 4, 5};

	public static final int[] frameJump = {48, 49, 50, 51, 52, 53};
	public static final int[] frameRoll = {41, 42, 43, 44, 45, 46, 47};
	public static final int[] frameCollide = {0, 1, 2, 1, 0, 3, 4, 3};
	public static final int[] frameHalt = {52, 53};
	public static final int[] frameStart = {41, 42, 43, 44, 45, 46, 47};
	public static final int[] frameLaunch = {48, 49, 50, 51};
	public static final int[] frameRise = {54};

	/**
	 * Counted down by updateLaunch; setState(11) loads it with at least 2.
	 */
	public static float dropTimer;
	private float animTimer;
	private int leftFoot;
	private int rightFoot;
	private int hitTileX;
	private int hitTileY;
	/**
	 * Remaining catch time, loaded from catchTime and counted down in updateCatch.
	 */
	float catchTimer;

	public int footRow;
	public int wallJumpSpeedX;
	int tileValue;
	public int tileColumn;
	public int tileRow;

	public static int maxSpeed = 400;
	public static int knockSpeedX = 96;
	public static int knockSpeedY = 200;
	public static int walkSpeed = 144;
	public static int walkAccel = 8;
	public static int dashAccel = 32;
	public static int dashMaxSpeed = 240;
	public static int dragJumpSpeed = 264;
	public static int dragOffset = 48;
	private int launchFrame;
	public static int direction;
	public static int dragDirection;
	public int facing;
	public static float minWaitTime;
	public static int knockback;
	public static float bounceTimer;
	public Enemy hitEnemy;
	public Enemy2 hitPet;

	/**
	 * Set by setCollision and read by updateMoveSpeed while onPlatform is true.
	 */
	public static MovingPlatform currentCollision;

	public static int footOffset;

	static int screenWidth;
	static int screenHeight;

	public static double deltaX;
	public static double deltaY;

	private double touchAngle;

	private boolean playingRise;

	private float pushTimer;

	MainActivity mainActivity;

	/**
	 * Frame rates chosen by updateAnimTimer for slow, medium and fast walking.
	 */
	private final float speedLow = 5;
	private final float speedMid = 9;
	private final float speedHigh = 14;
	private float animRate = 9.0f;

	public float catchTime = 1.3f;

	/**
	 * Writes state directly instead of calling setState, so the first updateCatch pass (catching
	 * still false) does the setup.
	 */
	public static void startCatch() {
		PlayerBall.stopped = true;
		PlayerBall.state = 5;
	}

	public static void addLife() {
		GameConfig.livesLeft++;
	}

	/**
	 * Starts in state 1 facing right with gravity 800, so the player is supported and not
	 * accelerating vertically; the sprite's width and height are stored in screenWidth and
	 * screenHeight.
	 */
	public PlayerBall(Bitmap image, int width, int height, MainActivity context) {
		super(image, width, height);
		state = 1;
		setAnimation(frameIdle);
		mainActivity = context;
		setDirection(1);
		screenWidth = width;
		screenHeight = height;

		centerX = width / 2;
		centerY = height / 2;
		direction = 1;
		facing = 1;
		gravity = 800.0f;
	}

	//main update method
	public void updateFrame() {

		//update the tile position
		tileColumn = (int) (midX / 64.0f);

		// The int cast truncates toward zero, so negative positions need one subtracted: posY -10
		// gives (int)(-0.16) = 0, corrected to row -1.
		if (posY >= 0) {
			tileRow = (int) (posY / 64.0f);
		} else {
			tileRow = (int) (posY / 64.0f) - 1;
		}

		// Input runs first, so a swipe's state change is seen by checkTiles and the state handler
		// in the same frame; updatePosition then moves by whatever velocity the handlers left.
		handleTouch();
		checkTiles();

		if (LevelState.jetpackCharges > 0) {
			updateJetpack();
		}

		updateState();
		updatePosition();

		// While pushing, updatePush drives frameIndex from pushTimer, so the regular animation
		// timer is paused.
		if (!pushing) {
			updateAnimTimer();
		}

		//play the rest of the wall tile animation after a push
		if (playingRise) {
			// playingRise is set when a push ends or a hit interrupts one; with pushTimer back at
			// 0, the five landFrames play at animSpeed 20 per unit, about 0.25 units, on the
			// pushed tile.
			if (pushTimer >= landFrames.length) {
				playingRise = false;
			} else {
				GameLevel.scene.setTile(hitTileX, hitTileY, landFrames[(int) pushTimer]);
				pushTimer += animSpeed * GameConfig.deltaTime;
			}
		}
	}

	//collect items and check spikes on the tiles under the player
	public void checkTiles() {

		// Only rows 0 and up are read, so a player above the map collects nothing. Both the row at
		// tileRow and the row below are checked, and only the lower row reacts to tile 5.
		if (tileRow > -1) {

			tileValue = GameConfig.tiles[tileColumn][tileRow];

			switch (tileValue) {
			case 4:
				collectMoney(tileRow);
				break;
			case 10:
				collectOneUp(tileRow);
				break;
			case 101:
				collectItem(tileRow);
				break;
			}

			if (tileRow >= -1) {
				tileValue = GameConfig.tiles[tileColumn][tileRow + 1];

				switch (tileValue) {
				case 4:
					collectMoney(tileRow + 1);
					break;
				case 5:
					// hitObstacle(0) reaches its default branch and sets state 15; updateHit then
					// knocks the player back into state 18, which costs a life. Excluding state 15
					// keeps a hit in progress from being restarted every frame.
					if (GameLevel.lightOn && !LevelState.antispikesActive && state != 15) {
						hitObstacle(0);
					}
					break;
				case 10:
					collectOneUp(tileRow + 1);
					break;
				case 101:
					collectItem(tileRow + 1);
					break;
				}
			}
		}
	}

	/**
	 * Runs in state 18 while frameHit plays; at its last index (7) the hit ends. Unless
	 * LevelScreen2.gameState is 7, bounceTimer 60 grants invulnerability that updateAnimTimer
	 * drains at 10 per unit, about 6 units of blinking.
	 */
	public void updateBounce() {
		//end bounce anim
		if (frameIndex == frameHit.length - 1) {
			stopped = false;
			lifeLost = false;
			animating = true;
			if (LevelScreen2.gameState != 7) {
				bounceTimer = 60.0f;
				invulnerable = true;
			}
			setState(1);

		} else {
			checkWall();
		}
	}

	/**
	 * Runs in state 19 while frameStun plays its 13 frames; at index 12 it switches to frameWin
	 * and clears dying, but it never calls setState, so state stays 19 until other code changes
	 * it.
	 */
	public void updateDrop() {
		if (frameIndex == frameStun.length - 1) {
			stopped = false;

			// Both branches choose frameWin; only outside game mode 2 and when not falling is the
			// horizontal speed also dropped.
			if (GameConfig.gameMode == 2 || falling) {
				setAnimation(frameWin);
			} else {
				velocityX = 0;
				setAnimation(frameWin);
			}

			dying = false;
		} else {
			checkWall();
		}
	}

	//update the animation timer and the blinking after a hit
	public void updateAnimTimer() {

		// Counts invulnerability down and turns the sprite visible again when it runs out, so
		// blinking never leaves it hidden.
		if (bounceTimer > 0) {
			bounceTimer -= GameConfig.deltaTime * 10.0f;
			if (bounceTimer <= 0) {
				visible = true;
				invulnerable = false;
			}
		}

		// animTimer counts down from 1 at animRate per unit of deltaTime, so animRate is the
		// frame rate. A value of 14 steps the animation 14 times as fast as 1.
		if (animTimer <= 0) {

			//the walk animation speed depends on the current speed
			switch (state) {

			// Walk animation rate follows speed: |velocityX| 40 gives 5, 60 gives 9, 100 gives 14.
			// State 8 keeps whatever rate was last set, and every other state uses 10; the chosen
			// rate applies to the next countdown.
			case 2:

				if (Math.abs(velocityX) < 50) {
					animRate = speedLow;
				} else if (Math.abs(velocityX) < 76) {
					animRate = speedMid;
				} else {
					animRate = speedHigh;
				}

				break;
			case 8:

				break;
			default:
				animRate = 10;
			}

			// Toggling visibility on each animation step makes the player blink while bounceTimer
			// runs.
			if (bounceTimer > 0) {

				visible = !visible;
			}

			nextFrame();

			animTimer = 1.0f;
		} else {
			animTimer -= animRate * GameConfig.deltaTime;

		}
	}

	/**
	 * Called once per frame after input; many handlers call setState or write state, so next
	 * frame's handler may differ.
	 */
	public void updateState() {

		switch (state) {

		case 1:
			moveFacing(facing);
			break;
		case 2:
			updateWalk();
			break;
		case 3:
			// The first call sets thrown, so every later call in state 3 takes jump's airborne
			// branch, which checks walls and waits for a landing.
			jump(-jumpSpeed, 0);
			break;
		case 4:
			updateFall();
			break;
		case 5:
			updateCatch();
			break;
		case 6:
			// Passes the static dragDirection, so startDrag's argument always matches and it only
			// checks whether the twig continues; a release sets dragDirection to 0, canDragTo(0)
			// returns false, and the hang ends with gravity 0 so the player falls.
			startDrag(dragDirection);
			break;
		case 8:
			stopIfBlocked(facing);
			break;
		case 9:
			updateSpin();
			break;
		case 10:
			updateItemUse();
			break;
		case 11:
			updateLaunch();
			break;
		case 12:
			updatePush();
			break;
		case 15:
			updateHit();
			break;
		case 16:
			idleHit();
			break;
		case 18:
			updateBounce();
			break;
		case 19:
			updateDrop();
			break;
		default:
			break;
		}
	}

	/**
	 * pushTimer rises by 20 per unit and the push ends at 3.6, so (int) pushTimer stays 0 to 3 and
	 * fits the four-entry wallTileFrames and offsetTable; the push lasts about 0.18 units.
	 */
	public void updatePush() {

		pushTimer += animSpeed * GameConfig.deltaTime;
		if (pushTimer >= 3.6) {

			stopped = false;
			pushing = false;
			animating = true;
			accelX = 0;

			GameLevel.scene.setTile(hitTileX, hitTileY, wallTileFrames[0]);

			// setState(12) left thrown false and gravity 800, so this call passes the guard in
			// jump. wallJumpSpeedX is 0 from tryWallJump, so the horizontal speed is kept.
			jump(-560, velocityX + wallJumpSpeedX);
			playingRise = true;
			pushTimer = 0;
			SoundPlayer.play(SoundPlayer.yell);
		} else {

			checkWall();

			GameLevel.scene.setTile(hitTileX, hitTileY, wallTileFrames[(int) (pushTimer)]);

			//offset the sprite to follow the pushed tile
			setPosition(posX, hitTileY * 64 - footOffset + offsetTable[(int) (pushTimer)]);

			// framePush follows pushTimer directly only when the push started from a jump with no
			// jetpack running; otherwise the frame stays put, since the animation timer is paused.
			if (previousState == 3 && LevelState.jetpackCharges <= 0) {
				frameIndex = (int) pushTimer;
			}
		}
	}

	/**
	 * The first pass freezes the player in frameStick, cancels any jetpack and loads catchTimer;
	 * later passes count down and release.
	 */
	public void updateCatch() {
		if (!catching) {
			PlayerBall.stopped = true;
			LevelState.jetpackCharges = 0;
			walking = false;
			onGround = false;
			setAnimation(frameStick);
			if (GameConfig.gameMode != 2) {
				velocityX = 0;
			}
			// The catch lasts catchTime (1.3), counted down by deltaTime.
			catchTimer = catchTime;
			catching = true;

			if (LevelState.engine3Active) {
				animating = true;
			} else {
				animating = false;
			}
		} else {

			if (GameConfig.gameMode == 2) {
				// velocityX is an int, so the slowdown truncates: 100 becomes 95, and 1 becomes 0
				// because 1 / 1.05 is 0.95.
				velocityX = (int) (velocityX / 1.05);
			}

			catchTimer -= GameConfig.deltaTime;
			checkWall();
			if (catchTimer < 0) {
				catching = false;
				PlayerBall.stopped = false;
				if (GameConfig.gameMode != 2) {
					// A direct write instead of setState(1); onGround was cleared during setup, so
					// next frame's moveFacing resets the animation and speed.
					PlayerBall.state = 1;
				} else {
					setState(8);
				}

			}
		}
	}

	/**
	 * Runs before updateState while charges remain. Each frame adds dashAccel 32 in the current
	 * direction, so from rest the speed reaches the 240 cap on the eighth frame; the clamp uses
	 * direction's sign. When charges run out the player switches to state 8.
	 */
	private void updateJetpack() {

		LevelState.jetpackCharges -= GameConfig.deltaTime;
		velocityX += dashAccel * direction;

		if (Math.abs(velocityX) > dashMaxSpeed) {
			velocityX = dashMaxSpeed * direction;
		}

		if (LevelState.jetpackCharges <= 0) {

			setState(8);

		}

		checkWall();
	}

	/**
	 * Frames advance only when animTimer runs out, so frameIndex can stay on the launch frame for
	 * several updates; spinning makes each launch happen once. Stunning and snow balls launch at
	 * launchFrame, soporific balls halfway through, others on the last frame, which always ends
	 * the spin.
	 */
	public void updateSpin() {
		switch (LevelState.activeBallType) {

		case R.array.stunning_balls:
		case R.array.snowballs:
			if (frameIndex == launchFrame && !spinning) {
				LevelState.launchBall();
				spinning = true;
				checkWall();
			} else if (frameIndex == frames.length - 1) {
				PlayerBall.stopped = false;
				spinning = false;
				updateSwipeState();
			}
			break;
		case R.array.soporific_balls:
			if (frameIndex == frames.length / 2 && !spinning) {
				LevelState.launchBall();
				spinning = true;
				checkWall();
			} else if (frameIndex == frames.length - 1) {
				PlayerBall.stopped = false;
				spinning = false;
				updateSwipeState();
			}
			break;

		default:
			if (frameIndex == frames.length - 1) {
				PlayerBall.stopped = false;
				LevelState.launchBall();
				updateSwipeState();
			}
			break;
		}
	}

	//return to the movement state that was active before
	private void updateSwipeState() {

		// Ends a spin, jump or platform landing by returning to the state previousState holds.
		switch (PlayerBall.previousState) {

		case 1:
			moveFacing(facing);
			break;
		case 2:
			setState(2);

			break;
		case 8:
			setState(8);

			break;
		default:
			moveFacing(facing);
		}

	}

	/**
	 * Ignored while invulnerable or while LevelScreen2.restarting. Most types only set state 15
	 * and leave the reaction to updateHit next frame; 9 and 39 knock the player straight into
	 * state 18, and 36 launches instead. Types 8, 9, 38 and 39 dereference hitEnemy, and 27 to 29
	 * rely on hitPet in updateHit.
	 */
	public void hitObstacle(int hitType) {

		// Hits are dropped while invulnerable, which updateBounce sets and updateAnimTimer clears when
		// bounceTimer runs out.
		if (!invulnerable && !LevelScreen2.restarting) {
			PlayerBall.hitType = hitType;
			switch (hitType) {

			case 8:
				stopped = true;
				PlayerBall.state = 15;
				hoovering = false;
				break;

			case 9:
			case 39:

				stopped = true;
				stunned = false;

				SoundPlayer.stop(2);
				SoundPlayer.stop(1);
				SoundPlayer.stop(3);
				LevelState.jetpackCharges = 0;
				// Turns the player against the enemy's facing and pushes him along it: an enemy
				// facing 1 gives direction -1 and velocityX = stunSpeedX.
				direction = hitEnemy.facing * -1;
				facing = direction;
				setDirection(direction);
				velocityX = -stunSpeedX * direction;
				velocityY = -stunSpeedY;

				accelX = 0;
				accelY = 0;
				dropTimer = 0;
				hoovering = false;
				onGround = false;
				thrown = false;
				walking = false;
				dragging = false;
				spinning = false;
				catching = false;
				onPlatform = false;
				launched = false;
				dying = false;

				accelX = 0;
				accelY = 0;
				setState(18);

				break;
			case 27:
			case 28:
			case 29:

				stopped = true;
				GameLevel.spawnEffect(midX, posY + 32, 10);
				PlayerBall.state = 15;
				hoovering = false;
				catching = false;
				AwardsScreen.ninjaAttacks--;
				break;

			case 36:

				// A launch is not restarted while one is running or during a push.
				if (!pushing && !launched) {
					PlayerBall.hoovering = false;
					PlayerBall.catching = false;
					setState(11);
				}

				break;

			case 38:

				stopped = true;
				setPosition(hitEnemy.posX - 32, posY);
				PlayerBall.state = 15;
				hoovering = false;
				break;

			default:
				stopped = true;
				launched = false;
				dropTimer = 0;
				SoundPlayer.play(SoundPlayer.hit);
				PlayerBall.state = 15;
				hoovering = false;
				dying = false;
				break;
			}
		}

	}

	/**
	 * A skate continues until checkWall stops it at a solid tile or the map edge, and the player
	 * then stands.
	 */
	public void stopIfBlocked(int direction) {

		if (checkWall()) {

			moveFacing(facing);
		}

	}

	/**
	 * Walking keeps the speed walk() set; only a wall or the map edge zeroes it and returns to
	 * standing.
	 */
	public void updateWalk() {

		if (checkWall()) {

			moveFacing(facing);
		}

	}

	/**
	 * When dropTimer runs out the launch ends, the player stands facing direction, and the loop
	 * sound started by setState(11) stops.
	 */
	public void updateLaunch() {

		checkWall();

		dropTimer -= GameConfig.deltaTime;

		if (dropTimer <= 0) {

			PlayerBall.launched = false;
			PlayerBall.stopped = false;
			moveFacing(direction);
			animating = true;
			SoundPlayer.stop(3);
		}

	}

	/**
	 * Hitting a wall mid-fall sets previousState 1, so the landing stands instead of resuming a
	 * walk.
	 */
	public void updateFall() {

		if (checkWall()) {
			previousState = 1;
		}

	}

	public void idleHit() {

	}

	//knock the player back depending on what hit him
	private void updateHit() {
		// Runs in state 15. Types 8 and 38 hold the player until hitEnemy.timer reaches 0; 27 to
		// 29 go to state 19, which costs no life; the rest go through state 18, where setState
		// deducts one.
		switch (hitType) {

		case 8:

			// The first frame of this hit sets up the pose. Later frames only pin the player until
			// hitEnemy.timer reaches 0, then knock him back.
			if (!stunned) {
				setAnimation(frameStart);
				LevelState.jetpackCharges = 0;
				animating = false;
				catching = false;
				stopped = true;
				stunned = true;
				onGround = false;
				thrown = false;
				walking = false;
				dragging = false;
				spinning = false;
				hoovering = false;
			}

			// Zeroing both speeds with gravity 800 every frame pins the player, since
			// updatePosition then adds 800 - 800 = 0.
			velocityX = 0;
			velocityY = 0;
			gravity = 800;
			accelX = 0;
			onPlatform = false;

			if (hitEnemy.timer <= 0) {
				stunned = false;
				velocityX = -hitSpeedX * direction;
				velocityY = -hitSpeedY;
				SoundPlayer.stop(1);

				setState(18);
			}

			break;

		case 27:
		case 28:
		case 29:

			stopped = true;
			animating = false;
			dying = false;
			falling = false;
			onGround = false;
			thrown = false;
			walking = false;
			dragging = false;
			spinning = false;
			stunned = false;
			onPlatform = false;
			accelX = 0;
			accelY = 0;
			if (pushing) {
				pushing = false;
				accelX = 0;
				pushTimer = 0;
				playingRise = true;
			}
			setDirection(-hitPet.facing);
			// A pet facing 1 sends the player right at knockSpeedX 96 and up at knockSpeedY 200,
			// turned opposite to the pet's facing.
			velocityX = knockSpeedX * hitPet.facing;
			velocityY = -knockSpeedY;
			setState(19);

			break;

		case 38:

			// Same pattern as hit type 8, but the player is carried at hitEnemy.velX with
			// gravity 0 until the timer ends.
			if (!stunned) {
				LevelState.jetpackCharges = 0;
				setAnimation(frameLaunch);
				setDirection(hitEnemy.direction);
				direction = hitEnemy.facing;
				stunned = true;
				stopped = true;
				animating = false;
				catching = false;
				hoovering = false;
				dragging = false;
				thrown = false;
				dying = false;
				falling = false;
				gravity = 0;
				velocityY = 0;
				if (pushing) {
					pushing = false;
					accelX = 0;
					pushTimer = 0;
					playingRise = true;
				}
			}

			velocityX = hitEnemy.velX;
			setDirection(hitEnemy.direction);

			if (hitEnemy.timer <= 0) {
				direction = -hitEnemy.facing;
				facing = direction;
				velocityX = -hitSpeedX * direction;
				velocityY = -hitSpeedY;

				stunned = false;
				SoundPlayer.stop(2);
				setDirection(direction);
				setState(19);
			}

			break;

		default:

			// Knocks the player opposite to direction: with direction 1, velocityX becomes
			// -hitSpeedX.
			velocityX = -hitSpeedX * direction;
			velocityY = -hitSpeedY;

			LevelState.jetpackCharges = 0;
			setState(18);
			break;
		}

	}

	//sets the animation and state for the player
	private void setState(int next) {

		// Each case sets the flags, animation and gravity its state expects, and most record
		// previousState first. An unknown value changes nothing; 9 does nothing while a ball
		// sprite is active, and 10 with another item type keeps state but still selects frameGlue.
		switch (next) {

		case 1:

			previousState = state;
			PlayerBall.state = 1;
			facing = direction;
			setDirection(direction);
			// With a jetpack running the current animation is kept; several cases repeat this
			// check.
			if (LevelState.jetpackCharges <= 0) {
				setAnimation(frameIdle);
			}

			velocityX = 0;
			walking = false;
			thrown = false;

			break;

		case 2:
			previousState = state;
			state = 2;
			facing = direction;
			setAnimation(frameNormal);
			setDirection(facing);

			onGround = false;

			walking = true;

			thrown = false;
			animating = true;

			// Leaving a hang into a walk sets gravity 0, so the player falls.
			if (dragging) {
				dragging = false;
				gravity = 0.0f;
			}

			break;

		case 3:

			previousState = PlayerBall.state;

			onPlatform = false;
			accelX = 0;
			accelY = 0;

			PlayerBall.state = 3;
			dragging = false;
			walking = false;
			onGround = false;

			if (LevelState.jetpackCharges <= 0) {
				setAnimation(frameThrow);
			}

			gravity = 0.0f;
			facing = direction;
			setDirection(facing);
			break;

		case 4:
			previousState = state;
			// Falling out of a spin clears spinning and stopped so input resumes, since updateSpin
			// no longer runs.
			if (previousState == 9) {
				spinning = false;
				stopped = false;
			}
			PlayerBall.state = 4;
			falling = true;
			dragging = false;
			walking = false;
			onGround = false;
			onPlatform = false;
			PlayerBall.animating = false;

			if (LevelState.jetpackCharges <= 0) {
				setAnimation(frameFall);
			}

			break;

		case 8:
			previousState = PlayerBall.state;
			onGround = false;
			PlayerBall.state = 8;
			facing = direction;

			if (LevelState.jetpackCharges <= 0) {
				setAnimation(frameCollide);
			}

			setDirection(PlayerBall.direction);
			// With velocityX 0, moveFacing finds onGround false and switches to state 1 within
			// this same call.
			if (velocityX == 0) {
				moveFacing(facing);
			}
			walking = false;
			thrown = false;
			animating = true;

			if (dragging) {
				dragging = false;
				velocityY = 0;
			}
			break;

		case 9:

			// A second spin is refused while the ball sprite from the last one is still active.
			if (!LevelState.ballSprite.isActive()) {

				if (GameConfig.gameMode != 2) {

					previousState = 1;

					if (walking) {
						velocityX = 0;
						walking = false;
					}
				}
				PlayerBall.state = 9;
				stopped = true;
				onGround = false;

				LevelState.jetpackCharges = 0;

				pulled = false;
				setDirection(direction);
				switch (LevelState.activeBallType) {

				case R.array.soporific_balls:
					setAnimation(frameSoporific);
					break;
				default:
					if (!thrown && !falling) {
						// launchFrame is the frame at which updateSpin launches a stunning or snow
						// ball: 3 from the ground, 2 when thrown or falling.
						launchFrame = 3;
						setAnimation(frameSoporific);
					} else {
						launchFrame = 2;
						setAnimation(frameSpin);
					}
					break;
				}

			}
			break;

		case 10:

			switch (LevelState.activeItemType) {

			case R.array.glue:

				stopped = true;
				onGround = false;
				walking = false;
				previousState = state;
				PlayerBall.state = 10;
				velocityX = 0;
				break;
			case R.array.jetpack:
				previousState = 8;
				state = 8;
				// 300 charges, drained by deltaTime in updateJetpack, so the jetpack lasts about
				// 300 units.
				LevelState.jetpackCharges = 300;

				walking = false;
				onGround = false;
				LevelState.spawnItem();
				break;
			default:
				break;
			}
			setAnimation(frameGlue);
			break;

		case 11:

			SoundPlayer.playLoop(3);
			// The launch lasts at least 2 units, longer when minWaitTime is larger.
			dropTimer = Math.max(minWaitTime, 2.0f);
			PlayerBall.state = 11;
			if (!PlayerBall.thrown) {
				velocityX = 0;
			}

			setAnimation(frameJump);
			if (dragging) {
				gravity = 0.0f;
				velocityY = 0;
			}
			PlayerBall.launched = true;
			dragging = false;
			walking = false;
			onGround = false;
			PlayerBall.stopped = true;
			animating = false;

			break;

		case 12:

			previousState = state;
			walking = false;
			pushing = true;
			pushTimer = 0;
			thrown = false;
			PlayerBall.state = 12;
			GameLevel.scene.setTile(hitTileX, hitTileY, wallTileFrames[0]);

			if (GameConfig.gameMode != 2) {
				// The drag counters most of the speed: velocityX 100 gives accelX -80, so
				// updatePosition moves at 20.
				accelX = -0.8f * velocityX;
			}

			if (LevelState.jetpackCharges <= 0) {
				setAnimation(framePush);
			}

			gravity = 800;
			velocityY = 0;

			animating = false;
			break;

		case 16:
			frozen = true;
			onGround = false;
			thrown = false;
			walking = false;
			dragging = false;
			setAnimation(frameRise);
			animating = false;
			PlayerBall.state = 16;
			velocityX = 0;
			break;

		case 18:

			stopped = true;
			// lifeLost makes a hit cost a life only once per bounce. updateBounce clears lifeLost
			// only when the hit animation ends.
			if (!lifeLost) {
				GameConfig.livesLeft--;
				AwardsScreen.suppressStageCount = true;
				lifeLost = true;
			}

			previousState = state;
			hoovering = false;
			walking = false;
			thrown = false;
			onGround = false;
			dragging = false;
			PlayerBall.falling = false;
			PlayerBall.catching = false;
			animating = false;

			if (pushing) {
				// A hit during a push leaves the pushed tile on the final landFrames frame.
				GameLevel.scene.setTile(hitTileX, hitTileY, landFrames[landFrames.length - 1]);
				pushing = false;
			}

			PlayerBall.state = 18;
			setAnimation(frameHit);
			// Gravity 0 makes the knockback velocity set by the caller arc down under the full 800
			// acceleration.
			gravity = 0.0f;

			break;

		case 19:
			PlayerBall.stopped = true;
			previousState = state;
			hoovering = false;
			walking = false;
			thrown = false;
			onGround = false;
			dragging = false;
			PlayerBall.falling = false;
			// Unlike state 18, this sets dying and deducts no life.
			dying = true;
			if (pushing) {
				GameLevel.scene.setTile(hitTileX, hitTileY, landFrames[landFrames.length - 1]);
			}
			pushing = false;
			animating = false;
			PlayerBall.state = 19;
			setAnimation(frameStun);
			gravity = 0;
			break;

		default:
			break;
		}

	}

	/**
	 * Starts a jump only when not thrown and gravity > 0 (supported); otherwise it acts as the
	 * per-frame airborne handler for state 3. jump(-400, 0) sets gravity 0, so velocityY gains 800
	 * per unit and the rise stops after 0.5 units, about 100 px up.
	 */
	public void jump(int y, int x) {

		if (!thrown && gravity > 0) {
			previousState = PlayerBall.state;
			// x 0 keeps direction; in game mode 2, previousState 8 makes the landing resume
			// skating.
			if (x != 0) {
				if (GameConfig.gameMode == 2) {
					previousState = 8;
				} else {
					direction = (x >= 0 ? 1 : -1);
				}
			}

			onPlatform = false;
			accelX = 0;
			accelY = 0;

			PlayerBall.state = 3;
			dragging = false;
			walking = false;
			onGround = false;
			PlayerBall.animating = false;

			if (LevelState.jetpackCharges <= 0) {
				setAnimation(frameThrow);
			}

			velocityY = y;

			gravity = 0.0f;
			thrown = true;
			facing = direction;

			velocityX = x;

			if (facing == 1) {
				setDirection(1);
			} else {
				setDirection(-1);
			}
		} else {
			if (checkWall()) {
				previousState = 1;
			}
			// gravity is above 0 again once landOnTile or setCollision sets 800, so thrown is
			// cleared and the earlier state resumes.
			if (gravity > 0) {
				thrown = false;
				updateSwipeState();
			}
		}
	}

	/**
	 * With a hang already running in this direction, it only checks whether the twig continues;
	 * otherwise it starts one. Gravity 800 keeps velocityY constant, so dragJumpSpeed 264 with
	 * direction -1 moves the player up at 264 per unit.
	 */
	public void startDrag(int dragDirection) {

		if (dragging && dragDirection == PlayerBall.dragDirection) {
			if (!canDragTo(dragDirection)) {
				if (dragDirection == -1) {
					// An upward hang that runs out of twig lifts the sprite 32 px before standing.
					setPosition(posX, posY - 32);
					setState(1);
				}
				dragging = false;
				velocityY = 0;
				gravity = 0;

				setState(1);
			}
		} else {
			previousState = PlayerBall.state;
			LevelState.jetpackCharges = 0;
			PlayerBall.dragDirection = dragDirection;
			PlayerBall.state = 6;
			setAnimation(frameHook);
			dragging = true;
			velocityX = 0;
			accelX = 0;
			accelY = 0;
			velocityY = dragJumpSpeed * PlayerBall.dragDirection;
			gravity = 800;
			// Snaps horizontally to the column: with tileColumn 3, posX becomes 160.
			setPosition(tileColumn * 64 - 32, posY);
			walking = false;
			onGround = false;
			thrown = false;
			onPlatform = false;
			animating = false;
		}
	}

	/**
	 * Already on the ground facing toFace does nothing beyond the wall check, so state 1 can call
	 * it every frame. Otherwise it stands the player, and outside game mode 2 zeroes velocityX; in
	 * mode 2 the speed is kept and checked against walls.
	 */
	public void moveFacing(int toFace) {
		if (onGround && facing == toFace) {
			;
		} else {

			previousState = PlayerBall.state;

			PlayerBall.state = 1;
			facing = toFace;
			onGround = true;
			animating = true;
			setDirection(toFace > 0 ? 1 : -1);

			if (LevelState.jetpackCharges <= 0) {
				setAnimation(frameIdle);
			}
			if (GameConfig.gameMode != 2) {
				velocityX = 0;
			}

			walking = false;
			thrown = false;
		}

		if (velocityX != 0) {
			checkWall();
		}

	}

	@Override
	public float getFootY() {

		// Returns posY plus footOffset. updatePosition and tryWallJump divide it by
		// 64 and use the result as the row index into GameConfig.tiles.
		return posY + footOffset;

	}

	/**
	 * Acts on GameLevel.player rather than on this object for the sprite direction.
	 */
	public void reset() {
		GameLevel.player.setDirection(1);
		state = 1;
		direction = 1;
		facing = 1;
	}

	/**
	 * Gravity 800 and velocityY 0 stop the fall on the platform. A jump or fall that lands here
	 * resumes the earlier state, except during a spin; while launched only the horizontal speed is
	 * dropped.
	 */
	public void setCollision(MovingPlatform collider) {

		PlayerBall.currentCollision = collider;
		onPlatform = true;
		gravity = 800.0f;
		velocityY = 0;
		if ((thrown || falling) && state != 9) {
			falling = false;
			if (!PlayerBall.launched) {
				updateSwipeState();
			} else {
				velocityX = 0;
			}
		}
	}

	/**
	 * Glue holds the player centred on his column and ends when frameIndex reaches 6, the last
	 * index of frameRoll, writing state 1 directly.
	 */
	public void updateItemUse() {

		switch (LevelState.activeItemType) {
		case R.array.glue:
			setCenterPosition(tileColumn * 64 + 32, posY);

			//animate to the end
			if (frameIndex == frameRoll.length - 1) {
				LevelState.spawnItem();
				pulled = false;
				stopped = false;
				state = 1;
				animating = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clearing the tile in GameConfig.tiles as well as the scene keeps the same pickup from being
	 * read on the next frame.
	 */
	private void collectOneUp(int row) {
		SoundPlayer.play(SoundPlayer.pickup);
		GameConfig.tiles[tileColumn][row] = 0;

		GameLevel.spawnEffect(tileColumn * 64, row * 64, 7);
		GameLevel.scene.setTile(tileColumn, row, 0);

		// A 1UP adds to GameConfig.livesLeft.
		addLife();
	}

	private void collectItem(int row) {
		SoundPlayer.play(SoundPlayer.pickup);
		GameConfig.tiles[tileColumn][row] = 0;
		GameLevel.scene.setTile(tileColumn, row, 0);

		GameLevel.spawnEffect(tileColumn * 64, row * 64, 8);
		// Each item raises GameConfig.timeRemaining by 10.
		GameConfig.timeRemaining += 10;
	}

	/**
	 * Money counts only if the tile still holds 4; the tile is cleared and the effect spawned
	 * either way.
	 */
	private void collectMoney(int row) {
		if (GameConfig.tiles[tileColumn][row] == 4) {
			GameConfig.moneyCount++;
			GameLevel.spawnEffect(tileColumn * 64, row * 64, 3);
			SoundPlayer.play(SoundPlayer.pickup);
		}
		GameLevel.scene.setTile(tileColumn, row, 0);
		GameLevel.spawnEffect(tileColumn * 64, row * 64, 0);
		GameConfig.tiles[tileColumn][row] = 0;
	}

	/**
	 * Each swipe adds 24 toward a cap of 152 in the swipe direction, and a reversal zeroes the
	 * speed and restarts at 24. Walking right at 140, another right swipe gives min(152, 164) =
	 * 152. In the air only previousState becomes 2, so the landing resumes walking.
	 */
	public void walk(int value) {

		if (state != 2 && !thrown && !falling) {
			setState(2);
		} else {
			previousState = 2;
		}
		if (value != facing) {
			velocityX = 0;
			facing = value;

			if (value == 1) {
				setDirection(1);
				if (velocityX < 152) {
					velocityX = Math.min(152, Math.max(24, velocityX + 24));
				}
			} else {
				setDirection(-1);
				if (velocityX > -152) {
					velocityX = Math.max(-152, Math.min(-24, velocityX - 24));
				}
			}
		} else {
			if (value == 1) {
				if (velocityX < 152) {
					velocityX = Math.min(152, velocityX + 24);
				}
			} else {

				if (velocityX > -152) {
					velocityX = Math.max(-152, velocityX - 24);
				}
			}
		}
	}

	//looks for twigs (tile 2) to hang on above or below the player
	public boolean canHookTo(int direction) {

		// Upward (-1) looks at the player's row and the two below; downward (1) looks two and
		// three rows below. The row guards keep indices inside GameConfig.rows; any other
		// direction returns false.
		switch (direction) {
		case -1:
			if (tileRow > 0 && tileRow < GameConfig.rows - 2) {

				if ((GameConfig.tiles[tileColumn][tileRow] == 2) ||
						(GameConfig.tiles[tileColumn][tileRow + 1] == 2) ||
						(GameConfig.tiles[tileColumn][tileRow + 2] == 2)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		case 1:
			if (tileRow < GameConfig.rows - 4) {
				if ((GameConfig.tiles[tileColumn][tileRow + 3] == 2) ||
						(GameConfig.tiles[tileColumn][tileRow + 2] == 2)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		default:
			return false;
		}

	}

	/**
	 * Checked every frame of a hang. The bounds are one row looser than canHookTo's, so with 10
	 * rows a hang can continue downward at tileRow 6, where a new one could not start. Upward also
	 * tests the row (posY + 70) / 64: posY 100 gives row 2.
	 */
	public boolean canDragTo(int direction) {

		switch (direction) {
		case -1:
			if (tileRow >= 0 && tileRow < GameConfig.rows - 2) {

				if ((GameConfig.tiles[tileColumn][tileRow] == 2) ||
						(GameConfig.tiles[tileColumn][tileRow + 1] == 2) ||
						(GameConfig.tiles[tileColumn][tileRow + 2] == 2) ||
						(GameConfig.tiles[tileColumn][(int) (posY + 70) / 64] == 2)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		case 1:
			if (tileRow < GameConfig.rows - 3) {
				if ((GameConfig.tiles[tileColumn][tileRow + 3] == 2) ||
						(GameConfig.tiles[tileColumn][tileRow + 2] == 2)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		default:
			return false;
		}

	}

	//stops the player at the level borders and in front of walls
	public boolean checkWall() {

		// Looks 40 px ahead of midX, in the row below tileRow, for tile 1: moving right with midX
		// 100 tests column 2. Returns true only when it zeroed velocityX; standing still returns
		// false.
		if (velocityX > 0) {

			frontTile = (int) (midX + 40) / 64;

			// && binds before ||, so the last-column test stops the player whatever tileRow is.
			if (tileColumn == GameConfig.columns - 1 || tileRow > -2 && GameConfig.tiles[frontTile][tileRow + 1] == 1) {

				velocityX = 0;
				return true;
			}

		} else if (velocityX < 0) {

			frontTile = (int) (midX - 40) / 64;
			if (tileColumn == 0 || tileRow > -2 && GameConfig.tiles[frontTile][tileRow + 1] == 1) {

				velocityX = 0;
				return true;
			}
		}

		return false;
	}

	protected void updatePosition() {

		// footRow is the row of the feet. leftFoot and rightFoot are the tile
		// columns 12 px either side of midX.
		footRow = (int) getFootY() / 64;
		leftFoot = (int) (midX - 12) / 64;
		rightFoot = (int) (midX + 12) / 64;

		//check ground collision
		if (onPlatform) {
			updateMoveSpeed();
		} else if (!pushing && !dragging) {

			// With velocityY 0 and no launch, checkLanding tests the tiles under both feet every
			// frame; the pins of hit types 8 and 38 skip it.
			if (velocityY == 0 && !launched && (!stunned || hitType != 8 && hitType != 38)) {
				checkLanding();
			} else if (velocityY > 0) {
				//check landings on the ground
				if (footRow > 0 && (GameConfig.tiles[leftFoot][footRow] == 127 ||
						GameConfig.tiles[rightFoot][footRow] == 127 ||
						GameConfig.tiles[leftFoot][footRow] == 1 ||
						GameConfig.tiles[rightFoot][footRow] == 1)
						&& getFootY() % 64 < 25) {
					// Lands only while moving down with the feet less than 25 px into a row
					// holding 1 or 127 under either foot: a foot at 1300 is row 20 with 1300 % 64
					// = 20, so it snaps to 1280 - footOffset.
					landOnTile();
				}

				// Caps falling speed at 960 per unit.
				if (velocityY > 960) {
					velocityY = 960;
				}
			}
		}

		// A jetpack halves the fall acceleration.
		if (LevelState.jetpackCharges > 0) {
			velocityY += (400 - gravity / 2) * GameConfig.deltaTime;
		} else {
			velocityY += (800 - gravity) * GameConfig.deltaTime;
		}

		// accelX and accelY add platform carrying or the push drag to the player's own speed.
		moveBy((velocityX + accelX) * GameConfig.deltaTime, (velocityY + accelY) * GameConfig.deltaTime);
	}

	private void checkLanding() {
		if (GameConfig.tiles[leftFoot][footRow] != 127 &&
				GameConfig.tiles[rightFoot][footRow] != 127 &&
				GameConfig.tiles[leftFoot][footRow] != 1 &&
				GameConfig.tiles[rightFoot][footRow] != 1) {
			// With no solid tile under either foot, gravity 0 starts a fall. State 4 is not
			// entered from the hit, catch, drop or spin states.
			gravity = 0.0f;
			if (state != 18 &&
					state != 5 &&
					state != 19 &&
					state != 9) {
				setState(4);
			}
		} else {
			// Re-snaps the feet to the row top each frame so small drift cannot build up.
			setPosition(posX, footRow * 64 - footOffset);
		}
	}

	/**
	 * Gravity 800 and velocityY 0 hold the player on the row. Launch and spin states only lose
	 * horizontal speed; other states resume previousState unless a life was just lost, the player
	 * is dying or catching, or a hit of type 38 holds him.
	 */
	private void landOnTile() {
		gravity = 800.0f;
		setPosition(posX, footRow * 64 - footOffset);
		falling = false;
		if (state == 11 || state == 9) {
			if (GameConfig.gameMode != 2) {
				velocityX = 0;
			}
		} else if (!lifeLost && !dying && state != 5 && (!stunned || hitType != 38)) {
			updateSwipeState();
		}
		velocityY = 0;
	}

	/**
	 * While stopped, all input is discarded. A swipe is read once, while touchState.pressed is
	 * false, and pressed is then set; later ACTION_UP events are handled as taps.
	 */
	public void handleTouch() {

		if (stopped) {
			mainActivity.resetTouch();
		} else {
			touchEvent = mainActivity.getLastTouch();

			//interpret a new swipe only once
			if (!mainActivity.touchState.pressed) {

				//use these delta values to calculate an angle
				deltaX = (mainActivity.touchState.secondEvent.getX() - mainActivity.touchState.firstEvent.getX());
				deltaY = (mainActivity.touchState.secondEvent.getY() - mainActivity.touchState.firstEvent.getY());

				// Degrees from -180 to 180. Angles on a band edge or in the gaps -46 to -30 and
				// -150 to -136 only mark the swipe used; a zero-length swipe gives atan2(0, 0) = 0
				// and falls in the -30 to 30 band.
				touchAngle = (Math.atan2(deltaY, deltaX) * (180 / Math.PI));

				if (touchAngle > 70 && touchAngle < 110) {
					//up
					if (!pushing) {

						if (canHookTo(-1) && LevelState.jetpackCharges <= 0) {

							startDrag(-1);

						} else {
							jump(-jumpSpeed, velocityX);
						}
					}

				} else if (touchAngle < 150 && touchAngle > 110) {
					direction = 1;
					if (!pushing) {
						if (thrown) {
							turnAround();
						} else if (GameConfig.gameMode == 2) {

							// A game mode 2 jump keeps the current speed and adds walkAccel 8, up
							// to walkSpeed 144.
							if (velocityX < walkSpeed) {
								jump(-maxSpeed, Math.min(walkSpeed, velocityX + walkAccel));
							} else {
								jump(-maxSpeed, velocityX);
							}

						} else {
							jump(-maxSpeed, targetSpeed);
						}
					} else {
						// During a push, a sideways swipe only nudges the speed to 24.
						velocityX = 24;
					}
				} else if (touchAngle > 30 && touchAngle < 70) {
					direction = -1;
					if (!pushing) {
						if (thrown) {
							turnAround();
						} else if (GameConfig.gameMode == 2) {
							if (velocityX > -walkSpeed) {
								jump(-maxSpeed, Math.max(-walkSpeed, velocityX - walkAccel));
							} else {
								jump(-maxSpeed, velocityX);
							}

						} else {
							jump(-maxSpeed, -targetSpeed);
						}
					} else {
						velocityX = -24;
					}
				} else if (touchAngle > 0 && touchAngle > 150
						|| touchAngle < 0 && touchAngle < -150) {
					direction = 1;
					if (!pushing) {
						if (dragging) {
							// Presetting state before setState(4) makes it previousState, so the
							// landing resumes walking (2) or skating (8); gravity 0 drops the
							// player from the twig.
							gravity = 0.0f;

							if (GameConfig.gameMode != 2) {
								state = 2;
							} else {
								state = 8;
							}
							setState(4);

						} else {
							if (GameConfig.gameMode != 2) {
								walk(direction);
							} else {
								skate(direction);
							}
						}

					} else {
						turnAround();
					}
				} else if (touchAngle > -30 && touchAngle < 30) {
					direction = -1;
					if (!pushing) {
						if (dragging) {

							gravity = 0.0f;

							if (GameConfig.gameMode != 2) {
								state = 2;
							} else {
								state = 8;
							}

							setState(4);
						} else {
							if (GameConfig.gameMode != 2) {
								walk(direction);
							} else {
								skate(direction);
							}
						}

					} else {
						turnAround();
					}
				} else if (touchAngle < -46 && touchAngle > -136) {
					//down
					if (canHookTo(1) && !pushing && LevelState.jetpackCharges <= 0) {

						startDrag(1);

					} else {
						// tryWallJump runs only when not stunned; state 16 needs no wall-jump
						// tile, LevelState.bookActive, and walking or standing.
						if (!stunned && !tryWallJump() && LevelState.bookActive && (walking || onGround)) {

							setState(16);
						}
					}

				}

				// Marks this swipe consumed until the touch is cleared.
				mainActivity.touchState.pressed = true;
			} else {
				//test taps against the buttons
				if (touchEvent != null) {
					switch (touchEvent.getAction()) {

					case MotionEvent.ACTION_UP:

						touchX = touchEvent.getX();
						touchY = touchEvent.getY();

						// Taps below y 352 hit the item and ball buttons, each 128 px wide around
						// its icon x.
						if (touchY > 352) {
							if (touchX > GameConfig.itemIconX - 64 && touchX < GameConfig.itemIconX + 64) {
								//item slot
								if (LevelState.itemCount > 0) {
									if (LevelState.canUseItem() && state != 10) {

										LevelScreen2.setItemType(6);
										setState(10);
									} else {
										LevelScreen2.setItemType(8);
									}
								}
							} else if (touchX > GameConfig.ballIconX - 64 && touchX < GameConfig.ballIconX + 64
									&& LevelState.stunningBallCharges > 0) {
								//ball slot
								if (state != 9 && !dragging) {
									setState(9);
									LevelScreen2.setItemType(7);
								} else {
									LevelScreen2.setItemType(9);
								}
							}

						} else {

							//hook release cancels drop
							if (dragging) {
								setAnimation(frameDrag);
								velocityY = 0;

								gravity = 800;
								dragDirection = 0;
							} else if (!thrown && !pushing && !falling) {
								if (state == 8) {

									if (velocityX > 0) {
										// Each tap brakes a skate by 32 toward zero: 100 becomes
										// 68, and stopping stands the player.
										velocityX = Math.max(0, velocityX - walkAccel * 4);
									} else if (velocityX < 0) {
										velocityX = Math.min(0, velocityX + walkAccel * 4);
									}

									if (velocityX == 0) {
										moveFacing(direction);
									}
								} else if (onGround) {
									// Compares the tap with the player's screen x, posX minus
									// cameraX.
									if (touchX >= posX - GameLevel.cameraX) {
										direction = 1;
									} else {
										direction = -1;
									}
									moveFacing(direction);
								} else {
									moveFacing(direction);
								}

							}

						}

						//clear the touch to accept the next command
						mainActivity.clearTouch();
					}
				}
			}
		}
	}

	/**
	 * Only when the feet sit less than 25 px into a row, looks for tile 32 in the row above the
	 * feet, left foot first. On a match it records the tile, enters the push state and returns
	 * true.
	 */
	private boolean tryWallJump() {

		if (footRow > 0 && getFootY() % 64 < 25) {

			if (GameConfig.tiles[leftFoot][footRow - 1] == 32) {
				wallJumpSpeedX = 0;
				wallTileFrames = wallJumpFrames;
				hitTileX = leftFoot;
				hitTileY = footRow - 1;
				setState(12);
				return true;
			}
			if (GameConfig.tiles[rightFoot][footRow - 1] == 32) {
				wallJumpSpeedX = 0;
				wallTileFrames = wallJumpFrames;
				hitTileX = rightFoot;
				hitTileY = footRow - 1;
				setState(12);
				return true;
			}
		}

		return false;
	}

	//follow the moving platform the player stands on
	private void updateMoveSpeed() {

		// Takes the platform's full horizontal speed when standing and half when moving (platform
		// 60 gives accelX 30); when riding is false the player detaches.
		if (velocityX == 0) {
			accelX = currentCollision.velocityX;
		} else {
			accelX = currentCollision.velocityX / 2;
		}

		accelY = currentCollision.velocityY;

		if (!currentCollision.riding) {
			onPlatform = false;
			accelX = 0;
			accelY = 0;
		}
	}

	/**
	 * Turns only when direction differs from facing or the player is still, setting a slow 12 px
	 * speed in the new direction.
	 */
	private void turnAround() {

		if (direction != facing || velocityX == 0) {
			setDirection(direction);
			facing = direction;
			velocityX = direction * 12;
		}

	}

	/**
	 * Game mode 2 counterpart of walk: state 8, walkAccel 8 per swipe while under walkSpeed 144.
	 * With a jetpack only the facing changes, since updateJetpack sets the speed. A wall or zero
	 * speed returns the player to standing.
	 */
	private void skate(int direction2) {
		onGround = false;
		facing = direction2;

		if (LevelState.jetpackCharges > 0) {
			state = 8;
			setDirection(direction2);
		} else {

			if (state != 8) {
				setAnimation(frameCollide);
			}

			state = 8;
			setDirection(direction2);

			if (direction2 == 1) {
				if (velocityX < walkSpeed) {
					velocityX += walkAccel;
				}
			} else {
				if (velocityX > -walkSpeed) {
					velocityX -= walkAccel;
				}
			}
		}

		if (dragging) {
			dragging = false;
			gravity = 0.0f;
		}

		if (checkWall() || velocityX == 0) {
			moveFacing(facing);
		}
		animating = true;
		walking = false;
		thrown = false;

	}

}
