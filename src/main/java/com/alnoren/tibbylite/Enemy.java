package com.alnoren.tibbylite;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.alnoren.engine.render.GameObject;

/**
 * Per-enemy data. The behaviour lives in EnemyAi, keyed on type and state.
 */
public class Enemy extends GameObject {
	/* these variables hold information for this enemy */
	int type;
	int homeX, homeY, baseY;
	int velX = 0;
	int velY = 0;
	int range;
	int amplitude;
	int speed;
	int vertSpeed;
	int dashSpeed;
	int animSpeed = 6;
	int facing = 1;
	public int halfWidth, halfHeight;
	int state = 0;
	float waitTimer;
	public float timer;
	public float frameTimer;
	public int cooldownTime;
	float pauseTimer;
	public Rect hitBox;
	public float stateTimer;
	public int frameInterval = 1;
	public boolean keepsAggro;
	/** Set by EnemyAi when the enemy is taken out of the level, which then skips its update. */
	public boolean destroyed;
	public boolean alive = true;

	public Enemy(Bitmap texture, int spriteWidth, int spriteHeight) {
		super(texture, spriteWidth, spriteHeight);
		halfWidth = spriteWidth / 2;
		halfHeight = spriteHeight / 2;
		// Starts with direction -1, the sprite setting that EnemyAi pairs with facing 1.
		setDirection(-1);
		hitBox = new Rect(0, 0, spriteWidth, spriteHeight);
	}
	
	/**
	 * Goes through the shared static EnemyAi, so enemies must update one at a time.
	 */
	public void update() {
		EnemyAi.setTarget(this);
		EnemyAi.update();
	}
}
