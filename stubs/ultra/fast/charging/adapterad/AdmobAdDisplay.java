package ultra.fast.charging.adapterad;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad network, which is not rebuilt here: it shows no ad and only logs the
 * request.
 */
public class AdmobAdDisplay {
    private static final String TAG = "AdmobAdDisplay";

    public void ShowAd(Context context, Class<?> screen) {
        Log.d(TAG, "No ad shown for " + screen.getSimpleName());
    }
}
