package w;

import android.Manifest;
import android.content.Context;

/**
 * Stand-in for the compat permission check.
 */
public final class a_2 {

    /** The camera permission's state: PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context) {
        return context.checkSelfPermission(Manifest.permission.CAMERA);
    }
}
