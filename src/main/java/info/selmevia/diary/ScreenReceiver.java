/*
 * On each broadcast it receives, this reloads settings and schedules the reminder alarm with the
 * reminder flag as its first argument. On Android versions without notification channels, it
 * starts the background service when auto-backup is both on and bought. With the lock pattern
 * enabled, it clears the unlocked state and either finishes the tracked activity (Android 13+) or
 * moves the app to the back. It then refreshes widgets and, on screen-on only, runs auto-backup.
 */
package info.selmevia.diary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.lock.AppLockManager;

public class ScreenReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppSettings.getInstance(context).loadSettings();
		if (AppSettings.alarmReminder)
			DiaryUtils.scheduleReminderAlarm(context, true, false);
		else
			DiaryUtils.scheduleReminderAlarm(context, false, false);

		if (DiaryUtils.supportsNotificationChannels() == false)	{
			if (AppSettings.autoBackup == true && AppSettings.buyAutobackup == true)
				BGService.startBgService(context);
		}

		AppLockManager.unlocked = false;
		if (AppSettings.useLockPattern == true)
		{
			if (DiaryUtils.isAndroid13OrLater() == true) {
				try {
					App app = (App) context.getApplicationContext();
					Activity currentActivity = app.getCurrentActivity();
					if (currentActivity != null) {
						currentActivity.finish();
						app.setCurrentActivity(null);
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			else {
				DiaryUtils.moveAppToBack(context);
			}
		}

		BGService.refreshWidgets(context);
		String action = intent.getAction();
		if (action != null && action.equals(Intent.ACTION_SCREEN_ON) ) {
			AutoBackupJobService_android5.runAutoBackup(context);
		}

		System.gc();
	}
}
