/*
 * Runs in the background to sync this app's own record and settings with the server, then syncs
 * and caches pictures for two lists of related apps, and may start a recommendation rebuild.
 * runUpdate drives the sequence. First, syncApp for the current app, with myself set, stores
 * feature flags, timeouts and ads in preferences and the local database. Then
 * downloadImagesForList and downloadImages sync each listed app and start a PictureDownloader
 * whenever the server's modification time is newer than the cached file. Finally a broadcast
 * announces a config change if the first sync found an update. A static flag set around execution
 * shows whether a run is in progress, and preferences are written with commit so later steps read
 * the stored values.
 */
package com.rennenia.applib.apps4u;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import app.res.ResourceIntegers;
import app.res.core.net.HttpHelper;
import app.config.AppTracker;
import app.config.AppUtils;

import com.rennenia.applib.recom.RecomUpdater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * commit writes synchronously; when the task is executed, these calls run inside doInBackground.
 */
@SuppressLint("ApplySharedPref")
public class A4UDownloader extends AsyncTask<Context, Void, Void> {

    /**
     * Static, so it reflects every instance; it is set true in onPreExecute and false in
     * onPostExecute, both on the main thread.
     */
    private static boolean running = false;
    private SharedPreferences prefs = null;
    /**
     * Store code passed to runUpdate; syncApp maps 1 and 2 to their own shortcuts and any other
     * value to the default.
     */
    private byte platform;

    public A4UDownloader( byte platform) {
        this.platform = platform;
    }

    private void startRecomUpdate(Context context) {
        // The start time is stamped first, so shouldRegenerateRecom stays false until the timeout
        // passes again, however the service run ends.
        getPrefs( context).edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
        context.startService(new Intent(context, RecomUpdater.class));
    }

    /**
     * Syncs the front-app list and caches its pictures as JPEG; runUpdate passes appId already
     * offset by 4096.
     */
    private void downloadImages(Context context, int appId, byte platform) {
        String url = "https://api.service.example/fa4u/pic";
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        // The language is the locale string's first two letters in upper case, so en_US gives EN;
        // a locale string shorter than two characters makes substring throw, and runUpdate's catch
        // records that.
        int[] apps = AppQueries.getAppIdList(context, appId, context.getResources().getConfiguration().locale.toString().substring( 0, 2).toUpperCase());
        if (apps != null) {
            for (int currentApp : apps) {
                // The sync result is ignored, so a failed sync does not stop the picture check.
                syncApp(context, currentApp, platform, false);
                {//download image
                    JsonFetcher jsonFetcher = new JsonFetcher();
                    JSONObject jObject = jsonFetcher.requestJson("https://api.service.example/fa4u/mtime.php",
                            new String[]{"AppId"},
                            new String[]{"" + (currentApp + 4096)});
                    // Defaulting to MAX_VALUE means a missing or unreadable mtime always triggers
                    // a download, since every file time is smaller.
                    long mTime = Long.MAX_VALUE;
                    long fTime = 0; // file modification time
                    if (jObject != null && jObject.has("mtime")) {
                        try {
                            mTime = jObject.getLong("mtime");
                        } catch (JSONException jsx) {
                            jsx.printStackTrace();
                        }
                        File appsDir = context.getDir("apps4u", Context.MODE_PRIVATE);
                        File img = new File(appsDir, "pic" + (currentApp + 4096));
                        if (img.exists()) {
                            fTime = img.lastModified();
                        }
                    }
                    // Downloads when there is no cached file (fTime stays 0) or when the server
                    // time is greater than the file's last-modified time.
                    if (fTime < mTime) {
                        Log.d("DownImg", "FA4U Downloadin");
                        // The extra true argument scales pictures taller than the screen down to
                        // screen height.
                        PictureDownloader downloader = new PictureDownloader(context, url, format, currentApp + 4096, true);
                        downloader.execute();
                    } else {
                        Log.d("DownImg", "NOT");
                    }

                }
            }
        }
    }

    public static boolean isRunning() {
        return A4UDownloader.running;
    }

