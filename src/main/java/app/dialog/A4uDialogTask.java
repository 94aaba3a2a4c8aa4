package app.dialog;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.lib.core.model.AppPreview;

import com.rennenia.applib.apps4u.AppQueries;

/**
 * Builds the "front apps for you" dialog in the background: the first front app
 * that is not installed and has a picture. The result (null if there is none)
 * is delivered on the main thread.
 */
public abstract class A4uDialogTask extends AsyncTask<Void, Void, AppPreview> {
    private final Activity activity;
    private final boolean showSplashWhenReady;

    public A4uDialogTask(Activity activity, boolean showSplashWhenReady) {
        this.activity = activity;
        this.showSplashWhenReady = showSplashWhenReady;
    }

    public abstract void onTaskResult(A4uDialog dialog, boolean showSplashWhenReady);

    @Override
    protected AppPreview doInBackground(Void... params) {
        String lang = activity.getResources().getConfiguration().locale.getLanguage().toUpperCase();
        // front-app ids are the app id offset by 4096
        int[] appIds = AppQueries.getAppIdList(activity, AppQueries.getCurrentAppId(activity) + 4096, lang);
        if (appIds == null)
            return null;
        for (int appId : appIds) {
            AppPreview preview = AppQueries.getAppPreview(activity, appId + 4096);
            if (preview != null && preview.getBitmap() != null && !isInstalled(preview.getPackageName()))
                return preview;
        }
        return null;
    }

    @Override
    protected void onPostExecute(AppPreview preview) {
        onTaskResult(preview == null || activity.isFinishing() ? null : new A4uDialog(activity, preview), showSplashWhenReady);
    }

    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
