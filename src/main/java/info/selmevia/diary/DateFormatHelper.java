/*
 * Builds the shared date and time formatters that the app reads from static fields. Patterns are
 * chosen by whether AppSettings reports a Chinese locale and whether the system uses a 24-hour
 * clock. initFormats must be called with a Context before these fields are read, since they are
 * null until then. dateFormat doubles as the marker that a build has run, so later calls return at
 * once unless refresh is true, which reassigns the fields.
 */
package info.selmevia.diary;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatHelper {

    /**
     * Shared by all callers; each holds the formatter last built by initFormats and is replaced,
     * not changed, when a refresh runs.
     */
    public static SimpleDateFormat monthDayFormat;
    public static SimpleDateFormat yearMonthFormat;
    public static SimpleDateFormat monthYearFormat;

    public static SimpleDateFormat weekdayFormat;
    public static java.text.DateFormat dateFormat;

    /**
     * Mirrors the system 12/24-hour setting as of the last build and does not follow later changes
     * until initFormats runs again with refresh true.
     */
    public static boolean use24Hour;
    public static String[] dayNames;

    public static void initFormats(Context context, boolean refresh) {

        // Both branches below assign dateFormat, so after the first call only a refresh gets past
        // this check.
        if(null != dateFormat && !refresh){
            return;
        }

        // Settings are loaded before the branch below reads AppSettings.isChineseLocale.
        AppSettings.getInstance(context).loadSettings();

        use24Hour = android.text.format.DateFormat.is24HourFormat(context);
        // The formatters use the default locale at call time, so names such as the EEE weekday
        // come out in that language.
        Locale locale = Locale.getDefault();

        SimpleDateFormat dateDescFormat = new SimpleDateFormat("yyyy年M月d日 EEE", locale);
        // yearMonthFormat and monthDayFormat use the 年, 月 and 日 markers in every locale.
        yearMonthFormat = new SimpleDateFormat("yyyy年M月", locale);
        SimpleDateFormat monthNumNameFormat = new SimpleDateFormat("M月", locale);
        monthDayFormat = new SimpleDateFormat("M月d日", locale);
        weekdayFormat = new SimpleDateFormat("EEE", locale);


        // Chinese locales get fixed patterns with 年, 月 and 日 markers; other locales take the
        // device's own short date format for dateFormat.
        if (AppSettings.isChineseLocale) {
            dateFormat = new SimpleDateFormat("yyyy年M月d日", locale);
            monthYearFormat = new SimpleDateFormat("MMM yyyy", locale);
            weekdayFormat = new SimpleDateFormat("EEE", locale);
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年", locale);

            SimpleDateFormat dayFormat = new SimpleDateFormat("d日", locale);
            SimpleDateFormat weekdayFormatLong = new SimpleDateFormat("EEEE", locale);
            SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM", locale);
            SimpleDateFormat yearMonthDayTimeFormat;
            SimpleDateFormat monthDayTimeFormat;
            SimpleDateFormat timeFormat;
            SimpleDateFormat dateTimeDescFormat;
            SimpleDateFormat simpleTimeFormat;

            // Hours use H, from 0 to 23, in 24-hour mode; in 12-hour mode these patterns put the a
            // marker before h, as in a h:mm.
            if (use24Hour) {
                yearMonthDayTimeFormat = new SimpleDateFormat("yyyy年M月d日 H:mm", locale);
                monthDayTimeFormat = new SimpleDateFormat("M月d日 H:mm", locale);
                timeFormat = new SimpleDateFormat("H:mm", locale);
                dateTimeDescFormat = new SimpleDateFormat("H:mm (M月d日)", locale);
                simpleTimeFormat = new SimpleDateFormat("H:mm", locale);
            } else {
                yearMonthDayTimeFormat = new SimpleDateFormat("yyyy年M月d日 a h:mm", locale);
                monthDayTimeFormat = new SimpleDateFormat("M月d日 a h:mm", locale);
                timeFormat = new SimpleDateFormat("a h:mm", locale);
                dateTimeDescFormat = new SimpleDateFormat("a h:mm (M月d日)", locale);
                simpleTimeFormat = new SimpleDateFormat("h:mm", locale);
            }

            SimpleDateFormat timeAmpmFormat = new SimpleDateFormat("a", locale);
            SimpleDateFormat monthNumFormat = new SimpleDateFormat("MMM", locale);
            SimpleDateFormat monthDayNoYearFormat = new SimpleDateFormat("M月d日", locale);
            SimpleDateFormat shortWeekdayFormat = new SimpleDateFormat("E", locale);

        } else {

            // getDateFormat follows the device's date-order setting, so the resulting pattern can
            // differ from one device to the next.
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
            monthYearFormat = new SimpleDateFormat("MMM yyyy", locale);
            weekdayFormat = new SimpleDateFormat("EEE", locale);
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", locale);

            SimpleDateFormat dayFormat = new SimpleDateFormat("d", locale);
            SimpleDateFormat weekdayFormatLong = new SimpleDateFormat("EEEE", locale);
            SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM", locale);
            SimpleDateFormat yearMonthDayTimeFormat;
            SimpleDateFormat monthDayTimeFormat;
            SimpleDateFormat timeFormat;
            SimpleDateFormat dateTimeDescFormat;
            SimpleDateFormat simpleTimeFormat;

            if (use24Hour) {
                yearMonthDayTimeFormat = new SimpleDateFormat("MMM dd yyyy H:mm", locale);
                monthDayTimeFormat = new SimpleDateFormat("MMM dd H:mm", locale);
                timeFormat = new SimpleDateFormat("a H:mm", locale);
                dateTimeDescFormat = new SimpleDateFormat("a H:mm (MMM dd)", locale);
                simpleTimeFormat = new SimpleDateFormat("H:mm", locale);
            } else {
                // The 12-hour patterns for other locales put the a marker after the time, as in
                // h:mm a.
                yearMonthDayTimeFormat = new SimpleDateFormat("MMM dd yyyy h:mm a", locale);
                monthDayTimeFormat = new SimpleDateFormat("MMM dd h:mm a", locale);
                timeFormat = new SimpleDateFormat("a h:mm", locale);
                dateTimeDescFormat = new SimpleDateFormat("h:mm a (MMM dd)", locale);
                simpleTimeFormat = new SimpleDateFormat("h:mm", locale);
            }

            SimpleDateFormat timeAmpmFormat = new SimpleDateFormat("a", locale);
            SimpleDateFormat monthNumFormat = new SimpleDateFormat("MMM", locale);
            // getDateInstance with SHORT gives the locale's short numeric date pattern, which the
            // steps below reuse without its year.
            SimpleDateFormat monthDayNoYearFormat =
                    (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
            // Strip the year from the short date pattern
            String pattern = monthDayNoYearFormat.toPattern()
                    .replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
            // The regex removes the run of y together with the separators on both sides: M/d/yy
            // becomes M/d, dd.MM.yy becomes dd.MM, and y-MM-dd becomes MM-dd.
            monthDayNoYearFormat.applyPattern(pattern);
            SimpleDateFormat shortWeekdayFormat = new SimpleDateFormat("E", locale);
        }
    }
}
