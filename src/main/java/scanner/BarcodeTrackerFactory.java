/*
 * Implements c_2 for a_2 codes. Each call of a creates a BarcodeGraphicTracker that gets the
 * shared overlay, its own new BarcodeGraphic and the context.
 */
package scanner;

import android.content.Context;

import b2.c_2;
import b2.e_2;

import c2.a_2;

import cz.pelveno.kontrolacen.BarcodeGraphicTracker;
import cz.pelveno.kontrolacen.ui.camera.GraphicOverlay;

/**
 * Makes a tracker with a new graphic for each new code.
 */
public class BarcodeTrackerFactory implements c_2<a_2> {

    private final GraphicOverlay<BarcodeGraphic> overlay;
    private final Context context;

    /** The context is the activity that listens for the codes. */
    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> overlay, Context context) {
        this.overlay = overlay;
        this.context = context;
    }

    @Override
    public e_2<a_2> a(a_2 barcode) {
        // A fresh graphic per call gives each tracker its own entry on the overlay, and
        // CameraScanTest counts these entries.
        return new BarcodeGraphicTracker(overlay, new BarcodeGraphic(), context);
    }
}
