/*
 * Hosts the game: it builds a full-screen layout with an OpenGL ES 2 surface drawn by Projection
 * and an ad banner at the bottom, and forwards pause, resume and disposal to the current Screen.
 * Touch input goes through a GestureDetector. Taps are kept as a scaled lastTouch copy that
 * GameFlow polls, and scrolls are summed into totalScrollX/Y and copied into touchState. The
 * static prefs and resources are set in onCreate, so they are null until the activity has been
 * created.
 */
package com.alnoren.tibbylite;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alnoren.engine.Screen;
import com.alnoren.engine.SoundPlayer;
import com.alnoren.render.Projection;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Main class of the application.   
 * Handles Android lifecycle events. 
 * Instantiates various services.
 */

public class MainActivity extends Activity implements
		GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	/**
	 * The last tap, in scaled coordinates; null once a caller has consumed it.
	 */
	MotionEvent lastTouch;

	private GestureDetector gestureDetector;
	GLSurfaceView glView;
	// AdView

	AdView adView;
	AdRequest adRequest = new AdRequest.Builder().build();

	public static SharedPreferences prefs;
	public static Resources resources;
	public Screen currentScreen;
	public float totalScrollX, totalScrollY;
	public static boolean backPressed;


	public TouchState touchState = new TouchState(this);

	public void showAd() {
		try {

			runOnUiThread(new AdShowTask());
		} catch (Exception e) {

		}
	}

	/**
	 * currentScreen must already be set, because it is paused and disposed with no null check. The
	 * new screen is not resumed here. A null argument is ignored.
	 */
	public void setScreen(Screen screen) {
		if (screen != null) {
			currentScreen.pause();
			currentScreen.dispose();
			currentScreen = screen;
		}
	}
	public void hideAd() {
		try {
			runOnUiThread(new AdHideTask());
		} catch (Exception e) {
		}
	}

	public Screen getScreen() {
		return currentScreen;
	}

	public MotionEvent getLastTouch() {
		return lastTouch;
	}

	public void clearTouch() {
		lastTouch = null;
	}

	public void setTouchFlag() {
		touchState.pressed = true;
	}

	/**
	 * Fuller than clearTouch: it also sets touchState.pressed and zeroes both scroll totals.
	 */
	public void resetTouch() {
		touchState.pressed = true;
		lastTouch = null;
		totalScrollX = 0;
		totalScrollY = 0;
	}

	/**
	 * Does not call the superclass, so Back never closes the activity by default; it only raises a
	 * static flag that other code reads.
	 */
	@Override
	public void onBackPressed() {
		backPressed = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		adView = new AdView(this);
	    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout layout = new RelativeLayout(this);
		ActionBar.LayoutParams layoutParams=new ActionBar.LayoutParams(
				AdView.LayoutParams.FILL_PARENT,
                AdView.LayoutParams.FILL_PARENT);
		
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				AdView.LayoutParams.WRAP_CONTENT,
                AdView.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adView.loadAd(adRequest);
		resources = getResources();
		prefs = getPreferences(MODE_PRIVATE);
		// Must come before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		GameConfig.assets = getAssets();
		glView = new GLSurfaceView(this);

		// Requests OpenGL ES 2 with 8 bits per RGBA channel, a 16-bit depth buffer and no stencil.
		glView.setEGLContextClientVersion(2);
		glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		glView.setRenderer(new Projection(this));
		glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		// The GL view is added first, so the banner sits above it, centred along the bottom.
		layout.addView(glView);
		layout.addView(adView,adParams);
		setContentView(layout);
		new SoundPlayer(this);
		GameUtils.initLayoutConstants();

		gestureDetector = new GestureDetector(this, this);
		
		showAd();
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {

		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {

		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
			 
		return true;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	/**
	 * The screen is paused on every pause but disposed only when the activity is finishing.
	 */
	@Override
	public void onPause() {  
		super.onPause();

		if (glView != null) {

			glView.onPause();
		}
		if (currentScreen != null) {
			currentScreen.pause();
			if (isFinishing()) {
				currentScreen.dispose();

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		glView.onResume();
		if (currentScreen != null) {
			currentScreen.resume();
		}
	}

	/**
	 * distanceX is the movement since the last scroll event, and both totals add it every time. A
	 * single step over 64 (for example 80) only sets pressed; smaller steps clear pressed and
	 * store copies of both events, since the platform reuses them.
	 */
	@Override
	public boolean onScroll(MotionEvent eventOne, MotionEvent current,
			float distanceX, float distanceY) {
		totalScrollX += distanceX;
		totalScrollY += distanceY;
		if (distanceX > 64) {
			touchState.pressed = true;
			return true;
		} else {
			touchState.pressed = false;
			touchState.firstEvent = MotionEvent.obtain(eventOne);
			touchState.secondEvent = MotionEvent.obtain(current);
			return false;
		}

	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {

		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		// Keeps a copy (the platform recycles the event after dispatch), scaled by
		// GameConfig.scale. With scale 2, a tap at (100, 50) is stored as (200, 100). The stored
		// event's action is ACTION_UP, which GameFlow.isTouchReleased checks for.
		lastTouch = MotionEvent.obtain(arg0);
		lastTouch.setLocation(arg0.getX() * GameConfig.scale, arg0.getY()
				* GameConfig.scale);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Ends the whole process whenever the activity stops, so nothing in the static fields lasts
	 * past leaving the app.
	 */
	@Override
	protected void onStop() {
		System.exit(0);

	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return gestureDetector.onTouchEvent(arg0);
	}
	/**
	 * Runs on the UI thread through runOnUiThread, because view visibility has to change there
	 * while showAd may be called from the GL thread.
	 */
	private class AdShowTask implements Runnable {

		@Override
		public void run() {
			if (adView != null) {
				if (adView.getVisibility() != View.VISIBLE) {
					adView.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	private class AdHideTask implements Runnable {

		@Override
		public void run() {
			if (adView != null) {
				if (adView.getVisibility() != View.GONE) {
					adView.setVisibility(View.GONE);
				}
			}
		}
	}
}
