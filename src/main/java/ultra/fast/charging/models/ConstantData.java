/*
 * Holds shared integer action codes, mutable static flags and a helper that formats a byte count
 * with a unit prefix.
 */
package ultra.fast.charging.models;

public class ConstantData {

    public static final int ACTION_SEND = 0;

    public static final int ACTION_VIEW = 1;

    public static final int ACTION_POWER_USAGE_SUMMARY = 2;

    public static final int ACTION_USAGE_ACCESS_SETTINGS = 3;

    public static final int ACTION_BATTERY_SAVER_SETTINGS= 4;

    public static final int ACTION_APPLICATION_DETAILS_SETTINGS= 5;

    public static final int DataUsageSummaryActivity= 6;

    public static final int ACTION_MANAGE_WRITE_SETTINGS= 7;

    public static final int ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS= 8;

    private static final String TAG = "ConstantData";

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Counts below one unit, including zero and negatives, return early as plain bytes, which
        // also keeps exp at 1 or more for charAt(exp-1).
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of unit not above bytes; for 1536 with si false, exp is 1, the
        // prefix is "Ki" and the result is "1.50 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.2f %sB", bytes / Math.pow(unit, exp), pre);
    }
    public static int infocounter=0;
    public static int devicesize_flag=0;
    /**
     * BatteryChargingReceiver sets this to FastChargerFragment just before it starts MainActivity.
     */
    public static Class launchFragment;
}
