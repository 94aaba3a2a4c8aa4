package app.lib.core.model;

import android.graphics.Bitmap;

/**
 * Front "apps for you" picture of an application with its package and description
 */
public class AppPreview {
    private final String packageName;
    private final String description;
    private final Bitmap bitmap;

    public AppPreview(String packageName, String description, Bitmap bitmap) {
        this.packageName = packageName;
        this.description = description;
        this.bitmap = bitmap;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
