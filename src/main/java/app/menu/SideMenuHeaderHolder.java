package app.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of the side menu header (layout applib_title_element)
 */
public class SideMenuHeaderHolder {
    public View container;
    public TextView text;
    public ImageView image;
}
