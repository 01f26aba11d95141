package com.cloud.SweetAlert;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the app store's version lookup, which asks the store for the newest published
 * version of a package. The store can't be had here, so the installed version is taken as the
 * newest and the user is told so.
 */
public class GetVersionCode {

    private final Context context;
    private final String currentVersion;

    /**
     * The flag and the package name are for the store query, which this stand-in does not make.
     */
    public GetVersionCode(Context context, boolean flag, String packageName, String currentVersion) {
        this.context = context;
        this.currentVersion = currentVersion;
    }

    public void execute() {
        Toast.makeText(context, "You already have latest version " + currentVersion, Toast.LENGTH_SHORT).show();
    }
}
