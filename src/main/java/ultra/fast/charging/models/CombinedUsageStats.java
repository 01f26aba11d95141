/*
 * Holds one app's usage record (package, title, icon, timestamps, foreground time and a
 * percentage) so records can be sorted and merged, with addValue folding another record's
 * foreground time into this one.
 */
package ultra.fast.charging.models;

import android.graphics.drawable.Drawable;

/**
 * Ordering puts larger totalTimeInForeground first, equal times by packageName; entries with the
 * same packageName compare as equal.
 */
public class CombinedUsageStats implements Comparable<CombinedUsageStats> {



    String TAG = "CombinedUsageStats";
    public String packageName;
    public String title;
    public Drawable appIcon;
    public long lastTimeUsed;
    public long lastTimeStamp;
    public long firstTimeStamp;
    public long totalTimeInForeground;
    public double percentageUsage;

    public int compareTo(CombinedUsageStats obj)
    {
        // The package check runs before the time checks, so two records for one package compare as
        // 0 even when their times differ; both packageName values must be non-null.
        if (this.packageName.equals(obj.packageName))
            return 0;
        else if(this.totalTimeInForeground<obj.totalTimeInForeground)
            return 1;
        else if(this.totalTimeInForeground>obj.totalTimeInForeground)
            return -1;
        else
            return this.packageName.compareTo(obj.packageName);

    }

    public void addValue(CombinedUsageStats stats)
    {
        // Only foreground time is summed; the timestamps and percentageUsage keep this record's
        // own values.
        this.totalTimeInForeground= this.totalTimeInForeground+stats.totalTimeInForeground;
    }

}
