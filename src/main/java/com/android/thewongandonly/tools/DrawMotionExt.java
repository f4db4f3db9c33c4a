/*
 * Adds a pool id and an owner id to a drawing step that is always a plain path-draw motion.
 */
package com.android.thewongandonly.tools;

import android.graphics.Paint;
import android.graphics.Path;

public class DrawMotionExt extends DrawMotion {
	
	public int mId = 0;
	public int mOwnerId = 1;

	/**
	 * mId is the key under which PathPooling stores and looks up this entry.
	 */
	public DrawMotionExt(final Path mPath, int mId, final Paint paint) {
		super (mPath, MotionPathRecorder.MOTIONDRAW, "",  paint );
		this.mPath=mPath;
		super.mMotionType=MotionPathRecorder.MOTIONDRAW;
		this.mId = mId;
		mOwnerId = 1;
	}

}
