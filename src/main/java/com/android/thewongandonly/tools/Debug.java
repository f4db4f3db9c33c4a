/*
 * Routes debug logging through a static switch, so every print overload does nothing while enabled
 * is false.
 */
package com.android.thewongandonly.tools;

import android.util.Log;

public class Debug {
	
	/**
	 * It is private and this class has no setter, so it keeps false and every print call skips
	 * logging.
	 */
	private static boolean enabled = false;
	/**
	 * A public flag read by getSaveok; nothing in this class writes it.
	 */
	public static boolean saveBitmapOk = false;
	public static boolean getSaveok() {
		return saveBitmapOk;
	}
	
	public static void print(String output)
		{
			if (enabled)
				{
					Log.d("Draw!",output);
				}
		}
	
	public static void print(String tag, String output)
		{
			if (enabled)
				{
					Log.d(tag,output);
				}
		}
	
	public static void print(String tag, String output, Throwable t)
		{
			if (enabled)
				{
					Log.d(tag,output, t);
				}
		}
	
	public static void print(String output, Throwable t)
		{
			if (enabled)
				{
					Log.d("Draw!",output, t);
				}
		}
}
