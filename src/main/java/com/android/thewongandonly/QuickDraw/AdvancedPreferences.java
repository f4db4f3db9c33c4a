package com.android.thewongandonly.QuickDraw;

import android.app.Activity;
import android.os.Bundle;

/**
 * Settings screen started by QuickDraw16; it shows PrefsFragment.
 */
public class AdvancedPreferences extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
	}
}
