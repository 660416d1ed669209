package com.mj.c;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parts of a status post that are not the status itself: its signature and the device base.
 */
public class Encoder {
	/** A version such as 1.2 or 3.0.1 in an adapter cache's path. */
	public static final Pattern VERSION_PATTERN = Pattern.compile("\\d+(\\.\\d+)+");

	/** The "t" field: the MD5 of the zdata text, in lower-case hex. */
	public static String sign(String zdata) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(zdata.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The base of the "web" part: the app's package and the device's system. */
	public static JSONObject buildBase(Context context) {
		JSONObject base = new JSONObject();
		try {
			base.put("pk", context.getPackageName());
			base.put("sdk", Build.VERSION.SDK_INT);
			base.put("os", "android");
		} catch (JSONException e) {
			Log.w(Constants.LOG_TAG, "buildBase JSONException:" + e);
		}
		return base;
	}
}
