package com.mj.b;

/**
 * An adapter kept on the device, known by the path of its file.
 */
public class AdCache {
	private final String path;

	public AdCache(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
