/*
 * Test worker that runs in the foreground for about six seconds, refreshing an ongoing
 * notification each second, and then posts a completion notification with the current time.
 * createForegroundInfo builds the notification on the "backup" channel with a Cancel action tied
 * to this work's id. doWork calls it once before its loop and again after each sleep.
 */
package info.selmevia.diary.work;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import info.selmevia.diary.R;
import info.selmevia.diary.DiaryUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TestLongRunningWork extends Worker {

    private static final String KEY_INPUT_URL = "KEY_INPUT_URL";
    private static final String KEY_OUTPUT_FILE_NAME = "KEY_OUTPUT_FILE_NAME";

    public TestLongRunningWork(
            @NonNull Context appContext,
            @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    /**
     * Every call uses the same fixed id, 1010101, so each update replaces one notification instead
     * of adding another. Channels are created first on API 26 and later, where posting needs an
     * existing channel. The cancel PendingIntent asks WorkManager to cancel this work by its id.
     */
    private ForegroundInfo createForegroundInfo( int progress) {

        Context appContext = getApplicationContext();

        String title = "TestLongRunningWork";

        PendingIntent intent = WorkManager.getInstance(appContext)
                .createCancelPendingIntent(getId());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DiaryUtils.createNotificationChannels(appContext);
        }

        Notification notification = new NotificationCompat.Builder(appContext, "backup")
                .setContentTitle(title)
                .setTicker(title)
                .setContentText("Progress: " + progress)
                .setSmallIcon(R.drawable.ic_work_notification)
                .setOngoing(true)
                // Add the cancel action to the notification which can
                // be used to cancel the worker
                .addAction(android.R.drawable.ic_delete, "Cancel", intent)
                .build();

        return new ForegroundInfo(1010101, notification);
    }

    @NonNull
    @Override
    public Result doWork() {

        Data input = getInputData();
        String imgUrl = input.getString(KEY_INPUT_URL);
        String imgName = input.getString(KEY_OUTPUT_FILE_NAME);

        setForegroundAsync(createForegroundInfo(0));

        // Sleeps six times for 1000 ms and updates with i = 0 through 5 after each sleep, so the
        // last progress shown is 5. An interrupt ends the loop early, but the completion
        // notification is still posted and success is returned.
        int i = 0;
        while (i != 6){
            try {
                Thread.sleep(1000);
                setForegroundAsync(createForegroundInfo(i));
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
            i++;
        }


        // Locale.US keeps the MM-dd HH:mm:ss text in Western digits whatever the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US);
        String timeDesc = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        DiaryUtils.showBackupNotification(getApplicationContext(), "TestLongRunningWork OK: " + timeDesc);

        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }
}
