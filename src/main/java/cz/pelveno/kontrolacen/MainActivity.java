/*
 * Runs the scanning screen. It builds a camera source whose frames go to a barcode detector, and
 * the tracker factory is given this activity as its listener. Each detection that reaches
 * onBarcodeUpdated, and each code typed by hand, is posted to BarcodeResultTask on the UI thread.
 * onCreate or a granted camera permission creates cameraSource, onResume starts it through
 * startCameraSource, onPause stops the preview and onDestroy releases the camera. Two switches
 * control manual entry, which stops the preview, and the torch. onCreate also sends a setup test
 * request and opens SettingsActivity when no branch is confirmed.
 */
package cz.pelveno.kontrolacen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.BuildCompat;

import camerasource.CameraSource;

import cz.pelveno.kontrolacen.ui.camera.CameraSourcePreview;
import cz.pelveno.kontrolacen.ui.camera.GraphicOverlay;

import scanner.BarcodeGraphic;
import scanner.BarcodeTrackerFactory;
import scanner.DependencyChecker;
import scanner.FadeOutAnimationListener;
import scanner.ImageSetterRunnable;
import scanner.PermissionRationaleListener;
import scanner.TextSetterRunnable;

import java.io.IOException;

import org.json.JSONException;

public class MainActivity extends d.e_2 implements BarcodeGraphicTracker.BarcodeUpdateListener {

    /**
     * Built by createCameraSource and handed to the preview in startCameraSource. It is set back
     * to null when starting fails, and startCameraSource then skips the camera.
     */
    public CameraSource cameraSource;
    public CameraSourcePreview preview;
    public GraphicOverlay<BarcodeGraphic> graphicOverlay;
    /**
     * Created in onCreate with ScaleListener. onTouchEvent passes it every touch, so pinch
     * gestures reach onScaleEnd.
     */
    public ScaleGestureDetector scaleDetector;
    /**
     * BarcodeResultTask reads and writes this value for its two-second throttle. The starting
     * value of 0 lets the first scan through.
     */
    public long lastScanTime = 0;  // Čas poslední zpracované detekce

    /**
     * Static, so a task can pass in the activity. The text is set inside a TextSetterRunnable
     * posted to the UI thread.
     */
    public static void setTextOnUiThread(MainActivity activity, TextView barCodeInfo, String s) {
        activity.runOnUiThread(new TextSetterRunnable(barCodeInfo, s));
    }


    @Override
    public final boolean onTouchEvent(MotionEvent e)
    {
        // The scale detector sees each event first. The default handling runs only when the
        // detector returns false.
        return scaleDetector.onTouchEvent(e) || super.onTouchEvent(e);
    }

    /**
     * "ERR" gives the bad icon and "WAIT" the blue icon. "OK" and any other value give the
     * okstatus icon. The view is updated through ImageSetterRunnable on the UI thread.
     */
    public static void setStatusImage(MainActivity activity, String s) {
        ImageView img = activity.findViewById(R.id.imgStatus);
        int iconResource = R.drawable.bad;
        if (s == "ERR") {
            iconResource = R.drawable.bad;
        } else if (s == "OK") {
            iconResource = R.drawable.okstatus;
        } else if (s == "WAIT") { iconResource = R.drawable.bluestate; } else {
            iconResource = R.drawable.okstatus;
        }
        activity.runOnUiThread(new ImageSetterRunnable(img, iconResource));
    }

    /**
     * Allows at most one fade at a time: it returns if an animation is already attached or the
     * image is already GONE. Otherwise it fades alpha from 1 to 0 over 1500 ms with acceleration,
     * and FadeOutAnimationListener is given the view for the end of the fade.
     */
    public static void fadeOutBarcodeImage(MainActivity activity) {
        final ImageView imgBarcode = activity.findViewById(R.id.imgBarcode);

        if (imgBarcode.getAnimation() != null) {
            return;
        }

        if (imgBarcode.getVisibility() == View.GONE) {
            return;
        }


        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(1500);
        anim.setAnimationListener(new FadeOutAnimationListener(imgBarcode));
        imgBarcode.startAnimation(anim);
    }


    @Override
    public final void onBarcodeUpdated(c2.a_2 data) {
        // Posting to the UI thread means that the handling of every detection, including its
        // lastScanTime check, runs on one thread.
        runOnUiThread(new BarcodeResultTask(this, data));
    }


