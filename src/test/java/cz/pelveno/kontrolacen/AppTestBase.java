/*
 * Sets up what every test needs: PriceServer is started, camera id 0 is registered as back-facing,
 * the beep resource gets media info, and every MediaPlayer created is counted in beeps, with the
 * last one kept in beep. The helpers drive MainActivity as the device would. createSurface fires
 * the preview's surface callbacks so the camera starts. frame renders a code as an NV21 image of
 * the camera's preview size. sendFrame pushes that image through the camera's preview callback.
 * waitFor polls the main looper while the frame processor's thread works.
 */
package cz.pelveno.kontrolacen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import prices.PriceServer;

/**
 * The host's part of the tests: the price server stand-in, a back camera, the beep's media info,
 * and helpers that drive the preview and its frames.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Registered with branches 1 and 2, 1 current. */
    static final String CODE = "1111";
    /**
     * EAN-13 codes that the lookups in the tests resolve to a milk product and a bread product.
     */
    static final String MILK = "8594000123453";
    static final String BREAD = "8594000543213";

    Application app;
    int beeps;
    ShadowMediaPlayer beep;

    @Before
    public void setUpHost() throws Exception {
        // Started before each test, ahead of any activity.
        PriceServer.start();
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Without camera id 0, CameraSource.openCamera would find no camera at all and throw.
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://cz.pelveno.kontrolacen/" + R.raw.beep2)), new ShadowMediaPlayer.MediaInfo(100, 0));
        // Counts every player created, so a scan without a beep leaves beeps at 0.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            beeps++;
            beep = shadow;
        });
    }

    void store(String key, String value) {
        // apply updates the in-memory values at once, so an activity built right after this sees
        // them.
        app.getSharedPreferences("preferences.xml", 0).edit().putString(key, value).apply();
    }

    /** MainActivity with the camera permission and a registered code. */
    ActivityController<MainActivity> startMain() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        store("branchAuthCode", CODE);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Gives the preview its surface, which starts the camera. */
    static void createSurface(MainActivity activity) {
        // Child 0 is the SurfaceView that CameraSourcePreview adds in its constructor.
        SurfaceView surface = (SurfaceView) activity.preview.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Calls each registered callback directly, and CameraSourcePreview's surfaceCreated
            // then runs startIfReady.
            callback.surfaceCreated(holder);
        }
    }

    /** An NV21 preview frame of the camera's preview size showing the code, or nothing. */
    static byte[] frame(MainActivity activity, String code, BarcodeFormat format) throws Exception {
        Camera.Size size = activity.cameraSource.camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luminance plane followed by interleaved chroma at quarter
        // resolution, so w*h*3/2 bytes in all. For 640x480 that is 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so only the luminance plane written below carries the picture.
        Arrays.fill(nv21, (byte) 128);
        // The code is encoded at half the frame height and drawn in the middle half, from row h/4
        // up to 3h/4. Without a code, the frame is plain white.
        BitMatrix bars = code == null ? null : new MultiFormatWriter().encode(code, format, size.width, size.height / 2);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = bars != null && y >= size.height / 4 && y < size.height * 3 / 4 && bars.get(x, y - size.height / 4);
                // Only the first w*h bytes, the luminance plane, are written: 0 for a dark module
                // and 255 elsewhere.
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    static void sendFrame(MainActivity activity, byte[] nv21) {
        // Goes through the preview callback that CameraSource.start registered, so the frame
        // reaches FrameProcessor.setNextFrame.
        shadowOf(activity.cameraSource.camera).invokePreviewCallback(nv21);
    }

    /** Idles the main looper until the condition holds, while the frame processor works. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, about five seconds in all. Idling the main looper
        // lets work posted from the worker thread run. A condition that is already true returns
        // without sleeping or idling.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition still does not hold after the last poll.
        assertTrue(condition.getAsBoolean());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idles afterwards, so any work the click posted has run by the time click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
