/*
 * Runs one enemy at a time through a frame of behaviour. updateSprite takes the enemy and caches
 * its position, probe point, tile cells and distances to the player in static fields. It then runs
 * the hoover-pull check, the per-state handler chosen by update, gravity and movement, and the
 * frame animation. Every helper reads those static fields, so updateSprite must be the entry point
 * for each enemy on each frame. Handlers react to ball hits, glue, the tiles around the probe
 * point, the player's position and a per-frame random roll compared with per-type thresholds from
 * initSprite, and they change state through setState.
 */
package com.alnoren.tibbylite;

import com.alnoren.engine.SoundPlayer;
import com.alnoren.tibbylite.shop.AwardsScreen;

import java.util.Random;

public class EnemyAi2 {
    /**
     * Value of the map cell under the probe point, written by isBlockedAhead each time it runs.
     */
    static int currentTile;
    /**
     * Drawn once per frame in update (and once per enemy in initSprite, modulo 200). Every chance
     * test in a frame compares against the same number, so the tests are linked: a roll below
     * dropTimer is also below dropTimer * 70.
     */
    private static int randomRoll;
    /**
     * The enemy being processed, with its position as read at the start of updateSprite.
     */
    private static Enemy2 sprite;
    private static float spriteX;
    private static float spriteY;
    /**
     * Probe point: the enemy's position shifted by xOffset and yOffset. For example positionX 300
     * gives tileX 332 and tileColumn 5. Tile lookups and player distances are measured from here.
     */
    private static int tileX;
    private static int tileY;
    private static int tileColumn;
    private static int tileRow;
    /**
     * Row below the one holding spriteY; spriteY 582 gives (582 + 64) / 64 = 10.
     */
    private static int feetRow;
    /**
     * Scratch column that isWallAhead, tryJumpOntoWall and tryClimbWall overwrite before each
     * lookup.
     */
    private static int nextColumn;
    /**
     * isWallAhead looks this many pixels ahead of the probe point in the facing direction.
     */
    public static int stepX;
    public static int stepY;
    public static int speedX;
    /**
     * Offset in pixels on each side of tileX at which isOnBlockTop samples the floor.
     */
    public static byte frameSize;
    /**
     * Speeds in px/s. jumpSpeed, flySpeed and dashSpeed are applied negated to speedY, so they
     * launch upward (states 3 and 25, 11, and 23 in that order). runSpeed and throwSpeed are
     * horizontal speeds for state 11.
     */
    public static int jumpSpeed;
    public static int flySpeed;
    public static int runSpeed;
    public static int throwSpeed;
    public static int dashSpeed;
    /**
     * Frame index lists handed to sprite.setFrames; walkFrames serves states 1 and 14, hurtFrames
     * states 4 and 19, jumpFrames state 2.
     */
    public static final int[] walkFrames = {0, 1, 2, 3, 4, 5, 6};
    public static final int[] hurtFrames = {7, 8, 9, 10, 11, 12, 13};
    /**
     * setState case 11 compares currentFrames with this array by reference, so only this exact
     * array object counts as the fall frames already being set.
     */
    public static int[] fallFrames = {18};
    public static final int[] jumpFrames = {20, 21, 22, 23};
    public static final int[] throwFrames = {24, 25, 26, 27, 28, 29, 30};
    public static final int[] attackFrames = {31, 32, 33, 34, 35};
    public static final int[] deathFrames = {36, 37, 38, 39, 40, 41};
    /**
     * One frame, the first throw frame, shown while the enemy is pulled in state 24.
     */
    public static int[] stunFrames = {throwFrames[0]};
    public static final int[] kickFrames = {32, 33, 34, 35};
    /**
     * Each image repeats three times, so in state 7 every image stays up three frame delays long.
     */
    public static final int[] spinFrames = {36, 36, 36, 37, 37, 37, 38, 38, 38, 37, 37, 37};
    public static final int[] defaultFallFrames = {15, 16, 17, 18};
    public static final int[] hitFrames = {39, 40, 41, 42, 43, 44, 45};
    public static final int[] bounceFrames = {46, 47, 48, 49, 50, 51, 52};
    /**
     * Played during the state 18 jump; updateNinjaKick switches to idleFrames once the last entry
     * shows.
     */
    public static final int[] landFrames = {54, 54, 55, 55, 56};
    public static final int[] idleFrames = {56};
    /**
     * Used by updateRebound at the end of state 21 when LevelState.glassesActive is set.
     */
    public static final int[] finishFrames = new int[]{60, 61, 62, 61};
    public static final int[] blinkFrames = {0, 1};
    /**
     * Launch values set outside this class. hitCountB and hitCountC are the climb speeds for a
     * ledge one row up and level with the enemy. hitCountA is state 23's horizontal speed.
     * hitCountD and hitCountE are the state 18 horizontal and upward speeds.
     */
    public static int hitCountA;
    public static int hitCountB;
    public static int hitCountC;
    public static int hitCountD;
    public static int hitCountE;
    private static Random random = new Random();
    /**
     * Offset in pixels from the enemy's position to its probe point.
     */
    public static int xOffset = 32;
    public static int yOffset = 32;

    /**
     * Uses positionY rather than the probe point: the gap between spriteY and the player's
     * positionY must be under aimY, and heroDistX under aimX.
     */
    private static boolean isLevelWithHero() {
        return Math.abs(spriteY - GameLevel.player.positionY) < sprite.aimY && sprite.heroDistX < sprite.aimX;
    }

    /**
     * The vertical gap must be under sightRangeY and the horizontal gap under sightRangeX, both set
     * per type in initSprite.
     */
    private static boolean isInRange() {
        return sprite.heroDistY < sprite.sightRangeY && sprite.heroDistX < sprite.sightRangeX;
    }

    /**
     * True only when the hero is on the facing side, within 128 px vertically and within sightRangeX
     * horizontally.
     */
    private static boolean isApproachingHero() {
        if (sprite.heroDistY < 128 && sprite.heroDistX < sprite.sightRangeX) {
            switch (sprite.scale) {
                case -1:
                    return GameLevel.player.positionX < spriteX;
                case 1:
                    return GameLevel.player.positionX > spriteX;
            }
        }
        return false;
    }

    /**
     * Same side test as isApproachingHero but with no horizontal limit; setState(14) uses it to
     * turn the enemy away from a player ahead.
     */
    private static boolean isFacingHero() {
        if (sprite.heroDistY < 128) {
            switch (sprite.scale) {
                case -1:
                    return GameLevel.player.positionX < spriteX;
                case 1:
                    return GameLevel.player.positionX > spriteX;
            }
        }
        return false;
    }

    /**
     * State 25. lift is above 0 only after landing, so the state change happens only while
     * standing; in the air only ball contact is handled.
     */
    private static void updateWallJump() {
        if (sprite.lift > 0) {
            if (sprite.attackTimer <= 0.0f) {
                setState(1);
            } else {
                setState(2);
            }
        } else if (isHeroTouching()) {
            startHeroHit();
        }
    }

