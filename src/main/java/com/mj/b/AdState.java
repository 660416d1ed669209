package com.mj.b;

import java.util.HashMap;
import java.util.Map;

/**
 * The switches that the config sets and the outcome of the latest ad request.
 */
public class AdState {
	private static AdState instance;

	public static boolean threadStarted;

	/** Network names and adapter versions by network type. */
	public static Map<Integer, String> adNames = new HashMap<Integer, String>();

	public static Map<Integer, String> adVersions = new HashMap<Integer, String>();

	/** Keep the last chosen ration in preferences. */
	public static boolean persistRation;

	static {
		String[][] networks = { { "1", "MjExchange" }, { "5", "Casee" }, { "7", "Domob" }, { "14", "Greystripe" },
				{ "15", "Millennial" }, { "17", "Lsense" }, { "21", "InMobi" }, { "23", "MdotM" },
				{ "26", "Diandong" }, { "27", "Fractal" }, { "28", "LmMob" } };
		for (String[] network : networks) {
			adNames.put(Integer.valueOf(network[0]), network[1]);
			adVersions.put(Integer.valueOf(network[0]), "1.0");
		}
	}

	private boolean closeEnabled;
	private boolean probeEnabled = true;
	private boolean responded;
	private int responseCode;
	private boolean requestDone;

	/** Milliseconds that an ad stays before the next one may show. */
	public long minShowInterval;

	public boolean intervalLimitEnabled;

	public static synchronized AdState getInstance() {
		if (instance == null) {
			instance = new AdState();
		}
		return instance;
	}

	public boolean isCloseEnabled() {
		return closeEnabled;
	}

	public void setCloseEnabled(boolean closeEnabled) {
		this.closeEnabled = closeEnabled;
	}

	/** True until the config turns the statistics off. */
	public boolean isProbeEnabled() {
		return probeEnabled;
	}

	public void setProbeEnabled(boolean probeEnabled) {
		this.probeEnabled = probeEnabled;
	}

	public void setResponded(boolean responded) {
		this.responded = responded;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setRequestDone(boolean requestDone) {
		this.requestDone = requestDone;
	}
}
