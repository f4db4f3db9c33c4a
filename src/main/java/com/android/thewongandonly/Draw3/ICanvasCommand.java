/*
 * Contract for a drawable step that can be rendered onto a Canvas and undone.
 */
package com.android.thewongandonly.Draw3;

import android.graphics.Canvas;

public interface ICanvasCommand
{
	public void draw(Canvas c);
	public void undo();
}
