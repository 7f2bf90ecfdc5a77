// Replacement for the GDPR dialog library: asks once, in a dialog, whether ads may be shown
// and chosen by the user's data, stores the answer (with the location) in the app's
// preferences, and reports it through IGDPRCallback. The location comes from the SIM's
// country, else the default locale's: a country of the European Economic Area, or none,
// gives IN_EAA_OR_UNKNOWN, any other NOT_IN_EAA.
package com.michaelflisar.gdprdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GDPR {

    public interface IGDPRCallback {
        /** The consent is known: stored earlier (isNewState false) or just given (true). */
        void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState);

        /** No consent is stored; the callee may show the dialog with showDialog. */
        void onConsentNeedsToBeRequested(GDPRPreperationData data);
    }

    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");
    private static final String KEY_CONSENT = "consent";
    private static final String KEY_LOCATION = "location";
    private static final GDPR INSTANCE = new GDPR();

    private SharedPreferences prefs;

    public static GDPR getInstance() {
        return INSTANCE;
    }

    /** Opens the store of the answer; call before the other methods. */
    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("gdpr_consent", Context.MODE_PRIVATE);
    }

    /** The stored answer; UNKNOWN consent and UNDEFINED location when there is none. */
    public GDPRConsentState getConsentState() {
        return new GDPRConsentState(
                GDPRConsent.valueOf(prefs.getString(KEY_CONSENT, GDPRConsent.UNKNOWN.name())),
                GDPRLocation.valueOf(prefs.getString(KEY_LOCATION, GDPRLocation.UNDEFINED.name())));
    }

    /** Reports a stored answer to the activity, or tells it that consent must be asked for. */
    public <T extends Activity & IGDPRCallback> void checkIfNeedsToBeShown(T activity, GDPRSetup setup) {
        GDPRConsentState state = getConsentState();
        if (state.getConsent() != GDPRConsent.UNKNOWN) {
            activity.onConsentInfoUpdate(state, false);
        } else {
            activity.onConsentNeedsToBeRequested(new GDPRPreperationData(locate(activity)));
        }
    }

    /** Shows the consent dialog; the answer is stored and reported to the activity. */
    public <T extends Activity & IGDPRCallback> void showDialog(T activity, GDPRSetup setup, GDPRLocation location) {
        String message = "This app is free thanks to ads. May ads be chosen by your data?";
        if (setup != null && setup.privacyPolicyUrl != null) {
            message += "\n\nPrivacy policy: " + setup.privacyPolicyUrl;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Personalised ads", new Answer(activity, GDPRConsent.PERSONAL_CONSENT, location))
                .setNeutralButton("Non-personalised ads", new Answer(activity, GDPRConsent.NON_PERSONAL_CONSENT_ONLY, location))
                .setNegativeButton("No consent", new Answer(activity, GDPRConsent.NO_CONSENT, location))
                .show();
    }

    /** Forgets the stored answer, so the next check asks again. */
    public void resetConsent() {
        prefs.edit().clear().apply();
    }

    private static GDPRLocation locate(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getSimCountryIso() : null;
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        country = country.toUpperCase(Locale.ROOT);
        return country.isEmpty() || EEA.contains(country) ? GDPRLocation.IN_EAA_OR_UNKNOWN : GDPRLocation.NOT_IN_EAA;
    }

    /** Stores one of the dialog's answers and reports it. */
    private class Answer implements DialogInterface.OnClickListener {
        private final IGDPRCallback callback;
        private final GDPRConsent consent;
        private final GDPRLocation location;

        Answer(IGDPRCallback callback, GDPRConsent consent, GDPRLocation location) {
            this.callback = callback;
            this.consent = consent;
            this.location = location == null ? GDPRLocation.UNDEFINED : location;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            prefs.edit().putString(KEY_CONSENT, consent.name()).putString(KEY_LOCATION, location.name()).commit();
            callback.onConsentInfoUpdate(getConsentState(), true);
        }
    }
}
