/*
 * Scans /proc, builds an AndroidAppProcess for each numeric process directory, and returns the
 * ones that belong to launchable, non-system apps other than this app. Secondary processes are
 * skipped, and entries that fail to parse or resolve are dropped.
 */
package ultra.fast.charging.models.process;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AndroidProcesses {

	private static final String TAG = "AndroidProcesses";

	public static List<AndroidAppProcess> getInstalledAppsProcesses(Context context) {
		List<AndroidAppProcess> runningList = new ArrayList<AndroidAppProcess>();
		File f = new File("/proc");
		File[] files = f.listFiles();
		PackageManager packageManager = context.getPackageManager();
		for (File file : files) {
			if (!file.isDirectory()) {
				continue;
			}
            int pid;
			try {
				// Only directories named by a number are process entries; any other name is
				// skipped here.
				pid = Integer.parseInt(file.getName());
			} catch (NumberFormatException e) {
				continue;
			}
			try {

                AndroidAppProcess process = new AndroidAppProcess(pid);
                // The calling app's own process is left out of the list.
                if (process.getPackageName().equals(context.getPackageName())) {
                    Log.d(TAG, "Package name of current app" + process.getPackageName()+" it is removed");
                    continue;
                }
                // Skip an app's secondary processes
                if (process.name.contains(":")) {
                    continue;
                }
                Intent launchIntent =
                        packageManager.getLaunchIntentForPackage(process.getPackageName());
                    // A non-null launch intent means the package has a launcher entry, and the
                    // FLAG_SYSTEM mask excludes system apps; a NameNotFoundException from
                    // getApplicationInfo drops the process silently.
                    if ( launchIntent != null && (context.getPackageManager().getApplicationInfo(process.getPackageName(), 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        runningList.add(process);
                    }
            } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
			} catch (PackageManager.NameNotFoundException e) {
			} catch (IOException e) {
				// Read errors are logged and the scan goes on with the next pid, while non-app
				// processes and unknown packages are dropped without a log line.
				Log.e(TAG, "Error reading from /proc/" + pid);
			}
		}
		return runningList;
	}

}
