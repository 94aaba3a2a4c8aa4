package ads.banner;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The icons of the splash screen and the in-app browser, drawn in code.
 */
public class IconAssets {

    private static final int SIZE = 96;

    /**
     * A white cross on a dark round.
     */
    public static Drawable createCloseButton() {
        Path path = new Path();
        path.moveTo(32, 32);
        path.lineTo(64, 64);
        path.moveTo(64, 32);
        path.lineTo(32, 64);
        return new BitmapDrawable(Resources.getSystem(), draw(path, Color.WHITE, 0xB0000000));
    }

    /**
     * Back: a chevron pointing left.
     */
    public static Bitmap getBackIcon() {
        Path path = new Path();
        path.moveTo(58, 24);
        path.lineTo(34, 48);
        path.lineTo(58, 72);
        return draw(path, Color.DKGRAY, Color.TRANSPARENT);
    }

    /**
     * Forward: a chevron pointing right.
     */
    public static Bitmap getForwardIcon() {
        Path path = new Path();
        path.moveTo(38, 24);
        path.lineTo(62, 48);
        path.lineTo(38, 72);
        return draw(path, Color.DKGRAY, Color.TRANSPARENT);
    }

    /**
     * Reload: a round arrow.
     */
    public static Bitmap getReloadIcon() {
        Path path = new Path();
        path.addArc(new RectF(26, 26, 70, 70), 0, 290);
        path.moveTo(51, 17);
        path.lineTo(57, 28);
        path.lineTo(45, 32);
        return draw(path, Color.DKGRAY, Color.TRANSPARENT);
    }

    /**
     * Open in browser: a box with an arrow leaving it.
     */
    public static Bitmap getOpenInBrowserIcon() {
        Path path = new Path();
        path.moveTo(44, 26);
        path.lineTo(26, 26);
        path.lineTo(26, 70);
        path.lineTo(70, 70);
        path.lineTo(70, 52);
        path.moveTo(46, 50);
        path.lineTo(70, 26);
        path.moveTo(54, 26);
        path.lineTo(70, 26);
        path.lineTo(70, 42);
        return draw(path, Color.DKGRAY, Color.TRANSPARENT);
    }

    private static Bitmap draw(Path path, int color, int background) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(background);
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(7);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