    /**
     * State 18. When no ball hits, it tests the player against the enemy's leading edge: positionX
     * + width when facing right, positionX otherwise. The player must be within 32 px of that edge
     * and within 64 px of tileY vertically, and PlayerBall states 16 and 19 are excluded. The test
     * repeats on every frame of the jump while it holds. Landing in startJumpIfHit ends the state.
     */
    private static void updateNinjaKick() {
        if (isHeroTouching()) {
            startHeroHit();
        } else {
            // idleFrames has one entry, so the last pose is held for the rest of the jump.
            if (sprite.frameIndex == sprite.currentFrames.length - 1) {
                sprite.setFrames(idleFrames);
            }
            if (Math.abs(GameLevel.player.centerY - tileY) < 64.0f &&
                    PlayerBall.state != 19 && PlayerBall.state != 16) {
                if (sprite.scale == 1) {
                    if (Math.abs(GameLevel.player.centerX - (sprite.positionX + sprite.width)) < 32.0f) {
                        GameLevel.player.hitPet = sprite;
                        GameLevel.player.hitObstacle(sprite.type);
                    }
                } else if (Math.abs(GameLevel.player.centerX - sprite.positionX) < 32.0f) {
                    GameLevel.player.hitPet = sprite;
                    GameLevel.player.hitObstacle(sprite.type);
                }
            }
            stopAtWall();
        }
    }

    /**
     * State 15. setState gave zero speed, so the enemy stands until the player leaves sight range
     * and then walks; inside attack range it switches to state 2.
     */
    private static void updateLunge() {
        if (isHeroTouching()) {
            startHeroHit();
        } else if (isInRange()) {
            if (isBelowLimit()) {
                setState(2);
            }
        } else {
            setState(1);
        }
    }

    /**
     * State 14. chaseTimer keeps the chase going for idleTimer seconds after the player leaves
     * sight range. Inside that window the enemy goes to state 2 once in attack range. Otherwise it
     * tries, in order, a random climb, a leap or turn at a gap, a random turn, a wall jump or turn
     * at a wall, and a turn away from a player ahead. Paths that do not return end with
     * tryTurnAtEdge.
     */
    private static void updateChase() {
        sprite.chaseTimer -= GameConfig.deltaTime;
        if (isHeroTouching()) {
            startHeroHit();
        } else if (GameConfig.gameMode != 2 && isInGlue()) {
            setState(8);
        } else {
            if (isInRange() || sprite.chaseTimer > 0.0f) {
                if (isBelowLimit()) {
                    setState(2);
                    return;
                }
                // A climb is tried with chance about dropTimer in 1000, and not while the player
                // is overhead.
                if (randomRoll < sprite.dropTimer && !isHeroOverhead() && tryClimbWall()) {
                    return;
                }
                if (isGapAhead()) {
                    if (randomRoll < sprite.attackCooldown && canJumpUp()) {
                        setState(11);
                        return;
                    } else if (isHeroAheadBelow()) {
                        turnAround();
                        return;
                    }
                } else if (randomRoll < sprite.swingTimer) {
                    turnAround();
                } else if (isWallAhead()) {
                    // Chance about dropTimer * 70 in 1000; dropTimer 7 accepts rolls below 490.
                    if (randomRoll < sprite.dropTimer * 70 && tryJumpOntoWall()) {
                        return;
                    }
                    turnAround();
                    return;
                } else if (isApproachingHero()) {
                    // wallTimer * 90 exceeds 999 once wallTimer is 12 or more. Types with
                    // wallTimer 20 to 100 therefore never turn here and always go to state 2. Type
                    // 21, with wallTimer 0, turns on any roll above 0 when no wall is behind.
                    if (!isWallBehind() && (randomRoll > sprite.wallTimer * 90)) {
                        turnAround();
                        return;
                    } else {
                        setState(2);
                        return;
                    }
                }
            } else {
                // Resetting to 0 makes the next setState(14) refill the timer from idleTimer.
                sprite.chaseTimer = 0.0f;
                setState(1);
            }
            tryTurnAtEdge();
        }
    }

    /**
     * Shared by states 3, 12 and 13. As in updateWallJump, lift above 0 means the enemy has
     * landed.
     */
    private static void updateClimb() {
        if (sprite.lift > 0) {
            if (sprite.attackTimer <= 0.0f) {
                setState(1);
            } else {
                setState(2);
            }
        } else if (isHeroTouching()) {
            startHeroHit();
        }
        tryTurnAtEdge();
        stopAtWall();
    }

    /**
     * Shared airborne handler for states 11, 16 and 26. Apart from a ball hit or tryTurnAtEdge it
     * leaves the state alone, and landing in startJumpIfHit ends the leap.
     */
    private static void updateLeap() {
        if (isHeroTouching()) {
            startHeroHit();
        } else {
            tryTurnAtEdge();
        }
        stopAtWall();
    }

    /**
     * At a wall the enemy tries a wall jump with chance about climbTimer * 70 in 1000; climbTimer
     * 3 accepts rolls below 210. If the roll fails or no landing cell is found, it turns.
     * Short-circuiting means tryJumpOntoWall runs only after a passing roll.
     */
    private static void jumpOrTurnAtWall() {
        if (isWallAhead() && ((randomRoll >= sprite.climbTimer * 70) || !tryJumpOntoWall())) {
            turnAround();
        }
    }

    /**
     * Looks one column ahead for the highest of three cells (two rows up, one row up, level with
     * tileRow) that holds 1 or 127 and has no 1 directly above it, checking the highest first. It
     * launches at 70 px/s forward with jumpSpeed, hitCountB or hitCountC upward, matching that
     * order, and enters state 25. Needs tileRow of at least 3 because it reads row tileRow - 3;
     * otherwise it returns false.
     */
    private static boolean tryJumpOntoWall() {
        boolean jumped = false;
        nextColumn = tileX / 64 + sprite.scale * 1;
        if (tileRow >= 3) {
            if (GameConfig.tiles[nextColumn][tileRow - 2] != 127 && GameConfig.tiles[nextColumn][tileRow - 2] != 1 ||
                    GameConfig.tiles[nextColumn][tileRow - 3] == 1) {
                if (GameConfig.tiles[nextColumn][tileRow - 1] != 127 && GameConfig.tiles[nextColumn][tileRow - 1] != 1 ||
                        GameConfig.tiles[nextColumn][tileRow - 2] == 1) {
                    if ((GameConfig.tiles[nextColumn][tileRow] == 127 || GameConfig.tiles[nextColumn][tileRow] == 1) &&
                            GameConfig.tiles[nextColumn][tileRow - 1] != 1) {
                        sprite.speedY = -hitCountC;
                        sprite.velocityX = sprite.scale * 70;
                        setState(25);
                        jumped = true;
                    }
                } else {
                    sprite.velocityX = sprite.scale * 70;
                    sprite.speedY = -hitCountB;
                    setState(25);
                    jumped = true;
                }
            } else {
                sprite.velocityX = sprite.scale * 70;
                sprite.speedY = -jumpSpeed;
                setState(25);
                jumped = true;
            }
        }
        return jumped;
    }

    /**
     * True when the player's centerY lies from 64 px above to 256 px below tileY, and the player's
     * centerX is 0 to 192 px from the enemy's centerX on the facing side.
     */
    private static boolean isHeroAheadBelow() {
        if (tileY - GameLevel.player.centerY < 64.0f && tileY - GameLevel.player.centerY > -256.0f) {
            switch (sprite.scale) {
                case -1:
                    return sprite.centerX - GameLevel.player.centerX > 0.0f && sprite.centerX - GameLevel.player.centerX < 192.0f;
                case 1:
                    return sprite.centerX - GameLevel.player.centerX < 0.0f && sprite.centerX - GameLevel.player.centerX > -192.0f;
            }
        }
        return false;
    }

    /**
     * True when the player is within 192 px horizontally and its centerY is 128 to 320 px above
     * tileY; climb attempts are skipped in that case.
     */
    private static boolean isHeroOverhead() {
        return sprite.heroDistX < 192 && tileY - GameLevel.player.centerY < 320.0f && tileY - GameLevel.player.centerY > 128.0f;
    }

