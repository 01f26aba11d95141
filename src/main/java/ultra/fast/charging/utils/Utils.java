/*
 * Converts drawables to bitmaps and rescales bitmaps. The app-icon loader passes its drawables
 * through drawableToBitmap.
 */
package ultra.fast.charging.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Utils {

    /**
     * Returns the drawable's own bitmap, or draws the drawable into a new one of its size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned, not a copy, so recycling or drawing on the result
        // also changes the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a ColorDrawable, report -1. Clamping to 1
        // gives a 1x1 bitmap, because createBitmap rejects sizes of zero or less.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap bitmapResizer(Bitmap bitmap, int newWidth, int newHeight) {
        // Passing true turns on bilinear filtering for a smoother scale.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
