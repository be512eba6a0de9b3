/*
 * Draws the text c_3 of the held code in green at a fixed spot on the overlay, or draws nothing
 * while no code is held.
 */
package scanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cz.pelveno.kontrolacen.ui.camera.GraphicOverlay;

/**
 * Draws the code it holds on the overlay.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    /**
     * Volatile, so a value written on another thread is seen by draw.
     */
    public volatile c2.a_2 barcode;

    private final Paint paint = new Paint();

    public BarcodeGraphic() {
        paint.setColor(Color.GREEN);
        paint.setTextSize(48.0f);
    }

    @Override
    public void draw(Canvas canvas) {
        // Read once into a local, so the null check and the drawing use the same value.
        c2.a_2 code = barcode;
        if (code != null) {
            canvas.drawText(code.c_3, 24.0f, canvas.getHeight() / 2.0f, paint);
        }
    }
}
