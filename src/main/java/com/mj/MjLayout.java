/*
 * Hosts rotating third-party ad views inside a RelativeLayout and reports each request, impression
 * and click to a proxy server. Construction gathers device, network and location details, sizes
 * the ad slot from the display metrics, and schedules a LoadTask on one shared single-thread
 * scheduled executor. Each round, rotateRation picks the next Ration, refreshes connectivity and
 * posts HandleRationTask; handleRation then builds an adapter, starts the request and schedules
 * NextRationTask two seconds later. Adapter callbacks (requestAd, onAdResponse, countClick) turn
 * the shared field state into status JSON via buildStatusJson, and SendStatusTask sends it, with
 * postSstLog doing the POST. The probe lifecycle hooks forward calls only while AdState enables
 * the probe.
 */
package com.mj;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrezo.mobile.eldato.MobileProbe;
import com.mj.a.AnimationFactory;
import com.mj.b.AdCache;
import com.mj.b.AdManager;
import com.mj.b.AdState;
import com.mj.c.Constants;
import com.mj.c.Encoder;
import com.mj.e.LogStore;
import com.mj.f.ErrorLogger;
import com.mj.f.JsonQueue;
import com.mj.obj.AdConfig;
import com.mj.obj.Ration;
import com.mj.util.TestModeUtil;
import com.mt.airad.AirAD;
import com.tencent.exmobwin.MobWINManager;
import com.eldato.android.EldatoTargeting;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MjLayout extends RelativeLayout {
	/**
	 * Held weakly so the layout does not keep the activity alive. Most paths below call get() with
	 * no null check, so they expect the activity to still be reachable.
	 */
	public WeakReference<Activity> activityRef;

	/**
	 * Bound to the thread that constructs the layout. rotateRation posts HandleRationTask through
	 * it, so handleRation runs on that thread and not on the executor thread.
	 */
	public Handler handler = new Handler();

	/** Executor for scheduling ad retrieval operations. */
	public static ScheduledExecutorService executor = Executors
			.newScheduledThreadPool(1);
	/**
	 * The host's ad container. Its parent receives the close button and ad views, and when the
	 * activity finishes nextRound reads a boolean field named shutDown from its class by
	 * reflection.
	 */
	public WeakReference<RelativeLayout> layoutRef;
	/**
	 * Compared with the server's currentVersion in postSstLog before a downloaded config is
	 * stored. This class never changes it from 0, so any positive server version passes that check
	 * here.
	 */
	int localVersion = 0;
	String appKey;
	AdapterBase adapter;
	public String imei = new String("000000000000000");
	public int pendingCount = 0;
	/**
	 * Placeholder device values. checkDeviceInfo replaces them only when the telephony service is
	 * available, and request-type status entries send whatever is present.
	 */
	private String deviceModel = new String("simulation");
	private String osVersion = new String("2.1-update1");
	private String screenSize = new String("320*480");
	private String simOperator = "";
	private String phoneType = new String("NONE");
	private String softwareVersion = "";
	private String countryIso = "";
	private String location = "";
	private String orientation = "";
	String networkType = new String("2G/3G");
	public Location lastLocation;
	public String channel = new String("unknown");
	public AdConfig config;
	List rationList;
	/**
	 * Snapshot of currentRation taken by requestAd and onAdResponse. Click and impression reports,
	 * and touch-based click counting, happen only while it is non-null.
	 */
	private Ration requestedRation;
	public Ration currentRation;
	public Ration previousRation;
	private MjInterface listener;
	public RationSelector selector;
	/**
	 * Raised to 1 whenever the active network's type name is WIFI and never lowered in this class,
	 * so once Wi-Fi is seen, every later "wf" value is 1.
	 */
	public int wifiState = 0;
	/**
	 * First 16 characters of a random UUID. It is sent as the session id in every sst entry from
	 * this instance.
	 */
	private String sessionId;
	boolean started;
	/**
	 * handleRation needs this flag and a non-null adapter before it builds a request; otherwise it
	 * marks the request as done.
	 */
	boolean ready = true;
	/**
	 * Set by nextRound and read by rotateRation, where a forced refresh skips the current ration.
	 * handleRation clears it at its start.
	 */
	boolean forceRefresh;
	private int lastX;
	private int lastY;
	/**
	 * screenWidth and adHeight give the fixed size that addAdView uses for ad type ids 15, 23 and
	 * 25.
	 */
	public int screenWidth = 320;
	public int adHeight = 50;
	static int instanceCount;
	/**
	 * Taken from AdManager only when an adapter is registered under id 0; otherwise it stays null.
	 */
	private ClassLoader classLoader = null;
	private JsonQueue helper = new JsonQueue();
	private String phoneNumber = "";
	private String versionCode = "";
	private String protocolVersion = "1";
	private String param1 = "";
	private String param2 = "";
	String adType = "";
	String extra = "";
	private String bssid = "";
	private String macAddress = "";
	private String manufacturer = "";
	private int cellId = -1;
	private int lac = -1;
	long lastRefresh = 0L;
	/**
	 * Compared with AdManager's round counter in nextRound; a mismatch stops normal rescheduling.
	 */
	int lastRound = 0;
	int storedLogCount = 0;
	AdapterFactory adFactory = new AdapterFactory();
	/**
	 * shown, screenOn, shouldShow and networkConnected must all be true before handleRation starts
	 * a request.
	 */
	boolean screenOn = true;
	boolean shown = true;
	/**
	 * Once rotateRation sets this to true, its cycle-mode branch requires it to be false, so that
	 * branch is not taken again unless other code resets the flag.
	 */
	boolean exhausted = false;
	/**
	 * Set to 1 while nextRound flushes stored logs. It becomes 2 after postSstLog's finally block
	 * or when the store is empty, and nextRound polls for that value.
	 */
	int sstState = 0;
	long lastShownTime;
	/**
	 * With lastShownTime, drives the minimum-interval check in handleRation. Neither field is
	 * assigned in this class.
	 */
	boolean recentlyShown = false;
	long currentTime;
	boolean shouldShow;
	boolean networkConnected;
	/**
	 * Static, so each new instance rebuilds it, and the density of the most recently constructed
	 * layout applies.
	 */
	static Animation fadeAnimation;
	private double density;
	public Iterator rationIterator;
	List loadedRations;
	/**
	 * Set just after adapter.handle in handleRation. onAdResponse subtracts it from the response
	 * time to get the response cost.
	 */
	long requestTime;
	private long responseTime;
	private String responseCost;
	/**
	 * Static across instances and keyed by ration id. The first successful response per id gets a
	 * "0," prefix: a first fill after 350 ms reports "0,350", and later fills report "350".
	 */
	private static Map adTypeSeen = new HashMap();

	/** Extra parameters for reporting */
	public String requestParams;

	/**
	 * Static mode number. TestModeUtil.modeName turns it into text, which is sent under two keys
	 * in each sst entry.
	 */
	public static int mode = 0;

	/**
	 * XML constructor: reads the app key from manifest meta-data, and init casts the context to
	 * Activity. The parentLayout must already have a parent, because that parent's
	 * generateLayoutParams is called, even though the result is discarded.
	 */
	public MjLayout(Context context, AttributeSet attrs,
			RelativeLayout parentLayout) {
		super(context, attrs);
		String appKey = getAppKey(context);
		if (appKey == null) {
			appKey = "";
		}
		((RelativeLayout) parentLayout.getParent())
				.generateLayoutParams(attrs);
		init((Activity) context, appKey, parentLayout);
	}

	/**
	 * Programmatic constructor for hosts that pass the app key directly.
	 */
	public MjLayout(Activity activity, String key,
			RelativeLayout parentLayout) {
		super(activity);
		init(activity, key, parentLayout);
	}

	/**
	 * The order matters: activityRef is set before checkDeviceInfo, which reads the reference
	 * rather than its parameter, and appKey is set before it because the probe key is built from
	 * it. Any Throwable is logged and swallowed, so a failure leaves a partly initialised layout.
	 */
	private void init(Activity activity, String key,
			RelativeLayout parentLayout) {

		// A process-wide flag, so only the first instance constructed starts InitTask's thread.
		if (!AdState.threadStarted) {
			new Thread(new InitTask(this)).start();
			AdState.threadStarted = true;
		}
		try {
			ErrorLogger.init(activity);
			AdManager.getInstance().init(activity);
			// The stored env preference defaults to "PROD". The beta value rewrites the static
			// Constants.PROXY_URL, which every later postSstLog uses.
			if (activity
					.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
					.getString("env", "PROD").equals(Constants.ENV_BETA)) {
				Constants.PROXY_URL = "http://proxy-beta.adproxy.example/";
			}
			LogStore.getInstance().init(activity);
			this.activityRef = new WeakReference<Activity>(activity);
			if (parentLayout != null) {
				this.layoutRef = new WeakReference<RelativeLayout>(parentLayout);
			}
			this.appKey = key;
			checkDeviceInfo(this.activityRef.get());
			DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
			this.density = displayMetrics.density;
			fadeAnimation = new AnimationFactory().create(AnimationFactory.FADE_IN, this.density);
			this.screenWidth = displayMetrics.widthPixels;
			// The slot is 1/11 of the screen height in portrait and 1/7 in landscape, using
			// integer division. For example, 800 px in portrait gives 72, and 480 px in landscape
			// gives 68.
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				this.adHeight = displayMetrics.heightPixels / 11;
			} else {
				this.adHeight = displayMetrics.heightPixels / 7;
			}
			UUID randomUUID = UUID.randomUUID();
			try {
				this.sessionId = randomUUID.toString().substring(0, 16);
			} catch (Exception e) {
				Log.i(Constants.LOG_TAG, "newSession_id Exception:"
						+ TestModeUtil.stackTrace(e));
			}
			// Both flags are set before LoadTask is scheduled with zero delay, so the task sees
			// them already set.
			this.started = true;
			this.ready = true;
			// The pool has one thread, so LoadTask and every later scheduled task run one at a
			// time on it.
			executor.schedule(new LoadTask(this, key), 0,
					TimeUnit.SECONDS);
			this.lastX = 0;
			this.lastY = 0;
			// Decoded from the classpath resource assets/remove.png. An alpha of 150 out of 255
			// makes it semi-transparent, and CloseClickListener handles taps.
			this.closeButton = new ImageView(activity);
			Bitmap decodeStream = BitmapFactory.decodeStream(getClass()
					.getClassLoader().getResourceAsStream(
							"assets/" + "remove" + ".png"));
			this.closeButton.setImageBitmap(decodeStream);
			this.closeButton.setAlpha(150);
			this.closeButton.setOnClickListener(new CloseClickListener(this));
			if (AdManager.getInstance().getAdapters()
					.containsKey(Integer.valueOf(0))) {
				this.classLoader = AdManager.getInstance()
						.getClassLoader();
			}
		} catch (Throwable th) {
			ErrorLogger.log("MJ start failed", th);
			th.printStackTrace();
		}
	}

	ImageView closeButton;

	/**
	 * Returns "" when the meta-data bundle or the entry is missing, or when the package lookup
	 * fails, so it never returns null.
	 */
	private static String getAppKey(Context context) {
		String key = "";
		String packageName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo;
			if ((applicationInfo = packageManager.getApplicationInfo(
					packageName, PackageManager.GET_META_DATA)).metaData != null) {
				Object value = applicationInfo.metaData.get("ELDATO_APPKEY");
				if (value != null) {
					key = value.toString();
				}
			}
		} catch (NameNotFoundException e) {

			Log.i(Constants.LOG_TAG,
					"Could not read ELDATO_APPKEY meta-data from AndroidManifest.xml.");
		}
		return key;
	}

	/**
	 * Falls back to "Unknown" when the entry is absent or any Throwable occurs while reading it.
	 */
	private static String getChannelId(Context context) {
		String channelId = "Unknown";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null) {
				if (applicationInfo.metaData != null) {
					Object value = applicationInfo.metaData.get("ELDATO_CHANNELID");
					if (value != null) {
						channelId = value.toString();
						if (channelId == null) {
							Log.i(Constants.LOG_TAG, "Could not read MJ_SDK_CHANNEL meta-data from AndroidManifest.xml.");
							channelId = "Unknown";
						}
					}
				}
			}
			return channelId;
		} catch (Throwable th) {
			Log.i(Constants.LOG_TAG, "Could not read MJ_SDK_CHANNEL meta-data from AndroidManifest.xml." + TestModeUtil.stackTrace(th));
		}
		return "Unknown";
	}

	/**
	 * Takes only the size part of both specs, ignoring mode, and measures no children, so the
	 * layout claims whatever space the parent offers.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * A forced round: nextRound with force set, so the next rotation skips the current ration.
	 */
	public final void scheduleRefresh(long delay) {
		nextRound(true, delay);
	}

	/**
	 * Acts only for ration id 30, running RemoveAdTask on the UI thread. currentRation must be
	 * non-null here.
	 */
	public final void removeAd() {
		if (this.currentRation.id == 30) {
			this.activityRef.get().runOnUiThread(new RemoveAdTask(this));
		}
	}

	/**
	 * Has three paths. If the activity is finishing, it flushes logs and may shut down. If
	 * AdManager's round has moved on, it only touches the executor. Otherwise it schedules
	 * RetryTask. SneakyThrows rethrows the checked reflection and interrupt exceptions without
	 * declaring them.
	 */
	@SneakyThrows
	private void nextRound(boolean force, long delay) {
		Log.d(Constants.LOG_TAG, "Next round." + force);
		this.forceRefresh = force;
		Activity activity = this.activityRef.get();
		String orient = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "0"
				: "1";
		if (activity.isFinishing()) {
			// flush the stored logs and wait up to ten seconds for the upload to finish
			this.sstState = 1;
			sendStoredLogs(activity, this.config.logBatchSize, this);
			int i = 0;
			// Polls once a second, so shutdown waits at most about ten seconds. For example, if
			// the upload sets sstState to 2 after 2.5 s, the loop exits after its third sleep.
			while (this.sstState != 2 && i < 10) {
				Thread.sleep(1000);
				i++;
			}
			LogStore.getInstance().clear();
			onExit(activity);
			System.gc();
			// getDeclaredField searches only the exact runtime class of the parent layout and
			// throws NoSuchFieldException if the field is missing, which escapes through
			// SneakyThrows.
			Field declaredField = this.layoutRef.get().getClass()
					.getDeclaredField("shutDown");
			if (declaredField.getBoolean(this.layoutRef.get())) {
				// shutdown() marks the executor shut down right away, so this loop normally runs
				// once. The field is read again before the process is killed.
				do {
					executor.shutdown();
				} while (!executor.isShutdown());
				if (declaredField.getBoolean(this.layoutRef.get())) {
					Process.killProcess(Process.myPid());
				}
			}
		} else if (AdManager.getInstance().getRound() != this.lastRound) {
			// When the round has changed, nothing is rescheduled, so this layout's rotation stops
			// here.
			if (executor.isTerminated()) {
				executor.shutdown();
			}
		} else {
			// A forced refresh pauses 500 ms on the calling thread before rescheduling.
			if (force) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// RetryTask is scheduled only when the orientation is unchanged. After a rotation,
			// this path records the new value and schedules nothing.
			if (orient.equals(this.orientation)) {
				executor.schedule(new RetryTask(this), delay,
						TimeUnit.MILLISECONDS);
			} else {
				this.orientation = orient;
			}
		}
	}

	/**
	 * handleRation calls this with type "1" and the ration name. The request status goes out only
	 * when a ration is current, and the listener hears onRequestAd only for type "1".
	 */
	public final void requestAd(String type, String extra) {
		this.requestedRation = this.currentRation;
		this.adType = type;
		this.extra = extra;
		if (this.currentRation != null) {
			executor.schedule(new SendStatusTask(this,
					this.buildStatusJson(Constants.TYPE_REQUEST),
					this.activityRef.get()), 0, TimeUnit.SECONDS);
			if (this.listener != null && this.adType.equals("1")) {
				this.listener.onRequestAd();
			}
		}
	}

	/**
	 * Adds a 40x40 button aligned right, centred vertically, with an 8 px margin, only when the
	 * parent holds exactly one child. This keeps repeated calls from adding it twice, and
	 * handleRation removes it at index 1 before the next request.
	 */
	public final void showCloseButton() {
		if (AdState.getInstance().isCloseEnabled()) {
			RelativeLayout parent = (RelativeLayout) this.layoutRef.get()
					.getParent();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					40, 40);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.rightMargin = 8;
			if (parent.getChildCount() == 1) {
				parent.addView(this.closeButton, layoutParams);
				parent.bringChildToFront(this.closeButton);
			}
		}
	}

	/**
	 * Null parameters become "" so the sst entry never carries null for them, and then the
	 * response is handled as usual.
	 */
	public final void setParams(String param1, String param2, String type, String extra, int typeId) {
		if (param1 == null) {
			param1 = "";
		}
		this.param1 = param1;
		if (param2 == null) {
			param2 = "";
		}
		this.param2 = param2;
		onAdResponse(type, extra, typeId);
	}

	/**
	 * Type "0" means no fill: the cost is "0" and the response code is -1. Type "1" means filled:
	 * the cost is computed, the code is 1 and ShowTask runs on the UI thread. Type "-1" marks the
	 * request as not responded. Any other type leaves the cost unchanged. An impression is
	 * reported whenever a ration is current, and the listener gets success or failure according to
	 * adType.
	 */
	public final void onAdResponse(String type, String extra, int typeId) {
		this.requestedRation = this.currentRation;
		this.responseTime = Calendar.getInstance().getTimeInMillis();
		this.adType = type;
		this.extra = extra;
		if (type.equals("0") || type.equals("1")) {
			AdState.getInstance().setResponded(true);
			if (type.equals("0")) {
				this.responseCost = "0";
				Log.d(Constants.LOG_TAG, String.format("%s server response: no avaliable Ad.", AdState.adNames.get(Integer.valueOf(typeId))));
				AdState.getInstance().setResponseCode(-1);
			} else {
				long responseCostInLong = this.responseTime - this.requestTime;
				// currentRation must be non-null on the type "1" path, because its id keys
				// adTypeSeen.
				String responseCostForHttp = adTypeSeen.get(Integer.valueOf(this.currentRation.id)) == null ? "0," + responseCostInLong : String.valueOf(responseCostInLong);
				this.responseCost = responseCostForHttp;
				adTypeSeen.put(this.currentRation.id, true);
				Log.d(Constants.LOG_TAG, String.format("%s server response: get an Ad.", AdState.adNames.get(Integer.valueOf(typeId))));
				AdState.getInstance().setResponseCode(1);
				this.activityRef.get().runOnUiThread(new ShowTask(this));
			}
		} else if (type.equals("-1")) {
			this.responseCost = "0";
			AdState.getInstance().setResponded(false);
		}
		if (this.requestedRation != null) {
			executor.schedule(new SendStatusTask(this,
					this.buildStatusJson(Constants.TYPE_IMPRESSION),
					this.activityRef.get()), 0, TimeUnit.SECONDS);
			if (this.listener != null && this.adType.equals("1")) {
				this.listener.onImpressionAd();
			} else if (this.listener != null && !this.adType.equals("1")) {
				this.listener.onimpressioinFailed();
			}
		}
	}

	/**
	 * Forces adType to "1" so the click entry reports a filled ad. The report and onClickAd happen
	 * only while a requested ration exists.
	 */
	public void countClick() {
		this.adType = "1";
		if (this.requestedRation != null) {
			executor.schedule(new SendStatusTask(this,
					this.buildStatusJson(Constants.TYPE_CLICK),
					this.activityRef.get()), 0, TimeUnit.SECONDS);
			if (this.listener != null) {
				this.listener.onClickAd();
			}
		}
	}

	/**
	 * Every field is filled inside the telephony-manager check. A Throwable at any step is caught
	 * and stops collection there, leaving the later fields at their defaults.
	 */
	private void checkDeviceInfo(Activity activity) {
		Context context = this.activityRef.get();
		if (context != null) {
			try {
				this.location = getLocation(context);
				if (this.location == null) {
					this.location = "";
				}

				String orient;
				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					orient = "0";
				} else {
					orient = "1";
				}
				this.orientation = orient;
				// Service names are passed as literal strings: "phone", "window", "connectivity",
				// "wifi" and "power" are the values of the matching Context constants.
				TelephonyManager taManager = (TelephonyManager) context.getSystemService("phone");
				if (taManager != null) {
					this.phoneNumber = taManager.getLine1Number();
					if (this.phoneNumber == null) {
						this.phoneNumber = "";
					}
					String deviceId = taManager.getDeviceId();
					if (deviceId != null && deviceId.length() > 0) {
						this.imei = new String(deviceId);
					}
					this.deviceModel = new String(Build.MODEL);
					this.deviceModel = this.deviceModel.replaceAll(" ", "");
					this.osVersion = new String(Build.VERSION.RELEASE);
					this.osVersion = this.osVersion.replaceAll(" ", "");
					WindowManager windowManager = (WindowManager) context.getSystemService("window");
					int width = windowManager.getDefaultDisplay().getWidth();
					int height = windowManager.getDefaultDisplay().getHeight();
					this.screenSize = new String(width + "*" + height);
					// The SIM operator code is read only when the SIM reports a ready state;
					// otherwise it stays "".
					if (taManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
						this.simOperator = taManager.getSimOperator();
					}
					if (taManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
						this.phoneType = "GSM";
					} else if (taManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
						this.phoneType = "CDMA";
					} else {
						this.phoneType = "NONE";
					}
					this.softwareVersion = taManager.getDeviceSoftwareVersion();
					if (this.softwareVersion == null) {
						this.softwareVersion = "";
					}
					// If getNetworkCountryIso returns null, the NullPointerException ends
					// collection through the outer catch.
					this.countryIso = taManager.getNetworkCountryIso().toLowerCase();
					ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
					NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
					if (networkInfo != null) {
						if (networkInfo.isConnected()) {
							this.networkConnected = true;
						}
						this.networkType = networkInfo.getTypeName();
						if ("WIFI".equalsIgnoreCase(this.networkType)) {
							this.wifiState = 1;
						}
					} else {
						this.networkType = new String("");
					}
					this.channel = getChannelId(context);
					if (TestModeUtil.isTestMode()) {
						EldatoTargeting.Channel channel = EldatoTargeting.getChannel();
						if (this.channel == null) {
							this.channel = new String(channel.toString());
						}
					}
					String pkgName = context.getPackageName();
					try {
						this.versionCode = String.valueOf(context.getPackageManager().getPackageInfo(pkgName, 0).versionCode);
					} catch (NameNotFoundException e) {
						Log.e(Constants.LOG_TAG, "Caught NameNotFoundException in getAppInfo" + TestModeUtil.stackTrace(e));
					}
					WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo.getBSSID() != null) {
						this.bssid = wifiInfo.getBSSID();
					}
					if (wifiInfo.getMacAddress() != null) {
						this.macAddress = wifiInfo.getMacAddress();
					}
					this.manufacturer = Build.MANUFACTURER.toLowerCase();
					// On GPRS, EDGE and HSDPA, the GSM cell id and area code are read. On the CDMA
					// family, the simOperator becomes the first three characters of the network
					// operator code (the country code) plus the system id, for example "460" and
					// 13824 give "46013824". Other network types leave cellId and lac at -1.
					int networkType = taManager.getNetworkType();
					if (networkType == TelephonyManager.NETWORK_TYPE_GPRS || networkType == TelephonyManager.NETWORK_TYPE_EDGE
							|| networkType == TelephonyManager.NETWORK_TYPE_HSDPA) {
						GsmCellLocation gsmCellLocation = (GsmCellLocation) taManager.getCellLocation();
						if (gsmCellLocation != null) {
							this.simOperator = taManager.getSimOperator();
							this.cellId = gsmCellLocation.getCid();
							this.lac = gsmCellLocation.getLac();
						} else {
							Log.w(Constants.LOG_TAG, "GsmCellLocation is null!!!");
						}
					} else if (networkType == TelephonyManager.NETWORK_TYPE_CDMA || networkType == TelephonyManager.NETWORK_TYPE_1xRTT
							|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 || networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
						CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) taManager.getCellLocation();
						if (cdmaCellLocation != null) {
							this.simOperator = taManager.getNetworkOperator().substring(0, 3) + cdmaCellLocation.getSystemId();
							this.cellId = cdmaCellLocation.getBaseStationId();
							this.lac = cdmaCellLocation.getNetworkId();
						} else {
							Log.w(Constants.LOG_TAG, "CdmaCellLocation is null!!!");
						}
					}
					// appKey must already be set, or the probe key ends in "null".
					setProbeAppKey("eldato.a_" + this.appKey, this.channel);
				}
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	/**
	 * TYPE_STATUS yields status "1" with only the web block. Every other type yields status "2"
	 * with a one-entry sst list. If building fails with a JSONException, the partly built object
	 * is returned.
	 */
	JSONObject buildStatusJson(String statusType) {
		JSONObject statusJson = new JSONObject();
		List sstList = new ArrayList();
		try {
			statusJson.put("web", getWebJson());
			if (Constants.TYPE_STATUS.equals(statusType)) {
				statusJson.put("status", "1");
				return statusJson;
			}
			statusJson.put("status", "2");
			sstList.add(buildSstJson(statusType));
			statusJson.put("sst", sstList);
			return statusJson;
		} catch (JSONException e) {
			Log.d(Constants.LOG_TAG, "JSONException:" + TestModeUtil.stackTrace(e));
			return statusJson;
		}
	}

	/**
	 * Extends Encoder's base object with the app key, device id and Wi-Fi flag. These are the
	 * "web" block shared by status posts and stored-log uploads.
	 */
	private JSONObject getWebJson() {
		Context context = this.activityRef.get();
		JSONObject webJson = Encoder.buildBase(context);
		try {
			webJson.put("k", this.appKey);
			webJson.put("sm", this.imei);
			webJson.put("wf", this.wifiState);
		} catch (JSONException e) {
			Log.w(Constants.LOG_TAG, "getWebJson JSONException:" + TestModeUtil.stackTrace(e));
		}
		return webJson;
	}

	/**
	 * KEY_RESULT starts at "0" and is overwritten with responseCost for impressions. Request types
	 * also carry the device details. config and selector are dereferenced directly, so this must
	 * run only after loading has set them.
	 */
	private JSONObject buildSstJson(String sstType) {
		JSONObject sstJson = new JSONObject();
		try {
			sstJson.put(Constants.KEY_RESULT, "0");
			sstJson.put(Constants.KEY_REQUEST_PARAMS, this.requestParams);
			if (Constants.TYPE_REQUEST.equals(sstType) || Constants.TYPE_REQUEST_ALT.equals(sstType)) {
				sstJson.put(Constants.KEY_IMEI, this.imei);
				sstJson.put(Constants.KEY_DEVICE_MODEL, this.deviceModel);
				sstJson.put(Constants.KEY_NETWORK_TYPE, this.networkType);
				sstJson.put(Constants.KEY_SOFTWARE_VERSION, this.softwareVersion);
				sstJson.put(Constants.KEY_PHONE_TYPE, this.phoneType);
				sstJson.put(Constants.KEY_OS_VERSION, this.osVersion);
				sstJson.put(Constants.KEY_SCREEN_SIZE, this.screenSize);
				sstJson.put(Constants.KEY_SIM_OPERATOR, this.simOperator);
				sstJson.put(Constants.KEY_COUNTRY_ISO, this.countryIso);
			} else if (Constants.TYPE_IMPRESSION.equals(sstType)) {
				sstJson.put(Constants.KEY_RESULT, this.responseCost);
			}
			sstJson.put(Constants.KEY_ORIENTATION, this.orientation);
			sstJson.put(Constants.KEY_LOCATION, this.location);
			sstJson.put(Constants.KEY_SESSION_ID, this.sessionId);
			// Ration-dependent values fall back to "" when no ration is current.
			sstJson.put(Constants.KEY_AD, this.currentRation == null ? "" : Integer.valueOf(this.currentRation.id));
			sstJson.put(Constants.KEY_APP_KEY, this.appKey);
			sstJson.put(Constants.KEY_PROTOCOL, "1");
			sstJson.put(Constants.KEY_TYPE, sstType);
			sstJson.put(Constants.KEY_MODE, TestModeUtil.modeName(MjLayout.mode));
			sstJson.put(Constants.KEY_FULL, this.currentRation == null ? "" : Boolean.valueOf(this.currentRation.flag));
			sstJson.put(Constants.KEY_CONFIG_VERSION, this.config.configVersion);
			sstJson.put(Constants.KEY_PHONE_NUMBER, this.phoneNumber);
			sstJson.put(Constants.KEY_MODE_TEXT, TestModeUtil.modeName(MjLayout.mode));
			sstJson.put(Constants.KEY_CHANNEL, this.channel);
			sstJson.put(Constants.KEY_LOCAL_VERSION, this.versionCode);
			sstJson.put(Constants.KEY_PROTOCOL_VERSION, this.protocolVersion);
			sstJson.put(Constants.KEY_MAC_ADDRESS, this.macAddress == null ? "" : this.macAddress);
			sstJson.put(Constants.KEY_BSSID, this.bssid);
			sstJson.put(Constants.KEY_CELL_ID, String.valueOf(this.cellId));
			sstJson.put(Constants.KEY_LAC, String.valueOf(this.lac));
			sstJson.put(Constants.KEY_MANUFACTURER, this.manufacturer);
			sstJson.put(Constants.KEY_PARAM1, this.param1);
			sstJson.put(Constants.KEY_PARAM2, this.param2);
			sstJson.put(Constants.KEY_AD_TYPE, this.adType);
			sstJson.put(Constants.KEY_EXTRA, this.extra);
			// Selector state is copied in, with "" substituted for null.
			sstJson.put(Constants.KEY_PENDING_COUNT, this.selector.pendingIds == null ? "" : this.selector.pendingIds);
			sstJson.put(Constants.KEY_LAST_LOCATION, this.selector.lastLocation == null ? "" : this.selector.lastLocation);
			return sstJson;
		} catch (JSONException e) {
			Log.d(Constants.LOG_TAG, "JSONException:" + TestModeUtil.stackTrace(e));
			return sstJson;
		}
	}

	/**
	 * Every ACTION_DOWN counts as a click while a requested ration exists. Returning false lets
	 * the event continue to the child ad view.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		super.onInterceptTouchEvent(motionEvent);
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (this.requestedRation != null) {
				countClick();
			}
			break;
		}
		return false;
	}

	public void setMjInterface(MjInterface listener) {
		this.listener = listener;
	}

	/**
	 * Compresses and signs the JSON, then posts it as form fields "zdata" and "t". On HTTP 200 it
	 * returns true even if the body later fails to parse. The body may carry a newer config, which
	 * is saved and reloaded. pool names the LogStore entries to delete after success, and 0 means
	 * none.
	 */
	boolean postSstLog(JSONObject jsonObj, Context context, int pool) {
		List postParams = new ArrayList();
		boolean sent = false;
		try {
			String zdataString = TestModeUtil.compress(jsonObj.toString());
			String sign = Encoder.sign(zdataString);
			postParams.add(new BasicNameValuePair("zdata", zdataString));
			postParams.add(new BasicNameValuePair("t", sign));
			UrlEncodedFormEntity request = new UrlEncodedFormEntity(postParams);
			HttpPost httpPost = new HttpPost(Constants.PROXY_URL);
			httpPost.addHeader("Accept-Encoding", "gzip");
			httpPost.setEntity(request);
			HttpResponse response = TestModeUtil.httpClient().execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				sent = true;
				Log.d(Constants.LOG_TAG, "Send sst log succefully");
				HttpEntity entity = response.getEntity();
				// Reads the body through TestModeUtil.readStream only when the Content-Encoding
				// header contains "gzip"; otherwise EntityUtils decodes it as plain text.
				String content = (entity.getContentEncoding() == null || entity.getContentEncoding().getValue() == null || !entity.getContentEncoding().getValue().contains("gzip")) ? EntityUtils
						.toString(entity) : TestModeUtil
						.readStream(entity.getContent());
				if (content.length() > 0) {
					JSONObject responseJson = new JSONObject(content);
					JSONObject extraJson = responseJson.getJSONObject("extra");
					int version = extraJson.getInt("currentVersion");
					// A server config is adopted only when the selector has no cached config (null
					// or "") and the server's version is newer. It is stored in preferences named
					// after the app key, under the key appKey + "config", and LoadTask parses it
					// one second later.
					if ((this.selector.cachedConfig == null || ""
							.equals(this.selector.cachedConfig))
							&& this.localVersion < version) {
						this.selector.configJson = content;
						SharedPreferences.Editor prefsEditor = context.getSharedPreferences(
								this.appKey, Context.MODE_PRIVATE).edit();
						prefsEditor.putString(this.appKey + "config", content);
						prefsEditor.commit();
						executor.schedule(new LoadTask(content, this), 1,
								TimeUnit.SECONDS);
					}
					if (pool != 0) {
						LogStore.getInstance().remove(pool);
					}
				} else {
					Log.i(Constants.LOG_TAG,
							"postRunnable HttpStatus:"
									+ response.getStatusLine().getStatusCode());
				}
			}
		} catch (IOException e) {
			Log.w(Constants.LOG_TAG, "连接服务器异常，发送SST失败，稍后重试。。。");
		} catch (JSONException e2) {
			e2.printStackTrace();
			ErrorLogger.log("Send SST failed", e2);
		} finally {
			// Runs on every path, including IO failure, so a finishing nextRound stops waiting.
			this.sstState = 2;
		}
		TestModeUtil.httpClient().getConnectionManager().shutdown();
		return sent;
	}

	/**
	 * Uploads the store in batches until the sum of batch sizes reaches the count taken at the
	 * start. For example, 25 entries with a batch size of 10 make three posts. When the store is
	 * empty, it sets sstState to 2 at once so nextRound's wait ends. It is synchronized with
	 * sendStoredLogsNow on this instance.
	 */
	private synchronized void sendStoredLogs(Context context, int batchSize, MjLayout adWhir) {
		int count=LogStore.getInstance().count();
		int delta=0;
		if (count > 0) {
			do {
				JSONArray sstJson = LogStore.getInstance().takeBatch(batchSize);
				JSONObject statusJson = new JSONObject();
				try {
					statusJson.put("status", "3");
					statusJson.put("web", adWhir.getWebJson());
					statusJson.put("sst", sstJson);
				} catch (JSONException e) {
					Log.e(Constants.LOG_TAG,
							"sqlJson2Proxy in JSONException:"
									+ TestModeUtil.stackTrace(e));
					continue;
				}
				postSstLog(statusJson, context,
						LogStore.SST_TYPE);
				delta += batchSize;
			} while (delta < count);
			this.storedLogCount = LogStore.getInstance().count();
		} else {
			this.sstState = 2;
		}
	}

	/**
	 * Sends exactly one batch, whatever the store's size. It posts even if the JSON was only
	 * partly built, then records the remaining count.
	 */
	final synchronized void sendStoredLogsNow(Context context, int batchSize, MjLayout adWhir) {
		JSONArray sstJson = LogStore.getInstance().takeBatch(batchSize);
		JSONObject json = new JSONObject();
		try {
			json.put("status", "3");
			json.put("web", adWhir.getWebJson());
			json.put("sst", sstJson);
		} catch (JSONException e) {
			Log.e(Constants.LOG_TAG,
					"sqlJson2Proxy in JSONException:"
							+ TestModeUtil.stackTrace(e));
		}
		postSstLog(json, context, LogStore.SST_TYPE);
		this.storedLogCount = LogStore.getInstance().count();
	}

	/**
	 * Asks for the best enabled provider with fine accuracy and low power, and formats its last
	 * known fix as "lat,lng", for example "31.2,121.5". It returns null when there is no fix or
	 * any exception occurs. lastLocation keeps its previous value when no provider is found.
	 */
	private String getLocation(Context context) {
		String locString = null;
		try {
			LocationManager locationManager = (LocationManager) context
					.getSystemService("location");
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			String provider = locationManager.getBestProvider(criteria, true);
			if (provider != null && provider.length() > 0) {
				Log.d(Constants.LOG_TAG, "provider=" + provider);
				Log.d(Constants.LOG_TAG, provider + " enable ="
						+ locationManager.isProviderEnabled(provider));
				this.lastLocation = locationManager.getLastKnownLocation(provider);
			}
			if (this.lastLocation != null) {
				Log.d(Constants.LOG_TAG, "location != null");
				double latitude = this.lastLocation.getLatitude();
				double longitude = this.lastLocation.getLongitude();
				locString = latitude + "," + longitude;
				Log.d(Constants.LOG_TAG, "locationString=" + locString);
			} else {
				Log.d(Constants.LOG_TAG, "location == null");
			}
		} catch (Exception e) {
			Log.i(Constants.LOG_TAG, TestModeUtil.stackTrace(e));
		}
		return locString;
	}

	/**
	 * Skipped while the probe is disabled. Any Throwable, including a missing probe library, is
	 * swallowed.
	 */
	private void setProbeAppKey(String appKey, String channelId) {
		try {
			if (!AdState.getInstance().isProbeEnabled()) {
				return;
			}
			MobileProbe.setAppKey(appKey);
			MobileProbe.setChannelID(channelId);
		} catch (Throwable th) {
		}
	}

	/**
	 * Like the probe hooks below, this returns quietly when the probe is disabled and swallows any
	 * Throwable, including a failed cast to Activity, so hosts may call it unconditionally.
	 */
	public void onCreate(Activity activity) {
		try {
			if (!AdState.getInstance().isProbeEnabled()) {
				return;
			}
			Log.d(Constants.LOG_TAG, "cnzz oncreate");
			MobileProbe.onCreate(activity);
		} catch (Throwable th) {
		}
	}

	public void onResume(Activity activity) {
		try {
			if (!AdState.getInstance().isProbeEnabled()) {
				return;
			}
			MobileProbe.onResume(activity);
		} catch (Throwable th) {
		}
	}

	public void onPause(Activity activity) {
		try {
			if (!AdState.getInstance().isProbeEnabled()) {
				return;
			}
			MobileProbe.onPause(activity);
		} catch (Throwable th) {
		}
	}

	/**
	 * Returns false when the probe is disabled or the call fails; otherwise it returns the probe's
	 * own result.
	 */
	public boolean onExit(Context context) {
		boolean exited = false;
		try {
			if (AdState.getInstance().isProbeEnabled()) {
				exited = MobileProbe.onExit((Activity) context);
			}
		} catch (Throwable th) {
		}
		return exited;
	}

	public void onEvent(Context context, String name, long value) {
		try {
			if (!AdState.getInstance().isProbeEnabled()) {
				return;
			}
			MobileProbe.onEvent((Activity) context, name, value);
		} catch (Throwable th) {
		}
	}

	public void onEventBegin(Context context, String name) {
		try {
			if (!AdState.getInstance().isProbeEnabled()) {
				return;
			}
			MobileProbe.onEventBegin((Activity) context, name);
		} catch (Throwable th) {
		}
	}

	public void onEventEnd(Context context, String name) {
		try {
			if (!AdState.getInstance().isProbeEnabled()) {
				return;
			}
			MobileProbe.onEventEnd((Activity) context, name);
		} catch (Throwable th) {
		}
	}

	public void onError(Context context, String message) {
		try {
			if (!AdState.getInstance().isProbeEnabled()) {
				return;
			}
			MobileProbe.onError((Activity) context, message);
		} catch (Throwable th) {
		}
	}

	/**
	 * Acts only while the probe is enabled: it starts DestroyTask on a new thread and discards
	 * stored logs. When the probe is disabled, nothing happens.
	 */
	public void onDestroy(Context context) {
		if (AdState.getInstance().isProbeEnabled()) {
			try {
				new Thread(new DestroyTask(this)).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogStore.getInstance().clear();
		}
	}

	/**
	 * Each third-party teardown has its own catch, so a missing ad SDK does not stop the other
	 * from being destroyed.
	 */
	public void clean() {
		try {
			MobWINManager.destroy();
		} catch (Throwable e1) {
			Log.d(Constants.LOG_TAG, "没有发现Mobwin的SDK");
		}
		try {
			AirAD.onDestroy();
		} catch (Throwable e1) {
			Log.d(Constants.LOG_TAG, "没有发现Mobwin的SDK");
		}
	}

	/**
	 * The visibility and screen-state reads sit before the try, so an exception there skips the
	 * finally and no next round is scheduled. Inside the try, every path, including the early
	 * return, schedules NextRationTask after two seconds.
	 */
	void handleRation() {
		this.shown = this.layoutRef.get().isShown();
		this.screenOn = ((PowerManager) this.activityRef.get()
				.getSystemService("power")).isScreenOn();
		try {
			this.forceRefresh = false;
			if (this.currentRation == null) {
				Log.e(Constants.LOG_TAG, "nextRation is null!");
				AdState.getInstance().setRequestDone(true);
				return;
			}
			if (TestModeUtil.isTestMode()) {
				String message = String.format("request ad:\nname: %s", this.currentRation.name);
				if (EldatoTargeting.getRunMode() == EldatoTargeting.RunMode.TEST) {
					Log.d(Constants.LOG_TAG, message);
				}
			}
			this.adapter = this.adFactory.createAdapter(this, this.currentRation);
			if (this.currentRation != null) {
				AdCache cache = AdManager.getInstance().getAdapters()
						.get(Integer.valueOf(this.currentRation.id));
				String version = AdState.adVersions.get(Integer.valueOf(this.currentRation.id));
				Matcher matcher;
				// A version found in the cached adapter's path by VERSION_PATTERN overrides the
				// value from AdState.adVersions. If neither is known, requestParams reads
				// "1.5.3,null".
				if (cache != null && (matcher = Encoder.VERSION_PATTERN.matcher(cache.getPath())).find()) {
					version = matcher.group();
				}
				this.requestParams = "1.5.3," + version;
			}
			if (this.ready && this.adapter != null) {
				boolean show = true;
				this.currentTime = Calendar.getInstance().getTimeInMillis();
				// Example: the last ad was shown 10 s ago and minShowInterval is 30000 ms, so
				// tooSoon is true, and the round is skipped if interval limiting is on and an ad
				// was recently shown.
				boolean tooSoon = this.currentTime - this.lastShownTime < AdState.getInstance().minShowInterval;
				// skip this round when the last ad was shown too recently
				if (AdState.getInstance().intervalLimitEnabled && this.recentlyShown && tooSoon) {
					show = false;
				}
				this.shouldShow = show;
				// If any of the four conditions is false, no request is made, and this path does
				// not mark the request done.
				if (this.shown && this.screenOn && this.shouldShow && this.networkConnected) {
					Log.d(Constants.LOG_TAG, "===========================================");
					long startTime = Calendar.getInstance().getTimeInMillis();
					this.adapter.prepare();
					RelativeLayout parent;
					// When the close button is present as the second child, it is removed before
					// the new ad is handled, so showCloseButton can add it again.
					if (AdState.getInstance().isCloseEnabled()
							&& (parent = (RelativeLayout) this.layoutRef.get().getParent())
									.getChildCount() == 2) {
						parent.removeViewAt(1);
					}
					this.adapter.handle(true);
					long endTime = Calendar.getInstance().getTimeInMillis();
					// Recorded after handle returns, so the response cost excludes the time spent
					// in prepare and handle.
					this.requestTime = endTime;
					Log.d(Constants.LOG_TAG, String.format("request %s AD with %s ms, waiting server response",
							AdState.adNames.get(Integer.valueOf(this.currentRation != null ? this.currentRation.id : 0)),
							Long.valueOf(endTime - startTime)));
					requestAd("1", "" + this.currentRation.name);
				}
			} else {
				AdState.getInstance().setRequestDone(true);
			}
		} catch (Throwable th) {
			ErrorLogger.log("Handle ration failed", th);
			Log.w(Constants.LOG_TAG, "Caught an exception in adapter:" + TestModeUtil.stackTrace(th));
			AdState.getInstance().setRequestDone(true);
			return;
		} finally {
			executor.schedule(new NextRationTask(this), 2, TimeUnit.SECONDS);
		}
	}

	/**
	 * Cycle mode 1 walks rationIterator in order. Otherwise, selection mode 0 defers to the
	 * selector, and any other mode scans the candidates iterator for the lowest priority.
	 * Afterwards it refreshes connectivity and posts HandleRationTask, even if selection threw.
	 */
	void rotateRation() {
		try {
			if (this.config.cycleMode == 1 && this.rationIterator != null
					&& this.rationIterator.hasNext() && !this.exhausted) {
				this.currentRation = (Ration) this.rationIterator.next();
				this.exhausted = false;
			} else {
				this.exhausted = true;
				this.previousRation = this.currentRation;
				Ration ration;
				if (this.selector.getConfig().selectionMode == 0) {
					ration = this.selector.selectRation(this.currentRation, this.forceRefresh);
				} else {
					// pick the candidate with the lowest priority value, skipping the current one on a forced refresh
					int lowest = 100000000;
					if (this.selector.candidates != null) {
						Ration best = null;
						while (this.selector.candidates.hasNext()) {
							Ration candidate = (Ration) this.selector.candidates.next();
							// && binds tighter than ||, so a candidate is skipped when a forced
							// refresh meets the current id, or when its priority is not below the
							// best so far. With priorities 5, 2 and 7, the ration with 2 wins, and
							// on a tie the first one seen is kept. The scan consumes the iterator.
							if (this.forceRefresh && candidate.id == this.currentRation.id
									|| candidate.priority >= lowest) {
								continue;
							}
							best = candidate;
							lowest = candidate.priority;
						}
						ration = best;
					} else {
						ration = null;
					}
				}
				this.currentRation = ration;
				// When persistence is on, the chosen id is saved under KEY_LAST_RATION so a later
				// session can read it.
				if (AdState.persistRation && this.currentRation != null) {
					this.activityRef.get().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
							.putInt(Constants.KEY_LAST_RATION, this.currentRation.id).commit();
				}
			}
		} catch (Exception e) {
			Log.e(Constants.LOG_TAG, TestModeUtil.stackTrace(e));
		}
		// Reset before the check so that a lost connection leaves it false and handleRation makes
		// no request.
		this.networkConnected = false;
		try {
			Activity activity = this.activityRef.get();
			ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService("connectivity");
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.isConnected()) {
					this.networkConnected = true;
				}
				this.networkType = networkInfo.getTypeName();
				if ("WIFI".equalsIgnoreCase(this.networkType)) {
					this.wifiState = 1;
				}
			} else {
				this.networkType = new String("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.handler.post(new HandleRationTask(this));
	}

	/**
	 * The target's activity supplies the UI thread, but the ShowTask is built for this instance.
	 */
	void showOnUiThread(MjLayout target) {
		target.activityRef.get().runOnUiThread(new ShowTask(this));
	}

	/**
	 * Ad type ids 15, 23 and 25 get the fixed screenWidth by adHeight slot; all others match the
	 * parent's width and wrap their height. The view is centred and added on the UI thread by
	 * AddViewTask.
	 */
	void addAdView(ViewGroup group, int adTypeId) {
		RelativeLayout.LayoutParams params;
		if (15 != adTypeId && 23 != adTypeId && 25 != adTypeId) {
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			params = new RelativeLayout.LayoutParams(this.screenWidth, this.adHeight);
		}
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.activityRef.get().runOnUiThread(new AddViewTask(this, group, params));
	}
}
