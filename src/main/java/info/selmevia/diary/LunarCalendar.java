package info.selmevia.diary;

import android.content.Context;
import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.icu.util.ChineseCalendar;
import android.icu.util.ULocale;

import org.json.JSONArray;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Calendar labels of a day: the Chinese lunar date (the platform's ChineseCalendar), the lunar
 * festivals, the 24 solar terms (SolarTermCalculator, named by season24Array), and the public
 * holidays of Japan and of the region chosen in the settings, read from res/raw/holiday_[code].json
 * (each line "name|d/m/yyyy d/m/yyyy ...").
 */
public class LunarCalendar {

    /** Holiday text of the chosen region keyed "day/month/year" with a 1-based month. */
    public static HashMap<String, String> dayInfoMap;

    private static HashMap<String, String> japaneseHolidays;
    private static String loadedRegion;
    private static HashMap<String, String> solarTerms = new HashMap<String, String>();
    private static HashMap<Integer, Boolean> termYears = new HashMap<Integer, Boolean>();
    private static Context appContext;

    private final ChineseCalendar chinese;

    /** Takes the day of the given calendar. */
    public LunarCalendar(Calendar c) {
        chinese = new ChineseCalendar(c.getTime());
    }

    /** Keeps the application context and fills RegionData.regions from the region arrays. */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        if (RegionData.regions.size() == 0) {
            String[] codes = context.getResources().getStringArray(R.array.publicHolidayCodes);
            String[] values = context.getResources().getStringArray(R.array.publicHolidayValues);
            // Item 0 is "none".
            for (int i = 1; i < codes.length; i++) {
                RegionData.regions.add(new RegionEntry(codes[i], Integer.parseInt(values[i])));
            }
        }
    }

    /** Loads the chosen region's holidays in the background; reload drops what was loaded. */
    public static void preload(boolean reload) {
        if (reload) {
            loadedRegion = null;
        }
        loadYear(Calendar.getInstance().get(Calendar.YEAR));
    }

    /** Makes the solar terms of the year and the holidays of the chosen region ready. */
    public static void loadYear(int year) {
        prepareYear(year);
        String code = null;
        for (int i = 0; i < RegionData.regions.size(); i++) {
            if (RegionData.regions.get(i).index == AppSettings.publicHolidayIndex) {
                code = RegionData.regions.get(i).code;
            }
        }
        if (code == null) {
            dayInfoMap = null;
            loadedRegion = null;
        } else if (!code.equals(loadedRegion)) {
            dayInfoMap = readHolidays(code);
            loadedRegion = code;
        }
    }

    /** Computes the 24 solar terms of the year once, keyed like dayInfoMap. */
    public static void prepareYear(int year) {
        if (termYears.containsKey(year) || DateFormatHelper.dayNames == null) {
            return;
        }
        try {
            Calendar c = Calendar.getInstance();
            for (int month = 1; month <= 12; month++) {
                SolarTerm[] terms = SolarTermCalculator.getSolarTerms(year, month);
                for (int k = 0; k < terms.length; k++) {
                    c.setTime(terms[k].date);
                    // Terms 2M-1 and 2M of month M are items 2M-2 and 2M-1 of season24Array.
                    String name = DateFormatHelper.dayNames[month * 2 - 2 + k];
                    solarTerms.put(dayKey(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)),
                            DiaryUtils.getLocalizedString(appContext, name));
                }
            }
            termYears.put(year, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Japanese public holiday of the day (month 0-based), or "". */
    public static String getJapaneseHoliday(int year, int month, int day) {
        if (japaneseHolidays == null) {
            japaneseHolidays = readHolidays("jp");
        }
        String name = japaneseHolidays.get(dayKey(year, month, day));
        return name != null ? name : "";
    }

    /** Lunar month and day of the day (month 0-based) in the user's language, e.g. 正月1日. */
    public static String getLunarDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        ChineseCalendar cc = new ChineseCalendar(c.getTime());
        return DateFormat.getInstanceForSkeleton(cc, "MMMd", Locale.getDefault()).format(cc.getTime());
    }

    /** Lunar day of this day, or the lunar month's name on its first day. */
    public String getLunarDate() {
        return format(chinese.get(Calendar.DAY_OF_MONTH) == 1 ? "MMMM" : "d");
    }

    /** Full lunar date of this day with the cyclic year, e.g. 甲辰年正月初一. */
    public String getLunarDateText() {
        return format("U年MMMMd");
    }

    /** Lunar festival of the day (month 0-based), or "". */
    public String getHolidayName(int year, int month, int day) {
        if (chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
            return "";
        }
        int lunarMonth = chinese.get(Calendar.MONTH) + 1;
        int lunarDay = chinese.get(Calendar.DAY_OF_MONTH);
        // The last day of the twelfth month is New Year's Eve, whether the month has 29 or 30 days.
        if (lunarMonth == 12 && lunarDay == chinese.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            lunarDay = 30;
        }
        String key = lunarMonth + "/" + lunarDay + " ";
        for (String festival : appContext.getResources().getStringArray(R.array.lunarFestivalArray)) {
            if (festival.startsWith(key)) {
                return DiaryUtils.getLocalizedString(appContext, festival.substring(key.length()));
            }
        }
        return "";
    }

    /** Lunar festival or solar term of the day (month 0-based), or "". */
    public String getLunarLabel(int year, int month, int day) {
        String label = getHolidayName(year, month, day);
        if (label.equals("")) {
            prepareYear(year);
            String term = solarTerms.get(dayKey(year, month, day));
            label = term != null ? term : "";
        }
        return label;
    }

    private String format(String pattern) {
        ULocale locale = ULocale.forLocale(Locale.getDefault()).setKeywordValue("calendar", "chinese");
        SimpleDateFormat f = new SimpleDateFormat(pattern, "d=hanidays", locale);
        f.setCalendar(chinese);
        return f.format(chinese.getTime());
    }

    /** The "day/month/year" key of getCachedDayInfo, month 0-based. */
    private static String dayKey(int year, int month, int day) {
        return day + "/" + (month + 1) + "/" + year;
    }

    /**
     * Reads res/raw/holiday_[code].json into a map keyed like dayInfoMap. Names of one day are
     * joined, regional ones (marked "#") last.
     */
    private static HashMap<String, String> readHolidays(String code) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            int id = appContext.getResources().getIdentifier("holiday_" + code, "raw",
                    appContext.getPackageName());
            JSONArray lines = DiaryUtils.readJsonArray(appContext.getResources().openRawResource(id));
            for (int i = 0; i < lines.length(); i++) {
                String line = lines.getString(i);
                String name = line.substring(0, line.indexOf('|'));
                for (String key : line.substring(line.indexOf('|') + 1).split(" ")) {
                    String other = map.get(key);
                    if (other == null) {
                        map.put(key, name);
                    } else if (name.startsWith("#")) {
                        map.put(key, other + ", " + name);
                    } else {
                        map.put(key, name + ", " + other);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
