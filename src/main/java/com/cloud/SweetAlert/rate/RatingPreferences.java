/*
 * Keeps the rating dialog's state in a SharedPreferences file named after the app package. It
 * holds the chosen answer as an int code, a remind interval, a showAd flag, and the install,
 * rating and free trial expiry dates. Dates pass through setDate and getDate as yyyy-MM-dd
 * strings, so the time of day is dropped and a date read back is midnight. checkNewInstallation
 * seeds the dates once. extendRatingDateDuration later pushes the rating date forward and switches
 * showAd on once it passes the trial expiry, and setShowAd also resets that expiry to today.
 */
package com.cloud.SweetAlert.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This class manages the preferences used for decisions in {@link RatingDialog}.
 */
public class RatingPreferences {
    private static final String TAG = RatingPreferences.class.getName();
    /**
     * Preference keys. showAd is read with two defaults: true in allowedToShowAds and false in
     * shouldShowAd.
     */
    private final String showAd = "showAd";
    private final String installDate = "installDate";
    private final String ratingDate = "ratingDate";
    private final String helpfulness = "helpfulness";
    private final String remindInterval = "remindInterval";
    private final String freeTrialExpiryDate = "freeTrialExpiryDate";
    private boolean isDebug = false;
    private SharedPreferences customPreferenceSettings;


    public RatingPreferences(Context context) {
        customPreferenceSettings = context.getSharedPreferences(context.getPackageName(),
                0
        );
    }

    private void setDate(String preferenceKey, Date date) {
        SharedPreferences.Editor edit = customPreferenceSettings.edit();
        // Only the day part is stored, while the log line below prints the full date it was given.
        String currentDateValue = new SimpleDateFormat("yyyy-MM-dd").format(date);
        edit.putString(
                preferenceKey,
                currentDateValue
        );
        edit.apply();
        Log.d(
                TAG,
                preferenceKey + " " + date
        );
    }

    private Date getDate(String preferenceKey) {
        // A missing key gives null, which callers read as no install yet. An unparseable value is
        // rewritten as today, and the current date and time are returned.
        final String value = customPreferenceSettings.getString(preferenceKey, null);
        if (value != null) {
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            try {
                date = formatter.parse(value);
                Log.d(
                        TAG,
                        preferenceKey + " " + date
                );
            } catch (ParseException e) {
                // if parsing value fails return new Date and call set well formatted date
                Log.d(
                        TAG,
                        preferenceKey + " is not parseable reseting it"
                );
                setDate(preferenceKey, date);
            }
            return date;
        } else {
            Log.d(
                    TAG,
                    preferenceKey + " is not found; new installation"
            );
            return null;
        }
    }

    public boolean checkNewInstallation() {
        final Date installDate = getInstallDate();
        // The install date is null only until the first call stores it. Example: installing on day
        // D stores D, a rating date of D+3 and a trial expiry of D+15, and returns true once.
        if (installDate == null) {
            setDate(
                    this.installDate,
                    new Date()
            );
            final Calendar todayCalendar = Calendar.getInstance();
            todayCalendar.setTime(new Date());
            todayCalendar.add(
                    Calendar.DAY_OF_MONTH,
                    3
            );
            setDate(
                    ratingDate,
                    todayCalendar.getTime()
            );
            // a time span of 15 days after the installation date
            todayCalendar.setTime(new Date());
            todayCalendar.add(
                    Calendar.DAY_OF_MONTH,
                    15
            );
            setDate(
                    freeTrialExpiryDate,
                    todayCalendar.getTime()
            );
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the enum's code, 1 to 5, so 0 is free to mean no answer.
     */
    public void setUserFeedback(Helpfulness levelCode) {
        final SharedPreferences.Editor edit = customPreferenceSettings.edit();
        edit.putInt(
                helpfulness,
                levelCode.value()
        );
        Log.d(
                TAG,
                "Helpfulness " + levelCode.value()
        );
        edit.apply();
    }

    public Helpfulness getUserFeedback() {
        int value = customPreferenceSettings.getInt(
                helpfulness,
                0
        );
        Log.d(
                TAG,
                "Helpfulness " + value
        );
        // With nothing stored, the default 0 maps to null through Helpfulness.getType.
        return Helpfulness.getType(value);
    }

    public boolean isUserFeedbackSet() {
        // True for any stored code, since codes start at 1.
        return customPreferenceSettings.getInt(
                helpfulness,
                0
        ) != 0;
    }

    public int getRemindInterval() {
        // Days added to the rating date on each extension; 3 when never set.
        return customPreferenceSettings.getInt(
                remindInterval,
                3
        );
    }

    public void setRemindInterval(int remindValue) {
        customPreferenceSettings.edit()
                .putInt(
                        remindInterval,
                        remindValue
                )
                .apply();
    }

    /**
     * Indicates if ads may be shown.
     *
     * @return the stored showAd flag, true when none is stored.
     */
    public boolean allowedToShowAds() {
        return customPreferenceSettings.getBoolean(
                showAd,
                true
        );
    }

    public void setShowAd(boolean value) {
        // Besides setting the flag, resets the free trial expiry to today, which
        // extendRatingDateDuration compares against.
        setDate(
                freeTrialExpiryDate,
                new Date()
        );
        customPreferenceSettings.edit()
                .putBoolean(
                        showAd,
                        value
                )
                .apply();
    }

    public boolean shouldShowAd() {
        return customPreferenceSettings.getBoolean(
                showAd,
                false
        );
    }

    public Date getInstallDate() {
        return getDate(installDate);
    }

    public Date getRatingDate() {
        return getDate(ratingDate);
    }

    public Date getFreeTrailExpiryDate() {
        return getDate(freeTrialExpiryDate);
    }

    public void extendRatingDateDuration() {
        // With the default values, the rating date starts at D+3 and the expiry at D+15.
        // Extensions give D+6, D+9, D+12, then D+15, which is equal and not after. The fifth gives
        // D+18, which sets showAd. A stored expiry is needed, because getDate returns null for a
        // missing key and after would then throw.
        extendDateDuration(
                ratingDate,
                getRemindInterval()
        );
        if (getRatingDate().after(getFreeTrailExpiryDate())) {
            setShowAd(true);
        }
    }

    private Date extendDateDuration(String preferenceKey, int increaseInDuration) {
        final String value = customPreferenceSettings.getString(preferenceKey, null);
        // The base is today when the key is missing or unparseable, otherwise the stored day at
        // midnight.
        Date date = new Date();
        if (value != null) {
            try {
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                date = formatter.parse(value);
            } catch (ParseException e) {
                // if parsing value fails fall back to today and store a well formatted date
                Log.d(
                        TAG,
                        preferenceKey + " is not parseable reseting it"
                );
                setDate(preferenceKey, date);
            }
        }
        final Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(date);
        todayCalendar.add(
                Calendar.DAY_OF_MONTH,
                increaseInDuration
        );
        setDate(
                preferenceKey,
                todayCalendar.getTime()
        );
        // Returns the base date, not the extended date written just above.
        return date;
    }

    public void adCounter() {
        // Counts up from 0 under its own key. The read and the write are separate calls on the
        // preferences.
        int value = customPreferenceSettings.getInt(
                "ad_counter",
                0
        );
        customPreferenceSettings.edit()
                .putInt(
                        "ad_counter",
                        value + 1
                )
                .apply();
    }


}
