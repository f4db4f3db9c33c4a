/*
 * Turns touch input into smoothed paths and keeps a queue of finished strokes for rendering.
 * onDown, onDrawUnscaled and OnUp drive a small state machine that builds currentPath; OnUp copies
 * that path into a new DrawMotion and appends it to history. executeDraw renders the queued
 * strokes and the stroke in progress without removing them. executePopOne and executePopAll drain
 * the queue oldest first onto a canvas and reset each drained path. All callers share one instance
 * obtained through getInstance, and every access to history locks on the list itself.
 */
package com.android.thewongandonly.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.LinkedList;

public class MotionPathRecorder {

	/**
	 * The oldest stroke is at the front and the newest at the back.
	 */
	private LinkedList<DrawMotion> history = new LinkedList<DrawMotion>();

	private Paint paint = new Paint();
	private int motionType;
	private String text = "";
	
	private float lastX, lastY;
	/**
	 * 0 means no stroke, 1 means finger down and 2 means finger moving; OnUp sets it back to 0.
	 */
	private int state = 0;

	static final public int MOTIONDRAW = 1;
	static final public int MOTIONDRAWTEXT = 2;

	private MotionPathRecorder() {
		super();
	}

	public static MotionPathRecorder getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Holder idiom: the instance is created the first time getInstance runs, and class
	 * initialisation guarantees it is created once.
	 */
	private static class InstanceHolder {
		private static final MotionPathRecorder instance = new MotionPathRecorder();
	}

	public void dispose() {
		currentPath.reset();
		synchronized (history) {
			history.clear();
		}
	}

	/**
	 * A scratch path reused for offset copies, so a drained stroke can be shifted without changing
	 * its own path.
	 */
	private Path tempPath = new Path();
	private  Path currentPath = new Path();

	public int sizehistory() {
		int hsize = 0;
		synchronized (history) {
			hsize = history.size();
		}
		return hsize;
	}

	/**
	 * Removes and returns the oldest stroke, or null when the queue is empty.
	 */
	public DrawMotion pop() {
		DrawMotion presult = null;
		synchronized (history) {
			if (history.size() > 0) {
				presult = history.removeFirst();
			} else {
				presult = null;
			}
		}
		return presult;
	}

	/**
	 * Removes and returns the newest stroke, or null when the queue is empty.
	 */
	public DrawMotion last() {
		DrawMotion presult = null;
		synchronized (history) {
			if (history.size() > 0) {
				presult = history.removeLast();
			} else {
				presult = null;
			}
		}
		return presult;
	}

	/**
	 * Drains the whole queue, oldest first, in one locked step. It returns null, not an empty
	 * list, when nothing is queued.
	 */
	public ArrayList<DrawMotion> popall() {
		ArrayList<DrawMotion> presult = null;
		synchronized (history) {
			if (history.size() > 0) {
				presult = new ArrayList<DrawMotion>();
				for (int ind = history.size(); ind > 0; ind--) {
					presult.add(history.removeFirst());
				}
			} else {
				presult = null;
			}
		}
		return presult;
	}

	/**
	 * Copies the list under the lock so callers can iterate without holding it. The strokes
	 * themselves are shared, not copied, and the result is null when the queue is empty.
	 */
	public ArrayList<DrawMotion> getall() {
		ArrayList<DrawMotion> presult = null;
		synchronized (history) {
			if (history.size() > 0) {
				presult = new ArrayList<DrawMotion>();
				for ( DrawMotion pdm : history ){
					presult.add(pdm);
				}
			} else {
				presult = null;
			}
		}
		return presult;
	}

	/**
	 * Each drained stroke is shifted by offset into tempPath, drawn, and then has its path reset.
	 * Example: offset (10, -5) moves a point at (3, 3) to (13, -2). Strokes of any other type are
	 * dropped without being drawn.
	 */
	public void executePopAll(final Canvas canvas, final PointF offset) {
		ArrayList<DrawMotion> partsDrawed = popall();
		if (partsDrawed != null) {
			for (DrawMotion pdm : partsDrawed) {
				if (pdm.mMotionType == MotionPathRecorder.MOTIONDRAW) {
					tempPath.reset();
					pdm.mPath.offset(offset.x,offset.y, tempPath );
					canvas.drawPath( tempPath, pdm.mpaint);
				} else if (pdm.mMotionType == MotionPathRecorder.MOTIONDRAWTEXT) {
					tempPath.reset();
					pdm.mPath.offset(offset.x, offset.y, tempPath);
					if ((pdm.mtext.length() > 0) && (tempPath != null) && (pdm.mpaint != null)) {
						canvas.drawTextOnPath(pdm.mtext, tempPath, 0, 0, pdm.mpaint);
					}
				}
				pdm.clearandunref();
			}
			partsDrawed.clear();
		}
	}

