/*
 * Checks the drawing helpers under Robolectric with native graphics. It covers the stroke history
 * of the recorder returned by MotionPathRecorder.getInstance, BitmapTool's quarter turns, scaling
 * and file loading, and the way SaveBitmap routes files by name. Each recorder test calls dispose
 * first, so history left by another test cannot skew the counts. setUp makes AsyncTask work run
 * inline, so saves have finished before the assertions read the files.
 */
package com.android.thewongandonly.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// With the executor running tasks inline, ASyncSaveBitmap's background step completes on
		// the test thread; the main looper is idled later for anything posted back to it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Adds one complete text stroke: down at (10,10), a move to (90,10) at scale 1.0, then up.
	 */
	private static void record(MotionPathRecorder recorder, String text) {
		recorder.onDown(MotionPathRecorder.MOTIONDRAWTEXT, 10, 10, text, new Paint());
		recorder.onDrawUnscaled(MotionPathRecorder.MOTIONDRAWTEXT, 90, 10, text, 0, new float[0], new float[0], 1.0f);
		recorder.OnUp();
	}

	@Test
	public void recorderHistoryIsOldestFirstAndTakesOnlyOpenStrokes() {
		MotionPathRecorder recorder = MotionPathRecorder.getInstance();
		recorder.dispose();
		// An up with no stroke in progress must add nothing, so history stays empty.
		recorder.OnUp();
		assertEquals(0, recorder.sizehistory());
		record(recorder, "a");
		record(recorder, "b");
		record(recorder, "c");
		record(recorder, "d");
		assertEquals(4, recorder.getall().size());
		assertEquals(4, recorder.sizehistory());
		// last gives the newest entry ("d") without removing it, while pop takes from the oldest
		// end ("a"); popall then returns "b" and "c" in order and leaves nothing, so both later
		// reads give null.
		assertEquals("d", recorder.last().mtext);
		assertEquals("a", recorder.pop().mtext);
		ArrayList<DrawMotion> rest = recorder.popall();
		assertEquals("b", rest.get(0).mtext);
		assertEquals("c", rest.get(1).mtext);
		assertNull(recorder.popall());
		assertNull(recorder.last());
	}

	@Test
	public void recorderDrawsDrainedTextAndScalesAStrokeThatAMoveStarts() {
		MotionPathRecorder recorder = MotionPathRecorder.getInstance();
		recorder.dispose();
		record(recorder, "WWW");
		Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
		// Draws the drained text; a difference from a fresh blank bitmap of the same size proves
		// that pixels were painted.
		recorder.executePopAll(new Canvas(bitmap), new PointF(0, 20));
		assertFalse(bitmap.sameAs(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));
		// a move with no down before it starts the stroke at the scaled point
		recorder.onDrawUnscaled(MotionPathRecorder.MOTIONDRAW, 100, 100, "", 0, new float[0], new float[0], 2.0f);
		recorder.OnUp();
		RectF bounds = new RectF();
		recorder.pop().mPath.computeBounds(bounds, true);
		// Scale 2.0 maps (100,100) to (50,50), and a one-point path has zero-size bounds at that
		// point.
		assertEquals(new RectF(50, 50, 50, 50), bounds);
	}

	/**
	 * Blue bitmap with a 10 by 10 red square in its top-left corner; where that square ends up
	 * shows which way a turn went.
	 */
	private static Bitmap marked(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				bitmap.setPixel(x, y, Color.RED);
			}
		}
		return bitmap;
	}

	@Test
	public void rotateAndScaleTurnsAQuarterEitherWayAndFitsTheCanvas() {
		// An 80x60 bitmap turned clockwise into a 60x80 box carries its top-left corner to the
		// top-right, so (55,5) is red.
		Bitmap clockwise = BitmapTool.rotateAndScaleBitmap(marked(80, 60), 60, 80, true, true);
		assertEquals(60, clockwise.getWidth());
		assertEquals(80, clockwise.getHeight());
		assertEquals(Color.RED, clockwise.getPixel(55, 5));
		// Turning anticlockwise into 120x160 doubles the size and carries the corner to the
		// bottom-left, hence (5,155).
		Bitmap anticlockwise = BitmapTool.rotateAndScaleBitmap(marked(80, 60), 120, 160, true, false);
		assertEquals(120, anticlockwise.getWidth());
		assertEquals(Color.RED, anticlockwise.getPixel(5, 155));
		// With no turn, a square is stretched to exactly 200x50 and its aspect is not kept.
		Bitmap stretched = BitmapTool.rotateAndScaleBitmap(marked(100, 100), 200, 50, false, true);
		assertEquals(200, stretched.getWidth());
		assertEquals(50, stretched.getHeight());
		Bitmap near = marked(1000, 1000);
		// A 1000x1000 bitmap aimed at 950x1050 comes back as the same object, unscaled.
		assertSame(near, BitmapTool.rotateAndScaleBitmap(near, 950, 1050, false, true));
	}

	@Test
	public void picFromSdTurnsOnlyAPictureWhoseShapeMatchesTheWantedOne() throws Exception {
		File file = new File(context.getCacheDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			marked(80, 60).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The saved PNG is landscape (80x60) and the wanted shape is portrait, so it is turned and
		// sized to 120x160.
		Bitmap turned = BitmapTool.getPicFromSD(file.getPath(), 120, 160);
		assertEquals(120, turned.getWidth());
		assertEquals(160, turned.getHeight());
		// A wanted landscape shape matches the file, so the picture keeps its own 80-pixel width;
		// a missing file gives null.
		Bitmap kept = BitmapTool.getPicFromSD(file.getPath(), 160, 120);
		assertEquals(80, kept.getWidth());
		assertNull(BitmapTool.getPicFromSD(new File(context.getCacheDir(), "none.png").getPath(), 160, 120));
	}

	@Test
	public void saveBitmapSendsSdNamesToTheSetFolderAndOthersToPrivateFiles() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bitmap bitmap = marked(20, 20);
		// Clearing the flag first means getSaveok can only be true if these saves set it.
		Debug.saveBitmapOk = false;
		// The "SD:3:" prefix sends the file to tabletdraw/quickset3 on external storage, keeping
		// the rest, colon included, as the file name; a plain name goes to the app's private files
		// folder.
		new SaveBitmap().ASyncSaveBitmap("SD:3:a:b.png", bitmap, context);
		new SaveBitmap().ASyncSaveBitmap("last.png", bitmap, context);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "tabletdraw/quickset3/a:b.png").isFile());
		assertTrue(new File(context.getFilesDir(), "last.png").isFile());
		assertTrue(Debug.getSaveok());

		// With external storage read-only, an SD-prefixed save writes nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		new SaveBitmap().ASyncSaveBitmap("SD:4:c.png", bitmap, context);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "tabletdraw/quickset4/c.png").exists());
	}
}
