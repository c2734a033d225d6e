/*
 * Checks the main activity's navigation: it opens on the home screen with the department title and
 * a login button, and each menu index from 0 to 7 swaps in its own fragment. Back asks for
 * confirmation before the activity finishes.
 */
package com.vallalix.unitimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startsOnHomeAndEachMenuButtonOpensItsScreen() {
        start(new Intent());
        assertTrue(screen() instanceof FragmentMain);
        assertEquals("Τμήμα Μηχανικών Πληροφορικής", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonLogin).getVisibility());

        // The array order must match the menu indexes passed to menu(i), and index 7 brings the
        // home screen back.
        Class<?>[] screens = {FragmentLinks.class, FragmentMap.class, FragmentAnnouncements.class, FragmentGrammateia.class,
                FragmentExams.class, FragmentTimetable.class, FragmentUnits.class, FragmentMain.class};
        for (int i = 0; i < screens.length; i++) {
            menu(i);
            assertEquals(screens[i], screen().getClass());
        }
    }

    @Test
    public void backAsksBeforeFinishing() {
        start(new Intent());
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses the dialog and leaves the activity running; only the
        // positive one, on a second back press, finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Έξοδος", ((android.widget.TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
