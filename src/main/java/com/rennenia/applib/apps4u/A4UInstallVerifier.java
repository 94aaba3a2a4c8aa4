/*
 * Checks whether an app promoted by this one gets installed, and reports the outcome.
 * scheduleVerify either tracks an immediate already-installed event, or sets a one-shot alarm
 * three minutes out that delivers this receiver the target package, the method and the sender
 * package. onReceive accepts only intents whose sender package matches this app. An installed
 * target is logged locally, tracked and pushed to the server, while a missing one gets a single
 * retry seven minutes later before a final not-installed event. Server reporting requires feature
 * bit 1 and a stored method of 0 or more.
 */
package com.rennenia.applib.apps4u;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.res.core.net.HttpHelper;
import app.config.AppTracker;
import app.config.AppUtils;

import com.rennenia.applib.recom.ActionReport;
import com.rennenia.applib.recom.ActionReportTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A4UInstallVerifier extends BroadcastReceiver {
    private SharedPreferences prefs = null;
    /**
     * Mask tested against the Feat preference; with value 1 it checks only the lowest bit, which
     * the default 14 lacks.
     */
    private int featureMask = 1; // for verify install feature
    /**
     * -5 means not yet loaded; it differs from the preference default of -1, so a stored -1 is not
     * reread on each call.
     */
    private int cachedMethod = -5;

    private SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = AppUtils.getPreferences( context);
        }
        return prefs;
    }

    /**
     * Logs the action in the local database and, when online, uploads all pending actions on a
     * pool thread; nothing happens unless verification is enabled and the stored method is 0 or
     * more.
     */
    private void reportEvent(Context context, AppTracker tracker, int methodId, String action, String packageName) {
        if (isVerifyEnabled(context) && getMethod( context) >= 0 ) {
            if (tracker != null) {
                tracker.trackEvent(methodId, action, packageName, 1L);
            }

            AppQueries.logAction( context, methodId, action, packageName);

            if (AppUtils.isOnline(context)) {
                AsyncTask.execute(new Runnable() { // onReceive runs on the main thread, which allows no network calls
                    @Override
                    public void run() {
                        sendReport(context);
                    }
                });
            }
        }
    }

    static public void scheduleVerify(Context context, String packageName, String method) {
        if (isPackageInstalled(context, packageName)) {
            // METHOD_FA4U maps to the FrontApps4You category and any other method to Apps4You.
            method = method.equals("METHOD_FA4U") ? "FrontApps4You" : "Apps4You";
            logMessage( "installed" + packageName);
            AppTracker.getInstance(context).trackEvent(method, "already installed", packageName, 1L);
        } else {
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, A4UInstallVerifier.class);
            intent.putExtra("APP_PACKAGE", packageName.toLowerCase());
            intent.putExtra("AD_METHOD", method);
            intent.putExtra("SND_PKG", context.getPackageName());
            intent.putExtra("FIRST_TIME", "FIRST_TIME");
            // FLAG_ONE_SHOT lets this pending intent fire only once.
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    (int) System.currentTimeMillis() / 1000, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            // RTC_WAKEUP fires at wall-clock time now plus 180000 ms (3 minutes) and wakes the
            // device if needed.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + 3 * 60 * 1000, sender);
        }
    }

    private static void logMessage( String msg) {
        // no-op
    }

    /**
     * Only user-installed apps count: entries flagged as system or updated system apps are
     * skipped, and the name must match exactly, case included.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        List<ApplicationInfo> packages = AppUtils.getInstalledApplications(context, PackageManager.GET_META_DATA);
        for (ApplicationInfo appInfo : packages) {
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                    if (appInfo.packageName
                            .equals(packageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private int getMethod( Context context) {
        if ( cachedMethod == -5) {
            // Read once per receiver instance; the missing-value -1 makes reportEvent skip
            // reporting.
            cachedMethod = getPrefs( context).getInt( "APPSFORYOUMETHOD", -1);
        }
        return cachedMethod;
    }

    private boolean isVerifyEnabled(Context context) {
        int cfg = getPrefs(context).getInt("Feat", 14);
        return (cfg & featureMask) == featureMask;
    }

    private static String userAgent = "APPLIB/APPS 4 YOU";

    /**
     * Uploads every locally logged action as {report:{actions:[{Method,Action,Package}]}} in a
     * POST field that is also named report; with no pending actions the report object is sent
     * empty. Only a response whose result is 1 clears the local log, so a failed upload leaves the
     * actions for the next call. This does network I/O and must stay off the main thread.
     */
    private void sendReport(Context context) {
        ActionReport[] reports = AppQueries.getActionReports( context);
        try {
            JSONObject root = new JSONObject();
            JSONObject report = new JSONObject();
            JSONArray actions = new JSONArray();
            if (reports != null
                    && reports.length > 0) {
                for (ActionReport rep : reports) {
                    JSONObject cReport = new JSONObject();
                    cReport.put("Method", rep.method);
                    cReport.put("Action", rep.action);
                    cReport.put("Package", rep.packageName);
                    actions.put(cReport);
                }

                report.put("actions", actions);
            }

            root.put(TAG_REPORT, report);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TAG_REPORT,
                    root.toString());

            InputStream stream = HttpHelper.postStream( "https://api.service.example/mobile/action_report.php",
                    userAgent,
                    params);
            if (stream != null) {

                // The response is read line by line as ISO-8859-1 and joined back together before
                // JSON parsing.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(stream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } finally {
                    stream.close();
                }
                JSONObject jo = new JSONObject(sb.toString());
                if (jo.has("result")) {
                    if (jo.getInt("result") == 1) { // success
                        AppQueries.clearActionReports( context);
                    }
                }
            }
        } catch (JSONException jx) {
            jx.printStackTrace();
        } catch (UnsupportedEncodingException uex) {
            uex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("APP_PACKAGE");
        String method = intent.getStringExtra("AD_METHOD");
        String sndPkg = intent.getStringExtra("SND_PKG");
        String currentPkg = context.getPackageName();
        // Intents missing any extra, or sent for another package, are ignored.
        if (packageName != null && method != null && sndPkg != null && sndPkg.equals(currentPkg)) {
            if ( packageName.length() > 1) { // check if package name was send
                String eventCategory = method.equals("METHOD_FA4U") ? "FrontApps4You" : "Apps4You";
                AppTracker tracker = AppTracker.getInstance(context);
                if (isPackageInstalled(context, packageName)) {
                    // The local log and the report use the stored method id, not the intent's
                    // method string.
                    reportEvent(context, tracker, getMethod( context), "INSTALLED", "" + packageName);
                    logMessage( "installed" + packageName);
                    tracker.trackEvent(eventCategory, "installed", packageName, 1L);
                    if ( isVerifyEnabled( context)) {
                        if ( AppUtils.isOnline( context)) {
                            // A second upload path through ActionReportTask, also limited to
                            // enabled verification and an available connection.
                            ActionReportTask reportTask = new ActionReportTask( context);
                            reportTask.reportActions();
                        }

                    }
                } else {
                    String firstTime = intent.getStringExtra("FIRST_TIME");
                    // Only the first alarm reschedules; the retry carries FIRST_TIME set to NOT,
                    // so a second miss ends with the not-installed event. Checks thus happen 3 and
                    // 10 minutes after scheduling.
                    if (firstTime != null && firstTime.equals("FIRST_TIME")) {
                        AlarmManager alarmManager = (AlarmManager) context
                                .getSystemService(Context.ALARM_SERVICE);
                        Intent i = new Intent(context, A4UInstallVerifier.class);
                        i.putExtra("APP_PACKAGE", packageName);
                        i.putExtra("AD_METHOD", method);
                        i.putExtra("SND_PKG", sndPkg);
                        i.putExtra("FIRST_TIME", "NOT");
                        PendingIntent sender = PendingIntent
                                .getBroadcast(context, (int) System
                                                .currentTimeMillis() / 1000, i,
                                        PendingIntent.FLAG_ONE_SHOT);
                        // 7 * 60 * 1000 = 420000 ms after this check.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                                + 7 * 60 * 1000, sender);

                    } else {
                        logMessage( "not installed" + packageName);
                        tracker.trackEvent(eventCategory, "not installed", packageName, 1L);
                    }
                }
            }
        }
    }

    /**
     * Used both as the JSON root key and as the POST parameter name in sendReport.
     */
    private static final String TAG_REPORT = "report";
}
