/* Stand-in for Google Play services, which these machines lack: only the members that the app calls. */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** The screen that lets the user resolve the error. */
    public Intent getIntent() {
        return new Intent(intent);
    }
}
