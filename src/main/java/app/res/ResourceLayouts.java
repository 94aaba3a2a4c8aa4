package app.res;

import com.rennenia.kidspuzzleanimals.R;

public final class ResourceLayouts {
    public static final int applib_alert_activity = R.layout.applib_alert_activity;
    public static final int applib_alert_progress_element = R.layout.applib_alert_progress_element;
    public static final int applib_content_free_apps = R.layout.applib_content_free_apps;
    public static final int applib_content_rate_us = R.layout.applib_content_rate_us;
    public static final int applib_content_remove_ads = R.layout.applib_content_remove_ads;
    public static final int applib_content_you_are_offline = R.layout.applib_content_you_are_offline;
    public static final int applib_free_apps_list_element = R.layout.applib_free_apps_list_element;
    public static final int applib_portals_layout = R.layout.applib_portals_layout;
    public static final int applib_share_list_element = R.layout.applib_share_list_element;
    public static final int applib_title_element = R.layout.applib_title_element;
    public static final int dialog_a4u = R.layout.dialog_a4u;
    public static final int splash_exa = R.layout.splash_exa;
}
