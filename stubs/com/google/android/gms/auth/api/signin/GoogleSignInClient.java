// Stand-in for Google Play services' sign-in client. The host answers at once: asking for the
// sign-in intent signs in the device's first Google account (AccountManager, type "com.google")
// with the requested scopes, and the intent carries that account for the activity result.
// Without such an account nothing is signed in, so the sign-in fails.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInClient {
    /** Action of the intent returned by getSignInIntent. */
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Signs in the device's Google account, if there is one, and returns the intent for the
     * sign-in screen, holding the account name (AccountManager.KEY_ACCOUNT_NAME) when signed in.
     */
    public Intent getSignInIntent() {
        // Signs in here, when the intent is only built, and always with the device's first Google
        // account; the real client signs in only once the sign-in activity runs and the user picks
        // an account.
        Intent intent = new Intent(ACTION_SIGN_IN);
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length > 0) {
            Set<String> scopes = new HashSet<String>();
            for (Scope scope : options.scopes) {
                scopes.add(scope.getScopeUri());
            }
            GoogleSignIn.prefs(context).edit()
                    .putBoolean(GoogleSignIn.KEY_SIGNED_IN, true)
                    .putString(GoogleSignIn.KEY_EMAIL, options.requestEmail ? accounts[0].name : null)
                    .putStringSet(GoogleSignIn.KEY_SCOPES, scopes)
                    .commit();
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accounts[0].type);
        }
        return intent;
    }

    /** Forgets the signed-in account. */
    public void signOut() {
        // Clears the preferences synchronously and returns nothing, where the real signOut returns
        // a Task that completes when the sign-out is done.
        GoogleSignIn.prefs(context).edit().clear().commit();
    }
}
