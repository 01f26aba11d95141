/*
 * Holds one minute estimate together with the battery level and charging flag, and splits the
 * minutes into whole hours plus leftover minutes at construction. Results travel between
 * components as a Bundle through toBundle and fromBundle. The no-argument constructor marks a
 * result invalid by setting every number to -1.
 */
package ultra.fast.charging.estimators;

import android.os.Bundle;

/**
 * Represents a charging time / battery life estimation result.
 */
public final class EstimationResult {
    public final int    minutes;
    public int    level;
    private final boolean  charging;
    public final boolean  isValid;

    public final int remainingHours;
    public final int remainingMinutes;

    public EstimationResult() {
        this.minutes     = -1;
        this.level       = -1;
        this.charging    = false;
        this.isValid     = false;
        this.remainingHours = -1;
        this.remainingMinutes = -1;
    }

    public EstimationResult(int minutes, int level, boolean isCharging) {
        this.minutes  = minutes;
        this.level    = level;
        this.charging = isCharging;
        this.isValid  = true;

        // Minutes of zero or below give zero hours. For example, 125 minutes gives floor(125 /
        // 60.0) = 2 hours.
        if (this.minutes > 0) this.remainingHours = (int)Math.floor(this.minutes / 60D);
        else this.remainingHours = 0;

        // Continuing the example, 125 - 2 * 60 leaves 5 minutes. A valid result built with -1
        // minutes keeps -1 here, because its hours are 0.
        this.remainingMinutes = this.minutes - (this.remainingHours * 60);
    }

    public static EstimationResult fromBundle(Bundle bundle) {
        final boolean isCharging = bundle.getBoolean("charging");
        final boolean isValid    = bundle.getBoolean("isValid");
        final int level          = bundle.getInt("level", 0);
        final int minutes        = bundle.getInt("minutes", 0);

        // An invalid bundle yields the default object, so any stored level is dropped.
        if (isValid) {
            return new EstimationResult(minutes, level, isCharging);

        } else {
            return new EstimationResult();
        }
    }

    public Bundle toBundle() {
        final Bundle bundle = new Bundle();

        bundle.putBoolean("charging", this.charging);
        bundle.putBoolean("isValid", this.isValid);
        bundle.putInt("level", this.level);
        bundle.putInt("minutes", this.minutes);

        // fromBundle does not read these two keys; it recomputes them from minutes.
        bundle.putInt("remainingHours", this.remainingHours);
        bundle.putInt("remainingMinutes", this.remainingMinutes);

        return bundle;
    }

}
