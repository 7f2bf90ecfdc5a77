/*
 * Runs the diary's automatic Drive backup from a scheduled job. onStartJob calls runAutoBackup,
 * which checks the network, the settings, the purchase flag, the entry count, the time and day of
 * the last run and the account. It then starts a thread that uploads the database file only if its
 * MD5 differs from the last stored one. After a successful upload, listBackupFilesExcept gathers
 * this device's other auto-backups so the thread can delete some of them, and the stored MD5 and
 * timestamp are updated. The job itself returns at once while the thread keeps working.
 */
package info.selmevia.diary;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.lock.AppLockManager;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@TargetApi(21)
public class AutoBackupJobService_android5 extends JobService {

    /**
     * Set again in onStartJob and handed to runAutoBackup as the context.
     */
    private Context serviceContext = this;

    /**
     * Returns the Drive files whose description contains this device model followed by " - Auto
     * Backup", the same text the upload uses as its description. It leaves out the file with the
     * given ID, so the caller can exclude the upload it just made. Returns null on a null context
     * or on any exception, and callers must treat that as no list.
     */
    static List listBackupFilesExcept(Context context, String fileidExcept) {
        List list = null;
        try {
            list = new ArrayList();

            if (context == null) {
                return null;
            }

            List<File> files = DriveApiREST.retrieveAllFiles(DriveApiREST.getDriveService(context));

            Log.d("mydiary", "List size: " + files.size());

            // Files from other devices fail the description match and are never returned, so each
            // device prunes only its own backups.
            for (int index = 0; index != files.size(); index++) {
                File file = files.get(index);
                if (file.getId().equals(fileidExcept))
                    continue;
                if (file.getDescription().contains(android.os.Build.MODEL + " - Auto Backup")) {
                    list.add(file);
                }
            }

            // reverse the order returned by Drive
            Collections.reverse(list);

            return list;
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return null;
    }

    /**
     * Returns right away in every case: any skip condition ends the call, and otherwise the upload
     * runs on a new thread. Settings are reloaded first so the checks read the latest stored
     * values.
     */
    static public void runAutoBackup(final Context context) {
        if (context == null)
            return;

        try {
            boolean networkAvailable = DiaryUtils.isNetworkAvailable(context);
            if (networkAvailable == false)
                return;

            AppSettings.getInstance(context).loadSettings();
            if (AppSettings.autoBackup == false) {
                return;
            }

            if (AppSettings.buyAutobackup == false) {
                return;
            }

            // If opening or counting the database throws, the exception is only printed and the
            // backup goes on with the count left at zero.
            int entryCount = 0;
            try {
                DiaryDbHelper dbHelper = new DiaryDbHelper(context);
                entryCount = dbHelper.getEntryCount();
                dbHelper.close();

                if (entryCount == 0) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            long currentTs = System.currentTimeMillis();
            // This timing guard uses 3600 seconds as the window around the last stored backup time
            // and runs before the calendar-day check.
            if (DiaryUtils.isWithinSeconds(currentTs, AppSettings.lastAutobackupTs, 3600)) {
                return;
            }

            // check last backup day. Don't run again if last backup was today
            if (AppSettings.lastAutobackupTs != 0) {
                Calendar lastCal = Calendar.getInstance();
                lastCal.setTimeInMillis(AppSettings.lastAutobackupTs);
                int lastDoy = lastCal.get(Calendar.DAY_OF_YEAR);
                int lastYear = lastCal.get(Calendar.YEAR);
                // Day-of-year plus year forms the key. For example, day 45 and day 46 of the same
                // year give different keys and the backup runs, while two times on day 45 of one
                // year match and it does not.
                String lastDoyYear = lastDoy + "-" + lastYear;

                Calendar now = Calendar.getInstance();
                int currentDoy = now.get(Calendar.DAY_OF_YEAR);
                int currentYear = now.get(Calendar.YEAR);
                String currentDoyYear = currentDoy + "-" + currentYear;

                if (lastDoyYear.equals(currentDoyYear)) {
                    return;
                }
            }

            // Only an empty account name stops here, with a message in the debug log.
            if (AppSettings.accountName != null && AppSettings.accountName.equals("")) {
                Log.d("mydiary", "Auto-backup: Please select your account first.");
                return;
            }

            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();

                    PowerManager manager = null;
                    try {
                        manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());

                        String desc = android.os.Build.MODEL + " - Auto Backup";
                        String tempDbPath = DiaryUtils.getDiaryDatabasePath(context);
                        // MD5 of the database file. fileMd5OrEmpty returns "" if hashing fails.
                        String dbMd5 = BGService.fileMd5OrEmpty(tempDbPath);

                        // If the database is unchanged since the last successful upload, nothing
                        // is sent. The stored MD5 is written only after a successful upload, so a
                        // failed upload leaves it as it is and the next run tries again.
                        if (dbMd5.equals(AppSettings.lastBackupDbMd5)) {
                            Log.d("mydiary", "Auto-backup: Skipped (not updated).");
                            return;
                        }

                        // The wake lock is handed to the upload helper. The description built
                        // above is what listBackupFilesExcept matches later.
                        File uploadedFile = DriveApiREST.insertFile(null, DriveApiREST.getDriveService(context),
                                "Auto Backup File", desc, "appdata",
                                "text/plain", tempDbPath, null, wakeLock);

                        if (uploadedFile != null) {
                            Log.d("mydiary", "Uploaded ID: " + uploadedFile.getId());

                            List backupFiles = listBackupFilesExcept(context, uploadedFile.getId());

                            if (backupFiles == null || backupFiles.size() < 2) {
                                // nothing to delete
                            } else {
                                // keep two older backups besides the one just uploaded
                                int deleteCount = backupFiles.size() - 2;
                                if (deleteCount > 0) {
                                    for (int ii = 0 ; ii != deleteCount; ii++) {
                                        if (ii > 3)     // delete 4 at most
                                            break;
                                        // Each deletion has its own try, so one failing file does
                                        // not stop the others or skip the settings update below.
                                        try {
                                            File file = (File) backupFiles.get(ii);
                                            String fileId = file.getId();
                                            long ts = file.getCreatedDate().getValue();
                                            Log.d("mydiary", "Deleted (Auto-backup): " + DateUtils.formatDateTime(context, ts,
                                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));

                                            DriveRESTBackupActivity.deleteDriveFile(context, fileId);
                                        } catch (Exception exp2) {
                                            exp2.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // Both values are stored only when uploadedFile is non-null, and they
                            // drive the MD5 and time checks of the next run.
                            AppSettings.getInstance(context).setLastBackupDbMd5(dbMd5);
                            AppSettings.getInstance(context).setLastAutobackupTs(System.currentTimeMillis());

                            Log.d("mydiary", "Auto-backup: Completed.");
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        // On an exception the wake lock is released here if it is held.
                        try {
                            if (wakeLock != null && wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }

                // A field of the anonymous thread, assigned in run and passed to the upload.
                public PowerManager.WakeLock wakeLock = null;
            };
            thread.start();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        serviceContext = this;
        Log.i("mydiary", "on start job: " + params.getJobId());

        // only start autobackup if app is not opened
        if (MainActivity.isAppOpened == true) {
            return false;
        }

        try {
            Log.d("mydiary", "Auto backup started...");
            runAutoBackup(serviceContext);

            // Because runAutoBackup returns before the upload finishes, this runs while the upload
            // thread may still be working.
            if (MainActivity.isAppOpened == false) {
                // Only when the app is closed: the app is locked again, and with a lock pattern
                // the app is moved to the back.
                AppLockManager.unlocked = false;

                if (AppSettings.useLockPattern) {
                    DiaryUtils.moveAppToBack(serviceContext);
                }
            }
        } catch (Exception exp2)
        {
            Log.d("mydiary", "Auto backup failed.");

        }

        // The upload runs on a thread of its own with its own wake lock, so the job is done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("mydiary", "on stop job: " + params.getJobId());

        // Returning false asks the scheduler not to retry this job when it is stopped.
        return false;
    }
}
