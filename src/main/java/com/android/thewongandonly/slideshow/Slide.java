package com.android.thewongandonly.slideshow;

import android.os.Handler;

/**
 * Base class for a slide shown in a SlideShowView.
 */
public abstract class Slide {
    /**
     * Direction a slide can travel in forward direction.
     */
    public static final int              SLIDE_DIRECTION_FORWARD      = 0;

    /**
     * Direction a slide can travel in reverse direction.
     */
    public static final int              SLIDE_DIRECTION_BACKWARD     = 1;

    /**
     * Flag for whether a slide has been loaded or not.
     */
    private boolean slideLoaded;

    /**
     * Title of a slide.
     */
    private String slideTitle;

    /**
     * Name of a slide, slideFileName.
     */
    private String slideFileName;

    /**
     * Height of a slide, HEIGHT.
     */
    private int HEIGHT;

    /**
     * Width of a slide, WIDTH.
     */
    private int WIDTH;

    /**
     * Handler that this slide employs.
     */
    private Handler            handler;

    /**
     * Resets the loaded flag and sets title and file name to empty strings, not null. Size and
     * handler are left as they are.
     */
    public void clearSlide(){
        slideLoaded = false;
        slideTitle = "";
        slideFileName = "";
    }

    /**
     * Returns the name of the slide file.
     * @return {@link String} 
     */
    public String getSlideFileName() {
        return slideFileName;
    }

    /**
     * Sets the name of the slide file.
     * @param slideFileName
     *            as a {@link String}, a slide file name.
     */
    public void setSlideFileName( String slideFileName ) {
        this.slideFileName = slideFileName;
    }

    /**
     * Returns the height of a slide.
     * @return int, height of a slide.
     */
    public int getHeight() {
        // This is zero until setSize is called. DrawableSlide.load treats a non-positive size as
        // no size and decodes at full resolution.
        return HEIGHT;
    }

    /**
     * Returns the width of a slide.
     * @return int, width of a slide.
     */
    public int getWidth() {
        return WIDTH;
    }

    /**
     * Sets the size, width and height of a slide of the SlideShowView.
     * <p>
     * 
     * @param width
     *            , width of slide, in pixels.
     * @param height
     *            , height of slide, in pixels.
     */
    public void setSize( int width, int height ) {
        // Arguments come width first, then height.
        HEIGHT = height;
        WIDTH = width;
    }

    /**
     * Returns the title of a slide
     * @return {@link String} 
     */
    public String getSlideTitle() {
        return slideTitle;
    }
    
    /**
     * Sets the title of a slide
     */
    public void setSlideTitle(String slideTitle) {
        this.slideTitle=slideTitle;
    }

    /**
     * Sets the loaded flag of a slide.
     * @param isLoad
     *            , true if slide image is loaded else false.
     */
    public void setSlideLoaded( boolean isLoad ) {
        // DrawableSlide reports its own flag from isSlideLoaded and copies each change here
        // through setDrawableLoaded.
        slideLoaded = isLoad;
    }

    /**
     * Returns the loaded state of a slide.<br>
     * Use to check if a slide image is loaded.
     * @return true if slide image has been loaded, else false.
     */
    public boolean isSlideLoaded() {
        return slideLoaded;
    }

    /**
     * Assigned handler for this slide.
     * @return {@link Handler} 
     */
    public Handler getHandler() {
        // Null unless setHandler was called; clearSlide does not reset it.
        return handler;
    }

    /**
     * Assigns a handler for this slide.
     * @param handler
     *            , {@link Handler}
     */
    public void setHandler( Handler handler ) {
        this.handler = handler;
    }

}
