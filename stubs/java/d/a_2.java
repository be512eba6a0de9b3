package d;

/**
 * Stand-in for the app-compat action bar.
 */
public abstract class a_2 {

    /** Shows or hides Up. */
    public abstract void a(boolean showUp);
}
