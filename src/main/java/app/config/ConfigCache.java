package app.config;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.rennenia.applib.apps4u.AdConfig;
import com.rennenia.applib.apps4u.AppQueries;
import com.rennenia.kidspuzzleanimals.R;

/**
 * The library's settings for this app, read once from res/values/config.xml
 */

public class ConfigCache {
    private static ConfigCache instance;
    private final Context context;
    private final String companyName;
    private final String promoLink;
    private final String otherAppsLink;
    private final String supportLink;
    private final String adLink;
    private final String marketLink;
    private final String marketUrl;
    private final String gplusLink;
    private final String helpEmail;
    private final String trackingId;
    private final byte billingMode;
    private final String groupId;
    private final String itemId2;
    private final String adPubId;
    private final long adTimeout;
    private final int bannerResource;
    private final AppConfig appConfig;
    private final ConfigData configData;

    private ConfigCache(Context context) {
        this.context = context;
        Resources res = context.getResources();
        companyName = res.getString(R.string.applib_cfg_company_name);
        promoLink = res.getString(R.string.applib_cfg_promo_link);
        otherAppsLink = res.getString(R.string.applib_cfg_other_apps_link);
        supportLink = res.getString(R.string.applib_cfg_support_link);
        adLink = res.getString(R.string.applib_cfg_ad_link);
        marketLink = res.getString(R.string.applib_cfg_market_link);
        marketUrl = res.getString(R.string.applib_cfg_market_url);
        gplusLink = res.getString(R.string.applib_cfg_gplus_link);
        helpEmail = res.getString(R.string.applib_cfg_help_email);
        trackingId = res.getString(R.string.applib_cfg_tracking_id);
        billingMode = (byte) res.getInteger(R.integer.applib_cfg_billing_mode);
        groupId = res.getString(R.string.applib_cfg_samsung_group_id);
        itemId2 = res.getString(R.string.applib_cfg_samsung_item_id);
        adPubId = res.getString(R.string.applib_cfg_ad_pub_id);
        adTimeout = res.getInteger(R.integer.applib_cfg_ad_timeout);
        bannerResource = res.getIdentifier(res.getString(R.string.applib_cfg_banner), "drawable", context.getPackageName());
        appConfig = new AppConfig(res.getString(R.string.applib_cfg_sku_premium), res.getString(R.string.applib_cfg_sku_primary),
                res.getString(R.string.applib_cfg_sku_secondary), res.getString(R.string.applib_cfg_public_key));
        configData = new ConfigData(res.getIntArray(R.array.applib_cfg_promo_app_ids), res.getStringArray(R.array.applib_cfg_promo_packages),
                res.getStringArray(R.array.applib_cfg_promo_titles), res.getStringArray(R.array.applib_cfg_promo_descriptions));
    }

    public static synchronized ConfigCache getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigCache(context.getApplicationContext());
        }
        return instance;
    }

    public static void logWarning(String message) {
        Log.w("Applib ConfigCache ", "AppLib Warning: " + message);
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPromoLink() {
        return promoLink;
    }

    public String getOtherAppsLink() {
        return otherAppsLink;
    }

    public String getSupportLink() {
        return supportLink;
    }

    public String getAdLink() {
        return adLink;
    }

    public String getMarketLink() {
        return marketLink;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getGplusLink() {
        return gplusLink;
    }

    public String getHelpEmail() {
        return helpEmail;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public byte getBillingMode() {
        return billingMode;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getItemId2() {
        return itemId2;
    }

    public int getBannerResource() {
        return bannerResource;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public ConfigData getConfigData() {
        return configData;
    }

    // the ad configuration the server sent last, else the default banner of the config
    public AdConfig getA4uAd() {
        AdConfig[] ads = AppQueries.getAdConfigs(context);
        return ads != null && ads.length > 0 ? ads[0] : new AdConfig("AM", "BA", adPubId, adTimeout);
    }
}
