/*
 * Mixes two colours channel by channel with a weight and keeps the first colour's alpha.
 */
package com.android.thewongandonly.tools;

import android.graphics.Color;

public class ColorUtil {

	public static int blend(int color1, int color2, double antialias) {

		// This weight applies to color1, and color2 gets the rest. Example: antialias 0.25 with
		// red channels 200 and 40 gives 200*0.25 + 40*0.75 = 80.
		float a = (float) (antialias);
		float b = 1.0f - a;
		float[] c1 = new float[3];
		float[] c2 = new float[3];

		c1[0] = Color.red(color1);
		c1[1] = Color.green(color1);
		c1[2] = Color.blue(color1);
		
		c2[0] = Color.red(color2);
		c2[1] = Color.green(color2);
		c2[2] = Color.blue(color2);
		
		int r, g , bl;
		r = Math.round(c1[0] * a + c2[0] * b);
		g = Math.round(c1[1] * a + c2[1] * b);
		bl = Math.round(c1[2] * a + c2[2] * b);
		// The clamping only has an effect when antialias lies outside 0..1, because only then can
		// the weighted sum leave 0-255.
		if ( r < 0 ) r = 0; else  if ( r > 255 ) r = 255;
		if ( g < 0 ) g = 0; else  if ( g > 255 ) g = 255;
		if ( bl < 0 ) bl = 0; else  if ( bl > 255 ) bl = 255;
		
		return Color.argb(Color.alpha(color1), r, g, bl );

	}

}
