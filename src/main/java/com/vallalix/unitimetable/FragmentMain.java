/*
 * Builds the home screen, whose controls depend on whether a Google account is saved. It reads the
 * account name from the "UniTimetable" preferences, where the string "not_set" means no account.
 * With no account it shows only the login button. With an account and a network connection it
 * starts getUserData with the account and SCOPE. Login opens an account picker whose result
 * returns to the hosting activity. Logout clears the token and writes "not_set" back.
 */
package com.vallalix.unitimetable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;

public class FragmentMain extends Fragment {

    /**
     * These views are static, so every instance shares them and they always point at the views
     * from the most recently inflated layout.
     */
    static Button btnLogin;
    static Button btnLogout;
    static LinearLayout ll;
    static TextView tv;
    static TextView tv2;
    static ImageView iv;

    /**
     * An "oauth2:" prefix followed by space-separated scopes: basic profile, read-only calendar
     * and read-only mail.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/calendar.readonly https://www.googleapis.com/auth/gmail.readonly";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Τμήμα Μηχανικών Πληροφορικής</font>"));

        btnLogin = rootView.findViewById(R.id.buttonLogin);
        btnLogout = rootView.findViewById(R.id.buttonLogout);
        ll = rootView.findViewById(R.id.profileInfo);
        tv = rootView.findViewById(R.id.profileName);
        iv = rootView.findViewById(R.id.profilePicture);
        tv2 = rootView.findViewById(R.id.emailCount);
        SharedPreferences settings = getActivity().getSharedPreferences("UniTimetable", Context.MODE_PRIVATE);
        // A missing key falls back to "not_set", so a first run and a logged-out state take the
        // same branch. Logout writes that same sentinel.
        if(settings.getString(MainActivity.PREF_ACCOUNT_NAME, "not_set").equals("not_set")) {
            btnLogin.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
        }
        else {
            // The null default on the next line is never used, because this branch is only reached
            // when a real account name is stored.
            if (Utils.isDeviceOnline(getActivity()))
                new getUserData(getActivity(), settings.getString(MainActivity.PREF_ACCOUNT_NAME, null), SCOPE).execute();
            else
                Toast.makeText(getActivity(), "Χρειάζεται σύνδεση στο ίντερνετ", Toast.LENGTH_SHORT).show();
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickUserAccount();
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the static token and storing "not_set" makes the next view creation
                // show the logged-out state. commit writes synchronously, so the value is saved
                // before the buttons change.
                getUserData.token = null;
                SharedPreferences sp = getActivity().getSharedPreferences("UniTimetable", Context.MODE_PRIVATE);
                sp.edit().putString(MainActivity.PREF_ACCOUNT_NAME, "not_set").commit();
                btnLogin.setVisibility(View.VISIBLE);
                btnLogout.setVisibility(View.GONE);
                ll.setVisibility(View.GONE);
            }
        });

        ImageView fb = rootView.findViewById(R.id.fbButton);
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPackageInfo throws when the app is not installed. Because the catch takes any
                // Exception, a failed startActivity for the app link also falls back to opening
                // the web page.
                try {
                    getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent ifb = new Intent(Intent.ACTION_VIEW);
                    String uri = "fb://page/000000000000000";
                    ifb.setData(Uri.parse(uri));
                    getActivity().startActivity(ifb);
                } catch(Exception e) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.department")));
                }
            }
        });

        return rootView;
    }

    void pickUserAccount() {
        String[] accountTypes = new String[] { "com.google" };
        // Only accounts of type "com.google" are offered, and the true flag shows the chooser even
        // when just one such account exists.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                accountTypes, true, "Επιλέξτε έναν λογαριασμό university.example", null, null, null);
        // The request goes through the activity, so the chosen account arrives in the activity's
        // result handler under REQUEST_CODE_CHOOSE_ACCOUNT, not in this fragment.
        getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_CHOOSE_ACCOUNT);
    }
}
