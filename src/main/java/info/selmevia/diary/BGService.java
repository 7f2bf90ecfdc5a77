/*
 * A long-lived background service that keeps app-wide state going. onCreate stores the service in
 * the static appContext, loads settings, registers a receiver for screen on and off, refreshes the
 * reminder, reschedules the auto-backup job and refreshes the widgets. onDestroy unregisters the
 * receiver. Static helpers let other code start the service, reschedule backups and refresh
 * widgets.
 */
package info.selmevia.diary;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import com.safedk.android.utils.Logger;

public class BGService extends Service {

	/**
	 * A static context set in onCreate. It stays null until the service has been created, which is
	 * why onConfigurationChanged checks it.
	 */
	public static Context appContext;

	public boolean startedByUser = false;

	private IntentFilter screenOnFilter;
	private IntentFilter screenOffFilter;
	private ScreenReceiver screenReceiver;


    /**
     * Takes a file path and returns its MD5, or "" if hashing throws.
     */
    public static String fileMd5OrEmpty(String path) {
    	try {
    		return DiaryUtils.fileMd5(path);
    	} catch (Exception exp) {
    		exp.printStackTrace();
    		return "";
    	}
    }

    /**
     * Cancels every backup job before scheduling a fresh one, so repeated calls leave one schedule
     * rather than stacking jobs. rescheduleBackup below does the same steps.
     */
    public static void restartBackupScheduling(Context context) {
		if (context == null)
			return;

		DriveRESTBackupActivity.cancelAllBackupJob(context);
		DriveRESTBackupActivity.scheduleAutoBackupForAndroid5(context);
    }

    public static void rescheduleBackup(Context context) {
    	if (context == null)
    		return;

		DriveRESTBackupActivity.cancelAllBackupJob(context);
		DriveRESTBackupActivity.scheduleAutoBackupForAndroid5(context);
    }

    public static void startBgService(Context context) {
    	if (context == null)
    		return;

        Intent intent = new Intent();
    	intent.setClass(context, BGService.class);
		context.startService(intent);
    }

    public static void refreshWidgets(Context context) {
       	if (context == null)
    		return;
    	// Both widget updates share one try, so if the word count update throws, the life quality
    	// widget is not refreshed.
    	try {
    		WordcountWidget.sendUpdate(context);
            LifequalityWidget.requestUpdate(context);
        } catch (Exception exp) {
        	exp.printStackTrace();
        }
     }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Context context = BGService.appContext;
        if (context == null)
    		return;

    	BGService.refreshWidgets(context);
    }

    @Override
    public void onCreate () {
		super.onCreate();
        Log.d("mydiary", "***** RESTARTED BY SYSTEM ******");
        appContext = this;

		DiaryUtils.createNotificationChannels(this);

        AppSettings.getInstance(appContext).loadSettings();

        screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();

        // One receiver instance is registered under two filters, so it gets both screen-on and
        // screen-off broadcasts, and the single unregister call in onDestroy removes both.
        registerReceiver(screenReceiver, screenOnFilter);
        registerReceiver(screenReceiver, screenOffFilter);

       	DiaryUtils.refreshReminder(BGService.appContext);

        if (BGService.appContext != null) {
        	DriveRESTBackupActivity.cancelAllBackupJob(BGService.appContext);
        	DriveRESTBackupActivity.scheduleAutoBackupForAndroid5(BGService.appContext);
        }

        BGService.refreshWidgets(BGService.appContext);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
			}
			screenReceiver = null;
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
        	// With START_STICKY the system may restart the service and call this with a null
        	// intent, which is treated as not started by the user.
        	if (intent == null) {
        		startedByUser = false;
        	} else {
        		startedByUser = intent.getBooleanExtra("startbyuser", false);
        	}
        	if (startedByUser) {
        		Intent startIntent = new Intent();
        		startIntent.setClass(this, MainActivity.class);
        		// NEW_TASK is needed to start an activity from a service context. CLEAR_TOP brings
        		// an existing MainActivity forward rather than stacking a new one.
        		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivityFromService(BGService.this, startIntent);
        	}
		} catch (Exception exp) {
			exp.printStackTrace();
		}

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
	}


	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is used only through startService.
		return null;
	}

	public static void startActivityFromService(Service service, final Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Service;->startActivity(Landroid/content/Intent;)V");
		// A null intent is ignored after the log line.
		if (null == intent)
			return;

		service.startActivity(intent);
	}
}
