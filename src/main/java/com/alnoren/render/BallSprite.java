package com.alnoren.render;

import android.graphics.Bitmap;

import com.alnoren.engine.render.GameObject;
import com.alnoren.tibbylite.LevelState;

/**
 * The thrown ball. LevelState moves it while it flies and steps its bounce frames; frame mirrors
 * frameIndex.
 */
public class BallSprite extends GameObject {
  public int frame;

  public BallSprite(Bitmap bitmap, int frameWidth, int frameHeight) {
    super(bitmap, frameWidth, frameHeight);
  }

  public void setSequence(int[] sequence) {
    setFrames(sequence);
    frame = frameIndex;
  }

  public void advanceFrame() {
    nextFrame();
    frame = frameIndex;
  }

  public void placeAt(int x, int y) {
    setPosition(x, y);
  }

  /**
   * LevelState updates the ball only while it is in play; resetBall ends its run.
   */
  public boolean isInPlay() {
    return active;
  }

  /**
   * In flight: in play and not yet bouncing.
   */
  public boolean isMoving() {
    return active && !LevelState.ballBouncing;
  }
}
