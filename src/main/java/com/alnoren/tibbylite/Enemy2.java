/*
 * Holds the state of an enemy sprite with 64-pixel frames whose behaviour lives in EnemyAi2. The
 * constructor turns a tile cell into pixels, lets EnemyAi2.initSprite fill in the type's settings,
 * then starts the walk frames in state 1. On each later frame GameLevel calls updateEnemy, which
 * hands the object back to EnemyAi2.updateSprite. GameLevel keeps these objects in its pets array,
 * skipping dead ones.
 */
package com.alnoren.tibbylite;

import android.graphics.Bitmap;

import com.alnoren.engine.render.GameObject;

public class Enemy2 extends GameObject
{
    public float speedX;
    public float speedY;
    public float chaseRange;
    public float aimX;
    public float aimY;
    public int facing;
    int minX;
    int maxX;
    public int animIndex;
    public int heroDistY;
    public boolean dead;
    public boolean attacking;
    public int lift;
    public int sightRangeX;
    public float hooverPull;
    int attackRangeX;
    int sightRangeY;
    int wallTimer;
    int runTimer;
    int swingTimer;
    public int coinValue;
    public int heroDistX;
    public int frameCount;
    int turnTimer;
    int climbTimer;
    int dropTimer;
    int landTimer;
    int attackCooldown;
    int patrolTimer;
    int idleTimer;
    int hitFlashTimer;
    int shootTimer;
    int fireDelay;
    public int attackRangeY;
    public int spawnCol;
    public int wanderTimer;
    public int moveTimer;
    public int rangeLimit;
    public float stunTime;
    public int scale;
    public final int hitboxWidth = 32;
    public final int hitboxHeight = 32;
    int pursuitRange;
    int alertRange;
    public int kickChance;
    public int attackStartChance;
    public int attackEndChance;
    public int type;
    public int velocityX;
    public int state;
    public float attackTimer;
    public float chaseTimer;
    public float dizzyTimer;
    public float freezeTimer;
    public float sleepTimer;
    public int frameDelay;
    /** From the top to the feet, where EnemyAi2 tests the glue. */
    public int hitOffsetY = 64;
    public boolean holdFrame;
    
    public Enemy2(final Bitmap bitmap, final int type, final int originX, final int originY) {
        super(bitmap, 64, 64);
        this.wanderTimer = 0;
        this.moveTimer = 0;
        this.rangeLimit = 0;
        this.stunTime = 0.0f;
        this.scale = 1;
        this.pursuitRange = 96;
        this.alertRange = 64;
        this.kickChance = 0;
        this.attackStartChance = 0;
        this.attackEndChance = 0;
        // Converts the tile cell to pixels: x is the column times 64, and the top sits 6 pixels
        // below the row's top edge, e.g. originY 2 gives 3 * 64 - 58 = 134 = 128 + 6.
        this.setPosition(originX * 64, (originY + 1) * 64 - 58);
        this.scale = 1;
        this.type = type;
        EnemyAi2.initSprite(this);
        this.setFrames(EnemyAi2.walkFrames);
        // frameCount is read after EnemyAi2.initSprite has run, so this line must stay below that
        // call; with scale 1 the speed equals frameCount.
        this.velocityX = this.frameCount * this.scale;
        this.setState(1);
        this.state = 1;
    }
    
    /**
     * Records the state, as EnemyAi2.setState does.
     */
    void setState(int state) {
        this.state = state;
    }
    
    public void updateEnemy() {
        EnemyAi2.updateSprite(this);
    }
}
