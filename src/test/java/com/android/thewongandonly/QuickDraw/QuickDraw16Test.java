/*
 * Drives QuickDraw16 and its QuickDrawCanvas16 under Robolectric with strokes, key presses and
 * menu items, then checks the canvas bitmap, "DrawPrefsFile", the title, toasts and started
 * intents. Strokes first stay pending in the shared MotionPathRecorder history and reach the
 * bitmap only when baked: through drawInBitmap, a pause, an overflow past forty, or a pen switch.
 * Because of this, pixel reads come after one of those steps. setUp makes AsyncTask saves run at
 * once and clears the recorder, so each test starts with no pending strokes. The stroke helper is
 * also used by DrawGesturesActivityTest.
 */
package com.android.thewongandonly.QuickDraw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.thewongandonly.Draw3.QuickDrawCanvas16;
import com.android.thewongandonly.tools.ColorPickerDialog;
import com.android.thewongandonly.tools.MotionPathRecorder;
import com.android.thewongandonly.tools.PenPickerDialog;
import com.thewongandonly.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickDraw16Test {

	/**
	 * The colours that the tests expect from pen 1 and pen 2 by default.
	 */
	static final int PEN1 = -198208, PEN2 = -2824452;

	private SharedPreferences prefs;
	private ActivityController<QuickDraw16> controller;
	private QuickDraw16 activity;
	private QuickDrawCanvas16 canvas;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// saves run at once instead of on a pool thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The recorder is one shared instance, so history left by an earlier test would throw off
		// the sizehistory counts.
		MotionPathRecorder.getInstance().dispose();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
	}

	private QuickDraw16 start() {
		controller = Robolectric.buildActivity(QuickDraw16.class).setup();
		activity = controller.get();
		canvas = activity.findViewById(R.id.qdview);
		return activity;
	}

	/**
	 * A horizontal stroke at height y from x 40 to 280, in twelve 20 px moves 10 ms apart. It
	 * always crosses x 160, where pixel samples.
	 */
	static void stroke(View view, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
		for (int i = 1; i <= 12; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 40 + 20 * i, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, 280, y, 0));
	}

	private int pixel(int y) {
		// Reads the baked bitmap only; pending strokes do not appear in it.
		return canvas.getBitmap().getPixel(160, y);
	}

	private void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		// Idling lets dialogs and posted work from the menu item finish before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void key(int code, long heldMillis) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		// The up event's time sets how long the key was held; 1500 ms makes a long press of back.
		activity.dispatchKeyEvent(new KeyEvent(t, t + heldMillis, KeyEvent.ACTION_UP, code, 0));
	}

	private File[] setFolder(int set) {
		File[] files = new File(Environment.getExternalStorageDirectory(), "tabletdraw/quickset" + set).listFiles();
		// listFiles returns null for a folder that does not exist; this treats that as no files.
		return files == null ? new File[0] : files;
	}

	private void doublePens() {
		// Goes into the default preferences, not "DrawPrefsFile", since that is where the settings
		// screen keeps the pen option.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("advanced_checkbox_preference_doublepens", true).commit();
	}

	@Test
	public void startOpensTheCanvasTitledWithTheSetAndStoresTheDefaults() {
		start();
		assertTrue(activity.findViewById(R.id.qdview) instanceof QuickDrawCanvas16);
		assertEquals("Set A", activity.getTitle().toString());
		assertEquals(0, prefs.getInt("KEYSET", -1));
		assertEquals(PEN1, prefs.getInt("lastpencolor", 0));
		assertEquals(12.0f, prefs.getFloat("lastpenwidth2", 0), 0);
		// Pen 5's default colour is stored as well.
		assertEquals(-15408644, prefs.getInt("lastpencolor5", 0));
	}

	@Test
	public void startTitleFollowsTheStoredSetAndDoublePens() {
		prefs.edit().putInt("KEYSET", 3).commit();
		doublePens();
		assertEquals("Set D > Pen 1", start().getTitle().toString());
	}

	@Test
	public void drawStrokeShowsLiveAndIsBakedOnPause() {
		start();
		stroke(canvas, 100);
		assertEquals(1, MotionPathRecorder.getInstance().sizehistory());
		// The stroke is recorded but still pending, so the bitmap keeps its black background.
		assertEquals(Color.BLACK, pixel(100));
		controller.pause();
		// Pausing bakes the pending stroke and empties the history.
		assertEquals(PEN1, pixel(100));
		assertEquals(0, MotionPathRecorder.getInstance().sizehistory());
	}

	@Test
	public void drawMoreThanFortyPendingStrokesBakesTheOldest() {
		start();
		stroke(canvas, 20);
		for (int i = 0; i < 40; i++) {
			stroke(canvas, 200);
		}
		// 1 + 40 = 41 strokes exceed the limit of forty, so the oldest, the one at y 20, is baked
		// and forty stay pending.
		assertEquals(40, MotionPathRecorder.getInstance().sizehistory());
		assertEquals(PEN1, pixel(20));
	}

	@Test
	public void undoMenuRemovesTheNewestPendingStroke() {
		start();
		stroke(canvas, 100);
		stroke(canvas, 200);
		// Undo drops the newest pending stroke (y 200), and drawInBitmap then bakes only the one
		// at y 100.
		menu(R.id.UNDO_MENU_);
		canvas.drawInBitmap();
		assertEquals(PEN1, pixel(100));
		assertEquals(Color.BLACK, pixel(200));
	}

	@Test
	public void quickBackUndoesThenShowsTheExitToastThenFinishes() {
		start();
		stroke(canvas, 100);
		// With a stroke pending, a short back undoes it instead of leaving.
		key(KeyEvent.KEYCODE_BACK, 100);
		assertEquals(0, MotionPathRecorder.getInstance().sizehistory());
		assertFalse(activity.isFinishing());
		// With nothing to undo, the second back only shows the toast, and the third finishes.
		key(KeyEvent.KEYCODE_BACK, 100);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		key(KeyEvent.KEYCODE_BACK, 100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void clearFillsTheBackgroundAndVibrates() {
		start();
		stroke(canvas, 100);
		menu(R.id.CLEAR_SUBMENU);
		assertEquals(Color.BLACK, pixel(100));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Clearing vibrates with the pattern {100, 100}.
		assertArrayEquals(new long[] {100, 100}, shadowOf(vibrator).getPattern());
	}

	@Test
	public void dpadRightSwitchesToPen2AndVolumeDownBackToPen1() {
		doublePens();
		start();
		// With double pens on, right switches to pen 2, shows a toast and names the pen in the
		// title.
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 10);
		assertEquals("Pen 2", ShadowToast.getTextOfLatestToast());
		assertEquals("Set A > Pen 2", activity.getTitle().toString());
		stroke(canvas, 100);
		key(KeyEvent.KEYCODE_VOLUME_DOWN, 10);
		assertEquals("Set A > Pen 1", activity.getTitle().toString());
		// The pen-2 stroke is in the bitmap without drawInBitmap, so switching back to pen 1 baked
		// it.
		assertEquals(PEN2, pixel(100));
	}

	@Test
	public void pensThreeToFiveAreNamedInTheTitle() {
		doublePens();
		start();
		menu(R.id.COLOR3_MENU_);
		assertEquals("Set A > Pen 3", activity.getTitle().toString());
		menu(R.id.COLOR5_MENU_);
		assertEquals("Set A > Pen 5", activity.getTitle().toString());
	}

	private PenPickerDialog pickCurrentPen(int red, int green, int blue, int widthProgress) {
		menu(R.id.COLOR_MENU_);
		PenPickerDialog dialog = (PenPickerDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.red_bar)).setProgress(red);
		((SeekBar) dialog.findViewById(R.id.green_bar)).setProgress(green);
		((SeekBar) dialog.findViewById(R.id.blue_bar)).setProgress(blue);
		((SeekBar) dialog.findViewById(R.id.alpha_bar)).setProgress(255);
		((SeekBar) dialog.findViewById(R.id.width_bar)).setProgress(widthProgress);
		return dialog;
	}

	@Test
	public void penPickerOkStoresThePenAndTheCanvasDrawsWithIt() {
		start();
		pickCurrentPen(10, 200, 30, 220).findViewById(R.id.ok).performClick();
		assertEquals(Color.rgb(10, 200, 30), prefs.getInt("lastpencolor", 0));
		// Width progress 220 is stored as (220 + 10) / 11.5 = 20.
		assertEquals(230 / 11.5f, prefs.getFloat("lastpenwidth", 0), 0.001);
		assertFalse(prefs.getBoolean("lastpeneraser", true));
		stroke(canvas, 100);
		canvas.drawInBitmap();
		assertEquals(Color.rgb(10, 200, 30), pixel(100));
	}

	@Test
	public void penPickerEraserPaintsTheBackground() {
		start();
		stroke(canvas, 100);
		PenPickerDialog dialog = pickCurrentPen(10, 200, 30, 220);
		((CheckBox) dialog.findViewById(R.id.checkBoxerr)).performClick();
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(prefs.getBoolean("lastpeneraser", false));
		stroke(canvas, 100);
		canvas.drawInBitmap();
		assertEquals(Color.BLACK, pixel(100));
	}

	@Test
	public void saveMenuDpadCentreAndLongBackWritePngsIntoTheSetFolder() {
		start();
		stroke(canvas, 100);
		menu(R.id.SAVE_MENU_);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		key(KeyEvent.KEYCODE_DPAD_CENTER, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		key(KeyEvent.KEYCODE_BACK, 1500);
		File[] saved = setFolder(0);
		// The menu item, DPAD centre and a 1500 ms back each write one PNG, so the folder holds
		// three.
		assertEquals(3, saved.length);
		assertEquals("Save", ShadowToast.getTextOfLatestToast());
		// Each of the three saves holds the stroke, so the check passes whichever file listFiles
		// puts first.
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(PEN1, png.getPixel(160, 100));
		assertTrue(saved[0].getName().matches("\\d+\\.png"));
	}

	@Test
	public void dropperGivesThePenTheColourUnderTheFinger() {
		start();
		// Right then left pens: the stroke at y 100 is drawn with pen 2, and then pen 1 is
		// selected again.
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 10);
		stroke(canvas, 100);
		key(KeyEvent.KEYCODE_DPAD_LEFT, 10);
		menu(R.id.DROPPER_MENU_ID);
		assertEquals("Colour", ShadowToast.getTextOfLatestToast());
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 100, 0));
		// the frame that the system draws while the finger is down
		canvas.draw(new Canvas(Bitmap.createBitmap(320, 422, Bitmap.Config.ARGB_8888)));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 100, 0));
		stroke(canvas, 200);
		canvas.drawInBitmap();
		// Pen 1 now draws with the sampled pen-2 colour.
		assertEquals(PEN2, pixel(200));
		// a finger within half a pixel of the right edge is sampled without a crash
		menu(R.id.DROPPER_MENU_ID);
		// With a bitmap 320 wide, for example, x is 319.7, which rounds to 320, one past the last
		// column. The test only asks that this does not fail.
		float edge = canvas.getBitmapW() - 0.3f;
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, edge, 100, 0));
		canvas.draw(new Canvas(Bitmap.createBitmap(320, 422, Bitmap.Config.ARGB_8888)));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, edge, 100, 0));
	}

	@Test
	public void setsDialogStoresTheChosenSetAndTitlesIt() {
		start();
		menu(R.id.SETSSLIDES_MENU_);
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// One entry for each of the 26 sets.
		assertEquals(26, list.getCount());
		list.performItemClick(null, 2, 2);
		assertEquals(2, prefs.getInt("KEYSET", -1));
		assertEquals("Set C", activity.getTitle().toString());
	}

	@Test
	public void emailSendsTheMediaStoreImageThroughAChooser() {
		start();
		menu(R.id.EMAIL_MENU_);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image goes out as a MediaStore content URI wrapped in a chooser.
		assertTrue(stream.toString().startsWith("content://media/external/images/media/"));
	}

	@Test
	public void pictureFromThePhoneIsScaledOntoTheCanvas() throws Exception {
		start();
		File file = new File(activity.getCacheDir(), "picked.png");
		Bitmap picked = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		menu(R.id.OTHER_MENU_);
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// A 100 by 150 picture still colours (300, 400), so it is scaled up over the canvas rather
		// than drawn at its own size.
		assertEquals(Color.GREEN, canvas.getBitmap().getPixel(300, 400));
	}

	@Test
	public void gesturesTextIsWrittenAlongTheNextStroke() {
		start();
		menu(R.id.GESTURES_MENU_);
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(DrawGesturesActivity.class.getName(), request.getComponent().getClassName());
		// The gestures screen's text arrives as the result's action and is kept for the next
		// stroke.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setAction("WWW"));
		stroke(canvas, 200);
		canvas.drawInBitmap();
		// the glyphs stand above the stroke, where a plain pen stroke leaves no ink
		int inked = 0;
		// Counts pen-1 pixels in the band above the stroke, 240 × 85 = 20400 pixels, where a plain
		// stroke at y 200 leaves none.
		for (int x = 40; x < 280; x++) {
			for (int y = 100; y < 185; y++) {
				inked += canvas.getBitmap().getPixel(x, y) == PEN1 ? 1 : 0;
			}
		}
		assertTrue(inked > 100);
	}

	@Test
	public void textGivenInPanModeIsPlacedOnceAndThenTheCanvasPans() {
		start();
		canvas.togglePanMode();
		canvas.setTextDraw("WWW");
		stroke(canvas, 200);
		// In pan mode the text is placed once, as one recorded stroke.
		assertEquals(1, MotionPathRecorder.getInstance().sizehistory());
		stroke(canvas, 300);
		// The second stroke pans instead of drawing, so the history stays at one.
		assertEquals(1, MotionPathRecorder.getInstance().sizehistory());
	}

	@Test
	public void settingsShowDoublePensAndTheChosenBackgroundColour() {
		start();
		menu(R.id.SETTINGS_MENU_);
		Intent request = shadowOf(activity).getNextStartedActivity();
		Activity settings = Robolectric.buildActivity(AdvancedPreferences.class, request).setup().get();
		PrefsFragment fragment = (PrefsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		ListView list = fragment.getView().findViewById(android.R.id.list);
		// Item 0 turns on double pens, and item 1 opens the background colour picker.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		((SeekBar) picker.findViewById(R.id.red_bar)).setProgress(0);
		((SeekBar) picker.findViewById(R.id.green_bar)).setProgress(0);
		((SeekBar) picker.findViewById(R.id.blue_bar)).setProgress(255);
		picker.findViewById(R.id.ok).performClick();
		assertEquals(Color.BLUE, prefs.getInt("background_preference_color", 0));

		// Even a cancelled settings result makes the activity reread the settings: the title and
		// pen 5's menu item show double pens, and clearing uses the new blue background.
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("Set A > Pen 1", activity.getTitle().toString());
		Menu options = shadowOf(activity).getOptionsMenu();
		activity.onPrepareOptionsMenu(options);
		assertTrue(options.findItem(R.id.COLOR5_MENU_).isVisible());
		assertEquals("Pen 1 (current)", options.findItem(R.id.COLOR_MENU_).getTitle().toString());
		menu(R.id.CLEAR_SUBMENU);
		assertEquals(Color.BLUE, pixel(100));
	}

	@Test
	public void quitFinishes() {
		start();
		menu(R.id.QUIT_MENU_);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreateRestoresThePicture() {
		start();
		stroke(canvas, 100);
		controller.recreate();
		// Idling lets posted restore work finish before the new canvas is read.
		shadowOf(Looper.getMainLooper()).idle();
		activity = controller.get();
		canvas = activity.findViewById(R.id.qdview);
		assertEquals(PEN1, pixel(100));
	}

	@Test
	public void recreateWaitsForASaveStillRunningWithoutBlockingThenRestores() {
		start();
		stroke(canvas, 100);
		ArrayList<Runnable> saves = new ArrayList<>();
		// Saves are queued instead of run, so recreate meets a save that has not finished.
		ShadowPausedAsyncTask.overrideExecutor(saves::add);
		long begin = System.nanoTime();
		controller.recreate();
		// Recreate must return within three seconds instead of blocking on the queued save.
		assertTrue(System.nanoTime() - begin < 3_000_000_000L);
		saves.forEach(Runnable::run);
		// After the saves run, 200 ms of looper time lets the new canvas load the saved picture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		canvas = controller.get().findViewById(R.id.qdview);
		assertEquals(PEN1, pixel(100));
	}

	@Test
	public void galleryOpensAfterTheAdStandIn() {
		start();
		menu(R.id.GALLERY_MENU_);
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		// The gallery is started for a result with request code 1.
		assertEquals(1, next.requestCode);
		assertEquals(DrawGallery.class.getName(), next.intent.getComponent().getClassName());
	}
}
