package app.res;

public final class ResourceStrings {

    public static final int IDS_SAPPS_BODY_WAITING_ING = 2131558400;
    public static final int IDS_SAPPS_HEADER_ITEM_PURCHASED = 2131558401;
    public static final int IDS_SAPPS_POP_ALREADY_PURCHASED = 2131558402;
    public static final int IDS_SAPPS_POP_AN_ERROR_OCCURRED_WHILE_RESETTING_SAMSUNG_IN_APP_PURCHASE = 2131558403;

    public static final int IDS_SAPPS_POP_AN_INVALID_VALUE_HAS_BEEN_PROVIDED_FOR_SAMSUNG_IN_APP_PURCHASE = 2131558404;

    public static final int IDS_SAPPS_POP_AN_UNEXPECTED_ERROR_HAS_OCCURRED_SAMSUNG_ACCOUNT_AUTHENTICATION_HAS_BEEN_CANCELLED = 2131558405;
    public static final int IDS_SAPPS_POP_A_NEW_VERSION_OF_SAMSUNG_IN_APP_PURCHASE_IS_AVAILABLE_UPDATE_Q = 2131558406;
    public static final int IDS_SAPPS_POP_NETWORK_UNAVAILABLE = 2131558407;

    public static final int IDS_SAPPS_POP_PAYMENT_CANCELLED = 2131558408;

    public static final int IDS_SAPPS_POP_PRODUCT_DOES_NOT_EXIST_IN_THIS_STORE = 2131558409;

    public static final int IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE = 2131558410;

    public static final int IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE_NEEDS_TO_BE_UPDATED = 2131558411;

    public static final int IDS_SAPPS_POP_TO_PURCHASE_ITEMS_YOU_NEED_TO_INSTALL_SAMSUNG_IN_APP_PURCHASE_INSTALL_Q = 2131558412;

    public static final int IDS_SAPPS_POP_UNKNOWN_ERROR_OCCURRED = 2131558413;

    public static final int IDS_SAPPS_POP_YOUR_PURCHASE_VIA_SAMSUNG_IN_APP_PURCHASE_IS_INVALID_A_FAKE_APPLICATION_HAS_BEEN_DETECTED_CHECK_THE_APP_MSG = 2131558414;

    public static final int abc_action_bar_home_description = 2131558415;
    public static final int abc_action_bar_up_description = 2131558416;
    public static final int abc_action_menu_overflow_description = 2131558417;
    public static final int abc_action_mode_done = 2131558418;
    public static final int abc_activity_chooser_view_see_all = 2131558419;
    public static final int abc_activitychooserview_choose_application = 2131558420;
    public static final int abc_capital_off = 2131558421;
    public static final int abc_capital_on = 2131558422;
    public static final int abc_font_family_body_1_material = 2131558423;
    public static final int abc_font_family_body_2_material = 2131558424;
    public static final int abc_font_family_button_material = 2131558425;
    public static final int abc_font_family_caption_material = 2131558426;
    public static final int abc_font_family_display_1_material = 2131558427;
    public static final int abc_font_family_display_2_material = 2131558428;
    public static final int abc_font_family_display_3_material = 2131558429;
    public static final int abc_font_family_display_4_material = 2131558430;
    public static final int abc_font_family_headline_material = 2131558431;
    public static final int abc_font_family_menu_material = 2131558432;
    public static final int abc_font_family_subhead_material = 2131558433;
    public static final int abc_font_family_title_material = 2131558434;
    public static final int abc_search_hint = 2131558445;
    public static final int abc_searchview_description_clear = 2131558446;
    public static final int abc_searchview_description_query = 2131558447;
    public static final int abc_searchview_description_search = 2131558448;
    public static final int abc_searchview_description_submit = 2131558449;
    public static final int abc_searchview_description_voice = 2131558450;
    public static final int abc_shareactionprovider_share_with = 2131558451;
    public static final int abc_shareactionprovider_share_with_application = 2131558452;
    public static final int abc_toolbar_collapse_description = 2131558453;
    public static final int app_name = 2131558461;
    public static final int applib_about_descr = 2131558462;
    public static final int applib_alert_already_purchased_message = 2131558463;
    public static final int applib_alert_already_purchased_title = 2131558464;

