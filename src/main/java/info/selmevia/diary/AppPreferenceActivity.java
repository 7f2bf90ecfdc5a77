package info.selmevia.diary;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.android.lock.AppLockManager;

import info.selmevia.diary.rom.RomHelper;

import java.util.Locale;

/**
 * The settings screen. Its PreferenceHandler shows res/xml/pref_main, each preference stored under
 * the key and type AppSettings reads; the entries that are not a plain value open the reminder
 * time dialog, the calendar mark dialog, the lock screen or the special-permission dialog.
 */
public class AppPreferenceActivity extends AppCompatActivity {
    /** The screen, for the work a changed preference starts. */
    static Context context;
    /** The screen while it exists (null after), for the dialogs its listeners open. */
    static Context currentContext;
    /** The application, for the settings the screen's dialogs write. */
    static Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DiaryUtils.applyActionBarTheme(this, this);
        context = this;
        currentContext = this;
        appContext = getApplicationContext();
        DiaryUtils.setupHomeAsUp(getSupportActionBar());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferenceHandler()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (currentContext == this) {
            currentContext = null;
        }
        super.onDestroy();
    }

    /**
     * Asks what the month grid marks a day that has an entry with: a dot, its face or its weather.
     * The pick is stored at once by RadioPickListener, which then runs the callback.
     */
    static void showCalendarMarkDialog(AppPreferenceActivity activity, Runnable callback) {
        View view = LayoutInflater.from(activity).inflate(R.layout.calendar_mark_dialog, null);
        RadioButton radioDot = view.findViewById(R.id.radioDot);
        RadioButton radioFace = view.findViewById(R.id.radioFace);
        RadioButton radioWeather = view.findViewById(R.id.radioWeatherActivity);
        if (AppSettings.showWeatherOnCalendar) {
            radioWeather.setChecked(true);
        } else if (AppSettings.showFaceOnCalendar) {
            radioFace.setChecked(true);
        } else {
            radioDot.setChecked(true);
        }
        RadioPickListener listener = new RadioPickListener(activity, callback);
        radioDot.setOnCheckedChangeListener(listener);
        radioFace.setOnCheckedChangeListener(listener);
        radioWeather.setOnCheckedChangeListener(listener);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.pref_calendar_mark)
                .setView(view)
                .setPositiveButton(R.string.ok, new DismissDialogListener(activity))
                .show();
    }

    /**
     * The list of preferences. It listens to the stored settings while it exists, so a change
     * made here or in a screen opened from here (reminder time, lock) takes effect.
     */
    public static class PreferenceHandler extends PreferenceFragmentCompat {
        private PreferenceChangeListener changeListener;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_main, rootKey);
            Context context = getActivity();

            Preference recQuality = findPreference("sp_rec_quality_index");
            recQuality.setOnPreferenceChangeListener(new NumericPreferenceChangeListener(this, context, recQuality));

            findPreference("sp_related_tool").setOnPreferenceClickListener(new RelatedToolClickListener(this,
                    getString(R.string.related_tool_url), getString(R.string.related_tool_title),
                    getString(R.string.related_tool_description)));
            findPreference("sp_special_permission").setVisible(RomHelper.isMiui() || RomHelper.isEmui());

            changeListener = new PreferenceChangeListener(this);
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(changeListener);
            refreshPreferences();
        }

        @Override
        public void onResume() {
            super.onResume();
            refreshPreferences();
        }

        /** Leaving the screen: AppSettings takes up every value set here before the next screen shows. */
        @Override
        public void onPause() {
            AppSettings.getInstance(getActivity()).loadSettings();
            super.onPause();
        }

        @Override
        public void onDestroy() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(changeListener);
            super.onDestroy();
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            String key = preference.getKey();
            if ("sp_alarm_reminder".equals(key) && ((TwoStatePreference) preference).isChecked()
                    && !DiaryUtils.canPostNotifications(getActivity())) {
                // From Android 13 the reminder can only notify once the user allows it.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10015);
            } else if ("sp_reminder_time".equals(key)) {
                new ReminderDialogFragment().show(getParentFragmentManager(), "reminder");
            } else if ("sp_calendar_mark".equals(key)) {
                showCalendarMarkDialog((AppPreferenceActivity) getActivity(), new NoOpRunnable(this));
            } else if ("sp_special_permission".equals(key)) {
                RomHelper.showSpecialPermissionDialog(getActivity());
            } else if ("sp_set_lock_pattern".equals(key)) {
                // Without a pattern the switch sets one up; with one it removes it (after a check).
                boolean hasLock = AppLockManager.getInstance(getActivity()).getLockCode() != null;
                openLockScreen(hasLock ? 3 : 1);
            } else if ("sp_change_lock_pattern".equals(key)) {
                openLockScreen(1);
            }
            return super.onPreferenceTreeClick(preference);
        }

        /** Opens LockActivity in mode 1 (set up, checking a present pattern first) or 3 (remove). */
        private void openLockScreen(int lockMode) {
            Intent intent = new Intent(getActivity(), LockActivity.class);
            intent.putExtra("ARG_LOCK_MODE", lockMode);
            startActivity(intent);
        }

        /**
         * Shows the stored values the widgets cannot show themselves: the reminder time, the
         * numeric list choices, and the lock entries, which follow whether a pattern is stored.
         */
        void refreshPreferences() {
            Context context = getActivity();
            if (context == null) {
                return;
            }
            AppSettings.getInstance(context).loadSettings();
            findPreference("sp_reminder_time").setSummary(String.format(Locale.US, "%d:%02d",
                    AppSettings.onHourValue, AppSettings.onMinValue));
            ((ListPreference) findPreference("sp_rec_quality_index")).setValue(String.valueOf(AppSettings.recQualityIndex));

            boolean hasLock = AppLockManager.getInstance(context).getLockCode() != null;
            ((TwoStatePreference) findPreference("sp_set_lock_pattern")).setChecked(hasLock);
            findPreference("sp_change_lock_pattern").setEnabled(hasLock);
            TwoStatePreference useLock = findPreference("sp_use_lock_pattern");
            useLock.setEnabled(hasLock);
            if (!hasLock) {
                useLock.setChecked(false);
            }
        }

        /** Stores a numeric list choice as the int AppSettings reads under the preference's key. */
        void applyNumericValue(Context context, Preference preference, int value) {
            AppSettings.putIntPref(context, preference.getKey(), value);
            AppSettings.getInstance(context).loadSettings();
        }
    }
}
