/*
 * Lets the user pick pen colour, width and eraser mode in a dialog, and reports them through
 * OnPenChangedListener when OK is pressed. Colour can be set with four 0-255 seek bars, the colour
 * wheel, or taps on the value labels. applyColor pushes a colour into the bars and labels, and
 * onProgressChanged keeps the labels and the PenView preview in step with the bars. The width bar
 * runs from 0 to 1000 and is mapped to a pen width through widthScale and widthOffset. Cancelling
 * reports nothing.
 */
package com.android.thewongandonly.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.thewongandonly.android.R;

public class PenPickerDialog extends Dialog implements
android.widget.SeekBar.OnSeekBarChangeListener {

	/** The listener interface for receiving pen change events.
	 */
	public interface OnPenChangedListener {
		
		/**
		 * Pen changed.
		 *
		 * @param color the color
		 * @param penWidth the pen width
		 * @param eraserChecked the eraser checked
		 */
		void penChanged(int color, float penWidth, boolean eraserChecked);
	}

	SeekBar redBar;
	TextView redText;
	SeekBar greenBar;
	TextView greenText;
	SeekBar blueBar;
	TextView blueText;
	SeekBar alphaBar;
	TextView alphaText;
	Button okButton;
	private SeekBar widthBar;
	private PenView colorPreview;
	private ColorWheelView colorWheel;
	/**
	 * Pen width in drawing units; when set from the width bar it is never below 2.
	 */
	protected float mPenWidth = 10;
	protected final int MAXPROGRESSVALUE = 1000;
	private OnPenChangedListener penListener;
	/**
	 * applyColor overwrites this, so after a pick it holds the newest colour rather than the
	 * starting one.
	 */
	int initialColor;
	private int currentColor;
	private boolean eraserChecked;

	/**
	 * Instantiates a new pen picker dialog.
	 *
	 * @param context the context
	 * @param penListener_ the pen listener_
	 * @param initialColor_ the initial color_
	 * @param initialPenWidth_ the initial pen width_
	 * @param eraserChecked_ the eraser checked_
	 */
	public PenPickerDialog(Context context, OnPenChangedListener penListener_,
			int initialColor_, float initialPenWidth_, boolean eraserChecked_) {
		super(context);
		penListener = penListener_;
		initialColor = initialColor_;
		currentColor = initialColor_;
		mPenWidth = initialPenWidth_;
		eraserChecked = eraserChecked_;
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pencolor_layout);
		setTitle(getContext().getResources().getText(
				R.string.app_colorpickertit));
		redBar = (SeekBar) findViewById(R.id.red_bar);
		redText = (TextView) findViewById(R.id.red_text);
		greenBar = (SeekBar) findViewById(R.id.green_bar);
		greenText = (TextView) findViewById(R.id.green_text);
		blueBar = (SeekBar) findViewById(R.id.blue_bar);
		blueText = (TextView) findViewById(R.id.blue_text);
		alphaBar = (SeekBar) findViewById(R.id.alpha_bar);
		alphaText = (TextView) findViewById(R.id.alpha_text);
		okButton = (Button) findViewById(R.id.ok);
		widthBar = (SeekBar) findViewById(R.id.width_bar);
		// setMax must come before setProgress, or a larger progress would be cut to the default
		// maximum of 100. Example: width 10 needs progress 105.
		widthBar.setMax(MAXPROGRESSVALUE);
		widthBar.setProgress(calcProgress(mPenWidth));
		widthBar.setOnSeekBarChangeListener(this);
		colorPreview = (PenView) findViewById(R.id.color_preview);
		colorPreview.setColor(currentColor);
		colorPreview.setWidth(mPenWidth);
		redBar.setOnSeekBarChangeListener(this);
		greenBar.setOnSeekBarChangeListener(this);
		blueBar.setOnSeekBarChangeListener(this);
		alphaBar.setOnSeekBarChangeListener(this);
	    // applyColor writes to the bars, labels and preview, so it has to run after all of them
	    // are looked up.
	    applyColor(currentColor);
		ColorWheelView.OnColorChangedListener listener = new ColorWheelView.OnColorChangedListener(){
			@Override
			public void colorChanged(int newcolor) {
				applyColor(newcolor);
			}
		};
		colorWheel = (ColorWheelView) findViewById(R.id.imageViewColors);
		// The wheel comes from the layout, so its listener and starting colour are attached here
		// instead of through a constructor.
		colorWheel.setWheel(initialColor, listener);
		
		redText.setOnTouchListener(touchListener);
		greenText.setOnTouchListener(touchListener);
		blueText.setOnTouchListener(touchListener);
		alphaText.setOnTouchListener(touchListener);
		
		eraserCheckBox = ((CheckBox) findViewById(R.id.checkBoxerr) );
		eraserCheckBox.setChecked(eraserChecked);
		eraserCheckBox.setOnClickListener( new View.OnClickListener() {
			public synchronized void onClick(View v) {
	            eraserChecked = eraserCheckBox.isChecked();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The colour is read back from the bars, so it reflects slider changes as well as
				// wheel picks.
				currentColor = Color.argb(alphaBar.getProgress(),
						redBar.getProgress(), greenBar.getProgress(),
						blueBar.getProgress());
				if (penListener != null) {
					penListener.penChanged(currentColor, mPenWidth, eraserChecked);
				}
				dismiss();
			}
		});
		setCancelable(true);

	}

	/**
	 * Apply color.
	 *
	 * @param newcolor the newcolor
	 */
	synchronized void applyColor(int newcolor) {
		// Each setProgress below fires onProgressChanged when the value changes. Example:
		// 0x80FF0000 sets alpha 128, red 255, green 0 and blue 0.
		initialColor = newcolor; // new color
		currentColor = newcolor;
		if (colorPreview != null) {
			colorPreview.setColor(newcolor);
		}
		int a = Color.alpha(newcolor);
		int r = Color.red(newcolor);
		int g = Color.green(newcolor);
		int b = Color.blue(newcolor);
		redBar.setProgress(r);
		greenBar.setProgress(g);
		blueBar.setProgress(b);
		alphaBar.setProgress(a);
		redText.setText(Integer.toString(r));
		greenText.setText(Integer.toString(g));
		blueText.setText(Integer.toString(b));
		alphaText.setText(Integer.toString(a));
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	 synchronized public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Handles user drags and programmatic setProgress calls alike, because fromUser is not
		// checked.
		boolean skipUp = false;
		switch (seekBar.getId()) {
		case R.id.red_bar:
			redText.setText(Integer.toString(progress));
			break;
		case R.id.green_bar:
			greenText.setText(Integer.toString(progress));
			break;
		case R.id.blue_bar:
			blueText.setText(Integer.toString(progress));
			break;
		case R.id.alpha_bar:
			alphaText.setText(Integer.toString(progress));
			break;
		case R.id.width_bar:
			// The inverse of calcProgress: progress 105 gives (105 + 10) / 11.5 = 10. Values below
			// 2 are raised to 2, e.g. progress 0 gives about 0.87 and is stored as 2.
			float candidateWidth = (progress + widthOffset) / widthScale;
			mPenWidth = (candidateWidth<2.0f) ? 2.0f : candidateWidth ;
			if (colorPreview != null) {
				colorPreview.setWidth(mPenWidth);
			}
			// A width change leaves the preview colour untouched.
			skipUp = true;
			break;
		}
		if (!skipUp) {
			colorPreview.setColor(Color.argb(alphaBar.getProgress(),
					redBar.getProgress(), greenBar.getProgress(), blueBar
					.getProgress()));
		}
	}

	/**
	 * Calc progress.
	 *
	 * @param width the width
	 * @return the int
	 */
	protected int calcProgress(float width) {
		// Maps a width to a progress value: width 10 gives 11.5*10 - 10 = 105. Results under 2
		// become 1, e.g. width 0.5 gives -4.25, which truncates to -4 and is returned as 1.
		int writtedProgress = (int) (widthScale*width - widthOffset);
		return (writtedProgress < 2) ? 1 : writtedProgress;
	}

	/**
	 * progress = 11.5 * width - 10, so the maximum of 1000 corresponds to a width of (1000 + 10) /
	 * 11.5, about 87.8.
	 */
	float widthScale = 11.5f;
	float widthOffset = 10.0f;

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/** Touch listener per TextViews **/
	 View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Tapping a label nudges its bar: down adds 1, and up adds a further step that grows with
		// how long the finger was held. A label that is not red, blue or green steps alpha.
		public synchronized boolean onTouch(View v, MotionEvent event) {
			int newval = 0;
			// 255 max
			SeekBar cand;
			if (v.getId() == R.id.red_text) {
				cand = redBar;
			} else if (v.getId() == R.id.blue_text) {
				cand = blueBar;
			} else if (v.getId() == R.id.green_text) {
				cand = greenBar;
			} else {
				cand = alphaBar;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cand.setProgress(cand.getProgress() + 1);
				break;
			case MotionEvent.ACTION_UP:
				// ok ora vediamo di accelerare/decelerare
				long upTime = event.getEventTime();
				long dwTime = event.getDownTime();
				long dist = Math.abs(upTime - dwTime);
				// Step = 0.00008 * ms² - 0.025, clamped to 0..255. A 100 ms hold gives 0.775,
				// which truncates to 0; 1000 ms gives 79.975, so 79; about 1786 ms or more reaches
				// 255. The bar itself caps the sum at its maximum.
				double dwTimeSqr = (dist*dist)*0.00008 - 0.025;
				int oldVal = cand.getProgress();
				double clamped = (dwTimeSqr > 255.0) ? 255.0 : dwTimeSqr;
				newval = (int) ((clamped < 0.0) ? 0.0 : clamped );
				cand.setProgress(newval + oldVal );
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			}
			return true;
		}
	};
    
    /**
     * Assigned in onCreate before its click listener is registered.
     */
    private CheckBox eraserCheckBox;
}