    public static final int applib_alert_connecting_title = 2131558465;

    public static final int applib_alert_free_apps_developer = 2131558466;
    public static final int applib_alert_free_apps_download = 2131558467;
    public static final int applib_alert_free_apps_no = 2131558468;

    public static final int applib_alert_free_apps_title = 2131558469;

    public static final int applib_alert_free_apps_yes = 2131558470;

    public static final int applib_alert_offline_message = 2131558471;

    public static final int applib_alert_offline_negative = 2131558472;

    public static final int applib_alert_offline_positive = 2131558473;

    public static final int applib_alert_offline_title = 2131558474;

    public static final int applib_alert_update_google_play = 2131558475;

    public static final int applib_alert_update_google_play_soft = 2131558476;

    public static final int applib_analitics_info = 2131558477;
    public static final int applib_analitics_text = 2131558478;
    public static final int applib_analitics_toggle_off = 2131558479;
    public static final int applib_analitics_toggle_on = 2131558480;
    public static final int applib_app_name = 2131558484;

    public static final int applib_billing_already_purchased_message = 2131558485;

    public static final int applib_billing_already_purchased_title = 2131558486;

    public static final int applib_default_locale = 2131558487;

    public static final int applib_exa_fblink = 2131558488;

    public static final int applib_exa_gplink = 2131558489;

    public static final int applib_exa_marketlink = 2131558490;

    public static final int applib_language_title = 2131558492;
    public static final int applib_login = 2131558493;
    public static final int applib_logout = 2131558494;

    public static final int applib_negative_button = 2131558495;

    public static final int applib_neutral_button = 2131558496;

    public static final int applib_otherapps_button = 2131558497;

    public static final int applib_positive_button = 2131558498;

    public static final int applib_rate_us_1_3_stars = 2131558499;
    public static final int applib_rate_us_4_5_stars = 2131558500;
    public static final int applib_rate_us_button = 2131558501;
    public static final int applib_rate_us_later = 2131558502;
    public static final int applib_rate_us_message = 2131558503;
    public static final int applib_rate_us_no = 2131558504;

    public static final int applib_rate_us_thanks = 2131558505;

    public static final int applib_rate_us_thanks_msg = 2131558506;

    public static final int applib_rate_us_title = 2131558507;

    public static final int applib_remove_ads_button = 2131558508;
    public static final int applib_remove_ads_message = 2131558509;

    public static final int applib_remove_ads_title = 2131558510;

    public static final int applib_sample = 2131558511;

    public static final int applib_share_alert_title = 2131558513;

    public static final int applib_share_alerttitle = 2131558514;
    public static final int applib_share_button = 2131558515;

    public static final int applib_share_check_it_now = 2131558516;

    public static final int applib_share_mail_part1 = 2131558517;

    public static final int applib_share_mail_part2 = 2131558518;

    public static final int applib_share_other_part1 = 2131558519;

    public static final int applib_share_other_part2 = 2131558520;

    public static final int applib_share_other_part3 = 2131558521;

    public static final int applib_share_subject = 2131558522;

    public static final int applib_sidemenu_about_us_button = 2131558523;

    public static final int applib_sidemenu_otherapps_button = 2131558524;

    public static final int applib_sidemenu_premium_button = 2131558525;
    public static final int applib_sidemenu_rateus_button = 2131558526;

    public static final int applib_sidemenu_remove_ads_button = 2131558527;

    public static final int applib_sidemenu_settings_button = 2131558528;

    public static final int applib_sidemenu_share_button = 2131558529;

    public static final int applib_version_nr = 2131558530;

    public static final int back_press_again = 2131558531;

