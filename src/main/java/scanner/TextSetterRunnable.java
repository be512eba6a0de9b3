/*
 * A Runnable that sets a fixed text on a view when it runs, on whatever thread runs it.
 */
package scanner;

import android.widget.TextView;

/**
 * Sets a view's text on the thread that runs it.
 */
public final class TextSetterRunnable implements Runnable {

    private final TextView view;
    private final String text;

    public TextSetterRunnable(TextView view, String text) {
        this.view = view;
        this.text = text;
    }

    @Override
    public void run() {
        view.setText(text);
    }
}
