package com.alnoren.tibbylite;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Random;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.alnoren.tibbylite.shop.AwardsScreen;

/**
 * Starts the game as a player would, under Robolectric: MainActivity is created and resumed, and
 * the test plays the GL thread's part on the renderer MainActivity set (surface created, surface
 * changed to 800 x 480, then one onDrawFrame per frame of 1/60 s). Taps and swipes go through the
 * activity's touch handling.
 */
public class GameDriver {
	public static final int FRAME_MS = 16;
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final GLSurfaceView.Renderer renderer;

	public GameDriver() {
		// Robolectric's media stand-in plays any source for an hour (a looping source that ends
		// often floods its event queue).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// What a fresh process would not have kept from an earlier game in this test class.
		LevelState.resetEffects();
		GameUtils.initLayoutConstants();
		AwardsScreen.unlockedAwards.clear();
		MainActivity.backPressed = false;
		ImageAssets.backdrop = null;
		GameConfig.pendingScore = 0;
		// The game leaves the pets' moves unseeded: seeded here, every run plays alike.
		EnemyAi.random.setSeed(1);
		((Random) SettingsTest.get(EnemyAi2.class, null, "random")).setSeed(1);
		renderer = (GLSurfaceView.Renderer) SettingsTest.get(GLSurfaceView.class, activity.glView, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
	}

	public String screenName() {
		return activity.getScreen().getClass().getSimpleName();
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			renderer.onDrawFrame(null);
		}
	}

	public void seconds(float seconds) {
		frames(Math.round(seconds * 1000 / FRAME_MS));
	}

	/** Runs frames until the named screen shows; fails after the given seconds. */
	public void until(String screen, float seconds) {
		int left = Math.round(seconds * 1000 / FRAME_MS);
		while (!screenName().equals(screen)) {
			if (left-- <= 0) {
				throw new AssertionError("expected " + screen + " but " + screenName() + " shows");
			}
			frames(1);
		}
	}

	/** A finger's tap at (x, y) on the 800 x 480 screen, then a few frames. */
	public void tap(float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, x, y);
		touch(down, down + 50, MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	/** A finger dragged from one point to another in a few steps, then a few frames. */
	public void swipe(float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++) {
			touch(down, down + 20 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(down, down + 100, MotionEvent.ACTION_UP, x2, y2);
		frames(3);
	}

	public void back() {
		activity.onBackPressed();
		frames(3);
	}

	void touch(long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		activity.onTouchEvent(event);
		// As the platform does after dispatch: the next event may reuse it.
		event.recycle();
	}
}
