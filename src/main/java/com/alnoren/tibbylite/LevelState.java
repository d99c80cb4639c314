/*
 * Static game state for the current level: purchased item effects, the thrown ball, the placeable
 * item and the hoover settings. setItemCharges fills activeEffects with charge counts.
 * applyEffects turns those entries into static flags, speeds, sprites and icons, and the clear and
 * reset methods remove entries and restore default values. Each tick, advanceCycle drives
 * updateBall while the ball is in play. launchBall, spawnItem and canUseItem read the player given
 * to setPlayer, so it must be set first. The only instance method, loadLevelItems, builds the shop
 * catalogue from string-array resources.
 */
package com.alnoren.tibbylite;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.alnoren.render.BallSprite;
import com.alnoren.render.Sprite;
import com.alnoren.tibbylite.shop.AwardsScreen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class LevelState {
	
	// For ball animations
	static final int[] stunningBallFrames = { 0 };
	/**
	 * Frame indexes played once the ball stops. updateBall ends the ball when the frame reaches
	 * the last index, 10 here.
	 */
	static final int[] stunningBallSequence = { 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3 };
	static final int[] snowballFrames = { 0 };
	static final int[] snowballSequence = { 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3 };
	static final int[] soporificBallFrames = { 0 };
	static final int[] soporificSequence = { 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3 };
	
	/**
	 * Source of the position, facing and tile cell used when launching balls and placing items.
	 */
	private static PlayerBall player;
	
	public static BallSprite ballSprite;
	/**
	 * Velocities are in units per time step; updateBall moves the sprite by velocity times
	 * GameConfig.deltaTime.
	 */
	public static int ballSpeed, ballVelX, ballVelY, ballSpeedUnit, ballOffsetY;
	/**
	 * spawnItem calls set on this rectangle, so it needs an instance before glue is placed.
	 */
	public static Rect glueRect;
	public static boolean radarActive = false;
	public static boolean antispikesActive = false;
	public static boolean earplugsActive = false;
	public static boolean glassesActive;
	public static int extraCounter = 0;
	public static boolean bookActive = false;
	public static boolean ballStopped, ballBouncing;
	public static int activeBallType;
	public static int activeItemType;
	public static Bitmap ballIcon;
	public static Bitmap activeItemIcon;
	/**
	 * Holds the remaining charges of whichever ball type is active, not only stunning balls;
	 * launchBall decrements it for all three types.
	 */
	public static int stunningBallCharges = 0;
	public static int bonusCount;
	public static boolean engine3Active = false;
	/**
	 * Flight time in deltaTime units. launchBall starts it at 80 for snowballs and 100 for
	 * stunning balls, and updateBall counts it down.
	 */
	private static int snowballTimer;
	private static int stunningBallTimer;
	public static int cycleIndex;
	public static int jetpackCharges; 
	
	/**
	 * Resource ids of item string arrays. loadLevelItems offers these engine items on every level
	 * and adds one level list after them.
	 */
	private final int[] engineItems = {
			R.array.engine1,
			R.array.engine2,
			R.array.engine3,
			R.array.radar,
			};
	
	private final int[] level1Items = {
			R.array.antispikes,
			R.array.earplugs,
			R.array.glue,
			R.array.springs,
			R.array.stunning_balls,
	};
	
	private final int[] level2Items = {
			R.array.fast_skates,
			R.array.fast_acc_skates,
			R.array.jetpack,
			R.array.snowballs,
	};
	
	private final int[] level3Items = {
			R.array.glue,
			R.array.soporific_balls,
			R.array.glasses,
			R.array.book,
	};

	public static float hooverSpeed = 1.5f;
	/**
	 * Restored by resetEffects, while engine items raise the range to 640 or 800.
	 */
	private static int defaultHooverRange = 480;
	public static int hooverRange = defaultHooverRange;

	/**
	 * Maps an item's resource id to its charge count.
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, Integer> activeEffects = new HashMap<Integer, Integer>();

	/**
	 * Raw map from item id to ShopItem, kept in ascending id order and replaced on each
	 * loadLevelItems call.
	 */
	private static TreeMap shopItems;

	public static int hooverWidth = 62;
	public static int hooverHeight = 32;

	/**
	 * Uses left of the active placeable item; spawnItem decrements it.
	 */
	public static int itemCount = 0;
	
	/**
	 * Updates the ball only while it is in play. The cycle index climbs to 6
	 * and then wraps to 2, so after the first pass it stays between 2 and 6.
	 */
	public static void advanceCycle() {
		if (ballSprite != null){
			if (ballSprite.isInPlay()) updateBall();	
		}

		// Example: 6 becomes 7, which wraps to 2.
		cycleIndex++;
		if (cycleIndex > 6) cycleIndex = 2;
	}

	public static void setPlayer(PlayerBall playerBall) {
		player = playerBall;
	}
	
	/**
	 * The three ball types and the jetpack get 3 charges and every other key gets 1. Keys already
	 * present are overwritten, and entries missing from items stay in the map.
	 */
	public static void setItemCharges(HashMap items) {
		Iterator iterator = items.keySet().iterator();
		while (iterator.hasNext()) {
		    Integer key = (Integer) iterator.next();
		    switch (key) {
			case R.array.stunning_balls:
				activeEffects.put(key, 3);
				break;
			case R.array.snowballs:
				activeEffects.put(key, 3);
				break;
			case R.array.jetpack:
				activeEffects.put(key, 3);
				break;
			case R.array.soporific_balls:
				activeEffects.put(key, 3);
				break;
			default:
		    	activeEffects.put(key, 1);
			}
		}
	}

	/**
	 * The resource array needs at least six strings: title, subtitle, price, description, details
	 * and icon name. A non-numeric price makes Integer.valueOf throw NumberFormatException. Each
	 * engine upgrade requires the engine below it.
	 */
	private ShopItem buildItem(int index) {
		ShopItem item = new ShopItem(this);
		String[] parameters = MainActivity.resources.getStringArray(index);
		item.id = index;
		item.title = parameters[0];
		item.subtitle = parameters[1];
		item.price = Integer.valueOf(parameters[2]);
		item.description = parameters[3];
		item.details = parameters[4];
		item.icon = new ShopBox(parameters[5]);
		
		switch (index) {
		case R.array.engine2:
			item.requiredItemId = R.array.engine1;
			break;
		case R.array.engine3:
			item.requiredItemId = R.array.engine2;
			break;
		}
		
		return item;
	}
	
	/**
	 * Each ball type has two states. While flying, it moves by velocity times deltaTime and stops
	 * when its timer runs out, when ballStopped is set or when it lands. It then plays its
	 * sequence until the last frame and is reset. Velocities are zeroed only on a stop or a
	 * landing, not on timeout.
	 */
	public static void updateBall() {
		switch (activeBallType) {
		case R.array.snowballs:
			if (!ballBouncing) {
					snowballTimer -= GameConfig.deltaTime;
					if (snowballTimer <= 0) {
						ballBouncing = true;
						ballSprite.setSequence(snowballSequence);	
					}
					ballSprite.moveBy(ballVelX * GameConfig.deltaTime, ballVelY * GameConfig.deltaTime);	
					if (ballStopped || isBallOnFloor()) {
						ballVelX = 0;
						ballVelY = 0;
						ballSprite.setSequence(snowballSequence);
						ballBouncing = true;
					}
			} else {
				// Here the break skips advanceFrame after the reset, while the other two types
				// still call it once after resetBall.
				if (ballSprite.frame == snowballSequence.length - 1) {
					ballBouncing = false;
					resetBall();
					break;
				} 
				ballSprite.advanceFrame();
			}
			break;
		case R.array.stunning_balls:
			if (!ballBouncing) {
				stunningBallTimer -= GameConfig.deltaTime;
				if (stunningBallTimer <= 0) {
					ballBouncing = true;
					ballSprite.setSequence(stunningBallSequence);	
				}
				ballSprite.moveBy(ballVelX * GameConfig.deltaTime, ballVelY * GameConfig.deltaTime);	
				if (ballStopped || isBallOnFloor()) {
					ballVelX = 0;
					ballVelY = 0;
					ballSprite.setSequence(stunningBallSequence);
					ballBouncing = true;
				}
			} else {
				if (ballSprite.frame == stunningBallSequence.length - 1) {
					ballBouncing = false;
					resetBall();
				} 
				ballSprite.advanceFrame();
			}
			break;
		case R.array.soporific_balls:
			if (!ballBouncing) {
					// This type has no timer. It slows by ballSpeedUnit, the launch direction,
					// toward zero while the speed stays above 8: with direction 1, 560 becomes
					// 559.
					if (Math.abs(ballVelX) > 8) ballVelX -= ballSpeedUnit;
					ballSprite.moveBy(ballVelX * GameConfig.deltaTime, ballVelY * GameConfig.deltaTime);	
					if (ballStopped || isBallOnFloor()) {
						ballVelX = 0;
						ballVelY = 0;
						ballSprite.setSequence(stunningBallSequence);
						ballBouncing = true;
					}
			} else {
				if (ballSprite.frame == stunningBallSequence.length - 1) {
					ballBouncing = false;
					resetBall();
				} 
				ballSprite.advanceFrame();
			}
			break;
		// No ball type has been applied, so nothing moves.
		case 0:
			break;
		}
	}
	
	/**
	 * Only the caller clears ballBouncing, so it must do so alongside this call.
	 */
	public static void resetBall() {
		ballSprite.setActive(false);
		ballSprite.placeAt(0, 0);
		ballStopped = false;
	}
	
	/**
	 * Pixel position maps to tile by dividing by 64: posX 130 and posY 200 read tiles[2][3]. A
	 * solid tile (1) always counts. A 127 tile counts only when falling faster than 160, so the
	 * ball passes through at slower speeds. Landing also resets AwardsScreen.hits to 0.
	 */
	public static boolean isBallOnFloor() {
		if (ballSprite.posY > 0 && (GameConfig.tiles[(int) ballSprite.posX / 64][(int) ballSprite.posY / 64] == 1 ||
			(ballVelY > 160 && GameConfig.tiles[(int) ballSprite.posX / 64][(int) ballSprite.posY / 64] == 127))) {
			AwardsScreen.hits = 0;
			return true;
		}
		else return false;
	}
	
	public static void launchBall() {
		ballSprite.setActive(true);
		
		switch (activeBallType) {
		case R.array.snowballs:
			ballSprite.setSequence(snowballFrames);
			// player.facing sets which side of the player the ball appears on, 32 pixels out.
			ballSprite.setPosition(player.posX + (32 * player.facing), player.posY + 70);
			ballVelX = ballSpeed * PlayerBall.direction;
			// Snowballs fly level, with no vertical velocity.
			ballVelY = 0;
			ballSpeedUnit = PlayerBall.direction;
			stunningBallCharges--;
			snowballTimer = 80;
			break;
		case R.array.stunning_balls:
			ballSprite.setSequence(stunningBallFrames);
			ballSprite.setPosition(player.posX + (32 * player.facing), player.posY + 70);
			ballVelX = ballSpeed * PlayerBall.direction;
			ballVelY = ballOffsetY;
			ballSpeedUnit = PlayerBall.direction;
			stunningBallCharges--;
			stunningBallTimer = 100;
			break;
		case R.array.soporific_balls:
			ballSprite.setSequence(soporificBallFrames);
			// Soporific balls start farther out and lower, and get no timer, so only stopping or
			// landing ends them.
			ballSprite.setPosition(player.posX + (player.facing * 55), player.posY + 80);
			ballVelX = ballSpeed * PlayerBall.direction;
			ballVelY = ballOffsetY;
			ballSpeedUnit = PlayerBall.direction;
			stunningBallCharges--;
			break;
		}
	}
	
	public static void spawnItem() {
		switch (activeItemType) {
		case R.array.glue:
			itemCount--;
			// The glue sprite sits one row below the player, 12 pixels down. Its hit rectangle
			// covers the middle 22 pixels of the cell two rows below, 32 pixels tall. Example:
			// column 3 and row 4 give a sprite at (192, 332) and a rectangle from x 213 to 235 and
			// y 384 to 416.
			ImageAssets.glueGround.setPosition(player.tileColumn * 64, ((player.tileRow + 1) * 64) + 12);
			ImageAssets.glueGround.visible = true;
			glueRect.set((player.tileColumn * 64) + 21, ((player.tileRow + 2) * 64), (player.tileColumn * 64) + 64 - 21, ((player.tileRow + 2) * 64) + 32);
			break;
		case R.array.jetpack:
			itemCount--;
			// The jetpack only spends a use here; its effect is handled outside this method.
			break;
		}
	}
	
	/**
	 * Glue needs the player walking or on the ground, a scene cell two rows below with a value
	 * from 1 to 15, and a collision cell one row below that is not 32. The jetpack is refused
	 * while it still has charges. Any other item type returns false.
	 */
	public static boolean canUseItem() {
		boolean available = true;
		switch (activeItemType) {
		case R.array.glue:
			if ((!PlayerBall.walking && !PlayerBall.onGround) || (GameLevel.scene.getCell(player.tileColumn, player.tileRow + 2) <= 0) ||
			(GameLevel.scene.getCell(player.tileColumn, player.tileRow + 2) >= 16) ||
			(GameConfig.tiles[player.tileColumn][player.tileRow + 1] == 32)) {
				available = false;
			}
			break;
		case R.array.jetpack:
			if (jetpackCharges > 0) available = false;
			break;
		default:
			available = false;
			break;
		}
		return available; 	
	}
	
	/**
	 * activeEffects is a HashMap, so iteration order is unspecified. If several ball or item types
	 * are present, whichever is visited last sets the active type. Engine settings avoid this:
	 * engine1 applies only without engine2 or engine3, and engine2 only without engine3, so the
	 * highest engine wins in any order.
	 */
	public static void applyEffects() {
		if (activeEffects != null) {
		    Iterator it = activeEffects.keySet().iterator();
		    while (it.hasNext()) {
		        Integer key = (Integer) it.next();
		        
		        switch (key) {
		        case R.array.stunning_balls:
		        	PlayerBall.frameSoporific = PlayerBall.frameBounce;
		        	if (activeEffects.get(key) > 0) {
		        		Bitmap ballImage = GameUtils.loadImage("level1/stunningBall.png");
		        		ballSprite = new BallSprite(ballImage, 64, 64);
		        		ballSpeed = 400;
		        		ballOffsetY = 0;
		        		ballIcon = GameUtils.loadImage("level1/stunningBall_icon.png");
		        		ballSprite.setActive(false);
		        		activeBallType = R.array.stunning_balls;
		        		stunningBallCharges = activeEffects.get(key);
		        	}
		            break;
		        case R.array.snowballs:
		        	PlayerBall.frameSoporific = PlayerBall.frameBounce;
		        	// Unlike the other two ball types, snowballs are set up even with zero
		        	// charges.
		        	Bitmap snowBallImage = GameUtils.loadImage("level2/snowBall.png");
		    		ballSprite = new BallSprite(snowBallImage, 64, 64);
		        	activeBallType = R.array.snowballs;
		        	ballSpeed = 400;
		    		ballIcon = GameUtils.loadImage("level2/snowBall_icon.png");
		    		ballSprite.setActive(false);
		    		stunningBallCharges = activeEffects.get(key);
		            break;
		        case R.array.soporific_balls:
		        	PlayerBall.frameSoporific = PlayerBall.frameSlide;
		        	if (activeEffects.get(key) > 0) {
		        		Bitmap ballImage = GameUtils.loadImage("level3/soporificBall.png");
		        		ballSprite = new BallSprite(ballImage, 64, 64);
		        		ballSpeed = 560;
		        		ballOffsetY = 0;
		        		ballIcon = GameUtils.loadImage("level3/soporificBall_icon.png");
		        		ballSprite.setActive(false);
		        		activeBallType = R.array.soporific_balls;
		        		stunningBallCharges = activeEffects.get(key);
		        	}
		            break;
		        case R.array.springs:
		    		// Springs raise jump and maximum speed from the default 400 to 520.
		    		PlayerBall.jumpSpeed = 520;
		    		PlayerBall.maxSpeed = 520;
		    		PlayerBall.targetSpeed = 160;
		            break;
		        case R.array.fast_skates:
		        	PlayerBall.walkSpeed = 176;
		            break;
		        case R.array.fast_acc_skates:
		        	PlayerBall.walkAccel = 14;
		            break;
		        case R.array.jetpack:
		        	activeItemType = R.array.jetpack;
		    		activeItemIcon = GameUtils.loadImage("level2/jetpack_icon.png");
		    		PlayerBall.frameGlue = PlayerBall.frameHalt;
		    		itemCount = activeEffects.get(key);
		            break;
		        case R.array.glue:
		        	activeItemType = R.array.glue;
		    		activeItemIcon = GameUtils.loadImage("level1/glue_icon.png");
		    		PlayerBall.frameGlue = PlayerBall.frameRoll;
		    		itemCount = activeEffects.get(key);
		            break;
		        case R.array.antispikes:
		        	antispikesActive = true;
		            break;
		        case R.array.book:
		        	bookActive = true;
		            break;
		        case R.array.earplugs:
		        	earplugsActive = true;
		            break;
		        case R.array.glasses:
		        	glassesActive = true;
		            break;
		        case R.array.radar:
		        	radarActive = true;
		            break;
		        case R.array.engine1:
		        	if (!activeEffects.containsKey(R.array.engine2) && !activeEffects.containsKey(R.array.engine3)) {
		        		ImageAssets.hoverIcon = new Sprite("hooveractive1.png", 64, 64);
			    		hooverWidth = 70;
			    		hooverSpeed = 1.3f;
			    		hooverRange = 640;
		        	}
		            break;
		        case R.array.engine2:
		        	if (!activeEffects.containsKey(R.array.engine3)) {
		        		ImageAssets.hoverIcon = new Sprite("hooveractive2.png", 64, 64);
			    		hooverWidth = 70;
			    		hooverSpeed = 1.1f;
			    		hooverRange = 800;
		        	}
		            break;
		        case R.array.engine3:
		        	ImageAssets.hoverIcon = new Sprite("hooveractive3.png", 64, 64);
		    		hooverWidth = 80;
		    		hooverSpeed = 1.0f;
		    		hooverRange = 800;
		    		engine3Active = true;
		            break;
		        }
		    }
		}
	}
	
	/**
	 * Empties the whole map, removing each entry through the iterator, and restores the default
	 * hoover, jump and flag values. The walk speed and acceleration from skates, and the active
	 * ball and item types, are left as they are.
	 */
	public static void resetEffects() {
		Iterator it = activeEffects.entrySet().iterator();
		while(it.hasNext()) {
		    it.next();
		    it.remove();
		}
		hooverWidth = 62;
		hooverHeight = 32;
		hooverSpeed = 1.5f;
		ImageAssets.hoverIcon = new Sprite("hooveractive.png", 64, 64);
		hooverRange = defaultHooverRange;
		PlayerBall.jumpSpeed = 400;
		PlayerBall.targetSpeed = 160;
		PlayerBall.maxSpeed = 400;
		engine3Active = false;
		radarActive = false;
		bookActive = false;
		glassesActive = false;
		antispikesActive = false;
		earplugsActive = false;
		itemCount = 0;
		stunningBallCharges = 0;	
	}
	
	/**
	 * Keeps the engine and radar entries and removes every other entry through the iterator, which
	 * avoids a ConcurrentModificationException. radarActive and engine3Active stay set so they
	 * still match the kept entries.
	 */
	public static void clearTemporaryEffects() {
		Iterator it = activeEffects.entrySet().iterator();
		while(it.hasNext()) {
		    @SuppressWarnings("rawtypes")
			Map.Entry pair = (Map.Entry) it.next();
		    switch ((Integer) pair.getKey()) {
			case R.array.engine1:
				break;
			case R.array.engine2:
				break;
			case R.array.engine3:
				break;
			case R.array.radar:
				break;
			default:
		    	it.remove();
			}
		}
    	PlayerBall.jumpSpeed = 400;
    	PlayerBall.targetSpeed = 160;
    	PlayerBall.maxSpeed = 400;
		bookActive = false;
		glassesActive = false;
		antispikesActive = false;
		earplugsActive = false;	
		itemCount = 0;
		stunningBallCharges = 0;
	}
	
	/**
	 * Keeps the skates, book, radar and engine entries, so bookActive is not cleared. Everything
	 * else is removed, the defaults are restored, and the game is saved after the trimming.
	 */
	public static void clearNonPersistentEffects() {
		Iterator it = activeEffects.entrySet().iterator();
		while(it.hasNext()) {
		    @SuppressWarnings("rawtypes")
			Map.Entry pair = (Map.Entry) it.next();
		    switch ((Integer) pair.getKey()) {
			case R.array.fast_skates:
				break;
			case R.array.fast_acc_skates:
				break;
			case R.array.book:
				break;
			case R.array.radar:
				break;
			case R.array.engine1:
				break;
			case R.array.engine2:
				break;
			case R.array.engine3:
				break;
			default:
		    	it.remove();
			}
		}
    	PlayerBall.jumpSpeed = 400;
    	PlayerBall.targetSpeed = 160;
    	PlayerBall.maxSpeed = 400;
    	glassesActive = false;
    	antispikesActive = false;
		earplugsActive = false;
		itemCount = 0;
		stunningBallCharges = 0;
		GameUtils.saveGame();		
	}	
	
	/**
	 * Every call builds a new catalogue: all engine items first, then the list for levels 1 to 3.
	 * Any other level number gets only the engines. Glue appears in both the level 1 and level 3
	 * lists.
	 */
	public Map loadLevelItems(int level) {
		
		shopItems = new TreeMap();
		
		for (int i : engineItems) {
			ShopItem item = buildItem(i);
			shopItems.put(item.id, item);
		}
		
		switch (level) {
		case 1:
			for (int i : level1Items) {
				ShopItem item = buildItem(i);
				shopItems.put(item.id, item);
			}
			break;
		case 2:
			for (int i : level2Items) {
				ShopItem item = buildItem(i);
				shopItems.put(item.id, item);
			}
			break;
		case 3:
			for (int i : level3Items) {
				ShopItem item = buildItem(i);
				shopItems.put(item.id, item);
			}
			break;
		}
		return shopItems;
	}
}
