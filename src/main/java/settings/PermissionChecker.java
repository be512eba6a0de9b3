/*
 * Looks up one of two boolean flags, each with its own default, in the preferences file that
 * AppTestBase also writes to.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the scan feedback settings that SettingsActivity stores.
 */
public final class PermissionChecker {

    /** Setting 1 is the beep (default on), 2 the vibration (default off). */
    public static boolean isEnabled(Context context, int setting) {
        SharedPreferences preferences = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
        if (setting == 1) {
            return preferences.getBoolean("barcodeBeep", true);
        }
        // Any setting other than 1 or 2 gives false.
        return setting == 2 && preferences.getBoolean("barcodeVibrate", false);
    }
}
