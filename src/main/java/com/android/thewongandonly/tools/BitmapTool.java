/*
 * Static helpers decode bitmaps from private app files, from absolute paths and from content URIs.
 * When the target size and the picture have different orientations, the helpers turn the picture a
 * quarter turn and scale it to that size. Another helper cuts a bitmap into a square grid of
 * tiles. Every method is synchronized static, so only one of them runs at a time across the class.
 * Decode errors are swallowed and show up as a null result.
 */
package com.android.thewongandonly.tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BitmapTool {

  /**
   * Decodes a file from the app's private storage, shrunk by scaleitdown as the decoder's sample
   * size; for example, 2 gives half the width and half the height. It returns null on any failure.
   */
  public synchronized static Bitmap getPicSimple(Context context, String fileName,
    int scaleitdown) {
    Bitmap bmp = null;
    FileInputStream fileInputStream = null;
    try {

      fileInputStream = context.openFileInput(fileName);

      if (fileInputStream != null) {

        // if the stream is not null, then decode it into a bitmap

        Options opts = new Options();
        opts.inJustDecodeBounds = false;

        opts.inSampleSize = scaleitdown;
        bmp = BitmapFactory.decodeStream(fileInputStream, null, opts);

      }
    } catch (Exception exception) {
    } finally {
      // The stream is closed even when decoding throws, and errors from close are ignored.
      if (fileInputStream != null) {
        try {
          fileInputStream.close();
        } catch (IOException ioe1) {
        }
      }
    }
    return bmp;
  }

  /**
   * Decodes the path at full resolution and returns null when the file is missing or can't be
   * decoded.
   */
  public synchronized static Bitmap getPicSimpleSD(String fileSD) {
    Bitmap bmp = null;
    try {
      Options opts = new Options();
      opts.inJustDecodeBounds = false;

      opts.inSampleSize = 1;
      bmp = BitmapFactory.decodeFile(fileSD, opts);

    } catch (Exception exception) {
    }
    return bmp;
  }
  
  /**
   * The file is read from the app's files directory. The result is rotated only when the target
   * and the picture differ in orientation; otherwise it is returned at its decoded size. Example:
   * for an 800x480 target and a 600x900 picture, it turns 270 degrees and is scaled to 800x480.
   */
  public synchronized static Bitmap getPic(Context context, String fileName, int nDesiredWidth, int nDesiredHeight) {
    Bitmap bmp = null;
    try {

      Options opts = new Options();
      String pathName = context.getFilesDir()+"/"+fileName;
      
      // This pass only fills the out-size fields; inSampleSize stays at its default, so the second
      // decode is full size.
      opts.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(pathName, opts);
      opts.inJustDecodeBounds = false;
      // A 16 KB scratch buffer for the decoder.
      opts.inTempStorage = new byte[16 * 1024];
      bmp = BitmapFactory.decodeFile(pathName, opts);

      if (bmp != null) {

        final int bmpHeight = bmp.getHeight();
        final int bmpWidth = bmp.getWidth();

          // A square target (width equal to height) takes the portrait branch.
          if (nDesiredWidth > nDesiredHeight) {
            // landscape canvas, portrait picture
            if (bmpHeight > bmpWidth) {
              bmp = rotateAndScaleBitmap(bmp, nDesiredWidth, nDesiredHeight, true, false);
            }

          } else { // portrait canvas, landscape picture
            if (bmpHeight < bmpWidth) {
              bmp = rotateAndScaleBitmap(bmp, nDesiredWidth, nDesiredHeight, true, true);
            }
          } // portrait or landscape mode

      } // if not null

    } catch (Exception exception) {
    } // try{}

    return bmp;
  }
    
  /**
   * Same steps as getPic, but the file comes from an absolute path.
   */
  public synchronized static Bitmap getPicFromSD(String fileSD, int nDesiredWidth,
    int nDesiredHeight) {
    Bitmap bmp = null;
    try {
      Options opts = new Options();
      opts.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(fileSD, opts);
      opts.inJustDecodeBounds = false;
      opts.inTempStorage = new byte[16 * 1024];
      bmp = BitmapFactory.decodeFile(fileSD, opts);

      if (bmp != null) {

        final int bmpHeight = bmp.getHeight();
        final int bmpWidth = bmp.getWidth();

          if (nDesiredWidth > nDesiredHeight) {
            // landscape canvas, portrait picture
            if (bmpHeight > bmpWidth) {
              bmp = rotateAndScaleBitmap(bmp, nDesiredWidth, nDesiredHeight, true, false);
            }
          } else { // portrait canvas, landscape picture
            if (bmpHeight < bmpWidth) {
              // then we must rotate
              bmp = rotateAndScaleBitmap(bmp, nDesiredWidth, nDesiredHeight, true, true);
            }
          }
      }

    } catch (Exception exception) {
    }

    return bmp;
  }
  
  /**
   * The sample size is chosen from the shorter side of the picture, then the bitmap always goes
   * through rotateAndScaleBitmap. It is rotated when the orientations differ and scaled without
   * rotation when they match.
   */
  public synchronized static Bitmap getPicFromGallery(Context context, Uri uri,
    int nDesiredWidth, int nDesiredHeight) {
    Bitmap bmp = null;
    boolean portraitmoderotateandscale = false;
    boolean landscapemoderotateandscale = false;

    try {

      Options opts = new Options();
      opts.inJustDecodeBounds = true;
      byte[] byteArray = null;
      byteArray = new byte[16 * 1024];

      AssetFileDescriptor fileDescriptor = null;

      try {

        fileDescriptor = context.getContentResolver().openAssetFileDescriptor( uri,
          "r" );
        // Decode bounds without loading the bitmap into memory
        BitmapFactory.decodeFileDescriptor( fileDescriptor.getFileDescriptor(), null, opts);
        
        opts.inSampleSize = 1;
        // Example: a 4000x3000 picture is landscape with outHeight 3000, and 3000 >= 1680 gives a
        // sample size of 2, so it decodes at 2000x1500. Bounds that aren't positive keep the
        // sample size at 1.
        if (opts.outHeight > 0 && opts.outWidth > 0) {
          if (opts.outHeight > opts.outWidth) {
            if (opts.outWidth >= 3360) {
              opts.inSampleSize = 4;
            } else if (opts.outWidth >= 1680) {
              opts.inSampleSize = 2;
            }
          } else {
            // landscape
            if (opts.outHeight >= 3360) {
              opts.inSampleSize = 4;
            } else if (opts.outHeight >= 1680) {
              opts.inSampleSize = 2;
            }
          }
        }
        opts.inJustDecodeBounds = false;
        opts.inTempStorage = byteArray;
        bmp = BitmapFactory.decodeFileDescriptor( fileDescriptor.getFileDescriptor(), null, opts);

      } catch (Exception e) {
      } finally {
        // If opening the URI failed, fileDescriptor is still null and the exception from close is
        // swallowed here.
        try {

          fileDescriptor.close();

        } catch (Exception e1) {
        }
      }

      if (bmp != null) {

        final int bmpHeight = bmp.getHeight();
        final int bmpWidth = bmp.getWidth();

        if (nDesiredWidth > nDesiredHeight) {

          // landscape canvas, portrait picture
          if (bmpHeight > bmpWidth) {
            portraitmoderotateandscale = true;
          }

        } else {
          // portrait canvas, landscape picture
          if (bmpHeight < bmpWidth) {
            landscapemoderotateandscale = true;
          }
        }

        // now process the bitmap based on our flags
        if (portraitmoderotateandscale) {
          bmp = rotateAndScaleBitmap(bmp, nDesiredWidth, nDesiredHeight, true, false);
        }
        // The two flags can't both be true, so exactly one of the three calls runs.
        if (!portraitmoderotateandscale && !landscapemoderotateandscale) {
          bmp = rotateAndScaleBitmap(bmp, nDesiredWidth, nDesiredHeight, false, true);
        }
        if (landscapemoderotateandscale) {
          bmp = rotateAndScaleBitmap(bmp, nDesiredWidth, nDesiredHeight, true, true);
        }

      } // if not null BMP

    } catch (Exception e) {
    } // try

    return bmp;

  }
  
  /**
   * Method for rotation effect on an image.
   * <p>
   * 
   * @param originalImage
   *            , a {@link Bitmap} image.
   * @param canvasWIDTH
   *            , an integer, the width of the canvas of image.
   * @param canvasHeight
   *            , an integer, the height of the canvas of image.
   * @param rotate
   *            , a boolean, true if rotation, else false.
   * @param reverseRotate
   *            , a boolean true if there will be a reverse rotation applied.
   * @return a {@link Bitmap} image with your desired effects.
   */
  public synchronized static Bitmap rotateAndScaleBitmap(Bitmap originalImage, int canvasWIDTH,
      int canvasHeight, boolean rotate, boolean reverseRotate) {
      // Asks for a garbage collection before a second bitmap is allocated.
      Runtime.getRuntime().gc();
      Bitmap scaledImageSource = null;

      final int originalBMPheight = originalImage.getHeight();
      final int originalBMPwidth = originalImage.getWidth();

      float scalingFactorR;
      float scalingFactorS;
      
      if (rotate) {

          // after a quarter turn the original height lies along the x axis
          scalingFactorR = (float) canvasWIDTH / (float) originalBMPheight;
          // Example: a 600x900 image on an 800x480 canvas gives R = 800/900 = 0.889 and S =
          // 480/600 = 0.8. The rotated image is 900x600, and those factors scale it to 800x480.
          scalingFactorS = (float) canvasHeight / (float) originalBMPwidth;

      } else {
          scalingFactorR = (float) canvasWIDTH / (float) originalBMPwidth;
          scalingFactorS = (float) canvasHeight / (float) originalBMPheight;

          // When both factors lie strictly between 0.9 and 1.1, the original is returned with no
          // copy. For example, 800x480 on 810x500 gives 1.0125 and 1.042.
          if (scalingFactorR < 1.1 && scalingFactorR > 0.9 && scalingFactorS < 1.1
              && scalingFactorS > 0.9) {
              return originalImage;
          }

      }

      try {
          Matrix resizeMatrix = new Matrix();

          if (rotate) {
              if (reverseRotate) {
                  resizeMatrix.postRotate(90);
              } else {
                  resizeMatrix.postRotate(270);
              }

          }

          // The rotation is applied before the scale, so R scales the width of the rotated image.
          resizeMatrix.postScale(scalingFactorR, scalingFactorS);

          scaledImageSource = Bitmap.createBitmap(originalImage, 0, 0, originalBMPwidth,
              originalBMPheight, resizeMatrix, true);
      } catch (Exception e) {
          // On an exception, scaledImageSource stays null and the original is returned as it was.
          Runtime.getRuntime().gc();
      }
      if (scaledImageSource != null) {
          // On success the input bitmap is recycled, so callers must use only the returned bitmap.
          originalImage.recycle();
          Runtime.getRuntime().gc();
          return scaledImageSource;
      }

      return originalImage;
  }
  
  /**
   * Cuts the bitmap into a split-by-split grid, row by row and left to right within a row. Tile
   * sizes use integer division, so leftover edge pixels are left out: 1000 wide split 3 gives
   * 333-pixel tiles covering x 0 to 998. A null bitmap gives null, and a split of 0 throws inside
   * the try, so the result is also null.
   */
  public synchronized static ArrayList<Bitmap> getSplitBitmaps(Bitmap bitmap, int split) {
    ArrayList<Bitmap> splitList = null;
    if (bitmap != null) {
      // Initial room for a 4x4 grid; the list grows for larger splits.
      ArrayList<Bitmap> pieces = new ArrayList<Bitmap>(16);
      try {
        int sWIDTH = bitmap.getWidth() / split;
        int sHeight = bitmap.getHeight() / split;

        int origWIDTH = bitmap.getWidth();
        int origHeight = bitmap.getHeight();

        for (int row = 0; row < split; row++) {
          for (int column = 0; column < split; column++) {

            // calculate the part that belongs to this tile
            int currentOrigPartWIDTH = Math.min(sWIDTH, origWIDTH - column * sWIDTH);
            int currentOrigPartHeight = Math.min(sHeight, origHeight - row * sHeight);
            // split the bitmap part
            Bitmap split_piece = Bitmap.createBitmap(bitmap, column * sWIDTH, row * sHeight,
                currentOrigPartWIDTH, currentOrigPartHeight);
            // add to the pieces list
            pieces.add(split_piece);
          }
        }
        splitList = pieces;

      } catch (Exception exception) {
      }
    } // if not null
    return splitList;
  }
  
}
