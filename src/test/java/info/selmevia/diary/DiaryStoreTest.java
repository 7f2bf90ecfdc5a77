/*
 * Exercises the database helper with no screen involved. One test takes an entry through insert,
 * read, update and delete. The other runs the day-range query under both sort orders. Steps.store
 * inserts a dated entry and returns its id, which getEntry reads back.
 */
package info.selmevia.diary;

import static info.selmevia.diary.Steps.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** Storing diary entries through DiaryDbHelper. */
@RunWith(RobolectricTestRunner.class)
public class DiaryStoreTest {
    private final DiaryDbHelper db = new DiaryDbHelper(RuntimeEnvironment.getApplication());

    @Before
    public void freshInstall() {
        Steps.freshInstall();
    }

    @Test
    public void anEntryIsStoredReadBackUpdatedAndDeleted() {
        DiaryEntry e = db.getEntry(store("first", "2026-03-04 10:00:00"));
        e.content = "changed";
        db.updateEntry(e);
        assertEquals("changed", db.getEntry(e.idpk).content);

        db.deleteEntry(e);
        // getEntry returns null for an id that no longer exists, rather than throwing.
        assertNull(db.getEntry(e.idpk));
    }

    @Test
    public void entriesBetweenTwoDaysFollowTheSortingIndex() {
        store("march 3", "2026-03-03 23:59:59");
        store("march 5", "2026-03-05 08:00:00");
        store("march 4", "2026-03-04 00:00:00");
        store("march 6", "2026-03-06 00:00:00");
        // from and to keep the current time of day. The count of two shows the query still covers
        // whole days: it takes 00:00:00 on the 4th and drops both 23:59:59 on the 3rd and 00:00:00
        // on the 6th.
        Calendar from = Calendar.getInstance();
        from.set(2026, Calendar.MARCH, 4);
        Calendar to = Calendar.getInstance();
        to.set(2026, Calendar.MARCH, 5);

        // The first call gets clones, so the second call receives from and to unchanged, whatever
        // the query does to its arguments.
        List<DiaryEntry> oldFirst = db.getEntriesBetween((Calendar) from.clone(), (Calendar) to.clone());
        // Sorting index 1 reverses the order, putting the newest entry first.
        AppSettings.sortingIndex = 1;
        List<DiaryEntry> newFirst = db.getEntriesBetween(from, to);

        assertEquals(2, oldFirst.size());
        assertEquals("march 4", oldFirst.get(0).content);
        assertEquals("march 5", newFirst.get(0).content);
    }
}
