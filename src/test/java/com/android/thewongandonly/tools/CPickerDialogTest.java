/*
 * Opens the colour-picker dialog over a started AdvancedPreferences activity with grey as the
 * starting colour, drives it with synthetic touches, then clicks its colour button and checks the
 * colour handed to the listener. show builds the dialog and points its listener at the reported
 * field. press sends a down and up pair whose time gap sets the press length. blend joins them for
 * one colour word. Every check reads reported only after the button click, the step each test
 * relies on to deliver the colour.
 */
package com.android.thewongandonly.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.thewongandonly.QuickDraw.AdvancedPreferences;
import com.thewongandonly.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CPickerDialogTest {

	/**
	 * Last colour the listener delivered; it is overwritten by each dialog in a test, so it must
	 * be read right after the click it belongs to.
	 */
	private int reported;

	private CPickerDialog show(int colour) {
		Activity activity = Robolectric.buildActivity(AdvancedPreferences.class).setup().get();
		// The listener lambda only stores the colour, so the tests see exactly what the dialog
		// reports.
		CPickerDialog dialog = new CPickerDialog(activity, color -> reported = color, colour);
		dialog.show();
		return dialog;
	}

	private static void press(View view, float x, float y, long millis) {
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t and the up is stamped t + millis, so the dialog sees a
		// press of millis milliseconds whatever the real elapsed time is.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Presses a colour word on a grey pen for the given time and returns the reported colour. */
	private int blend(int word, long millis) {
		CPickerDialog dialog = show(Color.GRAY);
		press(dialog.findViewById(word), 5, 5, millis);
		dialog.findViewById(R.id.butColor).performClick();
		return reported;
	}

	@Test
	public void colourWordsBlendTowardsTheirColourAndALongerPressBlendsLess() {
		// Grey is 0x88 on each channel, so red above 0x88 and green below it show a pull towards
		// red; the tap landing further from grey than the 3000 ms hold shows that a longer press
		// blends less.
		int tap = blend(R.id.widgetred, 0);
		int hold = blend(R.id.widgetred, 3000);
		assertTrue(Color.red(tap) > Color.red(hold) && Color.red(hold) > 0x88);
		assertTrue(Color.green(tap) < Color.green(hold) && Color.green(hold) < 0x88);
		// A single tap on blue, green or white lifts the matching channels from grey's 0x88 to
		// above 0xF0, close to full.
		assertTrue(Color.blue(blend(R.id.widgetblue, 0)) > 0xF0);
		assertTrue(Color.green(blend(R.id.widgetgreen, 0)) > 0xF0);
		int white = blend(R.id.widgetwit, 0);
		assertTrue(Color.red(white) > 0xF0 && Color.green(white) > 0xF0 && Color.blue(white) > 0xF0);
		// A tap on black drops red from 0x88 to below 0x10.
		assertTrue(Color.red(blend(R.id.widgetblack, 0)) < 0x10);
	}

	@Test
	public void wheelSetsTheColourThatTheButtonReports() {
		CPickerDialog dialog = show(Color.GRAY);
		// A short press on the wheel followed by the button reports the wheel colour at that point
		// rather than the starting grey.
		press(dialog.findViewById(R.id.imageViewColors), 60, 60, 10);
		dialog.findViewById(R.id.butColor).performClick();
		assertEquals(0xFF3366CC, reported);
		// the wheel is 120 pixels wide, and a press within half a pixel of its edge counts
		dialog = show(Color.GRAY);
		press(dialog.findViewById(R.id.imageViewColors), 119.7f, 60, 10);
		dialog.findViewById(R.id.butColor).performClick();
		assertEquals(0xFF3366CC, reported);
	}
}
