package info.selmevia.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Lunar dates, solar terms and public holidays on the month grid and the diary list. */
@RunWith(RobolectricTestRunner.class)
public class CalendarLabelsTest {

    /** AppSettings keeps the first context it is given; each test starts it on its own application. */
    @Before
    public void newSettings() throws Exception {
        Field inst = AppSettings.class.getDeclaredField("inst");
        inst.setAccessible(true);
        inst.set(null, null);
    }

    /** Writes a diary entry at 10:00 of the day, chooses the holiday region and opens the month of 2024. */
    private MonthFragment openMonth(int regionIndex, int month, int entryDay) {
        // The locale flags are static: a run of several tests starts each with none set.
        AppSettings.isJapaneseLocale = false;
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setPublicHolidayIndex(regionIndex);
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setAskLocationChineseLocale(true);
        DiaryEntry e = new DiaryEntry();
        e.content = "entry";
        e.recordDate = String.format("2024-%02d-%02d 10:00:00", month, entryDay);
        new DiaryDbHelper(RuntimeEnvironment.getApplication()).insertEntry(e);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar now = Calendar.getInstance();
        ViewPager pager = (ViewPager) find(activity.getWindow().getDecorView(), ViewPager.class).get(0);
        pager.setCurrentItem(60 + 2024 * 12 + month - 1 - now.get(Calendar.YEAR) * 12 - now.get(Calendar.MONTH));
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MonthFragment && f.getArguments().getInt("month") == month
                    && f.getArguments().getInt("year") == 2024) {
                return (MonthFragment) f;
            }
        }
        throw new AssertionError("no page for 2024-" + month);
    }

    /** The texts of the grid cell of the given day of the shown month, its day number first. */
    private String cell(MonthFragment page, int day) {
        GridView grid = (GridView) find(page.getView(), GridView.class).get(0);
        boolean thisMonth = false;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String texts = texts(grid.getAdapter().getView(i, null, grid));
            thisMonth |= texts.startsWith("1\n");
            if (thisMonth && texts.startsWith(day + "\n")) {
                return texts;
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    /** The texts of the first row of the page's diary list. */
    private String listRow(MonthFragment page) {
        for (View v : find(page.getView(), ListView.class)) {
            ListAdapter adapter = ((AbsListView) v).getAdapter();
            if (v.getParent() != null && adapter != null && adapter.getCount() > 0) {
                return texts(adapter.getView(0, null, (ViewGroup) v));
            }
        }
        throw new AssertionError("no diary row");
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        for (View t : find(v, TextView.class)) {
            sb.append(((TextView) t).getText()).append('\n');
        }
        return sb.toString();
    }

    private static List<View> find(View v, Class<?> type) {
        List<View> found = new ArrayList<View>();
        if (type.isInstance(v)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseGridShowsLunarDatesAndSolarTerms() {
        MonthFragment march = openMonth(0, 3, 1);
        assertTrue(cell(march, 5).contains("惊蛰"));
        // 10 March 2024 starts the second lunar month, 11 March is its second day.
        assertTrue(cell(march, 10).contains("二月"));
        assertTrue(cell(march, 11).contains("初二"));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void japaneseHolidayLabelsGridAndList() {
        MonthFragment march = openMonth(0, 3, 20);
        assertEquals(7, AppSettings.publicHolidayIndex);
        assertTrue(cell(march, 20).contains("春分の日"));
        assertTrue(listRow(march).contains(" / 春分の日"));
    }

    @Test
    public void chosenRegionHolidayLabelsGridAndListWithoutItsMark() {
        // Region 2 is Germany, whose regional days carry "#": Epiphany is kept in three states.
        MonthFragment january = openMonth(2, 1, 6);
        assertTrue(cell(january, 1).contains("New Year's Day"));
        assertTrue(cell(january, 6).contains("Epiphany"));
        String row = listRow(january);
        assertTrue(row, row.contains(" / Epiphany"));
        assertTrue(row, !row.contains("#"));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void simplifiedTextIsShownTraditionalInTaiwan() {
        assertEquals("簡體中文的頭髮",
                DiaryUtils.getLocalizedString(RuntimeEnvironment.getApplication(), "简体中文的头发"));
    }
}
