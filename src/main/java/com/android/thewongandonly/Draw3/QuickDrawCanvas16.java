/*
 * A drawing View that keeps an off-screen ARGB bitmap, shows it shifted by a pan offset, and draws
 * the pending strokes and text paths from the shared MotionPathRecorder singleton on top of it
 * each frame. Touch input takes one of three routes: it records a pen stroke or a text path into
 * the recorder, moves the offset in pan mode, or samples a bitmap pixel in dropper mode. Recorded
 * motions stay live until drawInBitmap or drawOneInBitmap bakes them into the bitmap at the
 * current offset. Once the history exceeds 40 on finger-up, one entry is baked. onSizeChanged
 * allocates the bitmap and its canvas, and most drawing methods need those to exist before they
 * run.
 */
package com.android.thewongandonly.Draw3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.thewongandonly.tools.DrawMotion;
import com.android.thewongandonly.tools.MotionPathRecorder;

import java.util.ArrayList;

/**
 * 
 * QuickDrawCanvas - draws diff types of paths, doodles while your finger is on screen
 *
 *
 */
public class QuickDrawCanvas16 extends View
{
	//internal
	OnDoubleTapListener doubleTapListener;
	/**
	 * Called at the end of onSizeChanged with the new bitmap size, and only when both dimensions
	 * are positive.
	 */
	private OnCanvasBitmapSizeChangedListener sizeChangedListener;
	  
	/**
	 * Backing surface for all baked drawing; it is created in onSizeChanged or lazily in
	 * getBitmap, and replaced by setBitmap.
	 */
	private Bitmap bitmap;
	/**
	 * Writes into bitmap; drawInBitmap, drawOneInBitmap, ResetBitmap and setBitmap's mutable
	 * branch all dereference it, so a resize or getBitmap must come first.
	 */
	private Canvas bitmapCanvas;

	/**
	 * Starts at 1 so that getBitmap called before layout still creates a valid 1x1 bitmap.
	 */
	private int bitmapW = 1;
	private int bitmapH = 1;
	/**
	 * Pan offset in bitmap pixels: view point (x,y) corresponds to bitmap point (x+offset.x,
	 * y+offset.y).
	 */
	private PointF offset = new PointF(0.0f,0.0f);
	/**
	 * Offset captured at the last resize; Reset returns to it and isRestoreable compares against
	 * it.
	 */
	private PointF resetOffset = new PointF(0.0f, 0.0f);
	/**
	 * When true and no text is pending, finger moves shift the offset instead of recording
	 * strokes.
	 */
	boolean panMode = false;
	boolean zoomOn = false;
	boolean doubleTappingOn = false;
	/**
	 * A non-empty value makes the next gesture lay this text along its path; it is cleared on
	 * finger-up, so it applies to one gesture.
	 */
	String textToDraw = "";
	/**
	 * Fills the bitmap on resize and ResetBitmap, is painted behind the bitmap in onDraw, and
	 * becomes the pen color when erasing.
	 */
	private int backColor = Color.BLACK;
	/**
	 * One-shot sampling mode: set by setDropper and cleared on ACTION_UP after the sampled color
	 * is copied to the pen.
	 */
	private boolean dropper = false;

	public int getBitmapW() { return bitmapW; }
	public int getBitmapH() { return bitmapH; }
	 
    public interface OnCanvasBitmapSizeChangedListener 
    {
	public void sizeChanged(int width, int height);
    }
    public interface OnDoubleTapListener 
    {
    	public void onDoubleTap();
    }
    
	/**
	 * Sets the listener for when the Bitmap size changes
	 * @param listener the listener
	 */
	public void setOnCanvasBitmapSizeChangedListener(OnCanvasBitmapSizeChangedListener listener) {
	    sizeChangedListener = listener;
	}

	public void setOnDoubleTapListener(OnDoubleTapListener listener) {
	    doubleTapListener = listener;
	}
	
	public boolean isRestoreable() {
		// Compares exact floats, so any pan movement, even one that returns close to the start,
		// reports true.
		return !offset.equals(resetOffset.x, resetOffset.y);
	}
	
	 
     public void setColorBack(int c)
    {
    	// Affects only later fills; existing bitmap pixels keep their color until ResetBitmap or a
    	// resize.
    	backColor = c;
    }
    
	public void setDoubleTappingOn(boolean on)
	{
		doubleTappingOn = on;
	}
	
