// Replacement for the GDPR dialog library: where the user is, as far as consent rules go.
package com.michaelflisar.gdprdialog;

public enum GDPRLocation {
    /** Not determined. */
    UNDEFINED,
    /** In the European Economic Area, or the country is not known. */
    IN_EAA_OR_UNKNOWN,
    /** Known to be outside the European Economic Area. */
    NOT_IN_EAA
}
