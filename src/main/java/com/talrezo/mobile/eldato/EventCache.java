package com.talrezo.mobile.eldato;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event storage in app-private files. Each session gets one "CNZZEvents_<sessionStartTime>" file
 * holding one JSON array per line, and "CNZZSendEvents" holds the batch being sent. All file
 * access holds the EventCache class lock.
 */
class EventCache
{
    static JSONArray lastSessionArray;
    
    /**
     * Appends one event line to the current session's file. Null is ignored.
     */
    public static void appendEvent(String event) {
        if (event == null) {
            return;
        }
        final String prefix = "CNZZEvents";
        synchronized (EventCache.class) {
            final File filesDir = SessionState.appContext.getFilesDir();
            final String[] list = filesDir.list(new PrefixFileFilter(prefix));
            // Sorting by name orders files by start time while the millisecond timestamps have
            // equal digit counts. With 100 or more files, the oldest is deleted before writing.
            if (list != null && list.length != 0) {
                Arrays.sort(list);
                if (list.length >= 100) {
                    SessionState.appContext.deleteFile(list[0]);
                }
            }
            final String fileName = prefix + "_" + SessionState.sessionStartTime;
            // The first write of a session puts the SESSION_START record on the line before the
            // event.
            if (!SessionState.appContext.getFileStreamPath(fileName).exists()) {
                event = buildSessionStart() + "\n" + event;
            }
            try {
                FileOutputStream openFileOutput = null;
                try {
                    openFileOutput = SessionState.appContext.openFileOutput(fileName, Context.MODE_APPEND);
                    openFileOutput.write(event.getBytes());
                    openFileOutput.write('\n');
                }
                catch (IOException ex) {
                    Log.d("CNZZ", "Can't write file!");
                    StatsConfig.logException(ex);
                }
                finally {
                    if (openFileOutput != null) {
                        openFileOutput.close();
                    }
                }
            }
            catch (IOException ex2) {
                StatsConfig.logException(ex2);
            }
        }
    }
    
