/*
 * Owns the lifecycle of one android.hardware.Camera. start opens the first camera whose facing
 * matches, picks the supported preview size and fps range nearest the requested ones, applies
 * focus and flash modes where the camera supports them, and routes every preview frame into the
 * inner FrameProcessor. FrameProcessor keeps only the newest frame and feeds it to its detector on
 * a worker thread, taking the frame's width and height from the previewSize that start chose.
 * cameraLock serialises start, stop and setFlashMode, and stop deactivates the processor and waits
 * for its thread before it releases the camera. facing, the requested values, focusMode and
 * frameProcessor must be set before start.
 */
package camerasource;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Runs the camera with the requested settings, shows its preview on a surface and hands each
 * preview frame to the frame processor.
 */
public class CameraSource {

    public Context context;
    /**
     * Compared with Camera.CameraInfo.facing for each camera id, and the first match is opened.
     */
    public int facing;
    public int requestedPreviewWidth;
    public int requestedPreviewHeight;
    /**
     * In frames per second, and multiplied by 1000 to match the scaled fps ranges the camera
     * reports.
     */
    public float requestedFps;
    public String focusMode;
    /** Null when the source is built without a torch. */
    public String flashMode;
    /**
     * Must be non-null before start or stop is called, because both call it without a check.
     */
    public FrameProcessor frameProcessor;
    /** Guards camera. */
    public final Object cameraLock = new Object();
    /**
     * Set by start and cleared by stop, and start returns early while it is non-null.
     */
    public Camera camera;

    /**
     * Chosen by start and read by FrameProcessor.run as the width and height of every frame it
     * passes on.
     */
    private Camera.Size previewSize;

    /**
     * Opens the camera facing as requested, applies the settings that it supports and starts the
     * preview on the holder. A running source is left as it is.
     */
    public void start(SurfaceHolder holder) throws IOException {
        // The lock is held through the whole setup, so a concurrent stop or setFlashMode never
        // sees a half-configured camera.
        synchronized (cameraLock) {
            if (camera != null) {
                return;
            }
            camera = openCamera();
            Camera.Parameters parameters = camera.getParameters();
            previewSize = closestSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            // Null when the camera lists no ranges, and the camera's own default range is then
            // kept.
            int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
            if (fpsRange != null) {
                parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            // A focus mode the camera does not list is skipped rather than set.
            if (focusModes != null && focusModes.contains(focusMode)) {
                parameters.setFocusMode(focusMode);
            }
            applyFlashMode(parameters);
            camera.setParameters(parameters);
            camera.setPreviewCallback((data, cam) -> frameProcessor.setNextFrame(data));
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Activated last, so the worker thread starts only once the preview runs, and any
            // frame that arrived earlier is dropped.
            frameProcessor.setActive(true);
        }
    }

    /** Stops the preview and the processing, and releases the camera. */
    public void stop() {
        synchronized (cameraLock) {
            // Deactivating first joins the worker thread, so no detection is still running when
            // the camera goes away. With no camera, this is all stop does.
            frameProcessor.setActive(false);
            if (camera != null) {
                camera.stopPreview();
                // Clearing the callback before release means no further frames are pushed to the
                // processor.
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
    }

    /** Sets the flash mode, on the running camera where it supports the mode. */
    public void setFlashMode(String mode) {
        synchronized (cameraLock) {
            // The mode is kept even without a camera, so the next start applies it.
            flashMode = mode;
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                applyFlashMode(parameters);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Sets the stored flash mode only when it is non-null and the camera lists it. Otherwise the
     * parameters keep the camera's current mode.
     */
    private void applyFlashMode(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFlashModes();
        if (flashMode != null && modes != null && modes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
    }

    /**
     * Checks camera ids in order and opens the first with the requested facing. If nothing
     * matches, including on a device with no cameras, it throws IOException, and start passes that
     * on before the camera field is assigned.
     */
    private Camera openCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return Camera.open(id);
            }
        }
        throw new IOException("Could not find requested camera.");
    }

    // Velikost náhledu nejbližší požadované
    private Camera.Size closestSize(List<Camera.Size> sizes) {
        // Expects a non-empty list. On a tie of the summed differences the earlier size stays,
        // because the comparison is strict. Example: for a request of 1600 by 1024, 1920x1080
        // differs by 320+56=376 and 1280x720 by 320+304=624, so 1920x1080 wins.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (sizeDiff(size) < sizeDiff(best)) {
                best = size;
            }
        }
        return best;
    }

    private int sizeDiff(Camera.Size size) {
        return Math.abs(size.width - requestedPreviewWidth) + Math.abs(size.height - requestedPreviewHeight);
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        // The camera reports fps ranges scaled by 1000, so 30 fps becomes 30000. Each range is
        // scored by the distance of both ends from that value: [15000,30000] scores 15000+0 and
        // [30000,30000] scores 0, so the fixed range wins. Ties keep the earlier range.
        int fps = (int) (requestedFps * 1000.0f);
        int[] best = null;
        for (int[] range : ranges) {
            if (best == null || Math.abs(fps - range[0]) + Math.abs(fps - range[1])
                    < Math.abs(fps - best[0]) + Math.abs(fps - best[1])) {
                best = range;
            }
        }
        return best;
    }

    /**
     * Hands the latest preview frame to the detector on its own thread, so detection results
     * arrive off the UI thread. A frame that comes while the detector is busy replaces the one
     * waiting.
     */
    public final class FrameProcessor implements Runnable {

        private final b2.a_2<?> detector;
        /**
         * Guards active, pendingFrame and thread, and is the monitor that run waits on.
         */
        private final Object lock = new Object();
        private boolean active;
        /**
         * Only one frame ever waits here: setNextFrame overwrites it, and run takes it and clears
         * it.
         */
        private byte[] pendingFrame;
        /**
         * The worker started by the last setActive(true).
         */
        private Thread thread;

        public FrameProcessor(b2.a_2<?> detector) {
            this.detector = detector;
        }

        /** Releases the detector. */
        public void release() {
            detector.e();
        }

        void setActive(boolean on) {
            Thread running;
            // The new thread is created outside the lock, and there is none when turning off.
            Thread next = on ? new Thread(this) : null;
            synchronized (lock) {
                active = on;
                // Dropping the waiting frame means that a restart never processes a frame from
                // before it.
                pendingFrame = null;
                // Wakes a run that is waiting, so it rechecks active and returns when it is false.
                lock.notifyAll();
                running = thread;
                thread = next;
            }
            if (next != null) {
                next.start();
            } else if (running != null && running != Thread.currentThread()) {
                try {
                    running.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, since the exception is swallowed here.
                    Thread.currentThread().interrupt();
                }
            }
        }

        void setNextFrame(byte[] data) {
            synchronized (lock) {
                pendingFrame = data;
                // Wakes the worker if it is waiting for a frame.
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                synchronized (lock) {
                    // Looping guards against spurious wakeups: it waits until a frame arrives or
                    // the processor is deactivated.
                    while (active && pendingFrame == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the worker.
                            return;
                        }
                    }
                    // Deactivation takes priority over a waiting frame.
                    if (!active) {
                        return;
                    }
                    data = pendingFrame;
                    pendingFrame = null;
                }
                // Called outside the lock, so setNextFrame can keep replacing the pending frame
                // while detection runs.
                detector.c(data, previewSize.width, previewSize.height);
            }
        }
    }
}
