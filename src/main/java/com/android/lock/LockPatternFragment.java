/*
 * Shows the pattern lock screen and turns each finished drawing into a salted SHA-1 hex hash. In
 * setup mode (1) the first valid drawing is kept in firstPattern, and a second matching drawing is
 * passed to saveNewPattern. In unlock mode (2) the hash is compared with the code held by
 * AppLockManager, and a match calls onPatternCorrect. When the device has enrolled fingerprints
 * and the host LockActivity is in mode 2, onViewCreated also creates an AndroidKeyStore AES key
 * and starts fingerprint authentication through FingerprintHandler alongside the pattern entry.
 */
package com.android.lock;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;

import info.selmevia.diary.LockActivity;
import info.selmevia.diary.R;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class LockPatternFragment extends BaseLockFragment implements LockPatternView.PatternListener {
    /**
     * The empty string means no first drawing yet; only a non-empty hash is ever stored here.
     */
    private String firstPattern = "";

    private LockPatternView patternView;
    private TextView helpText;

    @Override
    protected void resetPattern() {
        // Returns the view from the wrong-pattern look to its normal display mode.
        patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        int lockType = getLockType();
        String patternHash = "";

        // Drawings of fewer than 4 cells leave patternHash empty. Setup shows the "connect 4 dots"
        // message for that, and in unlock mode an empty hash never equals a non-empty stored code.
        // A hashing failure caught below also leaves it empty and is handled the same way.
        if(pattern.size() >= 4){
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("sha-1");
                // The cell string from patternToString is appended to a fixed prefix before
                // hashing. Changing either the prefix or that encoding would make every saved code
                // stop matching.
                byte[] digest = md.digest( ("gueai#5*FHK)- 1`u2elq;2edic9z87!#@87KDUAIg"+LockUtils.patternToString(pattern)).getBytes("utf-8"));
                BigInteger bigInt = new BigInteger(1, digest);
                // The width is two hex digits per digest byte, so a 20-byte SHA-1 gives "%040x".
                // Leading zero bytes are kept, and the result is always 40 uppercase characters.
                patternHash = String.format(Locale.US, "%0" + (digest.length << 1) + "x", bigInt).toUpperCase(Locale.US);
            } catch (NoSuchAlgorithmException e) {
            } catch (UnsupportedEncodingException e) {
            }
        }

        // Read on every drawing, so a code saved after this fragment was created is still seen.
        String code = AppLockManager.getInstance(getActivity()).getLockCode();
        if (lockType == 1) { // on Setup mode
            if(patternHash.equals("")){
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                helpText.setText(getActivity().getString(R.string.msg_connect_4dots));
            }else if( firstPattern.equals("")) {
                firstPattern = patternHash;
                patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                patternView.clearPattern();

                helpText.setText(getActivity().getString(R.string.msg_redraw_pattern_to_confirm));
            } else if( firstPattern.equals(patternHash)) {// second pattern
                helpText.setText(getActivity().getString(R.string.msg_your_new_unlock_pattern));

                saveNewPattern(patternHash);
            }else if( !firstPattern.equals(patternHash)) {
                showTryAgain();
            }
        } else if (lockType == 2){ // on unlock mode
            // With no saved code, an unlock-mode drawing gets no feedback at all.
            if(code == null) {
                return;
            }
            if( code.equals(patternHash)) {
                onPatternCorrect();
            }else{
                showTryAgain();
            }
        }
    }

    /**
     * Mode 3 shows the same prompt as setup; any other mode leaves the text unchanged.
     */
    public void updateHelpText(){
        int lockType = getLockType();
        if(lockType == 1){
            helpText.setText(getActivity().getString(R.string.msg_draw_an_unlock_pattern));
        }else if(lockType == 2){
            helpText.setText(getActivity().getString(R.string.msg_draw_pattern_to_unlock));
        }else if(lockType == 3){
            helpText.setText(getActivity().getString(R.string.msg_draw_an_unlock_pattern));
        }
    }

    public void showTryAgain(){
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        helpText.setText(getActivity().getString(R.string.msg_try_again));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lock_pattern, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // helpText is looked up first because the fingerprint branch may attach an icon to it.
        helpText = view.findViewById(R.id.tvHelp);

        Context context = getActivity();
        // FingerprintManager exists only from API 23 (M). On older devices, or without an
        // activity, the fingerprint path is skipped entirely.
        FingerprintManager fingerprintManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context!=null
                ? (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE) : null;
        boolean hasFingerprint = fingerprintManager != null
                && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();

        if( hasFingerprint ){

            // The host activity is cast to LockActivity, and fingerprint unlock is offered only
            // when its lockMode is 2.
            boolean isLockFlow = (getActivity()!=null ? ((LockActivity)getActivity()).lockMode : -1) == 2;

            if(isLockFlow) {

                Drawable icon = getContext().getResources().getDrawable(R.drawable.ic_fingerprint);
                // Draws a 100x100 px icon to the right of the help text, with 50 px of padding.
                icon.setBounds(0, 0, 100, 100);
                helpText.setCompoundDrawables(null, null, icon, null);
                helpText.setCompoundDrawablePadding(50);

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
                        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(getActivity());
                        if (fingerprintManagerCompat != null) {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                KeyStore keyStore = null;
                                try {
                                    // Each setup step catches its own exception and leaves its
                                    // object null, so a failure falls through to the later null
                                    // checks or catches instead of ending onViewCreated.
                                    keyStore = KeyStore.getInstance("AndroidKeyStore");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                KeyGenerator keyGenerator = null;
                                try {
                                    keyGenerator = KeyGenerator.getInstance( KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                                } catch (NoSuchAlgorithmException | NoSuchProviderException ex) {
                                    ex.printStackTrace();
                                }

                                try {
                                    if(keyStore != null && keyGenerator != null) {
                                        keyStore.load(null);
                                        // The key uses the alias "diary_key" with AES/CBC/PKCS7
                                        // and requires user authentication. The cipher can use it
                                        // only after a fingerprint has been accepted.
                                        keyGenerator.init(new KeyGenParameterSpec.Builder("diary_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                                .setUserAuthenticationRequired(true)
                                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                                .build());
                                    }
                                    keyGenerator.generateKey();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                Cipher cipher = null;
                                try {
                                    // The string built from these constants is
                                    // "AES/CBC/PKCS7Padding", which matches the key's block mode
                                    // and padding so that init can use the key.
                                    cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                                } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
                                }

                                if (cipher != null) {
                                    try {
                                        keyStore.load(null);
                                        // keyStore is loaded again before the key is read. The
                                        // CryptoObject wraps the cipher so that
                                        // FingerprintHandler's authentication can unlock it.
                                        cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey("diary_key", null));
                                        FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
                                        new FingerprintHandler(activity).authenticate(fingerprintManagerCompat, cryptoObject, activity);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }catch(Exception ex){
                    // Any fingerprint failure is only logged, so pattern entry below is still set
                    // up.
                    ex.printStackTrace();
                }
            }
        }

        // The listener is attached after the fingerprint branch, so drawing a pattern is always
        // possible whatever that branch did.
        patternView = view.findViewById(R.id.lockPatternView);
        patternView.setOnPatternListener(this);

        updateHelpText();
    }
}
