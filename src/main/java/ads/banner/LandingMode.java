/*
 * Lists landing modes, each carrying an int code. The codes skip 2, and SHOW_DEFAULT uses -1.
 */
package ads.banner;

public enum LandingMode {
    SHOW_DEFAULT(-1),
    SHOW_IN_EXTERNAL_BROWSER(0),
    SHOW_INSIDE_APP(1),
    SHOW_INSIDE_APP_BROWSER(3);

    private int value;

    private LandingMode(int value){
        this.value = value;
    }

    public int getValue(){
        return value;
    }

}
