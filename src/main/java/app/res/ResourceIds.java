package app.res;

public final class ResourceIds {
    public static final int action_bar = 2131230732;
    public static final int action_bar_activity_content = 2131230733;
    public static final int action_bar_container = 2131230734;
    public static final int action_bar_root = 2131230735;
    public static final int action_bar_spinner = 2131230736;
    public static final int action_bar_subtitle = 2131230737;
    public static final int action_bar_title = 2131230738;
    public static final int action_container = 2131230739;
    public static final int action_context_bar = 2131230740;
    public static final int action_divider = 2131230741;
    public static final int action_image = 2131230742;
    public static final int action_menu_divider = 2131230743;
    public static final int action_menu_presenter = 2131230744;
    public static final int action_mode_bar = 2131230745;
    public static final int action_mode_bar_stub = 2131230746;
    public static final int action_mode_close_button = 2131230747;
    public static final int action_text = 2131230749;
    public static final int actions = 2131230750;
    public static final int activity_chooser_view_content = 2131230751;
    public static final int add = 2131230754;
    public static final int adjust_height = 2131230756;
    public static final int adjust_width = 2131230757;
    public static final int alertTitle = 2131230758;
    public static final int alert_buy_message = 2131230766;
    public static final int alert_freeapps_row1 = 2131230767;
    public static final int alert_title_bar = 2131230768;
    public static final int applib_left_drawer = 2131230786;
    public static final int applib_main_container = 2131230788;
    public static final int async = 2131230797;
    public static final int auto = 2131230798;
    public static final int blocking = 2131230802;
    public static final int body = 2131230803;
    public static final int bottom = 2131230804;
    public static final int buttonPanel = 2131230806;
    public static final int center = 2131230808;
    public static final int checkbox = 2131230814;
    public static final int chronometer = 2131230815;
    public static final int contentPanel = 2131230820;
    public static final int custom = 2131230821;
    public static final int customPanel = 2131230822;
    public static final int dark = 2131230823;
    public static final int decor_content_parent = 2131230824;
    public static final int default_activity_button = 2131230825;
    public static final int dialog_whats_new_desc_tv = 2131230840;
    public static final int dialog_whats_new_premium_bottom_tv = 2131230841;
    public static final int dialog_whats_new_separator = 2131230842;
    public static final int dialog_whats_new_title_tv = 2131230843;
    public static final int edit_query = 2131230846;
    public static final int end = 2131230847;
    public static final int expand_activities_button = 2131230849;
    public static final int expanded_menu = 2131230850;
    public static final int fill = 2131230856;
    public static final int forever = 2131230859;
    public static final int home = 2131230868;
    public static final int icon = 2131230870;
    public static final int icon_group = 2131230871;
    public static final int icon_only = 2131230872;
    public static final int image = 2131230874;
    public static final int info = 2131230876;
    public static final int italic = 2131230877;
    public static final int item_touch_helper_previous_elevation = 2131230878;
    public static final int layout_applib_alert_content = 2131230885;
    public static final int left = 2131230886;
    public static final int light = 2131230889;
    public static final int line1 = 2131230890;
    public static final int line3 = 2131230891;
    public static final int listMode = 2131230892;
    public static final int list_item = 2131230893;
    public static final int menu_elem_divider = 2131230899;
    public static final int message = 2131230902;
    public static final int multiply = 2131230904;
    public static final int none = 2131230907;
    public static final int normal = 2131230909;
    public static final int notification_background = 2131230910;
    public static final int notification_main_column = 2131230911;
    public static final int notification_main_column_container = 2131230912;
    public static final int parentPanel = 2131230913;
    public static final int progressBar1 = 2131230915;
    public static final int progress_circular = 2131230916;
    public static final int progress_horizontal = 2131230917;
    public static final int radio = 2131230918;
    public static final int right = 2131230920;
    public static final int right_icon = 2131230921;
    public static final int right_side = 2131230922;
    public static final int screen = 2131230923;
    public static final int scrollIndicatorDown = 2131230925;
    public static final int scrollIndicatorUp = 2131230926;
    public static final int scrollView = 2131230927;
    public static final int search_badge = 2131230928;
    public static final int search_bar = 2131230929;
    public static final int search_button = 2131230930;
    public static final int search_close_btn = 2131230931;
    public static final int search_edit_frame = 2131230932;
    public static final int search_go_btn = 2131230933;
    public static final int search_mag_icon = 2131230934;
    public static final int search_plate = 2131230935;
    public static final int search_src_text = 2131230936;
    public static final int search_voice_btn = 2131230937;
    public static final int select_dialog_listview = 2131230938;
    public static final int shortcut = 2131230942;
    public static final int spacer = 2131230947;

