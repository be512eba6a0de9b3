/*
 * Drives full camera scans. Each test starts MainActivity, creates the preview surface, feeds
 * rendered frames through the camera's preview callback, and waits for the results that come back
 * from the detector's thread. It checks the product texts, the status icon, the beep and vibration
 * feedback, the graphics the tracker factory adds to the overlay, and which codes and repeats are
 * ignored.
 */
package cz.pelveno.kontrolacen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.google.zxing.BarcodeFormat;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

public class CameraScanTest extends AppTestBase {

    @Test
    public void cameraScanShowsProductAndDropsRepeatsWithinTwoSeconds() throws Exception {
        MainActivity activity = startMain().get();
        // Creating the surface makes the preview start the camera, which the frame helpers need.
        createSurface(activity);
        sendFrame(activity, frame(activity, MILK, BarcodeFormat.EAN_13));
        waitFor(() -> text(activity, R.id.txtProducer).equals("Mléko polotučné 1 l"));
        assertEquals("EAN: " + MILK, text(activity, R.id.txtBarCode));
        assertEquals("21.90", text(activity, R.id.txtNote));
        // Branch 1 is the current branch of the registered CODE.
        assertEquals("Středisko: 1", text(activity, R.id.txtBranch));
        assertEquals(R.drawable.okstatus, activity.findViewById(R.id.imgStatus).getTag());
        assertEquals(View.GONE, activity.findViewById(R.id.imgBarcode).getVisibility());
        // One MediaPlayer was created, for the beep.
        assertEquals(1, beeps);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The beep media lasts 100 ms, so after 200 ms the player has finished and reached END.
        assertEquals(ShadowMediaPlayer.State.END, beep.getState());
        // Vibration is off by default, so nothing vibrated.
        assertEquals(0, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // One graphic, from the tracker made for the milk code.
        assertEquals(1, activity.graphicOverlay.graphics.size());

        // another code at once: its graphic shows, its result is dropped
        sendFrame(activity, frame(activity, BREAD, BarcodeFormat.EAN_13));
        // The bread code gets its own tracker and graphic beside the milk one.
        waitFor(() -> activity.graphicOverlay.graphics.size() == 2);
        Thread.sleep(200);
        waitFor(() -> true);
        // The texts still show milk, so the second result did not replace the first.
        assertEquals("EAN: " + MILK, text(activity, R.id.txtBarCode));

        // codes no longer seen are done
        byte[] empty = frame(activity, null, null);
        // An empty frame is sent on every poll, so the trackers keep seeing frames without codes
        // until their graphics are gone.
        waitFor(() -> {
            sendFrame(activity, empty);
            return activity.graphicOverlay.graphics.isEmpty();
        });
    }

    @Test
    public void codeOfAnotherFormatIsIgnored() throws Exception {
        MainActivity activity = startMain().get();
        createSurface(activity);
        sendFrame(activity, frame(activity, "12345678", BarcodeFormat.CODE_128));
        // The code is still detected and drawn, but it is neither shown as an EAN nor beeped.
        waitFor(() -> !activity.graphicOverlay.graphics.isEmpty());
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals("EAN:", text(activity, R.id.txtBarCode));
        assertEquals(0, beeps);
    }

    @Test
    public void feedbackSettingsDecideTheNextScan() throws Exception {
        store("branchAuthCode", CODE);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The two clicks flip the feedback switches away from their defaults, beep on and
        // vibration off, as the assertions below show.
        click(settings, R.id.swPipnout);
        click(settings, R.id.swZavibrovat);

        // MainActivity is started only after the settings are stored, so its first scan reads
        // them.
        MainActivity activity = startMain().get();
        createSurface(activity);
        sendFrame(activity, frame(activity, MILK, BarcodeFormat.EAN_13));
        waitFor(() -> !text(activity, R.id.txtProducer).isEmpty());
        assertEquals(0, beeps);
        assertEquals(60, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
