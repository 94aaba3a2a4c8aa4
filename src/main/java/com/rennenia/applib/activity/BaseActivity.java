/*
 * Serves as the base Activity that puts a splash screen, banner ads, a side drawer menu, in-app
 * purchases and broadcast-driven actions around a subclass's own layout. A subclass starts it
 * through initialize, initializeWithDefaults or initializeActivity. That call inflates the splash
 * layout, and the setContentView overrides later fill its content container. Depending on how the
 * activity was launched and on the feature bits, it then times the splash, registerServices
 * (receiver, purchase helper, side menu) and startServices. Two bit sets drive nearly every
 * decision: featureMask holds the features the subclass requests and is tested by hasFeature,
 * while features holds the stored "Feat" preference, which is re-read on start and on a config
 * broadcast. The lifecycle overrides pause and resume ads, stop sound, start and stop billing, and
 * save sign-in state.
 */
package com.rennenia.applib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.rennenia.applib.apps4u.A4UDownloader;
import com.rennenia.applib.apps4u.AdConfig;
import com.rennenia.applib.recom.ActionReportTask;
import com.rennenia.applib.recom.RecomUpdater;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.plus.PlusOneButton;

import app.billing.BillingHelper;
import app.config.AppConfig;
import app.config.AppTracker;
import app.config.AppUtils;
import app.config.ConfigCache;
import app.dialog.A4uDialog;
import app.dialog.A4uDialogTask;
import app.game.GameHelper;
import app.menu.SideMenuAdapter;
import app.menu.SideMenuHeader;
import app.menu.SideMenuHeaderHolder;
import app.menu.SideMenuItem;
import app.promo.AppsForYouDialog;
import app.res.ResourceAnimations;
import app.res.ResourceDrawables;
import app.res.ResourceIds;
import app.res.ResourceLayouts;
import app.res.ResourceStrings;
import app.util.AppHelper;
import app.lib.core.iab.SkuDetails;
import ads.banner.AdEventListener;
import ads.banner.AdRotationView;
import app.web.toolbar.SplashAd;
import iap.IapHelper;
import iap.listener.IapInventoryListener;
import iap.listener.IapPurchaseListener;
import iap.listener.IapSetupListener;
import iap.model.IapProduct;
import iap.model.IapPurchase;
import iap.model.IapResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Subclasses call one of the initialize methods to get the splash, ads, drawer and purchase
 * handling, and override the protected hooks (onRateUsClicked, onRemoveAdsEvent, createMenuItems
 * and others) to react to events.
 */
public class BaseActivity extends Activity {

    /**
     * Static and not gated by debugLogging, so warnings are always written, unlike logDebug.
     */
    protected static void logWarning(String message) {
        Log.w("Applib BaseActivity ", "AppLib Warning: " + message);
    }
    /**
     * Gates logDebug output and is copied into a GameHelper when getGameHelper first creates one.
     */
    protected boolean debugLogging;
    /**
     * Set only in onStart when tracking is enabled; onStop uses it to record that tracking was
     * switched off during the session.
     */
    private AppTracker analyticsTracker;


    /**
     * Registered in registerServices as a non-exported receiver, so only broadcasts sent from
     * inside this app reach it; it runs on the main thread and calls the same hooks a menu click
     * would.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int actionEnum;

            // Turns each action string into a small code; any action not listed gets -1, which
            // matches no case in the second switch, so it is ignored.
            switch (action) {
                case "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST": actionEnum = 0; break;
                case "com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK": actionEnum = 1; break;
                case "RATE_US_CLICKED": actionEnum = 2; break;
                case "SHARE_SELECTED": actionEnum = 3; break;
                case "com.rennenia.applib.activity.AlertActivity.A4UCLOSING": actionEnum = 4; break;
                case "a4u_config_updated": actionEnum = 5; break;
                default: actionEnum = -1; break;
            }

            switch (actionEnum) {
                // Both a finish request and the closing of the A4U screen finish this activity.
                case 0: //FINISH_REQUEST
                case 4: //A4UCLOSING
                    finish();
                    break;
                case 1: //BUY_ADBLOCK
                    onRemoveAdsClicked();
                    break;
                case 2: //RATE_US_CLICKED
                    onRateUsClicked();
                    break;
                case 3: //SHARE_SELECTED
                    onShareSelected();
                    break;
                // Re-reads the stored feature bits so that isInterstitialEnabled, isRecomEnabled
                // and the other server-bit checks see the new configuration without restarting the
                // activity.
                case 5: //a4u_config_updated
                    features = getPrefs().getInt("Feat", defaultFeatures);
                    break;
            }
        }
    }
    /**
     * ConfigCache singleton assigned in initializeActivity; most getters below return a built-in
     * default while it is still null, but getProductIds does not.
     */
    private ConfigCache config;
    /**
     * Loaded lazily by getPrefs and then reused.
     */
    private SharedPreferences prefs;
    /**
     * Container inside the splash layout; the setContentView overrides put the subclass layout
     * here, and it becomes visible once the splash ends.
     */
    protected View contentView;
    private ImageView adImageView;
    private AdListener adListener;
    /**
     * When true, loadBannerAd treats the banner as it would for premium users: it clears the ad
     * layout and hides the placeholder image.
     */
    private boolean adLoaded;
    /**
     * Passed to the default AdConfig that getA4uAd builds when no config is loaded.
     */
    private long requestTimeout = 10000;
    /**
     * While true, onPause, onStop and onDestroy stop app sound. Before an alert, share sheet or
     * external link opens, it is set false so the pause that follows leaves sound playing;
     * onRestart, onResume and onStart set it back to true.
     */
    protected boolean soundActive = true;
    /**
     * Back presses are ignored while this is false, which is the case from initializeActivity
     * until the splash timing finishes.
     */
    protected boolean contentReady = true;
    /**
     * Time of the last back press, used by the double-back exit to check for a second press within
     * 2000 ms.
     */
    private long lastBackPressTime;
    protected boolean windowFocused = true;
    /**
     * Set when a launch skips the splash; onPostResume clears it and runs scheduleRecomCheck
     * exactly once.
     */
    protected boolean showSplashPending = false;
    /**
     * Created in initializeActivity on the main thread, so all delayed splash and service steps
     * run there.
     */
    private Handler handler;
    /**
     * Bits requested by the subclass through the initialize methods and tested with hasFeature;
     * before initialization only bit 1 (banner ads) is set.
     */
    private int featureMask = 1;
    protected GameHelper gameHelper;
    /**
     * Fallback for the "Feat" preference. initializeWithDefaults passes the current value of this
     * field on, so it stays 0 unless initializeActivity is called directly with another value.
     */
    private int defaultFeatures;
    /**
     * Feature bits taken from the "Feat" preference and combined with featureMask in the
     * is*Enabled checks.
     */
    private int features;
    private DrawerLayout drawerLayout;
    private View portalsView;
    private SideMenuAdapter sideMenuAdapter;
    /**
     * Views of the drawer header, built once by setupSideMenu and restyled by applySideMenuHeader.
     */
    private SideMenuHeaderHolder headerHolder;
    /**
     * Interstitial loaded by fetchA4uDialog; showSplashScreen shows it at most once and then
     * clears it.
     */
    private A4uDialog interstitialDialog = null;
    /**
     * Banner dimensions computed on first use by getAdSize and reused, so they reflect the
     * orientation at that first call.
     */
    private AdEventListener adSize;
    private SplashAd adManager;
    /**
     * Shown when billing reports itself unavailable and dismissed in onReady.
     */
    private ProgressDialog progressDialog;
    private ActionReceiver actionReceiver;
    /**
     * When true, a click on the ad image no longer opens the store; it only shows the offline
     * alert when there is no connection.
     */
    private boolean exitRequested;
    /**
     * Purchase helper for billing mode 1; null in every other mode, which makes the mode-1 calls
     * do nothing.
     */
    private IapHelper purchaseHelper = null;
    /**
     * Flags handed to the GameHelper constructor; set through setGameClientFlags during
     * initialization.
     */
    protected int gameHelperFlags = 1;
    /**
     * Purchase helper for billing mode 0; null in every other mode, which makes the mode-0 calls
     * do nothing.
     */
    private BillingHelper billingHelper;

