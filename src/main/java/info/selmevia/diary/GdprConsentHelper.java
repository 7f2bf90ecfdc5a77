package info.selmevia.diary;

import android.content.Context;

import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRLocation;
import com.michaelflisar.gdprdialog.GDPRSetup;

/**
 * State of the GDPR consent flow that AdHostActivity reads before it shows an ad, and the handling
 * of the consent library's answer.
 */
class GdprConsentHelper {
    /** Set once the consent library has reported an answer in this process. */
    static boolean consentFlowStarted = false;
    /** True while a consent dialog shown from here waits for the user. */
    static boolean consentDialogPending = false;
    /** True when the user agreed to personalised ads and the caller allows them. */
    static boolean consentAccepted = false;

    /** The consent dialog's setup, linking the privacy policy. */
    static GDPRSetup buildGdprSetup(String privacyPolicyUrl) {
        return new GDPRSetup().withPrivacyPolicy(privacyPolicyUrl);
    }

    /**
     * Takes the consent answer. From the settings screen a stored answer is asked for again with
     * the dialog. Otherwise the answer is recorded, the birth date is asked for once (the age
     * gate, which stores it with the region), and successCallback runs. A missing state runs
     * failureCallback.
     */
    static void handleConsentState(GDPRConsentState consentState, boolean isNewState, Context context,
                                   GDPRSetup setup, AdHostActivity activity,
                                   Runnable successCallback, Runnable failureCallback,
                                   boolean allowPersonalizedAds, boolean fromSettings) {
        if (consentState == null) {
            if (failureCallback != null) {
                failureCallback.run();
            }
            return;
        }

        consentFlowStarted = true;

        if (fromSettings && !isNewState && !activity.isFinishing()) {
            consentDialogPending = true;
            App.gdprDialogRequested = true;
            GDPR.getInstance().showDialog(activity, setup, consentState.getLocation());
            return;
        }

        consentDialogPending = false;
        consentAccepted = allowPersonalizedAds && consentState.getConsent() == GDPRConsent.PERSONAL_CONSENT;

        if (!AppSettings.hasBirthdateSet()) {
            boolean outsideEea = consentState.getLocation() == GDPRLocation.NOT_IN_EAA;
            AgeGateHelper.showAgeGateDialog(context, successCallback, outsideEea);
        } else if (successCallback != null) {
            successCallback.run();
        }
    }
}
