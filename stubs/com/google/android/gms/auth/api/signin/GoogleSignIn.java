// Stand-in for Google Play services sign-in: the signed-in account is kept in this app's
// preferences; GoogleSignInClient signs in the device's Google account (AccountManager,
// type "com.google") when there is one.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignIn {
    static final String PREFS = "gms_sign_in";
    static final String KEY_SIGNED_IN = "signed_in";
    static final String KEY_EMAIL = "email";
    static final String KEY_SCOPES = "scopes";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The account of the last sign-in, or null when nobody is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.getBoolean(KEY_SIGNED_IN, false)) {
            return null;
        }
        Set<String> scopes = new HashSet<String>(p.getStringSet(KEY_SCOPES, new HashSet<String>()));
        return new GoogleSignInAccount(p.getString(KEY_EMAIL, null), scopes);
    }

    /** True when the account is not null and was granted every given scope. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        for (Scope scope : scopes) {
            if (!account.grantedScopes.contains(scope.getScopeUri())) {
                return false;
            }
        }
        return true;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }
}
