package ultra.fast.charging.estimators;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import ultra.fast.charging.database.RawBatteryStatsContentProvider;

/**
 * A simple estimation algorithm for calculating the remaining battery life or charging time in minutes.
 * It averages the time intervals between up to MAX_N consecutive most recent events that share the
 * current charging state, and scales that average by the battery percentage left to discharge
 * (or to charge), divided by 60.
 */
class SimpleEstimationAlgorithm2 {
    private static final String TAG   = "SimpleEstimationAlgo2";
    private static final int MAX_N     = 3;

    /**
     * Read the database from the provided <code>Context</code> and return an {@link EstimationResult}
     *
     * @param context The context to pull the database information from
     * @return An {@link EstimationResult} containing the estimation result
     */
    public static EstimationResult getEstimation(Context context) {

        final ContentResolver cr  = context.getContentResolver();
        final Uri uri             = RawBatteryStatsContentProvider.CONTENT_URI;
        final String[] projection = {
                "eventTime",
                "chargingState",
                "chargingLevel"
        };

        Cursor cursor = null;

        try {
            // Newest first, so the first row is the current state and the level used for the
            // estimate.
            cursor = cr.query(uri, projection, null, null, "eventTime DESC");

            // An empty table gives the invalid result.
            if (!cursor.moveToFirst()) {
                cursor.close();

                return new EstimationResult();
            }

            // first check if the last two events are of the same type, if they are not
            // we cannot make an estimation yet, we need more data from the same event type
            final int eventTimeIndex     = cursor.getColumnIndex("eventTime");
            final int batteryLevelIndex  = cursor.getColumnIndex("chargingLevel");
            final int batteryStatusIndex = cursor.getColumnIndex("chargingState");

            final long batteryEventTime2    = cursor.getLong(eventTimeIndex);
            final int  batteryPercentage2   = cursor.getInt(batteryLevelIndex);
            final int  batteryEventState2   = cursor.getInt(batteryStatusIndex);

            if (!cursor.moveToNext()) {
                // if we cant validate the second event, we cannot make an estimation.
                cursor.close();

                // With a single event the result is still valid but has -1 minutes. Level and
                // state come from that event.
                return new EstimationResult(-1, batteryPercentage2, (batteryEventState2 != 0));
            }

            final int  batteryEventState1 = cursor.getInt(batteryStatusIndex);
            // An interval that spans a state change says nothing about the current rate, so none
            // is used.
            if (batteryEventState2 != batteryEventState1) {
                // if the second event is not of the same type, we cannot make any estimation currently.
                cursor.close();

                return new EstimationResult(-1, batteryPercentage2, (batteryEventState2 != 0));
            }

            // initialize the time differences
            final long[] timeDiffs = new long[MAX_N];
            for (int i = 0; i < MAX_N; i++) {
                timeDiffs[i] = 0;
            }

            final long batteryEventTime1 = cursor.getLong(eventTimeIndex);
            timeDiffs[0] = Math.abs(batteryEventTime2 - batteryEventTime1);

            Log.v(TAG, String.format("Calculated the time between the last two (%d, %d) events: %d", batteryEventTime2, batteryEventTime1, timeDiffs[0]));

            long lastEventTime = batteryEventTime1;

            // Walks back through at most MAX_N intervals (MAX_N + 1 events). It stops at the first
            // older event whose state differs from the newest one.
            for (int i = 1; i < MAX_N && cursor.moveToNext(); i++) {
                // now we verify again the event types, and break if they don't match
                if (cursor.getInt(batteryStatusIndex) != batteryEventState2) {
                    break;
                }

                // now get the event time
                final long eventTime = cursor.getLong(eventTimeIndex);

                timeDiffs[i] = Math.abs(lastEventTime - eventTime);
                lastEventTime = eventTime;
            }

            // sum the collected time differences
            long sum = 0;
            int nEvents;
            // Summing stops at the first zero entry. A zero interval, from two events with equal
            // eventTime, cuts off every older interval after it.
            for (nEvents = 0; nEvents < MAX_N && timeDiffs[nEvents] > 0; nEvents++) {
                sum += timeDiffs[nEvents];
            }

            // The average interval per recorded event. For example, intervals 120, 180 and 150
            // average to 150.
            final double averageTimeDiff = sum / (double)nEvents;

            // now... we have the average, we can calculate the remaining battery life in minutes for our estimation result
            final long battLife = Math.round(averageTimeDiff);
            int remaining       = 0;

            if (batteryEventState2 == 0) {
                // if we are currently discharging, then calculate the remaining amount of time
                remaining = Math.round((batteryPercentage2 * battLife) / 60.0F);

                Log.v(TAG, String.format("Calculated remaining battery life in minutes: %d", remaining));

            } else {
                // Charging uses the percentage still to gain. For example, level 80 with an
                // average of 90 gives 20 * 90 / 60 = 30.
                remaining = Math.round(((100.0F - batteryPercentage2) * battLife) / 60.0F);

                Log.v(TAG, String.format("Calculated remaining charging time in minutes: %d", remaining));
            }

            return new EstimationResult(remaining, batteryPercentage2, (batteryEventState2 != 0));

        } catch (Exception e) {
            Log.d(TAG, "Database connection locked... skipping");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new EstimationResult();
    }

}
