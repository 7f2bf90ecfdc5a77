/*
 * A base for one lock-screen step, which reads its lock type from the fragment arguments and
 * reports two outcomes to a single host. A successful check goes out through onLockAction and a
 * confirmed new pattern through setPattern. Both outcomes first set the shared static
 * AppLockManager.unlocked flag, then notify the host only if setListeners was called earlier;
 * without that call the flag is still set but nothing hears of it. Subclasses supply resetPattern
 * to restore their pattern view.
 */
package com.android.lock;

import androidx.fragment.app.Fragment;

/**
 * One step of the lock screen. Its arguments say whether it sets up a pattern (ARG_LOCK_TYPE 1)
 * or checks one (2); the host hears a checked pattern through OnLockActionListener and a newly
 * drawn one through OnLockStateListener.
 */
public abstract class BaseLockFragment extends Fragment {

    /** Told when the step has succeeded, e.g. the stored pattern was drawn. */
    public interface OnLockActionListener {
        void onLockAction();
    }

    /** Told the new pattern once it was drawn twice alike, so it can be saved. */
    public interface OnLockStateListener {
        void setPattern(String pattern);
    }

    private OnLockActionListener actionListener;
    private OnLockStateListener stateListener;

    /** Sets the host that hears both the finished step and the new pattern. */
    public <T extends OnLockActionListener & OnLockStateListener> void setListeners(T host) {
        // The intersection bound lets one object serve as both listeners, so the two fields always
        // point at the same host or both stay null.
        this.actionListener = host;
        this.stateListener = host;
    }

    /** 1 = set up a new pattern, 2 = check the stored one. */
    public int getLockType() {
        // Missing arguments and a missing key both give 0, which matches neither setup (1) nor
        // check (2).
        return getArguments() == null ? 0 : getArguments().getInt("ARG_LOCK_TYPE", 0);
    }

    /** Reports a correctly drawn pattern: the app counts as unlocked and the host moves on. */
    public void onPatternCorrect() {
        // The flag is set before the host is notified, so a host reading it inside onLockAction
        // already sees the app as unlocked.
        AppLockManager.unlocked = true;
        if (actionListener != null) {
            actionListener.onLockAction();
        }
    }

    /**
     * Hands the confirmed new pattern (its hash) to the host. Whoever just drew it counts as
     * having unlocked the app.
     */
    public void saveNewPattern(String pattern) {
        // As with a correct pattern, the flag is set even when no host has been attached.
        AppLockManager.unlocked = true;
        if (stateListener != null) {
            stateListener.setPattern(pattern);
        }
    }

    /** Puts the pattern view back to its normal look. */
    protected abstract void resetPattern();
}
