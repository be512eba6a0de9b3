package d;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the app-compat activity base: a platform Activity whose t() gives the window's
 * action bar.
 */
public class e_2 extends Activity {

    /** The window's action bar, or null when the window has none. */
    public final a_2 t() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new v_2(bar);
    }
}