    /**
     * Tests the point (tileX, spriteY + hitOffsetY) against the glue rectangle; every caller skips
     * this test in game mode 2.
     */
    private static boolean isInGlue() {
        return LevelState.glueRect.contains(tileX, (int) spriteY + sprite.hitOffsetY);
    }

    /**
     * Looks stepX pixels ahead of the probe point; with tileX 200, stepX 32 and facing right it
     * reads column 232 / 64 = 3. Above the map (negative tileRow) only the outer columns 0 and
     * columns - 1 count as walls, so a negative row is never indexed.
     */
    private static boolean isWallAhead() {
        boolean wallAhead = true;
        nextColumn = (tileX + stepX * sprite.scale) / 64;
        if (tileRow > -1) {
            if (GameConfig.tiles[nextColumn][tileRow] != 1) {
                wallAhead = false;
            }
        } else {
            if (nextColumn != 0 && nextColumn != GameConfig.columns - 1) {
                wallAhead = false;
            }
        }
        return wallAhead;
    }

    /**
     * Checks the cell on the side opposite the facing direction at tileRow; only a value of 1
     * counts. A scale other than -1 or 1 gives false.
     */
    private static boolean isWallBehind() {
        boolean wallBehind = true;
        switch (sprite.scale) {
            case -1:
                if (GameConfig.tiles[tileX / 64 + 1][tileRow] != 1) {
                    wallBehind = false;
                    break;
                }
                break;
            case 1:
                if (GameConfig.tiles[tileX / 64 - 1][tileRow] != 1) {
                    wallBehind = false;
                    break;
                }
                break;
            default:
                wallBehind = false;
                break;
        }
        return wallBehind;
    }

    /**
     * Samples feetRow at tileX - frameSize and tileX + frameSize, and either cell holding 127 or 1
     * gives support. This holds only while the foot is in the top 20 px of its 64 px cell: a footY
     * of 650 gives 650 % 64 = 10 and passes, 690 gives 50 and fails.
     */
    private static boolean isOnBlockTop() {
        return (GameConfig.tiles[(tileX - frameSize) / 64][feetRow] == 127 ||
                GameConfig.tiles[(tileX + frameSize) / 64][feetRow] == 127 ||
                GameConfig.tiles[(tileX - frameSize) / 64][feetRow] == 1 ||
                GameConfig.tiles[(tileX + frameSize) / 64][feetRow] == 1) &&
                sprite.getFootY() % 64.0f < 20.0f;
    }

    private static void updateMovement() {
        // A speedY of 0 means the enemy stands (landing zeroes it), so support is rechecked; a
        // positive speedY means it is falling and may land this frame. Both checks run before
        // gravity is added.
        if (sprite.speedY == 0) {
            stopFalling();
        } else if (sprite.speedY > 0) {
            startJumpIfHit();
        }
        // gravity applies while the enemy is not standing on ground
        // Gravity is 800 minus lift, in px/s². Landing sets lift to 800, which cancels gravity
        // while standing, and every airborne state sets it to 0. From a launch speed of -384 at
        // full gravity the enemy rises for 0.48 s before it starts to fall.
        sprite.speedY = (int) (sprite.speedY + (800 - sprite.lift) * GameConfig.deltaTime);
        // The int cast above truncates toward zero, so -384 + 800 * 0.016 = -371.2 becomes -371.
        // The cap limits falling to 640 px/s.
        if (sprite.speedY > 640) {
            sprite.speedY = 640;
        }
        // velocityX is the horizontal velocity and speedY the vertical one, both in px/s. y
        // grows downward, so a negative speedY moves the enemy up.
        sprite.moveBy(sprite.velocityX * GameConfig.deltaTime, sprite.speedY * GameConfig.deltaTime);
    }

    /**
     * When a standing enemy loses support, zeroing lift turns gravity back on. State 9 is written
     * directly, skipping setState, so the frames stay as they were. An enemy with freezeTimer
     * still running keeps its state and just falls.
     */
    private static void stopFalling() {
        if (!isOnBlockTop()) {
            sprite.lift = 0;
            if (sprite.freezeTimer <= 0.0f) {
                sprite.state = 9;
            }
        }
    }

    public static void update() {
        // Chance tests read randomRoll < threshold, so a threshold t passes roughly t times in
        // 1000. A handler that calls setState hands the next frame to the new state's handler.
        randomRoll = Math.abs(random.nextInt()) % 1000;
        // sprite.state holds the current state id. Ids 10, 17, 19 and 23 have no per-frame
        // handler.
        switch (sprite.state) {
            case 1:
                updateWalk();
                return;
            case 2:
                updateAttack();
                return;
            case 3:
            case 12:
            case 13:
                updateClimb();
                return;
            case 4:
                updateKnockback(3);
                return;
            case 5:
                updateCaught();
                return;
            case 6:
                updateFrozen();
                return;
            case 7:
                updateAsleep();
                return;
            case 8:
                updateGlued();
                return;
            case 9:
                updateFalling();
                return;
            case 11:
            case 16:
            case 26:
                updateLeap();
                return;
            case 14:
                updateChase();
                return;
            case 15:
                updateLunge();
                return;
            case 18:
                updateNinjaKick();
                return;
            case 20:
                updateSpin();
                return;
            case 21:
                updateRebound();
                return;
            case 22:
                updateBounce();
                return;
            case 24:
                updatePulled();
                return;
            case 25:
                updateWallJump();
                return;
            default:
                return;
        }
    }