    // Metoda manuálního zadávání kódu
    public void onBarcodeTyped(View view) {
        // Hides the soft keyboard first. A missing input service is tolerated.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        final EditText txtManual = findViewById(R.id.txtManualCode);
        // Builds the same kind of data object that a detection gives, so a typed code goes through
        // the same throttle and lookup as a scanned one.
        c2.a_2 codeData = new c2.a_2();
        // delší kód = EAN-13 (32), kratší = EAN-8 (64)
        codeData.b = (txtManual.getText().length() > 8)
                ? 32
                : 64;
        // Only the length decides the format code: 8 characters or fewer give 64 and 9 or more
        // give 32. So a typed code of any length passes the format check in BarcodeResultTask.
        // Field d is the text sent to the server.
        codeData.d = txtManual.getText().toString();
        codeData.c_3 = txtManual.getText().toString();

        runOnUiThread(new BarcodeResultTask(this, codeData));
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code go to the base class.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults counts as a denial. When the permission is granted, the source is
        // built with the UseFlash intent extra, which defaults to no torch.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            boolean useFlash = getIntent().getBooleanExtra(UseFlash, false);
            createCameraSource(useFlash);
            return;
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // A denial ends in a dialog whose OK button finishes the activity.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A stored displayOrientation of 0 means unspecified, 1 portrait and 2 landscape. The
        // orientation is changed only when it differs from the current request. Example: onCreate
        // requests portrait, so a stored 0 switches to unspecified here, while a stored 1 leaves
        // it as it is.
        int storedOrientation = getSharedPreferences("preferences.xml", MODE_PRIVATE).getInt("displayOrientation", 0);
        int requestedOrientation = getRequestedOrientation();
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && storedOrientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && storedOrientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && storedOrientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Called on every resume. It returns early while manual entry is switched on.
        startCameraSource();

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only the preview is stopped here. The source stays in cameraSource, and
        // startCameraSource restarts it on resume.
        if (preview != null) {
            preview.stop();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (preview != null) {
            // Stopping and releasing under cameraLock keeps this from interleaving with
            // ScaleListener's zoom change, which takes the same lock.
            CameraSource previewSource = preview.cameraSource;
            if (previewSource != null) {
                synchronized (previewSource.cameraLock) {
                    previewSource.stop();
                    previewSource.frameProcessor.release();
                }
                // Clearing the reference stops the preview from holding a source that has been
                // released.
                preview.cameraSource = null;
            }
        }
    }


    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the shown texts and the status icon. txtNote is stored under the key "txtCountry",
        // and onCreate reads it back under that same key.
        savedInstanceState.putString("txtBarCode", ((TextView) findViewById(R.id.txtBarCode)).getText().toString());
        savedInstanceState.putString("txtProducerLabel", ((TextView) findViewById(R.id.txtProducerLabel)).getText().toString());
        savedInstanceState.putString("txtProducer", ((TextView) findViewById(R.id.txtProducer)).getText().toString());
        savedInstanceState.putString("txtCountry", ((TextView) findViewById(R.id.txtNote)).getText().toString());
        ImageView imgStatus = findViewById(R.id.imgStatus);
        // The tag is read as an Integer resource id, and onCreate applies it with setImageResource
        // when it is non-zero.
        if (imgStatus.getTag() != null) {
            savedInstanceState.putInt("imgStatus", (Integer) imgStatus.getTag());
        }

        ImageView imgBarcode = findViewById(R.id.imgBarcode);
        // An image that is still fading counts as hidden, so after recreation it is set GONE and
        // does not reappear.
        boolean isBarHidden = imgBarcode.getAnimation() != null || imgBarcode.getVisibility() == ImageView.GONE;
        savedInstanceState.putBoolean("imgBarcode", isBarHidden);
    }

