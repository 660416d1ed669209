/*
 * Either parses the config text it was given, or reads the cached config from the activity's
 * preferences named by the app key. With no cache it posts a status log instead. apply builds a
 * RationSelector and copies its config, rations, version and the current AdManager round into the
 * layout. It then sets the AdState switches from "extra" and runs RetryTask at once on the same
 * thread.
 */
package com.mj;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.mj.b.AdManager;
import com.mj.b.AdState;
import com.mj.c.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the layout's config, from preferences or from the given text, else asks the ad server
 * for it (its reply comes back here as text), then starts the rotation.
 */
final class LoadTask implements Runnable {
	private final MjLayout layout;
	private final String key;
	private final String content;

	LoadTask(MjLayout layout, String key) {
		this.layout = layout;
		this.key = key;
		this.content = null;
	}

	/**
	 * Only the argument order tells this constructor apart from the key one.
	 */
	LoadTask(String content, MjLayout layout) {
		this.layout = layout;
		this.key = layout.appKey;
		this.content = content;
	}

	@Override
	public void run() {
		Activity activity = layout.activityRef.get();
		if (activity == null) {
			return;
		}
		try {
			if (content != null) {
				apply(content);
				return;
			}
			// For key K this reads entry "Kconfig" from the private preferences file "K". An empty
			// string means nothing is cached.
			String cached = activity.getSharedPreferences(key, 0).getString(key + "config", "");
			// An empty selector goes in first so that apply can carry cachedConfig over from it
			// into the real one.
			layout.selector = new RationSelector(new JSONObject());
			layout.selector.cachedConfig = cached;
			if (cached.length() > 0) {
				apply(cached);
			} else {
				layout.postSstLog(layout.buildStatusJson(Constants.TYPE_STATUS), activity, 0);
			}
		} catch (JSONException e) {
			Log.w(Constants.LOG_TAG, "Bad config for " + key + ": " + e);
		}
	}

	private void apply(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		RationSelector selector = new RationSelector(json);
		// RationSelector makes a config only when "extra" is an object, so without one the layout
		// keeps its old state.
		if (selector.getConfig() == null) {
			return;
		}
		if (layout.selector != null) {
			selector.cachedConfig = layout.selector.cachedConfig;
		}
		Location location = layout.lastLocation;
		// Formatted "lat,lng", for example 52.5 and 13.4 give "52.5,13.4"; it is empty without a
		// location.
		selector.lastLocation = location == null ? "" : location.getLatitude() + "," + location.getLongitude();
		layout.selector = selector;
		layout.config = selector.getConfig();
		layout.rationIterator = selector.getRations().iterator();
		layout.localVersion = layout.config.configVersion;
		layout.lastRound = AdManager.getInstance().getRound();
		// Cannot throw here: a non-null config means RationSelector already found "extra" as an
		// object.
		JSONObject extra = json.getJSONObject("extra");
		AdState state = AdState.getInstance();
		state.setCloseEnabled(extra.optInt("closeButton") == 1);
		// Probe defaults to on when the field is absent; the other switches default to off.
		state.setProbeEnabled(extra.optInt("probe", 1) == 1);
		// Seconds to milliseconds: 30 gives 30000, and an absent value gives 0.
		state.minShowInterval = extra.optLong("minShowInterval") * 1000;
		state.intervalLimitEnabled = extra.optInt("intervalLimit") == 1;
		AdState.persistRation = extra.optInt("persistRation") == 1;
		new RetryTask(layout).run();
	}
}
