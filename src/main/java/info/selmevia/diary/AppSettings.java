/*
 * Keeps the app's user settings in static fields backed by the default shared preferences, so any
 * code can read a setting without a lookup. One instance, made by getInstance, holds the
 * application context and the preferences handle. loadSettings copies each stored value into its
 * field, using the field's current value as the default, and then tries once to pick a default
 * public holiday region from the device locale. Each setter commits its value to storage and then
 * updates the field, so the fields and the stored values move together. getInstance must run
 * before any instance method, because loading and the setters use the context it saves.
 */
package info.selmevia.diary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import java.util.Locale;

public class AppSettings {
    /**
     * Starts true, so a fresh install with nothing stored counts as a first launch; loadSettings
     * then uses it to give lastLocation its initial value.
     */
    public static boolean firstLaunch = true;
    /**
     * The application context taken from whatever context first reached the constructor, so
     * holding it does not keep an activity alive; applyLocaleDefaults and the setters pass it back
     * into getInstance and the put*Pref helpers.
     */
    private static Context appContext;
    /**
     * Created lazily by the first getInstance call and kept for the life of the process; the
     * contexts passed to later calls are ignored.
     */
    private static AppSettings inst;
    /**
     * The default shared preferences, the same store the put*Pref helpers write to, so what they
     * commit is what loadSettings and the getters read back.
     */
    private SharedPreferences prefs;

    public static int themeIndex = 1;
    public static String accountName = ""; // Google account name
    /**
     * Reminder time of day, 20:00 by default, kept under separate hour and minute keys that
     * PreferenceChangeListener also watches by their literal strings.
     */
    public static int onHourValue = 20;
    public static int onMinValue = 0;
    public static boolean alarmReminder = false;
    public static int lockUpdateValue = 0;
    public static boolean outsideEea = true;
    /**
     * Long.MAX_VALUE is the sentinel for no birthdate; hasBirthdateTimestamp and hasBirthdateSet
     * test for it.
     */
    public static long ageCheckBirthdateTimestamp = Long.MAX_VALUE;

    public static boolean askRate = true; // rate app
    public static int showModeIndex = 0;
    public static boolean autoBackup = false; // auto backup
    /**
     * Stays 0 until setLastAutobackupTs stores a time.
     */
    public static long lastAutobackupTs = 0;
    public static String lastBackupDbMd5 = "";

    public static int recQualityIndex = 2;
    public static int sortingIndex = 0;
    public static boolean showFaceOnList = false;
    public static boolean showImgOnList = false;
    public static boolean showWeatherOnList = true;
    public static boolean useLockPattern = false;
    public static boolean showCalendarSetting = false;
    public static boolean showFaceOnCalendar = false;
    public static boolean showWeatherOnCalendar = false;

    // wallpaper index
    public static int wallpaperIndex = 0;

    /**
     * Empty until loadSettings runs; on a first launch loadSettings replaces it with the localized
     * home string and saves that.
     */
    public static String lastLocation = "";
    public static boolean useLastLocation = true;
    /**
     * Preference key strings. Renaming one orphans values already stored under the old key, and
     * PreferenceChangeListener compares some of these keys as literals.
     */
    private static final String PREF_KEY_ON_HOUR = "sp_on_hour_value";
    private static final String PREF_KEY_ON_MIN = "sp_on_min_value";
    private static final String PREF_KEY_THEME_INDEX = "sp_theme_index";

    private static final String PREF_KEY_AUTO_BACKUP = "sp_auto_backup";
    private static final String PREF_KEY_LAST_BACKUP_DB_MD5 = "sp_last_backup_db_md5";
    private static final String PREF_KEY_LAST_BACKUP_DB_TS = "sp_last_autoback_ts_num";

    public static int wordCountMethodIndex = 0;

    public static int listFontSizeIndex = 0;
    public static int editorFontSizeValue = 18;
    public static int editorFontSizeStyleIndex = 0;
    public static String editorBgColor = "#ffffff";
    public static String editorFontColor = "#000000";
    public static String editorFontName = "";

