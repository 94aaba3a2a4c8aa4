package app.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.res.ResourceIds;
import app.res.ResourceLayouts;

import app.config.AppTracker;
import app.config.AppUtils;
import app.config.ConfigCache;
import app.config.ConfigData;

import com.rennenia.applib.apps4u.A4UInstallVerifier;
import com.rennenia.applib.apps4u.AppDetails;
import com.rennenia.applib.apps4u.AppQueries;
import com.rennenia.applib.apps4u.AppRecord;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppsForYouDialog extends Dialog {
    private Handler handler;
    private static boolean usingSavedList;
    private AppTracker tracker;
    private boolean otherAppsClicked;
    private SharedPreferences prefs;
    private int featureMask = 0x01;
    private int appsMethod = -5;
    private static byte storeType;
    private Activity activity;
    private static ConfigCache sharedConfig;

    private static AppListAdapter appAdapter;
    private static void resetState() {
        appAdapter = null;
        sharedConfig = null;
    }

    private SharedPreferences getPrefs() {
        if(prefs == null) {
            prefs = AppUtils.getPreferences(getContext());
        }
        return prefs;
    }

    private int getAppsMethod() {
        if(appsMethod == -5) {
            appsMethod = getPrefs().getInt("APPSFORYOUMETHOD", -1);
        }
        return appsMethod;
    }

    private void reportAction(int method, String action, String target) {
        if(!isFeatureEnabled() || getAppsMethod() < 0) {
            return;
        }
        if(tracker != null) {
            tracker.trackEvent( (usingSavedList ? method : 11), action, target, 1L);
        }
        AppQueries.logAction(getContext(), (usingSavedList ? method : 11), action, target);
    }

    private boolean isFeatureEnabled() {
        int featVal = getPrefs().getInt("Feat", 14);
        return (featVal & featureMask) == featureMask;
    }

    public AppsForYouDialog(Activity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = activity;
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceLayouts.dialog_a4u);
        setCancelable(false);
        handler = new Handler();
        findViewById(ResourceIds.applib_alert_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppsForYouDialog.this.dismiss();
                AppsForYouDialog.this.onDismissed();
                resetState();
            }
        });
        findViewById(ResourceIds.alert_applib_exa_label2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(AppUtils.isOnline(getContext())) {
                    otherAppsClicked = true;
                    if(tracker != null) {
                        tracker.trackEvent("Apps4You", "click_other", "OtherApps", 1L);
                    }
                    Intent i = null;
                    // Store type 1 opens the Samsung store
                    if( storeType == 1 ) {
                        i = new Intent();
                        i.setData(Uri.parse("samsungapps://SellerDetail/SELLER_ID"));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    else
                    {
                        i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://search?q=pub:Sample+Apps"));
                    }
                    getContext().startActivity(i);
                }
                else {
                    AppUtils.showOfflineAlert(activity);
                }
            }
        });
    }

    public void onDismissed() {
        // Has no usable implementation in this class; calling it throws
        throw null;
    }

    @Override
    public void onBackPressed() {
        if(tracker != null) {
            otherAppsClicked = true;
            tracker.trackEvent("Apps4You", "click_other", "button back", 1L);
        }
        super.onBackPressed();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_POWER ) {
            if(tracker != null) {
                tracker.trackEvent("Apps4You", "click_other", "button power", 1L);
            }
            otherAppsClicked = true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onStop() {
        if(!otherAppsClicked && tracker != null) {
            tracker.trackEvent("Apps4You", "click_other", "button home", 1L);
        }
        resetState(); // dismissed: the next dialog loads its own list
        super.onStop();
    }


    @Override
    public void show() {
        super.show();
        new LoadAppsTask().execute();
        if(AppUtils.isTrackingEnabled(getContext(), true)) {
            tracker = AppTracker.getInstance(getContext());
        }
    }

    private class AppClickListener implements View.OnClickListener {
        private AppDetails app;

        AppClickListener(AppDetails app) {
            this.app = app;
        }

        public void onClick(View v) {
            otherAppsClicked = true;

            if(AppUtils.isOnline(getContext())) {
                if(tracker != null) {
                    reportAction(getAppsMethod(), "CLICK_WHEN_ONLINE", app.getPackage() + "");
                    tracker.trackEvent("Apps4You", "click_app_online", app.getPackage() + "", 1L);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(app.link));
                getContext().startActivity(intent);
                A4UInstallVerifier.scheduleVerify(getContext(), app.getPackage(), "METHOD_A4U");
            } else {
                if(tracker != null) {
                    reportAction(getAppsMethod(), "CLICK_WHEN_OFFLINE", app.getPackage() + "");
                    tracker.trackEvent("Apps4You","click_app_offline", app.getPackage() + "", 1L);
                }
                AppUtils.showOfflineAlert(activity);
            }
        }
    }

    private class AppViewHolder {
        TextView titleView, descView;
        ImageView iconView;
    }

    private class AppListAdapter extends BaseAdapter {
        private AppListAdapter() {
        }

        private LinkedList<AppDetails> items = new LinkedList<AppDetails>();

        void addItem(AppDetails item) {
            items.add(item);
            notifyDataSetChanged();
        }

        void addItemFields(String pkg, String name, String desc, int resId) {
            items.add(new AppDetails(name, desc, (storeType == 1 ? "samsungapps://ProductDetail/" : "market://details?id=") + pkg, resId));
            notifyDataSetChanged();
        }

        public int getCount() {
            return (items != null) ? items.size() : 0;
        }

        public AppDetails getItem(int position) {
            if (items != null) {
                return items.get(position);
            } else {
                return null;
            }
        }

        public long getItemId(int position) {
            if (items != null) {
                return position;
            } else {
                return -1;
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder;
            View row;
            if(convertView == null) {
                row = getLayoutInflater().inflate(ResourceLayouts.applib_free_apps_list_element, parent, false);
                holder = new AppViewHolder();
                holder.titleView = row.findViewById(ResourceIds.applib_free_apps_appname1);
                holder.descView = row.findViewById(ResourceIds.applib_free_apps_desc1);
                holder.iconView = row.findViewById(ResourceIds.applib_free_apps_img1);
            }
            else {
                row = convertView;
                holder = (AppViewHolder)row.getTag();
            }

            AppDetails app = getItem(position);
            if(app.icon != null) {
                holder.iconView.setImageBitmap(app.icon);
            }
            else {
                holder.iconView.setImageResource(app.resId);
            }
            holder.titleView.setText(app.title);
            holder.descView.setText(app.description);
            row.setTag(holder);
            row.setOnClickListener(new AppClickListener(app));
            return row;
        }
    }

    class DeliverAppRunnable implements Runnable {
        protected AppDetails appItem;
        protected String appPackage, appTitle, appDescription;
        protected AppListAdapter target;
        protected int iconRes;

        public DeliverAppRunnable(AppDetails appDetails, AppListAdapter target) {
            this.appItem = appDetails;
            this.target = target;
        }

        public DeliverAppRunnable( String appPackage, String appTitle, String appDescription, int iconRes, AppListAdapter target)  {
            this.appPackage = appPackage;
            this.appTitle = appTitle;
            this.appDescription = appDescription;
            this.iconRes = iconRes;
            this.target = target;
        }

        public void run() {
            if(target == null) {
                return;
            }
            if(appItem != null) {
                target.addItem(appItem);
            }
            else {
                target.addItemFields(appPackage, appTitle, appDescription, iconRes);
            }
        }
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        private int currentAppId;
        private String[] appPackages;
        private String[] appTitles;
        private String[] appDescriptions;
        private int[] appIds;
        String countryCode;

        private int[] filterInstalled(int[] candidateIds) {
            // Drop apps that are already installed and map the rest back to app ids
            ArrayList<String> packageNames = AppQueries.getPackageNames(getContext(), candidateIds);
            if(packageNames.isEmpty()) {
                return null;
            }
            try {
                List<ApplicationInfo> apps = AppUtils.getInstalledApplications(getContext(), PackageManager.GET_META_DATA);
                for(ApplicationInfo app : apps) {
                    for( int i =0; i < packageNames.size(); i++ ) {
                        if(packageNames.get(i).equals(app.packageName)) {
                            packageNames.remove(i);
                        }
                    }
                }
                if(packageNames.isEmpty()) {
                    return null;
                }
                int[] verifiedValues = new int[packageNames.size()];
                for( int i = 0; i < packageNames.size(); i++ ) {
                    verifiedValues[i] =  AppQueries.getAppIdByPackage(getContext(), packageNames.get(i));
                }
                return verifiedValues;
            }
            catch(Exception e) {
            }
            return candidateIds;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (appAdapter == null) {
                appAdapter = new AppListAdapter();
            }

            if (sharedConfig == null) {
                sharedConfig = ConfigCache.getInstance(getContext());
                currentAppId = AppRecord.getCurrentAppId(getContext());
                if (sharedConfig != null) {
                    ConfigData configData = sharedConfig.getConfigData();
                    storeType = sharedConfig.getBillingMode();
                    appIds = configData.getAppIds();
                    appPackages = configData.getAppPackages();
                    appTitles = configData.getAppTitles();
                    appDescriptions = configData.getAppDescriptions();
                }

                String appList = null;
                countryCode = getContext().getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
                int[] candidateIds = null;
                if (isFeatureEnabled()) {
                    usingSavedList = true;
                    // Load apps from the saved app list
                    appList = getPrefs().getString("APPSFORYOULIST", "");
                    if (appList.length() > 2) {
                        candidateIds = AppRecord.parseAppIds(appList, currentAppId);
                    }
                }
                if (candidateIds == null || candidateIds.length == 0) {
                    usingSavedList = false;
                    candidateIds = AppQueries.getAppIdList(getContext(), currentAppId, countryCode);
                }

                boolean cacheValid = false;
                if (candidateIds != null) {
                    // Check the cache, then drop apps that are already installed
                    cacheValid = AppQueries.areAppsCached(getContext(), candidateIds);
                    candidateIds = filterInstalled(candidateIds);
                }

                int i = 0;
                if (cacheValid && candidateIds != null && candidateIds.length > 0) {
                    AppDetails app1 = null, app2 = null;
                    if (candidateIds.length > 1) {
                        app1 = AppQueries.getAppDetails(getContext(), candidateIds[0], storeType, countryCode);
                        app2 = AppQueries.getAppDetails(getContext(), candidateIds[1], storeType, countryCode);
                        handler.post(new DeliverAppRunnable(app1, appAdapter));
                        handler.post(new DeliverAppRunnable(app2, appAdapter));
                    } else if (candidateIds.length == 1 && appPackages != null && appTitles != null && appDescriptions != null && appIds != null && appPackages.length > 0) {
                        AppDetails app = AppQueries.getAppDetails(getContext(), candidateIds[0], storeType, countryCode);
                        handler.post(new DeliverAppRunnable(app, appAdapter));
                        handler.post(new DeliverAppRunnable(appPackages[0], appTitles[0], appDescriptions[0], appIds[0], appAdapter));
                    }
                } else if (appPackages != null && appTitles != null && appDescriptions != null && appIds != null) {
                    //Load alternative list
                    while (i < appPackages.length) {
                        handler.post(new DeliverAppRunnable(appPackages[i], appTitles[i], appDescriptions[i], appIds[i], appAdapter));
                        i++;
                    }
                }
            }

            return null;

        }

        protected void onPostExecute(Void result) {
            if (tracker != null && appAdapter != null) {
                for (AppDetails item : appAdapter.items) {
                    if(!item.empty) {
                        reportAction(getAppsMethod(), "DISPLAY", item.getPackage() + "");
                        tracker.trackEvent("Apps4You", "display", item.getPackage() + "", 1L);
                    }
                }

            }
            findViewById(ResourceIds.applib_free_apps_progres).setVisibility(View.GONE);
            super.onPostExecute(result);
            ListView appList = findViewById(ResourceIds.applib_free_apps_list_view);
            appList.setAdapter(appAdapter);
            AppsForYouDialog.this.setCancelable(true);
        }
    }
}
