/*
 * Covers the paid and ad parts of the app without a real store: the upgrade screen with no
 * products, the signature check on purchase data, and the consent dialog the main screen shows on
 * start. It also covers the age gate that follows a refused consent and the main screen's ad text.
 * Tests launch the main screen through Steps and answer its dialogs through Robolectric's dialog
 * shadows. They read the outcome from preferences and from the AppSettings and GdprConsentHelper
 * statics, which freshInstall resets between tests.
 */
package info.selmevia.diary;

import static info.selmevia.diary.Steps.idle;
import static info.selmevia.diary.Steps.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The store, the purchase check, and the consent, age gate and ad of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void freshInstall() {
        Steps.freshInstall();
    }

    /** Starts the main screen and answers its consent dialog with the given button. */
    private MainActivity startAndAnswerConsent(int button) {
        MainActivity main = launch();
        // Expects the consent dialog as the latest alert dialog right after launch; the chosen
        // button decides what follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        return main;
    }

    /** Types a birth date into the age gate sheet and presses its OK. */
    private Dialog enterBirthDate(String month, String day, String year) {
        // The age gate has to be the latest dialog, so it must be showing before this is called.
        Dialog gate = ShadowDialog.getLatestDialog();
        ((EditText) gate.findViewById(R.id.txtMonth)).setText(month);
        ((EditText) gate.findViewById(R.id.txtDay)).setText(day);
        ((EditText) gate.findViewById(R.id.txtYear)).setText(year);
        gate.findViewById(R.id.btnAgeOk).performClick();
        idle();
        return gate;
    }

    @Test
    public void storeHasNoProductAndLeavesTheUserUnpaid() {
        // Started as the menu's Store item and a locked icon's Buy start it.
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        idle();

        TextView empty = (TextView) upgrade.findViewById(R.id.emptyView);
        assertEquals(upgrade.getString(R.string.no_iab_product), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, ((ListView) upgrade.findViewById(R.id.lvProduct)).getCount());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(upgrade);
        for (String key : prefs.getAll().keySet()) {
            // A true sp_buy_ preference would mean a purchase had been recorded.
            assertFalse(key, key.startsWith("sp_buy_") && prefs.getBoolean(key, false));
        }
        assertFalse(AppSettings.buyFullIcon);
    }

    @Test
    public void purchaseSignatureIsAcceptedOnlyFromTheMatchingKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String json = "{\"productId\":\"remove_ad\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 text on one line, without line breaks.
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        // getEncoded gives the public key in its X.509 form, which is Base64-encoded the same way.
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        // Three cases: the matching key and text pass, a changed product id fails, and the app's
        // own key rejects a signature made with the test key.
        assertTrue(DiaryUtils.verifySignature(key, json, signature));
        assertFalse(DiaryUtils.verifySignature(key, json.replace("remove_ad", "full_icon"), signature));
        assertFalse(DiaryUtils.verifySignature(UpgradeActivity.getPublicKey(), json, signature));
    }

    @Test
    public void consentIsAskedOnceStoredAndAskedAgainFromTheMenu() {
        // The SIM country is set before launch, and the consent dialog is then expected on start.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        MainActivity main = launch();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(GDPRConsent.PERSONAL_CONSENT, GDPR.getInstance().getConsentState().getConsent());
        // The answer is kept both by the GDPR library and in the helper's static flag.
        assertTrue(GdprConsentHelper.consentAccepted);

        // Clears the recorded dialogs, so a null latest dialog proves the second launch asked
        // nothing.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The menu is rebuilt so the update_consent item reflects the stored answer.
        main.invalidateOptionsMenu();
        idle();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.update_consent).isVisible());
        shadowOf(main).clickMenuItem(R.id.update_consent);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Asking again from the menu resets the stored answer to UNKNOWN and shows the dialog
        // until the user chooses.
        assertEquals(GDPRConsent.UNKNOWN, GDPR.getInstance().getConsentState().getConsent());
    }

    @Test
    public void ageGateRefusesAnImpossibleBirthDateAndStoresAValidOne() {
        // Refusing consent is followed by the age gate sheet.
        startAndAnswerConsent(DialogInterface.BUTTON_NEGATIVE);

        // February has no 30th, so the sheet stays open with its error and no birth date is
        // stored.
        Dialog gate = enterBirthDate("02", "30", "2001");
        assertTrue(gate.isShowing());
        TextView error = (TextView) gate.findViewById(R.id.tvErrorMessage);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(AppSettings.hasBirthdateSet());

        enterBirthDate("02", "28", "2001");
        assertFalse(gate.isShowing());
        long stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getLong("sp_age_check_birthdate_timestamp_num", Long.MAX_VALUE);
        // The expected value is midnight of that date in the default time zone, as
        // GregorianCalendar builds it.
        assertEquals(new GregorianCalendar(2001, Calendar.FEBRUARY, 28).getTimeInMillis(), stored);
        assertTrue(AppSettings.outsideEea);
    }

    @Test
    public void withNoAdLoadedTheAdTextStaysShown() {
        // The birth date is stored before launch. No ad loads under the test, so the main screen's
        // ad text stays visible.
        AppSettings.getInstance(RuntimeEnvironment.getApplication())
                .setAgeCheckBirthdate(new GregorianCalendar(1990, Calendar.JUNE, 15).getTimeInMillis());

        MainActivity main = startAndAnswerConsent(DialogInterface.BUTTON_POSITIVE);

        assertTrue(main.findViewById(R.id.tvAdText).isShown());
    }
}
