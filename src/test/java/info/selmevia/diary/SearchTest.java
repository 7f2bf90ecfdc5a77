/*
 * Drives the diary search end to end under Robolectric. Each test inserts entries straight into
 * the database through DiaryDbHelper. It then types a query into the main screen's SearchView and
 * builds the SearchActivity from the Intent that the main screen starts. Results are read back as
 * entry ids from the lvSearch adapter, so the assertions compare ids rather than texts. Recent
 * queries are polled from the suggestions provider because they are saved off the test thread.
 */
package info.selmevia.diary;

import static info.selmevia.diary.Steps.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Searching the diary from the main screen's action bar. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void freshInstall() {
        Steps.freshInstall();
    }

    /**
     * Dates the entry monthsAgo months before now by subtracting from the calendar month, so 2 on
     * 15 March gives 15 January at the current time of day. The row id comes back as a long and is
     * narrowed to int to match DiaryEntry.idpk.
     */
    private int insert(String title, String content, int monthsAgo) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MONTH, -monthsAgo);
        DiaryEntry e = new DiaryEntry();
        e.title = title;
        e.content = content;
        e.recordDate = DiaryUtils.formatDateTime(when.getTime());
        return (int) new DiaryDbHelper(RuntimeEnvironment.getApplication()).insertEntry(e);
    }

    /** Types the query into the main screen's search box, submits it and opens the screen it starts. */
    private SearchActivity search(String query) {
        MainActivity main = launch();
        // Empties Robolectric's queue of started intents, so the next intent read can only be the
        // one the submitted query starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what the main screen started on its own
        }
        SearchView searchView = main.searchView;
        // The SearchView starts collapsed; clicking its search button expands it so the text box
        // can take input.
        searchView.findViewById(androidx.appcompat.R.id.search_button).performClick();
        TextView box = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        box.setText(query);
        // IME_ACTION_SEARCH submits the query the way the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        // The main screen's intent is not delivered on its own, so the activity is built from that
        // intent and runs with the query it carries.
        return Robolectric.buildActivity(SearchActivity.class, started).setup().get();
    }

    private static List<Integer> listedIds(SearchActivity activity) {
        ListView list = activity.findViewById(R.id.lvSearch);
        List<Integer> ids = new ArrayList<>();
        // Rows are read through the adapter rather than the views, so results that are scrolled
        // off screen still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((DiaryEntry) list.getAdapter().getItem(i)).idpk);
        }
        return ids;
    }

    @Test
    public void searchingAWordListsExactlyTheEntriesThatHoldIt() {
        int inContent = insert("", "an apple a day", 0);
        int inTitle = insert("Apple pie", "baked", 2);
        insert("pears", "nothing else", 1);

        List<Integer> ids = listedIds(search("apple"));

        // The title match ignores case: "Apple pie" is expected for the query "apple", while
        // "pears" matches in neither field.
        assertEquals(2, ids.size());
        assertTrue(ids.contains(inContent) && ids.contains(inTitle));
    }

    @Test
    public void wideningTheWindowFindsAnOlderMatch() {
        // An entry twelve months old lies outside the range the search first covers, so the first
        // list is empty.
        int old = insert("", "apple harvest", 12);
        SearchActivity activity = search("apple");
        assertEquals(0, listedIds(activity).size());

        // btnPrevious reruns the search over a range that reaches the older entry, in the same
        // activity.
        activity.findViewById(R.id.btnPrevious).performClick();

        assertEquals(List.of(old), listedIds(activity));
    }

    @Test
    public void aRecentQueryIsOfferedAgainAndRunsWhenTapped() throws InterruptedException {
        int apple = insert("", "apple", 0);
        insert("", "pear", 0);
        search("apple");
        // Waits until the first query is saved, so "apple" is surely the oldest chip when the
        // second search builds the chip row.
        waitForRecentQueries(1);

        SearchActivity activity = search("pear");
        ChipGroup chips = activity.findViewById(R.id.chipGroup);
        // Newest first: "pear" may be saved already, "apple" is the oldest.
        TextView chip = (TextView) chips.getChildAt(chips.getChildCount() - 1);
        assertEquals("apple", chip.getText().toString());

        // Tapping the chip runs its query in the same activity, which replaces the "pear" results.
        chip.performClick();

        assertEquals(List.of(apple), listedIds(activity));
    }

    @Test
    public void tappingAResultOpensThatEntry() {
        int apple = insert("", "apple", 0);
        SearchActivity activity = search("apple");
        ListView list = activity.findViewById(R.id.lvSearch);

        // Clicks the first row with a view the adapter itself made, as a user's tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddDiaryActivity.class.getName(), opened.getComponent().getClassName());
        // A default of -1 makes a missing diaryId extra fail the comparison.
        assertEquals(apple, opened.getIntExtra("diaryId", -1));
    }

    /** The recent queries are saved on a thread of their own; waits until there are count of them. */
    private static void waitForRecentQueries(int count) throws InterruptedException {
        Uri uri = Uri.parse("content://" + DiarySearchRecentSuggestionsProvider.AUTHORITY + "/suggestions");
        // Polls at most 200 times with 10 ms pauses, about two seconds. If the count is never
        // reached, it returns without failing and the caller's assertions decide.
        for (int i = 0; i < 200; i++) {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
            int n = c.getCount();
            // The cursor is closed on every pass, so the polling leaves no cursors open.
            c.close();
            if (n >= count) {
                return;
            }
            Thread.sleep(10);
        }
    }
}
