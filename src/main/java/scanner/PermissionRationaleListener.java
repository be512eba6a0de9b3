/*
 * Click listener for the rationale dialog. A click asks the system for the given permissions on
 * behalf of the given activity, and the result returns to that activity with the request code
 * below.
 */
package scanner;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * The rationale dialog's OK: requests the permissions.
 */
public final class PermissionRationaleListener implements DialogInterface.OnClickListener {

    /** MainActivity's request code for the camera permission. */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private final Activity activity;
    private final String[] permissions;

    public PermissionRationaleListener(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // MainActivityTest expects request code 2 both for the direct request and for the one made
        // after the dialog.
        ActivityCompat.requestPermissions(activity, permissions, RC_HANDLE_CAMERA_PERM);
    }
}
