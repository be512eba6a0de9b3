package scanner;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The rationale dialog's OK: requests the permissions.
 */
public final class PermissionRationaleListener implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final String[] permissions;

    public PermissionRationaleListener(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        v.a_2.b(activity, permissions);
    }
}
