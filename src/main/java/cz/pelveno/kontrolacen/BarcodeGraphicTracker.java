package cz.pelveno.kontrolacen;

import android.content.Context;

import b2.e_2;

import c2.a_2;

import scanner.BarcodeGraphic;

import cz.pelveno.kontrolacen.ui.camera.GraphicOverlay;

/**
 * Tracker for a detected barcode; when the item is done, its graphic is removed from the overlay.
 */
public final class BarcodeGraphicTracker extends e_2<a_2> {

    public final GraphicOverlay<BarcodeGraphic> overlay;
    public final BarcodeGraphic graphic;

    public BarcodeUpdateListener listener;

    public BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic, Context context) {
        this.overlay = overlay;
        this.graphic = graphic;

        // The context must be the hosting activity implementing BarcodeUpdateListener, or
        // construction fails.
        if (!(context instanceof BarcodeUpdateListener)) {
            throw new RuntimeException("Hosting activity must implement BarcodeUpdateListener");
        }
        this.listener = (BarcodeUpdateListener) context;
    }

    /**
     * Puts the item graphic, showing this detection, on the overlay and hands the detection to
     * the listener.
     */
    @Override
    public final void b(a_2 barcode) {
        synchronized (overlay.lock) {
            graphic.barcode = barcode;
            overlay.graphics.add(graphic);
        }
        overlay.postInvalidate();
        listener.onBarcodeUpdated(barcode);
    }

    /**
     * Removes the item graphic from the overlay.
     */
    @Override
    public final void a() {
        // The graphics list is guarded by overlay.lock. postInvalidate is called outside the lock
        // and may be called from a non-UI thread.
        synchronized (overlay.lock) {
            overlay.graphics.remove(graphic);
        }
        overlay.postInvalidate();
    }

    /**
     * Listener that the hosting activity must implement.
     */
    public interface BarcodeUpdateListener {
        void onBarcodeUpdated(a_2 barcode);
    }

}
