package com.mj.util;

import android.util.Base64;

import com.eldato.android.EldatoTargeting;
import com.mj.MjLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Helpers of the layout and the adapters: the run mode, the wire form of a status and its client.
 */
public class TestModeUtil {
	public static String stackTrace(Throwable th) {
		StringWriter writer = new StringWriter();
		th.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/** True when the app has set MjLayout.mode. */
	public static boolean isTestMode() {
		return MjLayout.mode != 0;
	}

	public static String modeName(int mode) {
		return mode == 0 ? "normal" : "test";
	}

	/** True once the app has set any targeting value. */
	public static boolean isTargetingEnabled() {
		return EldatoTargeting.getRunMode() == EldatoTargeting.RunMode.TEST
				|| EldatoTargeting.getGender() != EldatoTargeting.Gender.UNKNOWN
				|| EldatoTargeting.getBirthDate() != null || EldatoTargeting.getPostalCode() != null
				|| EldatoTargeting.getKeywords() != null || EldatoTargeting.getKeywordSet() != null;
	}

	/** The zdata text: the gzip of the UTF-8 text, in Base64 without line breaks. */
	public static String compress(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(text.getBytes("UTF-8"));
		gzip.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/** The text of a gzip body. */
	public static String readStream(InputStream in) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(in);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = gzip.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		gzip.close();
		return bytes.toString("UTF-8");
	}

	/**
	 * A new client for each call: callers shut its connection manager down after one use. The ad
	 * server speaks plain HTTP.
	 */
	public static HttpClient httpClient() {
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		return HttpClientBuilder.create().setConnectionManager(new BasicHttpClientConnectionManager(registry)).build();
	}
}
