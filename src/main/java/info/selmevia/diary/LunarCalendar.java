package info.selmevia.diary;

import android.content.Context;
import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.icu.util.ChineseCalendar;
import android.icu.util.ULocale;

import org.json.JSONArray;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Calendar labels of a day: the Chinese lunar date (the platform's ChineseCalendar), the lunar
 * festivals, the 24 solar terms (SolarTermCalculator, named by season24Array), and the public
 * holidays of Japan and of the region chosen in the settings, read per year from the asset
 * [year]_[code].json that KnownDataFiles names (pairs "d/m", "name, name").
 */
public class LunarCalendar {

    /** Holiday text of the chosen region keyed "day/month/year" with a 1-based month. */
    public static HashMap<String, String> dayInfoMap;

    private static HashMap<String, String> japaneseHolidays = new HashMap<String, String>();
    private static HashSet<Integer> japaneseYears = new HashSet<Integer>();
    private static HashSet<Integer> regionYears = new HashSet<Integer>();
    private static String loadedRegion;
    private static Hashtable<String, String> solarTerms = new Hashtable<String, String>();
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

    /** Loads this year's holidays of the chosen region; reload reads them again. */
    public static synchronized void preload(boolean reload) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        if (reload) {
            regionYears.remove(year);
        }
        loadYear(year);
    }

    /** Makes the solar terms of the year and the holidays of the chosen region ready. */
    public static synchronized void loadYear(int year) {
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
        } else {
            if (!code.equals(loadedRegion)) {
                dayInfoMap = new HashMap<String, String>();
                regionYears.clear();
                loadedRegion = code;
            }
            readHolidays(dayInfoMap, regionYears, year, code);
        }
    }

    /** Computes the 24 solar terms of the year once, keyed like dayInfoMap. */
    public static synchronized void prepareYear(int year) {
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
    public static synchronized String getJapaneseHoliday(int year, int month, int day) {
        readHolidays(japaneseHolidays, japaneseYears, year, "jp");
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
     * Adds the holidays of the asset [year]_[code].json to the map, keyed like dayInfoMap, once per
     * year of the given set and only when KnownDataFiles names the asset.
     */
    private static void readHolidays(HashMap<String, String> map, HashSet<Integer> years, int year,
            String code) {
        String name = year + "_" + code + ".json";
        if (KnownDataFiles.knownFiles.get(name) == null || !years.add(year)) {
            return;
        }
        try {
            JSONArray pairs = DiaryUtils.readJsonArray(appContext.getAssets().open(name));
            for (int i = 0; i + 1 < pairs.length(); i += 2) {
                map.put(pairs.getString(i) + "/" + year, pairs.getString(i + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
