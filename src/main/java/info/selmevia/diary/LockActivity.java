/*
 * Hosts the lock fragment supplied by AppLockManager and reacts to its callbacks according to the
 * mode passed in the intent: 1 creates a lock, 2 verifies it, 3 verifies it and then clears it.
 * onCreate picks a setup or verify fragment, tags it so the same fragment can be found again after
 * recreation, and registers this activity as its listener. Outside verify mode the action bar
 * offers save and cancel. Save stores the pattern last passed to setPattern with lock type 1.
 */
package info.selmevia.diary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.lock.BaseLockFragment;
import com.android.lock.AppLockManager;

public class LockActivity extends AppCompatActivity implements BaseLockFragment.OnLockActionListener, BaseLockFragment.OnLockStateListener {
	
	/**
	 * Opens the screen in verify mode. With no ARG_LOCK extra, the lock type read in onCreate
	 * defaults to 0.
	 */
	public static void startLockActivity(Context context) {
		Intent i = new Intent(context, LockActivity.class);
		i.putExtra("ARG_LOCK_MODE", 2);
		context.startActivity(i);
	}
	
	/**
	 * Read from the intent in onCreate. Both the fragment callbacks and the menu branch on it.
	 */
	public int lockMode;// 1 = create; 2 = verify; 3 = remove
	private int lockType;
	private String pattern = "";
	
	@Override
	public void onLockAction() {
		// In create mode the tagged fragment is replaced by a new setup fragment for lockType, so
		// a create that began with a verify fragment moves on to drawing a new pattern. Using
		// replace keeps a single fragment under the tag.
		if(lockMode == 1){
			
			BaseLockFragment fragment = AppLockManager.getInstance(this).createSetupFragment(lockType);
			fragment.setListeners(this);
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.content, fragment, "FRAGMENT_LOCK").commit();
		}else if(lockMode == 2){
			finish();
		}else if(lockMode == 3){
			AppLockManager.getInstance(this).clear();
			finish();
		}
	}
	
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DiaryUtils.applyActionBarTheme(this, this);
		setContentView(R.layout.activity_lock);
		
		Intent i = getIntent();
		lockMode = i.getIntExtra("ARG_LOCK_MODE", 1);
		lockType = i.getIntExtra("ARG_LOCK", 0);
		String savedCode = AppLockManager.getInstance(this).getLockCode();
		// Fragments are only created on first launch. After recreation the fragment manager
		// restores the existing one, and the lookup below gives it this activity as listener.
		if(savedInstanceState == null) {
			BaseLockFragment fragment = null;
			// Mode 1 with no saved code gets setup. Mode 1 with a non-empty code gets verify
			// first. Modes 2 and 3 get verify. Mode 1 with an empty code, or any other mode,
			// leaves fragment null. The null check comes first, so savedCode is never dereferenced
			// when it is null.
			if((lockMode == 1) && (savedCode == null)){
				fragment = AppLockManager.getInstance(this).createSetupFragment(lockType);
			}else if((lockMode == 1) && !(savedCode.equals(""))){
				fragment = AppLockManager.getInstance(this).createVerifyFragment();
			}else if((lockMode == 2) || (lockMode == 3)){
				fragment = AppLockManager.getInstance(this).createVerifyFragment();
			}
			if(fragment == null){
				// An empty saved code counts as none: set up a new pattern.
				fragment = AppLockManager.getInstance(this).createSetupFragment(lockType);
			}
			fragment.setListeners(this);
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().add(R.id.content, fragment, "FRAGMENT_LOCK").commit();
			// Runs the add at once so the findFragmentByTag lookup just below already sees the new
			// fragment.
			fm.executePendingTransactions();
		}
		
		BaseLockFragment lockHolderFragment = (BaseLockFragment)getSupportFragmentManager().findFragmentByTag("FRAGMENT_LOCK");
		if(lockHolderFragment != null) {
			lockHolderFragment.setListeners(this);
		}
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.createlock, menu);
		
		MenuItem saveLockItem = menu.findItem(R.id.action_save_lock);
		MenuItem cancelItem = menu.findItem(R.id.action_cancel_lock);
		
		// Verify mode hides both save and cancel, so the user leaves only through the fragment's
		// action or back.
		if(lockMode == 2){
			saveLockItem.setVisible(false);
			cancelItem.setVisible(false);
		}else{
			saveLockItem.setVisible(true);
			cancelItem.setVisible(true);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_cancel_lock:
			finish();
			break;
		case R.id.action_save_lock:
			// An empty pattern means nothing was recorded. The confirm dialog is shown instead,
			// and the activity stays open.
			if(!pattern.equals("")) {
				Toast.makeText(this, getString(R.string.msg_pattern_recorded), Toast.LENGTH_SHORT).show();
				
				// save the pattern
				lockType = 1;
				AppLockManager.getInstance(LockActivity.this).saveLock(lockType, pattern);
				finish();
			}else{
				DiaryUtils.showConfirmDialog(
						this, 
						getString(R.string.lock_pattern), 
						getString(R.string.lock_pattern_uncomplete), 
						getString(R.string.yes), 
						getString(R.string.no), 
						new LockDialogClickListener(LockActivity.this), 
						new LockActivityClickListener(LockActivity.this));
			}
			
			// The counter goes up on every save press, including the empty-pattern path, and is
			// persisted through AppSettings.
			++AppSettings.lockUpdateValue;
			AppSettings.getInstance(LockActivity.this).setLockUpdateValue(AppSettings.lockUpdateValue);
			
			break;
		default:
			break;		
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void onPause() {
		// Keeps the shared foreground flag in MainActivity in step with this screen's pause and
		// resume.
		MainActivity.inForeground = false;
		super.onPause();
	}
	@Override
	protected void onResume() {
		MainActivity.inForeground = true;
		super.onResume();
	}
}
