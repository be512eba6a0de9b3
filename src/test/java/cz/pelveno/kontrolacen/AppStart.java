/*
 * Launches the app's launcher activity under Robolectric after granting the camera permission. It
 * then prints the visible texts of the activity's window and, when the activity started another
 * one during setup, that activity's short class name.
 */
package cz.pelveno.kontrolacen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: runs the app as its host would. With the host's part from AppTestBase, the price
 * server stand-in among it, it launches the launcher activity that the manifest names through its
 * launcher intent and prints the texts that its first screen shows. The README's start command
 * runs it; surefire's default run leaves it out.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Granted up front, so the first screen does not stop at the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent, so the run follows whatever
        // activity the manifest names.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView());
        // Set when the launched activity opened another one during setup, such as the registration
        // screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("== opens " + next.getComponent().getShortClassName());
        }
    }

    /**
     * Walks the view tree depth-first. A view that is not VISIBLE is skipped together with its
     * whole subtree, and empty texts are not printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
