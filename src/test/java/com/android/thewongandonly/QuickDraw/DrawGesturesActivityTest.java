/*
 * Replays gestures stored in the R.raw.gest library as touch strokes on DrawGesturesActivity's
 * overlay. The tests check the text that builds up in the edit box, the result that but1 returns,
 * and the speech that but2 starts. The last test reads back, on a QuickDraw16 canvas, the font
 * stored by the font menu. perform loads the library and replays the first stroke of the named
 * gesture, so tests only pass gesture names.
 */
package com.android.thewongandonly.QuickDraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.thewongandonly.Draw3.QuickDrawCanvas16;
import com.thewongandonly.android.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawGesturesActivityTest {

	/**
	 * Built from the same raw resource as the activity's recogniser, so each replayed stroke is
	 * one the recogniser knows.
	 */
	private final GestureLibrary library = GestureLibraries.fromRawResource(RuntimeEnvironment.getApplication(), R.raw.gest);
	private DrawGesturesActivity activity;

	private DrawGesturesActivity open() {
		activity = Robolectric.buildActivity(DrawGesturesActivity.class).setup().get();
		return activity;
	}

	private String text() {
		return ((EditText) activity.findViewById(R.id.twitmessage_edit)).getText().toString();
	}

	/** Draws the stored stroke of the named gesture on the overlay, as a finger would. */
	private void perform(String name) {
		library.load();
		// Points are a flat array of x,y pairs, so pair k sits at indices 2k and 2k+1.
		float[] points = library.getGestures(name).get(0).getStrokes().get(0).points;
		View overlay = activity.findViewById(R.id.gestures);
		long t = SystemClock.uptimeMillis();
		// Index of the x of the last pair; for 40 floats it is 38.
		int last = points.length - 2;
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
		// Sends the middle pairs as moves, 10 ms apart; the first pair is the down and the last
		// pair the up.
		for (int i = 2; i < last; i += 2) {
			overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * i, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
		}
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * last, MotionEvent.ACTION_UP, points[last], points[last + 1], 0));
		// Advancing the looper a second lets recognition that runs after the finger lifts finish
		// before the text is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void writeWithGesturesAndReturnTheText() {
		open();
		perform("a");
		perform("b");
		perform("space");
		// The first letter comes out capitalised, and the space gesture appends a space.
		assertEquals("Ab ", text());
		perform("backspace");
		perform("enter");
		perform("tilde");
		// Backspace removes the trailing space, enter adds a newline, and tilde its own character.
		assertEquals("Ab\n~", text());
		activity.findViewById(R.id.but1).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The text comes back as the action string of the result intent.
		assertEquals("Ab\n~", shadowOf(activity).getResultIntent().getAction());
	}

	@Test
	public void emptyTextIsNotReturnedNorShortenedNorSpoken() {
		open();
		perform("backspace");
		assertEquals("", text());
		// With empty text, but1 does not finish and but2 says nothing.
		activity.findViewById(R.id.but1).performClick();
		activity.findViewById(R.id.but2).performClick();
		assertFalse(activity.isFinishing());
		assertEquals(null, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	@Test
	public void everyStoredLetterIsRecognisedAndAppended() {
		open();
		String letters = "abcdefghijklmnopqrstuvwxyz";
		for (int i = 0; i < letters.length(); i++) {
			perform(letters.substring(i, i + 1));
		}
		// Only the first letter is capitalised; each later letter stays lower case.
		assertEquals("A" + letters.substring(1), text());
	}

	@Test
	public void speakSaysTheTextOnceTheEngineIsReady() {
		open();
		ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		((EditText) activity.findViewById(R.id.twitmessage_edit)).setText("Hello");
		long start = System.nanoTime();
		activity.findViewById(R.id.but2).performClick();
		// before the engine is ready the click neither waits for it nor speaks
		assertTrue(System.nanoTime() - start < 5_000_000_000L);
		assertEquals(null, speech.getLastSpokenText());
		// the speech engine reports that it is ready
		speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		activity.findViewById(R.id.but2).performClick();
		assertEquals("Hello", speech.getLastSpokenText());
	}

	/**
	 * Opens QuickDraw16, returns "Mg" as the gestures result, draws one stroke and bakes it, so
	 * the glyphs use whatever font is stored at that moment.
	 */
	private Bitmap drawText() {
		QuickDraw16 drawing = Robolectric.buildActivity(QuickDraw16.class).setup().get();
		shadowOf(drawing).clickMenuItem(R.id.GESTURES_MENU_);
		Intent request = shadowOf(drawing).getNextStartedActivity();
		shadowOf(drawing).receiveResult(request, Activity.RESULT_OK, new Intent().setAction("Mg"));
		QuickDrawCanvas16 canvas = drawing.findViewById(R.id.qdview);
		QuickDraw16Test.stroke(canvas, 200);
		canvas.drawInBitmap();
		return canvas.getBitmap();
	}

	@Test
	public void fontMenuStoresTheFontThatTheCanvasTextUses() {
		Bitmap serif = drawText();
		open();
		shadowOf(activity).clickMenuItem(R.id.FONT_MENU);
		shadowOf(Looper.getMainLooper()).idle();
		ListView fonts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(5, fonts.getCount());
		// Choosing item 2 stores 2 under "lastfont", and the same stroke then draws different
		// pixels.
		fonts.performItemClick(null, 2, 2);
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE).getInt("lastfont", 0));
		assertFalse(drawText().sameAs(serif));
	}
}
