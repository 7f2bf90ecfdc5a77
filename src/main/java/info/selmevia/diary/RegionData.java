package info.selmevia.diary;

import java.util.ArrayList;

/**
 * The public holiday regions, filled by LunarCalendar.initialize and matched to the device country
 * by AppSettings.
 */
public class RegionData {
    public static ArrayList<RegionEntry> regions = new ArrayList<RegionEntry>();
}
