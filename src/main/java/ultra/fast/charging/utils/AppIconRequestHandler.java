package ultra.fast.charging.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Loads an installed app's icon at the highest density its resources offer.
 */
public class AppIconRequestHandler {
    private final PackageManager mPackageManager;

    public AppIconRequestHandler(Context context) {
        mPackageManager = context.getPackageManager();
    }

    public Bitmap getFullResIcon(String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = mPackageManager.getApplicationInfo(packageName, 0);
        if (info.icon != 0) {
            return Utils.drawableToBitmap(mPackageManager.getResourcesForApplication(info)
                    .getDrawableForDensity(info.icon, DisplayMetrics.DENSITY_XXXHIGH));
        }
        // Without an icon of its own the app shows the system's default one.
        return Utils.drawableToBitmap(mPackageManager.getApplicationIcon(info));
    }
}
