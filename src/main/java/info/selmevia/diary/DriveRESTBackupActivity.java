/*
 * Backs up the local diary database to the Google Drive app-data folder, lists the backups stored
 * there, and restores or deletes a chosen one. Network work runs on plain worker threads that post
 * integer codes to mHandler, and mHandler updates the list, dialogs and buttons on the main
 * thread. A restore runs as a DownloadFileTask that writes to a temp file and then copies it over
 * the database path. The bBusy flag, set only by refreshPanel, gates the buttons, row menus and
 * popup actions. The user counts as connected only when the saved account name matches the last
 * signed-in Google account and that account holds the appdata scope.
 */
package info.selmevia.diary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.safedk.android.utils.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DriveRESTBackupActivity 
extends AppCompatActivity
{
	/**
	 * Alias of the activity itself; worker threads, the adapter and dialogs use it for settings,
	 * strings and building the Drive service.
	 */
	private Context ctx = this;
	
	private ListView lvFile;
	private TextView tvAccountName;
	private ImageView ivAccountName;
	private Button btnSign;
	private SwitchCompat autobackupSwitch;
	private MenuItem miAutoBackup;
	private TextView emptyView;
	private Button btnDriveBackup;
	private Button btnDeleteAll;
	
	private GoogleSignInClient mGoogleSignInClient;
	
	/**
	 * Replaced whole by loadFileListThread on a worker thread and read by mHandler on the main
	 * thread; doSignin empties it. It stays null until the first listing or sign-in.
	 */
	private List<File> mainFileList; 
	
	private ProgressDialog progress;
	private ProgressDialog uploadProgressDialog;
	
	/**
	 * The one id used for the periodic auto-backup job, so scheduling again replaces the job with
	 * that id rather than adding a second.
	 */
	private static final int JOB_ID = 1001;
	
	private ProgressDialog downloadProgressDialog;
	/**
	 * Set in onCreate by initDownloadFile to download.tmp under the storage root's diary-data
	 * folder; a download lands here before it is copied over the database.
	 */
	public String downloadTempFile = null;
	/**
	 * Chunk size, in bytes, for each read in the download loop.
	 */
	public static final int BUFFER_SIZE = 4096;

	private static final int REQUEST_GOOGLE_PLAY_SERVICE_WARNING = 0;
	private static final int RESOLVE_CONNECTION_REQUEST_CODE = 2;
	private static final int REQUEST_CODE_PICK_ACCOUNT = 9999;
	private static final int REQUEST_GOOGLE_ERROR_DIALOG = 9998;
	private static final int REQUEST_AUTHORIZE_DRIVE = 9997;
	public static final int REQUEST_UPGRADE = 10001;
    /**
     * Only the appdata scope is asked for, so Drive calls reach the app's own hidden folder. The
     * same scope is requested at sign-in and checked by isConnected and pickAccountAppFolder.
     */
    private static Scope SCOPE_DRIVE = new Scope("https://www.googleapis.com/auth/drive.appdata");
    
    private FileListAdapter listAdapter;
    private PowerManager.WakeLock wakeLock;
    /**
     * True while an upload, download, delete or listing is under way. Button handlers, the popup
     * menu and the adapter's row menus all check it before acting.
     */
    private boolean bBusy = false;
    /**
     * One Calendar reused by getFullYear instead of creating one per call.
     */
    private Calendar calTemp = Calendar.getInstance();
    private int thisYear = Calendar.getInstance().get(Calendar.YEAR);
    
    /**
     * Never reassigned in this class, so for a signed-in account showConnectedAccount always shows
     * the switch and hides the sign button.
     */
    private boolean bAndroid5Later = true;
    
	/**
	 * Codes that worker threads post to mHandler, so that the view changes they lead to run on the
	 * main thread.
	 */
	private static final int HANDLE_LIST_FINISH = 0;
	private static final int HANDLE_LIST_ERROR_FINISH = 1;
	private static final int HANDLE_FILE_LIST_REFRESH = 2;
	private static final int HANDLE_FILE_UPLOAD_ERROR = 3;
	private static final int HANDLE_DRIVE_DOWNLOAD_REQUEST = 4;
	
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * can touch views that the worker threads must not.
     */
    public final Handler mHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            
            // A listing has ended, or doSignin posted an empty list. The offline test runs first,
            // so a list loaded earlier still shows, next to the no-internet text, with backup
            // disabled. When online and the list is non-null, a fresh adapter replaces the old one
            // and the panel turns idle.
            if(msg.what == HANDLE_LIST_FINISH)
            {
            	if (ctx != null)
            	{
            		if (!DiaryUtils.isNetworkAvailable(ctx))
            		{
            			listAdapter = new FileListAdapter(ctx, 0, mainFileList);
            			lvFile.setAdapter(listAdapter);
            			
                		hideLoading();
                		refreshPanel(true);
                		emptyView.setText(getString(R.string.cannot_connect_internet));
                		
                		Snackbar.make(findViewById(android.R.id.content), getString(R.string.cannot_connect_internet), Snackbar.LENGTH_LONG).show();
                		
                		btnDriveBackup.setEnabled(false);
            		}
            		else if(mainFileList != null)
                	{
            			listAdapter = new FileListAdapter(ctx, 0, mainFileList);
                		lvFile.setAdapter(listAdapter);
                		
                		hideLoading();
                		refreshPanel(true);
                		emptyView.setText(getString(R.string.empty_drive_list));
                		
                		btnDriveBackup.setEnabled(true);
                	}
            	}
            }
        	else if(msg.what == HANDLE_LIST_ERROR_FINISH)
        	{
    			hideLoading();
        		refreshPanel(true);
        		
        		if (btnSign != null)
        			btnSign.performClick();
        	}
        	else if(msg.what == HANDLE_FILE_LIST_REFRESH)
        	{
        		loadAppFileList();
        		hideLoading();
        	}
        	else if(msg.what == HANDLE_FILE_UPLOAD_ERROR)
        	{
        		hideLoading();
    			refreshPanel(true);
        	}
        	else if(msg.what == HANDLE_DRIVE_DOWNLOAD_REQUEST)
        	{
        		File file = (File)msg.obj;
        		doDownloadAsync(file);
        	}
        }
    };
    
    /**
     * Every check must pass. The saved name must be non-empty. The last signed-in account must
     * exist, and its email must equal the saved name. That account must also hold SCOPE_DRIVE. For
     * example, a saved "a@x" against a signed-in "b@x" returns false, and any exception also ends
     * in false.
     */
    private boolean isConnected()
    {
    	String accountName = AppSettings.getInstance(ctx).getAccountName();
    	
    	if (accountName == null)
    		return false;
    	if (accountName.equals(""))
    		return false;
    	
    	try
    	{
    		// Reads the cached last sign-in on the device and makes no network call.
    		GoogleSignInAccount googleAcct = GoogleSignIn.getLastSignedInAccount(this);
    		if (googleAcct != null)
    		{
	    		String actName = googleAcct.getEmail();
	    		if(actName != null)
	    		{
	    			if (actName.equals(accountName))
	    			{
	    				return GoogleSignIn.hasPermissions(googleAcct, SCOPE_DRIVE);
	    			}
	    		}
    		}
    	}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    	
    	return false;
    }
	
    /**
     * Called after the backup button has set the panel busy. When not connected, only a snackbar
     * is shown.
     */
    private void backupFileToDrive()
    {
    	if (isConnected())
    	{
    		showLoading();
    		uploadFileToDriveThread();
    	}
    	else
    	{
    		Snackbar.make(findViewById(android.R.id.content), getString(R.string.not_connected), Snackbar.LENGTH_LONG).show();
    	}
    }
	
    /**
     * Absolute path of the app database named "diary". The same path is read for upload and
     * overwritten by a restore.
     */
    private String getBackupFileName(Context ctx)
    {
    	return ctx.getDatabasePath("diary").getAbsolutePath();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        DiaryUtils.applyActionBarTheme(ctx, this);
        // Canceled by default; onPostExecute switches it to OK only after a downloaded backup has
        // been copied over the database.
        setResult(Activity.RESULT_CANCELED);
        // Must run before any download, because DownloadFileTask writes to the path it sets.
        initDownloadFile();
        
        changeAppearance();
        
        // Runs after changeAppearance because it may call refreshPanel and doSignOut, which use
        // the views bound there.
        checkGooglePlayServiceAndInit();
    }
    
    /**
     * Inflates the layout, binds views and listeners, then ends with refreshPanel(false), so both
     * buttons start disabled until a listing finishes.
     */
    private void changeAppearance()
    {
    	this.setTitle(ctx.getString(R.string.cloud_backup));
    	
    	this.setContentView(R.layout.activity_drive_backup);
    	
    	lvFile = (ListView) this.findViewById(R.id.lvFile);
        // A row tap opens the same popup as tapping the row's menu icon. getView stores the row's
        // File in the icon's tag, and a null tag means there is nothing to act on.
        lvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      	  @Override
      	  public void onItemClick(AdapterView<?> parent, final View view,
      	      int position, long id) 
      	  {
          	try
          	{
              	ImageView ivMenu = (ImageView)view.findViewById(R.id.ivMenu);
      			
              	if (ivMenu != null)
      			{
      				if (ivMenu.getTag() != null)
      				{
      					showPopUp(ivMenu);
      				}
      			}
          	}
          	catch(Exception e)
          	{
          		e.printStackTrace();
          	}
      	  }

      	});
        
        tvAccountName = (TextView)this.findViewById(R.id.tvAccountName);
        ivAccountName = (ImageView)this.findViewById(R.id.ivAccountName);
        btnSign = (Button)this.findViewById(R.id.btnSign);
        emptyView = (TextView)this.findViewById(R.id.emptyView);
        // The list shows emptyView when it has no rows; mHandler swaps its text between the
        // no-internet message and the empty-list message.
        lvFile.setEmptyView(emptyView);
        autobackupSwitch = (SwitchCompat) this.findViewById(R.id.autobackupSwitch);
        
		showConnectedAccount();
		// With the purchase made, the choice is saved and BGService reschedules. Without it, the
		// switch is forced back off. That setChecked(false) fires this listener again with
		// isChecked false, which returns without a dialog. So the purchase offer appears once,
		// only when the user turned the switch on.
		autobackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			  @Override
			  public void onCheckedChanged(CompoundButton buttonView,
					  boolean isChecked) 
			  {
				  if (AppSettings.buyAutobackup)
				  {
						String accountName = AppSettings.getInstance(ctx).getAccountName();
						AppSettings.getInstance(ctx).setAutoBackup(isChecked);
						BGService.rescheduleBackup(ctx);
						refreshAutobackupStatusMenu();
						
						if (accountName != null && !accountName.equals(""))
						{
							if (isChecked)
								Snackbar.make(findViewById(android.R.id.content), getString(R.string.autobackup_enabled), Snackbar.LENGTH_LONG).show();
							else
								Snackbar.make(findViewById(android.R.id.content), getString(R.string.autobackup_disabled), Snackbar.LENGTH_LONG).show();
						}
				  }
				  else
				  {
					  // Reverting here keeps the switch from showing auto-backup as on while it
					  // has not been bought.
					  autobackupSwitch.setChecked(false);
					  if (isChecked)
						  showBuyAutobackupDialog();
				  }
			  }
			});
        
        btnDriveBackup = (Button)this.findViewById(R.id.btnDriveBackup);
        // Ignored while busy; otherwise the panel is marked busy before backupFileToDrive runs.
        btnDriveBackup.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if (!bBusy)
				{
					refreshPanel(false);
					backupFileToDrive();
				}
			}
        	
        });
        
        btnDeleteAll = (Button)this.findViewById(R.id.btnDeleteAll);
        btnDeleteAll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if (!bBusy)
				{
					refreshPanel(true);
				}
			}
        	
        });
        
        refreshPanel(false);
    }

	/**
	 * If Play services are missing or outdated, the panel stays busy and the system error dialog
	 * is shown. Otherwise a connected account loads the list at once, and any other state clears
	 * the saved account and starts sign-in.
	 */
	private void checkGooglePlayServiceAndInit() 
	{
    	GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
    	int result = googleAPI.isGooglePlayServicesAvailable(this);
    	if (result != ConnectionResult.SUCCESS) 
    	{
    		// Leaves both buttons disabled, because nothing Drive-related can run without Play
    		// services.
    		refreshPanel(false);
    		try
    		{
    			googleAPI.getErrorDialog(this, result, REQUEST_GOOGLE_PLAY_SERVICE_WARNING).show();
    		}
    		catch(Exception ex)
    		{
    		}
    		return;
    	}
    	else
    	{
    		try
    		{
    			if (isConnected())
    			{
    				doMainLogic();
    			}
    			else
    			{
    				doSignOut();
    				pickUserAccount();
    			}
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
    	}
    }
    
    /**
     * Empties the stored hash of the last uploaded database and resets the last auto-backup time
     * to 0. It is called before a Drive delete and before a restore.
     */
    private void clearUploadHash()
    {
		AppSettings.getInstance(this).setLastBackupDbMd5("");
		AppSettings.getInstance(this).setLastAutobackupTs(0);
    }
    
	/**
	 * Shows loading, marks the panel busy and clears the upload hash on the main thread, then
	 * deletes by id on a worker thread. On success, or on a 404 because the file is already gone,
	 * it lists the files again, and HANDLE_LIST_FINISH from that listing turns the panel idle.
	 * Other failures post HANDLE_FILE_UPLOAD_ERROR.
	 */
	public void deleteDriveFileThread(final String fileId)
	{
		showLoading();
		refreshPanel(false);
		clearUploadHash();
    	new Thread()
    	{
    		public void run()
    		{
    			super.run();
    			
    	    	// Test and work both happen inside the thread, after the loading dialog is already
    	    	// showing.
    	    	if (fileId != null)
    	    	{
    		    	try 
    		    	{
						Drive service = DriveApiREST.getDriveService(ctx);
						
    		    		if (service != null)
    		    		{
        	    			service.files().delete(fileId).execute();
    		    			Log.d("mydiary", "Delete Id:" + fileId);
    		    		
    		    			loadFileListThread();
    		    		}
					} 
    		    	catch (GoogleJsonResponseException ge)
    		    	{
    		    		// 404 means the file no longer exists, so the list is reloaded to drop it
    		    		// instead of reporting an error.
    		    		if (ge.getStatusCode() == 404)
    		    		{
    		    			ge.printStackTrace();
    		    			
    		    			loadFileListThread();
    		    		}
    		    		else
    		    		{
    		    			// Despite its name, this message only hides the loading and sets the panel idle.
    		    			mHandler.sendEmptyMessage(HANDLE_FILE_UPLOAD_ERROR);
    		    		}
    		    	}
    		    	catch (IOException e) 
    		    	{
						e.printStackTrace();
						mHandler.sendEmptyMessage(HANDLE_FILE_UPLOAD_ERROR);
					} 
    	    	}
    		}
    	}.start();
	}
	
	/**
	 * Same delete without any UI, done on the calling thread. Android forbids network calls on the
	 * main thread, so callers need a background thread. Only 404 and IO errors are caught, and
	 * both are just printed.
	 */
	public static void deleteDriveFile(final Context ctx, final String fileId)
	{
    	if (ctx != null && fileId != null)
    	{
	    	try 
	    	{
				Drive service = DriveApiREST.getDriveService(ctx);
				
	    		if (service != null)
	    		{
    	    			service.files().delete(fileId).execute();
	    		}
			} 
	    	catch (GoogleJsonResponseException ge)
	    	{
	    		if (ge.getStatusCode() == 404)
	    		{
	    			ge.printStackTrace();
	    		}
	    	}
	    	catch (IOException e) 
	    	{
				e.printStackTrace();
			} 
    	}
	}
    
	/**
	 * Deletes download.tmp if present. It runs before each download so old bytes can't be left
	 * behind, and again after the copy.
	 */
	private void deleteTempFile()
	{
		try
		{
			if (DiaryUtils.isExistingFile(downloadTempFile))
			{
				java.io.File tempFile = new java.io.File(downloadTempFile);
				tempFile.delete();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
    /**
     * Does nothing without a saved account name; otherwise it refreshes the account header and
     * starts a listing.
     */
    private void doMainLogic()
    {
    	try
    	{
    		if (ctx != null)
    		{
    			String account = AppSettings.getInstance(ctx).getAccountName();
    			if (account == null)
    				return;
    			if (account.equals(""))
    				return;
    			
    			showConnectedAccount();
    			
    			loadAppFileList();
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Clears the saved account and resets the header to the signed-out state. The Google client is
     * signed out only when the static account name is non-empty.
     */
    private void doSignOut()
    {
    	if (ctx != null)
    	{
	    	// The client is rebuilt with the same options as at sign-in before signOut is called
	    	// on it.
	    	if (!AppSettings.accountName.equals(""))
	    	{
	    		// Configure sign-in to request the user's ID, email address, and basic
	    		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
	    		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
	    		        .requestScopes(SCOPE_DRIVE)
	    		        .requestEmail()
	    		        .build();
	
	    		// Build a GoogleSignInClient with the options specified by gso.
	    		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
	    		
	    		mGoogleSignInClient.signOut();
	    	}
	    	// An empty name makes isConnected false, so refreshPanel keeps both buttons disabled
	    	// from here on.
	    	AppSettings.getInstance(ctx).setAccountName("");
	    	btnSign.setText(ctx.getString(R.string.sign_in));
	    	tvAccountName.setText(" - ");
			autobackupSwitch.setVisibility(View.GONE);
			btnSign.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Empties the list and posts HANDLE_LIST_FINISH so the UI shows no rows. It then resets the
     * header, clears the upload hash and auto-backup time, and starts account picking.
     */
    private void doSignin()
    {
    	if (mainFileList != null)
    		mainFileList.clear();
    	else
    		mainFileList = new ArrayList<File>();
    	// mHandler is final and set at construction, so this check always passes.
    	if (mHandler != null)
    		mHandler.sendEmptyMessage(HANDLE_LIST_FINISH);
    	btnSign.setText(ctx.getString(R.string.sign_in));
    	tvAccountName.setText(" - ");
    	autobackupSwitch.setVisibility(View.GONE);
    	btnSign.setVisibility(View.VISIBLE);
		AppSettings.getInstance(ctx).setLastBackupDbMd5("");
		AppSettings.getInstance(ctx).setLastAutobackupTs(0);
    				
    	// The new account arrives later in onActivityResult, which loads the list.
    	pickUserAccount();
    }
    
    /**
     * Runs on the restore worker thread. A file with a download URL and a service is handed to the
     * main thread as HANDLE_DRIVE_DOWNLOAD_REQUEST. A file with an empty or null URL posts
     * nothing.
     */
    private void downloadFile(Drive service, File file)
    {
		if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0)
		{
			if (service != null)
			{
				Message msg = new Message();
				msg.what = HANDLE_DRIVE_DOWNLOAD_REQUEST;
				msg.obj = file;
				mHandler.sendMessage(msg);
			}
			else
			{
				hideLoading();
			}
		}
    }
    
    /**
     * JobScheduler.cancelAll drops every job the app has scheduled, not only JOB_ID. Errors are
     * printed and ignored.
     */
    public static void cancelAllBackupJob(Context context)
    {
    	if (context != null)
    	{
    		try 
    		{
    			JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
    			// Done before scheduleAutoBackupLogic schedules again, so the toggled setting
    			// never leaves an older job running beside the new one.
    			jobScheduler.cancelAll();
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
    	}
    }
    
	/**
	 * Schedules the periodic job only when auto-backup is both turned on and bought. The job runs
	 * on any network, idle or not, charging or not. setPersisted keeps it across device restarts.
	 */
	public static void scheduleAutoBackupForAndroid5(Context context)
	{
		try
		{
	        // Settings are reloaded first so the static flags checked next reflect what was last
	        // saved.
	        AppSettings.getInstance(context).loadSettings();
	        
    		if (context != null && AppSettings.autoBackup && AppSettings.buyAutobackup)
    		{
     	   ComponentName serviceName = new ComponentName(context, AutoBackupJobService_android5.class);
     	   JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceName);
     	   builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); //any internet network connection
     	   builder.setRequiresDeviceIdle(false); // device need not be idle
     	   builder.setRequiresCharging(false); // we don't care if the device is charging or not
     	   builder.setPersisted(true);
     	   
	     	   // 180 minutes, which is 10,800,000 ms.
	     	   long minutes = 3 * 60; // 3 hours
	     	   long intervalMillis = TimeUnit.MINUTES.toMillis(minutes);
	  		
	     	   if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) 
	     	   {
		     	   // interval plus a 15 minute flex window at the end of each period
	        	   long windowMinutes = 15; // 15 minutes
	     
		     	   // Android N and later take a 15-minute (900,000 ms) flex window, so the job may
		     	   // run in the last 15 minutes of each 3-hour period. Earlier versions get the
		     	   // plain interval.
		     	   builder.setPeriodic(intervalMillis, TimeUnit.MINUTES.toMillis(windowMinutes));   
     	   
		     	} else 
	     	    {
		     		builder.setPeriodic(intervalMillis);
	     	    }
     	   
     	JobScheduler jobScheduler =  (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
    		}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	 }
    
    /**
     * Shows the connecting dialog, then lists on a worker thread; the result arrives as a handler
     * message.
     */
    private void loadAppFileList()
    {
    	showLoading();
    	loadFileListThread();	   
    }
    
	/**
	 * Replaces mainFileList from Drive on a worker thread and logs each title and description. It
	 * posts HANDLE_LIST_FINISH on success, even when the result is null, and
	 * HANDLE_LIST_ERROR_FINISH on any exception.
	 */
	private void loadFileListThread()
	{
		new Thread()
		{
			public void run()
			{
				super.run();
				
				try
				{
					Drive service = DriveApiREST.getDriveService(ctx);
		            // The list is assigned before the handler message is posted, so handleMessage
		            // sees the new list.
		            mainFileList = DriveApiREST.retrieveAllFiles(service);
		            
		            if (mainFileList != null)
		            {
			            Log.d("diary", "List size: " + mainFileList.size());
			            for (int i=0;i < mainFileList.size();i++)
			            {
			            	File f = mainFileList.get(i);
			            	Log.d("diary", "File: " + f.getTitle() + " - " +  f.getDescription());
			            }
		            }

		            mHandler.sendEmptyMessage(HANDLE_LIST_FINISH);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					// Any failure here, including a missing service, takes the error path, which
					// restarts sign-in.
					mHandler.sendEmptyMessage(HANDLE_LIST_ERROR_FINISH);
				}
			}
		}.start();
	}
	
	private Drive getDriveService(GoogleAccountCredential credential) 
	{
	    return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
	        .build();
	}
	
	/**
	 * Dismisses each of the three progress dialogs that has been created, so callers don't need to
	 * know which one is showing.
	 */
	private void hideLoading()
	{
		if (progress != null)
			progress.dismiss();
		if (uploadProgressDialog != null)
			uploadProgressDialog.dismiss();
		
		if (downloadProgressDialog != null)
			downloadProgressDialog.dismiss();

	}
	
	/**
	 * Builds the temp download path. mkdir creates one level only, so the storage root must
	 * already exist.
	 */
	private void initDownloadFile()
	{
		java.io.File dir = new java.io.File(DiaryUtils.getStorageRoot(this).getAbsolutePath() + "/diary-data");
		// Does nothing when the folder already exists.
		if (dir.exists()==false) 
			dir.mkdir();
		downloadTempFile = DiaryUtils.getStorageRoot(this).getAbsolutePath() + "/diary-data/download.tmp";
	}
	
	/**
	 * Downloads one Drive File into downloadTempFile. Progress is a percent from 0 to 100. The
	 * result is null on success or the exception text on failure.
	 */
	private class DownloadFileTask extends AsyncTask<File, Integer, String> 
	{
		private Context context;
		private PowerManager.WakeLock wakeLock;
		
	    public DownloadFileTask(Context context) 
	    {
	        this.context = context;
	    }
	    
		/**
		 * Fetches the download URL through the Drive client's own request factory, so the request
		 * carries the signed-in credentials. It streams the body into the temp file in 4096-byte
		 * chunks. For example, a 10,000-byte file reports 40 after the first chunk, since 4096 /
		 * 10000 * 100 = 40.96 is truncated.
		 */
		protected String doInBackground(File... files) 
		{
				AbstractGoogleClient client = DriveApiREST.getDriveService(context);
				String errStr = null;
				if (client != null) 
				{
					try 
					{
						// Clears any leftover temp file before writing a new one.
						deleteTempFile();
						GenericUrl g = new GenericUrl(files[0].getDownloadUrl());
						com.google.api.client.http.HttpRequestFactory requestFactory = client.getRequestFactory();
						com.google.api.client.http.HttpRequest request = requestFactory.buildGetRequest(g);
						HttpResponse response = request.execute();
						// Size from the Drive metadata, the denominator for the percent.
						long fileSize = files[0].getFileSize();
						InputStream is = response.getContent();

						FileOutputStream fos = new FileOutputStream(downloadTempFile, false);
						byte[] buff = new byte[BUFFER_SIZE];
						int len = 0;
						int read = 0;

						// read returns -1 at the end of the stream, which ends the loop.
						while ((len = is.read(buff)) > 0) 
						{
							// cancel(true) from the dialog's cancel listener sets this flag, and
							// the loop stops at its next chunk.
							if (isCancelled()) 
							{
								break;
							}

							read += len;
							fos.write(buff, 0, len);
							
						    // publishing the progress....
						    int progress = (int)((float)read / fileSize * 100);
						    // With fileSize 0 the division gives a meaningless value, so 0 is
						    // published instead.
						    publishProgress(fileSize == 0 ? 0 : progress);
						}

						// Flushing before close makes sure every written byte is in the temp file
						// before onPostExecute copies it.
						fos.flush();
						fos.close();
						is.close();

					} 
					catch (FileNotFoundException e) 
					{
						e.printStackTrace();
						errStr = e.toString();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
						errStr = e.toString();
					}
				}
				return errStr;
		}

		/**
		 * Runs on the main thread inside execute(), before doInBackground starts. It shows the
		 * dialog that doDownloadAsync built and marks the panel busy so no other action can start.
		 */
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			// take CPU lock to prevent CPU from going off if the user 
	        // presses the power button during download
	        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        // The partial wake lock is held from here until onPostExecute or onCancelled releases it.
	        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
	             getClass().getName());
	        wakeLock.acquire();
	        
	        // The dialog must already exist; doDownloadAsync creates it just before execute.
	        downloadProgressDialog.show();
	        
			refreshPanel(false);
		}
		

		/**
		 * Runs on the main thread for each publishProgress call.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) 
		{
		     super.onProgressUpdate(progress);
		     // if we get here, length is known, now set indeterminate to false
		     downloadProgressDialog.setIndeterminate(false);
		     // The scale is set to 100 because doInBackground publishes percents.
		     downloadProgressDialog.setMax(100);
		     downloadProgressDialog.setProgress(progress[0]);
		}
		
		/**
		 * Runs on the main thread after a download that was not canceled. On failure it only
		 * reports the error text. On success it copies the temp file over the database path and
		 * sets RESULT_OK so the calling screen can tell the data was replaced. It then deletes the
		 * temp file and turns the panel idle.
		 */
		@Override
		protected void onPostExecute(String result) 
		{
			wakeLock.release();
			downloadProgressDialog.dismiss();
			
			if (result != null) 
			{
				Snackbar.make(findViewById(android.R.id.content), getString(R.string.download_error) + " " + result, Snackbar.LENGTH_LONG).show();
			}
			else
			{
				// Target is the live database file, the same one an upload reads.
				String backupFileName = getBackupFileName(ctx);
				if (DiaryUtils.isExistingFile(downloadTempFile))
				{
					try 
					{
						DiaryUtils.copyFile(downloadTempFile, backupFileName);
						// Set only once the copy has succeeded.
						setResult(Activity.RESULT_OK);
						Snackbar.make(findViewById(android.R.id.content), getString(R.string.restoring_file_complete), Snackbar.LENGTH_LONG).show();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
						
						Snackbar.make(findViewById(android.R.id.content), getString(R.string.restoring_file_error), Snackbar.LENGTH_LONG).show();
					}
	
					deleteTempFile();
				}
			}
			
			// Panel back to idle first, then all dialogs dismissed.
			refreshPanel(true);
			hideLoading();
		}
		
		/**
		 * A cancelled download ends here instead of in onPostExecute. The cancel listener has
		 * already hidden the dialogs.
		 */
		@Override
		protected void onCancelled() 
		{
			wakeLock.release();
			refreshPanel(true);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The auto-backup action stays hidden, so the switch is the visible control.
	 * onOptionsItemSelected still handles the item.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.drive_backup, menu);
		miAutoBackup = menu.findItem(R.id.action_autobacup);
		// Kept in miAutoBackup so refreshAutobackupStatusMenu can change its icon later.
		miAutoBackup.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // The info action opens the help dialog.
	    if( item.getItemId() == R.id.action_info) 
	    {
	    	showBackupHelpDialog();
	    }
		else if( item.getItemId() == R.id.action_autobacup) 
		{
			scheduleAutoBackupLogic();
		}
	    
		return super.onOptionsItemSelected(item);
	}

	
    /**
     * Flips the auto-backup setting, cancels all jobs, and schedules again only when the setting
     * is now on. scheduleAutoBackupForAndroid5 also requires the purchase.
     */
    private void scheduleAutoBackupLogic()
    {
        AppSettings.getInstance(this).setAutoBackup(!AppSettings.autoBackup);

        // Cancelling first means turning the setting off leaves no job behind.
        cancelAllBackupJob(this);
    	if(AppSettings.autoBackup)
    	{
        	scheduleAutoBackupForAndroid5(this);
    	}
    	
    	refreshAutobackupStatusMenu();
        // If the switch state changes here, setChecked fires the switch listener, which saves the
        // setting again and reschedules through BGService.
        refreshSwitch();
    }
    
    /**
     * miAutoBackup stays null until the options menu is created, so calls before that do nothing.
     */
    private void refreshAutobackupStatusMenu()
    {
    	if (miAutoBackup != null)
    	{
	        if (AppSettings.autoBackup)
	        {
	        	miAutoBackup.setIcon(R.drawable.ic_action_autobackup_enabled);
	        }
	        else
	        {
	        	miAutoBackup.setIcon(R.drawable.ic_action_autobackup_disabled);
	        }
    	}
    }
    
    private void refreshSwitch()
    {
    	if (autobackupSwitch != null)
	        autobackupSwitch.setChecked(AppSettings.autoBackup);
    }
	
	/**
	 * If the last signed-in account lacks the appdata scope and no account is signed in at all, it
	 * launches Google sign-in, asking for that scope and the email. The result returns to
	 * onActivityResult under REQUEST_AUTHORIZE_DRIVE. If the scope is already held and an account
	 * name is saved, it goes straight to loading the list.
	 */
	private void pickAccountAppFolder()
	{
		// Specify which resources we need AppFolder access
		GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this);
		if (!GoogleSignIn.hasPermissions(lastSignedInAccount, SCOPE_DRIVE))
		{
			// Configure sign-in to request the user's ID, email address, and basic
			// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			        .requestScopes(SCOPE_DRIVE)
			        .requestEmail()
			        .build();

			// Build a GoogleSignInClient with the options specified by gso.
			mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

			// Check for existing Google Sign In account, if the user is already signed in
			// the GoogleSignInAccount will be non-null.
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
			// The sign-in screen is launched only in this case.
			if (account == null)
			{
				Intent signInIntent = mGoogleSignInClient.getSignInIntent();
				safedkStartActivityForResult(this, signInIntent, REQUEST_AUTHORIZE_DRIVE);
            }
		}
		else
		{
			// Otherwise, we're signed in!
			String email = AppSettings.accountName;
			if (email != null && !email.equals(""))
			{
				doMainLogic();
			}
		}
	}
	
	/**
	 * Checks Play services again before sign-in and shows the system error dialog if they can't be
	 * used. Every exception, including a missing sign-in activity, is swallowed.
	 */
	private void pickUserAccount() 
	{
		try
		{
			GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
	    	int result = googleAPI.isGooglePlayServicesAvailable(this);
	    	// Only SUCCESS moves on to sign-in.
	    	if (result == ConnectionResult.SUCCESS) 
	    	{
	    		pickAccountAppFolder();
	    	}
	    	else
	    	{
	    		googleAPI.getErrorDialog(this, result, REQUEST_GOOGLE_ERROR_DIALOG).show();
	    	}
		}
		catch(ActivityNotFoundException ex)
		{
		}
		catch(Exception ex)
		{
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
    	refreshAutobackupStatusMenu();
    	return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Sets a shared flag on MainActivity while this screen is in the foreground.
	 */
	@Override
	protected void onResume() 
	{
		MainActivity.subActivityShowing = true; 
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		// Cleared before the superclass pause, the mirror of onResume.
		MainActivity.subActivityShowing = false; 
		super.onPause();
	}
	
	/**
	 * Only a successful sign-in result is handled; a canceled one leaves the signed-out state set
	 * before sign-in began. The account's email is saved as the account name so isConnected can
	 * match it, and then the list is loaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    if (requestCode == REQUEST_AUTHORIZE_DRIVE &&
	            resultCode == Activity.RESULT_OK) 
	    {
	        // Handle the result from the sign-in Intent.
	        GoogleSignInAccount result = GoogleSignIn.getLastSignedInAccount(this);
	        if (result != null) 
	        {
				String email = result.getEmail();
	        	if (email != null && !email.equals(""))
	        	{
	        		// An empty or null email is not saved. doMainLogic then finds no account name
	        		// and does nothing.
	        		AppSettings.getInstance(this).setAccountName(result.getEmail());
	        	}
	        	doMainLogic();
	        }
	    }
	}
	
	@Override
	protected void onDestroy() 
	{

		super.onDestroy();
	}
	
	/**
	 * Reuses one dialog for the whole activity. It can't be canceled, so the user can't dismiss it
	 * while a network step runs.
	 */
	private void showLoading()
	{
		if (progress == null)
			progress = new ProgressDialog(this);

		progress.setMessage(ctx.getString(R.string.connecting));
		// Cancellation is disabled so the dialog stays until hideLoading.
		progress.setCancelable(false);
		progress.show();
	}
	
	/**
	 * Creates a new cancelable upload dialog but does not show it here. On a worker thread it
	 * hashes the database and makes a partial wake lock, handing both the dialog and the lock to
	 * DriveApiREST.insertFile. On success it stores the hash and posts HANDLE_FILE_LIST_REFRESH.
	 * On an exception it releases the lock if held and posts HANDLE_FILE_UPLOAD_ERROR.
	 */
	private void uploadFileToDriveThread()
	{
		if(uploadProgressDialog!=null)
			uploadProgressDialog.dismiss();

		// A fresh dialog is built for each upload, and the previous one is dismissed first.
		uploadProgressDialog = new ProgressDialog(ctx);
		uploadProgressDialog.setMessage(ctx.getString(R.string.uploading));
		uploadProgressDialog.setIndeterminate(true);
		uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Cancelable, unlike the connecting dialog.
		uploadProgressDialog.setCancelable(true);

		new Thread()
		{
			public void run()
			{
				super.run();
		    	
				try
				{
					// The device model becomes the Drive file description, which each list row
					// shows with the file size.
					String description = Build.MODEL;
					
					String backupFileName = getBackupFileName(ctx);
					
					// The hash of the file as uploaded; stored only once the upload succeeded.
					String md5 = BGService.fileMd5OrEmpty(backupFileName);
					
					// wake lock handed to the upload so the CPU stays on 
			        // if the user presses the power button during upload
					PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
					// Made here but not acquired here; it is passed to insertFile with the dialog.
					wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					     getClass().getName());
					
					Drive service = DriveApiREST.getDriveService(ctx);
					File uploaded = DriveApiREST.insertFile(DriveRESTBackupActivity.this,
						service, "Diary Backup File", description, "appdata", "text/plain", backupFileName,
						uploadProgressDialog, wakeLock);
					// A null result stores no hash, but the list is still refreshed on the next
					// line.
					if (uploaded != null)
						AppSettings.getInstance(ctx).setLastBackupDbMd5(md5);
					
					// The refresh dismisses the dialogs and reloads the list, so the new backup
					// appears.
					mHandler.sendEmptyMessage(HANDLE_FILE_LIST_REFRESH);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					
					try
					{
						// Checked before release, because releasing a lock that is not held
						// throws.
						if (wakeLock != null && wakeLock.isHeld())
							wakeLock.release();
					}
					catch(Exception ex2)
					{
						ex2.printStackTrace();
					}
					
					mHandler.sendEmptyMessage(HANDLE_FILE_UPLOAD_ERROR);
				}
			}
		}.start();
	}
	
	public void refreshPanel(boolean enabled)
	{
		// The flag is the inverse of the argument. refreshPanel(false) marks the screen busy and
		// disables both buttons. refreshPanel(true) marks it idle and re-enables them, but only
		// while isConnected() holds.
		bBusy = !enabled;
		
		// While disconnected both buttons stay disabled, even when the panel is idle.
		if (btnDeleteAll != null && btnDriveBackup != null)
		{
			if (isConnected())
			{
				btnDeleteAll.setEnabled(enabled);
				btnDriveBackup.setEnabled(enabled);
			}
			else
			{
				btnDeleteAll.setEnabled(false);
				btnDriveBackup.setEnabled(false);
			}
		}

		// Lets rows redraw, so their menu icons follow the new busy state.
		reloadListItemVisibility();

		// If this changes the switch state, the switch's listener runs and saves the setting and
		// reschedules again.
		autobackupSwitch.setChecked(AppSettings.autoBackup);
	}
	
	private void reloadListItemVisibility()
	{
		//if need notify change, otherwise, delete button will appear no response
		if (listAdapter != null)
			listAdapter.setNotifyOnChange(true);
		if (lvFile != null)
			lvFile.invalidate();
	}
	
	/**
	 * Runs on the main thread. It dismisses any open download or upload dialog and builds a new
	 * cancelable download dialog, which onPreExecute shows. Only a file with a download URL starts
	 * a task; otherwise every dialog is hidden.
	 */
	private void doDownloadAsync(File file)
	{
		if(downloadProgressDialog!=null)
			downloadProgressDialog.dismiss();
			
		if(uploadProgressDialog!=null)
			uploadProgressDialog.dismiss();
			
		// Must exist before execute, because onPreExecute shows it during that call.
		downloadProgressDialog = new ProgressDialog(ctx);
        downloadProgressDialog.setMessage(ctx.getString(R.string.downloading));
        downloadProgressDialog.setIndeterminate(true);
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgressDialog.setCancelable(true);
	    
        String link = file.getDownloadUrl();
	    if(link!=null && link.length()>0)
	    {
	    	final DownloadFileTask downloadTask = new DownloadFileTask(ctx);
	    	downloadTask.execute(file);

	    	// Canceling the dialog cancels the task with interruption and hides every dialog. The
	    	// task then ends in onCancelled, which releases its wake lock.
	    	downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

	    		@Override
	    		public void onCancel(DialogInterface dialog) 
	    		{
	    			downloadTask.cancel(true); //cancel the task
	    			hideLoading();
	    		}
	    	});
	    }
	    else
	    {
			hideLoading();
	    }		
	}
	
	/**
	 * Renders each Drive backup as a row with the date, description and size, and a menu icon
	 * whose tag holds the File.
	 */
	class FileListAdapter extends ArrayAdapter<File>
	{ 
		Context context; 
		List<File> files; 
		
		public FileListAdapter(Context context, int resource, List<File> files) 
		{ 
			super(context, resource, files); 
			this.context = context;
			this.files = files; 
		} 
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null) 
			{
				// Rows are inflated only when there is no recycled view to reuse.
				convertView = View.inflate(getContext(), R.layout.drive_backup_row, null);
			}
			
			TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
			
			File item = files.get(position);
			
			RelativeLayout holderLayout = (RelativeLayout)convertView.findViewById(R.id.holderLayout);
				
			// Bytes to KB. Under 1024 KB it prints whole KB, otherwise MB with two decimals. For
			// example, 524,288 bytes gives "512 KB", and 3,145,728 bytes gives 3072 KB, which
			// becomes "3.00 MB".
			double size = (item.getFileSize()) / 1024.0f;
			String sizeStr = "";
			if (size < 1024.0)
			{
				sizeStr = String.format("%.0f %s", size,  "KB");
			}
			else
			{
				size /= 1024.0;
				sizeStr = String.format("%.2f %s", size,  "MB");
			}
			
			String description = item.getDescription();
			
			// A missing description and the literal text "null" both show as empty.
			if (description == null || description.equals("null"))
				description = "";

			// Drive's creation time in epoch milliseconds, formatted with the date and the time.
			long ts = item.getCreatedDate().getValue();

			Date d = new Date(ts);
			String sTime = DateUtils.formatDateTime(context,
					d.getTime(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);

			
			boolean bTrashMode = false;
			String fileId = item.getId();
			// A file with no id is shown as deleted, with only the date and no size.
			if (fileId == null)
			{
				bTrashMode = true;
				tvDescription.setText(context.getString(R.string.file_deleted));
				tvDate.setText(sTime);
			}
			else
			{
				bTrashMode = false;
				tvDate.setText(sTime);
				
				tvDescription.setText(description + " (" + sizeStr + ")");
			}
			
			ImageView ivMenu = (ImageView)convertView.findViewById(R.id.ivMenu);
			// The tag lets both the icon tap and the row tap reach this row's File in showPopUp.
			ivMenu.setTag(item);
			ivMenu.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) 
				{
					showPopUp(view);
				}
				
			});
			
			// The icon is hidden while busy and for rows without an id, so no second action can
			// start from a row.
			if (bBusy)
			{
				ivMenu.setVisibility(View.GONE);
			}
			else if (fileId != null &&
					bTrashMode == false)
			{
				ivMenu.setVisibility(View.VISIBLE);
			}
			else
			{
				ivMenu.setVisibility(View.GONE);
			}

			return convertView;
		} 
	};
	
	/**
	 * Returns the calendar year of d using the shared calTemp. Calls must stay on one thread
	 * because they reuse that instance.
	 */
	public int getFullYear(Date d)
	{
		if (calTemp == null)
			calTemp = Calendar.getInstance();
		calTemp.setTime(d);
		return calTemp.get(Calendar.YEAR);
	}

	/**
	 * Fills the header from the saved account name and wires the sign button. With an account, a
	 * tap signs out and then signs in again, which lets the user switch accounts; without one it
	 * only signs in. Tapping the name or the account icon does the same as the button.
	 */
	private void showConnectedAccount()
	{
		try
		{
			final TextView tvAct = (TextView)this.findViewById(R.id.tvAccountName);
			final Button btnSign = (Button)this.findViewById(R.id.btnSign);
	    	if (AppSettings.accountName != null && !AppSettings.accountName.equals(""))
	    	{
		    	tvAct.setText(AppSettings.accountName);
		    	btnSign.setText(ctx.getString(R.string.sign_out));
		    	
		    	// Always true here, so a signed-in user sees the switch in place of the sign
		    	// button.
		    	if (bAndroid5Later) 
		    	{
		    		autobackupSwitch.setVisibility(View.VISIBLE);
		    		btnSign.setVisibility(View.GONE);
		    	}
		    	else
		    	{
		    		autobackupSwitch.setVisibility(View.GONE);
		    		btnSign.setVisibility(View.VISIBLE);
		    	}
	    	}
	    	else
	    	{
		    	tvAct.setText(" - ");
	    		btnSign.setText(ctx.getString(R.string.sign_in));
	    		autobackupSwitch.setVisibility(View.GONE);
		    	btnSign.setVisibility(View.VISIBLE);
	    	}
	    	
	    	// Runs every time the header refreshes, and each run replaces the previous listener.
	    	btnSign.setOnClickListener(new View.OnClickListener()
	    	{
	    		@Override
	    		public void onClick(View v) 
	    		{
	    			String account = AppSettings.accountName;
	    			if (account != null && !account.equals(""))
	    			{
	    		    	doSignOut();
	    		    	doSignin();
	    			}
	    			else
	    			{
	    				doSignin();
	    			}
	    		}
	    	});
	    	
	    	// With the sign button hidden, taps on the name or icon are how a signed-in user
	    	// reaches it.
	    	tvAct.setOnClickListener(new View.OnClickListener()
	    	{
	    		@Override
	    		public void onClick(View view) 
	    		{
	    			btnSign.performClick();
	    		}
	    	});

			ivAccountName.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) 
				{
	    			btnSign.performClick();
				}
				
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Needs the diary data folder and a connection. It then looks the file up again by id on a
	 * worker thread, clears the upload hash and sends it to the download path. A missing file
	 * makes the list reload instead.
	 */
	private void restoreDriveFile(final String fileId)
	{
		// Nothing happens when the folder check fails.
		if (DiaryUtils.ensureDiaryDataDir(true, this))
		{
			if (isConnected())
			{
				showLoading();
				// Busy until the download task, a list reload or an error resets the panel.
				refreshPanel(false);
				
				new Thread()
				{
					public void run()
					{
						super.run();
						
						Drive driveService = DriveApiREST.getDriveService(ctx);
						
						// The file is looked up again by id. A null result means the id changed, the
						// file was removed or no Drive client could be made.
						File file = driveService == null ? null : DriveApiREST.getDriveFile(fileId, driveService);
						// The reload drops the stale row, and its handler message turns the panel
						// idle.
						if (file == null)
						{
							Message msg = new Message();
							msg.what = HANDLE_FILE_LIST_REFRESH; // reload as Id changed or file deleted.
							mHandler.sendMessage(msg);
						}
						else
						{
							// Cleared before the download starts.
							clearUploadHash();
							downloadFile(driveService, file);
						}
					}
				}.start();
			}
			else
			{
				Snackbar.make(findViewById(android.R.id.content), getString(R.string.sdcard_not_ready), Snackbar.LENGTH_LONG).show();
				hideLoading();
			}  			
		}
	}
	
	/**
	 * Asks before a restore; only OK calls restoreDriveFile, and Cancel does nothing.
	 */
	private void showConfirmRestoreMessageDialog(final String fileId, String title, String detail)
	{
		DialogInterface.OnClickListener diaYes = new DialogInterface.OnClickListener() 
    	{
    	    public void onClick(DialogInterface dialog, int which) 
    	    {
    	    	restoreDriveFile(fileId);
    	    }
    	};
    	
    	DialogInterface.OnClickListener diaNo = new DialogInterface.OnClickListener() 
    	{
    	    public void onClick(DialogInterface dialog, int which) 
    	    {
    	    }
    	};
    	
    	// The message is the title, a blank line, then the detail.
    	DiaryUtils.showConfirmDialog(
    			this, 
    			getString(R.string.action_restore), 
    			title + "\n\n" + detail,
    			getString(R.string.ok), 
    			getString(R.string.cancel), 
    			diaYes, 
    			diaNo);
	}
	
	/**
	 * Asks before a delete; only OK calls deleteDriveFileThread, and Cancel does nothing.
	 */
	private void showConfirmDeleteMessageDialog(final String fileId, String title, String detail)
	{
		DialogInterface.OnClickListener diaYes = new DialogInterface.OnClickListener() 
    	{
    	    public void onClick(DialogInterface dialog, int which) 
    	    {
    	    	deleteDriveFileThread(fileId);
    	    }
    	};
    	
    	DialogInterface.OnClickListener diaNo = new DialogInterface.OnClickListener() 
    	{
    	    public void onClick(DialogInterface dialog, int which) 
    	    {
    	    }
    	};
    	
    	DiaryUtils.showConfirmDialog(
    			this, 
    			getString(R.string.action_delete), 
    			title + "\n\n" + detail,
    			getString(R.string.ok), 
    			getString(R.string.cancel), 
    			diaYes, 
    			diaNo);
	}
	
	/**
	 * Opens the restore and delete menu for the File in the view's tag. A null tag opens nothing.
	 */
	private void showPopUp(View v)
	{
		if (v.getTag() == null)
			return;
		
		final File item = (File)v.getTag();
		
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.backup_drive, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()  
		{
			public boolean onMenuItemClick(MenuItem menuItem) 
			{
				// bBusy is read at click time, because the popup can stay open while another
				// operation starts. While busy, the click is consumed and nothing happens.
				if (!bBusy)
				{
					long ts = item.getCreatedDate().getValue();
		        	Date d = new Date(ts);
					String title = DateUtils.formatDateTime(ctx, 
				             d.getTime(), 
				             DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
					
				    // Same KB and MB rule as the list rows.
				    double size = (item.getFileSize()) / 1024.0f;
					String sizeStr = "";
					if (size < 1024.0)
					{
						sizeStr = String.format("%.0f %s", size,  "KB");
					}
					else
					{
						size /= 1024.0;
						sizeStr = String.format("%.2f %s", size,  "MB");
					}
			        
					// Description and size, followed by a question mark, form the confirmation
					// text.
					String detail = item.getDescription() + " \n(" + sizeStr + ") ?";
					
					try
					{
						final String fileId = item.getId();
						if (fileId == null)
							return false;
						
						// Each action re-checks bBusy before its confirmation dialog, and both
						// return true so the menu treats the click as handled.
						if (menuItem.getItemId() == R.id.action_restore) 
						{
							if (!bBusy)
								showConfirmRestoreMessageDialog(fileId, title, detail);
						
							return true;
						}
						else if (menuItem.getItemId() == R.id.action_delete) 
						{
							if (!bBusy)
								showConfirmDeleteMessageDialog(fileId, title, detail);
							
							return true;
						}
						
						return false;
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						return false;
					}
				}
				else
				{
					// Consumed so the menu closes without acting.
					return true;
				}
			}  
		});

		popup.show();
	}
	
	/**
	 * Shows the help text, choosing the scoped-storage version when DiaryUtils reports that this
	 * device uses scoped storage.
	 */
	private void showBackupHelpDialog()
	{
		String title = ctx.getString(R.string.cloud_backup);
		String detail = ctx.getString(R.string.backup_help);
		// Only the detail text changes; the title and button stay the same.
		if (DiaryUtils.usesScopedStorage(this))
		{
			detail = ctx.getString(R.string.backup_help_scoped);
		}
		String strOK = ctx.getString(R.string.ok);
		
		DialogInterface.OnClickListener diaYes = new DialogInterface.OnClickListener() 
    	{
    	    public void onClick(DialogInterface dialog, int which) 
    	    {
    	    }
    	};
    	
    	DiaryUtils.showMessageDialog(
    			ctx, 
    			title, 
    			detail, 
    			strOK, 
    			diaYes);
	}
	
	/**
	 * Offers the auto-backup purchase. Upgrade opens UpgradeActivity and then finishes this
	 * screen; Cancel does nothing.
	 */
	private void showBuyAutobackupDialog()
	{
		String title = ctx.getString(R.string.autobackup);
		String detail = ctx.getString(R.string.buy_autobackup);
		String strUpgrade = ctx.getString(R.string.upgrade);		
		String strCancel = ctx.getString(R.string.cancel);
		
		DialogInterface.OnClickListener diaYes = new DialogInterface.OnClickListener() 
    	{
    	    public void onClick(DialogInterface dialog, int which) 
    	    {
    	    	Intent intent = new Intent();
    	    	intent.setClass(ctx, UpgradeActivity.class);
    	    	safedkStartActivityForResult(DriveRESTBackupActivity.this, intent, REQUEST_UPGRADE);
    	    	// Closes the backup screen, so the upgrade screen remains on top.
    	    	DriveRESTBackupActivity.this.finish();
    	    }

    	};
    	
    	DialogInterface.OnClickListener diaNo = new DialogInterface.OnClickListener() 
    	{
    	    public void onClick(DialogInterface dialog, int which) 
    	    {
    	    }
    	};
    	
    	DiaryUtils.showConfirmDialog(
    			ctx, 
    			title, 
    			detail, 
    			strUpgrade, strCancel, 
    			diaYes, 
    			diaNo);
	}

    // Logs the call, then starts the activity unless the intent is null
    public static void safedkStartActivityForResult(FragmentActivity fragmentActivity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is skipped, and no activity starts.
        if (intent == null) {
            return;
        }
        fragmentActivity.startActivityForResult(intent, requestCode);
    }
}