    public static final int common_google_play_services_enable_button = 2131558535;
    public static final int common_google_play_services_enable_text = 2131558536;
    public static final int common_google_play_services_enable_title = 2131558537;
    public static final int common_google_play_services_install_button = 2131558538;
    public static final int common_google_play_services_install_text = 2131558539;
    public static final int common_google_play_services_install_title = 2131558540;
    public static final int common_google_play_services_notification_ticker = 2131558542;
    public static final int common_google_play_services_unknown_issue = 2131558543;
    public static final int common_google_play_services_unsupported_text = 2131558544;
    public static final int common_google_play_services_update_button = 2131558545;
    public static final int common_google_play_services_update_text = 2131558546;
    public static final int common_google_play_services_update_title = 2131558547;
    public static final int common_google_play_services_updating_text = 2131558548;
    public static final int common_google_play_services_wear_update_text = 2131558549;
    public static final int common_open_on_phone = 2131558550;
    public static final int common_signin_button_text = 2131558551;
    public static final int common_signin_button_text_long = 2131558552;

    public static final int default_google_plus_link = 2131558560;

    public static final int dlg_msg_payment_cancelled = 2131558561;

    public static final int dlg_msg_payment_success = 2131558562;

    public static final int dlg_title_error = 2131558563;
    public static final int dlg_title_payment_cancelled = 2131558564;
    public static final int dlg_title_payment_error = 2131558565;
    public static final int dlg_title_payment_success = 2131558566;
    public static final int dlg_title_samsungaccount_authentication = 2131558567;

    public static final int gamehelper_app_misconfigured = 2131558574;

    public static final int gamehelper_license_failed = 2131558575;

    public static final int gamehelper_sign_in_failed = 2131558576;

    public static final int gamehelper_unknown_error = 2131558577;

    public static final int gamehelper_ur_offline = 2131558578;

    public static final int global_tracker = 2131558579;

    public static final int in_app_purchase = 2131558583;
    public static final int invalid_activity_params = 2131558584;
    public static final int invalid_iap_package = 2131558585;
    public static final int item_list = 2131558586;
    public static final int item_list_is_empty = 2131558587;
    public static final int item_type = 2131558588;
    public static final int items_inbox_list = 2131558589;
    public static final int items_inbox_list_is_empty = 2131558590;
    public static final int load_item_list = 2131558592;
    public static final int load_items_inbox_list = 2131558593;
    public static final int mail_addr = 2131558595;
    public static final int msg_authentication_has_been_cancelled = 2131558596;
    public static final int msg_failed_to_initialize_iap = 2131558597;
    public static final int msg_failed_to_load_list_of_product = 2131558598;
    public static final int msg_failed_to_load_list_of_purchase = 2131558599;
    public static final int msg_iap_is_not_installed = 2131558600;
    public static final int msg_iap_service_bind_failed = 2131558601;
    public static final int msg_iap_upgrade_is_requred = 2131558602;
    public static final int msg_invalid_purchase = 2131558603;
    public static final int msg_payment_was_not_processed_successfully = 2131558604;
    public static final int msg_success_initialize_iap = 2131558605;
    public static final int no_browser_message = 2131558607;
    public static final int null_string = 2131558608;

    public static final int other_amazon_apps = 2131558610;

    public static final int other_apps_failed_amazon = 2131558611;

    public static final int other_apps_failed_gplay = 2131558612;

    public static final int other_apps_failed_samsung = 2131558613;

    public static final int other_apps_failed_title = 2131558614;

    public static final int purchase_one_item = 2131558617;

    public static final int rate_us_dialog_content = 2131558618;

    public static final int rate_us_dialog_negative = 2131558619;

    public static final int rate_us_dialog_neutral = 2131558620;

    public static final int rate_us_dialog_positive = 2131558621;

    public static final int rate_us_dialog_title = 2131558622;

    public static final int rate_us_dislike_mail_title = 2131558623;

    public static final int samsung_exa_apps = 2131558624;

    public static final int search_menu_title = 2131558626;
    public static final int status_bar_notification_info_overflow = 2131558629;
    public static final int waiting_ing = 2131558632;
    public static final int www_page = 2131558636;
}
