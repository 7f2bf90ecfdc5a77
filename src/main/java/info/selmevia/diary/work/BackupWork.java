/*
 * Runs an automatic backup of the diary database to the Google Drive app-data folder from a
 * WorkManager worker. doWork calls runAutoBackupIfDue only while MainActivity.isActive is false.
 * That method checks a chain of conditions read from AppSettings and, if all pass, starts a
 * background thread. The thread uploads the database, prunes older automatic backups found by
 * listOtherBackups, and records the upload's MD5 and time. Those two saved values feed the next
 * run's skip checks, so they are written only after an upload returns a file.
 */
package info.selmevia.diary.work;

import android.content.Context;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import info.selmevia.diary.BGService;
import info.selmevia.diary.DriveApiREST;
import info.selmevia.diary.DriveRESTBackupActivity;
import info.selmevia.diary.AppSettings;
import info.selmevia.diary.DiaryDbHelper;
import info.selmevia.diary.MainActivity;
import info.selmevia.diary.DiaryUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BackupWork extends Worker {

    private Context context = null;

    public BackupWork(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
        Log.d("mydiary", "*** Work: BackupWork()");
    }

    /**
     * Returns the Drive files, other than the given id, whose description contains this device
     * model followed by " - Auto Backup", in reverse of the retrieval order. It returns null for a
     * null context or when listing fails. A file with no description also makes contains throw,
     * which is caught here and gives null.
     */
    static List listOtherBackups(Context context, String id) {
        try {
            List result = new ArrayList<com.google.api.services.drive.model.File>();
            if(context != null){
                java.util.List<com.google.api.services.drive.model.File> fileList = DriveApiREST.retrieveAllFiles(DriveApiREST.getDriveService(context));
                Log.d("mydiary", "List size: " + fileList.size());
                for (int i = 0; i != fileList.size(); i++) {
                    com.google.api.services.drive.model.File file = fileList.get(i);
                    // exclude newly-created file
                    if (file.getId().equals(id)) continue;

                    // Get Auto Backup file only
                    String description = file.getDescription();
                    if (!description.contains(android.os.Build.MODEL + " - Auto Backup")) continue;

                    result.add(file);
                }
                Collections.reverse(result);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Settings must be loaded before the static AppSettings fields are read. The checks run in
     * this order: network, the autoBackup and buyAutobackup flags, a non-empty diary, not within
     * 60*60 = 3600 seconds of the last backup according to DiaryUtils.isWithinSeconds, a different
     * calendar day, and a non-empty account name. Each early return leaves the saved hash and
     * timestamp untouched.
     */
    public static void runAutoBackupIfDue(final Context context){
        if (context == null) return;
        try {
            if (!DiaryUtils.isNetworkAvailable(context)) return;

            AppSettings appSettings = AppSettings.getInstance(context);
            appSettings.loadSettings();
            if(!AppSettings.autoBackup) return;
            if(!AppSettings.buyAutobackup) return;

            // A failure while counting entries is only printed and does not stop the backup. Only
            // a count of exactly zero aborts.
            try{
                DiaryDbHelper dbHelper = new DiaryDbHelper(context);
                int num = dbHelper.getEntryCount();
                dbHelper.close();
                if(num == 0) return;
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            boolean isAbort = DiaryUtils.isWithinSeconds(System.currentTimeMillis(), AppSettings.lastAutobackupTs, 60*60);
            if(isAbort) return;

            // A timestamp of zero means no automatic backup has been recorded, so the same-day
            // check is skipped. The key pairs day-of-year with year, so day 45 gives "45-" plus
            // the year, and the same day number in different years does not match.
            if(AppSettings.lastAutobackupTs != 0) {
                Calendar lastAutobackupCal = Calendar.getInstance();
                lastAutobackupCal.setTimeInMillis(AppSettings.lastAutobackupTs);
                String lastAutobackupKey = lastAutobackupCal.get(Calendar.DAY_OF_YEAR) + "-" + lastAutobackupCal.get(Calendar.YEAR);

                Calendar currCal = Calendar.getInstance();
                String currKey = currCal.get(Calendar.DAY_OF_YEAR) + "-" + currCal.get(Calendar.YEAR);

                if (lastAutobackupKey.equals(currKey)) {
                    // only one autobackup per day
                    return;
                }
            }

            // Only an empty string aborts here; a null account name passes this check.
            boolean accountNameInvalid = (AppSettings.accountName != null && AppSettings.accountName.equals(""));
            if(accountNameInvalid) return;


            // The upload runs on its own thread, so runAutoBackupIfDue and doWork return before it
            // finishes, and its errors are only printed.
            Thread t = new Thread() {
                public void run() {
                    super.run();

                    PowerManager.WakeLock wakeLock = null;
                    try {
                        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());

                        // skip if the database is unchanged since the last backup
                        String backupTitle = android.os.Build.MODEL + " - Auto Backup";
                        String diaryDbPath = DiaryUtils.getDiaryDatabasePath(context);
                        String curDbMd5 = BGService.fileMd5OrEmpty(diaryDbPath);
                        String lastBackupDbMd5 = AppSettings.lastBackupDbMd5;
                        if(curDbMd5.equals(lastBackupDbMd5)) {
                            return;
                        }

                        // Uploads the database file to the appdata space under backupTitle. A null
                        // result skips pruning and leaves the saved hash and timestamp unchanged,
                        // so the next due run tries again.
                        com.google.api.services.drive.model.File insertedFile = DriveApiREST.insertFile(null, DriveApiREST.getDriveService(context), "Auto Backup File", backupTitle, "appdata", "text/plain", diaryDbPath, null, wakeLock);

                        if (insertedFile != null) {
                            String newId = insertedFile.getId();
                            List list = listOtherBackups(context, newId);
                            // Keeps the last two entries of the list and deletes from the front.
                            // With 5 other backups, numFileToDel is 3, so indices 0 to 2 are
                            // deleted. With 8 others it is 6, but only indices 0 to 3 go this run
                            // and the rest go on later runs.
                            if (list != null && list.size() >= 2) {
                                int numFileToDel = list.size() - 2;

                                if (numFileToDel > 0) {
                                    for (int i = 0; i != numFileToDel; i++) {
                                        // delete at most four files per run
                                        if (i > 3) break;

                                        // Each deletion has its own try, so one failed delete does
                                        // not stop the others.
                                        try {
                                            com.google.api.services.drive.model.File file = (com.google.api.services.drive.model.File) list.get(i);
                                            long createTsL = file.getCreatedDate().getValue();

                                            Date createdDate = new Date(createTsL);
                                            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
                                            String createdDateDesc = DateUtils.formatDateTime(context, createdDate.getTime(), flags);

                                            DriveRESTBackupActivity.deleteDriveFile(context, file.getId());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            AppSettings.getInstance(context).setLastBackupDbMd5(curDbMd5);
                            AppSettings.getInstance(context).setLastAutobackupTs(System.currentTimeMillis());
                        }



                    } catch (Exception ex) {
                        ex.printStackTrace();
                        try {
                            if(wakeLock != null && wakeLock.isHeld()) wakeLock.release();
                        }
                        catch (Exception ex2){
                            ex2.printStackTrace();
                        }
                    }


                }
            };

            t.start();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns success whether or not a backup was attempted or finished. runAutoBackupIfDue
     * catches its own errors, and the upload continues on a separate thread. Nothing runs while
     * MainActivity.isActive is true.
     */
    @NonNull
    @Override
    public Result doWork() {
        try {
            if (!MainActivity.isActive) {
                try {
                    BackupWork.runAutoBackupIfDue(context);
                } catch (Exception ex) {

                }
            }

            // Indicate whether the work finished successfully with the Result
            return Result.success();

        } catch (Throwable throwable) {
            // report failure on any error
            Log.d("BackupWork", "Work Error", throwable);
            return Result.failure();
        }

    }

}