    // Nastavení fotoaparátu podle předvoleb uživatele
    @SuppressLint("InlinedApi")
    public final void createCameraSource(boolean useFlash) {

        // Wires the parts together. The detector is built from fresh options, its processor passes
        // detections to BarcodeTrackerFactory together with graphicOverlay and this activity, and
        // the camera source's FrameProcessor wraps the detector.
        Context context = getApplicationContext();

        w1.e2 detectorOptions = new w1.e2();
        c2.b_2 barcodeDetector = new c2.b_2(new w1.u3_2(context, detectorOptions));
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(graphicOverlay, this);
        b2.d_2<c2.a_2> barcodeProcessor = new b2.d_2<>();
        barcodeProcessor.a = barcodeFactory;
        // výměna procesoru detektoru, předchozí se uvolní
        synchronized (barcodeDetector.a) {
            // Swapping under the detector's lock a keeps the previous processor, if there is one,
            // from being replaced while that lock is held elsewhere. b() is called on the old
            // processor before it is dropped.
            b2.a_2.b_2<c2.a_2> previousProcessor = barcodeDetector.b;
            if (previousProcessor != null) {
                previousProcessor.b();
            }
            barcodeDetector.b = barcodeProcessor;
        }

        // registerReceiver with a null receiver only returns the current sticky
        // ACTION_DEVICE_STORAGE_LOW intent, so a non-null result means storage is low and a toast
        // is shown. Camera setup goes on either way.
        if (!barcodeDetector.c.b()) {
            Log.w(TAG, "Detector dependencies are not yet available.");

            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(TAG, getString(R.string.low_storage_error));
            }
        }