    /**
     * Set by loadSettings from the configuration language; they decide which default holiday
     * region rule runs.
     */
    public static boolean isChineseLocale = false;
    public static boolean isJapaneseLocale = false;
    public static boolean isKoreanLocale = false;

    /**
     * 0 means no region chosen yet; the locale rules in loadSettings and applyLocaleDefaults act
     * only while it is 0. It is stored as a string, not an int.
     */
    public static int publicHolidayIndex = 0;

    /**
     * Set true in memory when a locale rule picks a region; it is never written to preferences, so
     * it starts false on every process start.
     */
    public static boolean localeMatched = false;

    public static boolean askLocationSpecialLocale = false;
    /**
     * True until a locale-based region choice has been tried; it stays true while the region list
     * is empty, so the attempt repeats on the next load.
     */
    public static boolean askLocationChineseLocale = true;
    private static final String PREF_KEY_ASK_LOCATION_CHINESE_LOCALE = "sp_ask_location_chinese_locale";

    public static boolean confirmGoogleDriveBackupLogic = false;

    public static long inAppUpdateLastCancelTime = 0;

    // In-app products ---------------------------------------------------
    public static boolean buyRemoveAd = false;
    public static boolean buyFullIcon = false;
    public static boolean buyAllBackground = false;
    public static boolean buyAutobackup = false;



    // -----------------------------------------------------------------------------------------------
    private static final String PREF_KEY_FIRST_LAUNCH = "sp_first_launch";

    /**
     * Unlike most keys here, the purchase keys are public, so other classes can reach them
     * directly.
     */
    public static final String PREF_KEY_BUY_REMOVE_AD = "sp_buy_remove_ad";
    public static final String PREF_KEY_BUY_FULL_ICON = "sp_buy_full_icon";
    public static final String PREF_KEY_BUY_ALL_BACKGROUND = "sp_buy_all_background";
    public static final String PREF_KEY_BUY_AUTOBACKUP = "sp_buy_autobackup";
    private static final String PREF_KEY_ASK_RATE = "sp_ask_rate";
    private static final String PREF_KEY_SHOW_MODE = "sp_show_mode_index";
    private static final String PREF_KEY_ACCOUNT_NAME = "sp_account_name";
    private static final String PREF_KEY_USE_LOCK_PATTERN = "sp_use_lock_pattern";
    private static final String PREF_KEY_LOCK_UPDATE_VALUE = "sp_lock_update_value";
    private static final String PREF_KEY_USE_LAST_LOCATION = "sp_use_last_location";
    private static final String PREF_KEY_EDITOR_FONTSIZE_VALUE = "sp_editor_font_size_value";
    private static final String PREF_KEY_EDITOR_FONTSIZE_STYLE_INDEX = "sp_editor_font_size_style_index";
    private static final String PREF_KEY_EDITOR_BG_COLOR = "sp_editor_bg_color";
    private static final String PREF_KEY_EDITOR_FONT_COLOR = "sp_editor_font_color";
    private static final String PREF_KEY_EDITOR_FONT_NAME = "sp_editor_font_name";
    private static final String PREF_KEY_SHOW_CALENDAR = "sp_show_calendar";
    private static final String PREF_KEY_SORTING_INDEX = "sp_sorting_index";
    private static final String PREF_KEY_SHOW_FACE_ON_LIST = "sp_show_face_on_list";
    private static final String PREF_KEY_SHOW_IMG_ON_LIST = "sp_show_img_on_list";
    private static final String PREF_KEY_SHOW_WEATHER_ON_LIST = "sp_show_weather_on_list";
    private static final String PREF_KEY_ALARM_REMINDER_VALUE = "sp_alarm_reminder";
    private static final String PREF_KEY_LAST_LOCATION = "sp_last_location";

