package com.alnoren.render;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.alnoren.tibbylite.GameConfig;
import com.alnoren.tibbylite.MainActivity;
import com.alnoren.tibbylite.shop.MenuScene;

/**
 * The renderer and game loop. The game is laid out for a view 480 px high; a wider screen shows
 * more to the right. Each frame runs the current screen's update, then draws the screen that is
 * current after it.
 */
public class Projection implements GLSurfaceView.Renderer {
	public static final float[] projectionMatrix = new float[16];
	/** GameFlow multiplies its slide timers by this. */
	public static float timeScale = 1;
	public static float zoom = 1;

	private final MainActivity activity;
	private long lastFrame;

	public Projection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glClearColor(0, 0, 0, 1);
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		// Taps are scaled by one factor for both axes.
		GameConfig.scale = 480f / height;
		GameConfig.scaleY = GameConfig.scale;
		GameConfig.screenWidth = Math.round(width * GameConfig.scale);
		GameConfig.centerX = GameConfig.screenWidth / 2;
		GameConfig.screenHeight = 240;
		GameConfig.screenBase = 480;
		GameConfig.initialOffsetX = GameConfig.centerX;
		GameConfig.menuScroll = GameConfig.screenWidth - 800;
		Matrix.orthoM(projectionMatrix, 0, 0, GameConfig.screenWidth, 0, 480, -1, 1);
		lastFrame = SystemClock.uptimeMillis();
		if (activity.currentScreen == null) {
			activity.currentScreen = new MenuScene(activity);
		}
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		long now = SystemClock.uptimeMillis();
		GameConfig.deltaTime = (now - lastFrame) / 1000f;
		lastFrame = now;
		activity.currentScreen.update();
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		activity.currentScreen.draw();
	}
}