    /**
     * Also keeps the record in lastSessionArray. The "Loc" and "Net" values may be null.
     */
    private static String buildSessionStart() {
        final JSONArray jsonArray = new JSONArray();
        jsonArray.put(Constants.EventType.SESSION_START.getID());
        jsonArray.put("SessionStartEvent");
        jsonArray.put(SessionState.sessionStartTime);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Loc", DeviceAgent.getLocation());
            jsonObject.put("Net", DeviceAgent.getConnectedNetwork(SessionState.appContext));
        }
        catch (JSONException ex) {
            StatsConfig.logException(ex);
        }
        jsonArray.put(jsonObject);
        EventCache.lastSessionArray = jsonArray;
        return jsonArray.toString();
    }
    
    /**
     * Returns the pending send batch, building it from finished session files if CNZZSendEvents is
     * absent. Once that file exists, every call returns it again until clearSendFile deletes it.
     * Returns null when there is nothing to send or reading fails.
     */
    public static JSONArray loadSendFile() {
        final String prefix = "CNZZSendEvents";
        final String prefix2 = "CNZZEvents";
        synchronized (EventCache.class) {
            if (!SessionState.appContext.getFileStreamPath(prefix).exists()) {
                return prepareSendFile(prefix, prefix2);
            }
            try {
                FileInputStream openFileInput = null;
                try {
                    openFileInput = SessionState.appContext.openFileInput(prefix);
                    final byte[] array = new byte[openFileInput.available()];
                    openFileInput.read(array);
                    try {
                        return new JSONArray(new String(array));
                    }
                    catch (JSONException ex) {
                        Log.d("CNZZ", ex.toString());
                        return null;
                    }
                }
                catch (IOException ex2) {
                    Log.d("CNZZ", "Fail to read " + prefix + ".");
                    StatsConfig.logException(ex2);
                    return null;
                }
                finally {
                    openFileInput.close();
                }
            }
            catch (Exception ex3) {
                StatsConfig.logException(ex3);
                return null;
            }
        }
    }
    
    /**
     * Merges finished session files, oldest first, into one array and writes it to sendFileName.
     * Every file that is opened is deleted afterwards, whether or not reading succeeded.
     */
    private static JSONArray prepareSendFile(final String sendFileName, final String eventPrefix) {
        final File filesDir = SessionState.appContext.getFilesDir();
        final String[] list = filesDir.list(new PrefixFileFilter(eventPrefix));
        if (list != null && list.length != 0) {
            Arrays.sort(list);
            long totalLength = 0L;
            final JSONArray jsonArray = new JSONArray();
            int i = 0;
            while (i < list.length) {
                final String fileName = list[i];
                final String[] split = fileName.split("_");
                // A name without exactly one "_" is deleted and the whole merge returns null.
                // Files merged earlier in this pass are already deleted and are not written out.
                if (split.length != 2) {
                    Log.d("CNZZ", "Read cache file error!");
                    SessionState.appContext.deleteFile(fileName);
                    return null;
                }
                // 当前会话的缓存文件不发送
                if (Long.parseLong(split[1]) == SessionState.sessionStartTime) {
                    break;
                }
                try {
                    FileInputStream fileInputStream = null;
                    try {
                        final File fileStreamPath = SessionState.appContext.getFileStreamPath(fileName);
                        final long length = fileStreamPath.length();
                        // 573440 bytes is 560 KiB. A single larger file is deleted unread. When
                        // the running total would exceed the limit, merging stops and that file is
                        // kept for the next call.
                        if (length > 573440L) {
                            Log.d("CNZZ", "File size is " + length + "byte! Too Large to delete");
                            SessionState.appContext.deleteFile(fileName);
                            ++i;
                            continue;
                        }
                        if ((totalLength += length) > 573440L) {
                            Log.d("CNZZ", "Sendfile beyond the limit!");
                            break;
                        }
                        fileInputStream = SessionState.appContext.openFileInput(fileName);
                        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                        String line = null;
                        int lineCount = 0;
                        while ((line = bufferedReader.readLine()) != null) {
                            ++lineCount;
                            JSONArray record;
                            try {
                                // Lines that do not parse as JSON arrays are dropped.
                                record = new JSONArray(line);
                            }
                            catch (JSONException ex3) {
                                record = null;
                            }
                            if (record != null) {
                                jsonArray.put(record);
                            }
                            if (lineCount % 10 == 0) {
                                System.gc();
                            }
                        }
                    }
                    catch (Exception ex2) {
                        Log.d("CNZZ", "Fail to read " + fileName + ".");
                        StatsConfig.logException(ex2);
                    }
                    finally {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        System.gc();
                    }
                }
                catch (Exception ex) {
                    StatsConfig.logException(ex);
                }
                if (SessionState.appContext.getFileStreamPath(fileName).exists()) {
                    SessionState.appContext.deleteFile(fileName);
                }
                ++i;
            }
            // Nothing is written when no records were read.
            if (jsonArray.length() <= 0) {
                return null;
            }
            try {
                FileOutputStream openFileOutput = null;
                try {
                    // MODE_PRIVATE replaces any existing file.
                    openFileOutput = SessionState.appContext.openFileOutput(sendFileName, Context.MODE_PRIVATE);
                    openFileOutput.write(jsonArray.toString().getBytes());
                    openFileOutput.flush();
                }
                catch (IOException ex4) {
                    Log.d("CNZZ", "Write " + sendFileName + " error!");
                    StatsConfig.logException(ex4);
                }
                finally {
                    openFileOutput.close();
                    System.gc();
                }
            }
            catch (Exception ex5) {
                StatsConfig.logException(ex5);
            }
            return jsonArray;
        }
        return null;
    }
    
    /**
     * Deleting the batch makes the next loadSendFile build a new one from session files.
     */
    public static void clearSendFile() {
        final String prefix = "CNZZSendEvents";
        synchronized (EventCache.class) {
            final File fileStreamPath = SessionState.appContext.getFileStreamPath(prefix);
            if (fileStreamPath.exists()) {
                SessionState.appContext.deleteFile(prefix);
            }
        }
    }
}
