/*
 * A Runnable that sets an image resource on a view and records the same id as the view's tag.
 */
package scanner;

import android.widget.ImageView;

/**
 * Sets a view's image and keeps its resource id as the view's tag, which the activity saves.
 */
public final class ImageSetterRunnable implements Runnable {

    private final ImageView view;
    private final int resource;

    public ImageSetterRunnable(ImageView view, int resource) {
        this.view = view;
        this.resource = resource;
    }

    @Override
    public void run() {
        view.setImageResource(resource);
        // The tag holds the id boxed as an Integer, which the tests compare with R.drawable
        // values.
        view.setTag(resource);
    }
}
