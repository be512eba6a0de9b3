package b2;

import java.util.Map;

/**
 * Stand-in for the barcode-detection library's detector. CameraSource.FrameProcessor hands it
 * each frame through c(...); the items found go to the processor b under the lock a.
 */
public abstract class a_2<T> {

    /** The processor lock. */
    public final Object a = new Object();

    /** The processor. */
    public b_2<T> b;

    /** The items in an NV21 frame, keyed by what tells them apart. */
    protected abstract Map<String, T> d(byte[] nv21, int width, int height);

    /** Detects in one frame and hands what it found to the processor. */
    public final void c(byte[] nv21, int width, int height) {
        Map<String, T> items = d(nv21, width, height);
        synchronized (a) {
            if (b != null) {
                b.a(items);
            }
        }
    }

    /** Releases the processor. */
    public final void e() {
        synchronized (a) {
            if (b != null) {
                b.b();
                b = null;
            }
        }
    }

    /** Takes the items of each frame. */
    public interface b_2<T> {

        void a(Map<String, T> items);

        /** Release. */
        void b();
    }
}
