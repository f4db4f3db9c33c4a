package com.android.thewongandonly.QuickDraw;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.android.thewongandonly.Draw3.QuickSet;
import com.android.thewongandonly.slideshow.DrawableSlide;
import com.android.thewongandonly.slideshow.SlideShowView;
import com.android.thewongandonly.tools.Settings;
import com.android.thewongandonly.tools.SliderDialog;
import com.thewongandonly.android.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Cycles through the saved PNG slides of one QuickSet folder on a background thread. Lifting a
 * touch pauses advancing and opens a speed slider.
 */
public class SlideShowActivity extends Activity
					implements View.OnTouchListener,
					SliderDialog.OnProgressChangedListener {

	private SlideShowView slideView;
	private int keySet = 0;
	/**
	 * Starts at 1 and is never reset, so across all restarts shouldContinue allows at most 499
	 * advances.
	 */
	private int slidesShown = 1;
	private final int slideLimit = 500;		// max slides per session
	private int delayMillis = 1000;
	private volatile boolean running = true; 		// controls slideshow runnable thread
	private Handler uiHandler;
	private ConditionVariable slideGate;	// controls delay between slides
	
	private SliderDialog sliderDialog = null;
	
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.slideshowmain);
    	ActionBar actionbar = getActionBar();
    	actionbar.setDisplayHomeAsUpEnabled(true);
    	actionbar.hide();
    	loadPreferences();

    	initLayout();			// initialize the Views
    	uiHandler = new Handler();  // handler, posts runnables to update UI on UI
    								//  thread	
    	// Initialize, then (Re)Start
    	slideGate = new ConditionVariable(false);
    	restartSlideshow();
	}

	private void restartSlideshow() {
		running = true;
    	// Opening the old gate wakes a thread blocked in block(). That returns true, so the old
    	// thread breaks out before the new one starts.
    	slideGate.open();
    	slideGate = null;							// release prior ConditionVariable
    	slideGate = new ConditionVariable(false);	// load new ConditionVariable

        // run the slideshow as a thread
        Thread thread = new Thread(null, slideshowTask(), "startslideshow");
        thread.start();
	}
	
	// Show the slider dialog
	private void showSliderDialog() {
    	if (sliderDialog == null) {
	        sliderDialog = new SliderDialog(this, this,toProgress(delayMillis));
	        sliderDialog.show();
    	}
 	}
	/**
	 * Linear map from progress to delay: 0 gives 3000 ms, 1000 gives 100 ms, 690 gives 999 ms.
	 */
	private int toDelay(int progres) {
		// map slider progress to delay in milliseconds
		return Math.round(-2.9f * progres + 3000.0f);				
	}
	
	/**
	 * Inverse of toDelay: 1000 ms gives round(689.66) = 690. A round trip comes back as 999 ms,
	 * not 1000.
	 */
	private int toProgress(int delay) {
		// map delay in milliseconds to slider progress
		return Math.round((delay - 3000) / (-2.9f));
	}

	public void progressChanged(int value) {
		// Cleared so that the next touch can open a fresh dialog.
		sliderDialog = null;
		this.delayMillis = toDelay(value);
		restartSlideshow();		// start over with new delay
	}

	public void initLayout() {
		slideView = (SlideShowView) findViewById(R.id.slideshowview);
		slideView.setSlides(loadSlides());
		slideView.drawCurrentSlide();
    	slideView.setOnTouchListener(this);
	}	
	
    // OnTouchListener - for single touch
    public boolean onTouch(View view, MotionEvent event) {

    	boolean retval = true;
    	if (view instanceof SlideShowView) {
	    	switch (event.getAction()) {
	    		case MotionEvent.ACTION_DOWN:
	    		case MotionEvent.ACTION_SCROLL:
	    		case MotionEvent.ACTION_MOVE:
	    			break;
	    		case MotionEvent.ACTION_UP:
	    			// Advancing stops at the next shouldContinue check. A wait already in progress
	    			// still runs out and posts one more slide first.
	    			running = false;
	    			showSliderDialog();
	    			break;
	    		default:
	    			break;
	    	}
    	}
    	else
    		retval = false;
		return retval;
	}

    
    // As runnable, the slideshow shows until stopped or the limit is reached
    private Runnable slideshowTask() {
    	return new Runnable () {        	
         	public void run() {	         		
         		try {
	         		for (int i = 0; i < slideLimit; i++) { 
	         			// Checked before each wait, so a stop takes effect without waiting a full
	         			// delay.
	         			if (!shouldContinue()) 		// true while running and slidesShown < slideLimit
	         				break;

	         			// block() returns true only when the gate is opened, meaning stop. A
	         			// timeout returns false and advances one slide.
	         			if (slideGate.block(delayMillis))
	         				break;
	         			
	         			// post a Runnable processed on the UI thread - void return and no
	         			//   arg
        				uiHandler.post(new Runnable() {
        					public void run() {
            					try {
            						slideView.drawNextSlide();
            					}
            					catch (Exception e) {;}
        					}
        				});
        			}
	         		
         		}
         		catch (Exception e) {;}
        	}
        };
    }

    /**
     * Synchronized because the check also increments the shared counter.
     */
    private synchronized boolean shouldContinue() {
    	if (running && slidesShown++ < slideLimit)
    		return true;
    	else
    		return false;
    }
	
	private LinkedList<DrawableSlide> loadSlides() {
        // allocate space for Drawables
    	LinkedList<DrawableSlide> slides = new LinkedList<DrawableSlide>();
    	QuickSet quickSet = new QuickSet(keySet);
    	// Slides come from <external storage>/<SDFOLDER>/<quickSet>/.
    	String dirpath = "/" + Settings.SDFOLDER + "/" + quickSet.toString() + "/";
 
    	File defaultDir = new File(Environment.getExternalStorageDirectory() 
    								+ dirpath);
    	
    	// get the files in the folder
    	File[] files = defaultDir.listFiles();
    	if (files == null)		// folder missing or unreadable
    		return slides;
    	// Sort by last modified
    	Arrays.sort(files, new Comparator<Object>(){
    		public int compare(Object o1, Object o2) {
		        return compareByModified((File)o1, (File)o2);
		    }
		
		    public int compareByModified(File f1, File f2) {
		        return Long.valueOf(f1.lastModified())
		        			.compareTo(f2.lastModified());
		    }

    	});
    	
    	// create a DrawableSlide for each png file
    	int length = files.length;
    	Context context = getBaseContext();
    	for (int i = 0; i < length; i++) {
    		File file = files[i];
    		if (file.isFile()) {
	    		String fileName = file.getName();
	    		// Skips every name starting with "last.png", not just that exact file.
	    		if (fileName.endsWith(".png") && !fileName.startsWith("last.png"))
	    			slides.add(new DrawableSlide(context, fileName, quickSet.toString()));
    		}
    	}
    	return slides;
    }
    
    // get saved key set
    private void loadPreferences() {
    	try {
    		SharedPreferences globalPrefs = getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
    		keySet = globalPrefs.getInt("KEYSET", 0);
    		// The delay always starts at 1000 ms; it is not read from preferences.
    		delayMillis = 1000;
    	}
    	catch (Exception e) {;}
    }
	
	@Override 
	public void onDestroy() {
	    // Releases a blocked slideshow thread so that it ends with the activity.
	    slideGate.open();
		super.onDestroy();
	}

    public boolean onOptionsItemSelected(MenuItem  menuItem) {

        boolean retval = true;
        switch (menuItem.getItemId()) {
        	case android.R.id.home:
		               this.finish();
		               break;
            default:
            	retval = super.onOptionsItemSelected(menuItem);
            	break;
        }

        return retval;
    }
}
