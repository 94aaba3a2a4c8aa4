package ads.banner;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

import app.res.core.net.HttpHelper;

/**
 * The settings of one ad. The zone URL (AdOptions.getUrl()) is fetched with a plain GET (HttpHelper.openStream,
 * so the `applib.server` setting applies); the server picks the ad to show now and answers one JSON object, UTF-8.
 * Only adType is required; an absent key takes the value in brackets.
 *   adType       1 image banner, 2 full-screen page (splash), 3 AdMob banner, 4 AdMob interstitial (see the constants)
 *   provider     1 house ad (shown and clicked here), 2 AdMob, 3 hidden (counted, not shown)      [1]
 *   status       0 = zone paused, the ad is not shown                                             [1]
 *   portraitUrl, landscapeUrl                 banner picture for each orientation                   [""]
 *   preloadPortraitUrl, preloadLandscapeUrl   picture shown while the landing page loads            [""]
 *   displayMode  1 = fetch the preload pictures; for a splash 3 = open it in the in-app browser   [0]
 *   landingUrl   the advertiser's page a click opens                                              [""]
 *   landingType  0 external browser, 1 dialog with a web view, 2 page inside the banner, 3 in-app browser [0]
 *   url          page a splash ad (or the in-app browser of landing type 3) opens                  [landingUrl]
 *   hitUrl       GET once per impression                                                          [""]
 *   clickUrl     GET on a click, with "&" + the query the html produced appended: it holds a '?'   [""]
 *   html         page rendered off screen; the text of its body is that click query               [""]
 *   cookie       stored in prefs "dalvavelCookie"/"cookie" (kept when absent) and sent back as the
 *                Cookie header of every hit and click                                             [none]
 *   showTime, intervalTime, delayTime   seconds shown, seconds between two ads, seconds before showing [30, 0, 0]
 *   repeatCount  times the ad comes back before a new one is fetched, -1 = keep it for good       [0]
 *   errorTimeout minutes to wait for a next ad before the current one is dismissed, -1 = wait on  [-1]
 *   duration     seconds a splash stays, -1 = until closed                                        [-1]
 *   closeButton  whether a splash shows its close button                                          [true]
 *   adUnitId     AdMob unit id                                                                    [null]
 *   adRadId      the splash page closes itself by hiding its element id "adrad" + adRadId         [null]
 * hitUrl and clickUrl go through HttpHelper.resolve; url and landingUrl are opened as written.
 * Example: {"adType":1,"portraitUrl":"http://ads.example.com/b/7p.png","landscapeUrl":"http://ads.example.com/b/7l.png",
 *   "landingUrl":"http://example.com/","hitUrl":"http://ads.example.com/hit?banner=7","clickUrl":"http://ads.example.com/click?banner=7",
 *   "cookie":"uid=42","showTime":20}
 */
public class AdSettings {

    public static final int DALVAVEL_AD = 1;
    public static final int SPLASH_AD = 2;
    public static final int ADMOB_AD = 3;
    public static final int ADMOB_INTERSTITIAL = 4;

    public static final int PROVIDER_HOUSE = 1;
    public static final int PROVIDER_ADMOB = 2;
    public static final int PROVIDER_HIDDEN = 3;

    /** Whether the server's answer was read. */
    public boolean valid = false;

    private boolean debug;
    private int adType;
    private int provider;
    private int status;
    private String portraitUrl;
    private String landscapeUrl;
    private String preloadPortraitUrl;
    private String preloadLandscapeUrl;
    private int displayMode;
    private String landingUrl;
    private int landingType;
    private String url;
    private String hitUrl;
    private String clickUrl;
    private String html;
    private int showTime;
    private int intervalTime;
    private int delayTime;
    private int repeatCount;
    private int errorTimeout;
    private int durationSeconds;
    private boolean closeButtonVisible;
    private String adUnitId;
    private String adRadId;

    public AdSettings(Context context, AdOptions options) {
        debug = options.isDebug();
        try (InputStream in = HttpHelper.openStream(options.getUrl())) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            JSONObject json = new JSONObject(scanner.hasNext() ? scanner.next() : "");
            adType = json.getInt("adType");
            provider = json.optInt("provider", PROVIDER_HOUSE);
            status = json.optInt("status", 1);
            portraitUrl = json.optString("portraitUrl");
            landscapeUrl = json.optString("landscapeUrl");
            preloadPortraitUrl = json.optString("preloadPortraitUrl");
            preloadLandscapeUrl = json.optString("preloadLandscapeUrl");
            displayMode = json.optInt("displayMode", 0);
            landingUrl = json.optString("landingUrl");
            landingType = json.optInt("landingType", 0);
            url = json.optString("url", landingUrl);
            hitUrl = HttpHelper.resolve(json.optString("hitUrl"));
            clickUrl = HttpHelper.resolve(json.optString("clickUrl"));
            html = json.optString("html");
            showTime = json.optInt("showTime", 30);
            intervalTime = json.optInt("intervalTime", 0);
            delayTime = json.optInt("delayTime", 0);
            repeatCount = json.optInt("repeatCount", 0);
            errorTimeout = json.optInt("errorTimeout", -1);
            durationSeconds = json.optInt("duration", -1);
            closeButtonVisible = json.optBoolean("closeButton", true);
            adUnitId = json.optString("adUnitId", null);
            adRadId = json.optString("adRadId", null);
            String cookie = json.optString("cookie");
            if (cookie.length() > 0) {
                context.getSharedPreferences("dalvavelCookie", Context.MODE_PRIVATE).edit().putString("cookie", cookie).apply();
            }
            valid = adType >= DALVAVEL_AD && adType <= ADMOB_INTERSTITIAL;
        } catch (Exception e) {
            if (debug) {
                Log.e("Dalvavel", "Ad settings not read from " + options.getUrl(), e);
            }
        }
    }

    public boolean isDebug() {
        return debug;
    }

    public int getAdType() {
        return adType;
    }

    public int getProvider() {
        return provider;
    }

    public int getStatus() {
        return status;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getLandscapeUrl() {
        return landscapeUrl;
    }

    public String getPreloadPortraitUrl() {
        return preloadPortraitUrl;
    }

    public String getPreloadLandscapeUrl() {
        return preloadLandscapeUrl;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public int getLandingType() {
        return landingType;
    }

    public String getUrl() {
        return url;
    }

    public String getHitUrl() {
        return hitUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getHtml() {
        return html;
    }

    public int getShowTime() {
        return showTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getErrorTimeout() {
        return errorTimeout;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public boolean isCloseButtonVisible() {
        return closeButtonVisible;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdRadId() {
        return adRadId;
    }
}
