package app.config;

/**
 * The fallback "apps for you" list of the config: app ids, packages, titles and descriptions
 */

public class ConfigData {
    private final int[] appIds;
    private final String[] appPackages;
    private final String[] appTitles;
    private final String[] appDescriptions;

    ConfigData(int[] appIds, String[] appPackages, String[] appTitles, String[] appDescriptions) {
        this.appIds = appIds;
        this.appPackages = appPackages;
        this.appTitles = appTitles;
        this.appDescriptions = appDescriptions;
    }

    public int[] getAppIds() {
        return appIds;
    }

    public String[] getAppPackages() {
        return appPackages;
    }

    public String[] getAppTitles() {
        return appTitles;
    }

    public String[] getAppDescriptions() {
        return appDescriptions;
    }
}
