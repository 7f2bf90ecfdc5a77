// Stand-in for Google Play services' signed-in account: the email (when asked for) and the
// scopes granted at sign-in.
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public class GoogleSignInAccount {
    private final String email;
    final Set<String> grantedScopes;

    GoogleSignInAccount(String email, Set<String> grantedScopes) {
        this.email = email;
        this.grantedScopes = grantedScopes;
    }

    /** The account's email, or null when the sign-in did not ask for it. */
    public String getEmail() {
        return email;
    }
}
