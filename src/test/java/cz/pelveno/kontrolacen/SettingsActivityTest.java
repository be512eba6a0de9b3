/*
 * Robolectric tests of SettingsActivity in its two modes: a stored authorization code gives the
 * settings screen, and an empty one gives the registration form. Each test stores the code through
 * open, builds the activity, then types, clicks and compares status texts, toasts, preferences and
 * started activities with the app's Czech messages verbatim.
 */
package cz.pelveno.kontrolacen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends AppTestBase {

    /**
     * The code is stored before the build so that the activity finds it when created; setup() runs
     * create, start and resume, so the views are filled before they are read.
     */
    private SettingsActivity open(String code) {
        store("branchAuthCode", code);
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void settingsShowTheBranchesAndFeedbackAndOnlyUpLeaves() {
        SettingsActivity activity = open(CODE);
        Spinner branches = activity.findViewById(R.id.spinner1);
        assertEquals(View.VISIBLE, branches.getVisibility());
        // CODE is expected to give two entries, while the code "2222" below gets no spinner at
        // all.
        assertEquals(2, branches.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button4).getVisibility());
        // The trailing newline is expected here, while the label set after a branch switch has
        // none.
        assertEquals("Aktuálně nastavené středisko: 1\n", text(activity, R.id.textView7));
        assertTrue(((Switch) activity.findViewById(R.id.swPipnout)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.swZavibrovat)).isChecked());
        assertEquals("Nastavení", activity.getActionBar().getTitle());

        // Back is refused with a toast and leaves the activity open; only the Up item,
        // android.R.id.home, finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Nelze se vrátit zpět do dokončení registrace.", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        SettingsActivity single = open("2222");
        assertEquals(View.GONE, single.findViewById(R.id.spinner1).getVisibility());
        assertEquals("Nemáte povoleno měnit středisko pro zjištění ceny", text(single, R.id.textView6));
    }

    @Test
    public void authorizationCodeIsSavedAndVerified() {
        SettingsActivity activity = open(CODE);
        // button3 verifies the stored code without typing; button2 saves the typed code first and
        // then verifies it.
        click(activity, R.id.button3);
        assertEquals("Autorizováno (1111): Praha - Smíchov, SPOJENÍ: OK", text(activity, R.id.textView5));

        type(activity, R.id.editTextNumber, "2222");
        click(activity, R.id.button2);
        assertEquals("Autorizováno (2222): Brno - Královo Pole, SPOJENÍ: OK", text(activity, R.id.textView5));

        type(activity, R.id.editTextNumber, "9999");
        click(activity, R.id.button2);
        assertEquals("NEPLATNÝ REGISTRAČNÍ KÓD", text(activity, R.id.textView5));
        // The invalid code is still kept as the current one, even though verification failed.
        assertEquals("9999", activity.getAuthCode());
    }

    @Test
    public void branchSwitchChangesTheBranchAndItsPrices() {
        SettingsActivity activity = open(CODE);
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
        click(activity, R.id.button4);
        assertEquals("Středisko změněno na 2", text(activity, R.id.textView5));
        assertEquals("Aktuálně nastavené středisko: 2", text(activity, R.id.textView7));
        assertEquals("2", activity.getSharedPreferences("preferences.xml", 0).getString("dataBranch", ""));

        // A separate NetCom checks that the switch took effect on the server: the price, the
        // pairing and the test answer all belong to branch 2.
        NetCom netCom = new NetCom();
        String milk = netCom.fetchResponse("barcode", CODE, MILK, "dev");
        String test = netCom.fetchResponse("test", CODE, "empty", "dev");
        // Switching CODE back to branch 1 before the assertions means a failing assertion cannot
        // leave branch 2 set for later tests.
        netCom.fetchResponse("switchto", CODE, "1", "dev");
        assertEquals("{\"productName\":\"Mléko polotučné 1 l\",\"productPrice\":\"23.50\",\"pairing\":\"2\"}\n", milk);
        assertEquals("{\"branch\":\"Brno - Královo Pole\"}\n", test);

        // the server refuses a branch that the newly saved code may not use
        type(activity, R.id.editTextNumber, "2222");
        click(activity, R.id.button2);
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(0);
        click(activity, R.id.button4);
        assertEquals("Aktuálně nastavené středisko: 2", text(activity, R.id.textView7));
    }

    @Test
    public void registrationAcceptsOnlyAValidCode() {
        // An empty stored code opens the registration form instead of the settings.
        SettingsActivity activity = open("");
        type(activity, R.id.editTextNumber2, "9999");
        // In registration mode button4 submits the code typed into editTextNumber2; in settings
        // mode the same id switches the branch.
        click(activity, R.id.button4);
        assertEquals("NEPLATNÝ REGISTRAČNÍ KÓD", text(activity, R.id.textView12));

        type(activity, R.id.editTextNumber2, CODE);
        click(activity, R.id.button4);
        assertEquals("Autorizováno (1111): Praha - Smíchov, SPOJENÍ: OK", text(activity, R.id.textView12));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Registrace byla dokončena. Autorizováno: Praha - Smíchov, SPOJENÍ: OK", ShadowToast.getTextOfLatestToast());
    }
}
