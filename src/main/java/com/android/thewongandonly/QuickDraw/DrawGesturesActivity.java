/*
 * Lets the user build text by drawing gestures, each recognized gesture appending a letter, space,
 * newline or tilde to the edit field or removing its last character. The finished text is either
 * handed back to the calling activity or spoken through Android's TextToSpeech, which is reached
 * entirely by reflection. The speech engine reports readiness through a dynamic proxy for its init
 * listener; that proxy counts down a latch, and speak() stays silent until the latch reaches zero.
 * The options menu opens a font dialog whose choice is stored in the shared "DrawPrefsFile"
 * preferences and read back on creation.
 */
package com.android.thewongandonly.QuickDraw;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.thewongandonly.android.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class DrawGesturesActivity extends Activity
	implements GestureOverlayView.OnGesturePerformedListener,
	DialogFragmentChooseRadio.NoticeDialogListener {
	
	/**
	 * Loaded once from a raw resource in onCreate and used by onGesturePerformed to rank each
	 * drawn gesture.
	 */
	private GestureLibrary gestureLibrary;
	
	protected EditText mmessage;
	protected Button useTextButton;
	protected Button speakButton;
	/**
	 * Index into R.array.select_dialog_fonts; it is persisted under "lastfont" and preselects the
	 * font dialog's entry.
	 */
	int fontIndex = 0;
	
	private Context baseContext;
	/**
	 * Only the top prediction is considered, and it must score strictly above 1.21, so a best
	 * match scoring exactly 1.21 is ignored.
	 */
	private float scoreThreshold = 1.21f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gestdrawads);
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
       	mmessage = (EditText)findViewById(R.id.twitmessage_edit);
       	baseContext = getBaseContext();

       	// If the library fails to load, finish() closes the activity, but the setup below still
       	// runs in this call.
       	gestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gest);
       	if (!gestureLibrary.load()) {
       	    finish();
       	}

		useTextButton = (Button) findViewById(R.id.but1);
        useTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	String thetext = mmessage.getText().toString();
                // Empty text is ignored, so an empty result is never returned.
                if (thetext.length() > 0 ) {
            		onTextSelected(thetext);
                }
            }
        });		

		speakButton = (Button) findViewById(R.id.but2);

        speakButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	String thetext = mmessage.getText().toString();
                if (thetext.length() > 0 ) {
            		speak(thetext);
                }
            }
        });		
       	

		GestureOverlayView gestov = (GestureOverlayView) findViewById(R.id.gestures);
		gestov.addOnGesturePerformedListener(this);
		
	    // The latch has to exist before the speaker is built, because the engine's init callback
	    // counts it down.
	    ttsReadyLatch = new CountDownLatch(1);
	    speaker = new TtsSpeaker();

		// Restores the saved font index so the font dialog opens on the last choice.
		loadFontPreference();

} // end of onCreate

    @Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
        if (predictions.size() > 0) {
        	Prediction pred1 = predictions.get(0);
        	// Unrecognized names that score high enough fall through every branch and change
        	// nothing.
        	if (pred1.score > scoreThreshold) {
            	String messagetxt = mmessage.getText().toString();
        		// Single-character names are letters; only the first character of an empty field
        		// is upper-cased, so drawing "h" then "i" gives "Hi".
        		if (pred1.name.length() == 1) {
            		if (messagetxt.length() == 0)
	            		mmessage.append(pred1.name.toUpperCase()); // upper case for the 1st char only
	            	else
	            		mmessage.append(pred1.name.toLowerCase());	        				
        		}
        		else if (pred1.name.equalsIgnoreCase("space")) {
            		mmessage.append(" ");
        		}
        		else if (pred1.name.equalsIgnoreCase("backspace")) {
            			// Rebuilds the text without its last character, so "Hello" becomes "Hell";
            			// appending after setText("") leaves the cursor at the end.
            			if (messagetxt.length() > 0) {
            				mmessage.setText("");
            				mmessage.append(messagetxt, 0, messagetxt.length()-1);
            		}
        		}
        		else if (pred1.name.equalsIgnoreCase("enter"))
            		mmessage.append("\n");
        		else if (pred1.name.equalsIgnoreCase("tilde"))
            		mmessage.append("~");
        	}
        }
	}

    
    protected void onTextSelected(String rtext) {
        // The text travels as the result intent's action, so the caller reads it with getAction().
        setResult(RESULT_OK, new Intent().setAction(rtext));
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_gesture, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retval = true;
        // Each case breaks, so putting default before the home case does not change which branch
        // runs.
        switch (item.getItemId()) {
    		case R.id.FONT_MENU:
    			showFontDialog();
    			break;
	
            default:
               	retval = super.onOptionsItemSelected(item);
            	break;
		    case android.R.id.home:            			    
		               this.finish();
		               break;
        }
        return retval;
    }
    
    void showFontDialog() {
        // The dialog's choice comes back through onDialogClickChosen, because this activity is the
        // dialog's NoticeDialogListener.
        DialogFragment newFragment = DialogFragmentChooseRadio.newInstance(
                fontIndex, R.string.Font, R.array.select_dialog_fonts);
        newFragment.show(getFragmentManager(), "dialog");
    }
    
    @Override
    public void onDialogClickChosen(DialogInterface dialog, int which) {
        // remember and store the chosen font
    	fontIndex = which;
        // commit() writes synchronously, so the choice is on disk before the dialog is dismissed.
        saveFontPreference(fontIndex);
        dialog.dismiss();
    }

    
    private void loadFontPreference() { // get saved preferences
    	try {
    		// "DrawPrefsFile" is the same file PrefsFragment and SlideShowActivity use.
    		SharedPreferences globalPrefs = getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
    		// A missing key or any failure leaves the font index at 0.
    		fontIndex = globalPrefs.getInt("lastfont", 0);
    	}
    	catch (Exception e) {;}
    }

    private void saveFontPreference(int fontindx) { // save preferences
    	try {
    		SharedPreferences.Editor editor = 
    				         getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE).edit();
    			editor.putInt("lastfont", fontindx);
    			editor.commit();
    	}
    	catch (Exception e) {;}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
     }
        

  
 	@Override
	 public void onResume() {
		 super.onResume();    	 
	 }
	
    @Override
	 public void onPause() {
		super.onPause();
    }
	
    @Override
    protected void onDestroy() {
        // Errors from shutdown are swallowed so that super.onDestroy() is always reached.
        try {
        	speaker.shutdown();
        }
        catch (Exception e) {;}
        super.onDestroy();
    }
    
    
	private SpeechOutput speaker;

    public void speak(String text) {
    	// The engine's init callback arrives on this UI thread, so a wait here would only block
    	// it. Until the engine is ready, nothing is spoken.
    	if (ttsReadyLatch.getCount() == 0)
    		speaker.speak2(text);
    }


    
    // Accesses android.speech.tts.TextToSpeech through reflection
    private class TtsSpeaker implements SpeechOutput, InvocationHandler {
   	 	
   	   	private Class ttsClass;
   	   	private Object ttsInstance;		// this will be a TextToSpeech instance

   		/**
   		 * Runs from onCreate, after speakButton and baseContext are set, because both are used
   		 * here.
   		 */
   		public TtsSpeaker() {
   			Class onInitIF;
   	    	try {
   	   	    	ttsClass = Class.forName("android.speech.tts.TextToSpeech");
   	    		
   	    		// get the nested interface class needed by TextToSpeech constructor
   	    		onInitIF = Class.forName("android.speech.tts.TextToSpeech$OnInitListener");
   	    	}
   	    	catch (ClassNotFoundException e) {
   	    		// Without the TextToSpeech classes, speech is unavailable, so the button is
   	    		// removed and no engine is created.
   	    		speakButton.setVisibility(View.GONE);	// hide the speak button 
   	    		return;
   	    	}

   	    	// The constructor has two parameters:
   	    	//   Context and TextToSpeech.OnInitListener
   	    	Class[] paramTypes = new Class[2];
   	    	paramTypes[0] = Context.class;
   	    	paramTypes[1] = onInitIF;

   	    	// Build a dynamic proxy implementing OnInitListener and use it
   	    	//   as a parameter for the call to the constructor
   	    	Object proxy = Proxy.newProxyInstance(
   	    						onInitIF.getClassLoader(),
   	    						new Class[] { onInitIF },
   	    						this);
   	    	Object[] paramValues = new Object[2];
   	    	paramValues[0] = baseContext;
   	    	// cast() checks that the proxy really implements OnInitListener before it is passed to
   	    	// the constructor.
   	    	paramValues[1] = onInitIF.cast(proxy);

   	    	try {
   		    	// now load the text-to-speech instance using the constructor
   		    	//   and passing parameter values
   	    		Constructor constructor = ttsClass.getConstructor(paramTypes);
   	    		// Any construction failure is swallowed and leaves ttsInstance null, so later
   	    		// reflective calls throw and take the catch paths that hide the speak button.
   	    		ttsInstance = constructor.newInstance(paramValues);	    		
   	    	}
   	    	catch (Exception e) {;}
    	}
   	    
   		// TextToSpeech shutdown method
   		public void shutdown() {
   			try{
   	 			Method method = ttsClass.getMethod("shutdown");
   	   			method.invoke(ttsInstance);
   			}
   			catch (Exception e) {
   				speakButton.setVisibility(View.GONE);	// hide the speak button 
   			}
   		}

    	// TextToSpeech speak method
  		public void speak2(String text) {
   			try{
   				// The three-argument speak(String, int, HashMap) is looked up again on every call.
   				Method method = ttsClass.getMethod("speak",
   						new Class[] {String.class, int.class, HashMap.class});
   				method.invoke(ttsInstance,
   						text,	// the text to speak
   						1,		// queue mode: TextToSpeech.QUEUE_ADD
   						null);						// HashMap param 
   			}
   			catch (Exception e) {
   				speakButton.setVisibility(View.GONE);	// hide the speak button 
   			}
   		}


   		// Dynamic proxy - invocation handler for the OnInitListener
   		@Override
   		public Object invoke(Object proxy, Method method, Object[] args) 
   				throws Throwable
   		{	
   			// count down on the latch - speech engine is initialized
			ttsReadyLatch.countDown();
			
   			
   			// Every call made through the proxy lands here and opens the latch; the init status
   			// argument is not examined, and returning null suits the void onInit.
   			return null;
   		}
    }    

    /**
     * Its count is 1 until the engine's init callback; speak() polls getCount() instead of
     * awaiting, so the UI thread never blocks.
     */
    private CountDownLatch ttsReadyLatch;
    
    // Simple interface class for variations in accessing TTS methods
    private interface SpeechOutput {
    	/**
    	 * Both methods are implemented by TtsSpeaker over reflective calls.
    	 */
    	public void shutdown();
    	public void speak2(String text);
    }
}
