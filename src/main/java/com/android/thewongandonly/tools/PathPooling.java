/*
 * Pools path-draw entries keyed by small integer ids. allEntries keeps the entries that have been
 * created, and inUse marks the ones handed out. getOne hands out the lowest free id from 1 to 149,
 * and returnOne frees it again. Ids 1 to 3 are created up front and the rest on demand.
 */
package com.android.thewongandonly.tools;

import android.graphics.Path;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PathPooling {
	private static PathPooling instance = null;
	private ConcurrentMap<Integer,DrawMotionExt> allEntries;
	private ConcurrentMap<Integer,DrawMotionExt> inUse;
	static public synchronized PathPooling getInstance () {
		if (instance == null) {
			instance = new PathPooling ();
		}
		return instance;
	}
	private PathPooling () {
		super ();
		initPool ();
	}
	/**
	 * Returns null when ids 1 through 149 are all in use.
	 */
	public DrawMotionExt getOne () {
		DrawMotionExt out = null;
		Integer candidateId = 1;
		synchronized (inUse) {
			do {
				DrawMotionExt dme = inUse.get(candidateId);
				if ( dme == null) {
					out = obtainEntry (candidateId);
					inUse.putIfAbsent(candidateId, out);
				}
				candidateId++;
			} // ids are searched up to 150
			while (((out==null)) && (candidateId < 150));
		}
		return out;
	}
	public void returnOne (DrawMotionExt canrecycle) {
		if (canrecycle!=null) {
			inUse.remove(canrecycle.mId, canrecycle);
			// Once more than 20 entries exist, a returned entry is also removed from allEntries,
			// so the next request for that id builds a new one.
			if (allEntries.size () > 20) {
				allEntries.remove(canrecycle.mId, canrecycle);
			}
		}
	}
	private void initPool() {
		allEntries = new ConcurrentHashMap<Integer, DrawMotionExt> ();
		inUse = new ConcurrentHashMap<Integer, DrawMotionExt> ();
		obtainEntry (1);
		obtainEntry (2);
		obtainEntry (3);
	}
	private DrawMotionExt obtainEntry( Integer mId) {
		DrawMotionExt currentEntry = allEntries.get(mId);
		if (currentEntry==null) {
			DrawMotionExt created = new DrawMotionExt(new Path(), mId, null);
			// putIfAbsent returns an entry another thread stored first, so both callers end up
			// with the same object.
			currentEntry = allEntries.putIfAbsent(mId, created);
			if (currentEntry==null) {
				currentEntry = created;
			}
		}
		return currentEntry;
	}
}