	public void setZoomOn(boolean on)
	{
		zoomOn = on;
	}
	public void setDropper()
	{
		dropper = true;
	}
    public void setTextDraw(String t)
    {
    	textToDraw = t;
    }
	/**
	 * Pen for strokes: a 15 px round, inner-blurred stroke by default, reconfigured by ChangePen
	 * and recolored when the dropper is released.
	 */
	private Paint penPaint;
	private Paint textPaint;
	private Paint dropperPaint;
	private Paint bitmapPaint;
	private Typeface textTypeface;
 	
	public QuickDrawCanvas16(Context context) {this(context,null);}
	public QuickDrawCanvas16(Context context, AttributeSet attrs) {this(context,attrs,0);}
	 
	public QuickDrawCanvas16(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initPaints();
		try
		{
		// Reads the saved background color; any failure is swallowed and leaves BLACK.
		SharedPreferences settings = context.getSharedPreferences(QuickDrawGlobals.PREFS_NAME, Context.MODE_PRIVATE);
		backColor = settings.getInt("background_preference_color", Color.BLACK);
		}
		catch (Exception ec) {}
	}

	  
	private  void initPaints()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		scratchPath = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
			
		//paint
		penPaint = new Paint();
		penPaint.setAntiAlias(true);
		penPaint.setDither(true);
		penPaint.setColor(0xfffcf9c0);
		penPaint.setStyle(Paint.Style.STROKE);
		penPaint.setStrokeJoin(Paint.Join.ROUND);
		penPaint.setStrokeCap(Paint.Cap.ROUND);
		penPaint.setStrokeWidth(15);
		// The blur radius is 0.19 times the stroke width, here 0.19 x 15 = 2.85; ChangePen keeps
		// the same ratio.
		penPaint.setMaskFilter(new BlurMaskFilter(0.19f * ( 15 ),BlurMaskFilter.Blur.INNER));

		//text
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setAntiAlias(true);
		textPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTypeface( Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		textPaint.setStrokeWidth(14);
		textPaint.setColor(0xfffcf970);
		textPaint.setTextSize(93.5f);
		
		//dropper under finger
		dropperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Placeholder only; onDraw overwrites this color with each sampled pixel.
		dropperPaint.setColor(0x1104);
		dropperPaint.setStyle(Paint.Style.STROKE);
		dropperPaint.setStrokeJoin(Paint.Join.ROUND);
		dropperPaint.setStrokeCap(Paint.Cap.ROUND);
		// The ring is 5 x 15 = 75 px wide, with a blur of 0.4 x 15 = 6.
		dropperPaint.setStrokeWidth(5* 15);
		dropperPaint.setMaskFilter(new BlurMaskFilter(0.4f * ( 15 ),BlurMaskFilter.Blur.INNER));
		
		 
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{ 
		// Takes the spec size whatever the measure mode, so the view always claims all the space
		// offered.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width , height);
	}
	
	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		Log.d("test","onSizeChanged");
		// new width equals the old height: keep the current bitmap
		if ( oldw > 0 && (w == oldh) )
		{
			super.onSizeChanged(w, h, oldw, oldh);  
			return;
		}
		bitmapW = w;
		bitmapH = h;
		offset.x = 0.0f;
		offset.y = 0.0f;
		// The old bitmap is recycled before the new one is allocated so both never hold native
		// memory at once; gc is only a hint.
		Runtime rt = Runtime.getRuntime();
		if ( bitmap != null )
		{
			bitmap.recycle();
		}
		bitmap = null;
		rt.gc();
		try
		{
			bitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
		}
		catch(OutOfMemoryError oomie)
		{
			Log.d("test","outOfmemory");
			rt.gc();
			bitmapW = w;
			bitmapH = h;
			offset.x = 0.0f;
			offset.y = 0.0f;
			bitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
		}
		// The new pan baseline is always (0,0) here, because both paths reset offset.
		resetOffset.x = offset.x;
		resetOffset.y = offset.y;
		// The canvas object is reused and retargeted rather than recreated.
		if ( bitmapCanvas == null )
			bitmapCanvas = new Canvas(bitmap);
		else
			bitmapCanvas.setBitmap(bitmap);
		// The fresh bitmap is filled with the background, so a real resize discards all baked
		// drawing.
		bitmapCanvas.drawColor(backColor);
		 		
		super.onSizeChanged(w, h, oldw, oldh);
		if ( sizeChangedListener != null && bitmapW > 0 && bitmapH > 0) sizeChangedListener.sizeChanged(bitmapW, bitmapH);
	}

