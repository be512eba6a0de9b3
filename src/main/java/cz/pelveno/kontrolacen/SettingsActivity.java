/*
 * Runs the settings screen and talks to the price server through NetCom in separate steps of
 * onCreate. First it fills a branch spinner from the "canswitch" reply. It then shows the stored
 * or server-reported branch and loads the beep and vibrate switches from the "preferences.xml"
 * SharedPreferences. Last, it checks the stored authorization code with a "test" request and
 * switches to the registration layout if that fails. The click handlers write to the same file
 * under "barcodeBeep", "barcodeVibrate", "branchAuthCode" and "dataBranch". Every request sends
 * the code from getAuthCode together with the device's ANDROID_ID.
 */
package cz.pelveno.kontrolacen;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import scanner.DependencyChecker;

import d.a_2;
import d.e_2;
import d.v_2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingsActivity extends e_2 {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //--------------------------------------------------------------------------------
        //----------------------VYPSÁNÍ ROZVRŽENÍ A PŘIROZENÉHO UI------------------------------------------
        //--------------------------------------------------------------------------------
        Toast.makeText(getApplicationContext(), "Online aktualizace účtu", Toast.LENGTH_SHORT).show();
        // The settings layout must be set before the findViewById calls below, which look up its
        // views; the registration check at the end of onCreate may replace it.
        setContentView(R.layout.activity_settings);
        //--------------------------------------------------------------------------------
        //----------------------KONEC VYPSANI UI--------------------------------------------
        //--------------------------------------------------------------------------------




        //--------------------------------------------------------------------------------
        //----------------------NACTENI STARYCH ONLINE NASTAVENI--------------------------------
        //--------------------------------------------------------------------------------
        NetCom netCom = new NetCom();
        // With no code stored yet this is an empty string, and it is still sent.
        String savedAuthCode = getAuthCode();
        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // init is called with the application context before every use of
        // DependencyChecker.instance in this class, and connectivity is checked before each
        // request.
        DependencyChecker.init(getApplicationContext());
        if (DependencyChecker.instance.isConnected()) {
            // The reply is read as a JSON array of branch numbers; for example "[12,15]\n" gives
            // the spinner the items 12 and 15. A null reply leaves the spinner section exactly as
            // the layout defines it.
            String canSwitchResponse = netCom.fetchResponse("canswitch", savedAuthCode, "empty", deviceID);
            Spinner seznamProdejenSpinner = findViewById(R.id.spinner1);
            if (canSwitchResponse != null && canSwitchResponse != "") {
                try {
                    ArrayList<Integer> allowedDataBranches = new ArrayList<Integer>();

                    // A reply that is not an array, or an element that cannot be read as an int,
                    // lands in the catch below, and no adapter is set.
                    JSONArray jsonArray = new JSONArray(canSwitchResponse);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        allowedDataBranches.add(jsonArray.getInt(i));
                    }

                    ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, allowedDataBranches);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    seznamProdejenSpinner.setAdapter(adapter);

                    int allowedNumber = allowedDataBranches.size();
                    Button buttonSelect = findViewById(R.id.button4);
                    TextView infoTxt = findViewById(R.id.textView6);
                    // The selector is offered only when at least two branches are allowed. With
                    // one branch, or an empty array, the button and spinner are hidden.
                    if (allowedNumber > 1){
                        buttonSelect.setVisibility(View.VISIBLE);
                        seznamProdejenSpinner.setVisibility(View.VISIBLE);
                        infoTxt.setText("Vyberte středisko pro zjištění ceny");
                    }else{
                        buttonSelect.setVisibility(View.GONE);
                        seznamProdejenSpinner.setVisibility(View.GONE);
                        infoTxt.setText("Nemáte povoleno měnit středisko pro zjištění ceny");
                    }
                }catch (JSONException exp){
                    TextView text1 = findViewById(R.id.textView5);
                    text1.setText("NEOČEKÁVANÁ CHYBA");
                }
            }
        }else {
            // Offline, only textView5 changes; the spinner, button and info text keep their layout
            // state.
            TextView text1 = findViewById(R.id.textView5);
            text1.setText("OFFLINE - připojte se k internetu");
        }
        //--------------------------------------------------------------------------------
        //----------------------KONEC NACTENI STARYCH AUTORIZACI-------------------------------
        //--------------------------------------------------------------------------------

        //--------------------------------------------------------------------------------
        //----------------------PRIDANI AKCNI LISTY--------------------------------
        //--------------------------------------------------------------------------------
        a_2 ab = t();
        if (ab != null) {
            ((v_2) ab).e.setTitle("Nastavení");
            ab.a(true);
            ((v_2) ab).f(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME);
        }
        //--------------------------------------------------------------------------------
        //----------------------KONEC PRIDANI AKCNI LISTY---------------------------------
        //--------------------------------------------------------------------------------




        //--------------------------------------------------------------------------------
        //-----NACITANI ULOZENI NASTAVENI APLIKACE Z MINULE SESSION------------------------
        //--------------------------------------------------------------------------------
        SharedPreferences sharedPrefs =
                getSharedPreferences("preferences.xml", MODE_PRIVATE);
        // These defaults hold until a switch is first saved: beep is on and vibrate is off.
        Boolean onBeepReading = sharedPrefs.getBoolean("barcodeBeep", true);
        Boolean onVibrateReading = sharedPrefs.getBoolean("barcodeVibrate", false);


        // With no branch stored locally, the server is asked via "getbranch". The answer is only
        // displayed, not saved to preferences. Offline or without an answer it shows "error-inApp".
        String selectedStredisko = sharedPrefs.getString("dataBranch", "");
        // When a branch is already stored, that value is shown as it is and no request is made.
        if (selectedStredisko == ""){
            NetCom temploader = new NetCom();
            String savedAuth = getAuthCode();
            String savedDev = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            DependencyChecker.init(getApplicationContext());
            if (DependencyChecker.instance.isConnected()) {
                // The raw reply is displayed, including the trailing newline that fetchResponse
                // adds.
                selectedStredisko = temploader.fetchResponse("getbranch", savedAuth, "empty", savedDev);
                if (selectedStredisko != null && !selectedStredisko.isEmpty()){
                    String txt = "Aktuálně nastavené středisko: " + selectedStredisko;
                    Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
                }else{selectedStredisko = "error-inApp";}
            }else {
                TextView textView12 = findViewById(R.id.textView12);
                textView12.setText("OFFLINE - připojte se k internetu");
                selectedStredisko = "error-inApp";
            }
        }


        // The switches only reflect the stored values here; ulozitZmenu saves a switch's state
        // under the same keys.
        Switch pipnoutSwitch = findViewById(R.id.swPipnout);
        pipnoutSwitch.setChecked(onBeepReading);
        Switch vibrateSwitch = findViewById(R.id.swZavibrovat);
        vibrateSwitch.setChecked(onVibrateReading);
        TextView textView7 = findViewById(R.id.textView7);
        // This shows either the stored branch, the "getbranch" reply or the text "error-inApp".
        textView7.setText("Aktuálně nastavené středisko: " + selectedStredisko);
        //--------------------------------------------------------------------------------
        //-----KONEC NACTENI A ZOBRAZENI--------------------------------------------------
        //--------------------------------------------------------------------------------

        //--------------------------------------------------------------------------------
        //----------------------OVERENI ULOZENE AUTORIZACE--------------------------------
        //--------------------------------------------------------------------------------
        NetCom netCom1 = new NetCom();
        String savedAuthCode1 = getAuthCode();
        String deviceID1 = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        DependencyChecker.init(getApplicationContext());
        // registered starts true and is cleared on every failing path: offline, no reply, a reply
        // that is not a JSON object, or a "branch" field that getJsonField reported as "error".
        boolean registered = true;
        if (DependencyChecker.instance.isConnected()) {
            String branchName1 = netCom1.fetchResponse("test", savedAuthCode1, "empty", deviceID1);
            if (branchName1 != null && branchName1 != ""){ //pokud se ustanovi spojeni se serverem, zjisti platnost keye
                try{
                    if (netCom1.getJsonField(branchName1, "branch") == "error"){
                        registered = false;
                    }
                }catch (JSONException e1){
                    registered = false;
                }
            }else{
                registered = false;
            }
        }else {
            registered = false;
        }

        // Bez platne autorizace se zobrazi registracni obrazovka
        if (!registered) {
            // Once the registration layout replaces the settings views, later lookups by id
            // resolve against activity_registration; ulozitZmenuReg reads editTextNumber2 and
            // textView12 from it.
            if (t() != null) {
                t().a(false);
                ((v_2) t()).e.setTitle("Registrace");
            }
            setContentView(R.layout.activity_registration);
        }
        //-------------------------KONEC OVERENI ULOZENE AUTORIZACE--------------------------------
        //-------------------------------------------------------------------------------------------
    }

    /**
     * Dispatches on the id of the view passed in. The two switches store their state, button2
     * stores the typed code, button3 rechecks the stored code, and button4 asks the server to
     * switch to the spinner's branch. All writes go into one editor that is applied once near the
     * end.
     */
    public void ulozitZmenu(View view) {
        //Uložení nastavení aplikace již v rámci stavů objektů ihned po jejich změně
        //Získání sdíleného modulu SharedPreferences jako storage pro správu ukládání dat
        SharedPreferences.Editor editor =
                getSharedPreferences("preferences.xml", MODE_PRIVATE).edit();

        //Zvlášť řešené nastavení dané požadavkem - uložení stavu zvuku pipnutí čtení kódu
        if (view.getId() == R.id.swPipnout) {
            Boolean switchState = ((Switch) view).isChecked();
            editor.putBoolean("barcodeBeep", switchState);
        }

        //Uložení stavu nastavení viz. výše
        else if (view.getId() == R.id.swZavibrovat) {
            Boolean switchState = ((Switch) view).isChecked();
            editor.putBoolean("barcodeVibrate", switchState);
        }

        // These are separate ifs, but because the ids differ, at most one branch acts on each
        // call.
        if (view.getId() == R.id.button2){
            EditText editTxt =  findViewById(R.id.editTextNumber);
            String editTxtInput = editTxt.getText().toString();
            editor.putString("branchAuthCode", editTxtInput);
            TextView tw5 = findViewById(R.id.textView5);
            tw5.setText("Autorizační kód byl nastaven na " + editTxtInput);
            editTxt.setText("");
        }

        if (view.getId() == R.id.button3){
            checkAuthCode();
        }

        if (view.getId() == R.id.button4){
            // The spinner holds the Integer items taken from the canswitch reply in onCreate.
            Integer spinnerSelected = (Integer) ((Spinner)findViewById(R.id.spinner1)).getSelectedItem();
            String outTxt = "Odesílám požadavek na změnu střediska na: " + spinnerSelected;
            Toast.makeText(this, outTxt, Toast.LENGTH_SHORT).show();

            NetCom tempLoader = new NetCom();
            String authKey = getAuthCode();
            String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            TextView buttonInfo = findViewById(R.id.textView5);
            DependencyChecker.init(getApplicationContext());
            if (DependencyChecker.instance.isConnected()) {
                // The chosen number goes as the d parameter of a "switchto" request. Any non-empty
                // reply counts as success; for example, a reply of "ok\n" sets textView7 to the
                // new branch.
                String downloadedData = tempLoader.fetchResponse("switchto", authKey, spinnerSelected.toString(), deviceID);
                if (downloadedData != null && !downloadedData.isEmpty()){
                    String outTxt2 = "Středisko změněno na " + spinnerSelected;
                    buttonInfo.setText(outTxt2);
                    TextView textView7 = findViewById(R.id.textView7);
                    textView7.setText("Aktuálně nastavené středisko: " + spinnerSelected);
                }
            }else {buttonInfo.setText("OFFLINE - připojte se k internetu");}

            // The choice is stored whether or not the server was reachable or answered. The next
            // onCreate then finds a stored branch and shows it without asking "getbranch".
            editor.putString("dataBranch", spinnerSelected.toString());
        }

        //Ukončení operace zapsání dat do storage
        editor.apply();

        //Po uložení nového kódu ověř jeho platnost
        if (view.getId() == R.id.button2) {
            // checkAuthCode reads the code back through getAuthCode, so it runs only after apply
            // has put the new value into the preferences.
            checkAuthCode();
        }
    }

    @Override
    public final void onBackPressed() {
        // super is not called, so Back only shows this message and the activity stays open; the
        // home item in onOptionsItemSelected is what finishes it.
        Toast.makeText(getApplicationContext(), "Nelze se vrátit zpět do dokončení registrace.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the activity, and every item, home included, is still passed to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }



    /*Zjištění korektního zadání registračního kódu a provedení operací pro povolení zobrazení
      navazujících při navigaci aktivit*/
    public void ulozitZmenuReg(View v) {
        //Uložení nastavení aplikace již v rámci stavů objektů ihned po jejich změně
        //Získání sdíleného modulu SharedPreferences jako storage pro správu ukládání dat
        SharedPreferences.Editor editor =
                getSharedPreferences("preferences.xml", MODE_PRIVATE).edit();

        // R.id.button4 is the branch-switch button for ulozitZmenu but the registration submit
        // button here.
        if (v.getId() == R.id.button4){
            EditText editTxt =  findViewById(R.id.editTextNumber2);
            String editTxtInput = editTxt.getText().toString();
            editor.putString("branchAuthCode", editTxtInput);
            TextView tw5 = findViewById(R.id.textView12);
            tw5.setText("Zadaný autorizační kód " + editTxtInput);
            editTxt.setText("");
        }
        // The code must be saved before the check below, because getAuthCode reads the key from
        // preferences.
        editor.apply();

        if (v.getId() == R.id.button4) {
            NetCom tempLoader = new NetCom();
            String authKey = getAuthCode();
            String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            TextView dataCheck = findViewById(R.id.textView12);

            DependencyChecker.init(getApplicationContext());
            if (DependencyChecker.instance.isConnected()) {
                String downloadedData = tempLoader.fetchResponse("test", authKey, "empty", deviceID);
                // A null or empty reply ends the method, leaving textView12 showing the entered
                // code.
                if (downloadedData == null || downloadedData == "") return; //pokud data nejsou validni, odejdi
                try {
                    String branchName = tempLoader.getJsonField(downloadedData, "branch");
                    // Any branch value other than "error" counts as valid. MainActivity is started
                    // without finishing this activity.
                    if (branchName != "error") {
                        dataCheck.setText("Autorizováno (" + authKey + "): " + branchName + ", SPOJENÍ: OK");
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(), "Registrace byla dokončena. Autorizováno: "+branchName+", SPOJENÍ: OK", Toast.LENGTH_SHORT).show();
                    } else {
                        dataCheck.setText("Autorizační kód je NEPLATNÝ");
                    }
                } catch (JSONException e) {
                    dataCheck.setText("NEPLATNÝ REGISTRAČNÍ KÓD");
                }
            }else {dataCheck.setText("OFFLINE - připojte se k internetu");}
        }
    }


    /**
     * Returns the stored code, or an empty string when none has been saved; every request in this
     * class reads its key through here.
     */
    public final String getAuthCode(){
        SharedPreferences sharedPrefs =
                getSharedPreferences("preferences.xml", MODE_PRIVATE);
        return sharedPrefs.getString("branchAuthCode", "");
    }

    /**
     * Sends the same "test" request as ulozitZmenuReg, but only reports the result in textView5 of
     * the settings layout and never navigates. A null or empty reply returns without changing the
     * text.
     */
    public final void checkAuthCode(){
        NetCom tempLoader = new NetCom();
        String authKey = getAuthCode();
        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        TextView dataCheck = findViewById(R.id.textView5);


        DependencyChecker.init(getApplicationContext());
        if (DependencyChecker.instance.isConnected()) {
            String downloadedData = tempLoader.fetchResponse("test", authKey, "empty", deviceID);
            if (downloadedData == null || downloadedData == "") return; //pokud data nejsou validni, odejdi
            try{
                String branchName = tempLoader.getJsonField(downloadedData, "branch");
                if (branchName != "error"){
                    dataCheck.setText("Autorizováno ("+ authKey +"): " + branchName + ", SPOJENÍ: OK");
                }else {
                    dataCheck.setText("Autorizační kód je NEPLATNÝ");
                }
            }catch (JSONException exp){
                dataCheck.setText("NEPLATNÝ REGISTRAČNÍ KÓD");
            }
        }else {
            dataCheck.setText("OFFLINE - připojte se k internetu");
        }
    }
}
