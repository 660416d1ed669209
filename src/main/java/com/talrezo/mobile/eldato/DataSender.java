/*
 * Packs pending analytics data into one form-encoded HTTPS POST and applies the server's reply to
 * persisted state. The static send method creates a fresh sender, which loads StatsConfig from
 * preferences. doSend then runs buildPayload, postPayload and handleResponse in that order.
 * payloadFlags records what went into the payload and carries it from buildPayload to
 * handleResponse. handleResponse uses it to decide which schedules to advance and whether the
 * cached event file may be cleared.
 */
package com.talrezo.mobile.eldato;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DataSender
{
    /**
     * Application context copied from SessionState under its class lock; used for the network,
     * timezone and phone lookups.
     */
    private Context context;
    // 0x1: profile sent, 0x2: events sent, 0x4: session data sent
    private int payloadFlags = 0;
    /**
     * Loaded fresh for each sender, so every send sees the latest saved UID and schedule times.
     */
    private StatsConfig profile;
    /**
     * Installed on every connection that postPayload opens, together with the hostname verifier
     * below.
     */
    private X509TrustManager trustManager = new SenderTrustManager(this);
    private HostnameVerifier hostnameVerifier = new SenderHostnameVerifier(this);
    
    public DataSender()
    {
        this.profile = new StatsConfig();
        synchronized (SessionState.class)
        {
            this.context = SessionState.appContext;
        }
    }
    
    /**
     * Static and synchronized on the class, so the retry thread, the exit thread and the timeout
     * check send one at a time. Any exception, including one thrown while constructing the sender,
     * ends as false.
     */
    public static synchronized boolean send(boolean session)
    {
        try
        {
            DataSender sender = new DataSender();
            return sender.doSend(session);
        }
        catch (Exception e)
        {
        }
        return false;
    }
    
    /**
     * Returns true when the server accepted the payload or when there was nothing to send. Returns
     * false on a missing permission, no connected network, an empty reply or a reply that
     * handleResponse rejects.
     */
    private boolean doSend(boolean session)
    {
        if (!DeviceAgent.internetPermission())
        {
            Log.d("CNZZ", "Don't have internet permission!");
            return false;
        }
        if (null == DeviceAgent.getConnectedNetwork(this.context)) {
            return false;
        }
        try
        {
            this.payloadFlags = 0;
            String payload;
            // A null payload means there is no app key or nothing worth sending; this counts as
            // success, so the retry thread stops.
            if ((payload = buildPayload(session)) == null) {
                return true;
            }
            // The payload is already URL-encoded, so it can be used as the value of the single
            // form field Msg without further escaping.
            payload = "Msg=".concat(String.valueOf(payload));
            String respond = postPayload(payload, session);
            Log.i("CNZZ", "respond: " + respond);
            if (respond == null) {
                return false;
            }
            if (!handleResponse(respond)) {
                return false;
            }
            Log.d("CNZZ", "Sent statistic data successfully!");
            return true;
        }
        catch (Exception e)
        {
            StatsConfig.logException(e);
        }
        return false;
    }
    
    /**
     * Payload flow: JSON → deflate → Base64 with NO_WRAP (no line breaks) → URL-encoded,
     * ready to follow "Msg=".
     */
    private String buildPayload(boolean session)
    {
        try
        {
            // UID from the last server reply; zero or less means none has been assigned yet, and
            // that alone triggers a profile section.
            int UID = this.profile.getUid();
            JSONObject result = new JSONObject();
            result.put("UID", UID);
            result.put("SDKVER", "0.6.5");
            String appKey = DeviceAgent.getAppKey();
            if (appKey == null)
            {
                Log.d("CNZZ", "Error: Fail to get app key!");
                return null;
            }
            result.put("APPKEY", appKey);
            result.put("APPVER", DeviceAgent.getAppVerion());
            
            // A missing channel id falls back to cnzz, while a missing app key aborts the payload.
            String channelId = DeviceAgent.getChannelID();
            if (channelId == null)
            {
                Log.d("CNZZ", "Error: Fail to get channel id , set default id:cnzz ");
                 channelId = "cnzz";
            }
            result.put("CHANNELID", channelId);
           // The timezone falls back to 8 when the lookup returns null.
           Integer ts=DeviceAgent.getTimezone(this.context);
            if (ts == null) {
            	ts=8;
            }
            result.put("TIMEZONE", ts);
            String profileData = null;
            // The profile is added when any trigger holds and phone info is available. The
            // triggers are: no UID yet, the profile schedule has elapsed, or the app version or
            // phone number differs from the recorded one. Because of short-circuit evaluation,
            // getPhoneInfo runs only after a trigger holds.
            if (((UID <= 0) 
                    || (this.profile.getProfileSendTime() < System.currentTimeMillis()) 
                    || (this.profile.isVersionChanged())
                    || (this.profile.isPhoneNumberChanged())
                    )
                    && 
                    ((profileData = DeviceAgent.getPhoneInfo(this.context)) != null))
            {
                result.put("Profile", profileData);
                this.payloadFlags |= 0x1;
            }
            // Events go out on every session send; otherwise they go out only once eventSendTime
            // has passed.
            if (session || (this.profile.getEventSendTime() < System.currentTimeMillis()))
            {
                JSONArray eventArray = EventCache.loadSendFile();
                if (eventArray != null)
                {
                    // Normally the last session array is appended to the cached events. A
                    // just-recorded session end is consumed here instead, so the flag is acted on
                    // once.
                    if (!SessionState.sessionEndPending) {
                        eventArray.put(EventCache.lastSessionArray);
                    } else {
                        SessionState.sessionEndPending = false;
                    }
                    result.put("Events", eventArray);
                    this.payloadFlags |= 0x2;
                }
                else
                {
                    // With no cached file, only the last session array is sent and bit 0x2 stays
                    // clear, so handleResponse will not clear the event file.
                    JSONArray eventArray2 = new JSONArray();
                    eventArray2.put(EventCache.lastSessionArray);
                    result.put("Events", eventArray2);
                }
            }
            synchronized (SessionState.class)
            {
                // Encoding happens only if something was flagged, or if a session is active while
                // sendingInProgress is false. In the second case bit 0x4 is set, so a non-null
                // return always comes with nonzero payloadFlags.
                if ((this.payloadFlags != 0) || ((SessionState.sessionActive) && (!SessionState.sendingInProgress)))
                {
                    if ((SessionState.sessionActive) && (!SessionState.sendingInProgress)) {
                        this.payloadFlags |= 0x4;
                    }
                    String jsonStr = result.toString();
                    byte[] jsonBytes = jsonStr.getBytes();
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DeflaterOutputStream defStream = new DeflaterOutputStream(byteStream);
                    defStream.write(jsonBytes);
                    // finish flushes the remaining deflate output into byteStream. Closing a
                    // ByteArrayOutputStream has no effect, so toByteArray still returns the full
                    // compressed data.
                    defStream.finish();
                    byteStream.close();
                    byte[] compressed = byteStream.toByteArray();
                    defStream.close();
                    // NO_WRAP keeps the Base64 text on one line. URL encoding escapes +, / and =,
                    // which a form decoder would otherwise alter.
                    return URLEncoder.encode(Base64.encodeToString(compressed, Base64.NO_WRAP), "UTF-8");
                }
            }
        }
        catch (Exception e)
        {
            StatsConfig.logException(e);
        }
        return null;
    }
    
    /**
     * Returns the whole response body with line breaks removed, or null when nothing was read. I/O
     * errors are dropped silently; other failures are printed only in debug mode.
     */
    private String postPayload(String content, boolean isSession)
    {
        StringBuilder result = new StringBuilder();
        URL url = null;
        HttpsURLConnection conn = null;
        try
        {
            // After URL encoding the content is ASCII, so its byte count matches Content-Length
            // whatever the default charset is.
            byte[] bytes = content.getBytes();
            // The eldato.collector.url system property overrides the default collector URL.
            url = new URL(System.getProperty("eldato.collector.url", "https://collector.example"));
            conn = (HttpsURLConnection)url.openConnection();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A TLS context built with this sender's trust manager replaces the connection's
            // default socket factory.
            sslContext.init(null, new TrustManager[] { this.trustManager }, null);
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
            conn.setHostnameVerifier(this.hostnameVerifier);
            
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
            // Session sends use short timeouts (1 s connect, 2 s read); other sends allow 5 s and
            // 10 s.
            if (isSession)
            {
                conn.setReadTimeout(2000);
                conn.setConnectTimeout(1000);
            }
            else
            {
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(5000);
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.connect();
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.flush();
            out.close();
            String readLine = "";
            // Lines are appended without separators, which suits a single JSON object reply. The
            // reader buffer holds 500 × 1024 = 512000 chars.
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()), 500 * 1024);
            while ((readLine = in.readLine()) != null) {
                result.append(readLine);
            }
            in.close();
        }
        catch (MalformedURLException e)
        {
            StatsConfig.logException(e);
        }
        catch (IOException e)
        {
        }
        catch (Exception e)
        {
            StatsConfig.logException(e);
        }
        if (result.length() == 0) {
            return null;
        }
        return result.toString();
    }
    
    /**
     * Fails when nothing was flagged, or when the reply is not JSON or lacks an integer UID
     * (getInt throws JSONException). Otherwise it stores the UID, advances the schedules for what
     * was sent and saves; payloadFlags is reset in every case.
     */
    private boolean handleResponse(String response)
    {
        JSONObject obj = null;
        if (this.payloadFlags == 0)
        {
            Log.d("CNZZ", "Send Data Status Error!");
            return false;
        }
        try
        {
            obj = new JSONObject(response);
            
            int UID = obj.getInt("UID");
            int errorno = -1;
            // errorno stays -1 when ERROR is absent. Values 1 and 2 keep the event file, so those
            // events are sent again later.
            if (obj.has("ERROR"))
            {
                errorno = obj.getInt("ERROR");
                Log.d("CNZZ", "ERROR!" + errorno);
            }
            this.profile.setUid(UID);
            // After a profile send, the current version and phone number become the baseline for
            // the change checks, and the next periodic profile send is scheduled.
            if ((this.payloadFlags & 0x1) != 0)
            {
                this.profile.recordAppVersion();
                this.profile.recordPhoneNumber();
                this.profile.scheduleProfileSend();
            }
            if (((this.payloadFlags & 0x2) != 0) && (errorno != 1) && (errorno != 2))
            {
                EventCache.clearSendFile();
                this.profile.markEventSent();
            }
            // One commit writes the UID together with any schedules advanced above.
            this.profile.save();
            synchronized (SessionState.class)
            {
                // Marks the active session as sent and logs a single SENT_DATA event.
                // ExitSendThread or a session timeout clears the flag again.
                if ((SessionState.sessionActive) && (!SessionState.sendingInProgress))
                {
                    SessionState.sendingInProgress = true;
                    StatsConfig.logEvent(this.context, Constants.EventType.SENT_DATA, "SendDataEvent", 0);
                }
            }
        }
        catch (JSONException e)
        {
            Log.d("CNZZ", "Fail to parse respond!");
            StatsConfig.logException(e);
            return false;
        }
        finally
        {
            this.payloadFlags = 0;
        }
        return true;
    }
}
