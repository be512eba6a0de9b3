/*
 * Handles one scanned or typed code. It throttles repeated scans, fades the hint image and can
 * beep or vibrate. It then asks the server about the code, writes the name, price and branch into
 * the main screen and sets the status icon. MainActivity posts it to the UI thread from
 * onBarcodeUpdated and from onBarcodeTyped. The activity's lastScanTime field persists between
 * runs, so successive tasks throttle each other.
 */
package cz.pelveno.kontrolacen;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.TextView;

import org.json.JSONException;

import scanner.DependencyChecker;

import settings.PermissionChecker;

/**
 * Each instance handles exactly one code, captured at construction, and is run once through
 * runOnUiThread.
 */
public final class BarcodeResultTask implements Runnable {

    /** Shown when the server can't be reached, offline or unanswered. */
    private static final String OFFLINE = "OFFLINE - aplikace potřebuje být připojena k intenetu.";

    private final MainActivity activity;
    private final c2.a_2 barcode;

    public BarcodeResultTask(MainActivity activity, c2.a_2 data) {
        this.activity = activity;
        this.barcode = data;
    }

    /**
     * The scan time is stored before the format check, so a code that is rejected for its format
     * still restarts the two-second window.
     */
    @Override
    public void run() {
        // Nejprve získáme aktuální čas v milisekundách
        long currentTime = System.currentTimeMillis();

        // Pokud je čas od posledního skenování menší než 2000 ms (tzn. 2 sekundy),
        // aktuální skenování se zruší (vrátí se z metody)
        if (currentTime - activity.lastScanTime < 2000) {
            // Worked example: if the last scan was at 10000 ms, a call at 11500 ms returns here
            // and a call at 12100 ms goes on.
            return;
        }

        // Pokud se skenování neprovádí v rámci 2 sekund,
        // uložíme aktuální čas do lastScanTime, abychom mohli zkontrolovat,
        // kdy došlo k předchozímu skenování
        activity.lastScanTime = currentTime;

        // Zneviditelnění obrázku čárového kódu
        MainActivity.fadeOutBarcodeImage(activity);

        // Kontrola, zda naskenovaný formát není EAN_8 (64) nebo EAN_13 (32) ...
        if (barcode.b != 64 && barcode.b != 32) {
            // Pokud nemá správný formát, neprovádí se žádná zpětná vazba a metoda se ukončí
            return;
        }

        // Sound and vibration depend on field q. The server lookup and the screen update below run
        // whether or not it is set.
        if (barcode.q) {


            if (PermissionChecker.isEnabled(activity, 1)) {
                final MediaPlayer mediaPlayer = MediaPlayer.create(activity, R.raw.beep2);
                // Releasing the player in its completion callback frees it without this task
                // keeping a reference.
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
            }

            if (PermissionChecker.isEnabled(activity, 2)) {
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

                if (vibrator != null) {
                    vibrator.vibrate(60);
                }
            }

        }

        TextView txtBarCode = activity.findViewById(R.id.txtBarCode);
        MainActivity.setTextOnUiThread(activity, txtBarCode, String.format("EAN: %s", barcode.d));


        TextView txtProducer = activity.findViewById(R.id.txtProducer);
        TextView txtProducerLabel = activity.findViewById(R.id.txtProducerLabel);
        TextView txtNote = activity.findViewById(R.id.txtNote);
        TextView txtBranch = activity.findViewById(R.id.txtBranch);

        MainActivity.setTextOnUiThread(activity, txtProducerLabel, "Název");

        // status ends as -1 for an offline, invalid-registration or not-found result, or as 1 for
        // a found product.
        Integer status = 0;

        String nameText = "";
        String priceText = "";
        String branchText = "";


        try {
            DependencyChecker.init(activity.getApplicationContext());
            boolean dependenciesAvailable = DependencyChecker.dependencies.areAvailable();
            if (dependenciesAvailable) {
                String authCode = activity.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE).getString("branchAuthCode", "");
                String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                NetCom nc = new NetCom();

                // The auth code, which is empty if none is stored, and the device's ANDROID_ID are
                // sent together with the code text in a "barcode" request.
                String strOut = nc.fetchResponse("barcode", authCode, barcode.d, deviceId);

                // A request that the server does not answer is shown as offline.
                if (strOut == null) {
                    nameText = OFFLINE;
                    status = -1;
                } else {
                    nameText = nc.getJsonField(strOut, "productName");
                    priceText = nc.getJsonField(strOut, "productPrice");
                    branchText = nc.getJsonField(strOut, "pairing");
                }



            } else {
                nameText = OFFLINE;
                status = -1;
            }

        } catch (JSONException e) {
            // Any JSONException in this block is reported as an invalid registration, and the
            // price and branch are cleared.
            nameText = "Neplatná registrace aplikace. Registrujte aplikaci v nastavení.";
            status = -1;
            priceText = "";
            branchText = "";
        }

        // If there was no earlier failure, a productPrice that reads as empty means the server
        // answered but does not know the product, so the result becomes -1. Any non-empty price
        // counts as success.
        if (priceText.length() < 1 && status > -1) {
            nameText = "Produkt nebyl nalezen :(";
            status = -1;
            priceText = "";
            branchText = "";
        } else if (status > -1) {
            status = 1;
        }


        MainActivity.setTextOnUiThread(activity, txtProducer, nameText);
        MainActivity.setTextOnUiThread(activity, txtNote, priceText);
        // The branch label keeps its prefix even when branchText is empty.
        MainActivity.setTextOnUiThread(activity, txtBranch, "Středisko: " + branchText);

        // After the checks above, status holds either -1, which shows the ERR icon, or 1, which
        // shows the OK icon.
        if (status == 0) {
            MainActivity.setStatusImage(activity, "ERR");
        } else if (status == 1) {
            MainActivity.setStatusImage(activity, "OK");
        } else if (status == -1) {
            MainActivity.setStatusImage(activity, "ERR");
        } else {
            MainActivity.setStatusImage(activity, "");
        }
    }
}
