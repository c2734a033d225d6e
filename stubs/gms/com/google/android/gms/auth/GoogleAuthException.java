/* Stand-in for Google Play services, which these machines lack: only the members that the app calls. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
