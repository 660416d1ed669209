package com.talrezo.mobile.eldato;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.TimeZone;

import javax.crypto.Cipher;

import org.json.JSONArray;

/**
 * Static helpers that read device, network and app facts. Most return null instead of throwing
 * when a permission, service or value is missing.
 */
public class DeviceAgent
{
    /**
     * Set through MobileProbe.setAppKey and setChannelID. Null until then.
     */
    private static String appKey;
    private static String channelId;
    
    /**
     * Builds one JSON array whose meaning is positional, so inserting or reordering entries shifts
     * every later field. Returns null when READ_PHONE_STATE is not granted or on any exception.
     */
    public static String getPhoneInfo(final Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager.checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
                Log.e("CNZZ", "Don't have permission to read phone state!");
                return null;
            }
            final JSONArray array = new JSONArray();
            array.put(Build.BOARD);
            array.put(Build.BRAND);
            array.put(Build.DEVICE);
            array.put(Build.DISPLAY);
            array.put(Build.MANUFACTURER);
            array.put(Build.MODEL);
            array.put(Build.PRODUCT);
            array.put(Build.VERSION.SDK);
            array.put(Build.VERSION.RELEASE);
            final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
            // Device ID, subscriber ID, phone number and MAC address go through
            // encryptByPublicKey. The other fields are stored as read.
            array.put(encryptByPublicKey(context, telephonyManager.getDeviceId()));
            array.put(encryptByPublicKey(context, telephonyManager.getSubscriberId()));
            final String line1Number = telephonyManager.getLine1Number();
            array.put(encryptByPublicKey(context, line1Number));
            String substring = null;
            // Only the first 7 characters of the phone number are kept in clear, e.g.
            // "13812345678" gives "1381234". A shorter or null number gives null.
            if (line1Number != null && line1Number.length() >= 7) {
                substring = line1Number.substring(0, 7);
            }
            array.put(substring);
            array.put(telephonyManager.getNetworkType());
            array.put(telephonyManager.getPhoneType());
            array.put(telephonyManager.getNetworkOperatorName());
            array.put(telephonyManager.getDeviceSoftwareVersion());
            array.put(telephonyManager.getSimOperatorName());
            array.put(telephonyManager.getSimSerialNumber());
            array.put(null);
            array.put(encryptByPublicKey(context, getMacAddress(context)));
            array.put(getResolution(context));
            array.put("Android");
            array.put(new JSONArray());
            return array.toString();
        }
        catch (Exception ex) {
            Log.d("CNZZ", "Fail to get phone profile!");
            StatsConfig.logException(ex);
            return null;
        }
    }
    
    public static String getPhoneNumber(final Context context) {
        try {
            return ((TelephonyManager)context.getSystemService("phone")).getLine1Number();
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * RSA-encrypts text with the embedded public key and returns single-line Base64. Null input or
     * any failure returns null. The key is decoded and parsed again on every call.
     */
    public static String encryptByPublicKey(final Context context, final String text) {
        if (text == null) {
            return null;
        }
        try {
            final X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decode(getPublicKey(context), Base64.NO_WRAP));
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            final PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
            final Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm() + "/ECB/PKCS1Padding");
            // The plaintext bytes must fit in one padded RSA block (the block less 11 bytes),
            // because a longer input makes doFinal throw and the method return null.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(text.getBytes()), Base64.NO_WRAP);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Base64 text of an X.509-encoded RSA public key, decoded by encryptByPublicKey.
     */
    public static String getPublicKey(final Context context) {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCIi0pJ0xVuOODeRZ8pmGT3KdVB3" + "4b8mfgCY6UbjdmY88o+D+X+8H2Sr8r0g+uWFJKi0w5kc8nOfkYK4ku0N78blTGZeaXtiv" + "el3+77+EOWn6Uf7yhhrUESQ0zRDBapk0cgkO0BwbgS/f7ghfzNkm0wR9IsgNCnW7Y+kGh" + "Hq05gkwIDAQAB";
    }
    
    public static boolean isDebugMode() {
        return false;
    }
    
    public static String getResolution(final Context context) {
        try {
            final DisplayMetrics outMetrics = new DisplayMetrics();
            ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(outMetrics);
            // Width then height in pixels, e.g. 1080 by 1920 gives "1080X1920".
            return new StringBuilder().append(outMetrics.widthPixels).append("X").append(outMetrics.heightPixels).toString();
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public static String getOrientation(final Context context) {
        try {
            final DisplayMetrics outMetrics = new DisplayMetrics();
            ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(outMetrics);
            // A square display counts as landscape because the test is >=.
            if (outMetrics.widthPixels >= outMetrics.heightPixels) {
                return "L";
            }
            return "P";
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Comma-joined type names of every connected network, e.g. "WIFI,mobile". Returns null when
     * none is connected, when the permission is missing or on failure. The permission check reads
     * SessionState.appContext, so ensureInitialized must have run first.
     */
    @SuppressWarnings("deprecation")
	public static String getConnectedNetwork(final Context context) {
        try {
            if (SessionState.appContext.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", SessionState.appContext.getPackageName()) == PackageManager.PERMISSION_DENIED) {
                Log.d("CNZZ", "Don't have permission to access network state!");
                return null;
            }
            final NetworkInfo[] allNetworkInfo = ((ConnectivityManager)context.getSystemService("connectivity")).getAllNetworkInfo();
            final StringBuilder sb = new StringBuilder();
            for (final NetworkInfo networkInfo : allNetworkInfo) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    sb.append(networkInfo.getTypeName()).append(",");
                }
            }
            if (sb.length() == 0) {
                return null;
            }
            // Drops the trailing comma left by the loop.
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Bytes received and sent by this app's UID, as "rx,tx".
     */
    public static String getTrafficStats() {
        try {
            return TrafficStats.getUidRxBytes(android.os.Process.myUid()) + "," + TrafficStats.getUidTxBytes(android.os.Process.myUid());
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Gives "lat,lon" from the last known fix of the best enabled provider. Returns null without a
     * location permission, without a provider or without a fix. Needs SessionState.appContext to be
     * set.
     */
    public static String getLocation() {
        try {
            final Context context = SessionState.appContext;
            final PackageManager packageManager = context.getPackageManager();
            // Either the coarse or the fine location permission is enough.
            if (packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName()) == PackageManager.PERMISSION_DENIED && packageManager.checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
                Log.e("CNZZ", "Don't have permission to read location!");
                return null;
            }
            final LocationManager locationManager = (LocationManager)context.getSystemService("location");
            final Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            final String bestProvider = locationManager.getBestProvider(criteria, true);
            if (bestProvider == null) {
                return null;
            }
            final Location lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
            if (lastKnownLocation == null) {
                return null;
            }
            return lastKnownLocation.getLatitude() + "," + lastKnownLocation.getLongitude();
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public static String getAppKey() {
        return DeviceAgent.appKey;
    }
    
    public static void setAppKey(final String appKey) {
        DeviceAgent.appKey = appKey;
    }
    
    /**
     * Null if the package lookup fails. Needs SessionState.appContext.
     */
    public static String getAppVerion() {
        String versionName = null;
        try {
            final PackageManager packageManager = SessionState.appContext.getPackageManager();
            versionName = packageManager.getPackageInfo(SessionState.appContext.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log.d("CNZZ", "Fail to get app version!");
            StatsConfig.logException(ex);
        }
        return versionName;
    }
    
    public static String getChannelID() {
        return DeviceAgent.channelId;
    }
    
    public static void setChannelID(final String channelId) {
        DeviceAgent.channelId = channelId;
    }
    
    public static String getMacAddress(final Context context) {
        try {
            return ((WifiManager)context.getSystemService("wifi")).getConnectionInfo().getMacAddress();
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Whole hours of the raw UTC offset, ignoring daylight saving. Integer division truncates, so
     * +5:30 gives 5 and -3:30 gives -3.
     */
    public static Integer getTimezone(final Context context) {
        try {
            final Configuration configuration = new Configuration();
            Settings.System.getConfiguration(context.getContentResolver(), configuration);
            final Calendar instance = Calendar.getInstance(configuration.locale);
            if (instance == null) {
                return null;
            }
            final TimeZone timeZone = instance.getTimeZone();
            if (timeZone != null) {
                return timeZone.getRawOffset() / 3600000;
            }
            return null;
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * True only for PERMISSION_GRANTED. Needs SessionState.appContext.
     */
    public static boolean checkPermission(final String permission) {
        if (SessionState.appContext.getPackageManager().checkPermission(permission, SessionState.appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
        	return true;
        }
        return false;
    }
    
    public static boolean internetPermission() {
        return checkPermission("android.permission.INTERNET");
    }
}