	/**
	 * Handles only the oldest entry, shifted by offset.
	 */
	public void executePopOne(final Canvas canvas, final PointF offset) {
		if (this.sizehistory() > 0) {
			DrawMotion pdm = pop();
			// Handles one stroke the same way as executePopAll, including resetting its path
			// afterwards.
			if (pdm.mMotionType == MotionPathRecorder.MOTIONDRAW) {
				tempPath.reset();
				pdm.mPath.offset(offset.x,offset.y, tempPath );
				canvas.drawPath(tempPath,pdm.mpaint);
			} else if (pdm.mMotionType == MotionPathRecorder.MOTIONDRAWTEXT) {
				tempPath.reset();
				pdm.mPath.offset(offset.x,offset.y, tempPath );
				if ((pdm.mtext.length()>0) && (tempPath!=null) && (pdm.mpaint!=null)){
					canvas.drawTextOnPath(pdm.mtext, tempPath, 0 , 0, pdm.mpaint);
				}
			}
			pdm.clearandunref();
		}
	}

	/* Draws the bitmap and the recorded motions at the given scale */
	public void executeDraw(final Canvas canvas, final Bitmap bitmap, final float scalex, final PointF offset) {
		// save and restore keep the scale from affecting anything drawn after this call.
		canvas.save();
		// SCALE here
		if (scalex > 1.01 || scalex < 0.99) {
			canvas.scale(scalex, scalex);
		}
		// Only the bitmap is shifted by -offset. Recorded paths are drawn at their stored
		// coordinates.
		canvas.drawBitmap(bitmap, -offset.x, -offset.y, null);
		// Works on a copy, so the queue stays intact for later draining; the clear below only
		// empties the copy.
		ArrayList<DrawMotion> history = getall();
		if (history != null) {
			for (DrawMotion recorded : history) {
				if (recorded.mMotionType == MotionPathRecorder.MOTIONDRAW) {
					canvas.drawPath(recorded.mPath, recorded.mpaint);
				} else if (recorded.mMotionType == MotionPathRecorder.MOTIONDRAWTEXT) {
					if (recorded.mtext.length() > 0) {
						canvas.drawTextOnPath(recorded.mtext, recorded.mPath, 0, 0, recorded.mpaint);
					}
				}
			}
			history.clear();
		}
		// The stroke in progress is drawn last, on top of the committed ones.
		if (motionType == MotionPathRecorder.MOTIONDRAW) {
			canvas.drawPath(currentPath, paint);
		} else if (motionType == MotionPathRecorder.MOTIONDRAWTEXT) {
			if (text.length() > 0) {
				canvas.drawTextOnPath(text, currentPath, 0 , 0, paint);
			}
		}
		canvas.restore();
	}


	/**
	 * Wraps the live path and paint without copying them, so the returned object changes as the
	 * stroke grows.
	 */
	public DrawMotion getCurrent() {
		return new DrawMotion(currentPath, motionType, text, paint);
	}

	/**
	 * Only an idle recorder starts a stroke and adopts the given paint. A second down while
	 * pressed or moving only sets the state.
	 */
	public void onDown(int motion, float x, float y, String onPaintText, Paint mPaint) {
		if (state==0) {
			this.motionType = motion;
			this.text = onPaintText;
			this.paint = mPaint;
			startStroke(x, y);
		}
		state = 1;
	}

	/**
	 * Touch coordinates are divided by factor to get drawing coordinates, e.g. x = 300 with factor
	 * 1.5 gives 200. The batched historical points are added before the current one. If no down
	 * arrived first (state 0), the stroke is started at the current point. The paint is never
	 * changed here, so it stays the one from the last onDown.
	 */
	public void onDrawUnscaled(int motion, float x, float y, String onPaintText, int historySize, float[] historicalX, float[] historicalY, float factor) {

		if ( ( state == 1 )
		|| ( state == 2 )  ) {
			this.motionType = motion;
			this.text = onPaintText;
			for (int i = 0; i < historySize; i++) {
				extendStroke(historicalX[i] / factor, historicalY[i]/factor);
			}
			extendStroke(x/factor, y/factor);
		} else if ( state == 0 ) {
			this.motionType = motion;
			this.text = onPaintText;
			startStroke(x / factor, y / factor);
			for (int i = 0; i < historySize; i++) {
				extendStroke(historicalX[i]/factor, historicalY[i]/factor);
			}
			extendStroke(x/factor, y/factor);
		}
		state=2;
	}

	public void OnUp() {

		// An up with no stroke in progress commits nothing.
		if ( state == 1 || state == 2 ) {
			commitStroke();
		}
		state = 0;
	}

	private void startStroke(float x, float y) {
		currentPath.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	/**
	 * A point that moves less than one unit on both axes is skipped. Each accepted point adds a
	 * quadratic curve whose control is the previous point and whose end is the midpoint. Example:
	 * last (0,0) and new (4,2) give control (0,0) and end (2,1), which smooths the line.
	 */
	private void extendStroke(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		if (dx >= 1 || dy >= 1) {
			currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}
	}

	/**
	 * The closing lineTo reaches the last accepted point, which the midpoint curves stop short of.
	 * A copy is queued because currentPath is reset and reused. The text is cleared, but the
	 * motion type and paint carry over to the next stroke.
	 */
	private void commitStroke() {
		currentPath.lineTo(lastX, lastY);
		Path clonedPath = new Path ();
		clonedPath.set(currentPath);
		synchronized (history) {
			history.addLast(new DrawMotion(clonedPath, motionType, text, paint));
		}
		currentPath.reset();
		text = "";
	}
}
