/*
 * One slot of GameLevel's effect pool: a short-lived sprite whose motion and image depend on type.
 * spawnEffect fills the slot and sets active. GameLevel updates and draws only active slots, and
 * update clears active when the effect finishes, freeing the slot.
 */
package com.alnoren.tibbylite;

public class PooledEffect {
	public boolean active;
	final GameLevel level;
	public float frame;
	public float scale;
	public float spawnY;
	public float velocityX;
	public float velocityY;
	public float x;
	public float y;
	public int[] frames;
	int tick;
	int type;

	public PooledEffect(GameLevel gameLevel) {
		level = gameLevel;
		scale = 1.0f;
		tick = 0;
		active = false;
		x = 0.0f;
		y = 0.0f;
		frame = 0.0f;
		frames = new int[0];
	}

	public void draw() {
		switch (type) {
		case 0: {
			ImageAssets.diamondAnim.drawAt(x - level.cameraX, y - level.cameraY, (int) frame, 0);
			break;
		}
		case 3: {
			ImageAssets.hundredIcon.drawAt(x - level.cameraX, y - level.cameraY);
			break;
		}
		case 4: {
			ImageAssets.nurseExplosion.drawScaled(x - level.cameraX, y - level.cameraY, (int) frame, 0, scale);
			break;
		}
		case 7: {
			ImageAssets.oneUpIcon.drawAt(x - level.cameraX, y - level.cameraY);
			break;
		}
		case 8: {
			ImageAssets.plus10Icon.drawAt(x - level.cameraX, y - level.cameraY);
			break;
		}
		case 10: {
			ImageAssets.powImage.drawScaled(x - level.cameraX, y - level.cameraY, scale);
			break;
		}
		}
	}

	public void update() {
		switch (type) {
		case 0: {
			velocityY += 1600.0f * GameConfig.deltaTime;
			x += velocityX * GameConfig.deltaTime;
			y += velocityY * GameConfig.deltaTime;
			// Advances one frame per call, not per second; the effect ends below screenBase,
			// measured from the camera.
			frame = (frame + 1.0f) % frames.length;
			if (y > GameConfig.screenBase + level.cameraY) {
				active = false;
			}
			break;
		}
		case 3:
		case 7:
		case 8: {
			y -= 80.0f * GameConfig.deltaTime;
			if (y < spawnY - 128.0f) {
				active = false;
			}
			break;
		}
		case 4: {
			scale += 6.0f * GameConfig.deltaTime;
			frame += 10.0f * GameConfig.deltaTime;
			// Ends at frame 8 with popFrames, after 0.8 s with scale at 5.8. scale is reset here
			// because spawnEffect does not reset it.
			if (frame >= (float) (frames.length - 1)) {
				active = false;
				scale = 1.0f;
			}
			break;
		}
		case 10: {
			scale += 2.0f * GameConfig.deltaTime;
			// Grows past 1.5 in 0.25 s.
			if (scale > 1.5f) {
				active = false;
				scale = 1.0f;
			}
			break;
		}
		}
	}
}
