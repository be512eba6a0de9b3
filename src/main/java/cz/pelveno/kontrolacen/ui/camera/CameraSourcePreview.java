/*
 * Hosts a single SurfaceView that fills this view group, and ties the start of a CameraSource to
 * the life of that surface. startIfReady starts the source only when startRequested is set, the
 * surface exists and a source is present. The surface callback calls it on creation, so whichever
 * comes last, the request or the surface, starts the camera. A successful start clears
 * startRequested, so a later surface recreation does not start the source again on its own.
 */
package cz.pelveno.kontrolacen.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import camerasource.CameraSource;

import java.io.IOException;

/**
 * Shows the camera preview on a SurfaceView. The source starts once a start is requested and the
 * surface exists.
 */
public class CameraSourcePreview extends ViewGroup {

    public CameraSource cameraSource;
    public GraphicOverlay<?> overlay;
    /**
     * Set by the owner. It is cleared after a successful start and left set when start throws, so
     * a later call can try again.
     */
    public boolean startRequested;

    private final SurfaceView surfaceView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. Destroying the surface does not stop
     * the source.
     */
    private boolean surfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public void stop() {
        // Leaves startRequested untouched, so a start must be requested again after stopping.
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable && cameraSource != null) {
            cameraSource.start(surfaceView.getHolder());
            startRequested = false;
        }
    }

    public void refreshLayout() {
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child, the SurfaceView included, gets the full bounds measured from this
            // view's own origin.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceAvailable = false;
        }
    }
}