    private static final String PREF_KEY_WALLPAPER_INDEX = "sp_wallpaper_index";
    private static final String PREF_KEY_WORD_COUNT_METHOD_INDEX = "sp_word_count_method_index";
    private static final String PREF_KEY_LIST_FONT_SIZE_INDEX = "sp_list_font_size_index";
    private static final String PREF_KEY_REC_QUALITY_INDEX = "sp_rec_quality_index";
    private static final String PREF_KEY_PUBLIC_HOLIDAY_INDEX = "sp_public_holiday_index";

    public static final String PREF_KEY_SHOW_FACE_ON_CALENDAR = "sp_show_face_on_calendar";
    public static final String PREF_KEY_SHOW_WEATHER_ON_CALENDAR = "sp_show_weather_on_calendar";

    private static final String PREF_KEY_ASK_LOCATION_SPECIAL_LOCALE = "sp_ask_location_special_locale";

    private static final String PREF_KEY_CONFIRM_GOOGLE_DRIVE_BACKUP_LOGIC = "sp_confirm_google_drive_backup_logic";

    public static final String PREF_KEY_IN_APP_UPDATE_LAST_CANCEL_TIME = "sp_in_app_update_last_cancel_time_num";

    private static final String PREF_KEY_OUTSIDE_EEA = "sp_outside_eea";
    private static final String PREF_KEY_AGE_CHECK_BIRTHDATE_TIMESTAMP = "sp_age_check_birthdate_timestamp_num";


