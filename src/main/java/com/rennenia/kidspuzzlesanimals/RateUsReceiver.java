/*
 * Reacts to rate-us dialog broadcasts by refreshing the start screen menu. Cancel only refreshes,
 * rated and low-rate first clear the RATE_US_CANCELED preference, and any other action returns
 * without refreshing.
 */
package com.rennenia.kidspuzzlesanimals;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.config.AppUtils;

public class RateUsReceiver extends BroadcastReceiver {

    private final Activity activity;

    /**
     * The activity must be a StartActivity, because onReceive casts it to call refreshMenu.
     */
    public RateUsReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            switch (intent.getAction()) {
                case "broadcast_rate_us_cancel_clicked":
                    break;
                case "broadcast_rate_us_rated_clicked":
                case "broadcast_rate_us_low_rate_clicked":
                    AppUtils.getPreferences(activity)
                            .edit()
                            .putBoolean("RATE_US_CANCELED", false)
                            .apply();
                    break;
                default:
                    return;
            }
            ((StartActivity) activity).refreshMenu();
        }
    }
}
