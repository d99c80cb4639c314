package com.alnoren.engine;

import android.view.MotionEvent;

import com.alnoren.tibbylite.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. The game loop calls update() and draw() once a frame; MainActivity calls
 * pause(), resume() and dispose(). The activity and the button list are set in the constructor,
 * so subclass field initializers can already read activity and call addButton.
 */
public abstract class Screen {

	protected MainActivity activity;
	/** Buttons in the order they were added; a button's id is its index here. */
	protected List<ClickableButton> buttons;
	/** Heading that a screen sets and draws itself. */
	protected String title;
	/** Set while a screen shows its loading text. */
	protected boolean loading;

	public Screen(MainActivity activity) {
		this.activity = activity;
		this.buttons = new ArrayList<ClickableButton>();
	}

	/** Adds a button and returns its id, which onButtonClick receives when it is tapped. */
	public int addButton(ClickableButton button) {
		button.id = buttons.size();
		buttons.add(button);
		return button.id;
	}

	/** A disabled button is neither drawn nor clicked. */
	public void setButtonEnabled(int id, boolean enabled) {
		buttons.get(id).setEnabled(enabled);
	}

	/** Draws the enabled buttons. */
	public void drawButtons() {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).enabled) {
				buttons.get(i).draw();
			}
		}
	}

	/**
	 * Handles the back key (MainActivity.backPressed). Screens override one of checkBackPressed,
	 * checkPendingExit and handleBack; each passes on to the next, so the override runs whichever
	 * name it has.
	 */
	public void checkBackPressed() {
		checkPendingExit();
	}

	public void checkPendingExit() {
		handleBack();
	}

	public void handleBack() {
	}

	/**
	 * Checks the back key, then hands a released tap that falls on an enabled button to
	 * onButtonClick. The tap is consumed first, so the screen's own touch handling does not see it.
	 * Taps are already in virtual pixels (MainActivity.onSingleTapUp).
	 */
	public void update() {
		checkBackPressed();
		MotionEvent touch = activity.getLastTouch();
		if (touch != null && touch.getAction() == MotionEvent.ACTION_UP) {
			for (int i = 0; i < buttons.size(); i++) {
				if (buttons.get(i).contains(touch.getX(), touch.getY())) {
					activity.resetTouch();
					buttons.get(i).click();
					break;
				}
			}
		}
	}

	public abstract void draw();

	public void onButtonClick(int id) {
	}

	public void pause() {
		onPause();
	}

	public void resume() {
		onResume();
	}

	public void dispose() {
		onDestroy();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void render() {
	}

	public void onEvent(int state) {
	}
}
