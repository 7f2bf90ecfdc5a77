/*
 * Accepts a preference change only when the new value parses as an integer, and passes that number
 * to the handler for the preference this listener was built with.
 */
package info.selmevia.diary;

import android.content.Context;

import androidx.preference.Preference;

import info.selmevia.diary.AppPreferenceActivity.PreferenceHandler;

class NumericPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferenceHandler preferenceHandler;
    final Context context;
    final Preference preference;
    NumericPreferenceChangeListener(PreferenceHandler preferenceHandler, Context context, Preference preference) {
        this.preferenceHandler = preferenceHandler;
        this.context = context;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        try {
            // The value's toString is parsed: "12" becomes 12 and is applied, while "12.5" or
            // "abc" throws here and the change is rejected.
            int intVal = Integer.parseInt(value.toString());
            // Uses the preference given at construction, not the one passed to this method.
            this.preferenceHandler.applyNumericValue(this.context, this.preference, intVal);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Refused, so a value that is not a number is not stored.
            return false;
        }

        return true;
    }
}
