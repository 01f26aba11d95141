/*
 * Each method only writes its arguments to the debug log; the Flurry SDK records and uploads them.
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics service, which is not rebuilt here: it only logs what
 * AnalyticsHelper hands it.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        Log.d(TAG, "logEvent " + event + " " + params + " timed " + timed);
    }

    public static void endTimedEvent(String event, Map<String, String> params) {
        Log.d(TAG, "endTimedEvent " + event + " " + params);
    }

    public static void endTimedEvent(String event) {
        Log.d(TAG, "endTimedEvent " + event);
    }

    public static void onError(String errorId, String message, Throwable throwable) {
        Log.d(TAG, "onError " + errorId + " " + message, throwable);
    }

    public static void setLocation(float latitude, float longitude) {
        Log.d(TAG, "setLocation " + latitude + "," + longitude);
    }

    public static void onPageView() {
        Log.d(TAG, "onPageView");
    }
}
