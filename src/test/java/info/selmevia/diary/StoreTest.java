package info.selmevia.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import org.robolectric.util.ReflectionHelpers;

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
    public void newProcess() {
        ReflectionHelpers.setStaticField(AppSettings.class, "inst", null);
        GdprConsentHelper.consentFlowStarted = false;
        GdprConsentHelper.consentDialogPending = false;
        GdprConsentHelper.consentAccepted = false;
        AppSettings.ageCheckBirthdateTimestamp = Long.MAX_VALUE;
        AppSettings.buyRemoveAd = false;
        AppSettings.useLockPattern = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen and answers its consent dialog with the given button. */
    private MainActivity startAndAnswerConsent(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        return main;
    }

    /** Types a birth date into the age gate sheet and presses its OK. */
    private Dialog enterBirthDate(String month, String day, String year) {
        Dialog gate = ShadowDialog.getLatestDialog();
        ((EditText) gate.findViewById(R.id.txtMonth)).setText(month);
        ((EditText) gate.findViewById(R.id.txtDay)).setText(day);
        ((EditText) gate.findViewById(R.id.txtYear)).setText(year);
        gate.findViewById(R.id.btnAgeOk).performClick();
        idle();
        return gate;
    }

    @Test
    public void storeOpenedFromALockedIconHasNoProductAndLeavesTheUserUnpaid() {
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddDiaryActivity.class).putExtra("diaryId", -999);
        AddDiaryActivity editor = Robolectric.buildActivity(AddDiaryActivity.class, edit).setup().get();
        editor.findViewById(R.id.ivFace).performClick();
        idle();
        IconPickerDialog picker = (IconPickerDialog) editor.getSupportFragmentManager().findFragmentByTag("icon");
        GridView grid = (GridView) picker.getDialog().findViewById(R.id.gridview);
        grid.getAdapter().getView(22, null, grid).findViewById(R.id.image).performClick();
        idle();
        picker.getDialog().findViewById(R.id.btnBuy).performClick();

        Intent store = shadowOf(editor).getNextStartedActivity();
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, store).setup().get();
        idle();

        assertEquals(upgrade.getString(R.string.store), upgrade.getTitle().toString());
        TextView empty = (TextView) upgrade.findViewById(R.id.emptyView);
        assertEquals(upgrade.getString(R.string.no_iab_product), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, ((ListView) upgrade.findViewById(R.id.lvProduct)).getCount());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(upgrade);
        for (String key : prefs.getAll().keySet()) {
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
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(DiaryUtils.verifySignature(key, json, signature));
        assertFalse(DiaryUtils.verifySignature(key, json.replace("remove_ad", "full_icon"), signature));
        assertFalse(DiaryUtils.verifySignature(UpgradeActivity.getPublicKey(), json, signature));
        assertFalse(DiaryUtils.verifySignature("not a key", json, signature));
    }

    @Test
    public void consentIsAskedOnceStoredAndAskedAgainFromTheMenu() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(GDPRConsent.PERSONAL_CONSENT, GDPR.getInstance().getConsentState().getConsent());
        assertTrue(GdprConsentHelper.consentAccepted);

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        main.invalidateOptionsMenu();
        idle();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.update_consent).isVisible());
        shadowOf(main).clickMenuItem(R.id.update_consent);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(GDPRConsent.UNKNOWN, GDPR.getInstance().getConsentState().getConsent());
    }

    @Test
    public void ageGateRefusesAnImpossibleBirthDateAndStoresAValidOne() {
        startAndAnswerConsent(DialogInterface.BUTTON_NEGATIVE);

        Dialog gate = enterBirthDate("02", "30", "2001");
        assertTrue(gate.isShowing());
        TextView error = (TextView) gate.findViewById(R.id.tvErrorMessage);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(AppSettings.hasBirthdateSet());

        enterBirthDate("02", "28", "2001");
        assertFalse(gate.isShowing());
        long stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getLong("sp_age_check_birthdate_timestamp_num", Long.MAX_VALUE);
        assertEquals(new GregorianCalendar(2001, Calendar.FEBRUARY, 28).getTimeInMillis(), stored);
        assertTrue(AppSettings.outsideEea);
    }

    @Test
    public void withNoAdLoadedTheAdTextStaysShown() {
        MainActivity main = startAndAnswerConsent(DialogInterface.BUTTON_POSITIVE);
        enterBirthDate("06", "15", "1990");
        idle();

        RelativeLayout adLayout = (RelativeLayout) main.findViewById(R.id.adRelativeLayout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // The banner was placed beside the text and asked for an ad, which never comes.
        assertEquals(2, adLayout.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvAdText).getVisibility());
    }
}
