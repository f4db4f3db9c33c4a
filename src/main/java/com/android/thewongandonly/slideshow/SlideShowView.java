package com.android.thewongandonly.slideshow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

public class SlideShowView extends View {
  
  private LinkedList<DrawableSlide> slides;
  private DrawableSlide currentSlide;

  /**
   * Fallback size in pixels, used when the parent does not set the size exactly. Every onMeasure
   * overwrites it.
   */
  public int mWIDTH = 281;
  public int mHEIGHT = 150;
  private int currentSlideIndex;
  
  /**
   * Default index for current slide to be shown from animation start.
   * Typically 0, the first slide.
   */
  public int DEFAULT_CURRENT_SLIDE_INDEX_START = 0;

  public SlideShowView(Context context) {
    this(context, null);
  }

  public SlideShowView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }
  
  public void init() {
    currentSlideIndex = DEFAULT_CURRENT_SLIDE_INDEX_START;
    slides = new LinkedList<DrawableSlide>();

    setFocusable(true);
    setFocusableInTouchMode(true);
    
    currentSlide = null;
  }
  
  public void setSlides(LinkedList<DrawableSlide> slides) {
    this.slides = slides;
  }
  
  public int getCurrentSlideIndex() {
    return currentSlideIndex;
  }
  
  public void setCurrentSlideIndex(int index) {
    this.currentSlideIndex = index;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    mWIDTH = measureWidth(widthMeasureSpec);
    mHEIGHT = measureHeight(heightMeasureSpec);
    setMeasuredDimension(mWIDTH, mHEIGHT);
    
    // pass the size on to each slide
    if (slides != null && mWIDTH > 0 && mHEIGHT > 0) {
      for(DrawableSlide slide : slides) {
        slide.setSize(mWIDTH, mHEIGHT);
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    if(this.getBackground() == null) {
      canvas.drawColor(getResources().getColor(android.R.color.background_light));
    }

    // The current slide's file is read and decoded here, inside onDraw, the first time it is drawn
    // after being unloaded.
    if(currentSlide != null && !currentSlide.isDrawableLoaded()) {
      currentSlide.load();
    }
    
    if (currentSlide != null && currentSlide.isSlideLoaded()) {
      Rect bounds = new Rect(0, 0, mWIDTH, mHEIGHT);
      currentSlide.getSlideAsset().setBounds(bounds);
      currentSlide.draw(canvas);
    }
  }
  
  private int measureWidth(int measureSpec) {
    int result = 0;
    int specMode = MeasureSpec.getMode( measureSpec );
    int specSize = MeasureSpec.getSize( measureSpec );

    if (specMode == MeasureSpec.EXACTLY) {
        // We were told how big to be
        result = specSize;
    } else {
        if (currentSlide != null) {
            result = computeScaledWidth();
        } else {
            result = mWIDTH;
        }
    }

    return result;
}
  
  /**
   * Gets the measured height of the measure specification applied.
   * @param measureSpec, an integer.
   * @return integer, a resolved height.
   */
  private int measureHeight(int measureSpec) {
      int result = 0;
      int specMode = MeasureSpec.getMode( measureSpec );
      int specSize = MeasureSpec.getSize( measureSpec );

      if (specMode == MeasureSpec.EXACTLY) {
          // We were told how big to be
          result = specSize;
      } else {
          result = mHEIGHT;
      }
      return result;
  }

  /**
   * Returns the width of a slide after equaling the height of the view for valid measuring.
   * 
   * @return integer, a width of a slide.
   */
  private int computeScaledWidth() {
      // Requires the slide at the current index to be loaded, because it reads that slide's
      // drawable. For example, a 400x300 image with mHEIGHT 150 gives scale 0.5 and width 200.
      DrawableSlide slide = slides.get( getCurrentSlideIndex() );
      int result = slide.getSlideAsset().getIntrinsicWidth();

      if (slide.getSlideAsset().getIntrinsicHeight() > mHEIGHT ) {

          float scaledWidth = slide.getSlideAsset().getIntrinsicWidth();

          float scale = (float) mHEIGHT / slide.getSlideAsset().getIntrinsicHeight();

          result = (int) (scaledWidth * scale);
      }
      return result;
  }
  
  /**
   * Returns the {@link DrawableSlide}
   * 
   * at an identifier or index position.
   * @param index, an integer position identifier of a slide image.
   * @return {@link DrawableSlide} of a given index.
   */
  public DrawableSlide getSlideAtIndex( int index ) {
      return slides.get( index );
  }
  
  public DrawableSlide getCurrentSlide() {
    // Besides returning the slide, this makes it the one onDraw shows. LinkedList.get throws for
    // an index outside the list.
    currentSlide = this.getSlideAtIndex(currentSlideIndex);
    return currentSlide;
  }
  
  public void clearCurrentSlide() {
    if(currentSlide!=null) {
      // This also empties the slide's own file name and title.
      currentSlide.clearSlide();
      currentSlide = null;
    }
  }
  
  public void drawCurrentSlide() {
    try {
      refreshCurrentSlide(Slide.SLIDE_DIRECTION_FORWARD);
    } catch (Exception e) { }
  }
  
  private void refreshCurrentSlide(int direction) {
    if(this.slides!=null) {
      // Wraps an index past the end back to 0. With an empty list the lookup below throws, and
      // drawCurrentSlide swallows that.
      if( currentSlideIndex >= slides.size() && slides.size() > 0) {
        currentSlideIndex = 0;
      }

      getCurrentSlide();
      invalidate();
    }
  }
  
  public void drawNextSlide() throws Exception {
      
      // Requires a current slide. Its bitmap is dropped first, so only one decoded slide is held.
      // The index wraps, e.g. from 2 to 0 in a list of 3.
      currentSlide.unload();
      
      currentSlideIndex++;
      if(currentSlideIndex>=slides.size()) {
        currentSlideIndex = 0;
      }
      
      refreshCurrentSlide(Slide.SLIDE_DIRECTION_FORWARD);
      
  }

}
