package com.android.thewongandonly.QuickDraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.android.thewongandonly.Draw3.QuickDrawCanvas16;
import com.android.thewongandonly.tools.MotionPathRecorder;
import com.thewongandonly.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickDraw16Test {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MotionPathRecorder.getInstance().dispose();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
	}

	private QuickDraw16 start() {
		return Robolectric.buildActivity(QuickDraw16.class).setup().get();
	}

	@Test
	public void startOpensTheCanvasTitledWithTheSetAndStoresTheDefaults() {
		QuickDraw16 activity = start();
		assertTrue(activity.findViewById(R.id.qdview) instanceof QuickDrawCanvas16);
		assertEquals("Set A", activity.getTitle().toString());
		assertEquals(0, prefs.getInt("KEYSET", -1));
		assertEquals(-198208, prefs.getInt("lastpencolor", 0));
		assertEquals(12.0f, prefs.getFloat("lastpenwidth2", 0), 0);
		assertEquals(-15408644, prefs.getInt("lastpencolor5", 0));
	}

	@Test
	public void startTitleFollowsTheStoredSetAndDoublePens() {
		prefs.edit().putInt("KEYSET", 3).commit();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("advanced_checkbox_preference_doublepens", true).commit();
		assertEquals("Set D > Pen 1", start().getTitle().toString());
	}
}
