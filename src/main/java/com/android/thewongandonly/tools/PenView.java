/*
 * Previews the pen as a circle in the pen's colour, with a radius of half the pen width, inside a
 * fixed 90 by 90 view. setColor and setWidth update the paint or the radius and call invalidate so
 * the circle is redrawn.
 */
package com.android.thewongandonly.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PenView extends View {

	private Paint paint;
	private int radius = 18;
	private int halfWidth = 45;
	private int halfHeight = 45;
	private int color = 40;
	/**
	 * The paint's stroke width, fixed at 2; setWidth changes the radius, not this value.
	 */
	private float strokeWidth = 2;
	
	PenView ( Context context_, int color_, float width_ ){
		super (context_);
		setPen(color_,width_);

	}
	protected void setPen (int color_, float width_) {
		this.color = color_;
		// The radius is half the width, rounded: width 10 gives 5, and width 5 gives round(2.5) =
		// 3.
		radius = Math.round(width_/2.0f);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth ( strokeWidth );
	}
	
	public PenView (Context context) {
        this(context, null);
	}
	
	public PenView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public PenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPen (523,4);
	}
	
	synchronized public void setColor(int color) {
		try {
			this.color = color;
			paint.setColor(color);
			invalidate(); 
		} catch (Exception wtf) {
		}
	}
	
	synchronized public void setWidth(float strokeWidth) {
		try {
			// A zero or negative width keeps the previous radius.
			if (strokeWidth > 0.00001) {
				this.radius = Math.round(strokeWidth/2.0f);
			}
			invalidate();
		} catch (Exception wtf){
		}
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		// Moves the origin to (45, 45), the centre of the 90 by 90 view, so the circle is drawn
		// centred.
		canvas.translate(halfWidth, halfWidth);
            // Circle
        canvas.drawCircle(0, 0, radius , paint );
		paint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(halfWidth*2, halfHeight*2);
	}

}
