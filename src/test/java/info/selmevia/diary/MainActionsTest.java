/*
 * Tests the main screen's menu by clicking items on the shadow of MainActivity and answering the
 * dialogs and pickers they open. Screens that should start are read from the queue of started
 * intents. Asynchronous results, such as recreation and file work, are awaited with idle or by
 * polling. Export and import go through answerPicker, which hands back a file URI in the cache
 * folder, so the zip can be opened and checked directly. shows walks the view tree to find visible
 * text such as a refusal message.
 */
package info.selmevia.diary;

import static info.selmevia.diary.MainScreenTest.insert;
import static info.selmevia.diary.Steps.clickPositive;
import static info.selmevia.diary.Steps.idle;
import static info.selmevia.diary.Steps.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

/** The main screen's menu: the other screens, the theme, the list background, export, import, reset. */
@RunWith(RobolectricTestRunner.class)
public class MainActionsTest {
    @Before
    public void freshInstall() {
        Steps.freshInstall();
    }

    private static boolean shows(View view, String text) {
        // Matches only the whole text of a TextView that is actually shown, so hidden copies of
        // the string do not count.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachMenuEntryOpensItsScreen() {
        MainActivity main = launch();
        // items and screens are paired by index, and each click's started intent is taken off the
        // queue before the next click.
        int[] items = {R.id.action_add, R.id.action_settings, R.id.action_bookmark, R.id.action_stat,
                R.id.action_report, R.id.action_store};
        Class<?>[] screens = {AddDiaryActivity.class, AppPreferenceActivity.class, BookmarkActivity.class,
                StatActivity.class, ReportActivity.class, UpgradeActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i == 0) {
                // getIntExtra falls back to 0 here, so the assert proves the add screen is given
                // -999 explicitly.
                assertEquals(-999, started.getIntExtra("diaryId", 0));
            }
        }

        // The Drive backup opens once the user has confirmed how backups work.
        shadowOf(main).clickMenuItem(R.id.action_backup);
        // The positive button of the explanation dialog is what starts the backup screen.
        clickPositive();
        assertEquals(DriveRESTBackupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changingTheThemeRecreatesTheScreenInTheNewColour() throws Exception {
        // A controller rather than launch(), so the recreated activity can be read from
        // controller.get().
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = controller.get();
        shadowOf(before).clickMenuItem(R.id.action_theme);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().setItemChecked(2, true);
        clickPositive();

        // The listener recreates the screen from a thread of its own, after 50 ms.
        for (int i = 0; i < 100 && controller.get() == before; i++) {
            Thread.sleep(20);
            idle();
        }

        // The colour comes from the same resource array the theme dialog lists, at the chosen
        // index 2.
        int pink = Color.parseColor(app.getResources().getStringArray(R.array.themeBgColorArray)[2]);
        assertTrue(controller.get() != before);
        assertEquals(2, AppSettings.themeIndex);
        // The status bar uses the deepened form of the theme colour.
        assertEquals(ColorUtils.deepenColor(pink), controller.get().getWindow().getStatusBarColor());
    }

    @Test
    public void aPickedImageBackgroundIsRefusedWhileUnpaid() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_background);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().setItemChecked(2, true);
        clickPositive();

        // Refused: the paid-feature message appears on screen, the index stays 0 and no image
        // picker is started.
        assertTrue(shows(main.findViewById(R.id.coordinatorLayout), main.getString(R.string.please_buy_bg)));
        assertEquals(0, AppSettings.wallpaperIndex);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void exportThenImportAfterResetBringsBackTheEntryAndItsFile() throws Exception {
        // Storage permissions are granted up front so that export and import do not stop to ask
        // for them.
        shadowOf(app).grantPermissions(MainActivity.storageMediaPermissions);
        int id = insert("Trip", 10);
        File photo = new File(DiaryUtils.getStorageRoot(app), "diary-data/" + id + "-1.jpg");
        photo.getParentFile().mkdirs();
        // An empty file is enough, since only its presence is checked.
        assertTrue(photo.createNewFile());
        File zip = new File(app.getCacheDir(), "backup.zip");
        MainActivity main = launch();

        shadowOf(main).clickMenuItem(R.id.action_export);
        clickPositive();
        // The export writes the zip to the file the picker was answered with.
        answerPicker(main, Intent.ACTION_CREATE_DOCUMENT, zip);
        try (ZipFile zipped = new ZipFile(zip)) {
            // The database goes into the zip as diary, and each attachment goes in under its own
            // file name, both at the top level.
            assertNotNull(zipped.getEntry("diary"));
            assertNotNull(zipped.getEntry(id + "-1.jpg"));
        }

        // Reset empties the diary: no entry and no attachment are left.
        shadowOf(main).clickMenuItem(R.id.action_reset);
        clickPositive();
        assertEquals(0, new DiaryDbHelper(app).getEntryCount());
        // Reset deletes the attachment files too, so the import must bring back both.
        assertFalse(photo.exists());

        shadowOf(main).clickMenuItem(R.id.action_import);
        answerPicker(main, Intent.ACTION_OPEN_DOCUMENT, zip);
        // The entry comes back under its old id.
        assertEquals("Trip", new DiaryDbHelper(app).getEntry(id).title);
        assertTrue(photo.exists());
    }

    @Test
    public void exportAndImportCloseTheirProgressWhenTheDataFolderCannotBeMade() throws Exception {
        shadowOf(app).grantPermissions(MainActivity.storageMediaPermissions);
        // A file stands where the data folder would be made.
        assertTrue(new File(DiaryUtils.getStorageRoot(app), "diary-data").createNewFile());
        File zip = new File(app.getCacheDir(), "backup.zip");
        MainActivity main = launch();

        shadowOf(main).clickMenuItem(R.id.action_export);
        clickPositive();
        answerPicker(main, Intent.ACTION_CREATE_DOCUMENT, zip);
        // The progress dialog is closed even though the export could not go on.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(main).clickMenuItem(R.id.action_import);
        answerPicker(main, Intent.ACTION_OPEN_DOCUMENT, zip);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Answers the document picker the screen started with the given file. */
    private static void answerPicker(MainActivity main, String action, File file) {
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // Checks that the screen asked for the expected picker before answering it.
        assertEquals(action, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Runs the main looper so the work started by the result can finish.
        idle();
    }
}
