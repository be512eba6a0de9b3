package d;

import android.app.ActionBar;

/**
 * Stand-in for app-compat's window action bar: it works on the platform action bar.
 */
public class v_2 extends a_2 {

    public final ActionBar e;

    public v_2(ActionBar bar) {
        e = bar;
    }

    @Override
    public void a(boolean showUp) {
        e.setDisplayHomeAsUpEnabled(showUp);
    }

    /** Sets the display options selected by mask. */
    public void f(int options, int mask) {
        e.setDisplayOptions(options, mask);
    }
}
