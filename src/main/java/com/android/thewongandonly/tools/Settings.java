package com.android.thewongandonly.tools;

public class Settings {
	/**
	 * SaveBitmap writes to the same folder name, typed as its own literal.
	 */
	public static String SDFOLDER="tabletdraw"; // project dir on sdcard
}
