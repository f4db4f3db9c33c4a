/*
 * Holds one recorded drawing step as a canvas command: a path, its paint, a motion type and
 * optional text. draw only strokes the path, so callers check mMotionType themselves before
 * drawing text steps.
 */
package com.android.thewongandonly.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.android.thewongandonly.Draw3.ICanvasCommand;

public class DrawMotion implements ICanvasCommand {
	
	public Paint mpaint = null;
	public String mtext = "";
	public int mMotionType = 0;
	public Path mPath = null ;

    public DrawMotion (final Path mPath, int mMotionType, final String s, final Paint mpaint){
    	this.mPath= mPath;
    	this.mMotionType=mMotionType;
    	this.mtext=s;
    	this.mpaint = mpaint;
    }

    private void clearFields () {
    	mPath = null;
    	mpaint = null;
    	mtext = "";
    }

    /**
     * Resets the path in place before dropping the references, so every other holder of the same
     * Path object sees it emptied. mPath must not be null here.
     */
    public void clearandunref () {
    	mPath.reset ();
    	clearFields();
    }

    public void undo() {
    }

    /**
     * Draws nothing when no paint is set, as with the pool entries that are created with a null
     * paint.
     */
    public void draw (Canvas canvas) {
    	if (mpaint != null) {
        	canvas.drawPath(mPath, mpaint);
    	}
    }
}
