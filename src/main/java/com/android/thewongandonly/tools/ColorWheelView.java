/*
 * Shows an image from a drawable resource at its natural size and reports the colour of the pixel
 * under the finger as the picked colour. Measuring and drawing both use the bitmap's size at
 * origin 0,0, so a touch coordinate can be used directly as a pixel index. The listener and
 * starting colour are attached through setWheel. The constructors that take an AttributeSet never
 * call setWheel, so a view built that way reports nothing until setWheel is called.
 */
package com.android.thewongandonly.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.thewongandonly.android.R;

public class ColorWheelView extends View {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener listener;
	private Context context;
	private Bitmap wheelBitmap;
	/**
	 * currentColor holds the last reported colour, so a touch that returns the same pixel colour
	 * is not reported again.
	 */
	private int currentColor, bitmapWidth, bitmapHeight;
	
	/**
	 * This package-private constructor builds the view in code and attaches the listener straight
	 * away.
	 */
	ColorWheelView ( Context context_, int initialColor_, OnColorChangedListener listener_ ){
		super ( context_ );
		this.context = context_;
		wheelBitmap = BitmapFactory.decodeResource( this.context.getResources(),
				R.drawable.colors );
		bitmapWidth = wheelBitmap.getWidth();
		bitmapHeight = wheelBitmap.getHeight();
		this.setWheel(initialColor_, listener_);
	}
	
	protected void setWheel( int initialColor_ , OnColorChangedListener listener_) {
		this.listener = listener_;
		currentColor = initialColor_;

	}

	public ColorWheelView(Context context) {
		this(context, null);
	}

	public ColorWheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		wheelBitmap = BitmapFactory.decodeResource(this.context.getResources(),	R.drawable.colors );
		bitmapWidth = wheelBitmap.getWidth();
		bitmapHeight = wheelBitmap.getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Ignores the measure specs and sizes the view to exactly the bitmap, which keeps touch
		// coordinates inside the pixel grid.
		this.setMeasuredDimension(wheelBitmap.getWidth(),
				wheelBitmap.getHeight());

	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(wheelBitmap, 0.0f, 0.0f, null);
	}

	@Override
	public synchronized boolean onTouchEvent(MotionEvent ev) {
		try {
			float x = ev.getX();
			float y = ev.getY();
			int touchedRGB;

			// A touch outside the bitmap maps to white. Example: with a 200-pixel-wide bitmap, x =
			// 200 is outside because getPixel accepts 0..199. An x below 1 is also treated as
			// outside.
			if (x >= bitmapWidth || y >= bitmapHeight || x < 1.0f ) {
				touchedRGB = Color.WHITE;
			} else {
				if (y<1.0f) {
					touchedRGB = Color.WHITE;
				} else {
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
						touchedRGB = wheelBitmap.getPixel((int) x,
								(int) y);
						break;
					default:
						touchedRGB = Color.WHITE;
						break;
					}
				}
			}
			// If user touched somewhere else on the wheel, update the selected
			// colour
			if (touchedRGB != Color.WHITE && touchedRGB != currentColor) {
				// White is the "no colour" marker, so a pixel that really is white in the image is
				// never reported either.
				currentColor = touchedRGB;

				// Tell listeners about new colour
				if (listener != null){
					listener.colorChanged(touchedRGB);
				}
			}

		} catch (Exception e) {
		}
		// Returns true every time, even after an exception is swallowed, so the view keeps
		// receiving the rest of the gesture.
		return true;

	}

}
