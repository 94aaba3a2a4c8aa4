/*
 * Downloads one bitmap, picked by the current screen orientation, while the view is being
 * constructed, then sizes the view to that bitmap and draws it at the top-left corner. In display
 * mode 1 it also downloads a second bitmap for the same orientation and keeps it for callers
 * through the getter and setter. The downloads return their bitmaps directly, so the constructor
 * blocks the calling thread until they finish. Detaching from the window recycles the main bitmap
 * and clears it, after which the view measures 1x1 and draws nothing.
 */
package ads.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

@SuppressLint("ViewConstructor")
public class ImageAdView extends View{

    private Bitmap bitmap;
    private Bitmap preloadingBitmap;
    private boolean debug;
    private Context context;

    /**
     * The preload URLs arrive landscape first, then portrait, but loadPreloadingBitmap takes
     * portrait first; the call below passes them in the order that method expects.
     */
    public ImageAdView(Context context, String portraitUrl, String landscapeUrl, String preloadLandscapeUrl, String preloadPortraitUrl, int displayMode, boolean debug) {
        super(context);
        this.debug = debug;
        this.context = context;
        loadBitmap(portraitUrl, landscapeUrl, debug);

        // Any displayMode other than 1 leaves preloadingBitmap null unless setPreloadingBitmap is
        // called later.
        if (displayMode == 1) {
            loadPreloadingBitmap(preloadPortraitUrl, preloadLandscapeUrl, debug);
        }
    }

    private void measureBitmap(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(bitmap!=null)
        {
            // resolveSize keeps the bitmap's own size unless the spec limits it. For example, a
            // 320x50 bitmap under an AT_MOST width of 300 measures 300 wide, under UNSPECIFIED it
            // measures 320, and under EXACTLY it takes the spec's size.
            setMeasuredDimension(resolveSize(bitmap.getWidth(), widthMeasureSpec),
                    resolveSize(bitmap.getHeight(), heightMeasureSpec));

            if (debug) {
                Log.i("Dalvavel","Measured width: "+bitmap.getWidth()+" height:"+bitmap.getHeight());
            }
        }
        else
        {
            if (debug) {
                Log.e("Dalvavel","Bitmap is null not measuring");
            }
            // With no bitmap, an unspecified or AT_MOST spec resolves to 1 pixel, so the view
            // takes almost no space; an EXACTLY spec still wins.
            setMeasuredDimension(resolveSize(1, widthMeasureSpec),
                    resolveSize(1, heightMeasureSpec));
        }
    }

    private void drawBitmap(Canvas canvas)
    {
        Paint paint = new Paint();
        if (bitmap != null) {
            // Drawn unscaled from the origin, so a bitmap larger than the measured size is cropped
            // at the right and bottom edges.
            canvas.drawBitmap(bitmap, 0, 0, paint);

        }
    }

    private void loadBitmap(String portraitUrl, String landscapeUrl, boolean debug)
    {

        if (debug) {
            Log.i("Dalvavel ", "Bitmap download from urls: \n portrait: "+portraitUrl + " \n landscape: "+ landscapeUrl);
        }

        // Orientation is read only once, at construction; a later rotation does not trigger
        // another download.
        int orientation = getResources().getConfiguration().orientation;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bitmap = BitmapDownloader.downloadBitmap(landscapeUrl, debug);
            //call invalidate to make sure view also refreshes
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
        else
        {
            bitmap = BitmapDownloader.downloadBitmap(portraitUrl, debug);
        }


    }

    private void loadPreloadingBitmap(String portraitUrl, String landscapeUrl, boolean debug) {

        int orientation = getResources().getConfiguration().orientation;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setPreloadingBitmap(BitmapDownloader.downloadBitmap(landscapeUrl, debug));
        } else {
            setPreloadingBitmap(BitmapDownloader.downloadBitmap(portraitUrl, debug));
        }


    }


    public Bitmap getPreloadingBitmap() {
        return preloadingBitmap;
    }


    @Override
    protected void onDetachedFromWindow()
    {
        if(bitmap!=null)
        {
            // Recycling frees the pixel memory right away. Setting the field to null makes
            // onMeasure and onDraw take their null paths, and nothing here downloads the bitmap
            // again if the view is reattached.
            bitmap.recycle();
            bitmap = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(bitmap!=null) {
            drawBitmap(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super.onMeasure sets a default size first; measureBitmap must run after it, because the
        // last setMeasuredDimension call decides the size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureBitmap(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPreloadingBitmap(Bitmap bitmap) {
        this.preloadingBitmap = bitmap;
    }
}
