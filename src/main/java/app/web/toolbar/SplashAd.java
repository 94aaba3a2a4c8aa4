/*
 * Shows a web page ad in a full-screen dialog that cannot be cancelled. The dialog holds a
 * JavaScript-enabled WebView with a 30dp close button in the top-right corner. loadAd checks the
 * network and then either schedules a retry or posts the page load to the main thread. The
 * WebViewClient turns the loading flag into loaded and reports to the SplashAdCallback, or reports
 * a failure and schedules another loadAd. show sends a background hit request, opens the dialog
 * and can dismiss it after getDuration seconds; for the interstitial ad type it instead shows the
 * interstitial that loadAd created. dismiss closes the dialog and destroys the WebView, and the
 * null webView left behind stops later retries and visibility polling.
 */
package app.web.toolbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ads.banner.AdOptions;
import ads.banner.AdSettings;
import ads.banner.IconAssets;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SplashAd  {

    /**
     * Called from the WebViewClient callbacks, on the main thread, once the tracked page load
     * succeeds or fails.
     */
    private SplashAdCallback listener;
    protected Context context;
    private Dialog dialog;
    /**
     * loaded gates show(); loading is true only between the loadUrl call in loadAd and the next
     * page-finished or error callback.
     */
    private boolean loaded = false;
    private boolean loading;

    protected ImageButton closeButton;

    private AdSettings adSettings;

    protected RelativeLayout layout;
    protected WebView webView;
    /**
     * Set by destroyWebView and never reset; the touch-triggered visibility polling stops once it
     * is true.
     */
    private boolean webViewDestroyed = false;

    /**
     * -1 means no cached value, so getDuration falls back to adSettings.
     */
    private int cachedDuration = -1;
    private AdOptions options;
    /**
     * 30000 ms is 30 seconds between retries after a missing network or a page error; the logs
     * divide by 1000 and print 30.
     */
    private int retryDelayMillis = 30000;
    private boolean debug;

    private InterstitialAd interstitialAd;

    public SplashAd(Context context, AdSettings adSettings, SplashAdCallback listener, AdOptions options){
        this.context = context;
        this.listener = listener;
        this.options = options;
        this.debug = options.isDebug();

        this.adSettings = adSettings;

        setupDialog();
    }

    private void setupDialog() {

        dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        // The alpha byte of 0xFFFFFF is zero, so the window background is fully transparent.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Not cancelable, so the back key never closes the dialog by itself; the key listener
        // below decides what happens.
        dialog.setCancelable(false);

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Acting only on ACTION_UP handles each press once. Back steps through the WebView
                // history first and dismisses only when there is no page to go back to.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                    if(webView != null && webView.canGoBack()){
                        webView.goBack();
                    }
                    else{
                        dismiss();
                    }
                }

                return false;
            }
        });


        layout = new RelativeLayout(context);
        layout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        closeButton = new ImageButton(context);
        setButtonBackground(closeButton, IconAssets.createCloseButton());

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        webView = createWebView();


        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The WebView is added before the close button, so the button is drawn on top of the
        // full-size page.
        layout.addView(webView,childParams);

        childParams = new RelativeLayout.LayoutParams(dpToPx(30),
                dpToPx(30));
        childParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(closeButton, childParams);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        dialog.setContentView(layout,layoutParams );

        if (debug) {
            Log.i("Dalvavel Splash Screen", "Splash screen created");
        }
    }

    private final void destroyWebView(WebView wv) {
        // The flag is set before the null check, so even dismiss(null) stops the polling.
        webViewDestroyed = true;
        if (wv != null) {
            wv.stopLoading();
            wv.clearView();
            wv.clearCache(true);
            wv.clearHistory();
            wv.loadUrl("about:blank");
            wv.freeMemory();
            // The WebView is removed from its parent before destroy(), because a WebView should
            // not be destroyed while still attached.
            if (wv.getParent() != null && wv.getParent() instanceof ViewGroup) {
                ((ViewGroup) wv.getParent()).removeView(wv);
            }
            wv.destroy();
            // The field is cleared only when the destroyed view is the current one; null is what
            // the retry runnables test before calling loadAd.
            if (wv.equals(webView)) {
                webView = null;
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportMultipleWindows(false);


        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The bridge is exposed under the name that the polling script calls,
        // window.dalvavelSDK.get.
        webView.addJavascriptInterface(new JsBridge(), "dalvavelSDK");

        // Set web view client
        webView.setWebViewClient(createWebViewClient());

        // Translucent black behind the page content.
        webView.setBackgroundColor(Color.parseColor("#BB000000"));

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After each finger lift it waits 100 ms, then asks the page for the style.display
                // of the element whose id is "adrad" plus the ad id. The check repeats every 100
                // ms until one runs 1 s or more after the touch. For a touch at t=0, checks run at
                // about 100, 200, ... up to about 1000 ms. If the page reports "none", JsBridge
                // dismisses the ad.
                if(event.getAction() == MotionEvent.ACTION_UP) {

                    final long touchTime = new Date().getTime();
                    // Touch events arrive on the main thread, so this Handler and the rescheduled
                    // check both run there.
                    final Handler handler = new Handler();

                    final Runnable postVisibilityCheck = new Runnable() {
                        public void run() {

                            Handler mainHandler = new Handler(Looper.getMainLooper());

                            Runnable visibilityCheck = new Runnable() {
                                @Override
                                public void run() {

                                    if (!webViewDestroyed && webView != null && webView instanceof WebView && adSettings.getAdRadId() != null) {

                                        // The id is escaped so that it cannot end the JavaScript
                                        // string literal it is placed in.
                                        webView.loadUrl("javascript:window.dalvavelSDK.get(document.getElementById('adrad" + escapeJsString(adSettings.getAdRadId()) + "').style.display);");
                                        long now = new Date().getTime();

                                        if (now - touchTime < 1000) { // 1 second * 1000 = 1000 milliseconds
                                            // this is the visibilityCheck runnable itself, so each
                                            // check schedules the next one until the 1 s window
                                            // ends.
                                            handler.postDelayed(this, 100);
                                        }

                                    }
                                }
                            };

                            mainHandler.post(visibilityCheck);
                        }
                    };

                    handler.postDelayed(postVisibilityCheck, 100);

                }
                // Returning false lets the WebView handle the touch as usual.
                return false;
            }
        });

        return webView;
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private class JsBridge {
        @JavascriptInterface
        public void get(final String value) {
            // JavascriptInterface methods run on a WebView background thread, not the main thread,
            // so dismiss is posted to the main looper.
            if(value.equals("none")) {
                Handler mainHandler = new Handler(Looper.getMainLooper());

                Runnable dismissRunnable = new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                };

                mainHandler.post(dismissRunnable);
            }
        }
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // Only the load that loadAd started is reported. Later navigations, and the
                // about:blank load from destroyWebView, find loading false and report nothing.
                if (loading) {
                    loaded = true;
                    loading = false;
                    listener.onSplashLoaded(SplashAd.this);
                }
                super.onPageFinished(view, url);
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Every error reports a failure and schedules a new loadAd after retryDelayMillis;
                // that retry runs only if the WebView has not been destroyed by then.
                loaded = false;
                loading = false;

                listener.onSplashFailed(SplashAd.this, SplashAdResult.ERROR_CREATING_VISUAL_AD);
                if (adSettings!=null && adSettings.isDebug()) {
                    Log.e("Dalvavel Splash Screen","Error: "+SplashAdResult.ERROR_CREATING_VISUAL_AD + ". Scheduling re-download after " + (retryDelayMillis/1000) + " seconds.");
                }

                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            loadAd();
                        }
                    }
                }, retryDelayMillis);

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (debug) {
                    Log.i("Dalvavel Splash Screen", "Should override url: " + url);
                }
                return shouldOverrideUrl(view, url);
            }

        };
    }

    private String getCookie() {
        SharedPreferences preferences = context.getSharedPreferences("dalvavelCookie", Context.MODE_PRIVATE);
        // Returns the stored cookie, or an empty string when none is saved under that key.
        return preferences.getString("cookie","");
    }

    /**
     * The request runs on a new thread because Android does not allow network calls on the main
     * thread. It is sent only while the app is in the foreground, the response is ignored, and any
     * exception is only printed.
     */
    private final void sendHit(){
        new Thread(){
            @Override
            public void run(){

                try{
                    if(isAppInForeground(context)) {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpGet httpget = new HttpGet();
                        httpget.addHeader("Cookie", getCookie());

                        if(debug) {
                            Log.i("Dalvavel", "Sending cookie");
                        }

                        httpget.setURI(new URI(adSettings.getHitUrl()));
                        httpclient.execute(httpget);
                        if(debug) {
                            Log.i("Dalvavel", "Hit fired up");
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Radva dali application e v previo ili background.
     * @param context
     * @return TRUE ako application e v previo;
     */
    private boolean isAppInForeground(Context context) {
        // Matches only a process whose name equals the package name and whose importance is
        // IMPORTANCE_FOREGROUND; a null process list gives false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

        if(runningProcesses == null) {
            return false;
        }

        String pkgName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName.equals(pkgName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Truncates toward zero, for example 30 dp at density 2.0 gives 60 px and at density 1.5 gives
     * 45 px; with no context the dp value is returned unchanged.
     */
    protected int dpToPx(int dp) {
        int px = dp;

        if(context != null)
            px = (int)(dp * context.getApplicationContext().getResources().getDisplayMetrics().density);

        return px;
    }

    /**
     * Dismisses the dialog and destroys the web view.
     */
    public final void dismiss() {
        // Requires an Activity context. The dialog is closed only while the Activity is not
        // finishing, and is set to null afterwards, so show() can never reopen it. The WebView is
        // destroyed in every case, and repeat calls from the close button, back key, timer or
        // bridge then do nothing more.
        WeakReference<Activity> contextRef = new WeakReference<Activity>((Activity)context);

        if (dialog != null && contextRef.get() != null && !contextRef.get().isFinishing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dialog = null;
            }
        }
        destroyWebView(webView);
    }

    @SuppressLint("NewApi")
    protected void setButtonBackground(Button button, Drawable drawable) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(drawable);
        } else {
            button.setBackgroundDrawable(drawable);
        }
    }

    @SuppressLint("NewApi")
    protected void setButtonBackground(ImageButton button, Drawable drawable) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(drawable);
        } else {
            button.setBackgroundDrawable(drawable);
        }
    }


    /**
     * Returning true stops the WebView from loading the URL. For example, if the ad URL's host is
     * ads.example.com and the link goes to shop.example.org, the page opens in an outside app and
     * the ad is dismissed; a host that matches, ignoring case, returns false and loads inside.
     * When the settings have no ad URL, every link loads inside.
     */
    protected boolean shouldOverrideUrl(final WebView view, String url) {

        if (adSettings.getUrl() != null) {
            try {
                URL adUrl = new URL(adSettings.getUrl());
                URL targetUrl = new URL(url);

                String adHost = adUrl.getHost();
                String targetHost = targetUrl.getHost();

                if (debug) {
                    Log.i("Dalvavel Splash Screen", "New page url " + url);
                }

                if (adHost != null && targetHost != null && !adHost.equalsIgnoreCase(targetHost)) {

                    if (debug) {
                        Log.i("Dalvavel Splash Screen", "Open page url in browser.");
                    }

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ((Activity) context).startActivityForResult(browserIntent, 1111);
                    SplashAd.this.dismiss();
                    return true;
                } else {
                    if (debug) {
                        Log.i("Dalvavel Splash Screen", "Open page url inside.");
                    }
                }
            } catch (MalformedURLException e) {
                // not a web link (a store or phone link): opened outside, as a page of another host is
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ((Activity) context).startActivityForResult(browserIntent, 1111);
                SplashAd.this.dismiss();
                return true;
            }

        }

        return false;
    }

    /**
     * Lookup order is the cached value, then the settings' duration in seconds, then -1, which
     * means no automatic dismissal.
     */
    public final int getDuration() {

        if(cachedDuration != -1) {
            return cachedDuration;
        }
        else if (adSettings != null) {
            return adSettings.getDurationSeconds();
        } else {
            return -1;
        }

    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network, or one that is neither connected nor connecting, counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public final void loadAd(){

        // Without a network, the listener is told of each failed attempt, and the method schedules
        // itself again every retryDelayMillis until a network is found or the ad is dismissed.
        if (!isNetworkAvailable()) {
            listener.onSplashFailed(this, SplashAdResult.NO_INTERNET_CONNECTION);
            if (adSettings!=null && adSettings.isDebug()) {
                Log.e("Dalvavel Splash Screen","Error: "+SplashAdResult.NO_INTERNET_CONNECTION + ". Scheduling re-download after " + (retryDelayMillis/1000) + " seconds.");
            }

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        loadAd();
                    }
                }
            }, retryDelayMillis);
        } else {

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // The interstitial type skips the WebView entirely and builds an AdMob
                    // interstitial that show() displays later; its AdListener is empty, so load
                    // results are not reported to the callback.
                    if(adSettings.getAdType() == AdSettings.ADMOB_INTERSTITIAL) {

                        if (adSettings!=null && adSettings.isDebug()) {
                            Log.i("Admob interstitial", "Loading ad");
                        }

                        interstitialAd = new InterstitialAd(context);
                        interstitialAd.setAdUnitId(adSettings.getAdUnitId());

                        AdRequest.Builder adBuilder = new AdRequest.Builder();

                        if (options.isTestMode()) {
                            adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                            adBuilder.addTestDevice("YOUR_TEST_DEVICE_ID_1");
                            adBuilder.addTestDevice("YOUR_TEST_DEVICE_ID_2");

                        }

                        interstitialAd.setAdListener(new AdListener() {
                        });

                        AdRequest adRequest = adBuilder.build();
                        interstitialAd.loadAd(adRequest);
                    } else {

                        // The close button is hidden when the settings say so and is not made
                        // visible again in this class.
                        if (adSettings!=null && !adSettings.isCloseButtonVisible() && closeButton != null) {
                            closeButton.setVisibility(View.GONE);
                        }

                        // loading must be set before loadUrl so that onPageFinished recognizes
                        // this load.
                        loading = true;
                        webView.loadUrl(adSettings.getUrl());
                    }
                }
            };

            mainHandler.post(myRunnable);

        }
    }

    public final void show() {

        if (adSettings!=null && adSettings.isDebug()) {
            Log.i("SplashTest", "Show started");
        }

        // The interstitial branch does not check loaded; interstitialAd is null until the runnable
        // posted by loadAd has run, so show() must come after that.
        if (adSettings.getAdType() == AdSettings.ADMOB_INTERSTITIAL && context instanceof Activity) {

            sendHit();
            interstitialAd.show();

        } else if(loaded && dialog != null && !dialog.isShowing() && context instanceof Activity) {
            WeakReference<Activity> contextRef = new WeakReference<Activity>((Activity)context);
            if (contextRef.get() != null && !contextRef.get().isFinishing()) {
                if (debug) {
                    Log.i("Dalvavel Splash Screen", "Show splash screen");
                }


                sendHit();
                dialog.show();

                if (getDuration() != -1) {
                    // new Handler() binds to the calling thread's looper, so show() must be called
                    // on a thread with a Looper. A duration of 5 seconds schedules dismiss after
                    // 5000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, getDuration()*1000);
                }
            }
        }
    }


}
