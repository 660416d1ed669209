/*
 * requestAd starts a new thread for each call, which sends a GET to the exchange. The URL is
 * PROXY_URL plus both URL-encoded keys and a 0/1 test flag, and a 200 reply is parsed as JSON.
 * Back on the main thread, success loads the reply's html into this view and passes adType and
 * adString to the listener. Any exception or other status reports failure with empty strings. Once
 * the layout has been collected, nothing is reported.
 */
package com.mj.ad;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import com.mj.MjLayout;
import com.mj.c.Constants;
import com.mj.util.TestModeUtil;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The exchange's ad: asks the exchange beside the ad server for an ad and shows the page that it
 * returns.
 */
public class MjExchangeWebview extends WebView {
	/**
	 * Held weakly, so a pending request does not keep the layout reachable.
	 */
	private final WeakReference<MjLayout> layoutReference;
	private final Activity activity;
	private final String key;
	private final String key2;
	private final boolean test;

	public MjExchangeWebview(WeakReference<MjLayout> layoutReference, Activity activity, String key, String key2,
			boolean test) {
		super(activity);
		this.layoutReference = layoutReference;
		this.activity = activity;
		this.key = key;
		this.key2 = key2;
		this.test = test;
	}

	/** Asks off the main thread and reports on it. */
	public void requestAd(final AdExchangeListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject ad = null;
				HttpClient client = TestModeUtil.httpClient();
				try {
					// A null key or key2 makes encode throw, and that failure is caught below like
					// any network error.
					HttpResponse response = client.execute(new HttpGet(Constants.PROXY_URL + "exchange?k="
							+ URLEncoder.encode(key, "UTF-8") + "&k2=" + URLEncoder.encode(key2, "UTF-8")
							+ "&test=" + (test ? 1 : 0)));
					if (response.getStatusLine().getStatusCode() == 200) {
						ad = new JSONObject(EntityUtils.toString(response.getEntity()));
					}
				} catch (Exception e) {
					Log.w(Constants.LOG_TAG, "Exchange request failed:" + e);
				} finally {
					// Runs whether or not the request worked, so the client's connections are
					// released on every path.
					client.getConnectionManager().shutdown();
				}
				// Copied into a final local so the UI-thread Runnable can capture it.
				final JSONObject result = ad;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The layout was collected, so neither callback runs.
						if (layoutReference.get() == null) {
							return;
						}
						if (result == null) {
							listener.reportFailure("", "");
							return;
						}
						// optString gives "" for missing fields, so an empty page loads and
						// success is still reported.
						loadDataWithBaseURL(null, result.optString("html"), "text/html", "UTF-8", null);
						listener.reportSuccess(MjExchangeWebview.this, result.optString("adType"),
								result.optString("adString"));
					}
				});
			}
		}).start();
	}
}
