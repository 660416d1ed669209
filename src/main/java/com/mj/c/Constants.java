/*
 * Holds the string names that the ad layout uses: its log tag, its preferences file, a beta
 * marker, the ad server address, the status kind codes and the short keys of a status record's
 * fields. Every member is a static final constant except PROXY_URL, which MjLayoutTest reassigns
 * to send a post to a port where no server listens.
 */
package com.mj.c;

/**
 * Names shared by the layout, its tasks and the ad server's status records.
 */
public class Constants {
	public static final String LOG_TAG = "MjSDK";
	public static final String PREFS_NAME = "mj_sdk";
	public static final String ENV_BETA = "BETA";

	/** The ad server; not final, so a run can point it at another server. */
	public static String PROXY_URL = "http://proxy.adproxy.example/";

	/** Status kinds: a config request, then the ad request, impression and click records. */
	public static final String TYPE_STATUS = "0";
	/**
	 * In a record, tp "1" marks an ad request, and the tests look for it before the impression.
	 */
	public static final String TYPE_REQUEST = "1";
	/**
	 * tp "2" marks an impression record, whose at field is "1" for a shown ad and "0" for a
	 * failure in the tests' searches.
	 */
	public static final String TYPE_IMPRESSION = "2";
	/**
	 * tp "3" marks the click record that a touch on the router posts.
	 */
	public static final String TYPE_CLICK = "3";
	public static final String TYPE_REQUEST_ALT = "4";

	public static final String KEY_LAST_RATION = "lastRation";

	/** The fields of a status record. */
	public static final String KEY_RESULT = "rs";
	public static final String KEY_REQUEST_PARAMS = "rp";
	public static final String KEY_IMEI = "im";
	public static final String KEY_DEVICE_MODEL = "dm";
	public static final String KEY_NETWORK_TYPE = "nt";
	public static final String KEY_SOFTWARE_VERSION = "sv";
	public static final String KEY_PHONE_TYPE = "pt";
	public static final String KEY_OS_VERSION = "os";
	public static final String KEY_SCREEN_SIZE = "ss";
	public static final String KEY_SIM_OPERATOR = "so";
	public static final String KEY_COUNTRY_ISO = "ci";
	public static final String KEY_ORIENTATION = "or";
	public static final String KEY_LOCATION = "lc";
	public static final String KEY_SESSION_ID = "sid";
	/**
	 * The tests match this field against the ration id.
	 */
	public static final String KEY_AD = "ad";
	/**
	 * The app key that a record belongs to; the tests filter records by it.
	 */
	public static final String KEY_APP_KEY = "ak";
	public static final String KEY_PROTOCOL = "pr";
	public static final String KEY_TYPE = "tp";
	public static final String KEY_MODE = "md";
	public static final String KEY_FULL = "fs";
	public static final String KEY_CONFIG_VERSION = "cv";
	public static final String KEY_PHONE_NUMBER = "pn";
	public static final String KEY_MODE_TEXT = "mt";
	public static final String KEY_CHANNEL = "ch";
	public static final String KEY_LOCAL_VERSION = "lv";
	public static final String KEY_PROTOCOL_VERSION = "pv";
	public static final String KEY_MAC_ADDRESS = "mac";
	public static final String KEY_BSSID = "bs";
	public static final String KEY_CELL_ID = "cid";
	public static final String KEY_LAC = "lac";
	public static final String KEY_MANUFACTURER = "mf";
	/**
	 * An exchange impression carries its ad type in p1 and its ad string in p2, and p1 is empty in
	 * the failure record.
	 */
	public static final String KEY_PARAM1 = "p1";
	public static final String KEY_PARAM2 = "p2";
	/**
	 * The tests read "1" here for a shown ad and "0" for a failure.
	 */
	public static final String KEY_AD_TYPE = "at";
	public static final String KEY_EXTRA = "ex";
	public static final String KEY_PENDING_COUNT = "pc";
	public static final String KEY_LAST_LOCATION = "ll";
}
