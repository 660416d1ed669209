package com.mj.obj;

/**
 * The layout's settings from the "extra" part of the ad server's config.
 */
public class AdConfig {
	public int backgroundRed = 255;
	public int backgroundGreen = 255;
	public int backgroundBlue = 255;
	public int textRed;
	public int textGreen;
	public int textBlue;
	/** Seconds between two ads. */
	public int refreshInterval = 30;
	public int testMode;
	public int cycleMode;
	public int selectionMode;
	public int logBatchSize = 10;
	public int configVersion;
}
