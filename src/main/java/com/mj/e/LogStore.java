package com.mj.e;

import android.content.Context;
import android.util.Log;

import com.mj.c.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Status records that could not be sent, kept in a private file so that they survive a restart,
 * oldest first.
 */
public class LogStore {
	/** The pool of status records. */
	public static final int SST_TYPE = 1;

	private static final String FILE_NAME = "mj_sst.json";

	private static LogStore instance;

	private Context context;

	private JSONArray records = new JSONArray();

	/** How many of the oldest records the last takeBatch handed out. */
	private int handedOut;

	public static synchronized LogStore getInstance() {
		if (instance == null) {
			instance = new LogStore();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		this.context = context.getApplicationContext();
		File file = this.context.getFileStreamPath(FILE_NAME);
		if (!file.exists()) {
			return;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			in.close();
			records = new JSONArray(new String(data, "UTF-8"));
		} catch (IOException e) {
			Log.w(Constants.LOG_TAG, "LogStore read failed:" + e);
		} catch (JSONException e) {
			Log.w(Constants.LOG_TAG, "LogStore read failed:" + e);
		}
	}

	public synchronized int count() {
		return records.length();
	}

	/** Keeps the records of a status that could not be sent. */
	public synchronized void keep(JSONArray sst) {
		for (int i = 0; i < sst.length(); i++) {
			records.put(sst.opt(i));
		}
		save();
	}

	/** The oldest n records; remove drops them once they are sent. */
	public synchronized JSONArray takeBatch(int n) {
		JSONArray batch = new JSONArray();
		handedOut = Math.min(n, records.length());
		for (int i = 0; i < handedOut; i++) {
			batch.put(records.opt(i));
		}
		return batch;
	}

	/** Drops the batch last handed out of the pool. */
	public synchronized void remove(int pool) {
		if (pool != SST_TYPE) {
			return;
		}
		JSONArray rest = new JSONArray();
		for (int i = handedOut; i < records.length(); i++) {
			rest.put(records.opt(i));
		}
		records = rest;
		handedOut = 0;
		save();
	}

	public synchronized void clear() {
		records = new JSONArray();
		handedOut = 0;
		save();
	}

	private void save() {
		if (context == null) {
			return;
		}
		try {
			FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			out.write(records.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Log.w(Constants.LOG_TAG, "LogStore write failed:" + e);
		}
	}
}
