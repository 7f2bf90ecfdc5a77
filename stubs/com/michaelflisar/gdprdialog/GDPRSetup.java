// Replacement for the GDPR dialog library: what the consent dialog shows (the privacy policy link).
package com.michaelflisar.gdprdialog;

public class GDPRSetup {
    String privacyPolicyUrl;

    public GDPRSetup() {
    }

    /** Sets the privacy policy link shown in the dialog. */
    public GDPRSetup withPrivacyPolicy(String url) {
        privacyPolicyUrl = url;
        return this;
    }
}
