/*
 * Hosts one container whose fragment is swapped by an eight-button floating action menu, and
 * handles the result of the account chooser. On first creation onCreate starts AlarmService,
 * places FragmentMain, and then, if the launching intent carries an "action" extra, replaces it
 * with announcements. When an account is picked, onActivityResult saves its name in shared
 * preferences and, if the device is online, starts the getUserData task with the OAuth2 scope; the
 * exams and timetable buttons later pass getUserData.token on to their fragments. Pressing back
 * asks for confirmation before finishing.
 */
package com.vallalix.unitimetable;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

public class MainActivity extends AppCompatActivity {

    /**
     * These request codes are compared with the requestCode in onActivityResult, so each must be
     * distinct.
     */
    static final int REQUEST_CODE_INSTALL_PLAY_SERVICES = 1;
    static final int REQUEST_CODE_CHOOSE_ACCOUNT = 2;
    static final int REQUEST_CODE_USER_RECOVERABLE_ERROR = 3;
    /**
     * OAuth2 scope string handed to getUserData, naming three space-separated scopes for profile,
     * read-only calendar and read-only mail access.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile "
            + "https://www.googleapis.com/auth/calendar.readonly https://www.googleapis.com/auth/gmail.readonly";

    public static String sessionID=null;
    /**
     * Key under which the chosen account name is saved in the "UniTimetable" preferences.
     */
    public static String PREF_ACCOUNT_NAME = "Unitimetable_account";
    private String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getActionBar();

        // savedInstanceState is non-null after recreation, when the fragment manager restores the
        // current fragment itself; skipping this block then keeps a rotation from resetting the
        // screen or starting the service again.
        if (savedInstanceState == null) {
            startService(new Intent(this,AlarmService.class));
            FragmentManager fm =getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, new FragmentMain()).commit();
        }

        // Main floating button at the bottom centre, which opens and closes the menu of eight
        // sub-buttons.
        FloatingActionButton actionButton = new FloatingActionButton.Builder(this).setPosition(FloatingActionButton.POSITION_BOTTOM_CENTER).setBackgroundDrawable(R.drawable.menu_main).build();

        // One builder makes all eight buttons; each call sets a new background just before build,
        // so each button gets its own icon.
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        SubActionButton button0 = itemBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_links)).build();
        SubActionButton button1 = itemBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_map)).build();
        SubActionButton button2 = itemBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_announcements)).build();
        SubActionButton button21 = itemBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_secretary)).build();
        SubActionButton button3 = itemBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_exams)).build();
        SubActionButton button4 = itemBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_timetable)).build();
        SubActionButton button5 = itemBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_units)).build();
        SubActionButton button6 = itemBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_home)).build();

        // Sub-buttons are placed in the order they are added, spread along an arc from -1 to -179
        // degrees around the main button.
        final FloatingActionMenu actionMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(button0).addSubActionView(button1).addSubActionView(button2).addSubActionView(button21)
                .addSubActionView(button3).addSubActionView(button4).addSubActionView(button5).addSubActionView(button6)
                .attachTo(actionButton).setStartAngle(-1).setEndAngle(-179).build();

        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener closes the menu with animation and then replaces whatever fragment
                // is in the container; none of these transactions is added to the back stack.
                actionMenu.close(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentLinks()).commit();
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.close(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentMap()).commit();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.close(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentAnnouncements()).commit();
            }
        });
        button21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.close(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentGrammateia()).commit();
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.close(true);
                Bundle bundle = new Bundle();
                // The token is read from getUserData's static field at the moment of the tap and
                // handed to the fragment under the "token" argument.
                bundle.putString("token", getUserData.token);
                Fragment fragmentfile = new FragmentExams();
                fragmentfile.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentfile).commit();
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.close(true);
                Bundle bundle = new Bundle();
                bundle.putString("token", getUserData.token);
                Fragment fragmentfile = new FragmentTimetable();
                fragmentfile.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentfile).commit();
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.close(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentUnits()).commit();
            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.close(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentMain()).commit();
            }
        });

        // An "action" extra opens the announcements. If "item" holds an _id, that single
        // announcement opens; otherwise the list opens. This runs after the initial FragmentMain
        // transaction and replaces it, and like it only on first creation.
        if (savedInstanceState == null && getIntent().getStringExtra("action")!=null){

            String item = getIntent().getStringExtra("item");
            if (item!=null){
                String title =null;
                String content =null;
                DBHelper mDbHelper = new DBHelper(this);
                SQLiteDatabase db = mDbHelper.getReadableDatabase();
                // The _id is bound as a query argument; the loop leaves title and content from the
                // last matching row, and both stay null when no row matches.
                Cursor cur = db.rawQuery("SELECT * FROM announcements where _id=?",new String[]{item});
                if(cur.moveToFirst()){
                    do {
                        title = cur.getString(cur.getColumnIndexOrThrow("title"));
                        content = cur.getString(cur.getColumnIndexOrThrow("content"));
                    } while (cur.moveToNext());
                }
                cur.close();
                mDbHelper.close();
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("content", content);
                // FragmentTitles receives title and content as arguments, null values included
                // when the lookup found nothing.
                Fragment fragment = new FragmentTitles();
                fragment.setArguments(bundle);

                // Unlike the menu transactions, this one is recorded on the back stack.
                getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment).commit();
            }
            else
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentAnnouncements()).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                // The chooser returns the picked account's name under
                // AccountManager.KEY_ACCOUNT_NAME.
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                SharedPreferences sp = getSharedPreferences("UniTimetable", Context.MODE_PRIVATE);
                // commit writes synchronously, so the name is stored before the network task
                // starts, and it is stored even when the device turns out to be offline.
                sp.edit().putString(PREF_ACCOUNT_NAME, mEmail).commit();

                if (Utils.isDeviceOnline(this)) {
                    new getUserData(this, mEmail, SCOPE).execute();
                } else {
                    // No task is started while offline; only this message is shown.
                    Toast.makeText(this, "Απαιτείται σύνδεση στο ίντερνετ", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled chooser only produces this message; no account is saved and no task
                // is started.
                Toast.makeText(this, "Η εφαρμογή απαιτεί την σύνδεση σε ένα λογαριασμό teiemt.gr", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE_USER_RECOVERABLE_ERROR && resultCode == RESULT_OK) {
            // After the user resolves a recoverable error, the task is retried with the email
            // remembered from the chooser branch and the same scope.
            new getUserData(this, mEmail, SCOPE).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: the activity finishes only on the positive button, and
        // the negative button with a null listener just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Έξοδος")
                .setMessage("Είστε σίγουροι ότι θέλετε να τερματίσετε την εφαρμογή;")
                .setPositiveButton("Ναι", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                })
                .setNegativeButton("Όχι", null)
                .show();
    }

}
