// Replacement for the GDPR dialog library: the user's answer about ads.
package com.michaelflisar.gdprdialog;

public enum GDPRConsent {
    /** Not asked yet, or forgotten. */
    UNKNOWN,
    /** No ads of any kind agreed to. */
    NO_CONSENT,
    /** Only ads not chosen by the user's data. */
    NON_PERSONAL_CONSENT_ONLY,
    /** Ads chosen by the user's data. */
    PERSONAL_CONSENT
}
