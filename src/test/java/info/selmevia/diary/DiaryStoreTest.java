package info.selmevia.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

    private long insert(String content, String recordDate) {
        DiaryEntry e = new DiaryEntry();
        e.content = content;
        e.recordDate = recordDate;
        return db.insertEntry(e);
    }

    @Test
    public void entriesAreInsertedReadUpdatedCountedAndDeleted() {
        int id = (int) insert("first", "2026-03-04 10:00:00");
        DiaryEntry e = db.getEntry(id);
        assertEquals("first", e.content);

        e.content = "changed";
        e.starNum = 4;
        assertEquals(1, db.updateEntry(e));
        assertEquals("changed", db.getEntry(id).content);
        assertEquals(4, db.getEntry(id).starNum);
        assertEquals(1, db.getEntryCount());

        db.deleteEntry(e);
        assertNull(db.getEntry(id));
        assertEquals(0, db.getEntryCount());
    }

    @Test
    public void entriesBetweenTwoDaysFollowTheSortingIndex() {
        insert("march 3", "2026-03-03 23:59:59");
        insert("march 5", "2026-03-05 08:00:00");
        insert("march 4", "2026-03-04 00:00:00");
        insert("march 6", "2026-03-06 00:00:00");
        Calendar from = Calendar.getInstance();
        from.set(2026, Calendar.MARCH, 4);
        Calendar to = Calendar.getInstance();
        to.set(2026, Calendar.MARCH, 5);

        AppSettings.sortingIndex = 0;
        List<DiaryEntry> oldFirst = db.getEntriesBetween((Calendar) from.clone(), (Calendar) to.clone());
        AppSettings.sortingIndex = 1;
        List<DiaryEntry> newFirst = db.getEntriesBetween(from, to);

        assertEquals(2, oldFirst.size());
        assertEquals("march 4", oldFirst.get(0).content);
        assertEquals("march 5", newFirst.get(0).content);
    }
}
