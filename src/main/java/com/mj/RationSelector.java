package com.mj;

import com.mj.obj.AdConfig;
import com.mj.obj.Ration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rations of one config and the rule that picks the next: in selection mode 0 each ration
 * takes its turn in the config's order.
 */
public class RationSelector {
	/** The config text this selector was built from, and the one kept in preferences. */
	public String configJson;
	public String cachedConfig;

	/** The rations left to try for the priority mode; consumed by each rotation. */
	public Iterator candidates;

	/** The ids of the rations whose turn has not come yet, and where the device was. */
	public String pendingIds = "";
	public String lastLocation;

	private AdConfig config;

	private final List<Ration> rations = new ArrayList<Ration>();

	private final List<Ration> pending = new ArrayList<Ration>();

	public RationSelector(JSONObject json) {
		this.configJson = json.toString();
		JSONObject extra = json.optJSONObject("extra");
		if (extra != null) {
			config = new AdConfig();
			JSONArray background = extra.optJSONArray("background");
			JSONArray text = extra.optJSONArray("text");
			if (background != null) {
				config.backgroundRed = background.optInt(0);
				config.backgroundGreen = background.optInt(1);
				config.backgroundBlue = background.optInt(2);
			}
			if (text != null) {
				config.textRed = text.optInt(0);
				config.textGreen = text.optInt(1);
				config.textBlue = text.optInt(2);
			}
			config.refreshInterval = extra.optInt("refreshInterval", config.refreshInterval);
			config.testMode = extra.optInt("testMode");
			config.cycleMode = extra.optInt("cycleMode");
			config.selectionMode = extra.optInt("selectionMode");
			config.logBatchSize = extra.optInt("logBatchSize", config.logBatchSize);
			config.configVersion = extra.optInt("currentVersion");
		}
		JSONArray list = json.optJSONArray("rations");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			Ration ration = new Ration();
			ration.id = item.optInt("id");
			ration.type = item.optInt("type");
			ration.name = item.optString("name");
			ration.key = item.optString("key");
			ration.key2 = item.optString("key2");
			ration.priority = item.optInt("priority");
			ration.testMode = item.optInt("testMode");
			ration.flag = item.optBoolean("flag");
			rations.add(ration);
		}
	}

	public AdConfig getConfig() {
		return config;
	}

	public List<Ration> getRations() {
		return rations;
	}

	/**
	 * The next ration whose turn it is; once all have had one, the turns start again. A forced
	 * pick never gives the current ration, and gives null when it is the only one.
	 */
	public synchronized Ration selectRation(Ration current, boolean force) {
		if (pending.isEmpty()) {
			pending.addAll(rations);
		}
		Ration next = null;
		for (Ration ration : pending) {
			if (!force || current == null || ration.id != current.id) {
				next = ration;
				break;
			}
		}
		pending.remove(next);
		StringBuilder ids = new StringBuilder();
		for (Ration ration : pending) {
			ids.append(ids.length() == 0 ? "" : ",").append(ration.id);
		}
		pendingIds = ids.toString();
		return next;
	}
}
