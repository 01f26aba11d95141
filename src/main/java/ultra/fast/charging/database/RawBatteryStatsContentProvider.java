/*
 * Backs a content URI with a single SQLite table of battery events. Inserts add a row and notify
 * observers of the given URI; queries read the table with the caller's projection, selection and
 * sort order and watch that URI for changes. The insert URI is built from CONTENT_URI with the new
 * row id appended. Update and delete change nothing and return 0.
 */
package ultra.fast.charging.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the battery events recorded by MonitorBatteryStateService: eventTime in seconds,
 * chargingState (0 discharging, otherwise charging), chargingLevel in percent and temperature
 * in °C.
 */
public class RawBatteryStatsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "ultra.fast.charging.rawbatterystats";
    /**
     * The only URI the service and the graph use; query and insert ignore the path and always use
     * the events table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/events");
    private static final String TABLE = "events";

    private DatabaseHelper databaseHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Schema version 1 in the file rawbatterystats.db; onUpgrade does nothing, so a
            // version raise would keep the old table as is.
            super(context, "rawbatterystats.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "eventTime INTEGER, chargingState INTEGER, chargingLevel INTEGER, temperature INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri argument is not inspected; every query reads the events table.
        Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the queried URI, so the notifyChange in insert tells it that new rows
        // exist.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, which then becomes the last segment of the
        // returned URI.
        long id = databaseHelper.getWritableDatabase().insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No rows are ever changed, and callers receive 0.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
