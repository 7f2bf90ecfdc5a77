package info.selmevia.diary;

import android.content.Context;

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
    /** True while the consent dialog awaits an answer; every answer handled here clears it. */
    static boolean consentDialogPending = false;
    /** True when the user agreed to personalised ads and the caller allows them. */
    static boolean consentAccepted = false;

    /** The consent dialog's setup, linking the privacy policy. */
    static GDPRSetup buildGdprSetup(String privacyPolicyUrl) {
        return new GDPRSetup().withPrivacyPolicy(privacyPolicyUrl);
    }

    /**
     * Takes the consent answer, stored earlier or just given: records it, asks once for the birth
     * date (the age gate, which stores it with the region), then runs successCallback. A missing
     * state runs failureCallback.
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
