package com.mj.b;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide round counter and adapter caches. Each new layout starts a new round, so the
 * rotations of older layouts stop.
 */
public class AdManager {
	private static AdManager instance;

	private int round;

	private final Map<Integer, AdCache> adapters = new HashMap<Integer, AdCache>();

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		round++;
	}

	public synchronized int getRound() {
		return round;
	}

	/** Adapter caches by ration id; this code downloads none. */
	public Map<Integer, AdCache> getAdapters() {
		return adapters;
	}

	public ClassLoader getClassLoader() {
		return AdManager.class.getClassLoader();
	}
}
