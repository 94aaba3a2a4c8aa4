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

    public ImageAdView(Context context, String url0, String url1, String preloadUrl1, String preloadUrl0, int displayMode, boolean debug) {
        super(context);
        this.debug = debug;
        this.context = context;
        loadBitmap(url0, url1, debug);

        if (displayMode == 1) {
            loadPreloadingBitmap(preloadUrl0, preloadUrl1, debug);
        }
    }

    private void measureBitmap(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(bitmap!=null)
        {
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
            setMeasuredDimension(resolveSize(1, widthMeasureSpec),
                    resolveSize(1, heightMeasureSpec));
        }
    }

    private void drawBitmap(Canvas canvas)
    {
        Paint paint = new Paint();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, paint);

        }
    }

    private void loadBitmap(String url0, String url1, boolean debug)
    {

        if (debug) {
            Log.i("Dalvavel ", "Bitmap download from urls: \n portrait: "+url0 + " \n landscape: "+ url1);
        }

        int orientation = getResources().getConfiguration().orientation;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bitmap = BitmapDownloader.downloadBitmap(url1, debug);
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
            bitmap = BitmapDownloader.downloadBitmap(url0, debug);
        }


    }

    private void loadPreloadingBitmap(String url0, String url1, boolean debug) {

        int orientation = getResources().getConfiguration().orientation;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setPreloadingBitmap(BitmapDownloader.downloadBitmap(url1, debug));
        } else {
            setPreloadingBitmap(BitmapDownloader.downloadBitmap(url0, debug));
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
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureBitmap(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPreloadingBitmap(Bitmap bitmap) {
        this.preloadingBitmap = bitmap;
    }
}
