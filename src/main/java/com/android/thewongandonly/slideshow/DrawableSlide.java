/*
 * Loads one image file from external storage into a BitmapDrawable when asked, draws it centred on
 * a canvas, and drops it again on unload. The constructor records the file name and folder, and
 * load() builds the path and decodes the file through BitmapTool. The decode is fitted to the
 * slide's width and height when both are set, and is full size otherwise. setDrawableLoaded keeps
 * this class's own loaded flag and the base class flag in step, and load() does nothing while that
 * flag is set.
 */
package com.android.thewongandonly.slideshow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.android.thewongandonly.tools.BitmapTool;
import com.android.thewongandonly.tools.Settings;

import java.io.File;

public class DrawableSlide extends Slide {
  
  /**
   * Null until load() succeeds, and null again after unload().
   */
  private BitmapDrawable bitmapDrawable;
  private Resources resources;
  private String folderName;
  private boolean drawableLoaded = false;

  public DrawableSlide(Context myContext, String imageSrc, String folderName) {
    // The base fields are cleared before the file name is set, because clearSlide() also blanks
    // the file name.
    resetState(null);

    setSlideFileName(imageSrc);
    this.folderName = folderName;
    
    // The resources are kept so that load() can build the BitmapDrawable with this context's
    // display density.
    this.resources = myContext.getResources();
  }
  
  private void resetState(Drawable mDrawable) {
    clearSlide();
  }

  public Drawable getSlideAsset() {
    return bitmapDrawable;
  }

  public void draw(Canvas theCanvas) {
    BitmapDrawable currentDrawable = bitmapDrawable;
    try {
      if (currentDrawable != null) {
        int cWidth = theCanvas.getWidth();
        int cHeight = theCanvas.getHeight();


        Bitmap theBitmap = bitmapDrawable.getBitmap();
          int bWidth = theBitmap.getWidth();
          int bHeight = theBitmap.getHeight();
        // scale/translate for center
        int theXPos = (int) Math.round(0.5 * Math.abs(cWidth - bWidth));
        // Example: for a 281x150 canvas and a 200x300 bitmap, x = round(40.5) = 41 and y =
        // -round(75.0) = -75.
        int theYPos = (int) Math.round(0.5 * Math.abs(cHeight - bHeight))
            * (cHeight >= bHeight ? 1 : -1);

        // The width decides the sign of the x offset and the height that of the y offset. A
        // smaller bitmap is moved into the canvas; a larger one is moved left or up so its middle
        // shows.
        if (cWidth >= bWidth) {
          theCanvas.drawBitmap(theBitmap, theXPos, theYPos, new Paint(
            Paint.DITHER_FLAG));
        } else {
          theCanvas.drawBitmap(theBitmap, -theXPos,
            theYPos, new Paint(Paint.DITHER_FLAG));
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * The next load() reads and decodes the file again.
   */
  public void unload() {
    bitmapDrawable = null;
    setDrawableLoaded(false);
  }


  /**
   * Synchronized, so concurrent calls on one slide run one at a time and the second call finds the
   * flag already set.
   */
  public synchronized void load() {
    if (!isDrawableLoaded()) {
      Bitmap item = null;

      try {
        // The path is relative to the external storage root and has the form /SDFOLDER/folder/file
        // name.
        String pathURL = "/" + Settings.SDFOLDER + "/" + folderName + "/"
            + getSlideFileName();

        File initialFile = new File(Environment.getExternalStorageDirectory() + pathURL);

        item = BitmapTool.getPicSimpleSD(initialFile.getAbsolutePath());
        // The size is only set after the view has measured; until then the image is decoded
        // without fitting.
        if (getHeight() > 0 && getWidth() > 0) {
          item = BitmapTool.getPicFromSD(initialFile.getAbsolutePath(), getWidth(),
            getHeight());
        } else {
          item = BitmapTool.getPicSimpleSD(initialFile.getAbsolutePath());
        }

      } catch (Exception e) {
      }

      // A decode failure or a swallowed exception leaves item null, so the slide stays unloaded
      // and the next load() tries again.
      if (item == null) {
        setDrawableLoaded(false);
        return;
      }

      bitmapDrawable = new BitmapDrawable(resources, item);
      setDrawableLoaded(true);

    }
  }

  public boolean isDrawableLoaded() {
    return drawableLoaded;
  }
  
  public void setDrawableLoaded(boolean loaded) {
    this.drawableLoaded = loaded;
    this.setSlideLoaded(loaded);
  }

  /**
   * This reads drawableLoaded, which matches the base flag as long as both are set through
   * setDrawableLoaded.
   */
  public boolean isSlideLoaded() {
    return drawableLoaded;
  }
}
