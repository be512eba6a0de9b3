package b0;

import android.os.Build;

/**
 * Stand-in for the compat SDK check.
 */
public final class a_2 {

    /** True on SDK 33 and later. */
    public static boolean a() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
