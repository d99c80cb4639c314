/*
 * A platform sprite that swings back and forth on one axis around its tile origin and carries the
 * player. The constructor centres the sprite on originX, builds a standing box over the top half
 * of the image and picks a direction from types 11 to 14; any other type stays still. Each
 * updatePlatform call from GameLevel turns at the range ends, re-tests whether the player stands
 * on it, then moves.
 */
package com.alnoren.tibbylite;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.alnoren.engine.render.GameObject;

public class MovingPlatform extends GameObject
{
    int originX;
    int originY;
    int travelRange;
    Rect bounds;
    PlayerBall player;
    public boolean riding;
    int velocityX;
    int velocityY;
    int speed;
    
    public MovingPlatform(final PlayerBall ball, final Bitmap bitmap, final int type, final int originX, final int originY) {
        super(bitmap, bitmap.getWidth(), bitmap.getHeight());
        this.velocityX = 0;
        this.velocityY = 0;
        this.riding = false;
        this.speed = 64;
        this.player = ball;
        this.originX = originX * 64;
        this.originY = originY * 64;
        this.setFrames(new int[1]);
        // Because x starts half a frame left of originX and the turn points test x, a horizontal
        // platform's left edge swings between originX - 64 and originX + 64.
        this.setPosition((float) (this.originX - this.getFrameWidth() / 2), (float) this.originY);
        this.bounds = new Rect((int)this.x, (int)this.y, (int)this.x + this.getFrameWidth(), (int)this.y + this.getFrameHeight() / 2);
        switch (type) {
            case 11: {
                this.velocityX = this.speed;
                this.travelRange = 64;
                break;
            }
            case 13: {
                this.velocityX = -this.speed;
                this.travelRange = 64;
                break;
            }
            case 12: {
                this.velocityY = -this.speed;
                this.travelRange = 64;
                break;
            }
            case 14: {
                this.velocityY = this.speed;
                this.travelRange = 64;
                break;
            }
        }
    }
    
    void updatePlatform() {
        // Reverse direction at the ends of the travel range
        if (this.velocityX > 0 && this.x >= this.originX + this.travelRange) {
            this.velocityX = -this.velocityX;
        }
        else if (this.velocityX < 0 && this.x <= this.originX - this.travelRange) {
            this.velocityX = -this.velocityX;
        }
        if (this.velocityY > 0 && this.y >= this.originY + this.travelRange) {
            this.velocityY = -this.velocityY;
        }
        else if (this.velocityY < 0 && this.y <= this.originY - this.travelRange) {
            this.velocityY = -this.velocityY;
        }
        this.bounds.offsetTo((int)this.x, (int)this.y);
        if (this.riding && PlayerBall.velocityY == 0.0f) {
            if (!this.bounds.contains((int)this.player.getFootX(), (int)this.player.getFootY())) {
                this.riding = false;
            }
        }
        else if (this.bounds.contains((int)this.player.getFootX(), (int)(this.player.getFootY() + PlayerBall.velocityY * GameConfig.deltaTime)) && !PlayerBall.dragging && (!PlayerBall.thrown || PlayerBall.velocityY > 0.0f)) {
            // Snaps the player's feet onto the platform top before the platform moves this frame;
            // a stunned player with hitType 8 is not caught.
            if (!this.riding && (!PlayerBall.stunned || PlayerBall.hitType != 8)) {
                this.riding = true;
                this.player.setPosition(this.player.x, this.y - PlayerBall.footOffset);
                this.player.setCollision(this);
            }
        }
        else {
            this.riding = false;
        }
        this.moveBy(this.velocityX * GameConfig.deltaTime, this.velocityY * GameConfig.deltaTime);
    }
}
