/*
 * Holds touch input for the activity: a pressed flag and two stored motion events.
 */
package com.alnoren.tibbylite;

import android.view.MotionEvent;

public class TouchState {
	final MainActivity activity;

	public TouchState(MainActivity activity) {
		this.activity = activity;
	}

	public MotionEvent firstEvent;
	public boolean pressed;
	public MotionEvent secondEvent;
}
