/*
 * Drives the voice gallery of one stored entry in Robolectric. setUp gives a fresh install with
 * one entry, and openGallery reaches VoiceGalleryActivity through the editor. The tests then act
 * on the gallery through clicks, dialog buttons and shadows. Recordings are files in diary-data
 * under the storage root, named from the entry id and a slot number. So the tests either make the
 * files before the gallery opens, or record through the app and then check the files and the list
 * rows. One test swaps in a MediaRecorder shadow whose stop fails, to check that the list still
 * updates.
 */
package info.selmevia.diary;

import static info.selmevia.diary.Steps.clickPositive;
import static info.selmevia.diary.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The voice recordings of an entry, opened from the editor. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id of the entry stored in setUp; recording files carry it, so with id 7 the first recording
     * is expected at "7-1.3gp".
     */
    private int id;
    private File dir;

    @Before
    public void setUp() {
        Steps.freshInstall();
        id = Steps.store("with voices", "2026-03-04 10:00:00");
        // The folder the assertions look in; mkdirs creates it, with any missing parents, before
        // any recording is written, and does nothing when it already exists.
        dir = new File(DiaryUtils.getStorageRoot(app), "diary-data");
        dir.mkdirs();
    }

    private File recording(int slot) throws IOException {
        // Gives the entry a three-byte file for the slot through Steps.attachment, a non-empty
        // body like the one record writes.
        return Steps.attachment(id, slot + ".3gp", new byte[] { 1, 2, 3 });
    }

    /** Opens the entry in the editor and taps its count of recordings. */
    private VoiceGalleryActivity openGallery() {
        return Steps.openFromEditor(id, R.id.tvVoiceCount, VoiceGalleryActivity.class);
    }

    private static ListView rows(VoiceGalleryActivity gallery) {
        return gallery.findViewById(R.id.lvMain);
    }

    /** Taps add, then Record, lets the microphone write the file it was given, then taps Stop. */
    private static void record(VoiceGalleryActivity gallery) throws IOException {
        // The add button opens an AlertDialog, and idle runs the posted work so that
        // getLatestDialog returns it; its positive button is Record and its neutral one is Stop.
        gallery.findViewById(R.id.fabAdd).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog fragment is found by its "voice" tag; its recorder field chain reaches the
        // MediaRecorder, whose shadow keeps the output path the app set.
        VoiceRecordDialog recorder = (VoiceRecordDialog) gallery.getSupportFragmentManager().findFragmentByTag("voice");
        // The device's recorder stand-in writes nothing; a real one fills its output file.
        try (FileOutputStream out = new FileOutputStream(shadowOf(recorder.recorder.recorder).getOutputPath())) {
            out.write(new byte[] { 1, 2, 3 });
        }
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work that Stop posted, so the list is up to date before the caller's
        // assertions.
        idle();
    }

    @Test
    public void recordingAddsAFileInTheNextSlotAndARow() throws IOException {
        VoiceGalleryActivity gallery = openGallery();

        // Each recording takes the next slot: the first gives slot 1 and the second slot 2, and
        // each adds one row.
        record(gallery);
        assertTrue(new File(dir, id + "-1.3gp").exists());
        assertEquals(1, rows(gallery).getAdapter().getCount());

        record(gallery);
        assertTrue(new File(dir, id + "-2.3gp").exists());
        assertEquals(2, rows(gallery).getAdapter().getCount());
    }

    /** A device's recorder that fails to stop a recording stopped very soon after its start. */
    @Implements(MediaRecorder.class)
    public static class TooShort extends ShadowMediaRecorder {
        /**
         * Every stop() throws, so tapping Stop goes through the app's failure path while the file
         * that record wrote is already on disk.
         */
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    /**
     * The shadow swap holds for this test only; the row count shows that the failed stop still
     * ended the recording and refreshed the list.
     */
    @Test
    @Config(shadows = TooShort.class)
    public void aRecordingThatFailsToStopStillEndsAndIsListed() throws IOException {
        VoiceGalleryActivity gallery = openGallery();

        record(gallery);
        assertEquals(1, rows(gallery).getAdapter().getCount());
    }

    @Test
    public void deletingARecordingRemovesItsFileAndRowAndTheLastBringsBackTheEmptyText() throws IOException {
        // Both files exist before the gallery opens, so it starts with two rows, with the slot 1
        // recording first.
        File first = recording(1);
        File second = recording(2);
        VoiceGalleryActivity gallery = openGallery();

        deleteFirstRow(gallery);
        // Only the deleted row's file goes; the slot 2 file and its row stay.
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(1, rows(gallery).getAdapter().getCount());

        deleteFirstRow(gallery);
        // Deleting the last row empties the list, so the empty text is shown again.
        assertTrue(gallery.findViewById(R.id.emptyView).isShown());
    }

    private static void deleteFirstRow(VoiceGalleryActivity gallery) {
        // A long click opens a popup whose first item deletes, as the assertions show;
        // clickPositive confirms the dialog that follows.
        rows(gallery).getChildAt(0).performLongClick();
        GalleryTest.clickLatestPopupItem(0);
        clickPositive();
    }

    @Test
    public void tappingARowStartsPlaybackWithTheControllerShown() throws Exception {
        File first = recording(1);
        VoiceGalleryActivity gallery = openGallery();
        DiaryVideoView video = gallery.findViewById(R.id.videoView);

        ListView list = rows(gallery);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Playback is set up on the UI thread after the tap's thread pauses 150 ms.
        for (int i = 0; i < 200 && shadowOf(video).getOnPreparedListener() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(first.getAbsolutePath(), shadowOf(video).getVideoURIString());
        // The device's player opens, which anchors the controller to the video view (the
        // stand-in video view opens none), and reports the clip ready.
        gallery.mediaController.setAnchorView(video);
        shadowOf(video).getOnPreparedListener().onPrepared(null);

        assertTrue(video.isPlaying());
        assertTrue(gallery.mediaController.isShowing());
        assertEquals(View.GONE, gallery.fabAdd.getVisibility());
    }
}
