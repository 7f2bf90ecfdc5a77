/*
 * Tests the image gallery of one entry. setUp stores the entry and makes the data folder. image
 * writes JPEG attachments into numbered slots, and openGallery reaches the gallery through the
 * editor's button. Each image is a 10-pixel-high bitmap whose width marks it, so a test can tell
 * which file the viewer decoded. Long press, tap and the add button are driven as a user would,
 * and the files on disk are checked afterwards.
 */
package info.selmevia.diary;

import static info.selmevia.diary.Steps.clickPositive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.origamilabs.library.views.StaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** The images of an entry, opened from the editor. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int id;
    private File dir;

    @Before
    public void setUp() {
        Steps.freshInstall();
        id = Steps.store("with pictures", "2026-03-04 10:00:00");
        // Attachments live in diary-data under the storage root, which is also where the add test
        // looks for the new slot file.
        dir = new File(DiaryUtils.getStorageRoot(app), "diary-data");
        dir.mkdirs();
    }

    private static byte[] jpeg(int width) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the width matters, because it is read back later from the decoded bitmap.
        Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private File image(int slot, int width) throws IOException {
        // Slots need not be contiguous; the gallery lists only the slots that hold a file.
        return Steps.attachment(id, slot + ".jpg", jpeg(width));
    }

    /** Opens the entry in the editor and taps its gallery button. */
    private ImageGalleryActivity openGallery() {
        return Steps.openFromEditor(id, R.id.btnImageGallery, ImageGalleryActivity.class);
    }

    private static StaggeredGridView grid(Activity gallery) {
        return gallery.findViewById(R.id.gridView);
    }

    @Test
    public void theGalleryOfAnEntryWithTwoImagesShowsTwo() throws IOException {
        image(1, 20);
        image(2, 30);

        assertEquals(2, grid(openGallery()).getChildCount());
    }

    @Test
    public void deletingAnImageFromItsMenuRemovesItsFile() throws IOException {
        File first = image(1, 20);
        File second = image(2, 30);
        ImageGalleryActivity gallery = openGallery();

        // A long press: the finger stays down past the long-press timeout, then lifts.
        View item = grid(gallery).getChildAt(0);
        // The finger goes down at (1, 1) with event time 0.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper by the long-press timeout fires the long-press callback while
        // the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Steps.idle();
        // A long press opens the menu, not the viewer.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Item 0 of the popup deletes, and the positive button confirms it.
        clickLatestPopupItem(0);
        clickPositive();

        assertFalse(first.exists());
        assertTrue(second.exists());
        // The grid drops the deleted image without the gallery being reopened.
        assertEquals(1, grid(gallery).getChildCount());
    }

    @Test
    public void openingTheSecondImageShowsThatFile() throws IOException {
        // Slot 1 is empty, so the second image of the gallery is the one in slot 3.
        image(2, 20);
        File third = image(3, 30);
        image(4, 40);
        ImageGalleryActivity gallery = openGallery();

        grid(gallery).getChildAt(1).performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        // The tap passes the file's absolute path in the extra named filename.
        assertEquals(third.getAbsolutePath(), started.getStringExtra("filename"));
        Activity viewer = Robolectric.buildActivity(SingleImageLoopViewerActivity.class, started).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewer);
        // Instantiating the current page into a throwaway container gives the ImageView that the
        // viewer shows.
        ImageView page = (ImageView) pager.getAdapter().instantiateItem(new FrameLayout(viewer), pager.getCurrentItem());
        // Width 30 belongs to the slot-3 image, so the viewer decoded that file.
        assertEquals(30, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void addingAnImageWritesTheNextSlot() throws IOException {
        image(1, 20);
        image(2, 30);
        ImageGalleryActivity gallery = openGallery();

        gallery.findViewById(R.id.fabAdd).performClick();
        Intent pick = shadowOf(gallery).getNextStartedActivity();
        // The add button asks the system picker for an image.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The device's gallery hands back one of its images.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The resolver now serves a 40-pixel-wide JPEG for the picked URI.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(40)));
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // Slots 1 and 2 are taken, so the copy goes to slot 3, named with the entry id, a dash and
        // the slot number.
        assertTrue(new File(dir, id + "-3.jpg").exists());
        assertEquals(3, grid(gallery).getChildCount());
    }

    /** Taps the item at position of the popup menu shown last. */
    static void clickLatestPopupItem(int position) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's list may sit inside wrapper views, so it is searched for. If none is found,
        // the click fails with a NullPointerException.
        ListView list = findList(content);
        list.performItemClick(null, position, position);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth first: the first ListView met in child order is returned, or null if the tree has
        // none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
