/*
 * A fingerprint callback that, on success, marks the app unlocked through the shared
 * AppLockManager.unlocked flag. When the activity it was built with implements
 * OnLockActionListener, it then finishes the lock step the same way a correct pattern does.
 * authenticate registers this object as the callback.
 */
package com.android.lock;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.FragmentActivity;

/**
 * Lets an enrolled fingerprint unlock the lock screen instead of the pattern: a recognised finger
 * finishes the step like a correct pattern. Where the device has no sensor it never authenticates.
 */
public class FingerprintHandler extends FingerprintManagerCompat.AuthenticationCallback {
    private final FragmentActivity activity;

    public FingerprintHandler(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Starts listening to the sensor for the lock screen of the given activity. */
    public void authenticate(FingerprintManagerCompat manager, FingerprintManagerCompat.CryptoObject cryptoObject, FragmentActivity activity) {
        // A new CancellationSignal is made on each call and not stored, and the handler is null;
        // results arrive only through the callback methods of this object.
        manager.authenticate(cryptoObject, 0, new CancellationSignal(), this, null);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        AppLockManager.unlocked = true;
        // An activity that does not implement the listener still gets the unlocked flag set, but
        // no step is finished for it.
        if (activity instanceof BaseLockFragment.OnLockActionListener) {
            ((BaseLockFragment.OnLockActionListener) activity).onLockAction();
        }
    }
}
