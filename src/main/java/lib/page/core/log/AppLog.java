/*
 * Writes messages to Android's log under the tag "PAGE_APP" and ignores null input. Debug messages
 * are printed only when buildType equals "debug". buildType starts as "release" and is not
 * reassigned in this class, so logDebug is silent unless something else changes it.
 */
package lib.page.core.log;

import android.text.TextUtils;
import android.util.Log;

public class AppLog {
    private static String buildType = "release";

    public static void logDebug(String message) {
        if (isDebugBuild() && message != null) {
            Log.d("PAGE_APP", message);
        }
    }

    public static void logError(String message) {
        if (message != null) {
            Log.e("PAGE_APP", message);
        }
    }

    public static void logException(Throwable t) {
        if (t != null) {
            // Only the throwable's message is logged, not its stack trace.
            Log.e("PAGE_APP", " exception : " + t.getMessage());
        }
    }

    public static void logInfo(String message) {
        if (message != null) {
            Log.i("PAGE_APP", message);
        }
    }

    public static boolean isDebugBuild() {
        if (TextUtils.equals(buildType, "debug")) {
            return true;
        }
        return false;
    }


}
