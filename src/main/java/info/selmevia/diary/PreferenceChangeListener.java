/*
 * Watches the default preferences. Changes to the reminder time, lock or list font size keys
 * refresh the preference screen, and changes to the reminder time or the alarm switch call
 * DiaryUtils.refreshReminder.
 */
package info.selmevia.diary;

import android.content.SharedPreferences;

import info.selmevia.diary.AppPreferenceActivity.PreferenceHandler;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final PreferenceHandler preferenceHandler;
    PreferenceChangeListener(PreferenceHandler preferenceHandler) {
        this.preferenceHandler = preferenceHandler;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharePreferences, String key) {
        // These literals must match the keys in AppSettings. An hour or minute change triggers
        // both the screen refresh and refreshReminder, while the alarm switch alone triggers only
        // refreshReminder.
        if ("sp_on_hour_value".equals(key) || "sp_on_min_value".equals(key)) {
            this.preferenceHandler.refreshPreferences();
        }

        if ("sp_on_hour_value".equals(key) || "sp_on_min_value".equals(key) || "sp_alarm_reminder".equals(key)) {
            // Uses the static context of AppPreferenceActivity, not the handler.
            DiaryUtils.refreshReminder(AppPreferenceActivity.context);
        }

        if ("sp_set_lock_pattern".equals(key) || "sp_use_lock_pattern".equals(key) || "sp_lock_update_value".equals(key)) {
            this.preferenceHandler.refreshPreferences();
        }

        if ("sp_list_font_size_index".equals(key)) {
            this.preferenceHandler.refreshPreferences();
        }

    }
}
