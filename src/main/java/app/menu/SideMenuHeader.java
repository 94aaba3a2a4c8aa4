package app.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Look of the side menu header: icon and title over a background color;
 * a text size of -1 keeps the size of the layout
 */
public class SideMenuHeader {
    private final Drawable icon;
    private final String title;
    private final int backgroundColor = Color.TRANSPARENT;
    private final int textColor = Color.BLACK;
    private final float textSize = -1;

    private SideMenuHeader(HeaderBuilder builder) {
        icon = ContextCompat.getDrawable(builder.context, builder.iconRes);
        title = builder.context.getString(builder.titleRes);
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public static class HeaderBuilder {
        private final Context context;
        private final int iconRes;
        private final int titleRes;

        public HeaderBuilder(Context context, int iconRes, int titleRes) {
            this.context = context;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public SideMenuHeader build() {
            return new SideMenuHeader(this);
        }
    }
}
