/*
 * Binds a sorted set of per-app usage statistics to RecyclerView rows. setCustomUsageStatsList
 * copies the set into a list in the set's own order, and onBindViewHolder reads that list by
 * position to show icon, name and formatted usage share. The application font is loaded once in
 * the constructor and applied as each holder is created.
 */
package ultra.fast.charging.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import ultra.fast.charging.R;
import ultra.fast.charging.models.CombinedUsageStats;
import ultra.fast.charging.utils.Util;

/**
 * One row per app: its icon, its name and its share of the phone's use.
 */
public class UsageListAdapter extends RecyclerView.Adapter<UsageListAdapter.ViewHolder> {
    private final Context mContext;
    private final Typeface tf;
    /**
     * Starts empty, so the list shows no rows until a set is supplied.
     */
    private List<CombinedUsageStats> mCustomUsageStatsList = new ArrayList<>();

    public UsageListAdapter(Context context) {
        mContext = context;
        tf = Util.getApplicationFont(context);
    }

    /**
     * Finds the three row views once per inflated row instead of on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mAppIcon;
        private final TextView mAppName;
        private final TextView mUsage;

        public ViewHolder(View v) {
            super(v);
            mAppIcon = v.findViewById(R.id.app_icon);
            mAppName = v.findViewById(R.id.textview_app_name);
            mUsage = v.findViewById(R.id.textview_usage_share);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.app_usage_row, viewGroup, false);
        ViewHolder holder = new ViewHolder(v);
        // The typeface is set once per holder, since bindings only change text and image.
        holder.mAppName.setTypeface(tf);
        holder.mUsage.setTypeface(tf);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        CombinedUsageStats stats = mCustomUsageStatsList.get(position);
        viewHolder.mAppIcon.setImageDrawable(stats.appIcon);
        viewHolder.mAppName.setText(stats.title);
        // percentageUsage is passed as the format argument of R.string.usage_share, so the string
        // decides how the number is shown.
        viewHolder.mUsage.setText(mContext.getString(R.string.usage_share, stats.percentageUsage));
    }

    @Override
    public int getItemCount() {
        return mCustomUsageStatsList.size();
    }

    /**
     * The list follows the set's comparator order; the adapter is not notified here, so rows
     * change only after the caller refreshes the view.
     */
    public void setCustomUsageStatsList(TreeSet<CombinedUsageStats> customUsageStats) {
        mCustomUsageStatsList = new ArrayList<>(customUsageStats);
    }
}