	/**
	* On Draw, draw what's in the Array list, then draw the current paper
	* Note: clears the array list it got from the recorder
	*/
	@Override 
	protected void onDraw(Canvas targetCanvas)
	{
		targetCanvas.save();
		targetCanvas.drawColor(backColor);
		// Drawn at the negative offset, so with offset (10,20) bitmap pixel (10,20) appears at the
		// view's top-left corner.
		targetCanvas.drawBitmap(bitmap, -offset.x, -offset.y, bitmapPaint);
		
		
		MotionPathRecorder instance = MotionPathRecorder.getInstance();
		// Pending motions are drawn in raw view coordinates; the offset is applied only when they
		// are baked into the bitmap.
		ArrayList<DrawMotion> motions = instance.getall();
		 
		if ( motions != null )
		{
			for (DrawMotion mp : motions ) 
			{ 
				if ( mp.mMotionType == MotionPathRecorder.MOTIONDRAW )
					targetCanvas.drawPath(mp.mPath, penPaint);
				else if ( mp.mMotionType == MotionPathRecorder.MOTIONDRAWTEXT  && mp.mtext.length() > 0)
				{
					targetCanvas.drawTextOnPath(mp.mtext, mp.mPath, 0,0, textPaint);	
				}	
			}
			// Cleared after drawing, so these motions are rendered from this list only once.
			motions.clear();
			motions = null;
		}			
		
		// Drawn after the pending list, so the in-progress gesture appears on top.
		DrawMotion current = instance.getCurrent();
	
		if ( current.mMotionType == MotionPathRecorder.MOTIONDRAW )
			targetCanvas.drawPath(current.mPath, penPaint);		
		else if ( current.mMotionType == MotionPathRecorder.MOTIONDRAWTEXT && current.mtext.length() > 0)
		{
			
			targetCanvas.drawTextOnPath(current.mtext, current.mPath, 0,0, textPaint);			
		}
		//if dropper, render the areas color
		if ( dropper )
		{
			// Converts the touch point to bitmap coordinates; for example, a touch at (100,50)
			// with offset (10,0) samples pixel (110,50). The strict > 0 test excludes row and
			// column 0.
			float dx = touchX + offset.x;
			float dy =  touchY + offset.y;
			if ( dx > 0.0f && dx < bitmapW && dy > 0.0f && dy < bitmapH)
			{
				dropperColor = bitmap.getPixel((int) dx, (int) dy);
				dropperPaint.setColor(dropperColor);
				// A 55 px ring drawn around the finger shows the sampled color.
				targetCanvas.drawCircle(touchX, touchY, 55, dropperPaint);
			}
		}
		
		targetCanvas.restore();
		 
	}
	
	private Path scratchPath;
	
	public void setFont(int index)
	{
		// Indexes 1 to 4 load bundled asset fonts and any other value gives serif italic. Only
		// setTypeface sits inside the try, so asset-loading failures propagate.
		switch(index)
		{
		case 1:
			textTypeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/adrip1.ttf");
			break;
		case 2:
			textTypeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/iceage.ttf");
			break;
		case 3:
			textTypeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/mistervampire.ttf");	
			break;
		case 4:
			textTypeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/snickles.ttf");
			break;
		default:
			textTypeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
			break;
		}
		try
		{
			textPaint.setTypeface(textTypeface);
		} catch (Exception e){}
	}
	
	public void Reset()
	{
		// Restores the pan position only; the bitmap contents are untouched.
		offset.x = resetOffset.x;
		offset.y = resetOffset.y;
		
		invalidate();
	}
	/**
	 * Draws all the pending elements into the main bitmap
	 * Note, that it clears the list
	 * 
	 */
	public void drawInBitmap()
	{
		// popall hands over the pending motions; returning null means there is nothing to bake.
		ArrayList<DrawMotion> motions = MotionPathRecorder.getInstance().popall();
		if ( motions == null ) return;
		for (DrawMotion mp : motions )
		{ 
			if ( mp.mMotionType == MotionPathRecorder.MOTIONDRAW )
			{
				scratchPath.reset();
				// Shifts into scratchPath, leaving mp.mPath itself unchanged, so the baked pixels
				// land where the user saw them under the current pan.
				mp.mPath.offset(offset.x, offset.y , scratchPath);
				bitmapCanvas.drawPath(scratchPath, penPaint);
			}
			else if ( mp.mMotionType == MotionPathRecorder.MOTIONDRAWTEXT  )
			{
				scratchPath.reset();
				mp.mPath.offset(offset.x, offset.y , scratchPath);
				// Unlike the stroke branch, this path triggers an invalidate through drawText.
				drawText(mp.mtext, scratchPath, textPaint);
			}
			// Releases the motion once its pixels are in the bitmap.
			mp.clearandunref();	
		}
		motions.clear();
		motions = null;
	}

