/*
 * Stand-in for Google Play Services' GoogleAuthUtil (not served by Maven Central; Google's sign-in
 * service is not reachable here): a Google account on the device (AccountManager, type com.google)
 * gets a token the stand-in makes up from the account and the scope; any other account fails.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return "stand-in-token-" + UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes(Charset.forName("UTF-8")));
            }
        }
        throw new GoogleAuthException("BadAuthentication");
    }
}