    /**
     * Asks the server for a newer record of one app; when myself is set it also applies this app's
     * feature flags, timeouts and ad list. It returns true only when the server reports an update
     * and all the steps that follow succeed. Any exception, including the one a null response
     * causes at getJSONObject, is logged and yields false.
     */
    private boolean syncApp(Context context, int appId, byte platform, boolean myself) {
        int ver = AppQueries.getVersion(context, appId); // current version of the local app record
        JsonFetcher fetcher = new JsonFetcher();
        String platformShortcut = "GP"; // default Google
        switch (platform) {
            case 2: {
                platformShortcut = "AM";
                break;
            }
            case 1: {
                platformShortcut = "SA";
                break;
            }
            default:
            case 0: {
                platformShortcut = "GP";
                break;
            }

        }

        JSONObject jObj = null;
        // The self request identifies the app by package name and adds library and build versions;
        // other apps are identified by id alone.
        if (myself) {
            String packageName = context.getPackageName();
            int libVersion = context.getResources().getInteger( ResourceIntegers.applib_version);
            int versionCode = getVersionCode( context);
            String versionName = getVersionName( context);
            jObj = fetcher.requestJson("https://api.service.example/mobile/sync.php",
                    new String[]{"Package", "ver", "myself", "Platform", "ApplibVersion", "versionCode", "versionName"},
                    new String[]{"" + packageName, "" + ver, "" + 1, platformShortcut, "" + libVersion, "" + versionCode, versionName});
        } else {
            jObj = fetcher.requestJson("https://api.service.example/mobile/sync.php",
                    new String[]{"appid", "ver", "myself", "Platform"},
                    new String[]{"" + appId, "" + ver, "" + 0, platformShortcut});
        }

        try {
            JSONObject res = jObj.getJSONObject("result");
            if (res.getInt("type") == 1) { // there is an update
                JSONObject app = jObj.getJSONObject("app");

                AppRecord rec = null;
                // The two cases parse the app object with different AppRecord factory methods.
                if (myself) {
                    rec = AppRecord.fromJson(app);
                } else {
                    rec = AppRecord.fromJsonObject(app);
                }
                // Delete-then-insert replaces any existing row for this record.
                AppQueries.execSql( context, rec.getDeleteQuery());
                AppQueries.insertRow( context, "Apps", rec.toContentValues());
                if ( myself) {
                    if ( app != null) {
                        // AutoRecomTimeout is written only when Feat is present: a server value in
                        // seconds becomes milliseconds (3600 becomes 3600000), and a missing value
                        // resets it to 86400000, which is 24 hours.
                        if ( app.has( "Feat")) {
                            int feat = app.getInt( "Feat");
                            getPrefs( context).edit().putInt( "Feat", feat).commit();
                            if ( app.has( "AutoRecomTimeout")) {
                                getPrefs(context).edit().putLong("AutoRecomTimeout", app.getLong("AutoRecomTimeout") * 1000).commit();
                            } else {
                                getPrefs( context).edit().putLong( "AutoRecomTimeout", 86400000L).commit();
                            }
                        }
                        // UpdateDelay is converted from seconds to milliseconds and left unchanged
                        // when absent.
                        if ( app.has( "UpdateDelay")) {
                            getPrefs( context).edit().putLong( "UpdateDelay", app.getLong( "UpdateDelay") * 1000).commit();
                        }
                    }
                    // The whole ad table is cleared before inserting, so the server list replaces
                    // it; an entry that fails to parse is logged and skipped while the rest are
                    // still stored.
                    if ( jObj.has( "ads")) {
                        AppQueries.execSql( context, "DELETE FROM Advertisments");
                        JSONArray ads = jObj.getJSONArray( "ads");
                        int adi = 0;
                        while ( adi < ads.length()) {
                            try {
                                AppQueries.insertRow(context, "Advertisments", new AdConfig( ads.getJSONObject( adi)).toContentValues());
                            } catch ( JSONException jsx) {
                                Log.e( "Ads", "Error encoding ads: " + jsx.getLocalizedMessage());
                            }
                            adi++;
                        }
                    }
                }

                // Translations are collected on the record, the old ones deleted, and the new set
                // inserted as one batch; a null value set leaves no translations stored for this
                // app.
                if (jObj.has("trans")) {
                    JSONArray trans = jObj.getJSONArray("trans");
                    int i = 0;
                    while (i < trans.length()) {
                        rec.addTranslation(trans.getJSONObject(i));
                        i++;
                    }
                    AppQueries.execSql( context, rec.getDeleteTranslationsQuery());
                    ContentValues[] translations = rec.getTranslationValues();
                    if ( translations != null) {
                        AppQueries.insertRows( context, "Translations", translations);
                    }
                }
                return true;
            } else {
                // Any type other than 1 means there is nothing to change.
                Log.d("Downloader ", "Nothing to update");
            }
            return false;
        } catch (Exception e) {
            Log.w("Downloader err", "Error durning download: " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Falls back to 0 if the package lookup throws.
     */
    private int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Syncs and caches PNG pictures for the recommendation list. When feature bit 1 is set and the
     * stored id list is longer than two characters, that list is parsed. Otherwise, or when
     * parsing yields no ids, the database list for the current language is used.
     */
    private void downloadImagesForList(Context context, int appId, byte platform) {
        String currLang = context.getResources().getConfiguration().locale.toString().substring( 0, 2).toUpperCase();
        int[] apps = null;
        if ( isFeatureEnabled( context)) { // we want AppsForYou feature
            String longIdList = getPrefs( context).getString( "APPSFORYOULIST", "");
            if ( longIdList.length() > 2) {
                apps = AppRecord.parseAppIds( longIdList, appId);
            }
        }
        // The fallback also covers a disabled feature and a stored list of two characters or
        // fewer.
        if ( apps == null || apps.length == 0) {
            apps = AppQueries.getAppIdList( context, appId, currLang);
        }
        String url = "https://api.service.example/imgs/pic";
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        if (apps != null) {
            for (int aId : apps) {
                // Unlike downloadImages, ids are used without an offset, both for the mtime query
                // and for the file name pic<id>.
                syncApp(context, aId, platform, false);
                { // download image
                    JsonFetcher jsonFetcher = new JsonFetcher();
                    JSONObject jObject = jsonFetcher.requestJson("https://api.service.example/imgs/mtime.php",
                            new String[]{"AppId"},
                            new String[]{"" + aId});
                    long mTime = Long.MAX_VALUE;
                    long fTime = 0; // file modification time
                    if (jObject != null && jObject.has("mtime")) {
                        try {
                            mTime = jObject.getLong("mtime");
                        } catch (JSONException jsx) {
                            jsx.printStackTrace();
                        }
                        File appsDir = context.getDir("apps4u", Context.MODE_PRIVATE);
                        File img = new File(appsDir, "pic" + aId);
                        if (img.exists()) {
                            fTime = img.lastModified();
                        }
                    }
                    if (fTime < mTime) {
                        Log.d("DownImg", "Downloadin");
                        // No screen fitting here; pictures are stored at their downloaded size.
                        PictureDownloader downloader = new PictureDownloader(context, url, format, aId);
                        downloader.execute();
                    } else {
                        Log.d("DownImg", "NOT");
                    }

                }
            }
        }
    }

    private String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            // Falls back to the string 0 if the lookup throws.
            return "0";
        }
    }

    private long getRecomTimeout(Context context) {
        // Milliseconds; the default 86400000 (24 hours) applies until syncApp stores a server
        // value.
        return getPrefs(context).getLong("AutoRecomTimeout", 86400000L);
    }

    /**
     * Caches the preferences on this instance, so repeated reads in one run fetch them only once.
     */
    private SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = AppUtils.getPreferences(context);
        }
        return prefs;
    }

    private boolean isFeatureEnabled(Context context) {
        // Bit 1 of Feat enables the feature; the default 14 has that bit clear, so the feature
        // stays off until the server sends a Feat with bit 1 set.
        int feat = getPrefs(context).getInt("Feat", 14);
        return (feat & 1) == 1;
    }

    private boolean shouldRegenerateRecom(Context context) {
        // With no stored timestamp the last generation counts as 0, so the first check passes once
        // the feature is on.
        return isFeatureEnabled( context) && (System.currentTimeMillis() - getPrefs( context).getLong( "LAST_RECOM_GENERATION", 0) > getRecomTimeout(context));
    }

    @Override
    protected Void doInBackground(Context... params) {
        // Null or empty params make the task do nothing; only the first context is used.
        if ( params != null && params.length > 0) {
            runUpdate(params[0], platform);
        }
        return null;
    }

    public void runUpdate(Context context, byte platform) {
        try {
            // The self sync runs first, so the Feat and timeout values it stores are in place
            // before the feature checks below.
            boolean shouldSendBroadcast = syncApp( context, AppRecord.getCurrentAppId( context), platform, true);
            int currAppId = AppRecord.getCurrentAppId( context);
            downloadImagesForList( context, currAppId, platform);
            // front-app ids are the app id offset by 4096
            downloadImages(context, currAppId + 4096, platform);
            // Regeneration also requires AppUtils.isOnline to report a connection;
            // isFeatureEnabled is checked again inside shouldRegenerateRecom.
            if ( isFeatureEnabled( context) && AppUtils.isOnline( context) && shouldRegenerateRecom( context)) {
                startRecomUpdate( context);
            }
            if ( shouldSendBroadcast) {
                // Sent only when the self sync stored an update.
                context.sendBroadcast( new Intent( "a4u_config_updated"));
            }
        } catch (Exception e) {
            // Any exception skips the remaining steps and is sent as a tracker event with its
            // message.
            AppTracker.getInstance(context).trackEvent("Exception", "A4UD_update", e.getMessage(), 1L);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground returns; picture tasks it started may still
        // be running when isRunning turns false.
        running = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        running = true;
    }

    /**
     * Downloads one picture from url plus picId, optionally fits it to screen height, and writes
     * it to the private apps4u directory as pic<picId>, replacing any older file.
     */
    private static class PictureDownloader extends AsyncTask<Void, Void, Bitmap> {

        private Context context;
        private String url;
        private Bitmap.CompressFormat format;
        private int picId;
        /**
         * Set only by the screen-fitting constructor; null means no scaling.
         */
        DisplayMetrics metrics = null;

        PictureDownloader(Context context, String url, Bitmap.CompressFormat format,
                          int picId) {
            this.context = context;
            this.picId = picId;
            this.url = url;
            this.format = format;
        }

        PictureDownloader(Context context, String url, Bitmap.CompressFormat format,
                          int picId, boolean fitToScreenHeight) {
            this.context = context;
            this.picId = picId;
            this.url = url;
            this.format = format;
            if (fitToScreenHeight)
                metrics = this.context.getResources().getDisplayMetrics();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            InputStream is = null;
            Bitmap bitmap = null;

            try {
                is = HttpHelper.openStream(url + picId);

                // A null stream leaves bitmap null, so nothing is written.
                if (is != null) {
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                }

                if ((metrics != null) && (bitmap != null)) {
                    // Keeps the aspect ratio: a 1080x2400 picture on a 1920-pixel-high screen has
                    // ratio 0.45 and becomes 864x1920; pictures no taller than the screen are left
                    // as they are.
                    if (bitmap.getHeight() > metrics.heightPixels) {
                        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                        bitmap = Bitmap.createScaledBitmap(bitmap,
                                (int) (metrics.heightPixels * ratio),
                                metrics.heightPixels, false);
                    }
                }

            } catch (Exception e) {
            }



            // Network, decode and scaling failures above are swallowed and leave bitmap null or
            // unscaled; a null bitmap skips saving.
            if (bitmap != null) {
                try {
                    File appsDir = context.getDir("apps4u", Context.MODE_PRIVATE);
                    // Deleting first drops the old picture even if the new write fails later.
                    new File(appsDir, "pic" + picId).delete();
                    File img = new File(appsDir, "pic" + picId);
                    FileOutputStream fos = new FileOutputStream(img);
                    boolean written = false;
                    try {
                        // Quality 100 matters only for JPEG; PNG ignores it.
                        written = bitmap.compress(format, 100, fos);
                    } finally {
                        fos.close();
                        if (!written) { // a partial file would pass for the current picture
                            img.delete();
                        }
                    }
                } catch (Exception e) {

                }
            }
            // The bitmap is not passed on; the file on disk is the only result.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
        }
    }
}