	public void drawOneInBitmap()
	{
		MotionPathRecorder instance = MotionPathRecorder.getInstance();
		// Bakes a single motion, and only when the recorder reports history; it does not
		// invalidate.
		if ( instance.sizehistory() > 0 )
		{
			DrawMotion mp = instance.pop();
			if ( mp.mMotionType == MotionPathRecorder.MOTIONDRAW )
			{		
				scratchPath.reset();
				mp.mPath.offset(offset.x, offset.y , scratchPath);
				bitmapCanvas.drawPath(scratchPath, penPaint);
			}
			else if ( mp.mMotionType == MotionPathRecorder.MOTIONDRAWTEXT  )
			{
				scratchPath.reset();
				mp.mPath.offset(offset.x, offset.y , scratchPath);
				drawText(mp.mtext, scratchPath, textPaint);
			}
			mp.clearandunref();	
		}
	}
	
	private void drawText(String text, Path path, Paint textPaint)
	{
		// Empty text, a null path or a null paint draws nothing, but the view is invalidated
		// regardless.
		if (text.length() > 0 && path != null && textPaint!=null)
		{
			bitmapCanvas.drawTextOnPath(text, path, 0,0, textPaint);
		}
	    invalidate();
	
	}

	private float touchX;
	private float touchY;
	
	/**
	 * postInvalidate, unlike invalidate, may be called from a non-UI thread.
	 */
	public void doInvalidate(){ postInvalidate();}
	
	public synchronized void undo()
	{
		try
		{
		// Clears only the recorder's last motion; anything already baked into the bitmap cannot be
		// undone here. Exceptions are swallowed.
		DrawMotion pnow =  MotionPathRecorder.getInstance().last();
		if ( pnow != null )
		{
			pnow.clearandunref();
			invalidate();
		}
		}
		catch (Exception e){}
	}
	
	public synchronized Bitmap getBitmap()
	{
		// Created lazily at bitmapW x bitmapH, which is 1x1 if no resize has happened yet.
		if ( bitmap == null )
		{
			Runtime r = Runtime.getRuntime();
			r.gc();
		 
			bitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
			if ( bitmapCanvas == null )
				bitmapCanvas = new Canvas(bitmap);
			else
				bitmapCanvas.setBitmap(bitmap);
		}
		return bitmap;
	}
	

	public void setBitmap(Bitmap b)
	{
		if ( b != null )
		{
			// A mutable bitmap is adopted as-is, keeping its own size even if it differs from
			// bitmapW and bitmapH.
			if(b.isMutable())
			{
				this.bitmap = b;
				bitmapCanvas.setBitmap(this.bitmap);
			}
			else
			{
				if ( this.bitmap != null )
				{
					this.bitmap.recycle();
				}
				this.bitmap = null;
				Runtime r = Runtime.getRuntime();

				r.gc();
                
				// copy the immutable bitmap into a new mutable one
				try
				{
					// An immutable source is copied at the top-left into a new bitmap of the
					// current size and then recycled, so callers must not use b afterwards.
					this.bitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
					bitmapCanvas = new Canvas(this.bitmap);
					bitmapCanvas.drawBitmap(b,0,0,null); 
				}
				catch(OutOfMemoryError e)
				{
					// On out-of-memory, one retry reuses the existing canvas; a second failure
					// propagates.
					r.gc();
					this.bitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
			 		bitmapCanvas.setBitmap(this.bitmap);
					bitmapCanvas.drawBitmap(b,0,0,null);
				}
				b.recycle();
				doInvalidate();
			}
			
			invalidate();
		}
	}
	
	// default color of the dropper
	private int dropperColor = 6684;
	
	public void ResetBitmap()
	{
		// Erases the baked drawing only; pending motions in the recorder still render.
		bitmapCanvas.drawColor(backColor);
		invalidate();
		doInvalidate();
	}
	
