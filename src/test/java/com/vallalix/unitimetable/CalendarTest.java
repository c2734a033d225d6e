/*
 * Drives the exams and timetable screens end to end: each test writes calendar rows to a file,
 * sets the theory and lab flags in the units table with select, signs in through signedIn, opens a
 * screen from the menu and waits for its expandable list. Rows are checked through children, which
 * reads one text view from every child of a group. The room and teacher popups are checked through
 * popupMap, closePopup and backCloses, which also require each popup's map fragment to be gone
 * once it closes. Dates come from day, so every expectation moves with today's date.
 */
package com.vallalix.unitimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarTest extends AppTestCase {

    /**
     * Rows written here are tab-separated start, end, title, room and teacher. Start and end are a
     * signed day offset from today with an optional time, and a row with no time is an all-day
     * event.
     */
    static final String EXAMS_FILE = "google/calendars/YOUR_CALENDAR_ID@group.calendar.google.com.tsv";
    static final String TIMETABLE_FILE = "google/calendars/CALENDAR_ID@group.calendar.google.com.tsv";

    /**
     * Stores the flags as the strings "1" or "0" on the units row with that name; a name with no
     * row updates nothing and raises no error.
     */
    static void select(String unit, String theory, String lab) throws Exception {
        ContentValues values = new ContentValues();
        values.put("selected_theory", theory);
        values.put("selected_lab", lab);
        new DBHelperUnits(RuntimeEnvironment.getApplication()).getWritableDatabase().update("units", values, "name=?", new String[]{unit});
    }

    /** A saved account: the home screen fetches the token. */
    void signedIn() throws Exception {
        // Both the device account and the saved preference under the same name must be in place
        // before start, since the home screen reads them when it opens.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(SignInTest.MARIA, "com.google"));
        RuntimeEnvironment.getApplication().getSharedPreferences("UniTimetable", Context.MODE_PRIVATE).edit()
                .putString(MainActivity.PREF_ACCOUNT_NAME, SignInTest.MARIA).commit();
        start(new Intent());
        // A visible profile shows that the token fetch has finished, so callers can open a
        // calendar screen right after.
        waitFor(() -> activity.findViewById(R.id.profileInfo).getVisibility() == View.VISIBLE);
    }

    ExpandableListView list() {
        return activity.findViewById(R.id.listProptyxiakes);
    }

    List<String> children(int group, int id) {
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        List<String> texts = new ArrayList<>();
        // Each child view is built fresh with no view to reuse, so the text read belongs to that
        // child; a group with no children gives an empty list.
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            texts.add(((TextView) adapter.getChildView(group, i, false, null, list()).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Calendar.add carries over month and year ends, so on 31 December day(1) falls on 1 January
     * of the next year; the time of day stays that of now.
     */
    static Calendar day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }

    /** The popup's map, as the stand-in hands it over. */
    GoogleMap popupMap() {
        MapFragment fragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
        // The one-element array lets the lambda hand the map out; if the callback has not run by
        // idle(), map[0] stays null and the next line throws.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
        return map[0];
    }

    void closePopup(Dialog dialog) {
        dialog.findViewById(R.id.imageClose).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The same check follows the back key in backCloses, so both ways of closing leave no map
        // fragment behind.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.map));
    }

    /** Taps the row's teacher; the popup shows the info and photo, and its map the teacher's place and name. */
    void teacherPopup(View row, String info, String name, double latitude) {
        row.findViewById(R.id.textTeacher).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(info, ((TextView) dialog.findViewById(R.id.textInfo)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.imagePhoto)).getDrawable());
        // With a tolerance of 1e-9 degrees, the camera must sit on the teacher's place exactly,
        // not merely near it.
        assertEquals(latitude, popupMap().getCameraPosition().target.latitude, 1e-9);
        // The map fragment's view is read as a TextView whose text is the marker title.
        assertEquals(name, ((TextView) activity.getFragmentManager().findFragmentById(R.id.map).getView()).getText().toString());
        closePopup(dialog);
        backCloses(row.findViewById(R.id.textTeacher));
    }

    /** The back key closes the popup that the label opens, and its map goes with it, so popups open again. */
    void backCloses(View label) {
        label.performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.map));
    }

    @Test
    public void examsOfSelectedUnitsGroupedByDateWithRoomAndTeacherPopups() throws Exception {
        start(new Intent());
        menu(EXAMS);
        assertEquals("Δεν είστε συνδεδεμένος με λογαριασμό Google", ShadowToast.getTextOfLatestToast());
        // A token that the calendar refuses: the request fails and the screen says so.
        RuntimeEnvironment.getApplication().getSharedPreferences("UniTimetable", Context.MODE_PRIVATE).edit()
                .putString(MainActivity.PREF_ACCOUNT_NAME, SignInTest.MARIA).commit();
        getUserData.token = "stub.nobody@example.org";
        menu(EXAMS);
        waitFor(() -> activity.findViewById(R.id.textUnavailable).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list().getVisibility());

        // 248 past exams, so the first future one ends the first page of 250 and the rest come on the second.
        List<String> exams = new ArrayList<>();
        // Indexes 0 to 248 are past. Index 249, the +1 09:00 exam, is the 250th row, and the three
        // rows after it come only with the second page. The +2 group therefore proves that both
        // pages are joined and that past exams are dropped.
        for (int i = 0; i < 248; i++) exams.add("-2 08:00\t-2 09:00\tΔομές Δεδομένων\tΑ1\tΑλφάδης");
        exams.add("-1 09:00\t-1 11:00\tΔομές Δεδομένων\tΑ1\tΑλφάδης");
        exams.add("+1 09:00\t+1 11:00\tΔομές Δεδομένων\tΑ2\tΑλφάδης");
        exams.add("+1 12:00\t+1 14:00\tΦυσική\tΑ1\tΑλφάδης");
        exams.add("+2 10:00\t+2 12:00\tΒάσεις Δεδομένων\tΑίθουσα 99\tΆγνωστος");
        exams.add("+3\t+4\tΔομές Δεδομένων\t\t"); // all day: no hours to list
        write(EXAMS_FILE, exams.toArray(new String[0]));
        select("Δομές Δεδομένων", "1", "0");
        select("Βάσεις Δεδομένων", "1", "0");
        // Φυσική gets only its lab flag, and its +1 12:00 exam is missing from group 0, so only
        // units with the theory flag have their exams listed.
        select("Φυσική", "0", "1");
        signedIn();
        menu(EXAMS);
        waitFor(() -> list().getExpandableListAdapter() != null);

        SimpleDateFormat title = new SimpleDateFormat("EEEE dd-MM-yyyy");
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        // The two groups are day +1 and day +2; the all-day +3 row adds none.
        assertEquals(2, adapter.getGroupCount());
        View header = adapter.getGroupView(0, false, null, list());
        assertEquals(title.format(day(1).getTime()), ((TextView) header.findViewById(R.id.articleHeaderTextView)).getText().toString());
        assertEquals("[Δομές Δεδομένων]", children(0, R.id.textName).toString());
        assertEquals("[09:00-11:00]", children(0, R.id.textTime).toString());
        assertEquals("[Βάσεις Δεδομένων]", children(1, R.id.textName).toString());
        // A room and a teacher that have no entry are hidden rather than shown empty.
        View unknown = adapter.getChildView(1, 0, false, null, list());
        assertEquals(View.GONE, unknown.findViewById(R.id.textRoom).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.textTeacher).getVisibility());

        View exam = adapter.getChildView(0, 0, false, null, list());
        // Two rounds, because the room popup must open again with its map after the first one has
        // closed.
        for (int tap = 0; tap < 2; tap++) {
            exam.findViewById(R.id.textRoom).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNotNull(((ImageView) dialog.findViewById(R.id.imageRoom)).getDrawable());
            GoogleMap map = popupMap();
            // The row gives the room by its code, while the map shows the place under its full
            // name.
            assertEquals(40.929953, map.getCameraPosition().target.latitude, 1e-9);
            assertEquals("Αμφιθέατρο 2", ((TextView) activity.getFragmentManager().findFragmentById(R.id.map).getView()).getText().toString());
            closePopup(dialog);
        }
        backCloses(exam.findViewById(R.id.textRoom));

        teacherPopup(exam, "Πέτρος Αλφάδης\n teacher01@uni.example\n2100000001", "Πέτρος Αλφάδης", 40.929858);
    }

    @Test
    public void timetableKeepsSelectedTheoryAndLabByWeekdayWithTeacherPopup() throws Exception {
        // Lessons on the next two weekdays of this year; in its last days, all on the first weekday of the next.
        List<Integer> days = new ArrayList<>();
        // nextYear stays 0 until the first weekday offset that falls in the next calendar year.
        int nextYear = 0;
        // From a Wednesday, offsets 1 to 7 keep Thursday, Friday, Monday, Tuesday and Wednesday,
        // all in this year, so d1 = 1 and d2 = 2.
        for (int d = 1; d <= 7; d++) {
            int weekday = day(d).get(Calendar.DAY_OF_WEEK);
            if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) continue;
            if (day(d).get(Calendar.YEAR) == day(0).get(Calendar.YEAR)) days.add(d);
            else if (nextYear == 0) nextYear = d;
        }
        // From Thursday 30 December, only offset 1 (Friday the 31st) is in this year and offset 4,
        // a Monday, is the first weekday of the next. yearEnd is then true and d1 = d2 = 4.
        boolean yearEnd = days.size() < 2;
        int d1 = yearEnd ? nextYear : days.get(0), d2 = yearEnd ? nextYear : days.get(1);
        write(TIMETABLE_FILE,
                "+" + d1 + "\t+" + (d1 + 1) + "\tΔομές Δεδομένων (Θ)\t\t", // all day: no place among the hours
                "+" + d1 + " 09:00\t+" + d1 + " 11:00\tΔομές Δεδομένων (Θ)\tΑ1\tΑλφάκης",
                "+" + d1 + " 11:00\t+" + d1 + " 13:00\tΔομές Δεδομένων (Ε)\tΕΠΥΣ\tΒηταδάκης",
                "+" + d2 + " 10:00\t+" + d2 + " 12:00\tΒάσεις Δεδομένων (Ε)\tWin II\tΓαμμάτος",
                "+" + d2 + " 12:00\t+" + d2 + " 14:00\tΔίκτυα Υπολογιστών (ΑΠ)\tΤΗΛ\tΔελτάκης",
                "+" + d2 + " 14:00\t+" + d2 + " 16:00\tΦυσική (Θ)\tΑ2\tΕψιλίδης");
        select("Δομές Δεδομένων", "1", "0");
        select("Βάσεις Δεδομένων", "0", "1");
        select("Δίκτυα Υπολογιστών", "1", "0");
        signedIn();
        menu(TIMETABLE);
        waitFor(() -> list().getExpandableListAdapter() != null);

        // Groups run Monday to Friday. DAY_OF_WEEK is 2 for Monday, giving (2 + 5) % 7 = 0, and 6
        // for Friday, giving 4.
        int g1 = (day(d1).get(Calendar.DAY_OF_WEEK) + 5) % 7, g2 = (day(d2).get(Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals(5, list().getExpandableListAdapter().getGroupCount());
        if (yearEnd) {
            // Only this year's events are kept, so next year's lessons leave every weekday empty.
            for (int g = 0; g < 5; g++) assertEquals(0, list().getExpandableListAdapter().getChildrenCount(g));
            return;
        }
        // The theory flag of Δομές Δεδομένων keeps its (Θ) lesson at 09:00 and drops the (Ε)
        // lesson at 11:00, and the all-day row takes no place among them.
        assertEquals("[Δομές Δεδομένων (Θ)]", children(g1, R.id.textName).toString());
        assertEquals("[09:00-11:00]", children(g1, R.id.textTime).toString());
        // Βάσεις Δεδομένων has only its lab flag, so its (Ε) lesson stays. The theory flag of
        // Δίκτυα Υπολογιστών also keeps its (ΑΠ) lesson. Φυσική, given no flags in this test, is
        // not shown.
        assertEquals("[Βάσεις Δεδομένων (Ε), Δίκτυα Υπολογιστών (ΑΠ)]", children(g2, R.id.textName).toString());

        View lesson = list().getExpandableListAdapter().getChildView(g1, 0, false, null, list());
        // A lesson's room label opens a popup too, and back must close it before the teacher popup
        // is tried.
        backCloses(lesson.findViewById(R.id.textRoom));
        teacherPopup(lesson, "Νίκος Αλφάκης\n teacher01@uni.example\n2100000001", "Νίκος Αλφάκης", 40.929858);
    }
}
