package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rennenia.applib.activity.AlertActivity;
import com.rennenia.kidspuzzlesanimals.AudioService;

import java.util.List;

/**
 * The library's shared helpers: one preferences file, network state, purchase and tracking flags,
 * and the AlertActivity screens (started with the byte extra "TYPE")
 */

public class AppUtils {
    private static final byte ALERT_NONE = 0x7F;
    private static Context appContext;
    private static byte alertState = ALERT_NONE;
    static String trackingId;

    public static SharedPreferences getPreferences(Context context) {
        if (appContext == null) {
            initialize(context);
        }
        return context.getSharedPreferences("APPLIB_PREFS", Context.MODE_PRIVATE);
    }

    public static boolean isInitialized(Context context) {
        return appContext != null;
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static List<ApplicationInfo> getInstalledApplications(Context context, int flags) {
        return context.getPackageManager().getInstalledApplications(flags);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    // false once saveBoolean(key, false) was stored, else true on every n-th call
    public static boolean checkTrigger(Context context, String key, int n) {
        SharedPreferences prefs = getPreferences(context);
        if (!prefs.getBoolean(key, true)) {
            return false;
        }
        int count = prefs.getInt(key + "_count", 0) + 1;
        prefs.edit().putInt(key + "_count", count).apply();
        return count % n == 0;
    }

    private static Intent alertIntent(Context context, int type) {
        alertState = (byte) type;
        Intent intent = new Intent(context, AlertActivity.class).putExtra("TYPE", (byte) type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void putLink(Intent intent, String extra, String link) {
        if (link != null && !link.equals("nolink")) {
            intent.putExtra(extra, link);
        }
    }

    public static void showOfflineAlert(Context context) {
        context.startActivity(alertIntent(context, 8));
    }

    public static void showPlayServicesDialog(Activity activity, boolean mandatory) {
        activity.startActivity(alertIntent(activity, mandatory ? 5 : 4));
    }

    public static void share(Activity activity, String appName, String googleLink, String samsungLink, String appStoreLink,
                             String windowsPhoneLink) {
        Intent intent = alertIntent(activity, 6).putExtra("share_app_name", appName);
        putLink(intent, "share_google_app_link", googleLink);
        putLink(intent, "share_samsung_app_link", samsungLink);
        putLink(intent, "share_appstore_app_link", appStoreLink);
        putLink(intent, "share_windowsphone_link", windowsPhoneLink);
        activity.startActivity(intent);
    }

    // the rate-us screen; label, promo link and help e-mail are not shown by it
    public static void showAbout(Activity activity, String label, String marketLink, String promoLink, String helpEmail) {
        activity.startActivity(alertIntent(activity, 0).putExtra(AlertActivity.EXTRA_APP_LINK, marketLink)
                .putExtra(AlertActivity.EXTRA_APP_ICON, activity.getApplicationInfo().icon)
                .putExtra(AlertActivity.EXTRA_FINISH_AFTER, false));
    }

    // due once: while the rate-us screen was never shown
    public static void showRatePrompt(Context context, String trackingId) {
        if (getPreferences(context).getBoolean("RATE_US_SHOWN", false)) {
            return;
        }
        getPreferences(context).edit().putBoolean("RATE_US_SHOWN", true).apply();
        setTrackingId(trackingId);
        context.startActivity(alertIntent(context, 0).putExtra(AlertActivity.EXTRA_APP_LINK, ConfigCache.getInstance(context).getMarketLink())
                .putExtra(AlertActivity.EXTRA_FINISH_AFTER, false));
    }

    // 1: rated (Rate or No pressed), 0: Later
    public static void setRateUsState(Context context, int state) {
        getPreferences(context).edit().putInt("RATE_US_STATE", state).apply();
        String action = state == 1 ? "broadcast_rate_us_rated_clicked" : "broadcast_rate_us_cancel_clicked";
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }

    public static void setAlertState(byte state) {
        alertState = state;
    }

    // an alert screen went away while the user leaves the app: stop the music
    public static void onAlertClosed() {
        if (alertState != ALERT_NONE) {
            stopSound();
        }
    }

    public static void stopSound() {
        if (appContext != null) {
            appContext.stopService(new Intent(appContext, AudioService.class));
        }
    }

    public static void setTrackingId(String id) {
        trackingId = id;
    }

    public static boolean isTrackingEnabled(Context context, boolean def) {
        return getPreferences(context).getBoolean("APP_TRACKING_ENABLED", def);
    }

    public static void setTrackingEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("APP_TRACKING_ENABLED", enabled).apply();
    }

    public static boolean isPremium(Context context) {
        return getPreferences(context).getBoolean("APP_PREMIUM", false);
    }

    public static void setPremium(Context context, boolean owned) {
        getPreferences(context).edit().putBoolean("APP_PREMIUM", owned).apply();
    }

    public static void setPaidOwned(Context context, boolean owned) {
        getPreferences(context).edit().putBoolean("APP_PAID_OWNED", owned).apply();
    }

    public static void setPromoOwned(Context context, boolean owned) {
        getPreferences(context).edit().putBoolean("APP_PROMO_OWNED", owned).apply();
    }

    // the premium purchase is settled: the Samsung inventory need not be asked
    public static boolean isPurchaseDue(Context context) {
        return isPremium(context);
    }

    public static boolean isPurchaseChecked(Context context) {
        return getPreferences(context).getBoolean("APP_PURCHASE_CHECKED", false);
    }

    public static void setPurchaseChecked(Context context, boolean checked) {
        getPreferences(context).edit().putBoolean("APP_PURCHASE_CHECKED", checked).apply();
    }

    // the +1 button is live once the games sign-in succeeded (BaseActivity stores it)
    public static boolean isGplusEnabled(Context context) {
        return getPreferences(context).getBoolean("GooglePlusLoggedIN", false);
    }
}
