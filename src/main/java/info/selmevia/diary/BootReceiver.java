/*
 * Runs on a received broadcast: without notification channel support it starts the background
 * service, otherwise it restarts backup scheduling; exceptions are ignored.
 */
package info.selmevia.diary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			if(!DiaryUtils.supportsNotificationChannels())
			{
				BGService.startBgService(context);
			}
			else
			{
				BGService.restartBackupScheduling(context);
			}
		}
		catch(Exception e)
		{
		}
	}
}