    public static final int split_action_bar = 2131230949;
    public static final int src_atop = 2131230950;
    public static final int src_in = 2131230951;
    public static final int src_over = 2131230952;
    public static final int standard = 2131230953;
    public static final int start = 2131230954;
    public static final int submenuarrow = 2131230955;
    public static final int submit_area = 2131230956;
    public static final int tabMode = 2131230957;
    public static final int text = 2131230961;
    public static final int text1 = 2131230962;
    public static final int text2 = 2131230963;
    public static final int textSpacerNoButtons = 2131230965;
    public static final int textSpacerNoTitle = 2131230966;
    public static final int time = 2131230967;
    public static final int title = 2131230968;
    public static final int titleDividerNoCustom = 2131230969;
    public static final int title_template = 2131230970;

    public static final int top = 2131230971;
    public static final int topPanel = 2131230972;
    public static final int uniform = 2131230973;
    public static final int up = 2131230974;
    public static final int wide = 2131230978;
    public static final int wrap_content = 2131230980;

    public static final int ad_image_exa = 2131230752;

    public static final int ad_view_layout = 2131230753;

    public static final int alert_app_img = 2131230759;

    public static final int alert_app_name = 2131230760;

    public static final int alert_applib_exa_label = 2131230761;

    public static final int alert_applib_exa_label2 = 2131230762;

    public static final int alert_applib_title_icon = 2131230763;

    public static final int alert_applib_title_label = 2131230764;

    public static final int alert_buy_button = 2131230765;

    public static final int applib_activity_content = 2131230772;

    public static final int applib_alert_close_button = 2131230773;

    public static final int applib_alert_content = 2131230774;

    public static final int applib_alert_offline_message = 2131230775;

    public static final int applib_alert_offline_negative_button = 2131230776;

    public static final int applib_alert_offline_positive_button = 2131230777;

    public static final int applib_dialog_close_button = 2131230778;

    public static final int applib_drawer_layout = 2131230779;

    public static final int applib_fa4u_ad_image = 2131230780;

    public static final int applib_free_apps_appname1 = 2131230781;

    public static final int applib_free_apps_desc1 = 2131230782;

    public static final int applib_free_apps_img1 = 2131230783;

    public static final int applib_free_apps_list_view = 2131230784;

    public static final int applib_free_apps_progres = 2131230785;

    public static final int applib_listview_portals = 2131230787;

    public static final int applib_rateus_button = 2131230789;

    public static final int applib_rateus_later = 2131230790;

    public static final int applib_rateus_message = 2131230791;

    public static final int applib_rateus_no = 2131230792;

    public static final int applib_sidemenu_header_container = 2131230793;

    public static final int applib_sidemenu_header_img = 2131230794;

    public static final int applib_sidemenu_header_text = 2131230795;

    public static final int applib_sidemenu_list = 2131230796;

    public static final int button_facebook = 2131230807;

    public static final int googleplusonehelperlayout = 2131230866;

    public static final int menu_elem_divider_layout = 2131230900;

    public static final int menu_elem_tv = 2131230901;

    public static final int plusOne = 2131230914;

    public static final int splash_image = 2131230948;
}