    /**
     * Every case except 5 falls through to the final state write. A test of sprite.state inside a
     * case therefore still sees the state being left; case 11 uses this to launch faster when
     * leaving state 2.
     */
    public static void setState(int state) {
        switch (state) {
            case 1:
                if (!sprite.attacking) {
                    sprite.setFrames(walkFrames);
                }
                // Walking speed is frameCount plus 0 to 9; frameCount 24 gives 24 to 33 px/s in
                // the facing direction.
                sprite.velocityX = (sprite.frameCount + randomRoll % 10) * sprite.scale;
                sprite.setFacing(sprite.scale);
                break;
            case 2:
                // The timer is refilled only after it runs out, so re-entering state 2 keeps the
                // time left.
                if (sprite.attackTimer <= 0.0f) {
                    sprite.attackTimer = sprite.patrolTimer;
                }
                // Turns away from a player ahead, so state 2 moves away from the player at minX
                // px/s.
                if (isApproachingHero()) {
                    turnAround();
                }
                sprite.velocityX = sprite.minX * sprite.scale;
                if (!sprite.attacking) {
                    sprite.setFrames(jumpFrames);
                    break;
                }
                break;
            case 3:
                sprite.lift = 0;
                // A jump started from state 2 keeps the frames already showing.
                if (!sprite.attacking && sprite.state != 2) {
                    sprite.setFrames(fallFrames);
                }
                sprite.speedY = -jumpSpeed;
                sprite.velocityX /= 2;
                break;
            case 4:
                sprite.velocityX = 0;
                if (!sprite.attacking) {
                    sprite.setFrames(hurtFrames);
                    break;
                }
                break;
            case 5:
                sprite.setFrames(throwFrames);
                sprite.attacking = false;
                sprite.holdFrame = true;
                // State 5 returns before the common tail, so each branch stores state itself. The
                // enemy is placed 70 px to the side the player faces and 96 px below
                // player.positionY.
                switch (PlayerBall.direction) {
                    case -1:
                        sprite.setCenter(GameLevel.player.centerX - 70.0f, GameLevel.player.positionY + 96.0f);
                        sprite.state = state;
                        return;
                    case 1:
                        sprite.setCenter(GameLevel.player.centerX + 70.0f, GameLevel.player.positionY + 96.0f);
                        sprite.state = state;
                        return;
                    default:
                        sprite.state = state;
                        return;
                }
            case 6:
                sprite.setFrames(kickFrames);
                sprite.velocityX /= 2;
                // freezeTimer is loaded from fireDelay only when not already running; updateSprite
                // counts it down for every state.
                if (sprite.freezeTimer <= 0.0f) {
                    sprite.freezeTimer = sprite.fireDelay;
                    break;
                }
                break;
            case 7:
                sprite.velocityX = 0;
                sprite.setFrames(spinFrames);
                // sleepTimer is loaded from shootTimer (8 s for type 21) unless already running;
                // updateAsleep counts it down.
                if (sprite.sleepTimer <= 0.0f) {
                    sprite.sleepTimer = sprite.shootTimer;
                    break;
                }
                break;
            case 8:
                // stunTime, loaded from hitFlashTimer, is the glue time that updateGlued counts
                // down.
                sprite.stunTime = sprite.hitFlashTimer;
                sprite.setFrames(attackFrames);
                sprite.attacking = false;
                sprite.holdFrame = true;
                sprite.velocityX = 0;
                break;
            case 9:
                if (!sprite.attacking) {
                    sprite.setFrames(fallFrames);
                    break;
                }
                break;
            case 11:
                sprite.lift = 0;
                // sprite.state still holds the old state here.
                if (sprite.state == 2) {
                    sprite.velocityX = (throwSpeed + sprite.minX) * sprite.scale;
                } else {
                    sprite.velocityX = runSpeed * sprite.scale;
                    // Skips setFrames when the fall frames are already set.
                    if (!sprite.attacking && sprite.currentFrames != fallFrames) {
                        sprite.setFrames(fallFrames);
                    }
                }
                sprite.speedY = -flySpeed;
                break;
            case 12:
                sprite.lift = 0;
                sprite.speedY = -hitCountC;
                sprite.velocityX /= 2;
                if (!sprite.attacking && sprite.state != 2) {
                    sprite.setFrames(fallFrames);
                    break;
                }
                break;
            case 13:
                sprite.lift = 0;
                if (!sprite.attacking && sprite.state != 2) {
                    sprite.setFrames(fallFrames);
                }
                sprite.speedY = -hitCountB;
                sprite.velocityX /= 2;
                break;
            case 14:
                // chaseTimer is loaded from idleTimer only once expired, and keeps the chase alive
                // after the player leaves sight range.
                if (sprite.chaseTimer <= 0.0f) {
                    sprite.chaseTimer = sprite.idleTimer;
                }
                if (!sprite.attacking) {
                    sprite.setFrames(walkFrames);
                }
                // As in state 2, the enemy turns away from a player on its facing side, here
                // moving at maxX plus 0 to 4 px/s.
                if (isFacingHero()) {
                    turnAround();
                }
                sprite.velocityX = (sprite.maxX + randomRoll % 5) * sprite.scale;
                break;
            case 15:
                sprite.velocityX = 0;
                if (!sprite.attacking) {
                    sprite.setFrames(blinkFrames);
                    break;
                }
                break;
            case 16:
                sprite.lift = 0;
                // Leap at runTimer px/s forward and turnTimer px/s upward; type 21 gives 224 and
                // 384.
                sprite.velocityX = sprite.runTimer * sprite.scale;
                sprite.speedY = -sprite.turnTimer;
                break;
            case 18:
                // The sound and the ninja attack count both fire on every entry to state 18.
                SoundPlayer.play(SoundPlayer.ninjaSound);
                sprite.lift = 0;
                AwardsScreen.ninjaAttacks++;
                sprite.velocityX = hitCountD * sprite.scale;
                sprite.speedY = -hitCountE;
                sprite.setFrames(landFrames);
                sprite.attacking = false;
                sprite.holdFrame = true;
                break;
            case 19:
                sprite.velocityX = 0;
                if (!sprite.attacking) {
                    sprite.setFrames(hurtFrames);
                    break;
                }
                break;
            case 20:
                sprite.velocityX = 0;
                sprite.setFrames(deathFrames);
                if (sprite.dizzyTimer <= 0.0f) {
                    sprite.dizzyTimer = sprite.shootTimer;
                    break;
                }
                break;
            case 21:
                sprite.setFrames(bounceFrames);
                break;
            case 22:
                sprite.setFrames(hitFrames);
                sprite.holdFrame = true;
                sprite.velocityX = 0;
                break;
            case 23:
                sprite.lift = 0;
                // Launch with hitCountA forward and dashSpeed upward.
                sprite.velocityX = hitCountA * sprite.scale;
                sprite.speedY = -dashSpeed;
                if (!sprite.attacking) {
                    sprite.setFrames(fallFrames);
                    break;
                }
                break;
            case 24:
                // Starts the player's catch and turns the enemy the way the player faces;
                // updateSprite skips movement in this state and in state 5.
                PlayerBall.startCatch();
                sprite.velocityX = 0;
                sprite.setFrames(stunFrames);
                sprite.attacking = false;
                sprite.holdFrame = true;
                sprite.setFacing(PlayerBall.direction);
                break;
            case 25:
                sprite.lift = 0;
                if (!sprite.attacking) {
                    sprite.setFrames(fallFrames);
                    break;
                }
                break;
            case 26:
                sprite.lift = 0;
                // Half the forward speed of state 16, with the same upward speed.
                sprite.velocityX = (sprite.runTimer / 2) * sprite.scale;
                sprite.speedY = -sprite.turnTimer;
                if (!sprite.attacking) {
                    sprite.setFrames(fallFrames);
                    break;
                }
                break;
            default:
                break;
        }
        sprite.state = state;
    }

