/*
 * Builds one ad object when run, but only while the app is in the foreground. It reads AdSettings
 * from the context and options and creates the object for the settings' ad type: an image banner
 * view, a splash ad, an AdMob banner view or an AdMob interstitial. The settings and the image
 * view are built on the thread that calls run(); the splash ad, AdMob view and interstitial are
 * built in runnables posted to the main looper. Each result goes to a public on* hook that only
 * logs or does nothing here, so a subclass can override the hooks to receive the objects.
 */
package dalvavel.ads.thread;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import ads.banner.AdOptions;
import ads.banner.AdSettings;
import ads.banner.ImageAdView;
import ads.banner.LandingMode;

import app.web.toolbar.SplashAd;
import app.web.toolbar.SplashAdCallback;
import app.web.toolbar.SplashAdResult;
import app.web.toolbar.WebToolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class AdLoaderThread implements Runnable{

    private Context context;
    private AdSettings settings;
    /**
     * Assigned on the run() thread for image ads and on the main thread for AdMob banner views.
     */
    private View adView;
    private AdOptions options;

    /**
     * Chooses between the in-app-browser splash and the plain one; SHOW_DEFAULT defers to the
     * settings' display mode.
     */
    private LandingMode showMode;

    public AdLoaderThread(Context context, AdOptions options, LandingMode showMode){
        this.context = context;
        this.options = options;
        this.showMode = showMode;
    }

    private boolean isAppInForeground()
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

        if(runningProcesses == null){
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

    public void onAppInBackground(){

        if(options.isDebug()) {
            Log.i("Dalvavel - Create Thread", "App in background. Scheduling re-download after 30 seconds.");
        }

    }

    public void onAdViewCreated(View adView){

        if(options.isDebug()) {
            Log.i("Dalvavel - Create Thread", "AdView created");
        }

    }

    public void onSettingsReady(AdSettings settings){

    }

    public void onSplashCreated(SplashAd splashAd){

        if(options.isDebug()) {
            Log.i("Dalvavel - Create Thread", "Dalvavel splash screen created");
        }

    }

    public void onInterstitialCreated(InterstitialAd interstitialAd) {

        if(options.isDebug()) {
            Log.i("Dalvavel - Create Thread", "AdView created");
        }

    }

    public void onParseError(){
        Log.e("Dalvavel - Create Thread", "Parse Error! Scheduling re-download after 30 seconds.");
    }

    @Override
    public void run() {

        if(!isAppInForeground()) {
            onAppInBackground();
            return;
        }

        settings = new AdSettings(context, options);
        // Settings that fail to parse go to onParseError and create no ad.
        if(settings.valid){

            onSettingsReady(settings);

            if(settings.getAdType() == AdSettings.DALVAVEL_AD){

                if(options.isDebug()) {
                    Log.i("Dalvavel - Create Thread", "Ad type: DalvavelAd");
                }

                // The image view downloads its bitmaps inside its constructor, so this call blocks
                // the run() thread until they arrive. In landscape it also casts the context to
                // Activity.
                adView = new ImageAdView(context, settings.getPortraitUrl(), settings.getLandscapeUrl(), settings.getPreloadLandscapeUrl(), settings.getPreloadPortraitUrl(), settings.getDisplayMode(), settings.isDebug());
                onAdViewCreated(adView);
            }
            else if(settings.getAdType() == AdSettings.SPLASH_AD){

                if(options.isDebug()) {
                    Log.i("Dalvavel - Create Thread", "Ad type: Dalvavel Splash Screen Ad");
                }

                Handler mainHandler = new Handler(Looper.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        SplashAd splashAd;
                        // Failures are ignored here because SplashAd reschedules its own load;
                        // only a successful load is passed on to onSplashCreated.
                        SplashAdCallback listener = new SplashAdCallback(){

                            @Override
                            public void onSplashLoaded(SplashAd splashAd) {
                                onSplashCreated(splashAd);
                            }

                            @Override
                            public void onSplashFailed(SplashAd splashAd, SplashAdResult result) {
                                //Do nothing
                            }
                        };

                        // WebToolbar is chosen when showMode is SHOW_INSIDE_APP_BROWSER, or when
                        // showMode is SHOW_DEFAULT and the settings' display mode equals
                        // SHOW_INSIDE_APP_BROWSER.getValue(); every other case uses the plain
                        // SplashAd. The first clause's SHOW_DEFAULT test is already implied by its
                        // equality test.
                        if((!showMode.equals(LandingMode.SHOW_DEFAULT) && showMode.equals(LandingMode.SHOW_INSIDE_APP_BROWSER)) ||
                                (showMode.equals(LandingMode.SHOW_DEFAULT) && settings.getDisplayMode() == LandingMode.SHOW_INSIDE_APP_BROWSER.getValue())){
                            splashAd = new WebToolbar(context, settings, listener, options);
                        } else {
                            splashAd = new SplashAd(context, settings, listener, options);
                        }
                        // Only starts the load; onSplashCreated receives the splash once its page
                        // has finished, and showing it is left to whoever overrides that hook.
                        splashAd.loadAd();
                    }
                };

                mainHandler.post(myRunnable);
            }
            else if(settings.getAdType() == AdSettings.ADMOB_AD){

                if(options.isDebug()) {
                    Log.i("Dalvavel - Create Thread", "Ad type: AdMob");
                }

                Handler mainHandler = new Handler(Looper.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The cast requires an Activity context. The size comes from the options
                        // and the unit id from the settings before the view is handed to
                        // onAdViewCreated.
                        adView = new com.google.android.gms.ads.AdView((Activity)context);
                        ((com.google.android.gms.ads.AdView)adView).setAdSize(options.getSizeConfig().getAdSize());
                        ((com.google.android.gms.ads.AdView)adView).setAdUnitId(settings.getAdUnitId());
                        onAdViewCreated(adView);
                    }
                };

                mainHandler.post(myRunnable);
            }
            else if(settings.getAdType() == AdSettings.ADMOB_INTERSTITIAL) {

                if(options.isDebug()) {
                    Log.i("Dalvavel - Create Thread", "Ad type: AdMob Interstitial");
                }

                Handler mainHandler = new Handler(Looper.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        InterstitialAd interstitialAd = new InterstitialAd(context);
                        interstitialAd.setAdUnitId(settings.getAdUnitId());

                        AdRequest.Builder builder = new AdRequest.Builder();

                        // In test mode the emulator is registered as a test device.
                        if (options.isTestMode()) {
                            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                        }

                        // InterstitialAd.loadAd is asynchronous, so onInterstitialCreated receives
                        // the interstitial before its ad has finished loading.
                        interstitialAd.loadAd(builder.build());
                        onInterstitialCreated(interstitialAd);
                    }
                };

                mainHandler.post(myRunnable);
            }
        }
        else{
            onParseError();
        }
    }
}
