/*
 * Holds the settings for one banner ad: a URL, an AdEventListener kept as sizeConfig, and four
 * boolean flags. All are set once in the constructor and exposed only through getters, with no
 * setters.
 */
package ads.banner;

public class AdOptions {

    private String url;
    /**
     * These false defaults never take effect, because the only constructor assigns every field.
     */
    private boolean persistent = false;
    private boolean closeable = false;
    private boolean debug = false;
    private boolean testMode = false;

    private AdEventListener sizeConfig;

    public AdOptions(String url, AdEventListener sizeConfig, boolean persistent, boolean closeable, boolean debug, boolean testMode){
        this.url = url;
        this.persistent = persistent;
        this.closeable = closeable;
        this.sizeConfig = sizeConfig;
        this.debug = debug;
        this.testMode = testMode;
    }

    public AdEventListener getSizeConfig() {
        return sizeConfig;
    }

    public String getUrl(){
        return url;
    }

    public boolean isTestMode(){
        return testMode;
    }

    public boolean isDebug(){
        return debug;
    }

    public boolean isCloseable(){
        return closeable;
    }

    public boolean isPersistent(){
        return persistent;
    }
}
