package v;

import android.app.Activity;

/**
 * Stand-in for the compat permission requests.
 */
public final class a_2 {

    /** Request code of the camera permission (MainActivity's RC_HANDLE_CAMERA_PERM). */
    public static int b = 2;

    /** Requests the permissions through the platform with request code b. */
    public static void b(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, b);
    }

    public static final class b_2 {

        /** Whether the platform wants a rationale shown before the request. */
        public static boolean c(Activity activity, String permission) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
    }
}
