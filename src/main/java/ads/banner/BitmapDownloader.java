package ads.banner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

import app.res.core.net.HttpHelper;

public class BitmapDownloader {

    /**
     * Downloads and decodes a picture; null when it cannot be had.
     */
    public static Bitmap downloadBitmap(String url, boolean debug) {
        try (InputStream in = HttpHelper.openStream(url)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            if (debug) {
                Log.e("Dalvavel", "Bitmap download failed: " + url, e);
            }
            return null;
        }
    }
}
