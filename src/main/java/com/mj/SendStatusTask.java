package com.mj;

import android.content.Context;

import com.mj.e.LogStore;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts one status; its records are kept for a later flush when it can't be sent.
 */
final class SendStatusTask implements Runnable {
	private final MjLayout layout;
	private final JSONObject status;
	private final Context context;

	SendStatusTask(MjLayout layout, JSONObject status, Context context) {
		this.layout = layout;
		this.status = status;
		this.context = context;
	}

	@Override
	public void run() {
		if (!layout.postSstLog(status, context, 0)) {
			LogStore.getInstance().keep(new JSONArray((Collection) status.opt("sst")));
		}
	}
}
