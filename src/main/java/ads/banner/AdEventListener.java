package ads.banner;

import android.content.res.Resources;

import com.google.android.gms.ads.AdSize;

/**
 * The size of the ad space, in pixels.
 */
public class AdEventListener {

    private int width;
    private int height;

    public AdEventListener(int width, int height){
        this.width = width;
        this.height = height;
    }

    /**
     * The same size for AdMob, whose AdSize counts in dp.
     */
    public AdSize getAdSize(){
        float density = Resources.getSystem().getDisplayMetrics().density;
        return new AdSize((int) (width / density), (int) (height / density));
    }
}
