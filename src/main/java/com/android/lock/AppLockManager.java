/*
 * Keeps the app's lock setting, an int type plus a stored pattern hash, in one process-wide
 * instance that is loaded from the default shared preferences on first use and written back
 * through AppSettings whenever it changes. It also builds the LockPatternFragment that the lock
 * screen shows, passing mode 1 to set a pattern or mode 2 to check one against the stored code.
 */
package com.android.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import info.selmevia.diary.AppSettings;

public class AppLockManager {
    /**
     * Built on the first getInstance call and reused after that, so the Context passed to any
     * later call is ignored.
     */
    private static AppLockManager instance;

    /**
     * The application context is kept instead of the caller's, so the long-lived singleton never
     * holds on to an Activity.
     */
    private Context appContext;

    private int lockType;
    private String lockCode;

    public static boolean unlocked;

    private AppLockManager(Context context) {
        appContext = context.getApplicationContext();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        this.lockType = pref.getInt("applock", 0);
        // Null until a pattern has been saved; createVerifyFragment passes it through as it is.
        this.lockCode = pref.getString("lockcode", null);
    }

    public static AppLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockManager(context);
        }
        return instance;
    }

    /**
     * Resets both the fields and the stored preferences to type 0 and a null code, so a new
     * getInstance reload sees no lock either.
     */
    public void clear() {
        this.lockCode = null;
        this.lockType = 0;

        AppSettings.putIntPref(appContext, "applock", 0);
        AppSettings.putStringPref(appContext, "lockcode", this.lockCode);
    }

    public String getLockCode() {
        return lockCode;
    }

    public BaseLockFragment createSetupFragment(int type) {
        BaseLockFragment fragment = new LockPatternFragment();

        Bundle args = new Bundle();
        // Mode 1 is the value LockPatternFragment treats as setup, and mode 2 below is the value
        // it treats as unlock.
        args.putInt("ARG_LOCK_TYPE", 1);
        args.putString("ARG_CURRENT_CODE", null);
        fragment.setArguments(args);

        return fragment;
    }

    public BaseLockFragment createVerifyFragment() {
        BaseLockFragment fragment = new LockPatternFragment();

        Bundle args = new Bundle();
        args.putInt("ARG_LOCK_TYPE", 2);
        args.putString("ARG_CURRENT_CODE", this.lockCode);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Memory and preferences are updated together, so getLockCode matches what the next process
     * start will load.
     */
    public void saveLock(int type, String code) {
        this.lockType = type;
        this.lockCode = code;

        AppSettings.putIntPref(appContext, "applock", type);
        AppSettings.putStringPref(appContext, "lockcode", code);
    }

}
