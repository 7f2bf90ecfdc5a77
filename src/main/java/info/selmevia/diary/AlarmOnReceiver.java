package info.selmevia.diary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The daily reminder alarm: shows the reminder notification (DiaryUtils skips it on a day that
 * already has an entry) and, as each alarm fires once, sets the alarm for the next day.
 */
public class AlarmOnReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppSettings.getInstance(context).loadSettings();
        DiaryUtils.showReminderNotification(context);
        if (AppSettings.alarmReminder) {
            DiaryUtils.scheduleReminderAlarm(context, true, true);
        }
    }
}
