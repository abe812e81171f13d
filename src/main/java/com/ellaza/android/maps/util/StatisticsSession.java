/*
 * Tracks app usage sessions in SharedPreferences and stores the fields of a JSON config string.
 * startSession must come before endSession, and both must get the same Context instance.
 * startSession either opens a new session, reporting the previous one first, or extends the
 * current one. endSession adds the elapsed time to the totals, and logCustomEvent forwards events
 * through MapbarStatistic.
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ellaza.android.statistics.MapbarStatistic;

import java.util.Iterator;

import org.json.JSONObject;

public class StatisticsSession extends TrackerBase{
    /**
     * Static, so every instance shares the Context from the latest startSession; endSession
     * compares against it by identity.
     */
    private static Context appContext;
    
    /**
     * lct, rp and ops are each read in their own try, so a bad field skips only itself. For
     * example, {"rp":2,"ops":{"k":"v"}} stores Mapbar_net_report_policy = 2 and k = "v". Text that
     * is not JSON changes nothing.
     */
    public static void saveOnlineConfig(Context context, String configStr) {
        SharedPreferences settings = getOnlineConfigPreferences(context);
        synchronized (MapbarStatistic.saveOnlineConfigMutex) {
            try {
                JSONObject jsonObject = new JSONObject(configStr);
                try {
                    if (jsonObject.has("lct")) {
                        settings.edit().putString("lct", jsonObject.getString("lct")).commit();
                    }
                } catch (Exception e) {
                    if (MapbarStatistic.testMode) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (jsonObject.has("rp")) {
                        settings.edit().putInt("Mapbar_net_report_policy", jsonObject.getInt("rp")).commit();
                    }
                } catch (Exception e) {
                    if (MapbarStatistic.testMode) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (jsonObject.has("ops")) {
                        // ops is read as text and parsed again, so it may be a nested object or a
                        // string holding one; each value is stored as a string under its own key,
                        // all in one commit.
                        JSONObject params = new JSONObject(jsonObject.getString("ops"));
                        Iterator iterator = params.keys();
                        SharedPreferences.Editor editor = settings.edit();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            String value = params.getString(key);
                            editor.putString(key, value);
                        }
                        editor.commit();
                        Log.i("MapbarStatistic", "get online setting params: " + params);
                    }
                } catch (Exception e) {
                    if (MapbarStatistic.testMode) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception exception) {
                if (MapbarStatistic.testMode) {
                    Log.i("MapbarStatistic", "not json string");
                }
            }
        }
    }
    
    final synchronized void startSession(Context context, String appkey) {
        appContext = context;
        SharedPreferences settings = getSessionPreferences(context);
        if(settings != null) {
            // end_millis is -1 when the key is missing or while a session is open, and now minus
            // -1 exceeds the window, so both cases start a new session.
            long lastLeaveMillis = settings.getLong("end_millis", -1);
            // 30-second window: a session ended at T and resumed at T+20000 ms is extended, while
            // one resumed at T+31000 ms starts anew.
            boolean bIsNewSession = (System.currentTimeMillis() - lastLeaveMillis > 30000L);
    
            if (bIsNewSession) {
                // Called before the keys are reset, while settings still hold the previous
                // session's values.
                MapbarStatistic.getInstance().emitLastEndSessionReport(context, settings);
    
                long startMillis = System.currentTimeMillis();
    
                StringBuilder builder = new StringBuilder();
                // The session id is the start time, app key and device id concatenated with no
                // separator.
                builder.append(startMillis).append(appkey).append(DeviceUtils.getDeviceId(context));
                String sessionId = builder.toString();
    
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("appkey", appkey);
                editor.putString("sid", sessionId);
                editor.putLong("start_millis", startMillis);
                editor.putLong("end_millis", -1);
                editor.putLong("dt", 0);
                editor.putString("atvs", "");
                editor.commit();
                // Called after the commit, so the report sees the new sid and the zeroed totals.
                MapbarStatistic.getInstance().emitNewSessionReport(context, settings);
    
                if (MapbarStatistic.testMode) {
                    Log.i("MapbarStatistic", "Start new session: " + sessionId);
                }
            } else {
                // Extending keeps sid, dt and atvs and only restarts the clock.
                long sessionMillis = System.currentTimeMillis();
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("start_millis", sessionMillis);
                editor.putLong("end_millis", -1);
                editor.commit();
                String sessionId = settings.getString("sid", null);
                if (MapbarStatistic.testMode) {
                    Log.i("MapbarStatistic", "Extend current session: " + sessionId);
                }
            }
        }
    }
    
    final synchronized void logCustomEvent(Context context, String eventId, String eventLabel, int duration) {
        SharedPreferences settings = getSessionPreferences(context);
        if(settings != null) {
            MapbarStatistic.getInstance().emitCustomLogReport(context, settings, eventId, eventLabel, duration);
        }
    }
    
    
    final synchronized void endSession(Context context) {
        // A Context instance other than the one given to startSession only logs, in test mode, and
        // records nothing.
        if(appContext != context) {
            if(MapbarStatistic.testMode) {
                Log.e("MapbarStatistic", "onPause() called without context from corresponding onResume()");
            }
        } else {
            appContext = context;
            SharedPreferences settings = getSessionPreferences(context);
            if(settings != null) {
                long startMillis = settings.getLong("start_millis", -1);
                // start_millis is reset to -1 below, so a second endSession without a new
                // startSession lands here.
                if(startMillis == -1) {
                    if(MapbarStatistic.testMode) {
                        Log.e("MapbarStatistic", "onEndSession called before onStartSession");
                    }
                } else {
                    long endMillis = System.currentTimeMillis();
                    long pastAccumulatedDuration = settings.getLong("dt", 0);
    
    
                    SharedPreferences.Editor editor = settings.edit();
                    // Counts only the time since the last startSession; dt keeps the running
                    // total, so a 5000 ms stretch with dt 3000 stores dt 8000.
                    long sessionDuration = endMillis - startMillis;
                    String strAtvs = settings.getString("atvs","");
                    String strClassName = context.getClass().getName();
                    if (!"".equals(strAtvs)) {
                        strAtvs = strAtvs + ";";
                    }
                    // Appends "[class,duration]" with ";" between entries, e.g.
                    // "[com.example.A,5000];[com.example.B,3000]".
                    strAtvs = strAtvs + "[" + strClassName + "," + sessionDuration + "]";
                    editor.remove("atvs");
                    editor.putString("atvs",strAtvs);
    
                    editor.putLong("start_millis", -1);
                    // The next startSession measures its 30-second window from this end_millis.
                    editor.putLong("end_millis", endMillis);
                    editor.putLong("dt", sessionDuration + pastAccumulatedDuration);
    
                    editor.commit();
    
                }
            }
        }
    }
}
