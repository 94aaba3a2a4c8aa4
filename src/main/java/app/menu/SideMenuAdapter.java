package app.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the applib side menu, keyed by item code. A row shows the item's icon
 * and title, a dot when the item is flagged, and a shade when it is the selected one.
 */
public class SideMenuAdapter extends BaseAdapter {
    private final Context context;
    private final SparseArray<SideMenuItem> items;
    private int selectedCode = -1;

    public SideMenuAdapter(Context context, SparseArray<SideMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public void onItemSelected(int itemCode) {
        selectItem(itemCode);
    }

    public void selectItem(int itemCode) {
        selectedCode = itemCode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SideMenuItem getItem(int position) {
        return items.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return items.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        final int itemCode = items.keyAt(position);
        SideMenuItem item = items.valueAt(position);
        float density = context.getResources().getDisplayMetrics().density;
        int iconSize = (int) (32 * density);
        Drawable icon = item.getIcon();
        if (icon != null)
            icon.setBounds(0, 0, iconSize, iconSize);
        Drawable flag = null;
        if (item.isFlagged()) {
            flag = new ShapeDrawable(new OvalShape());
            ((ShapeDrawable) flag).getPaint().setColor(Color.RED);
            flag.setBounds(0, 0, iconSize / 4, iconSize / 4);
        }
        row.setCompoundDrawables(icon, null, flag, null);
        row.setCompoundDrawablePadding(iconSize / 2);
        row.setPadding(iconSize / 2, iconSize / 4, iconSize / 2, iconSize / 4);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(18);
        row.setText(item.getTitle());
        row.setBackgroundColor(itemCode == selectedCode ? 0x33000000 : Color.TRANSPARENT);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelected(itemCode);
            }
        });
        return row;
    }
}
