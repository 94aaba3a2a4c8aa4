package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Keeps the application-wide state in step with the activities: the newest
 * activity, and the configuration (locale) the application's resources use.
 */
public class AppHelper {
    private static WeakReference<Activity> currentActivity;

    // called from the activity's constructor: its context is not attached yet
    public static void init(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    public static void updateConfiguration(Application application, Configuration configuration) {
        Locale.setDefault(configuration.locale);
        application.getResources().updateConfiguration(configuration, application.getResources().getDisplayMetrics());
        // the newest activity follows too, once attached (getApplication() is set on attach)
        Activity activity = currentActivity == null ? null : currentActivity.get();
        if (activity != null && activity.getApplication() == application && !activity.isFinishing())
            activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }
}
