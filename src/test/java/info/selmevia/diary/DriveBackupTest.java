/*
 * Drives the backup screen and the auto-backup paths against a local server, which DriveApiREST
 * reaches through a system property. setUp starts the server, adds a device account and stores one
 * entry. openSignedIn opens the screen and feeds back the sign-in result. After that, each Drive
 * task is awaited by polling until the backup button is enabled again. Results are checked on the
 * server through driveFiles, and in the app through AppSettings statics, scheduled jobs and the
 * captured log. tearDown stops the server and clears the property so no later test reaches it.
 */
package info.selmevia.diary;

import static info.selmevia.diary.Steps.clickPositive;
import static info.selmevia.diary.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.api.services.drive.model.File;

import drive.LocalDriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Google Drive backup, restore, delete and auto backup, against the Drive stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalDriveServer server;

    @Before
    public void setUp() throws Exception {
        Steps.freshInstall();
        server = new LocalDriveServer(0);
        // Set before any screen opens, so every Drive call made later goes to the local server.
        System.setProperty(DriveApiREST.ROOT_URL_PROPERTY, server.getRootUrl());
        // Gives the account manager one account of the Google type for sign-in to find.
        shadowOf(AccountManager.get(app)).addAccount(new Account("writer@example.com", "com.google"));
        // One stored entry, so the database file has content to upload.
        Steps.store("kept", "2026-03-04 10:00:00");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(DriveApiREST.ROOT_URL_PROPERTY);
    }

    /** Opens the backup screen (on the intent, if any) and answers its sign-in request, which signed in the device's account. */
    private DriveRESTBackupActivity openSignedIn(Intent intent) throws Exception {
        DriveRESTBackupActivity activity = Robolectric.buildActivity(DriveRESTBackupActivity.class, intent).setup().get();
        // setup() has already started the sign-in screen for a result, and the same intent is
        // handed back as the result data.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        // Drive work follows sign-in and disables the button, so the screen is usable only once
        // the button is enabled again.
        waitUntilEnabled(activity.findViewById(R.id.btnDriveBackup));
        return activity;
    }

    /** Runs the main looper until the view is enabled again, which ends each Drive task. */
    private static void waitUntilEnabled(View view) throws InterruptedException {
        // At most 400 rounds of 25 ms of looper time plus 25 ms of real sleep, about ten seconds.
        // The sleep lets the background thread talk to the server, and the idle runs what that
        // thread posts back to the main thread.
        for (int i = 0; i < 400 && !view.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // Fails the test if the button never came back within that limit.
        assertTrue(view.isEnabled());
    }

    private static ListView backUp(DriveRESTBackupActivity activity) throws Exception {
        Button backup = activity.findViewById(R.id.btnDriveBackup);
        backup.performClick();
        waitUntilEnabled(backup);
        return activity.findViewById(R.id.lvFile);
    }

    /** Picks an item of the first row's menu, confirms it and waits until the task is done. */
    private static void chooseOnFirstRow(DriveRESTBackupActivity activity, int itemId) throws Exception {
        pickOnFirstRow(activity, itemId);
        waitUntilEnabled(activity.findViewById(R.id.btnDriveBackup));
    }

    /** Picks an item of the first row's menu and confirms it. */
    private static void pickOnFirstRow(DriveRESTBackupActivity activity, int itemId) {
        ListView rows = activity.findViewById(R.id.lvFile);
        // ivMenu opens a popup window whose content is a ListView of MenuItems. The item is
        // matched by id, not by position, so the menu order does not matter.
        rows.getChildAt(0).findViewById(R.id.ivMenu).performClick();
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
            }
        }
        // Each of these actions asks for confirmation before it starts.
        clickPositive();
    }

    private List<File> driveFiles() throws Exception {
        return DriveApiREST.retrieveAllFiles(DriveApiREST.getDriveService(app));
    }

    @Test
    public void backupListsOneFileOfTheDatabaseSize() throws Exception {
        ListView list = backUp(openSignedIn(null));

        assertEquals(1, list.getAdapter().getCount());
        File file = (File) list.getAdapter().getItem(0);
        // The uploaded file has exactly the size of the local database file named diary.
        assertEquals(app.getDatabasePath("diary").length(), (long) file.getFileSize());
    }

    @Test
    public void failedBackupLeavesNoHashThatWouldSkipTheAutoBackup() throws Exception {
        DriveRESTBackupActivity activity = openSignedIn(null);
        // With the server stopped, the upload fails.
        server.stop();

        backUp(activity);

        // The stored hash stays empty after the failure; a hash of the current database would let
        // the next auto backup skip it.
        assertEquals("", AppSettings.lastBackupDbMd5);
    }

    @Test
    public void restoreBringsBackToTheMainScreenAnEntryDeletedAfterTheBackup() throws Exception {
        // Adds a row on day 10 of this month so the main screen's list has something to delete.
        MainScreenTest.insert("Kept", 10);
        MainActivity main = Steps.launch();
        shadowOf(main).clickMenuItem(R.id.action_backup);
        clickPositive();
        // The backup screen is started for a result, and passing that intent on lets the restore's
        // result reach the main screen later.
        Intent backupScreen = shadowOf(main).getNextStartedActivityForResult().intent;
        DriveRESTBackupActivity activity = openSignedIn(backupScreen);
        backUp(activity);
        // The entry is deleted after the backup, so only the restore can bring it back.
        MainScreenTest.chooseOnFirstRow(MainScreenTest.page(main), R.id.action_delete);
        clickPositive();
        assertEquals(List.of(), MainScreenTest.rows(MainScreenTest.page(main)));

        chooseOnFirstRow(activity, R.id.action_restore);
        // Finishing the screen fixes its result code and intent. These are then delivered by hand
        // to the main screen, as if the system had returned them.
        activity.finish();
        shadowOf(main).receiveResult(backupScreen, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle();

        assertEquals(List.of("Kept"), MainScreenTest.rows(MainScreenTest.page(main)));
    }

    @Test
    public void deleteRemovesTheBackupFromTheList() throws Exception {
        DriveRESTBackupActivity activity = openSignedIn(null);
        backUp(activity);

        chooseOnFirstRow(activity, R.id.action_delete);

        assertEquals(0, ((ListView) activity.findViewById(R.id.lvFile)).getAdapter().getCount());
        // The delete reaches the server too, not only the list.
        assertTrue(driveFiles().isEmpty());
    }

    @Test
    public void cancellingTheRestoreDownloadFreesTheScreenAndTheWakeLock() throws Exception {
        DriveRESTBackupActivity activity = openSignedIn(null);
        backUp(activity);
        // The download's background work waits, as on a slow network, until the user cancels it.
        List<Runnable> downloads = new ArrayList<>();
        // From here on, the background work of AsyncTasks is collected instead of run, so the
        // download never finishes.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);

        pickOnFirstRow(activity, R.id.action_restore);
        // Waits until the restore has queued its download, so the cancel hits a restore that is
        // running.
        for (int i = 0; i < 400 && downloads.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // The latest dialog is the restore's progress, and cancelling it must undo what the start
        // set up.
        ShadowDialog.getLatestDialog().cancel();
        idle();

        assertTrue(activity.findViewById(R.id.btnDriveBackup).isEnabled());
        // The latest wake lock must no longer be held after the cancel.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aDeleteThatCannotReachDriveLeavesTheScreenUsable() throws Exception {
        DriveRESTBackupActivity activity = openSignedIn(null);
        backUp(activity);
        server.stop();

        chooseOnFirstRow(activity, R.id.action_delete);

        // The progress dialog is closed even though the delete failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signButtonSignsOutAndAsksForAnAccountAgain() throws Exception {
        DriveRESTBackupActivity activity = openSignedIn(null);

        activity.findViewById(R.id.btnSign).performClick();

        // The stored account name is cleared, and a new sign-in is started for a result.
        assertEquals("", AppSettings.accountName);
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void unpaidTheSwitchOffersTheStoreAndAutoBackupUploadsNothing() throws Exception {
        DriveRESTBackupActivity activity = openSignedIn(null);
        SwitchCompat autoBackup = activity.findViewById(R.id.autobackupSwitch);

        autoBackup.performClick();
        // While unpaid, the tap leaves the switch off and shows a dialog whose positive button
        // opens the upgrade screen.
        assertFalse(autoBackup.isChecked());
        clickPositive();
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Even with the setting forced on, the run must upload nothing while auto backup is
        // unpaid.
        AppSettings.getInstance(app).setAutoBackup(true);
        AutoBackupJobService_android5.runAutoBackup(app);
        // An upload would run on a thread of its own: it is given the time to arrive.
        Thread.sleep(1000);
        assertTrue(driveFiles().isEmpty());
    }

    @Test
    public void paidTheSwitchSchedulesTheAutoBackupJob() throws Exception {
        // Bought before the screen opens, so the switch sees the purchase when it is set up.
        AppSettings.getInstance(app).setBuyAutobackup(true);
        DriveRESTBackupActivity activity = openSignedIn(null);

        ((SwitchCompat) activity.findViewById(R.id.autobackupSwitch)).performClick();

        assertTrue(AppSettings.autoBackup);
        // The job is looked up by id 1001, the same id the boot test checks.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(1001));
    }

    @Test
    public void theAutoBackupJobRunIsDoneWhenItReturns() {
        // The system runs the job while the app is closed.
        MainActivity.isAppOpened = false;
        AutoBackupJobService_android5 job = Robolectric.setupService(AutoBackupJobService_android5.class);

        // False from onStartJob tells the scheduler that no work is left running, so the run
        // counts as finished when it returns.
        assertFalse(job.onStartJob(new JobParameters(null, null, 1001, null, null, null, 0, false, false, false, null, null, null)));
    }

    @Test
    public void bootReschedulesThePaidAutoBackup() {
        AppSettings.getInstance(app).setBuyAutobackup(true);
        AppSettings.getInstance(app).setAutoBackup(true);
        // No job exists yet: setting the flags alone schedules nothing.
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(1001));

        // The boot broadcast reaches the app's receiver, which schedules the job again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(1001));
    }

    @Test
    public void screenOnSeenByTheBackgroundServiceRunsThePaidAutoBackupWhichSkipsAnUnchangedDiary() throws Exception {
        AppSettings.getInstance(app).setBuyAutobackup(true);
        AppSettings.getInstance(app).setAutoBackup(true);
        AppSettings.getInstance(app).setAccountName("writer@example.com");
        // The service must be running before the broadcast below, since the screen-on event only
        // has an effect through it.
        Robolectric.setupService(BGService.class);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // The upload runs off the main thread, and lastAutobackupTs turning non-zero marks its
        // end. The wait is at most 400 rounds of 25 ms.
        for (int i = 0; i < 400 && AppSettings.lastAutobackupTs == 0; i++) {
            Thread.sleep(25);
        }
        assertEquals(1, driveFiles().size());

        // A later day: only the unchanged database stops the next run.
        AppSettings.getInstance(app).setLastAutobackupTs(0);
        // With the time stamp at 0, only the database hash is left to stop the upload.
        AutoBackupJobService_android5.runAutoBackup(app);
        for (int i = 0; i < 400 && !skipLogged(); i++) {
            Thread.sleep(25);
        }
        assertTrue(skipLogged());
        // Still one file: the second run uploaded nothing.
        assertEquals(1, driveFiles().size());
    }

    private static boolean skipLogged() {
        // Scans the log captured by Robolectric for the skip message under tag mydiary.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mydiary")) {
            if (item.msg.contains("Skipped (not updated)")) {
                return true;
            }
        }
        return false;
    }
}