    /**
     * Per-enemy, per-frame entry point. Every other method relies on the static fields set here.
     * The order is: position cache, probe point and cells, player distances, hoover pull, freeze
     * countdown, state handler, movement, then animation.
     */
    public static void updateSprite(Enemy2 enemy) {
        sprite = enemy;
        spriteX = sprite.positionX;
        spriteY = sprite.positionY;
        tileX = (int) (spriteX + xOffset);
        tileY = (int) (spriteY + yOffset);
        tileColumn = tileX / 64;
        tileRow = tileY / 64;
        feetRow = (int) (spriteY + 64.0f) / 64;
        // heroDistX and heroDistY hold the horizontal and vertical distance from the probe point to
        // the player's center. The range checks below read them that way.
        sprite.heroDistX = (int) Math.abs(tileX - GameLevel.player.centerX);
        sprite.heroDistY = (int) Math.abs(tileY - GameLevel.player.centerY);
        updateHooverPull();
        // freezeTimer runs down here in every state, not only state 6, so a freeze can end while
        // the enemy is falling.
        if (sprite.freezeTimer > 0.0f) {
            sprite.freezeTimer -= GameConfig.deltaTime;
        }
        try {
            update();
            // In states 5 and 24 the handlers place the enemy themselves, so neither velocity nor
            // gravity is applied.
            if (!(sprite.state == 5 || sprite.state == 24)) {
                updateMovement();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // the enemy left the tile map: move it back inside and run again
            if (tileColumn > GameConfig.columns - 3) {
                // Columns minus 3 leaves two columns of margin, so a lookup two columns to the
                // right stays inside the array; likewise on the left and one row below.
                sprite.setPosition((GameConfig.columns - 3) * 64, sprite.positionY);
            } else if (tileColumn < 2) {
                sprite.setPosition(128.0f, sprite.positionY);
            }

            if (tileRow < 0) {
                // With the default offsets of 32, position (64, 64) puts the probe point in column
                // 1, row 1.
                sprite.setPosition(64.0f, 64.0f);
            } else if (tileRow > GameConfig.rows - 2) {
                sprite.setPosition(sprite.positionX, (GameConfig.rows - 2) * 64);
            }
            // The frame runs again from the start, so updateHooverPull and the freeze countdown
            // advance twice on this frame.
            updateSprite(sprite);
        }
        // After a retry this line is also reached, and the inner call has already animated, so the
        // frame advances twice on that frame.
        updateAnimation();
    }

    /**
     * State 22. It ends on the last hitFrames index by clearing attacking and walking. The
     * ball-hit and glue branches set holdFrame before changing state.
     */
    public static void updateBounce() {
        if (isHeroTouching()) {
            sprite.holdFrame = true;
            startHeroHit();
        } else if (GameConfig.gameMode != 2 && isInGlue()) {
            sprite.holdFrame = true;
            setState(8);
        } else if (sprite.frameIndex == hitFrames.length - 1) {
            sprite.holdFrame = true;
            sprite.attacking = false;
            setState(1);
        }
    }

    /**
     * Runs while state 4 plays hurtFrames. It returns to walking if the cell was cleared before
     * frame 3, replaces the cell at frame 3, and counts GameConfig.perlsLeft down on the last
     * frame. The frame 3 branch fires on every update while that frame is shown.
     */
    public static void updateKnockback(int destroy) {
        if (isHeroTouching()) {
            startHeroHit();
        } else if (GameConfig.tiles[tileColumn][tileRow] == 0 && sprite.frameIndex < 3) {
            setState(1);
        } else if (sprite.frameIndex == 3) {
            GameLevel.scene.setTile(tileX / 64, tileRow, GameConfig.tileGroup);
            GameConfig.tiles[tileColumn][tileRow] = 0;
        } else if (sprite.frameIndex == hurtFrames.length - 1) {
            // Counted once per knockback, because setState(1) leaves state 4 on the same update.
            GameConfig.perlsLeft--;
            setState(1);
        }
    }

    /**
     * Fills per-type tuning for types 21 to 29 from one roll modulo 200; other types keep their
     * fields. A roll of 137 for type 21 gives climbTimer 3, landTimer 17, coinValue 37,
     * attackCooldown 2, dropTimer 7 and swingTimer 2, all later compared with the per-frame roll.
     * Ranges are in px, speeds in px/s and timers in seconds, since the handlers subtract
     * deltaTime.
     */
    public static void initSprite(Enemy2 enemy) {
        randomRoll = Math.abs(random.nextInt()) % 200;
        switch (enemy.type) {
            case 21:
                enemy.sightRangeX = 320;
                enemy.sightRangeY = 128;
                enemy.attackRangeX = 128;
                enemy.attackRangeY = 128;
                enemy.climbTimer = (randomRoll % 5) + 1;
                enemy.landTimer = (randomRoll % 25) + 5;
                enemy.coinValue = randomRoll % 100;
                enemy.attackCooldown = randomRoll % 15;
                enemy.dropTimer = randomRoll % 10;
                enemy.swingTimer = randomRoll % 3;
                enemy.wallTimer = 0;
                enemy.shootTimer = 8;
                enemy.hitFlashTimer = 8;
                enemy.patrolTimer = 3;
                enemy.idleTimer = 3;
                enemy.frameCount = 24;
                enemy.maxX = 40;
                enemy.minX = 56;
                enemy.runTimer = 224;
                enemy.turnTimer = 384;
                // Frame delays in updates: updateAnimation uses facing in state 14 and animIndex
                // in every state except 5 and 14.
                enemy.animIndex = 8;
                enemy.facing = 6;
                return;
            case 22:
                enemy.sightRangeX = 320;
                enemy.sightRangeY = 128;
                enemy.attackRangeX = 192;
                enemy.attackRangeY = 128;
                enemy.climbTimer = (randomRoll % 5) + 2;
                enemy.landTimer = (randomRoll % 25) + 10;
                enemy.coinValue = randomRoll % 350;
                enemy.attackCooldown = randomRoll % 15;
                enemy.dropTimer = (randomRoll % 10) + 1;
                enemy.swingTimer = randomRoll % 3;
                enemy.wallTimer = 50;
                enemy.shootTimer = 6;
                enemy.hitFlashTimer = 6;
                enemy.patrolTimer = 3;
                enemy.idleTimer = 3;
                enemy.frameCount = 24;
                enemy.maxX = 32;
                enemy.minX = 128;
                enemy.runTimer = 224;
                enemy.turnTimer = 400;
                enemy.animIndex = 6;
                enemy.facing = 4;
                return;
            case 23:
                enemy.sightRangeX = 320;
                enemy.sightRangeY = 256;
                enemy.attackRangeX = 192;
                enemy.attackRangeY = 256;
                enemy.climbTimer = (randomRoll % 5) + 3;
                enemy.landTimer = (randomRoll % 25) + 10;
                enemy.coinValue = randomRoll % 200;
                enemy.attackCooldown = randomRoll % 15;
                enemy.dropTimer = (randomRoll % 10) + 2;
                enemy.swingTimer = randomRoll % 3;
                enemy.wallTimer = 100;
                enemy.shootTimer = 4;
                enemy.hitFlashTimer = 4;
                enemy.patrolTimer = 3;
                enemy.idleTimer = 3;
                enemy.frameCount = 32;
                enemy.maxX = 64;
                enemy.minX = 176;
                enemy.runTimer = 240;
                enemy.turnTimer = 416;
                enemy.animIndex = 4;
                enemy.facing = 2;
                return;
            case 24:
                enemy.sightRangeX = 320;
                enemy.sightRangeY = 128;
                enemy.attackRangeX = 128;
                enemy.attackRangeY = 128;
                enemy.climbTimer = (randomRoll % 5) + 1;
                enemy.landTimer = (randomRoll % 25) + 5;
                enemy.coinValue = randomRoll % 30;
                enemy.attackCooldown = randomRoll % 15;
                enemy.dropTimer = randomRoll % 10;
                enemy.swingTimer = randomRoll % 3;
                enemy.wallTimer = 20;
                enemy.shootTimer = 4;
                enemy.fireDelay = 8;
                enemy.patrolTimer = 3;
                enemy.idleTimer = 3;
                enemy.frameCount = 24;
                enemy.maxX = 48;
                enemy.minX = 96;
                enemy.runTimer = 224;
                enemy.turnTimer = 384;
                enemy.animIndex = 8;
                enemy.facing = 6;
                return;
            case 25:
                enemy.sightRangeX = 320;
                enemy.sightRangeY = 128;
                enemy.attackRangeX = 192;
                enemy.attackRangeY = 192;
                enemy.climbTimer = (randomRoll % 5) + 2;
                enemy.landTimer = (randomRoll % 25) + 10;
                enemy.coinValue = randomRoll % 50;
                enemy.attackCooldown = randomRoll % 15;
                enemy.dropTimer = (randomRoll % 10) + 1;
                enemy.swingTimer = randomRoll % 3;
                enemy.wallTimer = 60;
                enemy.shootTimer = 4;
                enemy.fireDelay = 6;
                enemy.patrolTimer = 3;
                enemy.idleTimer = 3;
                enemy.frameCount = 24;
                enemy.maxX = 32;
                enemy.minX = 144;
                enemy.runTimer = 224;
                enemy.turnTimer = 400;
                enemy.animIndex = 8;
                enemy.facing = 6;
                return;
            case 26:
                enemy.sightRangeX = 320;
                enemy.sightRangeY = 192;
                enemy.attackRangeX = 192;
                enemy.attackRangeY = 192;
                enemy.climbTimer = (randomRoll % 5) + 3;
                enemy.landTimer = (randomRoll % 25) + 10;
                enemy.coinValue = randomRoll % 30;
                enemy.attackCooldown = randomRoll % 15;
                enemy.dropTimer = (randomRoll % 10) + 2;
                enemy.swingTimer = randomRoll % 3;
                enemy.wallTimer = 100;
                enemy.shootTimer = 4;
                enemy.fireDelay = 4;
                enemy.patrolTimer = 3;
                enemy.idleTimer = 3;
                enemy.frameCount = 32;
                enemy.maxX = 64;
                enemy.minX = 160;
                enemy.runTimer = 224;
                enemy.turnTimer = 408;
                enemy.animIndex = 8;
                enemy.facing = 6;
                return;
            case 27:
                enemy.sightRangeX = 320;
                enemy.sightRangeY = 128;
                enemy.attackRangeX = 128;
                enemy.attackRangeY = 128;
                enemy.climbTimer = (randomRoll % 5) + 1;
                enemy.landTimer = (randomRoll % 25) + 5;
                enemy.coinValue = randomRoll % 50;
                enemy.attackCooldown = randomRoll % 15;
                enemy.dropTimer = randomRoll % 10;
                // With attackStartChance and attackEndChance at 0, the rolls that start state 21
                // in updateAttack and state 22 in updateWalk do not pass for any roll of 0 or
                // more.
                enemy.kickChance = 100;
                enemy.attackStartChance = 0;
                enemy.attackEndChance = 0;
                enemy.swingTimer = randomRoll % 3;
                enemy.wallTimer = 100;
                enemy.shootTimer = 8;
                enemy.hitFlashTimer = 8;
                enemy.patrolTimer = 3;
                enemy.idleTimer = 3;
                enemy.frameCount = 24;
                enemy.maxX = 48;
                enemy.minX = 104;
                enemy.runTimer = 224;
                enemy.turnTimer = 384;
                enemy.animIndex = 8;
                enemy.facing = 6;
                return;
            case 28:
                enemy.sightRangeX = 320;
                enemy.sightRangeY = 192;
                enemy.attackRangeX = 192;
                enemy.attackRangeY = 192;
                enemy.climbTimer = (randomRoll % 5) + 2;
                enemy.landTimer = (randomRoll % 25) + 10;
                enemy.coinValue = randomRoll % 40;
                enemy.attackCooldown = randomRoll % 15;
                enemy.dropTimer = (randomRoll % 10) + 1;
                enemy.kickChance = 400;
                enemy.attackStartChance = 0;
                enemy.attackEndChance = 15;
                enemy.swingTimer = randomRoll % 3;
                enemy.wallTimer = 100;
                enemy.shootTimer = 6;
                enemy.hitFlashTimer = 6;
                enemy.patrolTimer = 3;
                enemy.idleTimer = 3;
                enemy.frameCount = 24;
                enemy.maxX = 64;
                enemy.minX = 160;
                enemy.runTimer = 240;
                enemy.turnTimer = 400;
                enemy.animIndex = 7;
                enemy.facing = 5;
                return;
            case 29:
                enemy.sightRangeX = 384;
                enemy.sightRangeY = 192;
                enemy.attackRangeX = 256;
                enemy.attackRangeY = 192;
                enemy.idleTimer = 3;
                enemy.climbTimer = (randomRoll % 5) + 3;
                enemy.landTimer = (randomRoll % 25) + 10;
                enemy.coinValue = randomRoll % 40;
                enemy.attackCooldown = randomRoll % 15;
                enemy.dropTimer = (randomRoll % 10) + 2;
                enemy.kickChance = 800;
                enemy.attackStartChance = 20;
                enemy.attackEndChance = 10;
                enemy.swingTimer = randomRoll % 3;
                enemy.wallTimer = 100;
                enemy.shootTimer = 4;
                enemy.hitFlashTimer = 3;
                enemy.patrolTimer = 3;
                // idleTimer was also set above; this later value, 4, is the one kept.
                enemy.idleTimer = 4;
                enemy.frameCount = 32;
                enemy.maxX = 64;
                enemy.minX = 192;
                enemy.runTimer = 256;
                enemy.turnTimer = 408;
                enemy.animIndex = 6;
                enemy.facing = 5;
                return;
            default:
                return;
        }
    }

    /**
     * State 21. On the last bounce frame it switches to state 2 by writing state directly. This
     * skips setState's speed and timer setup and keeps the current velocityX.
     */
    public static void updateRebound() {
        if (isHeroTouching()) {
            sprite.holdFrame = true;
            startHeroHit();
        } else if (GameConfig.gameMode != 2 && isInGlue()) {
            sprite.holdFrame = true;
            setState(8);
        } else {
            jumpOrTurnAtWall();
            if (sprite.frameIndex == bounceFrames.length - 1) {
                if (!LevelState.glassesActive) {
                    sprite.holdFrame = false;
                    sprite.attacking = true;
                } else {
                    sprite.setFrames(finishFrames);
                    sprite.attacking = true;
                }
                sprite.state = 2;
            }
        }
    }

    /**
     * State 1. A ball hit does not return, so the attacking and gap logic below still runs on that
     * frame. Next come glue, sight range and a random climb. isBlockedAhead can switch to state 4
     * while it is being tested, and the code below then still runs.
     */
    public static void updateWalk() {
        if (isHeroTouching()) {
            startHeroHit();
        } else if (GameConfig.gameMode != 2 && isInGlue()) {
            setState(8);
            return;
        } else if (isInRange()) {
            if (isBelowLimit()) {
                setState(2);
                return;
            }
            setState(14);
            return;
        } else if (!isBlockedAhead() && randomRoll < sprite.climbTimer && !isHeroOverhead() && tryClimbWall()) {
            return;
        }
        // sprite.attackEndChance is a per-type chance from initSprite. The attacking flag toggles through
        // states 21 and 22: state 22 clears it on its last frame and state 21 sets it.
        if (sprite.attacking && randomRoll < sprite.attackEndChance) {
            setState(22);
        } else {
            if (isGapAhead()) {
                // At a gap the enemy turns with chance coinValue in 1000, or twice that when the
                // player is ahead and below. Otherwise a leap needs canJumpUp and, when the player
                // is not ahead and below, a roll under attackCooldown.
                if (randomRoll < sprite.coinValue) {
                    turnAround();
                } else if (isHeroAheadBelow()) {
                    if (randomRoll < sprite.coinValue * 2) {
                        turnAround();
                    } else if (canJumpUp()) {
                        setState(11);
                        return;
                    }
                } else if (randomRoll < sprite.attackCooldown && canJumpUp()) {
                    setState(11);
                    return;
                }
            } else if (randomRoll < sprite.swingTimer) {
                turnAround();
            } else {
                jumpOrTurnAtWall();
            }
            tryTurnAtEdge();
        }
    }

    /**
     * State 2, moving away from the player at minX px/s. attackTimer, filled from patrolTimer,
     * keeps the state going. When it runs out the enemy walks only if the player is outside attack
     * range; otherwise the timer refills. Meanwhile the enemy may kick or leap at a level player
     * on its facing side, start state 21 by roll, try a climb, and handle gaps, random turns and
     * walls.
     */
    public static void updateAttack() {
        sprite.attackTimer -= GameConfig.deltaTime;
        if (isHeroTouching()) {
            startHeroHit();
        } else if (GameConfig.gameMode != 2 && isInGlue()) {
            setState(8);
        } else if (isApproachingHero() && isLevelWithHero() && randomRoll < sprite.wallTimer) {
            // This is reached only with randomRoll < wallTimer, which initSprite keeps at 100 or
            // less. A kickChance of 100 or more (types 27–29) therefore always picks state 18,
            // unless the vertical gap is 64 or more or the player is dying.
            if (randomRoll >= sprite.kickChance || sprite.heroDistY >= 64 || PlayerBall.dying) {
                setState(16);
            } else {
                setState(18);
            }
        } else if (!sprite.attacking && randomRoll < sprite.attackStartChance) {
            setState(21);
        } else if (randomRoll >= sprite.landTimer || isHeroOverhead() || !tryClimbWall()) {
            if (isGapAhead()) {
                if (canJumpUp() && !isApproachingHero()) {
                    setState(11);
                    return;
                } else if (randomRoll < sprite.coinValue) {
                    turnAround();
                    return;
                }
            } else if (randomRoll < sprite.swingTimer) {
                turnAround();
            }
            // Wall-jump chance is about landTimer * 70 in 1000. landTimer ranges from 5 (350) up,
            // and any landTimer of 15 or more gives 1050 or higher, so every roll passes.
            if (isWallAhead() && ((randomRoll >= sprite.landTimer * 70) || !tryJumpOntoWall())) {
                turnAround();
            }
            if (sprite.attackTimer <= 0.0f) {
                if (!isBelowLimit()) {
                    sprite.attackTimer = 0.0f;
                    setState(1);
                    return;
                }
                sprite.attackTimer = sprite.patrolTimer;
            }
            tryTurnAtEdge();
        }
    }

    /**
     * State 24. Moves the enemy toward the player at hooverRange px/s horizontally and a fifth of
     * that vertically, toward the player's centerY, until the centers are within 70 px
     * horizontally; then it enters state 5. With hooverRange 300 and deltaTime 0.02, each frame
     * moves 6 px and 1.2 px.
     */
    public static void updatePulled() {
        if (Math.abs(sprite.centerX - GameLevel.player.centerX) > 70.0f) {
            float dx = sprite.centerX > GameLevel.player.centerX ? (float) (-LevelState.hooverRange) : (float) LevelState.hooverRange;
            float dy = sprite.centerY <= GameLevel.player.centerY ? LevelState.hooverRange / 5 : (float) (-(LevelState.hooverRange / 5));
            sprite.moveBy(((int) dx) * GameConfig.deltaTime, ((int) dy) * GameConfig.deltaTime);
            return;
        }
        setState(5);
    }

    /**
     * State 5. Each frame pins the enemy 70 px to the side the player faces and 96 px below
     * player.positionY. On the last throw frame the catch completes: the enemy is marked dead,
     * moved to (-20, -20), deactivated and scored. If the player is stunned or in PlayerBall state
     * 15, 18, 11 or 19 first, the enemy is released at the player's center with its timers cleared
     * and goes to state 2.
     */
    public static void updateCaught() {
        sprite.setCenter(GameLevel.player.centerX + (PlayerBall.direction * 70), GameLevel.player.positionY + 96.0f);
        if (sprite.frameIndex == throwFrames.length - 1) {
            sprite.dead = true;
            sprite.setPosition(-20.0f, -20.0f);
            sprite.hooverPull = 0.0f;
            sprite.setActive(false);
            GameConfig.petsLeft--;
            GameConfig.pendingScore += 1000.0f;
            AwardsScreen.catches++;
        } else if (PlayerBall.stunned || PlayerBall.state == 15 ||
                PlayerBall.state == 18 || PlayerBall.state == 11 || PlayerBall.state == 19) {
            sprite.setCenter(GameLevel.player.centerX, GameLevel.player.centerY);
            sprite.freezeTimer = 0.0f;
            sprite.sleepTimer = 0.0f;
            sprite.dizzyTimer = 0.0f;
            sprite.setFacing(sprite.scale);
            setState(2);
        }
    }

    /**
     * freezeTimer runs down in updateSprite; this only halts horizontal motion at walls and walks
     * once the timer reaches 0.
     */
    public static void updateFrozen() {
        stopAtWall();
        if (sprite.freezeTimer <= 0.0f) {
            setState(1);
        }
    }

    /**
     * sleepTimer, loaded in setState(7), runs down in seconds; at 0 the enemy walks.
     */
    public static void updateAsleep() {
        sprite.sleepTimer -= GameConfig.deltaTime;
        if (sprite.sleepTimer <= 0.0f) {
            setState(1);
        }
    }

    /**
     * dizzyTimer, loaded in setState(20) from shootTimer, runs down the same way.
     */
    public static void updateSpin() {
        sprite.dizzyTimer -= GameConfig.deltaTime;
        if (sprite.dizzyTimer <= 0.0f) {
            setState(1);
        }
    }

    /**
     * State 8. A ball hit still applies while glued; once stunTime is gone the enemy leaps out
     * through state 11.
     */
    public static void updateGlued() {
        sprite.stunTime -= GameConfig.deltaTime;
        if (isHeroTouching()) {
            startHeroHit();
        } else if (sprite.stunTime <= 0.0f) {
            setState(11);
        }
    }

    /**
     * Chooses the effect by the active ball type: state 20 with dizzyTimer, state 6 with
     * freezeTimer, or state 7 with sleepTimer. Setting ballStopped makes isHeroTouching return
     * false afterwards, so one ball counts once. Any other ball type changes nothing.
     */
    public static void startHeroHit() {
        switch (LevelState.activeBallType) {
            case R.array.stunning_balls:
                LevelState.ballStopped = true;
                SoundPlayer.play(SoundPlayer.hitSound);
                setState(20);
                break;
            case R.array.snowballs:
                LevelState.ballStopped = true;
                SoundPlayer.play(SoundPlayer.hitSound);
                setState(6);
                break;
            case R.array.soporific_balls:
                LevelState.ballStopped = true;
                sprite.attacking = false;
                sprite.holdFrame = true;
                SoundPlayer.play(SoundPlayer.hitSound);
                setState(7);
                break;
            default:
                break;
        }
    }

    /**
     * State 9, entered from stopFalling; landing in startJumpIfHit ends it.
     */
    public static void updateFalling() {
        if (isHeroTouching()) {
            startHeroHit();
        } else {
            tryTurnAtEdge();
        }
        stopAtWall();
    }

    /**
     * Tests LevelState.ballSprite, not the player. The ball must exist, be moving and not be
     * stopped, with its center inside the box from positionX to positionX + 64 and positionY to
     * positionY + 58. Every true result adds one to AwardsScreen.hits.
     */
    public static boolean isHeroTouching() {
        if (LevelState.ballSprite == null || !LevelState.ballSprite.isMoving() || LevelState.ballStopped || LevelState.ballSprite.centerX < sprite.positionX || LevelState.ballSprite.centerX > sprite.positionX + 64.0f ||
                LevelState.ballSprite.centerY < sprite.positionY || LevelState.ballSprite.centerY > sprite.positionY + 58.0f) {
            return false;
        }
        AwardsScreen.hits++;
        return true;
    }

    /**
     * frameDelay counts updates between frames. At 0 the frame advances and the delay reloads, so
     * a delay d shows each frame for d + 1 updates; animIndex 8 gives 9. State 5 uses 10, state 14
     * uses facing.
     */
    public static void updateAnimation() {
        if (sprite.frameDelay == 0) {
            sprite.nextFrame();
            switch (sprite.state) {
                case 5:
                    sprite.frameDelay = 10;
                    return;
                case 14:
                    sprite.frameDelay = sprite.facing;
                    return;
                default:
                    sprite.frameDelay = sprite.animIndex;
                    return;
            }
        }
        sprite.frameDelay--;
    }

    /**
     * Zeroes only velocityX; speedY and facing are left as they are.
     */
    public static void stopAtWall() {
        if (isWallAhead()) {
            sprite.velocityX = 0;
        }
    }

    /**
     * Runs only while falling. On support it snaps the enemy so positionY sits 58 px above the top
     * of feetRow (feetRow 10 gives 582), stops vertical motion and sets lift to 800 so gravity
     * cancels. The next state follows the first running timer in the order sleep, freeze, dizzy,
     * attack, chase, otherwise walk.
     */
    public static void startJumpIfHit() {
        if (isOnBlockTop()) {
            sprite.setPosition(spriteX, feetRow * 64 - 58);
            sprite.speedY = 0;
            sprite.lift = 800;
            if (sprite.sleepTimer > 0.0f) {
                setState(7);
            } else if (sprite.freezeTimer > 0.0f) {
                setState(6);
            } else if (sprite.dizzyTimer > 0.0f) {
                setState(20);
            } else if (sprite.attackTimer > 0.0f) {
                setState(2);
            } else if (sprite.chaseTimer > 0.0f) {
                setState(14);
            } else {
                setState(1);
            }
        }
    }

    /**
     * A current cell of 3 always counts as blocked. It also starts state 4 when the probe point is
     * past 32 px into the cell facing left, or before 8 px facing right; tileX 340 gives 20, which
     * triggers neither. Otherwise the result is whether the next cell ahead holds 3.
     */
    public static boolean isBlockedAhead() {
        boolean blocked = true;
        currentTile = GameConfig.tiles[tileColumn][tileRow];
        switch (currentTile) {
            case 3:
                switch (sprite.scale) {
                    case -1:
                        if (tileX % 64 > 32) {
                            setState(4);
                        }
                        return blocked;
                    case 1:
                        if (tileX % 64 < 8) {
                            setState(4);
                        }
                        return blocked;
                    default:
                        return blocked;
                }
            default:
                if (GameConfig.tiles[tileColumn + (sprite.scale * 1)][tileRow] != 3) {
                    blocked = false;
                }
                return blocked;
        }
    }

    /**
     * Looks frameCount pixels ahead of the probe point and picks the highest cell holding 127
     * among two rows up, one row up and level. It enters state 3, 13 or 12 in that order, which
     * launch with jumpSpeed, hitCountB or hitCountC. It returns false without a state change when
     * none holds 127, or when tileRow is under 2, since row tileRow - 2 is read.
     */
    public static boolean tryClimbWall() {
        boolean climbing = true;
        nextColumn = (tileX + sprite.frameCount * sprite.scale) / 64;
        if (tileRow >= 2) {
            if (GameConfig.tiles[nextColumn][tileRow - 2] == 127 && GameConfig.tiles[nextColumn][tileRow - 2] != 1) {
                setState(3);
            } else if (GameConfig.tiles[nextColumn][tileRow - 1] == 127 && GameConfig.tiles[nextColumn][tileRow - 1] != 1) {
                setState(13);
            } else if (GameConfig.tiles[nextColumn][tileRow] != 127 || GameConfig.tiles[nextColumn][tileRow] == 1) {
                climbing = false;
            } else {
                setState(12);
            }
            return climbing;
        }
        return false;
    }

    /**
     * Flips scale, facing and velocityX together, so speed is kept while direction reverses.
     */
    public static void turnAround() {
        sprite.scale *= -1;
        sprite.setFacing(sprite.scale);
        sprite.velocityX *= -1;
    }

    /**
     * When the player is within 32 px horizontally and 64 px vertically of the probe point and no
     * ball is thrown, the enemy leaps with state 11, turning first if a wall is ahead. State 18 is
     * excluded.
     */
    private static void tryTurnAtEdge() {
        if (sprite.heroDistX < 32 && sprite.heroDistY < 64 && !PlayerBall.thrown && sprite.state != 18) {
            if (isWallAhead()) {
                turnAround();
            }
            setState(11);
        }
    }

    /**
     * This is the contact timer. While the enemy sits on the side PlayerBall.direction points to,
     * 30 px to hooverWidth from the player and within 32 px vertically, and PlayerBall.animating
     * holds, hooverPull grows by 10 per second. Once it exceeds hooverSpeed the enemy enters state
     * 24, e.g. hooverSpeed 5 takes 0.5 s. Any frame that fails the test resets hooverPull, so the
     * contact must be unbroken.
     */
    private static void updateHooverPull() {
        // && binds tighter than ||, so the last test is (hoovering && !engine3Active). While
        // PlayerBall.hoovering, set below, stays true, the phase keeps growing only while
        // engine3Active is set.
        if (!isInHooverReach() || !PlayerBall.animating || sprite.state == 24 || sprite.state == 5 || PlayerBall.hoovering && !LevelState.engine3Active) {
            sprite.hooverPull = 0.0f;
            return;
        }
        PlayerBall.hoovering = true;
        SoundPlayer.playLoop(0);
        // In game mode 2 a standing enemy halves PlayerBall.velocityX and takes the halved value.
        if (GameConfig.gameMode == 2) {
            if (sprite.velocityX == 0) {
                PlayerBall.velocityX /= 2;
                sprite.velocityX = PlayerBall.velocityX;
            }
        } else if (sprite.velocityX == 0) {
            // Outside game mode 2 a standing enemy puts the player in state 1 with zero speed. A
            // moving enemy takes the player's velocity only when the player moves the way the
            // enemy faces at 24 px/s or less.
            PlayerBall.state = 1;
            PlayerBall.velocityX = 0;
        } else if (!(PlayerBall.velocityX == 0 || PlayerBall.direction != sprite.scale || Math.abs(PlayerBall.velocityX) > 24)) {
            sprite.velocityX = PlayerBall.velocityX;
        }
        sprite.hooverPull += 10.0f * GameConfig.deltaTime;
        if (sprite.hooverPull > LevelState.hooverSpeed) {
            sprite.hooverPull = 0.0f;
            setState(24);
        }
    }

    /**
     * True when the cell below tileRow, 10 px ahead of the probe point, holds neither 127 nor 1.
     */
    private static boolean isGapAhead() {
        return (GameConfig.tiles[(tileX + (sprite.scale * 10)) / 64][tileRow + 1] == 127 || GameConfig.tiles[(tileX + (sprite.scale * 10)) / 64][tileRow + 1] == 1) ? false : true;
    }

    /**
     * False when the next cell ahead at tileRow holds 1, or the cell two ahead holds 1 or 127;
     * every leap into state 11 from walking, chasing or fleeing requires true.
     */
    private static boolean canJumpUp() {
        return (GameConfig.tiles[tileColumn + (sprite.scale * 1)][tileRow] == 1 ||
                GameConfig.tiles[tileColumn + (sprite.scale * 2)][tileRow] == 1 ||
                GameConfig.tiles[tileColumn + (sprite.scale * 2)][tileRow] == 127) ? false : true;
    }

    /**
     * The enemy must be within hooverHeight vertically and on the side PlayerBall.direction points
     * to: 30 px to hooverWidth right of the player's center for direction 1, the same span to the
     * left for -1.
     */
    private static boolean isInHooverReach() {
        if (sprite.heroDistY > LevelState.hooverHeight) {
            return false;
        }
        switch (PlayerBall.direction) {
            case -1:
                return GameLevel.player.centerX - tileX > 30.0f && GameLevel.player.centerX - tileX < LevelState.hooverWidth;
            case 1:
                return tileX - GameLevel.player.centerX > 30.0f && tileX - GameLevel.player.centerX < LevelState.hooverWidth;
            default:
                return false;
        }
    }

    /**
     * The vertical gap must be under attackRangeY and the horizontal gap under attackRangeX.
     */
    private static boolean isBelowLimit() {
        return sprite.heroDistY < sprite.attackRangeY && sprite.heroDistX < sprite.attackRangeX;
    }
}
