/*
 * Holds a set of Graphic objects and draws each of them, in insertion order, on every onDraw. Any
 * thread that changes graphics must hold lock, because onDraw iterates the set under it.
 */
package cz.pelveno.kontrolacen.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Draws its graphics over the camera preview.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    /** Guards graphics. */
    public final Object lock = new Object();
    /**
     * Insertion order is the drawing order, so later graphics paint over earlier ones. Adding the
     * same graphic twice keeps one entry.
     */
    public final Set<T> graphics = new LinkedHashSet<>();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }

    /** One item drawn on the overlay. */
    public abstract static class Graphic {

        public abstract void draw(Canvas canvas);
    }
}
