/*
 * RGB colour picker dialog with three seek bars, a number label for each bar, a colour wheel and a
 * preview swatch. The bars hold the chosen colour. updateColor pushes a colour into them,
 * onProgressChanged keeps the labels and preview in step, and notifyColorChanged reads them when
 * OK is pressed. Touching a label nudges its bar by an amount that grows with how long the press
 * lasted.
 */
package com.android.thewongandonly.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.thewongandonly.android.R;

public class ColorPickerDialog extends Dialog implements
    SeekBar.OnSeekBarChangeListener {

  public interface OnColorChangedListener {
    void colorChanged(int alpha, int red, int green, int blue);
  }

  private ColorWheelView          colorWheel;

  private OnColorChangedListener listener;
  /**
   * The starting colour and the last colour passed to updateColor; dragging a bar doesn't change
   * it.
   */
  int color;
  ImageView preview;
  SeekBar redBar;
  SeekBar greenBar;
  SeekBar blueBar;
  TextView redText;
  TextView greenText;
  TextView blueText;
  Button okButton;

  public ColorPickerDialog( Context context,
    OnColorChangedListener listener, int color ) {
    super( context );
    this.listener = listener;
    this.color = color;
  }

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.color_layout );
    setTitle( getContext().getResources()
      .getText( R.string.app_gameprefColor ) );

    redBar = (SeekBar) findViewById( R.id.red_bar );
    redText = (TextView) findViewById( R.id.red_text );
    greenBar = (SeekBar) findViewById( R.id.green_bar );
    greenText = (TextView) findViewById( R.id.green_text );
    blueBar = (SeekBar) findViewById( R.id.blue_bar );
    blueText = (TextView) findViewById( R.id.blue_text );
    okButton = (Button) findViewById( R.id.ok );
    preview = (ImageView) findViewById( R.id.color_preview );

    // This runs before the bar listeners are attached, so updateColor sets the labels and preview
    // itself.
    updateColor( color );

    redBar.setOnSeekBarChangeListener( this );
    greenBar.setOnSeekBarChangeListener( this );
    blueBar.setOnSeekBarChangeListener( this );
    
    // Wheel picks go through updateColor. Each setProgress there now also triggers
    // onProgressChanged, which refreshes the labels and preview again.
    ColorWheelView.OnColorChangedListener l = new ColorWheelView.OnColorChangedListener(){
        @Override
        public void colorChanged( int color ) {
            updateColor( color );
        }
    };
    
    colorWheel = (ColorWheelView) findViewById(R.id.imageViewColors);
    colorWheel.setWheel(color, l);
    
    View.OnTouchListener otl = new View.OnTouchListener(){

        @Override
        public synchronized boolean onTouch( View v, MotionEvent event ) {
            
            // Green is the fallback: any view other than the red or blue label moves the green
            // bar.
            SeekBar bar = greenBar;
            
            if(v.getId()==R.id.red_text) {
                bar = redBar;
            } else if(v.getId()==R.id.blue_text) {
                bar = blueBar;
            }
            
            
            switch(event.getAction()) {
                
                case MotionEvent.ACTION_DOWN:
                    // A press adds one step at once.
                    bar.setProgress(bar.getProgress()+1);
                    break;
                case MotionEvent.ACTION_UP:
                    
                    // now set the bar, based on factor
                    long funnyFactor = 0;
                    // The added progress grows with the square of the hold time. 500 ms gives
                    // 250000 × 8e-05 - 0.025 ≈ 19.98, so 19 steps, while 20 ms gives about 0.007,
                    // so 0. Holds of about 1786 ms or more reach the 255 cap. setProgress clamps
                    // the sum to the bar's range.
                    funnyFactor = Math.abs( event.getEventTime() - event.getDownTime() );
                    funnyFactor *= funnyFactor;
                    
                    double funnyProgress = (funnyFactor * 8e-05)
                        - 0.025;
                    
                    // verify range from 0-255
                    int theProgress = bar.getProgress();
                    if(funnyProgress>255) {
                      funnyProgress = 255;
                    }
                    if(funnyProgress<0) {
                      funnyProgress = 0;
                    }
                    
                    bar.setProgress(theProgress+(int)funnyProgress);
                    
                    break;
            }
            
            // Consuming the press is what makes ACTION_UP arrive here.
            return true;
        }
        
    };
    
    redText.setOnTouchListener(otl);
    greenText.setOnTouchListener(otl);
    blueText.setOnTouchListener(otl);

    okButton.setOnClickListener( new android.view.View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        notifyColorChanged();
        dismiss();
      }

    } );

    // Cancelling, for example with back, closes the dialog without calling the listener.
    this.setCancelable( true );
  }

  /**
   * Only red, green and blue are taken from the colour; its alpha is ignored.
   */
  synchronized void updateColor( int color ) {
    this.color = color;
    int red = Color.red( color );
    int green = Color.green( color );
    int blue = Color.blue( color );
    preview.setBackgroundColor( color );
    redBar.setProgress( red );
    greenBar.setProgress( green );
    blueBar.setProgress( blue );
    redText.setText( Integer.toString( red ) );
    greenText.setText( Integer.toString( green ) );
    blueText.setText( Integer.toString( blue ) );
  }

  /**
   * Alpha is always 255. The values come from the bars rather than the color field, so bar drags
   * are included.
   */
  synchronized void notifyColorChanged() {
    if (listener != null) {
      listener.colorChanged( 255,
        redBar.getProgress(), greenBar.getProgress(),
        blueBar.getProgress() );
    }
  }

  @Override
  public void onProgressChanged( SeekBar seekBar, int progress,
    boolean fromUser ) {

    // Only the moved bar's label changes, but the preview below is rebuilt from all three bars
    // with full alpha.
    switch (seekBar.getId()) {
    case R.id.red_bar:
      redText.setText( Integer.toString( progress ) );
      break;
    case R.id.green_bar:
      greenText.setText( Integer.toString( progress ) );
      break;
    case R.id.blue_bar:
      blueText.setText( Integer.toString( progress ) );
      break;
    }

    int rgb = Color.argb( 255, redBar.getProgress(),
      greenBar.getProgress(),
      blueBar.getProgress() );
    preview.setBackgroundColor( rgb );
  }

  @Override
  public void onStartTrackingTouch( SeekBar seekBar ) {

  }

  @Override
  public void onStopTrackingTouch( SeekBar seekBar ) {

  }

}
