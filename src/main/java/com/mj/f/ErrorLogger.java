package com.mj.f;

import android.content.Context;
import android.util.Log;

import com.mj.c.Constants;

/**
 * Logs the failures that the layout catches, with the app they happened in.
 */
public class ErrorLogger {
	private static String packageName = "";

	public static void init(Context context) {
		packageName = context.getPackageName();
	}

	public static void log(String message, Throwable th) {
		Log.e(Constants.LOG_TAG, packageName + ": " + message, th);
	}
}
