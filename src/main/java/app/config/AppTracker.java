package app.config;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Hands events and screen views to the analytics service; silent while tracking is off
 */

public class AppTracker {
    private static AppTracker instance;
    private final Context context;
    private Tracker tracker;
    private String trackerId;

    private AppTracker(Context context) {
        this.context = context;
    }

    public static synchronized AppTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AppTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void startSession(Activity activity) {
        HashMap<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        hit.put("&cd", activity.getClass().getSimpleName());
        hit.put("&sc", "start");
        send(hit);
    }

    public void trackEvent(String category, String action, String label, long value) {
        HashMap<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        hit.put("&el", label);
        hit.put("&ev", String.valueOf(value));
        send(hit);
    }

    // events of an "apps for you" method (the list's origin) go under the category "Method<n>"
    public void trackEvent(int method, String action, String label, long value) {
        trackEvent("Method" + method, action, label, value);
    }

    private synchronized void send(HashMap<String, String> hit) {
        if (!AppUtils.isTrackingEnabled(context, true)) {
            return;
        }
        String id = AppUtils.trackingId != null ? AppUtils.trackingId : ConfigCache.getInstance(context).getTrackingId();
        if (tracker == null || !id.equals(trackerId)) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(id);
            trackerId = id;
        }
        tracker.send(hit);
    }
}
