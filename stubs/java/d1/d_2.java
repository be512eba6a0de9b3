package d1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain stand-in for the Play services availability check, a host service: the services are
 * always available here.
 */
public class d_2 {

    public static final d_2 c = new d_2();

    /** 0: available. */
    public int d(Context context) {
        // Always 0 in this stub, unlike the real check of the device's Play services.
        return 0;
    }

    /** A dialog telling of the error code. */
    public Dialog c(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity)
                .setMessage("Služby nejsou dostupné (" + errorCode + ")")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