        // Asks for the back camera, a 1600x1024 preview at 15 fps and continuous focus. Without
        // useFlash, flashMode stays null, and the flash switch later treats null as no torch.
        CameraSource source = new CameraSource();
        if (context == null) {
            throw new IllegalArgumentException("No context supplied.");
        }
        source.context = context;
        source.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        source.requestedPreviewWidth = 1600;
        source.requestedPreviewHeight = 1024;
        source.requestedFps = 15.0f;
        source.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        source.flashMode = useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null;
        // FrameProcessor is an inner class, so it is bound to this particular source.
        source.frameProcessor = source.new FrameProcessor(barcodeDetector);
        cameraSource = source;
    }

    // Spuštění náhledu fotoaparátu
    public final void startCameraSource() {

        // A non-zero code from availability.d shows the dialog from availability.c with request
        // code RC_HANDLE_GMS. Startup goes on after it.
        d1.d_2 availability = d1.d_2.c;
        int code = availability.d(getApplicationContext());
        if (code != 0) {
            availability.c(this, code, RC_HANDLE_GMS, null).show();
        }

        Switch swManual = findViewById(R.id.swManualEntry);

        // While manual entry is on, the camera stays off and nothing is started.
        if (swManual.isChecked()) { return; }

        Switch swFlash = findViewById(R.id.swUseFlash);
        // The torch is turned off before starting and back on afterwards, following the switch. A
        // null flashMode means no torch was set up at creation, and both steps are skipped.
        if (!swFlash.isChecked()) {
            if (cameraSource != null && cameraSource.flashMode != null) {
                cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }

        if (cameraSource != null) {
            try {
                // Hands the current overlay and source to the preview and marks a start as
                // requested before calling startIfReady. refreshLayout comes after it.
                preview.overlay = graphicOverlay;
                preview.cameraSource = cameraSource;
                preview.startRequested = true;
                preview.startIfReady();
                preview.refreshLayout();
                if (swFlash.isChecked()) {
                    if (cameraSource.flashMode != null) {
                        cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    }
                }
            } catch (IOException e) {
                // On an IOException the source is stopped and released under cameraLock and then
                // dropped. Later calls skip the camera until a new source is created.
                Log.e(TAG, "Unable to start camera source.", e);
                synchronized (cameraSource.cameraLock) {
                    cameraSource.stop();
                    cameraSource.frameProcessor.release();
                }
                cameraSource = null;
            }
        }
    }

    /**
     * Zoom is applied once per pinch, in onScaleEnd. onScaleBegin returns true so the detector
     * tracks the gesture, and onScale returns false so the scale factor stays relative to the
     * start of the gesture.
     */
    public final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
    {
        @Override
        public final boolean onScale(ScaleGestureDetector detector)
        {
            return false;
        }

        @Override
        public final boolean onScaleBegin(ScaleGestureDetector detector)
        {
            return true;
        }

        @Override
        public final void onScaleEnd(ScaleGestureDetector detector)
        {
            // A local copy makes the null check and the later use see the same source.
            CameraSource source = cameraSource;
            if (source == null) {
                return;
            }
            float scale = detector.getScaleFactor();
            synchronized (source.cameraLock) {
                Camera camera = source.camera;
                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    if (!parameters.isZoomSupported()) {
                        Log.w("OpenCameraSource", "Zoom is not supported on this device");
                    } else {
                        // currentZoom is one-based. Example with maxZoom 30 and zoom 4, so
                        // currentZoom is 5: spreading by 1.5 gives round(1.5*3+5)-1 = 9, and
                        // pinching by 0.5 gives round(0.5*5)-1 = 2. maxZoom/10 is integer
                        // division, so with maxZoom 9 spreading leaves the zoom unchanged.
                        int maxZoom = parameters.getMaxZoom();
                        int currentZoom = parameters.getZoom() + 1;
                        int newZoom = Math.round(scale > 1.0f
                                ? scale * (maxZoom / 10) + currentZoom
                                : scale * currentZoom) - 1;
                        // omezení na rozsah 0..maxZoom
                        parameters.setZoom(newZoom < 0 ? 0 : newZoom > maxZoom ? maxZoom : newZoom);
                        source.camera.setParameters(parameters);
                    }
                }
            }
        }
    }



    private static final String TAG = "BarcodeMain";

    /**
     * Request code for the availability dialog shown in startCameraSource.
     */
    private static final int RC_HANDLE_GMS = 9001;

    /**
     * Passed to requestPermissions in onCreate and checked in onRequestPermissionsResult, so the
     * two must match.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Key of the intent extra read when the permission is granted. If the extra is missing, the
     * source is built without a torch.
     */
    public static final String UseFlash = "UseFlash";

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens with request code 1, the same code onCreate uses when the setup check
        // fails.
        if (item.getItemId() == R.id.menu_nastaveni) {
            startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), 1);
            return true;
        } else if (item.getItemId() == R.id.menu_oaplikaci) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            View view = getLayoutInflater().inflate(R.layout.activity_main_about, null);
            TextView txtVersion = view.findViewById(R.id.txtVersion);

            final Resources res = getBaseContext().getResources();
            // If the package info can't be read, the exception is ignored and the version line
            // keeps its text from the layout.
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                txtVersion.setText(String.format("Verze: %s", pi.versionName));
            } catch (Exception e) {
            }

            builder.setTitle(res.getString(R.string.main_about_title));
            builder.setPositiveButton("Zavřít", null);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }




    @Override
    public final void onCreate(Bundle savedInstanceState) {


        // Permits everything on this thread, so StrictMode does not flag blocking calls made here
        // or in BarcodeResultTask, which runs through runOnUiThread.
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder().permitAll().build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Portrait is forced at creation, and onResume then applies the stored displayOrientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        preview = findViewById(R.id.preview);
        graphicOverlay = findViewById(R.id.graphicOverlay);

        // zjištění povolení k použití fotoaparátu
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // je udeleno?
        if (rc == PackageManager.PERMISSION_GRANTED) {
            // The first build has no torch, so flashMode stays null.
            createCameraSource(false);
        } else {
            // ne -> vyžádat povolení
            Log.w(TAG, "Camera permission is not granted. Requesting permission");

            final String[] permissions = new String[]{ Manifest.permission.CAMERA };

            if (!BuildCompat.isAtLeastT() && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA))
            {
                ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            }
            else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // With no rationale to show, the permission is requested directly. Otherwise a
                // dialog explains the rationale, and its PermissionRationaleListener is given the
                // permission list.
                ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            } else {
                PermissionRationaleListener listener = new PermissionRationaleListener(this, permissions);

                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.permission_camera_rationale)
                        .setPositiveButton(R.string.ok, listener)
                        .show();
            }
        }

        // Zoom fotoaparátu
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        // Restores what onSaveInstanceState wrote. A status id of 0 means none was saved, and the
        // icon is then left as laid out.
        if (savedInstanceState != null) {
            ((TextView) findViewById(R.id.txtBarCode)).setText(savedInstanceState.getString("txtBarCode"));
            ((TextView) findViewById(R.id.txtProducerLabel)).setText(savedInstanceState.getString("txtProducerLabel"));
            ((TextView) findViewById(R.id.txtProducer)).setText(savedInstanceState.getString("txtProducer"));
            ((TextView) findViewById(R.id.txtNote)).setText(savedInstanceState.getString("txtCountry"));
            ImageView imgStoredStatus = findViewById(R.id.imgStatus);
            int intStoredBarImageID = savedInstanceState.getInt("imgStatus", 0);
            if (intStoredBarImageID != 0) {
                imgStoredStatus.setImageResource(intStoredBarImageID);
                imgStoredStatus.setTag(intStoredBarImageID);
            }
            ImageView imgStoredBarcode = findViewById(R.id.imgBarcode);
            // A barcode image that was fading or gone when the state was saved stays gone.
            if (savedInstanceState.getBoolean("imgBarcode")) {
                imgStoredBarcode.setVisibility(ImageView.GONE);
            }
        }


        // Přepínač manuálního zadání čísla čárového kódu
        Switch switchManual = findViewById(R.id.swManualEntry);
        ConstraintLayout layoutManual = findViewById(R.id.layManual);
        ImageView imgStatus = findViewById(R.id.imgStatus);
        TextView txtBarCode = findViewById(R.id.txtBarCode);
        // The status icon is raised now and after every manual-switch toggle, so it stays above
        // both the preview and the manual panel.
        imgStatus.bringToFront();
        // Turning the switch on brings the manual panel forward and stops the preview. Turning it
        // off restarts the camera, because startCameraSource now sees the switch off, and raises
        // the preview and the code text. Any exception is shown as a toast, and the hint image
        // fades in every case.
        switchManual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            try {
                if (b && preview != null) {
                    layoutManual.bringToFront();
                    preview.stop();
                } else if (!b && preview != null) {
                    startCameraSource();
                    preview.bringToFront();
                    txtBarCode.bringToFront();
                }
                imgStatus.bringToFront();
            } catch (Exception e) {
                Toast.makeText(MainActivity.this.getApplicationContext(), "Chyba: " + e.getMessage(),
                        Toast.LENGTH_LONG).show();
            }


                MainActivity.fadeOutBarcodeImage(MainActivity.this);
            }
        });
        Switch swFlash = findViewById(R.id.swUseFlash);
        // A null flashMode means the source was built without a torch, so the switch is turned
        // back off with a message. Otherwise startCameraSource applies torch on or off from the
        // switch. An exception while turning it on resets the switch with an error toast.
        swFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    if (cameraSource.flashMode == null) {
                        Toast.makeText(MainActivity.this.getApplicationContext(), "Osvětlení nelze zapnout. Pravděpodobně není v zařízení nainstalované.",
                                Toast.LENGTH_LONG).show();
                        compoundButton.setChecked(false);
                    } else {
                        startCameraSource();
                    }
                } catch (Exception e) {
                    if (b) {
                        Toast.makeText(MainActivity.this.getApplicationContext(), "Chyba: osvětlení nelze zapnout. Pravděpodobně není v zařízení nainstalované.",
                                Toast.LENGTH_LONG).show();
                        compoundButton.setChecked(false);
                    }
                }

                MainActivity.fadeOutBarcodeImage(MainActivity.this);
            }
        });
        // App setup check
        NetCom nc = new NetCom();
        String authCode = getSharedPreferences("preferences.xml", MODE_PRIVATE).getString("branchAuthCode", "");
        // "empty" is the code text sent with the test request.
        String strCode = "empty";
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        DependencyChecker.init(getApplicationContext());
        boolean dependenciesAvailable = DependencyChecker.dependencies.areAvailable();
        boolean branchExists = false;
        // If dependencies are unavailable, no reply comes or it cannot be parsed as JSON,
        // branchExists stays false and settings open with request code 1.
        if (dependenciesAvailable) {
            // A non-empty reply whose branch field is not "error" marks the app as registered.
            String strOut = nc.fetchResponse("test", authCode, strCode, deviceId);

            if (strOut != null && strOut != "") {
                try {
                    String branch = nc.getJsonField(strOut, "branch");
                    if (branch !="error") { branchExists = true; }
                } catch (JSONException e) {
                    // neplatná odpověď – aplikace se považuje za neregistrovanou
                }
            }
        }
        if (!branchExists) {
            Intent intentSet = new Intent(this, SettingsActivity.class);
            // Request code 1 matches the one the menu uses to launch settings.
            startActivityForResult(intentSet, 1);
        }
    }

}
