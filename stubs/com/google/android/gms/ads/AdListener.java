// Stand-in for Google Mobile Ads' AdListener (not served here): the callbacks an ad view or interstitial reports to.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
