package com.alnoren.engine.render;

import android.graphics.Bitmap;

import com.alnoren.render.Sprite;
import com.alnoren.tibbylite.GameLevel;

/**
 * An animated object placed in the world: its position is world pixels, y down, and draw() takes
 * off the camera. The callers read the position under several names, kept equal by place().
 */
public class GameObject extends Sprite {
	/** Top-left corner. */
	public float x, y, positionX, positionY, left, top;
	public float centerX, centerY, midX;
	/** Frame size. */
	public int width, height;
	/** The running animation: frame numbers on the sheet, counted row by row. */
	public int[] frames, currentFrames;
	public int frameIndex;
	public boolean flipped;
	public boolean active = true;

	public GameObject(Bitmap bitmap, int frameWidth, int frameHeight) {
		super(bitmap, frameWidth, frameHeight);
		width = frameWidth;
		height = frameHeight;
		setFrames(new int[1]);
		place(0, 0);
	}

	private void place(float newX, float newY) {
		x = posX = positionX = left = newX;
		y = posY = positionY = top = newY;
		centerX = midX = x + width / 2;
		centerY = y + height / 2;
	}

	/**
	 * Places the top-left corner (render.Sprite's setPosition centres x instead).
	 */
	@Override
	public void setPosition(float x, float y) {
		place(x, y);
	}

	public void setCenter(float x, float y) {
		place(x - width / 2, y - height / 2);
	}

	public void setCenterPosition(float x, float y) {
		place(x - width / 2, y);
	}

	public void moveBy(float dx, float dy) {
		place(x + dx, y + dy);
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getFootX() {
		return centerX;
	}

	/** The y of the feet, at the bottom of the frame unless a subclass says otherwise. */
	public float getFootY() {
		return y + height;
	}

	public int getFrameWidth() {
		return width;
	}

	public int getFrameHeight() {
		return height;
	}

	/**
	 * Starts the animation from its first frame. Keeps the array itself, which callers compare.
	 */
	public void setFrames(int[] newFrames) {
		frames = currentFrames = newFrames;
		frameIndex = 0;
	}

	public void setAnimation(int[] newFrames) {
		setFrames(newFrames);
	}

	/**
	 * Steps the animation, back to the first frame after the last. draw() never steps it.
	 */
	public void nextFrame() {
		frameIndex = (frameIndex + 1) % frames.length;
	}

	/**
	 * 1 draws the sheet as it is, -1 mirrors it.
	 */
	public void setDirection(int newDirection) {
		direction = newDirection;
		flipped = newDirection == -1;
	}

	public void setFacing(int newDirection) {
		setDirection(newDirection);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Draws the current frame where the object stands, unless hidden or out of play.
	 */
	@Override
	public void draw() {
		if (visible && active) {
			int frame = frames[frameIndex];
			int columns = bitmapWidth / tileWidth;
			drawAt(x - GameLevel.cameraX, y - GameLevel.cameraY, frame % columns, frame / columns);
		}
	}
}