    /**
     * Private, so the only instance is the one getInstance caches.
     */
    private AppSettings(Context context) {
        appContext = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The context matters only on the first call, which builds the instance; every later call
     * returns that same instance.
     */
    public static AppSettings getInstance(Context context) {
        if (inst == null) {
            inst = new AppSettings(context);
        }
        return inst;
    }

    // true when the selected public holiday region is one of a fixed set of indexes
    public static boolean isHolidayRegion() {
        return publicHolidayIndex == 15 || publicHolidayIndex == 6 || publicHolidayIndex == 20
                || publicHolidayIndex == 2 || publicHolidayIndex == 41;
    }

    /**
     * Only Long.MAX_VALUE counts as unset; any other stored value, including 0 or a negative
     * number, counts as a recorded birthdate.
     */
    public static boolean hasBirthdateTimestamp() {
        return ageCheckBirthdateTimestamp != Long.MAX_VALUE;
    }

    /**
     * Picks a default public holiday region from the device country, the first time settings load
     * with no region chosen. It runs only when the language is neither Chinese nor Japanese,
     * askLocationChineseLocale is still true and the index is 0. It scans RegionData.regions for a
     * matching code, saves that entry's index and sets localeMatched, then clears
     * askLocationChineseLocale so the choice is not made again, even when nothing matched. The
     * countries au, ie and gb or uk each map to one fixed region code and also set or clear
     * askLocationSpecialLocale; any other country is matched by its own code.
     */
    private void applyLocaleDefaults() {
        if (isChineseLocale == false && isJapaneseLocale == false
                && AppSettings.askLocationChineseLocale
                && AppSettings.publicHolidayIndex == 0) {

            // The device's country code. Lowercasing with Locale.US avoids locale-specific case
            // rules such as the Turkish dotted and dotless i.
            String deviceCountry = Locale.getDefault().getCountry().toLowerCase(Locale.US);

            // An empty region list returns before askLocationChineseLocale is cleared, so the
            // choice is tried again on the next loadSettings.
            if (RegionData.regions.size() == 0) {
                return;
            }

            // au looks for the region coded au_atc and turns on askLocationSpecialLocale only if
            // that region exists; if it does not, the index stays 0 and that flag keeps its value.
            if (deviceCountry.equals("au")) {
                for (int i = 0; i != RegionData.regions.size(); i++) {
                    RegionEntry p = RegionData.regions.get(i);

                    if (p.code.toLowerCase(Locale.US).equals("au_atc")) {
                        AppSettings.getInstance(AppSettings.appContext).setPublicHolidayIndex(p.index);
                        AppSettings.getInstance(AppSettings.appContext).setAskLocationSpecialLocale(true);
                        AppSettings.localeMatched = true;
                        break;
                    }
                }
                // Cleared whether or not a region matched, so an unmatched country stays at index
                // 0 and is not scanned again.
                AppSettings.getInstance(AppSettings.appContext).setAskLocationChineseLocale(false);
            } else if (deviceCountry.equals("ie")) {
                // Same scan for the ie country with its own fixed code, but a match clears
                // askLocationSpecialLocale instead of setting it.
                for (int i = 0; i != RegionData.regions.size(); i++) {
                    RegionEntry p = RegionData.regions.get(i);

                    if (p.code.toLowerCase(Locale.US).equals("ir")) {
                        AppSettings.getInstance(AppSettings.appContext).setPublicHolidayIndex(p.index);
                        AppSettings.getInstance(AppSettings.appContext).setAskLocationSpecialLocale(false);
                        AppSettings.localeMatched = true;
                        break;
                    }
                }
                AppSettings.getInstance(AppSettings.appContext).setAskLocationChineseLocale(false);
            } else if (deviceCountry.equals("gb") || deviceCountry.equals("uk")) {
                // gb and uk both look for uk1; a match sets askLocationSpecialLocale, as in the au
                // case.
                for (int i = 0; i != RegionData.regions.size(); i++) {
                    RegionEntry p = RegionData.regions.get(i);

                    if (p.code.toLowerCase(Locale.US).equals("uk1")) {
                        AppSettings.getInstance(AppSettings.appContext).setPublicHolidayIndex(p.index);
                        AppSettings.getInstance(AppSettings.appContext).setAskLocationSpecialLocale(true);
                        AppSettings.localeMatched = true;
                        break;
                    }
                }
                AppSettings.getInstance(AppSettings.appContext).setAskLocationChineseLocale(false);
            } else {
                // Any other country matches the region whose code equals it when case is ignored:
                // a device country of FR becomes fr and picks the region coded fr, if one exists.
                // askLocationSpecialLocale is cleared here even when nothing matched.
                for (int i = 0; i != RegionData.regions.size(); i++) {
                    RegionEntry p = RegionData.regions.get(i);

                    if (p.code.toLowerCase(Locale.US).equals(deviceCountry)) {
                        AppSettings.getInstance(AppSettings.appContext).setPublicHolidayIndex(p.index);
                        AppSettings.localeMatched = true;
                        break;
                    }
                }
                AppSettings.getInstance(AppSettings.appContext).setAskLocationChineseLocale(false);
                AppSettings.getInstance(AppSettings.appContext).setAskLocationSpecialLocale(false);
            }
        }
    }

    /**
     * Copies every stored setting into the static fields, passing each field's current value as
     * the default, so the declared initial values apply to keys that were never written. The order
     * matters: the language flags, the stored holiday index and askLocationChineseLocale are all
     * read before the locale logic at the end, which depends on them.
     */
    public void loadSettings() {
        // With readAgain false, defaults from pref_main are written only the first time, so a
        // user's saved values are not reset on each load.
        PreferenceManager.setDefaultValues(AppSettings.appContext,
                R.xml.pref_main, false);
        // Theme, account name and reminder hour and minute go through their getters, which read
        // the same keys with the same fallback.
        themeIndex = getThemeIndex();
        firstLaunch = prefs.getBoolean(PREF_KEY_FIRST_LAUNCH, firstLaunch);
        buyRemoveAd = prefs.getBoolean(PREF_KEY_BUY_REMOVE_AD, buyRemoveAd);
        buyFullIcon = prefs.getBoolean(PREF_KEY_BUY_FULL_ICON, buyFullIcon);
        buyAllBackground = prefs.getBoolean(PREF_KEY_BUY_ALL_BACKGROUND, buyAllBackground);
        buyAutobackup = prefs.getBoolean(PREF_KEY_BUY_AUTOBACKUP, buyAutobackup);

        askRate = prefs.getBoolean(PREF_KEY_ASK_RATE, askRate);
        showModeIndex = prefs.getInt(PREF_KEY_SHOW_MODE, showModeIndex);
        accountName = getAccountName();
        useLockPattern = prefs.getBoolean(PREF_KEY_USE_LOCK_PATTERN, useLockPattern);
        lockUpdateValue = prefs.getInt(PREF_KEY_LOCK_UPDATE_VALUE, lockUpdateValue);

        try {
            // Any failure while reading the configuration leaves all three language flags false,
            // through the catch below.
            Configuration config = AppSettings.appContext.getResources().getConfiguration();
            Locale locale = config.locale;
            // Only the language is tested, so every regional variant of zh counts as Chinese.
            if (locale.getLanguage().equals("zh")) {
                isChineseLocale = true;
            } else {
                isChineseLocale = false;
            }
            // Both are cleared first, so a language changed since the last load sets neither.
            isJapaneseLocale = false;
            isKoreanLocale = false;
            if (locale.getLanguage().equals("ja")) {
                isJapaneseLocale = true;
            } else if (locale.getLanguage().equals("ko")) {
                isKoreanLocale = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isChineseLocale = false;
            isJapaneseLocale = false;
            isKoreanLocale = false;
        }

        useLastLocation = prefs.getBoolean(PREF_KEY_USE_LAST_LOCATION, useLastLocation);
        editorFontSizeValue = prefs.getInt(PREF_KEY_EDITOR_FONTSIZE_VALUE, editorFontSizeValue);
        editorFontSizeStyleIndex = prefs.getInt(PREF_KEY_EDITOR_FONTSIZE_STYLE_INDEX,
                editorFontSizeStyleIndex);
        editorBgColor = prefs.getString(PREF_KEY_EDITOR_BG_COLOR, editorBgColor);
        editorFontColor = prefs.getString(PREF_KEY_EDITOR_FONT_COLOR, editorFontColor);
        editorFontName = prefs.getString(PREF_KEY_EDITOR_FONT_NAME, editorFontName);
        showCalendarSetting = prefs.getBoolean(PREF_KEY_SHOW_CALENDAR, showCalendarSetting);
        showFaceOnCalendar = prefs.getBoolean(PREF_KEY_SHOW_FACE_ON_CALENDAR, showFaceOnCalendar);
        showWeatherOnCalendar = prefs.getBoolean(PREF_KEY_SHOW_WEATHER_ON_CALENDAR, showWeatherOnCalendar);
        sortingIndex = prefs.getInt(PREF_KEY_SORTING_INDEX, sortingIndex);
        showFaceOnList = prefs.getBoolean(PREF_KEY_SHOW_FACE_ON_LIST, showFaceOnList);
        showImgOnList = prefs.getBoolean(PREF_KEY_SHOW_IMG_ON_LIST, showImgOnList);
        showWeatherOnList = prefs.getBoolean(PREF_KEY_SHOW_WEATHER_ON_LIST, showWeatherOnList);
        onHourValue = getOnHourValue();
        onMinValue = getOnMinValue();
        alarmReminder = prefs.getBoolean(PREF_KEY_ALARM_REMINDER_VALUE, alarmReminder);
        lastLocation = prefs.getString(PREF_KEY_LAST_LOCATION, lastLocation);
        wallpaperIndex = prefs.getInt(PREF_KEY_WALLPAPER_INDEX, wallpaperIndex);
        wordCountMethodIndex = prefs.getInt(PREF_KEY_WORD_COUNT_METHOD_INDEX, wordCountMethodIndex);

        // This index is stored as a string and parsed here; a stored "3" comes back as 3.
        listFontSizeIndex = Integer.parseInt(prefs.getString(PREF_KEY_LIST_FONT_SIZE_INDEX,
                String.valueOf(listFontSizeIndex)));
        recQualityIndex = prefs.getInt(PREF_KEY_REC_QUALITY_INDEX, recQualityIndex);
        // The holiday index is also stored as a string (see setPublicHolidayIndex). Stored text
        // that is not a number, such as "abc", falls back to 0, which lets the locale rules below
        // pick a region again.
        try {
            publicHolidayIndex = Integer.parseInt(prefs.getString(PREF_KEY_PUBLIC_HOLIDAY_INDEX,
                    String.valueOf(publicHolidayIndex)));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            publicHolidayIndex = 0;
        }

        // Must be loaded before the locale block below, which acts only while this flag is true.
        askLocationChineseLocale = prefs.getBoolean(PREF_KEY_ASK_LOCATION_CHINESE_LOCALE,
                askLocationChineseLocale);
        askLocationSpecialLocale = prefs.getBoolean(PREF_KEY_ASK_LOCATION_SPECIAL_LOCALE,
                askLocationSpecialLocale);
        autoBackup = prefs.getBoolean(PREF_KEY_AUTO_BACKUP, this.autoBackup);
        lastBackupDbMd5 = prefs.getString(PREF_KEY_LAST_BACKUP_DB_MD5, this.lastBackupDbMd5);
        lastAutobackupTs = prefs.getLong(PREF_KEY_LAST_BACKUP_DB_TS, this.lastAutobackupTs);

        confirmGoogleDriveBackupLogic = prefs.getBoolean(PREF_KEY_CONFIRM_GOOGLE_DRIVE_BACKUP_LOGIC,
                confirmGoogleDriveBackupLogic);

        inAppUpdateLastCancelTime = prefs.getLong(PREF_KEY_IN_APP_UPDATE_LAST_CANCEL_TIME, inAppUpdateLastCancelTime);

        // outsideEea stays true when nothing is stored.
        outsideEea = prefs.getBoolean(PREF_KEY_OUTSIDE_EEA, outsideEea);
        // With no stored value it stays Long.MAX_VALUE, which hasBirthdateTimestamp reports as no
        // birthdate.
        ageCheckBirthdateTimestamp = prefs.getLong(PREF_KEY_AGE_CHECK_BIRTHDATE_TIMESTAMP
                , ageCheckBirthdateTimestamp);

        // -----------------------------------------------------------------------------------------
        if (AppSettings.firstLaunch) {
            // On a first launch the last location becomes the localized home string and is saved
            // at once, so later loads read it back from storage.
            AppSettings.lastLocation = AppSettings.appContext.getString(R.string.home);
            AppSettings.getInstance(AppSettings.appContext).setLastLocation(
                    AppSettings.lastLocation);
        }
        // Japanese locale
        if (AppSettings.isJapaneseLocale) {
            // A Japanese device with no region chosen gets the fixed index 7 and stops asking,
            // without scanning the region list.
            if (AppSettings.askLocationChineseLocale
                    && AppSettings.publicHolidayIndex == 0) {
                AppSettings.getInstance(AppSettings.appContext)
                        .setAskLocationChineseLocale(false);
                AppSettings.getInstance(AppSettings.appContext).setPublicHolidayIndex(7);
                AppSettings.localeMatched = true;
            }
        } else {
            // Every other language, Korean included, goes to applyLocaleDefaults, where the first
            // check stops a Chinese one. Errors there are only logged, because all the settings
            // above are already loaded by then.
            try {
                applyLocaleDefaults();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each setX method in this class commits the value to the default shared preferences before it
     * assigns the static field, so an exception from the write leaves the field at its old value;
     * setPublicHolidayIndex is the exception, as it catches the error.
     */
    public void setInAppUpdateLastCancelTime(long ts) {
        putLongPref(this.appContext, PREF_KEY_IN_APP_UPDATE_LAST_CANCEL_TIME, ts);
        inAppUpdateLastCancelTime = ts;
    }

    public void setConfirmGoogleDriveBackupLogic(boolean boolValue) {
        putBooleanPref(this.appContext, PREF_KEY_CONFIRM_GOOGLE_DRIVE_BACKUP_LOGIC, boolValue);
        confirmGoogleDriveBackupLogic = boolValue;
    }

    /**
     * applyLocaleDefaults sets this true on an au or gb/uk match, and false on an ie match and for
     * any other country.
     */
    public void setAskLocationSpecialLocale(boolean boolValue) {
        putBooleanPref(this.appContext, PREF_KEY_ASK_LOCATION_SPECIAL_LOCALE, boolValue);
        askLocationSpecialLocale = boolValue;
    }

    /**
     * Clearing it stops the automatic region choice in loadSettings from running again.
     */
    public void setAskLocationChineseLocale(boolean boolValue) {
        putBooleanPref(this.appContext, PREF_KEY_ASK_LOCATION_CHINESE_LOCALE, boolValue);
        askLocationChineseLocale = boolValue;
    }

    public void setLastBackupDbMd5(String md5) {
        putStringPref(this.appContext, PREF_KEY_LAST_BACKUP_DB_MD5, md5);
        lastBackupDbMd5 = md5;
    }

    public void setLastAutobackupTs(long ts) {
        putLongPref(this.appContext, PREF_KEY_LAST_BACKUP_DB_TS, ts);
        lastAutobackupTs = ts;
    }

    public void setAutoBackup(boolean boolValue) {
        putBooleanPref(this.appContext, PREF_KEY_AUTO_BACKUP, boolValue);
        autoBackup = boolValue;
    }

    /**
     * Stored as a decimal string so loadSettings can parse it back with Integer.parseInt; 15 is
     * stored as "15". If the write throws, the in-memory index falls back to 0 rather than keeping
     * the new value.
     */
    public void setPublicHolidayIndex(int value) {
        try {
            putStringPref(this.appContext, PREF_KEY_PUBLIC_HOLIDAY_INDEX, String.valueOf(value));
            publicHolidayIndex = value;
        } catch (Exception ex) {
            ex.printStackTrace();
            publicHolidayIndex = 0;
        }
    }

    public void setFirstLaunch(boolean boolValue) {
        putBooleanPref(this.appContext, PREF_KEY_FIRST_LAUNCH, boolValue);
        firstLaunch = boolValue;
    }

    public void setLockUpdateValue(int value) {
        putIntPref(this.appContext, PREF_KEY_LOCK_UPDATE_VALUE, value);
        lockUpdateValue = value;
    }

    public void setShowCalendar(boolean boolValue) {
        putBooleanPref(this.appContext, PREF_KEY_SHOW_CALENDAR, boolValue);
        showCalendarSetting = boolValue;
    }

    public void setShowFaceOnCalendar(boolean boolValue) {
        putBooleanPref(this.appContext, PREF_KEY_SHOW_FACE_ON_CALENDAR, boolValue);
        showFaceOnCalendar = boolValue;
    }

    public void setShowWeatherOnCalendar(boolean boolValue) {
        putBooleanPref(this.appContext, PREF_KEY_SHOW_WEATHER_ON_CALENDAR, boolValue);
        showWeatherOnCalendar = boolValue;
    }

    public void setSortingIndex(int value) {
        putIntPref(this.appContext, PREF_KEY_SORTING_INDEX, value);
        sortingIndex = value;
    }

    public void setOutsideEea(boolean boolValue) {
        putBooleanPref(this.appContext, PREF_KEY_OUTSIDE_EEA, boolValue);
        outsideEea = boolValue;
    }

    /**
     * Passing Long.MAX_VALUE marks the birthdate as unset again, since hasBirthdateTimestamp
     * treats that value as absent.
     */
    public void setAgeCheckBirthdate(long ts) {
        putLongPref(this.appContext, PREF_KEY_AGE_CHECK_BIRTHDATE_TIMESTAMP, ts);
        ageCheckBirthdateTimestamp = ts;
    }

    /**
     * Same test as hasBirthdateTimestamp.
     */
    public static boolean hasBirthdateSet() {
        return AppSettings.ageCheckBirthdateTimestamp != Long.MAX_VALUE;
    }

    public void setAskRate(boolean boolValue) {
        putBooleanPref(this.appContext, PREF_KEY_ASK_RATE, boolValue);
        askRate = boolValue;
    }

    public void setBuyRemoveAd(boolean boolValue) {
        putBooleanPref(this.appContext, PREF_KEY_BUY_REMOVE_AD, boolValue);
        buyRemoveAd = boolValue;
    }

    public void setBuyFullIcon(boolean boolValue) {
        putBooleanPref(this.appContext, PREF_KEY_BUY_FULL_ICON, boolValue);
        buyFullIcon = boolValue;
    }

    public void setBuyAllBackground(boolean boolValue) {
        putBooleanPref(this.appContext, PREF_KEY_BUY_ALL_BACKGROUND, boolValue);
        buyAllBackground = boolValue;
    }

    public void setBuyAutobackup(boolean boolValue) {
        putBooleanPref(this.appContext, PREF_KEY_BUY_AUTOBACKUP, boolValue);
        buyAutobackup = boolValue;
    }

    public void setEditorFontColor(String value) {
        putStringPref(this.appContext, PREF_KEY_EDITOR_FONT_COLOR, value);
        editorFontColor = value;
    }

    public void setEditorFontName(String value) {
        putStringPref(this.appContext, PREF_KEY_EDITOR_FONT_NAME, value);
        editorFontName = value;
    }

    public void setEditorBgColor(String value) {
        putStringPref(this.appContext, PREF_KEY_EDITOR_BG_COLOR, value);
        editorBgColor = value;
    }

    public void setLastLocation(String value) {
        putStringPref(this.appContext, PREF_KEY_LAST_LOCATION, value);
        lastLocation = value;
    }

    public void setAccountName(String value) {
        putStringPref(this.appContext, PREF_KEY_ACCOUNT_NAME, value);
        accountName = value;
    }

    public void setEditorFontSizeValue(int value) {
        putIntPref(this.appContext, PREF_KEY_EDITOR_FONTSIZE_VALUE, value);
        editorFontSizeValue = value;
    }

    public void setEditorFontSizeStyleIndex(int value) {
        putIntPref(this.appContext, PREF_KEY_EDITOR_FONTSIZE_STYLE_INDEX, value);
        editorFontSizeStyleIndex = value;
    }

    public void setOnHourValue(int value) {
        putIntPref(this.appContext, PREF_KEY_ON_HOUR, value);
        onHourValue = value;
    }

    public void setOnMinValue(int value) {
        putIntPref(this.appContext, PREF_KEY_ON_MIN, value);
        onMinValue = value;
    }

    public void setThemeIndex(int value) {
        putIntPref(this.appContext, PREF_KEY_THEME_INDEX, value);
        themeIndex = value;
    }

    /**
     * Reads storage on each call and falls back to the in-memory value when the key is absent, so
     * it differs from themeIndex only if storage was changed without going through setThemeIndex.
     */
    public int getThemeIndex()
    {
        return prefs.getInt(PREF_KEY_THEME_INDEX, AppSettings.themeIndex);
    }

    public void setWallpaperIndex(int value) {
        putIntPref(this.appContext, PREF_KEY_WALLPAPER_INDEX, value);
        wallpaperIndex = value;
    }

    /**
     * DriveApiREST.getDriveService uses this to choose the account for its credential; with
     * nothing stored it returns the in-memory name, empty by default.
     */
    public String getAccountName()
    {
        return prefs.getString(PREF_KEY_ACCOUNT_NAME, AppSettings.accountName);
    }
    /**
     * The hour and minute getters read separate keys, each falling back to its own static field.
     */
    public int getOnHourValue()
    {
        return prefs.getInt(PREF_KEY_ON_HOUR, AppSettings.onHourValue);
    }
    public int getOnMinValue()
    {
        return prefs.getInt(PREF_KEY_ON_MIN, AppSettings.onMinValue);
    }

    /**
     * Static write helpers used by every setter. Each one fetches the default preferences for the
     * given context and commits synchronously, so the value is on disk when the call returns; the
     * boolean result of commit is discarded.
     */
    public static void putBooleanPref(Context context, String xmlKey, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(xmlKey, value).commit();
    }

    public static void putStringPref(Context context, String xmlKey, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(xmlKey, value).commit();
    }

    public static void putIntPref(Context context, String xmlKey, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(xmlKey, value).commit();
    }

    public static void putLongPref(Context context, String xmlKey, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(xmlKey, value).commit();
    }
}
