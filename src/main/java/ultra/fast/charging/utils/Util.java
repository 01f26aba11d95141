package ultra.fast.charging.utils;

import android.content.Context;
import android.graphics.Typeface;

public class Util {

    /**
     * The font every screen uses for its texts.
     */
    public static Typeface getApplicationFont(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
