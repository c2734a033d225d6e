/*
 * Tests the secretariat login and the grades screen it leads to. login fills the username and
 * password fields and taps the button. lessons and shown read the grades list through whatever
 * adapter it holds at that moment, building each row fresh, so every assertion follows the latest
 * search, sort, filter or refresh. MainActivity.sessionID carries the login across screens: it
 * stays null after a failed login and, once set, lets the secretariat menu skip the form. The last
 * test calls HtmlToLessons directly on a results page.
 */
package com.vallalix.unitimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SecretariatTest extends AppTestCase {

    void login(String user, String password) {
        menu(SECRETARIAT);
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    ListAdapter lessons() {
        return ((ListView) activity.findViewById(R.id.LessonListView)).getAdapter();
    }

    List<String> shown(int id) {
        List<String> texts = new ArrayList<>();
        ListView list = activity.findViewById(R.id.LessonListView);
        // lessons() is called again for every row, so the count and the views come from the list's
        // current adapter.
        for (int i = 0; i < lessons().getCount(); i++) {
            texts.add(((TextView) lessons().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void wrongCredentialsShowTheErrorAndOfflineTheToast() throws Exception {
        start(new Intent());
        login("cs12345", "lathos");
        waitFor(() -> activity.findViewById(R.id.error_msg).getVisibility() == View.VISIBLE);
        // After the refused login, the button and fields are enabled again, the form stays on
        // screen and no session is kept.
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        assertTrue(activity.findViewById(R.id.username).isEnabled());
        assertTrue(screen() instanceof FragmentGrammateia);
        assertNull(MainActivity.sessionID);

        // With no active network, the same tap ends in a toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("Απαιτείται σύνδεση στο ίντερνετ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginOpensTheGradesWhichSearchSortFilterAndRefresh() throws Exception {
        start(new Intent());
        login("cs12345", "kodikos1");
        // Login switches the screen to FragmentMathimata and fills it with five lessons.
        waitFor(() -> screen() instanceof FragmentMathimata && lessons() != null && lessons().getCount() == 5);
        assertEquals("Επιτυχής είσοδος", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.sessionID.startsWith("ASPSESSIONIDSTUB="));
        assertEquals("[1.1, 1.3, 2.1, 2.2, 3.1]", shown(R.id.lesson_code).toString());
        // Final grades show a decimal comma and a missing one shows "-", while the theory and lab
        // line below uses a dot.
        assertEquals("[7,5, 8, 3,5, -, 5]", shown(R.id.lesson_telikos_bathmos).toString());
        assertEquals("Θ: 7.5, E: 9.0", shown(R.id.lesson_theoria_ergastirio_bathmos).get(1));
        assertEquals("Εξάμηνο 2", shown(R.id.lesson_semester).get(2));

        ((EditText) activity.findViewById(R.id.et_search)).setText("μαθηματικά");
        // The search ignores case: lower-case text finds both capitalised Μαθηματικά lessons.
        assertEquals("[Μαθηματικά Ι, Μαθηματικά ΙΙ]", shown(R.id.lesson_name).toString());
        // A search that matches nothing leaves the last matches on screen.
        ((EditText) activity.findViewById(R.id.et_search)).setText("μαθηματικάξ");
        assertEquals("[Μαθηματικά Ι, Μαθηματικά ΙΙ]", shown(R.id.lesson_name).toString());
        ((EditText) activity.findViewById(R.id.et_search)).setText("");

        shadowOf(activity).clickMenuItem(R.id.menu_name_ASC);
        assertEquals("[Δομές Δεδομένων, Μαθηματικά Ι, Μαθηματικά ΙΙ, Προγραμματισμός Ι, Προγραμματισμός ΙΙ]", shown(R.id.lesson_name).toString());
        shadowOf(activity).clickMenuItem(R.id.menu_vathmo_DESC);
        // Sorted by grade, descending, the lesson with no grade comes last.
        assertEquals("[8, 7,5, 5, 3,5, -]", shown(R.id.lesson_telikos_bathmos).toString());
        shadowOf(activity).clickMenuItem(R.id.menu_perasmena);
        // The filter keeps the grades of 5 and up here, dropping 3,5 and the ungraded lesson.
        assertEquals("[8, 7,5, 5]", shown(R.id.lesson_telikos_bathmos).toString());
        shadowOf(activity).clickMenuItem(R.id.menu_semester_ASC);
        // The sort is stable. By grade the order was 1.3 (8), 1.1 (7,5), 3.1 (5), and the two
        // semester 1 lessons keep that order.
        assertEquals("[1.3, 1.1, 3.1]", shown(R.id.lesson_code).toString());
        // A search under the filter, then the filter off (its item comes checked, as the menu holds
        // it): every match shows again.
        ((EditText) activity.findViewById(R.id.et_search)).setText("μαθηματικά");
        // Under the filter, only Μαθηματικά Ι still matches the search.
        assertEquals("[Μαθηματικά Ι]", shown(R.id.lesson_name).toString());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_perasmena).setChecked(true));
        assertEquals("[Μαθηματικά Ι, Μαθηματικά ΙΙ]", shown(R.id.lesson_name).toString());

        // The refresh reads the results again, now one row long, and replaces the whole list.
        write("secretariat/results/cs12345.tsv", "4\t4.1\tΒάσεις Δεδομένων\tΥποχρεωτικό\t5\t6\t7\t6\tΧειμ. 2026");
        pull(activity.findViewById(R.id.swipe_container));
        waitFor(() -> lessons().getCount() == 1);
        assertEquals("Βάσεις Δεδομένων", shown(R.id.lesson_name).get(0));

        // With a session stored the secretariat goes straight to the grades.
        menu(HOME);
        menu(SECRETARIAT);
        assertTrue(screen() instanceof FragmentMathimata);

        // Left for home while the grades load: their late arrival has no screen and breaks nothing.
        PausedExecutorService background = new PausedExecutorService();
        // The paused executor holds the refresh's background work until runAll, so the test can
        // leave for home first.
        ShadowPausedAsyncTask.overrideExecutor(background);
        pull(activity.findViewById(R.id.swipe_container));
        menu(HOME);
        // The result then arrives after the grades screen is gone; the screen stays on home and
        // nothing throws.
        background.runAll();
        idle();
        assertTrue(screen() instanceof FragmentMain);
    }

    @Test
    public void htmlToLessonsReadsPartsEmptyCellsAndNonNumericGrades() {
        String row = "<tr bgcolor=\"#fafafa\"><td></td>";
        // Each lesson row starts with an empty cell. The (Θ) and (Ε) rows after a lesson carry its
        // theory and lab grades, and the error row closes a semester group.
        String page = "<html><table><tr><td colspan=\"10\" class=\"groupHeader\">Εξάμηνο 1</td></tr>"
                + row + "<td>(ΠΛ1) Προγραμματισμός &amp; Αλγόριθμοι</td><td>Υποχρεωτικό</td><td>5</td><td>6</td><td>7</td><td>6,5</td><td>Χειμ. 2025</td><td></td></tr>"
                + row + "<td>(Θ) Θεωρία</td><td>60%</td><td>5</td><td>6</td><td>5,5</td><td>Χειμ. 2025</td></tr>"
                + row + "<td>(Ε) Εργαστήριο</td><td>40%</td><td>5</td><td>6</td><td>8</td><td>Χειμ. 2025</td></tr>"
                + "<tr><td colspan=\"10\"><span class=\"error\">Τέλος</span></td></tr>"
                + "<tr><td colspan=\"10\" class=\"groupHeader\">Εξάμηνο 2</td></tr>"
                + row + "<td>(ΜΑ2) Μαθηματικά ΙΙ</td><td>Υποχρεωτικό</td><td>4</td><td>4</td><td>6</td><td>ΝΣ</td><td>Εαρ. 2026</td></tr>"
                + "<tr><td colspan=\"10\"><span class=\"error\">Τέλος</span></td></tr></table></html>";
        List<Lesson> lessons = new FragmentMathimata().HtmlToLessons(page);
        // Two lessons, not four: the (Θ) and (Ε) rows fold into the lesson above them instead of
        // becoming lessons themselves.
        assertEquals(2, lessons.size());
        Lesson first = lessons.get(0);
        // The code comes from the parentheses and is stripped from the name, and &amp; becomes &.
        assertEquals("ΠΛ1", first.code);
        assertEquals("Προγραμματισμός & Αλγόριθμοι", first.name);
        assertEquals(Integer.valueOf(1), first.semester);
        // ECTS is the third number, 7. The grade 6,5 with a comma parses as 6.5, and the part rows
        // give theory 5,5 and lab 8.
        assertEquals(Integer.valueOf(7), first.ECTS);
        assertEquals(6.5f, first.bathmos_telikos, 0);
        assertEquals(5.5f, first.bathmos_theorias, 0);
        assertEquals(8f, first.bathmos_ergastiriou, 0);
        assertEquals("Χειμ. 2025", first.e3etastiki);
        assertEquals(Integer.valueOf(2), lessons.get(1).semester);
        // A non-numeric grade, here ΝΣ, leaves the final grade null instead of failing the parse.
        assertNull(lessons.get(1).bathmos_telikos);
    }
}
