/*
 * Tests the Google sign-in on the home screen through the device account list and the account
 * picker. pick taps login, checks the picker's request code and answers it with a chosen account.
 * The app then fetches a token, kept in getUserData.token, and shows the profile panel that
 * waitForProfile waits for. PREF_ACCOUNT_NAME in the UniTimetable preferences holds the chosen
 * account between visits, and logout resets it. The last test checks where the Facebook button
 * leads, depending on whether its app is installed.
 */
package com.vallalix.unitimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestCase {

    /**
     * Device accounts used by these tests and also by CalendarTest to sign in.
     */
    static final String MARIA = "maria.papadopoulou@university.example";
    static final String NIKOS = "nikos.georgiou@university.example";

    void addAccount(String email) {
        // Registers the account on the device under the com.google type.
        shadowOf(AccountManager.get(activity)).addAccount(new Account(email, "com.google"));
    }

    /** Taps login and answers the account picker with the account. */
    ShadowActivity.IntentForResult pick(int result, String email) {
        activity.findViewById(R.id.buttonLogin).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CODE_CHOOSE_ACCOUNT, picker.requestCode);
        // The result names the account under KEY_ACCOUNT_NAME, even when the result code is a
        // cancel and the name is null.
        shadowOf(activity).receiveResult(picker.intent, result, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        return picker;
    }

    void waitForProfile() throws Exception {
        waitFor(() -> activity.findViewById(R.id.profileInfo).getVisibility() == View.VISIBLE);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signInShowsTheChosenProfileAndLogoutClearsIt() throws Exception {
        start(new Intent());
        addAccount(MARIA);
        addAccount(NIKOS);
        // With two accounts on the device, the profile shown is that of the one picked.
        pick(Activity.RESULT_OK, NIKOS);
        waitForProfile();
        assertEquals("Νίκος Γεωργίου", text(R.id.profileName));
        assertEquals("Αδιάβαστα email: 1", text(R.id.emailCount));
        assertNotNull(((ImageView) activity.findViewById(R.id.profilePicture)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonLogin).getVisibility());
        assertEquals(NIKOS, activity.getSharedPreferences("UniTimetable", Context.MODE_PRIVATE).getString(MainActivity.PREF_ACCOUNT_NAME, null));
        // The token is tied to the picked account.
        assertEquals("stub." + NIKOS, getUserData.token);

        // A later home visit with the saved account fetches again.
        getUserData.token = null;
        // The token was cleared, so a token here proves that the home visit fetched one again
        // instead of reusing it.
        menu(HOME);
        waitForProfile();
        assertEquals("Νίκος Γεωργίου", text(R.id.profileName));
        assertNotNull(getUserData.token);

        // Logout undoes every step of sign-in; the saved name becomes "not_set" rather than being
        // removed.
        activity.findViewById(R.id.buttonLogout).performClick();
        assertNull(getUserData.token);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonLogin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.profileInfo).getVisibility());
        assertEquals("not_set", activity.getSharedPreferences("UniTimetable", Context.MODE_PRIVATE).getString(MainActivity.PREF_ACCOUNT_NAME, null));
    }

    @Test
    public void anAccountTheDeviceLacksIsAddedThenRetried() throws Exception {
        start(new Intent());
        // The picked account is not on the device yet, so the token fetch asks for it to be added
        // through a recoverable-error request that opens the add-account settings.
        pick(Activity.RESULT_OK, MARIA);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult recover = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CODE_USER_RECOVERABLE_ERROR, recover.requestCode);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, recover.intent.getAction());

        addAccount(MARIA);
        // Once the account exists, an OK result for that request retries the fetch without going
        // back to the picker.
        shadowOf(activity).receiveResult(recover.intent, Activity.RESULT_OK, new Intent());
        waitForProfile();
        assertEquals("Μαρία Παπαδοπούλου", text(R.id.profileName));
        assertEquals("Αδιάβαστα email: 2", text(R.id.emailCount));
    }

    @Test
    public void cancelledPickerAndOfflineShowTheirToasts() {
        start(new Intent());
        pick(Activity.RESULT_CANCELED, null);
        assertEquals("Η εφαρμογή απαιτεί την σύνδεση σε ένα λογαριασμό teiemt.gr", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pick(Activity.RESULT_OK, MARIA);
        assertEquals("Απαιτείται σύνδεση στο ίντερνετ", ShadowToast.getTextOfLatestToast());
        // The chosen account is saved even though the missing network stopped the sign-in.
        assertEquals(MARIA, activity.getSharedPreferences("UniTimetable", Context.MODE_PRIVATE).getString(MainActivity.PREF_ACCOUNT_NAME, null));
    }

    @Test
    public void facebookOpensTheAppWhenInstalledElseTheWebPage() {
        start(new Intent());
        activity.findViewById(R.id.fbButton).performClick();
        // Without the app installed, the button opens the web page through a view intent.
        assertEquals("https://www.facebook.com/example.department", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once a package with that name is installed, the button opens the page in the app
        // instead.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        activity.findViewById(R.id.fbButton).performClick();
        assertEquals("fb://page/000000000000000", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
