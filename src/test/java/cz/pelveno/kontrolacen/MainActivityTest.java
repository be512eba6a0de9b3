/*
 * Covers MainActivity outside the camera scan itself: the registration check at start, the camera
 * permission flow with its rationale and denial dialogs, manual code entry, lookup errors and the
 * offline case, the flash switch, pinch zoom, the menu, state kept across recreation, and the
 * stored orientation. Lookups go to the PriceServer that AppTestBase starts. Tests that need the
 * camera create the preview surface first and then work on the shadow camera's parameters.
 */
package cz.pelveno.kontrolacen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /**
     * Types into txtManualCode and clicks the second child of layManual. It does not idle the main
     * looper.
     */
    private static void typeCode(MainActivity activity, String code) {
        type(activity, R.id.txtManualCode, code);
        ((ViewGroup) activity.findViewById(R.id.layManual)).getChildAt(1).performClick();
    }

    private static void clickDialogOk() {
        // Clicks the positive button of the newest dialog and idles, so the button's handler has
        // run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOpensRegistrationOnlyWhenTheCodeIsNotRegistered() {
        // With the registered CODE stored, nothing else is opened at start.
        assertNull(shadowOf(startMain().get()).getNextStartedActivity());

        // An unknown code makes the start open SettingsActivity for result with request code 1.
        store("branchAuthCode", "9999");
        MainActivity unregistered = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult settings = shadowOf(unregistered).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1, settings.requestCode);
        // The intent is given to a real SettingsActivity to check that it builds the registration
        // screen.
        SettingsActivity registration = Robolectric.buildActivity(SettingsActivity.class, settings.intent).setup().get();
        assertNotNull(registration.findViewById(R.id.editTextNumber2));
    }

    @Test
    public void cameraPermissionIsRequestedWithRationaleAndDenialClosesTheApp() {
        // With no permission and no rationale, the request goes out at once with code 2, the same
        // code PermissionRationaleListener uses.
        MainActivity direct = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, shadowOf(direct).getLastRequestedPermission().requestCode);

        // When a rationale is due, the camera source waits and no request is made until the
        // dialog's OK is clicked.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activity.cameraSource);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        clickDialogOk();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Delivering a grant by hand creates the camera source.
        activity.onRequestPermissionsResult(2, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertNotNull(activity.cameraSource);

        // A denial shows another dialog, and its OK finishes the activity.
        activity.onRequestPermissionsResult(2, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
        clickDialogOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manualEntryStopsTheCameraAndLooksUpTheTypedCode() {
        MainActivity activity = startMain().get();
        createSurface(activity);
        Switch manual = activity.findViewById(R.id.swManualEntry);
        // Switching to manual entry stops the camera, which shows as CameraSource.stop having
        // nulled camera.
        manual.setChecked(true);
        assertNull(activity.cameraSource.camera);
        typeCode(activity, BREAD);
        assertEquals("Chléb konzumní 1200 g", text(activity, R.id.txtProducer));
        assertEquals("45.90", text(activity, R.id.txtNote));
        // Switching back starts the camera again on the surface that still exists.
        manual.setChecked(false);
        assertNotNull(activity.cameraSource.camera);
    }

    @Test
    public void lookupErrorsShowTheirTextsWithTheErrorIcon() {
        MainActivity activity = startMain().get();
        // An EAN-13 code that the server does not know.
        typeCode(activity, "8594000999997");
        assertEquals("Produkt nebyl nalezen :(", text(activity, R.id.txtProducer));
        assertEquals(R.drawable.bad, activity.findViewById(R.id.imgStatus).getTag());

        // A code that is not registered makes the lookup fail with the registration text.
        store("branchAuthCode", "9999");
        // lastScanTime is reset to 0 before the next lookup, as for a scan made long after the
        // previous one.
        activity.lastScanTime = 0;
        typeCode(activity, BREAD);
        assertEquals("Neplatná registrace aplikace. Registrujte aplikaci v nastavení.", text(activity, R.id.txtProducer));
    }

    @Test
    public void offlineLookupsAndSettingsSayOffline() {
        MainActivity activity = startMain().get();
        // Clearing the active network makes DependencyChecker.isConnected return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        typeCode(activity, BREAD);
        assertEquals("OFFLINE - aplikace potřebuje být připojena k intenetu.", text(activity, R.id.txtProducer));

        SettingsActivity registration = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(registration, R.id.button4);
        assertEquals("OFFLINE - připojte se k internetu", text(registration, R.id.textView12));
    }

    @Test
    public void flashFollowsTheSwitchOnlyWithAFlashMode() {
        // Started without the UseFlash extra, the switch turns itself back off and a toast
        // appears.
        MainActivity withoutFlash = startMain().get();
        Switch flash = withoutFlash.findViewById(R.id.swUseFlash);
        flash.setChecked(true);
        assertFalse(flash.isChecked());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Osvětlení nelze zapnout"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MainActivity.UseFlash, true)).setup();
        MainActivity activity = controller.get();
        // The grant result is delivered by hand, and the activity is paused and resumed before the
        // surface starts the camera.
        activity.onRequestPermissionsResult(2, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
        controller.pause().resume();
        createSurface(activity);
        Camera.Parameters parameters = activity.cameraSource.camera.getParameters();
        // The camera lists off and torch only from here, after it started. The assertions read
        // this same Parameters object, so the values set here are the ones applyFlashMode sees.
        parameters.set("flash-mode-values", "off,torch");
        flash = activity.findViewById(R.id.swUseFlash);
        flash.setChecked(true);
        assertEquals("torch", parameters.getFlashMode());
        flash.setChecked(false);
        assertEquals("off", parameters.getFlashMode());
    }

    /**
     * Feeds a two-finger horizontal pinch to onTouchEvent: the first finger goes down, the second
     * goes down at pointer index 1, there are two moves, and the second finger lifts. The fingers
     * sit at 1000 minus and plus half the span, so their distance equals the span. Events are 10
     * ms apart.
     */
    private static void pinch(MainActivity activity, float down, float begin, float end) {
        long t = SystemClock.uptimeMillis();
        float[] spans = { down, begin, end, end };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) };
        for (int i = 0; i < actions.length; i++) {
            // Event i uses spans[i-1], and the first event uses spans[0], giving down, down,
            // begin, end, end.
            float span = spans[Math.max(0, i - 1)];
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
            MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[2];
            for (int p = 0; p < 2; p++) {
                ids[p] = new MotionEvent.PointerProperties();
                ids[p].id = p;
                points[p] = new MotionEvent.PointerCoords();
                points[p].x = 1000 + (p == 0 ? -span : span) / 2;
                points[p].y = 500;
            }
            // Only the first event has a single pointer.
            int count = i == 0 ? 1 : 2;
            activity.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], count, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void pinchChangesTheZoomWithinItsRange() {
        MainActivity activity = startMain().get();
        createSurface(activity);
        Camera.Parameters parameters = activity.cameraSource.camera.getParameters();
        // Zoom support and a maximum of 60 are set on the shared parameters after the camera has
        // started.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "60");
        parameters.setZoom(0);
        // Pinching in from zoom 0 cannot go below 0.
        pinch(activity, 600, 500, 200);
        assertEquals(0, parameters.getZoom());
        pinch(activity, 200, 300, 600);
        assertEquals(12, parameters.getZoom());
        // Spreading the fingers far beyond their starting span is capped at max-zoom.
        pinch(activity, 150, 200, 2000);
        assertEquals(60, parameters.getZoom());
    }

    @Test
    public void menuOpensSettingsAndShowsTheVersion() {
        MainActivity activity = startMain().get();
        // The settings item opens SettingsActivity for result with request code 1, as the
        // registration check does.
        shadowOf(activity).clickMenuItem(R.id.menu_nastaveni);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1, settings.requestCode);

        shadowOf(activity).clickMenuItem(R.id.menu_oaplikaci);
        // The about dialog shows the version in txtVersion.
        TextView version = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtVersion);
        assertEquals("Verze: 1.0", version.getText().toString());
    }

    @Test
    public void recreationKeepsTextsIconAndHiddenHint() {
        ActivityController<MainActivity> controller = startMain();
        // Typing a code manually fills the texts and icon that recreation must keep.
        typeCode(controller.get(), BREAD);
        MainActivity activity = controller.recreate().get();
        assertEquals("EAN: " + BREAD, text(activity, R.id.txtBarCode));
        assertEquals("Chléb konzumní 1200 g", text(activity, R.id.txtProducer));
        assertEquals("45.90", text(activity, R.id.txtNote));
        // The icon's tag, set by ImageSetterRunnable, survives recreation too.
        assertEquals(R.drawable.okstatus, activity.findViewById(R.id.imgStatus).getTag());
        assertEquals(View.GONE, activity.findViewById(R.id.imgBarcode).getVisibility());
    }

    @Test
    public void storedOrientationIsRequestedOnResume() {
        // A stored orientation value of 2 gives landscape.
        app.getSharedPreferences("preferences.xml", 0).edit().putInt("displayOrientation", 2).apply();
        ActivityController<MainActivity> controller = startMain();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());

        app.getSharedPreferences("preferences.xml", 0).edit().putInt("displayOrientation", 0).apply();
        // The value is read again on resume, so storing 0 and then pausing and resuming gives
        // unspecified.
        controller.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, controller.get().getRequestedOrientation());
    }
}
