// Stand-in for the Google account credential of Google's Android API client (it rests on
// Google Play services): puts "Authorization: Bearer <token>" on every request it initializes.
// The token is the one AccountManager holds for the selected Google account and the scopes;
// when the host holds none, the account name stands in as the token.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private final Context context;
    private final String scope;
    private String accountName;

    private GoogleAccountCredential(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    /** A credential for the given OAuth 2.0 scopes; the account is chosen with setSelectedAccountName. */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        StringBuilder sb = new StringBuilder("oauth2:");
        for (String s : scopes) {
            if (sb.length() > "oauth2:".length()) {
                sb.append(' ');
            }
            sb.append(s);
        }
        return new GoogleAccountCredential(context, sb.toString());
    }

    public GoogleAccountCredential setSelectedAccountName(String name) {
        accountName = name;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        // Sets the header once; the real credential also registers itself to drop the token and
        // retry after a 401 response.
        request.getHeaders().setAuthorization("Bearer " + getToken());
    }

    /** The selected account's token; an IOException when no account is selected or the host fails. */
    private String getToken() throws IOException {
        if (accountName == null || accountName.isEmpty()) {
            throw new IOException("No Google account selected");
        }
        Account account = new Account(accountName, "com.google");
        String token;
        try {
            token = AccountManager.get(context).blockingGetAuthToken(account, scope, true);
        } catch (Exception e) {
            throw new IOException(e);
        }
        return token != null ? token : accountName;
    }
}