    /**
     * AppHelper is given this instance at construction, before onCreate or any lifecycle method
     * runs.
     */
    public BaseActivity(){
        AppHelper.init(this);
    }

    /**
     * Adds a smart-size banner with an empty listener; exceptions thrown by loadAd are swallowed,
     * so a failed request leaves an empty banner rather than breaking the layout.
     */
    private void addAdView(RelativeLayout adlayout, String adId) {
        AdView av = new AdView(BaseActivity.this);
        av.setAdUnitId(adId);
        av.setAdSize(AdSize.SMART_BANNER);
        av.setAdListener(new AdListener() {
        });
        adlayout.addView(av);
        try {
            av.loadAd(buildAdRequest());
        } catch (Exception e) {
        }
    }

    /**
     * A text size of -1 keeps the size from the layout; any other value is applied in raw pixels.
     */
    private void applySideMenuHeader(SideMenuHeader header){
        headerHolder.container.setBackgroundColor(header.getBackgroundColor());
        headerHolder.text.setText(header.getTitle());
        headerHolder.text.setTextColor(header.getTextColor());
        headerHolder.image.setImageDrawable(header.getIcon());
        if(header.getTextSize() != -1)
            headerHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX,header.getTextSize());
    }

    /**
     * Loads the interstitial asynchronously, but only when online and not premium. With
     * showSplashWhenReady true, the splash is shown as soon as the dialog arrives; with false, the
     * 3000 ms timer in initializeActivity shows it. Offline or premium, the dialog is cleared so
     * showSplashScreen takes its plain branch.
     */
    private void fetchA4uDialog(boolean showSplashWhenReady){
        if(isOnline() && !isPremium()){
            new A4uDialogTask(BaseActivity.this,showSplashWhenReady){
                @Override
                public void onTaskResult(A4uDialog ad, boolean showSplashWhenReady) {
                    interstitialDialog = ad;
                    if(showSplashWhenReady)
                        showSplashScreen();
                }
            }.execute();
        }else{
            interstitialDialog = null;
        }
    }

    /**
     * House-ad banner sized by getAdSize and pointed at the configured link.
     */
    private void addHouseAdView(RelativeLayout adLayout, String link){
        AdRotationView av = new AdRotationView(this, link, getAdSize());
        adLayout.addView(av);
    }

    /**
     * Wires up services in a fixed order: the tracking id, the game helper, the purchase helper,
     * the action receiver and then the side menu. setupSideMenu looks up views in the splash
     * layout, so this must run after initializeActivity has set it as the content view.
     */
    private void registerServices() {
        if (this instanceof TrackingActivity) {
            AppUtils.setTrackingId(((TrackingActivity) this).getTrackingId());
        }
        soundActive = true;
        if(this instanceof GameHelper.GameClient){
            // Creates the helper lazily; the sign-in state restored on the next line was saved to
            // "APPLIB_PREFS" by onStop.
            if(gameHelper == null) getGameHelper();
            gameHelper.setSignedIn(getSharedPreferences("APPLIB_PREFS",Context.MODE_PRIVATE).getBoolean("GooglePlusLoggedIN", false));
            gameHelper.setListener((GameHelper.GameClient)this);
        }

        // Bit 4 requests purchase support. The helper for the current billing mode is created here
        // so that startServices, which runs next in the splash paths, has one to start.
        if(hasFeature(4)){
            initPurchase();
        }

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
        actionFilter.addAction("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
        actionFilter.addAction("com.rennenia.applib.activity.AlertActivity.A4UCLOSING");
        actionFilter.addAction("SHARE_SELECTED");
        actionFilter.addAction("RATE_US_CLICKED");
        actionFilter.addAction("a4u_config_updated");

        actionReceiver = new ActionReceiver();
        // Not exported, so broadcasts from other apps cannot trigger finish or the purchase flow.
        ContextCompat.registerReceiver(this, actionReceiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        setupSideMenu();
    }

    private void startBilling(){
        if(billingHelper != null)
            billingHelper.initBilling();
    }

    /**
     * Mode-1 ownership check. After the helper's setup finishes, and only when AppUtils reports no
     * purchase is due, it queries items 1 to 15 of the group over a date window that ends today in
     * eight-digit year-month-day form. If the second item id is among the returned products, the
     * user is marked premium and the banner reloads, which removes it. The check is recorded as
     * done only on response code 0.
     */
    private void startPurchaseCheck(){
        if(purchaseHelper != null){
            purchaseHelper.setup(new IapSetupListener() {
                @Override
                public void onSetupFinished(int responseCode) {
                    if (!AppUtils.isPurchaseDue(getApplicationContext())) {
                        String groupID = getGroupId();
                        final Date today = new Date();
                        String dateString = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(today);
                        purchaseHelper.queryItems(groupID, 1, 15, "20130101", dateString, new IapInventoryListener() {
                            @Override
                            public void onInventoryLoaded(IapResult result, ArrayList<IapProduct> products) {
                                String itemID2 = getItemId2();
                                if (result.getResponseCode() == 0) {
                                    for (IapProduct p : products) {
                                        if (p.getProductId().equals(itemID2)) {
                                            AppUtils.setPremium(getApplicationContext(), true);
                                            loadBannerAd();
                                        }
                                    }
                                    AppUtils.setPurchaseChecked(getApplicationContext(), true);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Runs 500 ms later on the main handler and performs two independent checks. The first starts
     * the A4U download when feature 64 is requested, the billing mode is 0 or 1, the device is
     * online and more than "UpdateDelay" ms (default 8640000) have passed since "a4uUptime". The
     * stored time defaults to 0, so on the first run the whole epoch time has elapsed and the
     * download always starts when online.
     */
    private void scheduleRecomCheck(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(hasFeature(64) && getBillingMode() < 2){
                    long a4uUptime = AppUtils.getPreferences(BaseActivity.this).getLong("a4uUptime",0);
                    if(System.currentTimeMillis() - a4uUptime > getPrefs().getLong("UpdateDelay", 8640000L) && isOnline()){
                        startA4uDownload();
                        // The timestamp is written only after a download was started, so an
                        // offline check does not delay the next attempt.
                        SharedPreferences.Editor e = AppUtils.getPreferences(BaseActivity.this).edit();
                        e.putLong("a4uUptime", System.currentTimeMillis());
                        e.apply();
                    }
                }

                // isRecomDue also checks isRecomEnabled, so recommendations are generated only
                // when both the requested and the server bit allow them.
                if (isRecomEnabled() && isOnline() && isRecomDue()) {
                    generateRecom();
                }
            }
        },500);
    }

    /**
     * The time is stamped with a synchronous commit before the service starts, so an isRecomDue
     * check right after sees the new time and does not start a second generation.
     */
    private void generateRecom(){
        getPrefs().edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
        Intent recomIntent = new Intent(this, RecomUpdater.class);
        startService(recomIntent);
    }

    /**
     * Interval between recommendation runs; it can be overridden by the "AutoRecomTimeout"
     * preference and otherwise defaults to one day.
     */
    private long getRecomTimeout(){
        return getPrefs().getLong("AutoRecomTimeout", AlarmManager.INTERVAL_DAY);
    }

    /**
     * The banner is 90 dp thick. For example, at density 2.0 on a display 1080 px wide, portrait
     * gives (1080, 180); in landscape the argument order is swapped to (180, width).
     */
    private AdEventListener getAdSize() {
        if(adSize == null){
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                adSize = new AdEventListener((int) (90 * getResources().getDisplayMetrics().density), outMetrics.widthPixels);
            }else {
                adSize = new AdEventListener(outMetrics.widthPixels, (int) (90 * getResources().getDisplayMetrics().density));
            }
        }
        return adSize;
    }

    /**
     * Mode-0 billing callbacks. onUnavailable shows a progress dialog and retries initBilling if
     * online, or cancels it and shows the offline alert; onDetailsLoaded routes each SKU to its
     * hook; onOwnershipChanged stores ownership and reloads the banner; onReady dismisses the
     * progress dialog.
     */
    private void createBillingHelper() {
        billingHelper = new BillingHelper(this, getProductIds(), new BillingHelper.BillingListener() {
            @Override
            public void onUnavailable() {
                progressDialog = new ProgressDialog(BaseActivity.this);
                progressDialog.setMessage(getString(ResourceStrings.applib_alert_connecting_title));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();

                if(BaseActivity.this.isOnline()){
                    billingHelper.initBilling();
                }else{
                    progressDialog.cancel();
                    showNoInternetAlert();
                }

            }

            @Override
            public void onDetailsLoaded(SkuDetails details) {
                // getProductIds reads config with no null fallback, so these callbacks rely on
                // initializeActivity having loaded the config.
                if(details.getSku().equals(getProductIds().getSkuPremium())) {
                    onRemoveAdsEvent(details);
                }else if(details.getSku().equals(getProductIds().getSkuPrimary())) {
                    onPaidProductEvent(details);
                }else if(details.getSku().equals(getProductIds().getSkuSecondary())) {
                    onPromoProductEvent(details);
                }

            }

            @Override
            public void onOwnershipChanged(String sku, boolean purchased) {
                // Each ownership change reloads the banner, so buying or losing the premium,
                // primary or secondary product shows or removes ads right away.
                if(sku.equals(getProductIds().getSkuPremium())){
                    AppUtils.setPremium(getApplicationContext(),purchased);
                    loadBannerAd();
                    if(purchased) {
                        selectRemoveAdsItem();
                    }
                }else if(sku.equals(getProductIds().getSkuPrimary())){
                    AppUtils.setPaidOwned(getApplicationContext(),purchased);
                    loadBannerAd();
                    if(purchased){
                        onFirstPurchase();
                        // Bit 2048 gates every analytics event sent from this class.
                        if(hasFeature(2048))
                            AppTracker.getInstance(BaseActivity.this).trackEvent("Premium","PAID","purchased",1L);
                    }
                }else if(sku.equals(getProductIds().getSkuSecondary())){
                    AppUtils.setPromoOwned(getApplicationContext(),purchased);
                    loadBannerAd();
                    if(purchased){
                        onPromoPurchase();
                        if(hasFeature(2048))
                            AppTracker.getInstance(BaseActivity.this).trackEvent("Premium", "PAID_PROMO", "purchased", 1L);
                    }
                }
            }

            @Override
            public void onReady(boolean isSetupDone) {
                if(progressDialog != null) progressDialog.dismiss();
            }
        });
    }

    /**
     * Takes the shared IapHelper instance with mode argument 0.
     */
    private void createIapHelper() {
        purchaseHelper = IapHelper.getInstance(BaseActivity.this, 0);
    }

    /**
     * Needs requested bit 32, server bit 2 and a non-premium user.
     */
    private boolean shouldShowExitAd(){
        return hasFeature(32) && isInterstitialEnabled();
    }

    /**
     * Reads server bit 4 only, not featureMask, and is false for premium users.
     */
    private boolean hasBannerFeature(){
        return (features & 4) == 4 && !isPremium();
    }

    /**
     * Requested bit 512 plus server bit 4. For example, featureMask 512 with features 4 is true,
     * but features 0 is false.
     */
    private boolean canShowSplashAd(){
        return hasFeature(512) && hasBannerFeature();
    }

    /**
     * Only the first child of the ad layout is looked at. A rotation view is refreshed rather than
     * paused, and if the ad layout is absent from the current layout, the resulting exception is
     * only logged.
     */
    private void pauseAds(){
        try{
            RelativeLayout ad = findViewById(ResourceIds.ad_view_layout);
            if(ad.getChildCount() > 0){
                if(ad.getChildAt(0) instanceof AdRotationView)
                    ((AdRotationView)ad.getChildAt(0)).refresh();
                else if(ad.getChildAt(0) instanceof AdView)
                ((AdView)ad.getChildAt(0)).pause();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirrors pauseAds: it refreshes a rotation view or resumes an AdView that is the first child
     * of the ad layout.
     */
    private void resumeAds(){
        try{
            RelativeLayout ad = findViewById(ResourceIds.ad_view_layout);
            if(ad.getChildCount() > 0){
                if(ad.getChildAt(0) instanceof AdRotationView)
                    ((AdRotationView)ad.getChildAt(0)).refresh();
                else if(ad.getChildAt(0) instanceof AdView)
                ((AdView)ad.getChildAt(0)).resume();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called from onRemoveAdsClicked in mode 0: it enables billing and then starts the purchase
     * flow for the primary product.
     */
    private void pauseBilling(){
        if(billingHelper != null) {
            billingHelper.enableBilling();

            billingHelper.buyPrimary();
        }
    }

    /**
     * Mode-1 purchase of the group's second item. It is skipped when either id is empty, as both
     * are when no config is loaded; a response code of 0 marks the user premium and reloads the
     * banner.
     */
    private void startPurchase(){
        if (purchaseHelper != null) {
            String groupID = getGroupId();
            String itemID2 = getItemId2();
            Log.d("DUMP", "buying: \n groupID:" + groupID + " \nItemID:" + itemID2);
            if (!groupID.equals("") && !itemID2.equals(""))
                purchaseHelper.purchase(groupID, itemID2, true, new IapPurchaseListener() {
                    @Override
                    public void onPurchaseFinished(IapResult result, IapPurchase purchase) {
                        if (result.getResponseCode() == 0) {
                            AppUtils.setPremium(getApplicationContext(), true);
                            loadBannerAd();
                        }
                    }
                });
        }
    }

    /**
     * Due when strictly more than the timeout has passed since the last generation. With no stored
     * time (0) and a one-day timeout, the first check is always due.
     */
    private boolean isRecomDue() {
        return isRecomEnabled()
                && (System.currentTimeMillis() - getPrefs().getLong("LAST_RECOM_GENERATION", 0)) > getRecomTimeout();
    }

    /**
     * With a loaded interstitial and a non-premium user, it shows the dialog once and hides the
     * splash image on dismissal. The image drawable is cleared at once, while the view itself
     * stays until the dialog closes. Otherwise it reveals the content, hides the splash and
     * schedules the recommendation check directly.
     */
    private void showSplashScreen() {
        if(interstitialDialog != null && !isPremium()){
            // The recommendation check is scheduled from the dismissal, so it runs only after the
            // user closes the interstitial.
            interstitialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    View v = findViewById(ResourceIds.splash_image);
                    if (v != null) {
                        v.clearAnimation();
                        v.setVisibility(View.GONE);
                        scheduleRecomCheck();
                    }
                }
            });
            // Clearing the field after show ensures that a later call cannot show the same dialog
            // again.
            if (!isFinishing()) {
                interstitialDialog.show();
                interstitialDialog = null;
            }
            View v = findViewById(ResourceIds.splash_image);
            if(v != null){
                v.clearAnimation();
                ((ImageView)v).setImageDrawable(null);
            }
        }else{
            contentView.setVisibility(View.VISIBLE);
            View v = findViewById(ResourceIds.splash_image);
            if(v != null){
                v.clearAnimation();
                v.setVisibility(View.GONE);
            }
            scheduleRecomCheck();
        }
    }

    private void stopBilling(){
        if(billingHelper != null)
            billingHelper.disposeBilling();
    }

    private void disposeIap(){
        if(purchaseHelper != null)
            purchaseHelper.dispose();
    }

    /**
     * Returns "nolink" when no config is loaded.
     */
    protected String getAdLink() {
        return config == null ? "nolink" : config.getAdLink();
    }

    /**
     * Hook that hides the placeholder ad image when it returns true; the default keeps the image.
     */
    protected boolean shouldHideAds(){
        return false;
    }

    /**
     * Does nothing unless feature bit 1 is requested. For premium users, or once adLoaded is set,
     * it empties the ad layout and hides the placeholder. Otherwise AdConfig.type picks the
     * banner: "VM" means a house rotation view and anything else an AdView.
     */
    protected void loadBannerAd() {
        if (!hasFeature(1)) return;

        RelativeLayout adlayout = findViewById(ResourceIds.ad_view_layout);
        adImageView = findViewById(ResourceIds.ad_image_exa);
        if (adImageView != null)
            adImageView.setImageResource(getBannerResource());

        if (isPremium() || adLoaded) {
            if (adlayout != null && adlayout.getChildCount() > 0)
                adlayout.removeAllViews();

            if (adImageView != null)
                adImageView.setVisibility(View.GONE);
        } else {
            AdConfig config = getA4uAd();
            if (adlayout != null) {
                // A banner of the wrong kind is replaced, but one of the right kind is left alone,
                // so repeated calls do not reload it. For example, an AdView present with type
                // "VM" is removed and a rotation view is added.
                if(config.type.equals("VM")){
                    if (adlayout.getChildCount() > 0) {
                        if (adlayout.getChildAt(0) instanceof AdView) {
                            adlayout.removeAllViews();
                            addHouseAdView(adlayout, config.link);
                        }
                    } else {
                        addHouseAdView(adlayout, config.link);
                    }
                }else{
                    if (adlayout.getChildCount() > 0) {
                        if (adlayout.getChildAt(0) instanceof AdRotationView) {
                            adlayout.removeAllViews();
                            addAdView(adlayout, config.link);
                        }
                    } else {
                        addAdView(adlayout, config.link);
                    }
                }
            }

            if (adImageView != null) {
                adImageView.setOnClickListener(getAdClickListener());
            }
        }
        if (shouldHideAds() && adImageView != null) {
            adImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Only modes 0 and 1 create a helper; with any other mode both helpers stay null and the later
     * billing calls do nothing.
     */
    protected void initPurchase(){
        switch (getBillingMode()){
            case 0:
                createBillingHelper();
                break;
            case 1:
                createIapHelper();
                break;
        }
    }

    /**
     * Requires the drawer layout to be present in the current view tree. With bit 1024 it unlocks
     * the drawer, adds a portals footer and a header to the list and installs a new adapter;
     * without it, the drawer is locked closed.
     */
    protected void setupSideMenu(){
        drawerLayout = findViewById(ResourceIds.applib_drawer_layout);
        if(hasFeature(1024)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ListView menulist = findViewById(ResourceIds.applib_sidemenu_list);

            portalsView = findViewById(ResourceIds.applib_listview_portals);
            // The portals view is reused if the layout already has one; otherwise it is inflated
            // and added as a list footer.
            if (portalsView == null) {
                portalsView = getLayoutInflater().inflate(ResourceLayouts.applib_portals_layout, menulist, false);
                menulist.addFooterView(portalsView);
            }

            if (portalsView != null) {
                View v = findViewById(ResourceIds.button_facebook);
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFacebook();
                        }
                    });
                }
            }

            // The header is built only on the first call, and it is added only when the list has
            // no header yet, so repeated setup does not stack headers.
            if (headerHolder == null) {
                View header = getLayoutInflater().inflate(ResourceLayouts.applib_title_element, menulist, false);

                if (header != null) {
                    headerHolder = new SideMenuHeaderHolder();
                    headerHolder.container = header.findViewById(ResourceIds.applib_sidemenu_header_container);
                    headerHolder.text = header.findViewById(ResourceIds.applib_sidemenu_header_text);
                    headerHolder.image = header.findViewById(ResourceIds.applib_sidemenu_header_img);
                }

                if (menulist.getHeaderViewsCount() == 0) {
                    menulist.addHeaderView(header);
                }
            }

            // A null from createHeaderItem leaves the header as styled by its layout.
            SideMenuHeader customHeader = createHeaderItem();
            if(customHeader != null){
                applySideMenuHeader(customHeader);
            }

            // The adapter is recreated on each call with the current createMenuItems result. It
            // calls the adapter's own selection handling first and then routes the item code to
            // onSideMenuItemClicked.
            sideMenuAdapter = new SideMenuAdapter(this,createMenuItems()) {
                @Override
                public void onItemSelected(int itemCode) {
                    super.onItemSelected(itemCode);
                    onSideMenuItemClicked(itemCode);
                }
            };

            menulist.setAdapter(sideMenuAdapter);
        }else{
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Server bit 2, and false for premium users.
     */
    protected final boolean isInterstitialEnabled() {
        return (features & 2) == 2 && !isPremium();
    }

    protected boolean isPremium() {
        return AppUtils.isPremium(getApplicationContext());
    }

    /**
     * Needs requested bit 128 and server bit 1. For example, featureMask 128 with features 1 is
     * true, but features 0 is false.
     */
    protected final boolean isRecomEnabled() {
        return hasFeature(128) && (features & 1) == 1;
    }

    protected boolean isOnline() {
        return AppUtils.isOnline(getApplicationContext());
    }

    /**
     * Needs requested bit 16 and server bit 64.
     */
    protected final boolean isPromoEnabled() {
        return hasFeature(16) && (features & 0x40) == 64;
    }

    /**
     * Needs requested bit 256 and server bit 8. It decides which splash path initializeActivity
     * takes on launcher starts.
     */
    protected final boolean isMenuEnabled(){
        return hasFeature(256) && (features & 8) == 8;
    }

    /**
     * Before an exit request, a click opens the market URL when online or shows the offline alert.
     * After an exit request, it only shows the alert when offline, with sound left playing, and
     * does nothing online.
     */
    protected View.OnClickListener getAdClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!exitRequested) {
                    if (AppUtils.isOnline(getApplicationContext())) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(getMarketUrl()));
                        startActivity(i);
                    } else {
                        AppUtils.showOfflineAlert(BaseActivity.this);
                    }
                } else {
                    if (!AppUtils.isOnline(getApplicationContext())) {
                        soundActive = false;
                        AppUtils.showOfflineAlert(BaseActivity.this);
                    }
                }
            }
        };
    }

    /**
     * Default header with the launcher icon and a sample title; override it to restyle, or return
     * null to keep the layout's header.
     */
    protected SideMenuHeader createHeaderItem(){
        return new SideMenuHeader.HeaderBuilder(this,ResourceDrawables.ic_launcher,ResourceStrings.applib_sample).build();
    }

    /**
     * The keys are the item codes that onSideMenuItemClicked receives. The remove-ads entry (1100)
     * is added only when purchase support is requested and the user is not premium. The default
     * click handler ignores 1000 and 1400, so subclasses handle those.
     */
    protected SparseArray<SideMenuItem> createMenuItems(){
        SparseArray<SideMenuItem> menuItems = new SparseArray<>();

        menuItems.put(1000,createMenuItemWithFlag(ResourceDrawables.applib_ic_settings,ResourceStrings.applib_sidemenu_settings_button,true));
        if(hasFeature(4) && !AppUtils.isPremium(this)){
            menuItems.put(1100,createMenuItem(ResourceDrawables.applib_ic_shop,ResourceStrings.applib_sidemenu_remove_ads_button));
        }
        menuItems.put(1200,createMenuItem(ResourceDrawables.applib_ic_other_apps,ResourceStrings.applib_sidemenu_otherapps_button));
        menuItems.put(1300,createMenuItem(ResourceDrawables.applib_ic_share_menu,ResourceStrings.applib_sidemenu_share_button));
        menuItems.put(1400,createMenuItem(ResourceDrawables.applib_ic_about_us,ResourceStrings.applib_sidemenu_about_us_button));

        return menuItems;
    }

    protected void onFacebookLinkOpened() {}

    /**
     * Online, it delegates to loadBannerAd. Offline, it reports a failure code to the listener, if
     * one is set, and shows the placeholder banner image, hidden for premium users or when
     * shouldHideAds is true.
     */
    protected void refreshAd() {
        if (!hasFeature(1))
            return;
        if (isOnline()) {
            loadBannerAd();
        } else {
            if (adListener != null)
                adListener.onAdFailedToLoad(8960);
            adImageView = findViewById(ResourceIds.ad_image_exa);
            if (adImageView != null) {
                adImageView.setImageResource(getBannerResource());
                if (isPremium() || shouldHideAds()) {
                    adImageView.setVisibility(View.GONE);
                }
                adImageView.setOnClickListener(getAdClickListener());
            }
        }
    }

    protected void onRateUsClicked() {}

    protected void onShareSelected() {}

    /**
     * If no app can open the market link, the message for the dialog is chosen by a marker
     * substring in the exception text. Appending "" turns a null message into the text "null", so
     * the contains checks cannot throw.
     */
    protected void openOtherApps() {
        if (AppUtils.isOnline(getApplicationContext())) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getMarketUrl()));
            try {
                startActivity(i);
            } catch (Exception e) {
                String msg = e.getMessage() + "";
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                if (msg.contains("samsungapps")) {
                    dialog.setMessage(getString(ResourceStrings.other_apps_failed_samsung));
                } else if (msg.contains("amzn://")) {
                    dialog.setMessage(getString(ResourceStrings.other_apps_failed_amazon));
                } else {
                    dialog.setMessage(getString(ResourceStrings.other_apps_failed_gplay));
                }
                dialog.setTitle(ResourceStrings.other_apps_failed_title);
                dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            }
        } else {
            AppUtils.showOfflineAlert(BaseActivity.this);
        }
    }

    protected void onFirstPurchase() {}

    protected void onPromoPurchase(){}

    /**
     * Passes the label, links and help address to AppUtils.showAbout.
     */
    protected void showAboutDialog() {
        AppUtils.showAbout(this, getAppLabel(), getMarketLink(), getPromoLink(), getHelpEmail());
    }

    /**
     * Sound is kept playing while the share sheet covers the activity; the sharing itself is done
     * by AppUtils.share.
     */
    protected void shareApp() {
        soundActive = false;
        AppUtils.share(this, getCompanyName(), getPromoLink(), getOtherAppsLink(), getSupportLink(), getAdLink());
    }

    /**
     * Leaves sound playing while the offline alert is shown.
     */
    protected void showNoInternetAlert() {
        soundActive = false;
        AppUtils.showOfflineAlert(BaseActivity.this);
    }

    /**
     * When overridden to return true, a back press only shows a toast, and a second press within
     * 2000 ms exits.
     */
    protected boolean isDoubleBackExitEnabled() {
        return false;
    }

    /**
     * Counterpart of startServices, called from onStop when purchase support is requested; it
     * tears down whichever helper the billing mode uses.
     */
    protected void stopAdServices(){
        switch (getBillingMode()){
            case 0:
                stopBilling();
                break;
            case 1:
                disposeIap();
                break;
        }
    }

    protected SideMenuItem createMenuItem(int iconRes, int titleRes){
        return createMenuItemWithFlag(iconRes, titleRes, false);
    }

    /**
     * A flagged item is built through SideMenuItem.ItemBuilder; the default menu flags only the
     * settings entry.
     */
    protected SideMenuItem createMenuItemWithFlag(int iconRes, int titleRes, boolean flagged){
        SideMenuItem.ItemBuilder builder = new SideMenuItem.ItemBuilder(this, iconRes, titleRes);
        builder.setFlagged(flagged);
        return builder.build();
    }

    /**
     * Uses code 1100, the same code createMenuItems gives the remove-ads entry; it does nothing
     * until the side menu adapter exists.
     */
    protected void selectRemoveAdsItem(){
        selectMenuItem(1100);
    }

    /**
     * Hook receiving the outcome of request codes 986 and 987 from onActivityResult, with success
     * meaning RESULT_OK.
     */
    protected void onRequestResult(int requestCode, boolean success) {}

    /**
     * Same as initializeWithDefaults with game helper flags 1.
     */
    protected void initialize(Bundle savedInstanceState, int features){
        initializeWithDefaults(savedInstanceState, features, 1);
    }

    /**
     * Forwards the current defaultFeatures field as the fallback for the stored feature bits.
     */
    protected void initializeWithDefaults(Bundle savedInstanceState, int requestedFeatures, int gameHelperClients){
        initializeActivity(savedInstanceState,requestedFeatures,gameHelperClients,defaultFeatures);
    }

    /**
     * Calls Activity.onCreate itself, because the onCreate override below skips the super call, so
     * it must run exactly once per creation. featureMask and the stored features are set before
     * any isMenuEnabled or canShowSplashAd check reads them.
     */
    protected void initializeActivity(Bundle savedInstanceState, int features, int gameHelperClients, int defaultFeatures){
        super.onCreate(savedInstanceState);

        contentReady = false;

        featureMask = features;
        this.defaultFeatures = defaultFeatures;

        handler = new Handler();

        this.features = getPrefs().getInt("Feat", this.defaultFeatures);

        setGameClientFlags(gameHelperClients);

        config = ConfigCache.getInstance(getApplicationContext());
        // Calls the Activity version directly, because the overrides in this class insert into
        // contentView, which does not exist until this layout is inflated.
        super.setContentView(ResourceLayouts.splash_exa);
        contentView = findViewById(ResourceIds.applib_activity_content);

        // Only launcher starts get a splash. Any other entry shows the content at once and leaves
        // scheduleRecomCheck to onPostResume.
        if(getIntent().hasCategory("android.intent.category.LAUNCHER")){
            // Menu-enabled launch with a splash ad: the image fades in over 300 ms. At 600 ms the
            // interstitial is fetched and services start, and at 3000 ms showSplashScreen runs
            // with whatever dialog has arrived. At 3700 ms the content becomes visible and back
            // presses are accepted.
            if(isMenuEnabled()){
                if(canShowSplashAd()){
                    AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                    fadeIn.setDuration(300);
                    fadeIn.setFillAfter(true);
                    findViewById(ResourceIds.splash_image).startAnimation(fadeIn);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchA4uDialog(false);
                            registerServices();
                            startServices();
                        }
                    },600);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                           showSplashScreen();
                        }
                    },3000);
                }else{
                    // Without a splash ad, the splash animation plays and services start after 300
                    // ms; the recommendation check starts when the animation ends.
                    final AnimationSet splashAnimation = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(),ResourceAnimations.splash_animation);
                    splashAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            scheduleRecomCheck();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    findViewById(ResourceIds.splash_image).startAnimation(splashAnimation);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerServices();
                            startServices();
                        }
                    },300);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentView.setVisibility(View.VISIBLE);
                        contentReady = true;
                    }
                },3700);
            }else{
                // A launch without the menu bits shows content immediately. A splash ad is shown
                // whenever it finishes loading; otherwise onPostResume schedules the
                // recommendation check.
                if(canShowSplashAd()){
                    fetchA4uDialog(true);
                }else{
                    showSplashPending = true;
                }
                contentView.setVisibility(View.VISIBLE);
                registerServices();
                contentReady = true;
            }
        }else{
            contentView.setVisibility(View.VISIBLE);
            registerServices();
            contentReady = true;
            showSplashPending = true;
        }
        if(hasFeature(2048)){
            AppTracker.getInstance(this).trackEvent("Premium","Enter", "Entered",1L);
        }
    }

    protected void onPaidProductEvent(SkuDetails details) {}

    /**
     * Writes only while debugLogging is true.
     */
    protected void logDebug(String message) {
        if (debugLogging) {
            Log.d("Applib BaseActivity ", message);
        }
    }

    protected void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    /**
     * Every bit of featureId must be set. For example, with featureMask 4, hasFeature(4) is true
     * but hasFeature(6) is false.
     */
    protected boolean hasFeature(int featureId) {
        return (featureMask & featureId) == featureId;
    }

    /**
     * Searches the view tree depth-first for the plus-one helper layout and returns true if any
     * was found. The children of a found helper layout are not searched further. When enabled, the
     * helper gets a PlusOneButton; when disabled, the plain fallback button links to the plus-one
     * page and is grayed out while offline.
     */
    protected boolean applyGooglePlusButton(View v, boolean isEnabled) {
        boolean gplusOneCreated = false;
        if (v.getId() == ResourceIds.googleplusonehelperlayout && v instanceof RelativeLayout) {
            RelativeLayout googlePlusOneHelper = (RelativeLayout) v;
            if (isEnabled) {
                PlusOneButton button = null;
                // A button already placed at index 1 is reused. A new button is appended, so in a
                // helper that starts with one child, it lands at index 1 and is found on the next
                // call.
                boolean existingPlusOne = googlePlusOneHelper.getChildCount() > 1 && googlePlusOneHelper.getChildAt(1) instanceof PlusOneButton;
                if (existingPlusOne) {
                    button = (PlusOneButton) googlePlusOneHelper.getChildAt(1);
                } else {
                    try {
                        button = new PlusOneButton(this);
                    } catch (Exception e) {
                        button = null;
                    }
                    try {
                        if (button != null) googlePlusOneHelper.addView(button);
                    } catch (Exception e) {
                    }
                }
                // Initialization is posted through runOnUiThread, so PlusOneButton.initialize runs
                // on the main thread.
                if (button != null) runOnUiThread(new PlusOneInitializer(button));
            } else {
                Button buttonGplus = v.findViewById(ResourceIds.plusOne);
                buttonGplus.setVisibility(View.VISIBLE);
                buttonGplus.setBackgroundResource(isOnline() ? ResourceDrawables.plus_one_normal : ResourceDrawables.plus_one_gray);
                buttonGplus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isOnline()) {
                            showNoInternetAlert();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getGplusLink()));
                            startActivity(intent);
                        }
                    }
                });
            }
            gplusOneCreated = true;
        } else if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = viewGroup.getChildAt(i);
                if (applyGooglePlusButton(view, isEnabled)) {
                    gplusOneCreated = true;
                }
            }
        }
        return gplusOneCreated;
    }

    /**
     * Returns true only when a new download was started; it returns false when offline or when one
     * is already running.
     */
    protected boolean startA4uDownload(){
        if (AppUtils.isOnline(this) && !A4UDownloader.isRunning()) {
            new A4UDownloader(getBillingMode()).execute(this);
            return true;
        }
        return false;
    }

    protected String getCompanyName() {
        return config == null ? "AppStudio" : config.getCompanyName();
    }

    /**
     * Handles the default codes 1200, 1100 and 1300, then closes the drawer for every code,
     * including unknown ones.
     */
    protected void onSideMenuItemClicked(int itemCode){
        switch (itemCode){
            case 1200:
                openOtherApps();
                break;
            case 1100:
                onRemoveAdsClicked();
                break;
            case 1300:
                shareApp();
                break;
        }

        closeDrawer();
    }

    protected void onPromoProductEvent(SkuDetails details){}

    /**
     * Starts nothing while offline. In mode 0 it initializes billing; in mode 1 it runs the
     * ownership check.
     */
    protected void startServices(){
        if(isOnline()){
            switch (getBillingMode()){
                case 0:
                    startBilling();
                    break;
                case 1:
                    startPurchaseCheck();
                    break;
            }
        }
    }

    protected void selectMenuItem(int itemCode){
        if(sideMenuAdapter != null) sideMenuAdapter.selectItem(itemCode);
    }

    protected void onRemoveAdsEvent(SkuDetails details){}

    /**
     * Offline, it shows the alert; for users already premium, it shows an "already purchased"
     * dialog; otherwise it starts the purchase flow of the current billing mode.
     */
    protected void onRemoveAdsClicked(){
        if(!isOnline()){
            showNoInternetAlert();
        }else if(AppUtils.isPremium(getApplicationContext())){
            AlertDialog d = new AlertDialog.Builder(this).create();
            d.setTitle(ResourceStrings.applib_billing_already_purchased_title);
            d.setMessage(getResources().getString(ResourceStrings.applib_billing_already_purchased_message));
            d.show();
        }else{
            switch (getBillingMode()){
                case 0:
                    pauseBilling();
                    break;
                case 1:
                    startPurchase();
                    break;
            }

        }
    }

    protected void setGameClientFlags(int gameClientFlags) {
        gameHelperFlags = gameClientFlags;
    }

    /**
     * Does nothing if setupSideMenu has not yet found the drawer.
     */
    protected void closeDrawer(){
        if(drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Indirection so that subclasses can supply a customized request by overriding
     * createAdRequest.
     */
    protected AdRequest buildAdRequest(){
        return createAdRequest();
    }

    protected AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Opens the page link from the string resource, then calls the onFacebookLinkOpened hook;
     * offline, it shows the alert and leaves sound playing.
     */
    protected void openFacebook(){
        if (isOnline()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(ResourceStrings.applib_exa_fblink)));
            startActivity(intent);
            onFacebookLinkOpened();
        } else {
            soundActive = false;
            showNoInternetAlert();
        }
    }

    protected String getSupportLink() {
        return config == null ? "nolink" : config.getSupportLink();
    }

    /**
     * Defaults to mode 0 when no config is loaded; modes 0 and 1 select the two purchase helpers.
     */
    protected byte getBillingMode(){
        return config == null ? (byte) 0 : config.getBillingMode();
    }

    /**
     * A labelRes of 0 means the manifest label is plain text rather than a string resource, so
     * nonLocalizedLabel is used.
     */
    public String getAppLabel() {
        ApplicationInfo info = getApplicationInfo();
        int appLabelResource = info.labelRes;
        if (appLabelResource == 0) {
            return info.nonLocalizedLabel.toString();
        } else {
            return getString(appLabelResource);
        }
    }

    protected AdConfig getA4uAd() {
        return config == null ? new AdConfig("AM", "BN", "0", requestTimeout) : config.getA4uAd();
    }

    protected int getBannerResource() {
        return config == null ? ResourceDrawables.banner : config.getBannerResource();
    }

    /**
     * Has no null fallback, unlike the other config getters, so call it only after
     * initializeActivity has loaded the config.
     */
    public AppConfig getProductIds() {
        return config.getAppConfig();
    }

    protected String getHelpEmail() {
        return config == null ? "help@appstudio.example" : config.getHelpEmail();
    }

    /**
     * Forwards the result to three consumers: request codes 986 and 987 go to onRequestResult,
     * every result goes to the game helper, and in mode 0 results that carry data go to the
     * billing helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 986 || requestCode == 987) {
            onRequestResult(requestCode, resultCode == RESULT_OK);
        }

        if (gameHelper != null) {
            gameHelper.handleActivityResult(requestCode, resultCode, data);
        }

        if(getBillingMode() == 0){
            if (billingHelper != null && data != null) {
                billingHelper.handleActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Ignored until contentReady is true. In order, a back press closes an open drawer, shows the
     * exit dialog (which finishes the activity when dismissed), applies the double-back rule or
     * exits normally. For example, presses at 0 and 1500 ms exit, while a press at 2500 ms shows
     * the toast again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (contentReady) {
            if(drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)){
                closeDrawer();
            }else if (shouldShowExitAd()) {
                new AppsForYouDialog(this) {
                    @Override
                    public void onDismissed() {
                        finish();
                    }
                }.show();
            } else if (isDoubleBackExitEnabled()) {
                long time = System.currentTimeMillis();
                if (time - lastBackPressTime < 2000) {
                    super.onBackPressed();
                } else {
                    lastBackPressTime = time;
                    showToast(getString(ResourceStrings.back_press_again), Toast.LENGTH_SHORT);
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration){
        super.onConfigurationChanged(configuration);

        // Passes the new configuration on to AppHelper together with the application.
        AppHelper.updateConfiguration(getApplication(),configuration);
    }

    /**
     * Activity.onCreate is reached through initializeWithDefaults and initializeActivity, with
     * only feature bit 1 (banner ads) requested. Subclasses that call an initialize method
     * themselves therefore do not call this super method.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initializeWithDefaults(savedInstanceState, 1, 1);
    }

    @Override
    protected void onDestroy() {
        // Null when the activity is destroyed before registerServices ran, for example before a
        // delayed splash step fired.
        if(actionReceiver != null)
            unregisterReceiver(actionReceiver);

        if(soundActive)
            AppUtils.stopSound();

        // Dismissed only if one was set.
        if(adManager != null){
            adManager.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Ads are paused only when the banner feature was requested.
     */
    @Override
    protected void onPause() {
        if (hasFeature(1)) {
            pauseAds();
        }
        if(soundActive){
            AppUtils.stopSound();
            logDebug("onStop - Sound");
        }

        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Consumes the pending flag so the recommendation check is scheduled once, not on every
        // resume.
        if(showSplashPending){
            showSplashPending = false;
            scheduleRecomCheck();
        }
    }

    @Override
    protected void onRestart() {
        soundActive = true;

        super.onRestart();
    }

    /**
     * Calling run() rather than start() executes the runnable on the main thread, so the Handler
     * created inside binds to the main looper. The plus-one search then runs there one second
     * after resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (hasFeature(2)) {
            Thread googleThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Handler delayHandler = new Handler();
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!applyGooglePlusButton(getRootView(), AppUtils.isGplusEnabled(BaseActivity.this))) {
                                ConfigCache.logWarning("Google PlusOneButton not found in layout");
                            }
                        }
                    }, 1000);
                }
            });
            googleThread.run();
        }
        if (hasFeature(1)) {
            resumeAds();
        }

        // The rate prompt is offered only while the window has focus, the purchase check has not
        // completed and the subclass implements TrackingActivity.
        if (windowFocused && !AppUtils.isPurchaseChecked(this) && this instanceof TrackingActivity) {
            AppUtils.showRatePrompt(this, ((TrackingActivity) this).getTrackingId());
        }

        soundActive = true;
    }

    /**
     * Starts purchase services and connects the game helper before super.onStart, and opens an
     * analytics session when tracking is enabled. After super.onStart it re-reads the stored
     * feature bits, so the action report below uses current server settings.
     */
    @Override
    protected void onStart() {
        if(hasFeature(4)){
            startServices();
        }

        if (gameHelper != null) {
            gameHelper.connect(this);
        }

        soundActive = true;


        if (AppUtils.isTrackingEnabled(this, true)) {
            analyticsTracker = AppTracker.getInstance(this);
            analyticsTracker.startSession(this);
        }
        super.onStart();
        this.features = getPrefs().getInt("Feat", defaultFeatures);

        if(isRecomEnabled() && isOnline()){
            new ActionReportTask(this).reportActions();
        }
    }

    /**
     * Stops purchase services and sound, then saves the game sign-in state before disconnecting,
     * so registerServices can restore it on the next launch. If tracking was active but is now
     * disabled, one opt-out event is recorded.
     */
    @Override
    protected void onStop() {
        if(hasFeature(4)){
            stopAdServices();
        }

        if(soundActive){
            AppUtils.stopSound();
            logDebug("onStop - Sound");
        }

        if (gameHelper != null) {
            SharedPreferences.Editor prefEditor = getSharedPreferences("APPLIB_PREFS",Context.MODE_PRIVATE).edit();
            prefEditor.putBoolean("GooglePlusLoggedIN", gameHelper.isSignedIn());
            prefEditor.apply();
            gameHelper.disconnect();
        }

        if (analyticsTracker != null && !AppUtils.isTrackingEnabled(this, true)) {
            analyticsTracker.trackEvent("ui_action", "AnalyticsOFF", "TurnedOFF", 0L);
        }

        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Stored so that onResume can also decide whether to show the rate prompt.
        windowFocused = hasFocus;
        if (windowFocused && !AppUtils.isPurchaseChecked(this) && this instanceof TrackingActivity) {
            AppUtils.showRatePrompt(getApplicationContext(), ((TrackingActivity) this).getTrackingId());
        }

        super.onWindowFocusChanged(hasFocus);
    }

    protected String getGplusLink() {
        return getString(ResourceStrings.applib_exa_gplink);
    }

    /**
     * Creates the helper lazily with gameHelperFlags for GameClient subclasses; for any other
     * class it logs a warning and returns null.
     */
    public GameHelper getGameHelper(){
        if(this instanceof GameHelper.GameClient) {
            if (gameHelper == null) {
                gameHelper = new GameHelper(this, gameHelperFlags);
                gameHelper.setDebugLogging(debugLogging);
            }
            return gameHelper;
        }else{
            logWarning("This Class is not implementing GameHelperListener the method getGameHelper will always return null");
            return null;
        }
    }

    protected String getPromoLink() {
        return config == null ? "nolink" : config.getPromoLink();
    }

    /**
     * Root used by onResume for the plus-one search.
     */
    protected View getRootView(){
        return getWindow().getDecorView();
    }

    /**
     * Replaces whatever is in the content container instead of the whole window, so the splash,
     * drawer and ad views stay in place. It needs initializeActivity to have set contentView and
     * then refreshes the banner.
     */
    @Override
    public void setContentView(int layoutResID) {
        ViewGroup container = (ViewGroup) contentView;

        container.removeAllViewsInLayout();
        getLayoutInflater().inflate(layoutResID,container,true);

        refreshAd();
    }

    /**
     * Same container replacement for a ready-made view, followed by a banner refresh.
     */
    @Override
    public void setContentView(View view) {
        ViewGroup container = (ViewGroup) contentView;
        container.removeAllViews();
        container.addView(view);

        refreshAd();
    }

    /**
     * Same as the single-view form, but the given layout params are applied to the added view.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewGroup container = (ViewGroup) contentView;
        container.removeAllViews();
        container.addView(view, params);

        refreshAd();
    }

    protected String getGplusConfigLink() {
        // Falls back to the G+ link string resource when no config is loaded.
        return config == null ? getString(ResourceStrings.applib_exa_gplink) : config.getGplusLink();
    }

    protected String getMarketLink() {
        return config == null ? getString(ResourceStrings.applib_exa_marketlink) : config.getMarketLink();
    }

    protected String getMarketUrl() {
        return config == null ? getString(ResourceStrings.applib_exa_marketlink) : config.getMarketUrl();
    }

    /**
     * Loaded lazily from the application context and cached for the activity's lifetime.
     */
    protected SharedPreferences getPrefs() {
        if (prefs == null)
            prefs = AppUtils.getPreferences(getApplicationContext());
        return prefs;
    }

    /**
     * Posted through runOnUiThread by applyGooglePlusButton. It initializes the button with the
     * configured link and an empty click listener.
     */
    protected class PlusOneInitializer implements Runnable {
        PlusOneButton button;

        public PlusOneInitializer(PlusOneButton button) {
            this.button = button;
        }

        @Override
        public void run() {
            button.initialize(getGplusConfigLink(), new PlusOneButton.OnPlusOneClickListener() {
                @Override
                public void onPlusOneClick(Intent intent) {
                }
            });
        }
    }

    /**
     * An empty string when no config is loaded, which makes startPurchase skip the purchase.
     */
    protected String getGroupId() {
        return config == null ? "" : config.getGroupId();
    }

    /**
     * An empty string when no config is loaded; startPurchase and the mode-1 ownership check both
     * compare against this id.
     */
    protected String getItemId2() {
        return config == null ? "" : config.getItemId2();
    }

    /**
     * Returns "nolink" when no config is loaded; shareApp passes it along.
     */
    protected String getOtherAppsLink() {
        return config == null ? "nolink" : config.getOtherAppsLink();
    }
}
