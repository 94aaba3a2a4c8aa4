package app.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * One row of the applib side menu: icon, title and an optional flag mark
 */
public class SideMenuItem {
    private final Drawable icon;
    private final String title;
    private final boolean flagged;

    private SideMenuItem(ItemBuilder builder) {
        icon = ContextCompat.getDrawable(builder.context, builder.iconRes);
        title = builder.context.getString(builder.titleRes);
        flagged = builder.flagged;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public static class ItemBuilder {
        private final Context context;
        private final int iconRes;
        private final int titleRes;
        private boolean flagged;

        public ItemBuilder(Context context, int iconRes, int titleRes) {
            this.context = context;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public ItemBuilder setFlagged(boolean flagged) {
            this.flagged = flagged;
            return this;
        }

        public SideMenuItem build() {
            return new SideMenuItem(this);
        }
    }
}
