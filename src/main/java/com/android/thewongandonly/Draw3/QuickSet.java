package com.android.thewongandonly.Draw3;

/**
 * One of the 26 sets of saved drawings (0 to 25). Its name is the set's folder under tabletdraw/.
 */
public class QuickSet {
	private int index;

	public QuickSet(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return "quickset" + index;
	}
}
