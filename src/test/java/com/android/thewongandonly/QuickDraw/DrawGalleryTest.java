/*
 * Drives DrawGallery under Robolectric with button clicks, flings, keys and menu items. The tests
 * check its title, the "KEYFLIPPERINDEX" and "KEYSET" values it keeps in "DrawPrefsFile", the
 * result intent it returns, and the activities it starts. Most tests first write PNGs into set 0's
 * folder with png or threePictures and then call open, which stores the activity in the gallery
 * field. The title, key, fling and preparedMenu helpers all read that field, so open must run
 * before them. Some tests follow the intent into QuickDraw16, FileManagerActivity or
 * SlideShowActivity to check what the other side does with it.
 */
package com.android.thewongandonly.QuickDraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.thewongandonly.Draw3.QuickDrawCanvas16;
import com.android.thewongandonly.slideshow.SlideShowView;
import com.thewongandonly.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openintents.filemanager.FileManagerActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Native graphics mode makes bitmaps really encode, decode and draw, which the pixel checks on the
 * canvas and the slide need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawGalleryTest {

	/**
	 * The same preference file the gallery uses, so a test can seed the starting position and read
	 * back the stored set and position.
	 */
	private SharedPreferences prefs;
	/**
	 * Null until open runs; each helper below reads it.
	 */
	private DrawGallery gallery;

	@Before
	public void setUp() {
		// Storage is marked as mounted before any test writes under the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
	}

	/** Writes a 320x422 PNG of one colour into set 0's folder, modified at the given time. */
	private static File png(String name, int colour, long modified) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "tabletdraw/quickset0");
		// Creates tabletdraw/quickset0 on the first call; later calls find it already there.
		folder.mkdirs();
		File file = new File(folder, name);
		Bitmap bitmap = Bitmap.createBitmap(320, 422, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect and each pixel decodes back
			// to the same colour.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Set after the stream closes, because writing the file would otherwise leave its time as
		// the moment of writing, and the gallery's order follows these times.
		file.setLastModified(modified);
		return file;
	}

	/** Three pictures, oldest first: c.png, a.png, b.png; last.png and notes.txt stay out. */
	private void threePictures() throws Exception {
		png("a.png", Color.RED, 2000000);
		png("b.png", Color.GREEN, 3000000);
		png("c.png", Color.BLUE, 1000000);
		// The gallery shows this file under no position, even though it is older than every
		// picture: with only c, a and b listed, position 0 shows c.png in the test below.
		png("last.png", Color.WHITE, 500000);
		png("notes.txt", Color.WHITE, 100000);
	}

	private DrawGallery open() {
		// setup takes the activity through create, start and resume, so its views and first
		// picture are ready.
		gallery = Robolectric.buildActivity(DrawGallery.class).setup().get();
		return gallery;
	}

	private String title() {
		return gallery.getTitle().toString();
	}

	private void key(int code) {
		// Down and up share one timestamp, which makes a plain press rather than a long one.
		long t = SystemClock.uptimeMillis();
		gallery.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		gallery.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
	}

	private void fling(float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves 10 ms apart cover the distance in 50 ms: 150 px in 50 ms is 3000 px/s,
			// fast enough to count as a fling.
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 160 + dx * i / 5, 200 + dy * i / 5, 0));
		}
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160 + dx, 200 + dy, 0));
	}

	private Menu preparedMenu() {
		// The shadow's menu holds the inflated items, but their visibility is set only in
		// onPrepareOptionsMenu, so that is called before any isVisible check.
		Menu menu = shadowOf(gallery).getOptionsMenu();
		gallery.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void browseStepsThroughTheFilesWithButtonsFlingsAndKeys() throws Exception {
		threePictures();
		open();
		// the first open starts at position 10, which is the second file of three
		assertEquals("Gallery > Set A > a.png", title());
		// Next steps the position forward by one, from 10 to 11.
		gallery.findViewById(R.id.next).performClick();
		assertEquals("Gallery > Set A > b.png", title());
		gallery.findViewById(R.id.previous).performClick();
		assertEquals("Gallery > Set A > a.png", title());
		// A leftward fling steps forward, like next.
		fling(-150, 0);
		assertEquals("Gallery > Set A > b.png", title());
		// Right and volume up each step back by one.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("Gallery > Set A > c.png", title());
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		// Traced with the files in order c, a, b: 10 shows a, next gives 11 (b), previous 10,
		// fling 11, right 10, volume up 9 (c, since 9 mod 3 is 0), and volume down brings it back
		// to the stored 10.
		assertEquals(10, prefs.getInt("KEYFLIPPERINDEX", 0));
	}

	@Test
	public void positionsBelowZeroCountBackFromTheLastFile() throws Exception {
		threePictures();
		// Seeds position 0 before the activity reads it.
		prefs.edit().putInt("KEYFLIPPERINDEX", 0).commit();
		open();
		assertEquals("Gallery > Set A > c.png", title());
		// Right goes from 0 to -1, which shows the last file b, and then to -2, which shows a.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("Gallery > Set A > b.png", title());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("Gallery > Set A > a.png", title());
	}

	@Test
	public void emptySetShowsTheRobotAndNoFileMenus() {
		// No files are written, so set A's folder is empty and the title has no file part.
		open();
		assertEquals("Gallery > Set A", title());
		// Next on an empty set must not fail; the robot picture is shown in photo2.
		gallery.findViewById(R.id.next).performClick();
		ImageView photo2 = gallery.findViewById(R.id.photo2);
		assertEquals(R.drawable.robotb, shadowOf(photo2.getDrawable()).getCreatedFromResId());
		Menu menu = preparedMenu();
		assertFalse(menu.findItem(R.id.DELETE_MENU_ID).isVisible());
		assertFalse(menu.findItem(R.id.SLIDESHOW_MENU_ID).isVisible());
	}

	@Test
	public void changeSetWithKeysFlingsAndTheSetsMenuWrapsAndIsStored() throws Exception {
		threePictures();
		open();
		// Down steps the set forward, from 0 (A) to 1 (B), and stores it.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, prefs.getInt("KEYSET", -1));
		assertEquals("Gallery > Set B", title());
		key(KeyEvent.KEYCODE_DPAD_UP);
		// Two steps back from 1 go through 0 and wrap to 25, the last of the 26 sets.
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(25, prefs.getInt("KEYSET", -1));
		// A downward fling steps forward and wraps from 25 to 0. Set A holds files, so the title
		// gains a file name.
		fling(0, 150);
		assertEquals(0, prefs.getInt("KEYSET", -1));
		assertTrue(title().startsWith("Gallery > Set A > "));
		fling(0, -150);
		assertEquals(25, prefs.getInt("KEYSET", -1));
		shadowOf(gallery).clickMenuItem(R.id.SETSSLIDES_MENU_ID);
		// Lets the posted dialog show so that ShadowDialog can find it.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
		// List position 4 chooses set 4, titled E.
		assertEquals(4, prefs.getInt("KEYSET", -1));
		assertEquals("Gallery > Set E", title());
	}

	@Test
	public void pickReturnsTheShownFileAndTheDrawingScreenLoadsIt() throws Exception {
		threePictures();
		ActivityController<QuickDraw16> drawing = Robolectric.buildActivity(QuickDraw16.class).setup();
		// The drawing screen starts the gallery; that same intent builds the gallery so its extras
		// carry over.
		shadowOf(drawing.get()).clickMenuItem(R.id.GALLERY_MENU_);
		Intent request = shadowOf(drawing.get()).getNextStartedActivity();
		gallery = Robolectric.buildActivity(DrawGallery.class, request).setup().get();
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
		// Down and up at the same point 50 ms apart make a tap, which picks the shown file and
		// finishes.
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 200, 0));
		assertTrue(gallery.isFinishing());
		Intent result = shadowOf(gallery).getResultIntent();
		assertEquals("a.png", result.getAction());
		// Hands the gallery's result back to the drawing screen. The canvas then loads a.png,
		// whose every pixel is red.
		shadowOf(drawing.get()).receiveResult(request, shadowOf(gallery).getResultCode(), result);
		QuickDrawCanvas16 canvas = drawing.get().findViewById(R.id.qdview);
		assertEquals(Color.RED, canvas.getBitmap().getPixel(160, 200));
	}

	@Test
	public void longPressAndDpadCentrePickTooAndCarryTheSet() throws Exception {
		threePictures();
		open();
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
		// Holding the finger down for a second passes the long-press timeout, and the long press
		// picks the shown file.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("a.png", shadowOf(gallery).getResultIntent().getAction());

		// A fresh gallery starts at position 10 again. Right moves to 9 (c.png), and DPAD centre
		// picks it with the set number as the "quickset" extra.
		open();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("c.png", shadowOf(gallery).getResultIntent().getAction());
		assertEquals(0, shadowOf(gallery).getResultIntent().getIntExtra("quickset", -1));
	}

	@Test
	public void deleteRemovesTheShownFile() throws Exception {
		threePictures();
		open();
		// The delete item is visible once the set holds files.
		assertTrue(preparedMenu().findItem(R.id.DELETE_MENU_ID).isVisible());
		shadowOf(gallery).clickMenuItem(R.id.DELETE_MENU_ID);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "tabletdraw/quickset0/a.png").exists());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "tabletdraw/quickset0/b.png").exists());
		// After deleting, the gallery moves off the removed file.
		assertFalse(title().endsWith("a.png"));
	}

	@Test
	public void managerOpensTheFileManagerWhichOpensAFolderWhenTapped() throws Exception {
		threePictures();
		open();
		shadowOf(gallery).clickMenuItem(R.id.MANAGER_MENU_ID);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		// Builds the file manager from the intent the gallery started, so it opens wherever that
		// intent points.
		FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
		ListView list = files.getListView();
		int position = 0;
		// Folders appear with a trailing slash; the scan looks for the tabletdraw entry wherever
		// it falls in the list.
		while (!"tabletdraw/".equals(list.getItemAtPosition(position))) {
			position++;
		}
		list.performItemClick(null, position, position);
		assertTrue(files.getTitle().toString().endsWith("/tabletdraw"));
		assertEquals("quickset0/", list.getItemAtPosition(0));
		list.performItemClick(null, 0, 0);
		assertEquals("a.png", list.getItemAtPosition(0));
		// The file manager lists all five files, including last.png and notes.txt, which the
		// gallery itself does not show.
		assertEquals(5, list.getCount());
	}

	@Test
	public void slideIsCentredOnBothAxesOverTheLightBackground() throws Exception {
		// 100 wide and 300 tall: the top 50 rows red, the rest green
		Bitmap tall = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Color.GREEN);
		Canvas top = new Canvas(tall);
		// The clip limits the red fill to rows 0 to 49.
		top.clipRect(0, 0, 100, 50);
		top.drawColor(Color.RED);
		File folder = new File(Environment.getExternalStorageDirectory(), "tabletdraw/quickset0");
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, "tall.png"))) {
			tall.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Started with no intent extras, the slideshow reads set 0's folder, where tall.png is the
		// only file.
		ActivityController<SlideShowActivity> show = Robolectric.buildActivity(SlideShowActivity.class).setup();
		SlideShowView view = show.get().findViewById(R.id.slideshowview);
		// On a 200 by 200 screen the 100-wide picture sits at x 50 to 149, and the top offset is
		// (200 − 300) / 2 = −50. That puts row 50, the first green row, at the top, which holds
		// only if the picture is drawn unscaled.
		Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		show.destroy();
		assertEquals(Color.WHITE, screen.getPixel(0, 0));
		// the middle of the picture shows, so its row 50 is the top row of the screen
		assertEquals(Color.GREEN, screen.getPixel(100, 0));
	}

	private static void waitForSlide(SlideShowView view, int index) throws InterruptedException {
		// Each pass moves the paused main looper's clock on by 100 ms and also sleeps 100 ms of
		// real time. This covers a timer driven by either clock, for at most 60 passes, about six
		// seconds.
		for (int i = 0; i < 60 && view.getCurrentSlideIndex() != index; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertEquals(index, view.getCurrentSlideIndex());
	}

	@Test
	public void slideshowAdvancesStopsOnATouchAndRestartsOnDone() throws Exception {
		threePictures();
		open();
		assertTrue(preparedMenu().findItem(R.id.SLIDESHOW_MENU_ID).isVisible());
		shadowOf(gallery).clickMenuItem(R.id.SLIDESHOW_MENU_ID);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		ActivityController<SlideShowActivity> show = Robolectric.buildActivity(SlideShowActivity.class, intent).setup();
		SlideShowView view = show.get().findViewById(R.id.slideshowview);
		// Slides follow the gallery's oldest-first order: c, a, b.
		assertEquals("c.png", view.getSlideAtIndex(0).getSlideFileName());
		assertEquals("b.png", view.getSlideAtIndex(2).getSlideFileName());
		waitForSlide(view, 1);
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_UP on the view stops the show and brings up a dialog.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		ViewGroup slider = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// Finds the Done button by position: the second child of the first child of the dialog's
		// content.
		Button done = (Button) ((ViewGroup) slider.getChildAt(0)).getChildAt(1);
		assertEquals("Done", done.getText().toString());
		done.performClick();
		// After Done the show runs again and reaches the third slide.
		waitForSlide(view, 2);
		show.destroy();
	}
}
