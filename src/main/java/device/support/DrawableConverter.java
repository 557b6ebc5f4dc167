/*
 * Renders a drawable into a new ARGB_8888 bitmap of its intrinsic size.
 */
package device.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableConverter {
    /**
     * The drawable drawn at its own size.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        // A drawable with no intrinsic size reports -1 here, and createBitmap throws for a width
        // or height that is not above zero.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
