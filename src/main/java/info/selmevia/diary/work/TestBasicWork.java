/*
 * Test worker that loads the app settings and then posts a backup notification with fixed text. It
 * returns success, or failure when getApplicationContext yields null.
 */
package info.selmevia.diary.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import info.selmevia.diary.AppSettings;
import info.selmevia.diary.DiaryUtils;

public class TestBasicWork extends Worker {

    public TestBasicWork(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Failure is reported only for a null application context. Exceptions from loading settings or
     * posting the notification are not caught here.
     */
    @NonNull
    @Override
    public Result doWork() {

        Context applicationContext = getApplicationContext();

        if (applicationContext != null) {

            AppSettings.getInstance(applicationContext).loadSettings();

            DiaryUtils.showBackupNotification(applicationContext, "TestWork doWork()");

            // Indicate whether the work finished successfully with the Result
            return Result.success();
        }

        // no application context available
        return Result.failure();
    }
}
