/*
 * Tests the main screen's month page and its diary list, and provides helpers other tests reuse.
 * insert stores an entry in the current month, page finds the fragment in front, and cell finds a
 * day's cell in the grid. rows reads the list's titles, and chooseOnFirstRow drives a row's popup
 * menu. Everything depends on the current date, so entries go on days 10 to 16 of this month, and
 * the today test uses today's date. Entries are inserted before launch, except where a reload must
 * pick up an entry inserted afterwards.
 */
package info.selmevia.diary;

import static info.selmevia.diary.Steps.clickPositive;
import static info.selmevia.diary.Steps.idle;
import static info.selmevia.diary.Steps.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The main screen: the month of today, its marks, the day's list, deleting and sorting entries. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void freshInstall() {
        Steps.freshInstall();
    }

    /** Stores an entry at 9:00 of the day of this month. */
    static int insert(String title, int day) {
        Calendar when = Calendar.getInstance();
        // Minutes and seconds keep the current time. A day past the month's end rolls into the
        // next month, because Calendar is lenient by default.
        when.set(Calendar.DAY_OF_MONTH, day);
        when.set(Calendar.HOUR_OF_DAY, 9);
        DiaryEntry e = new DiaryEntry();
        e.title = title;
        e.recordDate = DiaryUtils.formatDateTime(when.getTime());
        // insertEntry returns a long id, cast to the int the tests work with.
        return (int) new DiaryDbHelper(RuntimeEnvironment.getApplication()).insertEntry(e);
    }

    /** The month page in front. */
    static MonthFragment page(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        // Asks the pager's adapter for the current position, which gives the page being shown.
        return (MonthFragment) main.monthPager.adapter.instantiateItem(pager, pager.getCurrentItem());
    }

    /** The cell of the given day of the page's own month (the days before it are 22 or more). */
    static View cell(MonthFragment page, int day) {
        GridView grid = page.rootView.findViewById(R.id.gridview);
        boolean inMonth = false;
        for (int i = 0; i < grid.getChildCount(); i++) {
            String shown = ((TextView) grid.getChildAt(i).findViewById(R.id.txtDay)).getText().toString();
            // The grid starts with the previous month's last days, and the first number below 20
            // marks the start of this month; inMonth stays true from then on. For a row of 28 29
            // 30 31 1 2, the cells 28 to 31 are skipped and day 1 matches the fifth cell. The next
            // month's small numbers come later, so this month's day is always found first.
            inMonth |= Integer.parseInt(shown) < 20;
            if (inMonth && shown.equals(String.valueOf(day))) {
                return grid.getChildAt(i);
            }
        }
        // Fails the test when the day is missing, instead of returning null.
        throw new AssertionError("no cell for day " + day);
    }

    /** The titles the page's diary list shows, top to bottom. */
    static List<String> rows(MonthFragment page) {
        ListView list = page.rootView.findViewById(R.id.lvDiary);
        List<String> titles = new ArrayList<>();
        // A hidden list counts as empty, and rows without a content view are skipped.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txtContent);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Taps the more button of the first row of the page's list and chooses the item of its popup menu. */
    static void chooseOnFirstRow(MonthFragment page, int itemId) {
        ListView list = page.rootView.findViewById(R.id.lvDiary);
        list.getChildAt(0).findViewById(R.id.btnMore).performClick();
        // The popup is read from the list view's private field, and the item is performed straight
        // on its menu without the popup being drawn.
        PopupMenu popup = ReflectionHelpers.getField(page.rootView.findViewById(R.id.diaryListView), "popupMenu");
        popup.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    @Test
    public void startsOnTheMonthOfTodayWithItsEntriesMarked() {
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        insert("Walk", day);

        MonthFragment page = page(launch());

        assertEquals(DateFormatHelper.monthYearFormat.format(today.getTime()),
                ((TextView) page.rootView.findViewById(R.id.tvMonthTitle)).getText().toString());
        assertEquals(View.VISIBLE, cell(page, day).findViewById(R.id.imageDot).getVisibility());
        // A day with an entry also gets this background colour.
        assertEquals(Color.parseColor("#a2f78d"), ((ColorDrawable) cell(page, day).getBackground()).getColor());
        // Another day without an entry shows no dot; 16 is used when today is the 15th.
        assertEquals(View.GONE, cell(page, day == 15 ? 16 : 15).findViewById(R.id.imageDot).getVisibility());
        assertEquals(List.of("Walk"), rows(page));
    }

    @Test
    public void anEntryWhoseDateTextCannotBeReadIsListedWithThatText() {
        insert("Walk", 10);
        DiaryEntry swim = new DiaryEntry();
        swim.title = "Swim";
        // Keeps the first eight characters of a formatted now and appends 12 09:30, giving a date
        // text without seconds.
        swim.recordDate = DiaryUtils.formatDateTime(Calendar.getInstance().getTime()).substring(0, 8) + "12 09:30";
        new DiaryDbHelper(RuntimeEnvironment.getApplication()).insertEntry(swim);

        MonthFragment page = page(launch());

        // The unreadable entry is still listed, after the one on day 10.
        assertEquals(List.of("Walk", "Swim"), rows(page));
        ListView list = page.rootView.findViewById(R.id.lvDiary);
        // Its date column shows the stored text unchanged.
        assertEquals(swim.recordDate, ((TextView) list.getChildAt(1).findViewById(R.id.txtDate)).getText().toString());
    }

    @Test
    public void selectingADayListsItsEntriesAndThisMonthAllOfTheMonth() {
        insert("Tenth", 10);
        insert("Eleventh", 11);
        MonthFragment page = page(launch());
        assertEquals(List.of("Tenth", "Eleventh"), rows(page));

        GridView grid = page.rootView.findViewById(R.id.gridview);
        View eleventh = cell(page, 11);
        // The cell is clicked with its position in the grid, as the grid would pass it to its
        // listener.
        grid.performItemClick(eleventh, grid.indexOfChild(eleventh), 0);
        idle();

        assertEquals(List.of("Eleventh"), rows(page));

        View thisMonth = page.rootView.findViewById(R.id.ivThisMonth);
        // Once a day is selected, the this-month button appears.
        assertTrue(thisMonth.isShown());
        thisMonth.performClick();
        idle();
        assertEquals(List.of("Tenth", "Eleventh"), rows(page));
    }

    @Test
    public void deletingAnEntryFromTheListRemovesTheRowAndItsFiles() throws Exception {
        int id = insert("Gone", 10);
        File photo = new File(DiaryUtils.getStorageRoot(RuntimeEnvironment.getApplication()), "diary-data/" + id + "-1.jpg");
        photo.getParentFile().mkdirs();
        assertTrue(photo.createNewFile());
        MonthFragment page = page(launch());

        chooseOnFirstRow(page, R.id.action_delete);
        clickPositive();

        assertNull(new DiaryDbHelper(RuntimeEnvironment.getApplication()).getEntry(id));
        assertFalse(photo.exists());
        // The page is looked up again through its host activity before the list is read.
        assertEquals(List.of(), rows(page(page.monthHost.mainActivity)));
    }

    @Test
    public void pullingTheListDownReloadsIt() {
        insert("Before", 10);
        MainActivity main = launch();
        // Inserted after launch, so only a reload can show it.
        insert("After", 11);

        // The pull's reload starts when the spinner's animation ends, as a device ends it: while the window draws.
        ShadowView.setUseRealViewAnimations(true);
        try {
            View pull = page(main).rootView.findViewById(R.id.swipeRefreshLayoutMain);
            // A drag from y=100 to y=600, 500 pixels, which is enough to start the refresh. The
            // second move to 600 holds the position before the finger lifts.
            int[] ys = {100, 150, 600, 600};
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < ys.length; i++) {
                pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
            }
            View window = main.getWindow().getDecorView();
            // A canvas the size of the window gives draw a target.
            Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
            for (int frame = 0; frame < 50; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                // Setting the window's drawing time to now makes the animations advance with the
                // looper's clock on each draw.
                ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                // Fifty frames of 20 ms, one second in all, give the spinner's animation time to
                // end.
                window.draw(canvas);
            }
        } finally {
            // Real animations are switched off again even if the test fails, so later tests keep
            // Robolectric's default.
            ShadowView.setUseRealViewAnimations(false);
        }

        assertEquals(List.of("Before", "After"), rows(page(main)));
    }

    @Test
    public void theSortSettingOrdersTheList() {
        insert("Older", 10);
        insert("Newer", 11);
        MonthFragment page = page(launch());
        assertEquals(List.of("Older", "Newer"), rows(page));

        chooseOnFirstRow(page, R.id.action_sort);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().setItemChecked(1, true);
        clickPositive();

        // The list is reordered newest first without a relaunch.
        assertEquals(List.of("Newer", "Older"), rows(page));
    }
}
