/*
 * Shows the advanced preferences from XML and handles clicks on the background color entry. A
 * click opens a color picker that starts at the color stored in "DrawPrefsFile" (black when none
 * is stored). Each color the user picks is packed into an ARGB int and written back under the same
 * key.
 */
package com.android.thewongandonly.QuickDraw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.android.thewongandonly.tools.ColorPickerDialog;
import com.thewongandonly.android.R;

/**
 * The click listener is registered only on the background color entry in onCreate.
 */
public class PrefsFragment extends PreferenceFragment
		implements Preference.OnPreferenceClickListener {
	
	// Key constants
    public static final String KEY_ADVANCED_CHECKBOX_PREFERENCE_DOUBLEPEN = 
    						"advanced_checkbox_preference_doublepens";

    public static final String KEY_ADVANCED_CHECKBOX_PREFERENCE_CLEAR =
    						"advanced_checkbox_preference_clear";

    public static final String KEY_ADVANCED_PREFERENCE_SENSITIVITY =
    						"advanced_preference_sensitivity";

    /**
     * This string is both the XML key looked up in onCreate and the SharedPreferences key for the
     * stored ARGB color.
     */
    public static final String KEY_ADVANCED_BACKGROUND_PREFERENCE_COLOR =
    						"background_preference_color";
    
    public static final String KEY_ADVANCED_CHECKBOX_PREFERENCE_DOUBLETAP =
			"advanced_checkbox_preference_doubletap";

   public static final String KEY_ADVANCED_CHECKBOX_PREFERENCE_ZOOM =
			"advanced_checkbox_preference_zoom";

    public static final String KEY_ADVANCED_CHECKBOX_PREFERENCE_TWITPIC =
			"advanced_checkbox_preference_tweetpic";

    public static final String KEY_ADVANCED_CHECKBOX_PREFERENCE_POSTEROUS =
			"advanced_checkbox_preference_posterous";
  
    public static final String KEY_ADVANCED_CHECKBOX_PREFERENCE_INDONUTMODE =
    		"advanced_checkbox_preference_indonutmode";

    public static final String KEY_ADVANCED_CHECKBOX_PREFERENCE_SHAKE =
    		"advanced_checkbox_preference_shake";

    public static final String KEY_ADVANCED_BACKGROUND_PREFERENCE_AD =
    		"background_preference_adsok";

    public static final String KEY_ADVANCED_CHECKBOX_PREFERENCE_ERRREPORT =
    		"advanced_checkbox_preference_errorreport";

    public static final String KEY_ADVANCED_LOCALE =
    		"advanced_preference_locale";
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.advanced_preferences);
        // from xml for background color
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // The XML entry must be a PreferenceScreen, or this cast throws ClassCastException.
        PreferenceScreen bColor = (PreferenceScreen) preferenceScreen
                    .findPreference(KEY_ADVANCED_BACKGROUND_PREFERENCE_COLOR);
        bColor.setOnPreferenceClickListener(this);
    }
/** Opens the color picker for the background color preference */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Color listener, used when colorpicker color is changed
        ColorPickerDialog.OnColorChangedListener colorlistener;
      
        // current color as ARGB
        int bcolor = Color.BLACK;
        // Matches by suffix, so any key ending in this string opens the picker.
        if (preference.getKey()
                      .endsWith(KEY_ADVANCED_BACKGROUND_PREFERENCE_COLOR)) {
            // get last color saved in preferences
        	try {
        		SharedPreferences globalPrefs = 
        				getActivity().getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
        		// If reading fails, bcolor stays Color.BLACK and the picker opens on black.
        		bcolor = globalPrefs.getInt(KEY_ADVANCED_BACKGROUND_PREFERENCE_COLOR, Color.BLACK);
        	}
        	catch (Exception e) {;}
            
            colorlistener = new ColorPickerDialog.OnColorChangedListener() {
            
            	public void colorChanged(int a, int r, int g, int b) {
            		// Color.argb packs four 0–255 components, so a=255 with r, g and b all 0 gives
            		// the same int as Color.BLACK.
            		int bcolor = Color.argb(a, r, g, b);
            		try {
            			SharedPreferences.Editor editor = 
            				getActivity().getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE).edit();
            			editor.putInt(KEY_ADVANCED_BACKGROUND_PREFERENCE_COLOR, bcolor);
            			// commit() writes synchronously; each change fired by the picker
            			// overwrites the previous value.
            			editor.commit();
            		}
            		catch (Exception e) {;}
            	}
            };
            // Nothing is stored until the picker calls colorChanged, so closing it without a
            // choice keeps the saved color.
            new ColorPickerDialog(getActivity(), colorlistener, bcolor).show();
        }
        // Returning true marks every click as handled, including clicks on other keys.
        return true;
    }

}