	public Paint GetPaint()
{
	return penPaint;
}
	public boolean getPanMode()
	{
		return panMode;
	}
 
      /**
       * Pan passes (previous touch - current touch), so dragging right by 30 px lowers offset.x by
       * 30 and the content follows the finger.
       */
      void shiftOffset(float x, float y)
    {
    	shiftOffsetX(x);
    	shiftOffsetY(y);
    	invalidate();
    }
    private void shiftOffsetX(float offsetShiftX)
    {
    	float curr = offset.x;
    	offset.x = curr + offsetShiftX;
    }
    
    private void shiftOffsetY(float offsetShiftY)
    {
    	float curr = offset.y;
    	offset.y = curr + offsetShiftY;
    }
 
    
    public void setPanMode(boolean enabled)
    {
    	panMode = enabled;
    }
    
    public void togglePanMode()
    {
    	panMode = !panMode;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
        float y = event.getY();
        
		// getAction is compared unmasked, so secondary-pointer actions match no case and are
		// simply consumed.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			
			touchX = x;
			touchY = y;
			// Priority is dropper, then text, then pen. In pan mode without text, DOWN only stores
			// the touch point used for the deltas.
			if ( dropper )
			{
				invalidate();
			}
			else if ( textToDraw.length() > 0)
			{
			   MotionPathRecorder.getInstance().onDown(MotionPathRecorder.MOTIONDRAWTEXT, x, y , textToDraw, textPaint);
			}
			else if ( !panMode )
			{
				MotionPathRecorder.getInstance().onDown(MotionPathRecorder.MOTIONDRAW, x, y , "", penPaint);
			}
	 
			break;	

		case MotionEvent.ACTION_MOVE:
			if ( dropper )
			{
				touchX = x;
				touchY = y;
				invalidate();
			}
			else 
			 {
			    // Batched historical points since the last event are forwarded so that fast
			    // strokes keep their intermediate samples.
			    int historySize = event.getHistorySize();
			    float[]px = new float[historySize];
			    float[]py = new float[historySize];
			        for (int i = 0; i < historySize; i++) 
			        {
			        	px[i] = event.getHistoricalX(i);
			        	py[i] = event.getHistoricalY(i);
			    }
			        
			    if (textToDraw.length()> 0)
			    {
			    	MotionPathRecorder.getInstance().onDrawUnscaled(MotionPathRecorder.MOTIONDRAWTEXT, x, y , textToDraw, historySize, px, py, 1.0f);
					invalidate();
			    }
			    else if ( panMode )
				{
					shiftOffset(-x + touchX, -y + touchY);
				}
				else
				{
					MotionPathRecorder.getInstance().onDrawUnscaled(MotionPathRecorder.MOTIONDRAW, x, y , "", historySize, px, py, 1.0f);
					invalidate();
				}
				// Updated after use so that the next move computes its delta from this point.
				touchX = x;
				touchY = y;
		 	}
		 
			break;	

		case MotionEvent.ACTION_UP:
			if ( dropper )
			{
				dropper = false;
				invalidate();
				// Only the pen takes the sampled color; textPaint keeps its own.
				penPaint.setColor(dropperColor );
			}
			else if ( !panMode || textToDraw.length() > 0 )
			{
				textToDraw = "";
				MotionPathRecorder instance = MotionPathRecorder.getInstance();
				instance.OnUp();
				invalidate();

				// Past 40 history entries, each finger-up bakes one entry into the bitmap.
				if ( instance.sizehistory() > 40 ) drawOneInBitmap();				
			}
				break;
		}
		// Every event is consumed, including ones that no case handles.
		return true;
	}
	
	public synchronized void ChangePen(int color, float width, boolean eraser)
	{
		try
		{
			penPaint.setColor(color);
			penPaint.setStrokeWidth(width);
		
			if ( eraser )
			{
			   // The eraser paints backColor without blur, so erasing means painting the
			   // background color, not transparency.
			   penPaint.setMaskFilter(null);
			   penPaint.setColor(backColor);
			}
			else
	    	{
			   penPaint.setMaskFilter(new BlurMaskFilter(0.19f * ( width),BlurMaskFilter.Blur.INNER));
	    	}
			textPaint.setStrokeWidth(width);
			textPaint.setColor(color);
			// Text follows the given color even in eraser mode, and its size scales with the
			// width: a width of 10 gives 55.
			textPaint.setTextSize(5.5f * width);
		}
		catch (Exception e){}
	}
}
