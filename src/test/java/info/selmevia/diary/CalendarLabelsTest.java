/*
 * Checks the calendar labels under several locales and holiday regions by launching the main
 * screen on a chosen month of 2025. openMonth stores one entry, sets the region and moves the
 * pager back to that month. cell and listRow then flatten a grid cell or the first list row into
 * newline-joined text, so each label can be matched with contains. Steps.freshInstall runs before
 * every test, so no setting carries over from one test to the next.
 */
package info.selmevia.diary;

import static info.selmevia.diary.Steps.idle;
import static info.selmevia.diary.Steps.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** Lunar dates, solar terms and public holidays on the month grid and the diary list. */
@RunWith(RobolectricTestRunner.class)
public class CalendarLabelsTest {

    @Before
    public void freshInstall() {
        Steps.freshInstall();
    }

    /**
     * Writes a diary entry at 10:00 of the day, chooses the holiday region and opens the month of
     * 2025, the last year the holiday assets hold.
     */
    private MonthFragment openMonth(int regionIndex, int month, int entryDay) {
        // Both settings are written before launch, so the first page built already reads them.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setPublicHolidayIndex(regionIndex);
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setAskLocationChineseLocale(true);
        // A single entry is stored, so the list of that month holds exactly one row.
        Steps.store("entry", String.format("2025-%02d-%02d 10:00:00", month, entryDay));

        MainActivity activity = launch();
        // The pager holds the 60 months before this one.
        Calendar now = Calendar.getInstance();
        // Position 60 is the current month and each month back takes one off. month is 1-based and
        // Calendar.MONTH is 0-based, hence the - 1. With the clock in 2026 at Calendar.MONTH 5 and
        // month 3: 60 + (-1) * 12 + 3 - 1 - 5 = 45.
        int position = 60 + (2025 - now.get(Calendar.YEAR)) * 12 + month - 1 - now.get(Calendar.MONTH);
        // A negative position means the month has left the pager's range, so the test stops here
        // with a message instead of checking a wrong page.
        assertTrue("2025-" + month + " is no longer among the pager's 60 months back", position >= 0);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        // Lets the page change settle before the page in front is looked up.
        idle();
        return MainScreenTest.page(activity);
    }

    /** The texts of the view's TextViews, each on a line of its own. */
    private static String texts(View view) {
        // A TextView ends the descent. Other leaf views add nothing, and so does null (a list with
        // no first row), which gives an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        // Children are visited in order and depth first, so the texts come out in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Relies on the main screen test's lookup, which skips the previous month's leading days, so
     * day 1 is this month's first.
     */
    private static String cell(MonthFragment page, int day) {
        return texts(MainScreenTest.cell(page, day));
    }

    /** The texts of the first row of the page's diary list. */
    private static String listRow(MonthFragment page) {
        // openMonth stores one entry, so row 0 is that entry and the holiday should be joined to
        // it.
        return texts(((ListView) page.rootView.findViewById(R.id.lvDiary)).getChildAt(0));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseGridShowsLunarDatesAndSolarTerms() {
        // Region 0 and an entry on day 1; the texts checked below come from the calendar, not from
        // the entry.
        MonthFragment march = openMonth(0, 3, 1);
        assertTrue(cell(march, 5).contains("惊蛰"));
        // The second lunar month starts on 28 February 2025, the third on 29 March.
        assertTrue(cell(march, 1).contains("初二"));
        assertTrue(cell(march, 29).contains("三月"));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void japaneseHolidayLabelsGridAndList() {
        MonthFragment march = openMonth(0, 3, 20);
        // Region 0 was stored, yet under this locale the static setting reads 7 once the page is
        // shown, so the labels below come from region 7.
        assertEquals(7, AppSettings.publicHolidayIndex);
        assertTrue(cell(march, 20).contains("春分の日"));
        // In the list the holiday name follows the entry's own text after " / ".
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
        // The regional mark is stripped before the name reaches the list.
        assertTrue(row, !row.contains("#"));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void simplifiedTextIsShownTraditionalInTaiwan() {
        // Only the locale qualifier sets this test apart: under zh-rTW, getLocalizedString turns
        // the simplified input into the expected traditional text.
        assertEquals("簡體中文的頭髮",
                DiaryUtils.getLocalizedString(RuntimeEnvironment.getApplication(), "简体中文的头发"));
    }
}
