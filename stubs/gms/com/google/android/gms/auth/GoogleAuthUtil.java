/* Stand-in for Google Play services, which these machines lack: only the members that the app calls. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    /**
     * A token for a Google account that the device holds; the token names the account, which is
     * how the stand-in servers tell whose data to answer with. For an account the device lacks,
     * the recoverable error's intent lets the user add it.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return "stub." + account.name;
            }
        }
        Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT);
        addAccount.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{GOOGLE_ACCOUNT_TYPE});
        throw new UserRecoverableAuthException("Account not on the device: " + accountName, addAccount);
    }
}
