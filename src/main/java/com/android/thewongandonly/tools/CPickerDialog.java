/*
 * Dialog for picking a pen colour. Touching one of five swatches blends the current colour with
 * that swatch's colour, and the colour wheel sets the colour directly. Both routes go through
 * colorChanged, which updates penColor and the preview pen. OK hands penColor to the listener and
 * closes the dialog.
 */
package com.android.thewongandonly.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.thewongandonly.android.R;

public class CPickerDialog extends Dialog implements ColorWheelView.OnColorChangedListener {

    private OnColorChangedListener listener;
    /**
     * Starts at the constructor value and is replaced on each swatch touch and each wheel pick.
     */
    private int penColor;
    
    private PenView penView;
    
    private Button colorButton;
    private ColorWheelView colorWheel;

    public interface OnColorChangedListener {
        void penChanged(int color);
    }
    
    protected final int MAXPROGRESSVALUE = 1000;
    
    private View.OnTouchListener touchListener;
    /**
     * Creates a pen color picker dialog.
     * 
     * @param context
     * @param listener
     * @param color
     */
    public CPickerDialog(Context context, OnColorChangedListener listener,
            int color) {
        super(context);
        this.listener = listener;
        this.penColor = color;
        
        // One listener serves all five swatches, and the view id picks the target colour. Any id
        // not matched here, including the white swatch, falls back to white.
        touchListener = new View.OnTouchListener(){

            @Override
            public synchronized boolean onTouch(View v, MotionEvent event) {
                    int target = Color.WHITE;
                    if(v.getId()==R.id.widgetred) {
                        target = Color.RED;
                    } else if(v.getId()==R.id.widgetgreen) {
                        target = Color.GREEN;
                    } else  if(v.getId()==R.id.widgetblue) {
                        target = Color.BLUE;
                    } else if(v.getId()==R.id.widgetblack) {
                        target = Color.BLACK;
                    }
                    
                    switch (event.getAction()) {
                    
                        // Case we touch down..
                        case MotionEvent.ACTION_DOWN:
                            // On press the current colour comes first with weight 0.95; on release
                            // the order of the two colours is swapped.
                            int blendDown = ColorUtil.blend(penColor, target,
                                0.95);
                            colorChanged(blendDown);
                            break;

                        case MotionEvent.ACTION_UP:
                            // the longer the press, the less of the target color is blended in
                            double blendCalc = 1.0 / ((Math.abs(event.getEventTime() - event.getDownTime()) + 2020L) * 0.0007) + 0.25;
                                
                            int blend = ColorUtil.blend(target, penColor,
                                    blendCalc);
                            
                            colorChanged(blend);
                            
                            break;
                    }
                // Consuming the press is what makes the later ACTION_UP reach this listener.
                return true;
            }
        };
    }
    
    /**
     * Also called by the wheel, since setWheel is given this dialog. Before onCreate, penView is
     * null and only penColor changes.
     */
    @Override
    public synchronized void colorChanged( int color ) {
     
        penColor = color;
        if(penView!=null) {
          penView.setColor(penColor);
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.cpickerlayout);

        colorButton = (Button) findViewById(R.id.butColor);
        colorButton.setText(getContext().getResources().getText(R.string.app_colorpickerok));
        
        colorButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public synchronized void onClick( View v ) {
                // A null listener is allowed; the dialog closes either way.
                if(listener!=null) {
                  listener.penChanged(penColor);
                }
                dismiss();
            }
        });

        findViewById(R.id.widgetred).setOnTouchListener(touchListener);
        findViewById(R.id.widgetgreen).setOnTouchListener(touchListener);
        findViewById(R.id.widgetblue).setOnTouchListener(touchListener);
        findViewById(R.id.widgetwit).setOnTouchListener(touchListener);
        findViewById(R.id.widgetblack).setOnTouchListener(touchListener);
        
        penView = (PenView) findViewById( R.id.penview1 );
        penView.setColor(penColor);
        
        penView.setWidth(89);
        
        colorWheel = (ColorWheelView) findViewById(R.id.imageViewColors);

        // The wheel starts at the current colour and reports each pick back to colorChanged.
        colorWheel.setWheel(penColor, this);

        setTitle(getContext().getResources().getText(R.string.app_gameprefColor));
                
    }
    
    
}
