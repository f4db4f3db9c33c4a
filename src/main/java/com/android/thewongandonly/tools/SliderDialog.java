/*
 * Shows a dialog, built in code, with a slider from 0 to 1000 and a Done button. The progress
 * field starts at the constructor value and follows every slider move. It is passed to the
 * listener only when Done is pressed, so closing the dialog any other way reports nothing.
 */
package com.android.thewongandonly.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.thewongandonly.android.R;

// lets the user pick a rate with a slider
public class SliderDialog extends Dialog implements android.widget.SeekBar.OnSeekBarChangeListener {
    private OnProgressChangedListener listener;
    private final int maxProgress=1000;
    private SeekBar seekBar;
    private Button doneButton;
    private int progress;
    public SliderDialog(Context context, OnProgressChangedListener listener, int newProgress) {
		super(context);
		
		this.listener = listener;
		this.progress = newProgress;
	}
    protected void onCreate(Bundle savedInstanceState) 
        { 
            super.onCreate(savedInstanceState); 
      
            LinearLayout ll = new LinearLayout(getContext()); 
            ll.setOrientation(LinearLayout.VERTICAL);
            
            seekBar = new SeekBar(getContext());
            seekBar.setMax(maxProgress);
            // SeekBar clamps an initial value outside 0..1000 into that range.
            seekBar.setProgress(progress);
            seekBar.setOnSeekBarChangeListener(this);
            ll.addView(seekBar);
            
            doneButton = new Button(getContext());
            doneButton.setText(this.getContext().getResources().getText(R.string.app_buttonDone));

            doneButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        // This reports the last value seen by onProgressChanged, or the
                        // constructor value if the slider never moved.
                        listener.progressChanged(progress);
                    }
                    dismiss();
                }
            });
            
            ll.addView(doneButton);
            
            setContentView(ll); 
            this.setTitle(this.getContext().getResources().getText(R.string.app_tit_rate));
    } 

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	// The field is updated for both user drags and programmatic changes.
    	this.progress = progress;
    }

	/**
	 * The listener interface requires these two methods; here they do nothing.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public interface OnProgressChangedListener
	{
	    public void progressChanged(int progress);
	}
}
