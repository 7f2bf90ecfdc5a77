/*
 * Checks the home screen widgets, the report, the statistics list and the bookmarks against
 * entries written straight into the database. Each test starts from a fresh install and stores
 * entries with insert, dated a number of days back. It then builds a widget through the shadow
 * AppWidgetManager or an activity through Robolectric. Results are read from the drawn bitmap,
 * from graph fields taken by reflection, from row texts, from the clipboard and from the next
 * started intent. The WidgetHost shadow holds for every test in the class, so provider-wide
 * updates reach the widgets the tests create.
 */
package info.selmevia.diary;

import static info.selmevia.diary.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.echo.holographlibrary.BarGraph;
import com.echo.holographlibrary.LineGraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The home screen widgets, the report, the statistics list and the bookmarks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsReportsTest.WidgetHost.class)
public class WidgetsReportsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Writes entries directly; they must be stored before a widget or activity is built, since
     * those read them while being set up.
     */
    private final DiaryDbHelper db = new DiaryDbHelper(app);
    /**
     * Set by the inflater factory in the word-count test to the LineGraph the widget inflates.
     */
    private LineGraph graph;

    /** The host's part: an update sent to a provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        /**
         * Passes a provider-wide update on to each widget id of that provider, so getViewFor on an
         * id shows the views the provider sent.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Before
    public void freshInstall() {
        Steps.freshInstall();
    }

    /** Stores an entry recorded daysAgo days before now. */
    private int insert(int daysAgo, String title, String content, int stars, int bookmark) {
        // The time of day stays the current one and only the date moves back, so 1 day ago is
        // yesterday at this time.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, -daysAgo);
        DiaryEntry e = new DiaryEntry();
        e.title = title;
        e.content = content;
        e.starNum = stars;
        // conditionIdfk carries the bookmark flag: the tests pass 1 for marked entries and 0 for
        // the others.
        e.conditionIdfk = bookmark;
        e.recordDate = DiaryUtils.formatDateTime(when.getTime());
        // insertEntry returns a long id, narrowed to int for intent extras and comparisons.
        return (int) db.insertEntry(e);
    }

    /** Adds a widget of the provider to the home screen and returns the image it shows. */
    private Bitmap widgetImage(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget makes a new widget id for the provider and has the provider update it with
        // the inflated layout; the image view must hold a BitmapDrawable, or the cast throws.
        int id = host.createWidget(provider, layout);
        ImageView image = (ImageView) host.getViewFor(id).findViewById(R.id.ivImage);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Height above the bars' base of the highest pixel of the given colour. */
    private static int barHeight(Bitmap image, int color) {
        // Scans rows top down: top keeps the first row holding the colour and base the last one,
        // so a colour drawn on rows 40 to 100 gives 60. An absent colour leaves both at -1 and
        // gives 0, as does a colour found on only one row.
        int top = -1;
        int base = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getPixel(x, y) == color) {
                    top = top < 0 ? y : top;
                    base = y;
                }
            }
        }
        return base - top;
    }

    @Test
    public void wordcountWidgetDrawsTheRunningWordCountOfTheEntries() {
        // Entries of 2, 4 and 6 words, stored oldest first, so the running totals are 2, 6 and 12.
        insert(3, "a", "one two", 0, 0);
        insert(2, "b", "three four five six", 0, 0);
        insert(1, "c", "seven eight nine ten eleven twelve", 0, 0);
        // Keeps the line graph the widget inflates to draw its image.
        LayoutInflater.from(app).setFactory((name, context, attrs) ->
                name.equals(LineGraph.class.getName()) ? (graph = new LineGraph(context, attrs)) : null);

        assertEquals(512, widgetImage(WordcountWidget.class, R.layout.wordcount_widget).getWidth());

        // Reads the graph's private lines list and the y field of each point of its first line,
        // which hold the plotted word counts.
        List<Object> points = ReflectionHelpers.getField(((List<?>) ReflectionHelpers.getField(graph, "lines")).get(0), "points");
        List<Object> words = new ArrayList<>();
        for (Object point : points) {
            words.add(ReflectionHelpers.getField(point, "y"));
        }
        assertEquals(List.of(2f, 6f, 12f), words);
    }

    @Test
    public void lifequalityWidgetBarsFollowTheStoredRatings() {
        insert(1, "a", "x", 9, 0);
        insert(2, "b", "x", 10, 0);
        insert(3, "c", "x", 9, 0);
        insert(4, "d", "x", 2, 0);

        Bitmap image = widgetImage(LifequalityWidget.class, R.layout.lifequality_widget);

        // The bar heights are compared with each other, not with fixed pixel counts: the #66BB6A
        // bar must be about a third of the #2E7D32 one, within 2 px, and #4CAF50 must show no
        // height at all.
        int fiveStars = barHeight(image, Color.parseColor("#2E7D32"));
        int oneStar = barHeight(image, Color.parseColor("#66BB6A"));
        assertTrue(fiveStars > 0);
        assertEquals(fiveStars / 3f, oneStar, 2f);
        assertEquals(0, barHeight(image, Color.parseColor("#4CAF50")));
    }

    /** The values of the graph's bars. */
    private static List<Float> values(BarGraph graph) {
        // Reads the BarGraph's bars list and each Bar's value field by reflection, by the names
        // they are declared with in BarGraph and Bar.
        List<Float> values = new ArrayList<>();
        for (Object bar : (List<?>) ReflectionHelpers.getField(graph, "bars")) {
            values.add(ReflectionHelpers.getField(bar, "value"));
        }
        return values;
    }

    @Test
    public void withNoEntryInTheLastThreeMonthsTheReportShowsEmptyBars() {
        // An entry 200 days back lies outside the three months, so each of the six bars must be 0.
        insert(200, "a", "x", 6, 0);

        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();

        assertEquals(List.of(0f, 0f, 0f, 0f, 0f, 0f), values(report.findViewById(R.id.bargraph)));
    }

    @Test
    public void reportCountsAllEntriesAndTheWordsOfTheLastThreeMonths() {
        // Three entries of 3, 2 and 4 words: the total counts all three entries, while the word
        // count takes only the 1- and 10-day-old ones, 3 + 2 = 5.
        insert(1, "a", "one two three", 4, 0);
        insert(10, "b", "four five", 6, 0);
        insert(200, "c", "six seven eight nine", 8, 0);

        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();

        assertEquals(report.getString(R.string.total_rec) + ": 3",
                ((TextView) report.findViewById(R.id.tvTotalDiaryPostCount)).getText().toString());
        assertEquals(report.getString(R.string.word_count_long_3_month) + ": 5",
                ((TextView) report.findViewById(R.id.tvWordCountDesc)).getText().toString());
    }

    @Test
    public void tappingAStatRowCopiesThatEntry() {
        insert(5, "First", "the oldest entry", 0, 0);
        // Row 0 must be the 5-day-old entry, and its copy is its title, a newline and its content.
        insert(1, "Second", "the newest entry", 0, 0);
        StatActivity stat = Robolectric.buildActivity(StatActivity.class).setup().get();
        ListView list = (ListView) stat.findViewById(R.id.lvMain);

        // getView builds a fresh row to pass as the clicked view; performItemClick runs the list's
        // item click listener for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        ClipboardManager clipboard = (ClipboardManager) stat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("First\nthe oldest entry", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void bookmarksListOnlyBookmarkedEntriesAndOpenTheTappedOne() {
        // conditionIdfk 1 marks two of the three entries; the id of the 3-day-old one is kept to
        // check which entry is opened.
        int marked = insert(3, "Marked", "kept", 0, 1);
        insert(2, "Plain", "not kept", 0, 0);
        insert(1, "Also marked", "kept too", 0, 1);
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        ListView list = (ListView) bookmarks.findViewById(R.id.lvDiary);
        // Runs pending main-thread work before the list is counted.
        idle();

        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent editor = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(AddDiaryActivity.class.getName(), editor.getComponent().getClassName());
        // The extra carries the tapped entry's id; the -1 default makes a missing extra fail.
        assertEquals(marked, editor.getIntExtra("diaryId", -1));
    }

    @Test
    public void aBookmarkWhoseDateHasNoTimeIsListedWithItsText() {
        DiaryEntry entry = new DiaryEntry();
        entry.title = "Undated";
        // A date with no time part; the row must show it as stored.
        entry.recordDate = "2026-03-04";
        entry.conditionIdfk = 1;
        db.insertEntry(entry);
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        ListView list = (ListView) bookmarks.findViewById(R.id.lvDiary);

        View row = list.getAdapter().getView(0, null, list);

        assertEquals("2026-03-04", ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
    }
}
