/*
 * String constants naming a shared-preferences file and the keys stored in it for pen, font,
 * posting and set settings.
 */
package com.android.thewongandonly.Draw3;

public class QuickDrawGlobals {
	   /**
	    * Opened by QuickDrawCanvas16's constructor to read the saved background color.
	    */
	   public static final String PREFS_NAME = "DrawPrefsFile";
	   public static final String TWEETPIC = "tweetpicyes";
	   public static final String TWEETUSERNAME = "twitteruser";
	   public static final String POSTEROUS = "posteriosyes";
	   public static final String BITMAPBIGGERSCREEN = "isbig";
	   public static final String PEN_LASTWIDTH = "lastpenwidth";
	   public static final String PEN_LASTCOLOR = "lastpencolor";
	   public static final String PEN_LASTERASER = "lastpeneraser";
	   public static final String PEN_LASTFONT = "lastfont";
	
	   /**
	    * Groups 2 to 5 repeat the width, color and eraser keys with a numeric suffix, so each
	    * numbered slot keeps its own pen values.
	    */
	   public static final String PEN_LASTWIDTH2 = "lastpenwidth2";
	   public static final String PEN_LASTCOLOR2 = "lastpencolor2";
	   public static final String PEN_LASTERASER2 = "lastpeneraser2";

	   public static final String PEN_LASTWIDTH3 = "lastpenwidth3";
	   public static final String PEN_LASTCOLOR3 = "lastpencolor3";
	   public static final String PEN_LASTERASER3 = "lastpeneraser3";

	   public static final String PEN_LASTWIDTH4 = "lastpenwidth4";
	   public static final String PEN_LASTCOLOR4 = "lastpencolor4";
	   public static final String PEN_LASTERASER4 = "lastpeneraser4";

	   public static final String PEN_LASTWIDTH5 = "lastpenwidth5";
	   public static final String PEN_LASTCOLOR5 = "lastpencolor5";
	   public static final String PEN_LASTERASER5 = "lastpeneraser5";
		
	public static final String SET_NAMEKEY = "KEYSET";
	public static final String SET_KEYFLIPPERINDEX = "KEYFLIPPERINDEX";
	}
