/*
 * Covers three menu screens of the main activity: the links card list and the browser intent a tap
 * starts, the campus map with its camera and marker titles, and the units list. The units list's
 * theory and lab checkboxes write straight into the units table. flags reads those two columns
 * back for one unit and box fetches one checkbox from a freshly built child row, so each check
 * sees the table and the list as they are at that moment.
 */
package com.vallalix.unitimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LinksMapUnitsTest extends AppTestCase {

    @Test
    public void linksShowFiveCardsAndATapOpensThatCardsLink() {
        start(new Intent());
        menu(LINKS);
        RecyclerView cards = activity.findViewById(R.id.cardList);
        assertEquals(5, cards.getAdapter().getItemCount());
        // getChildAt(1) relies on the second card having already been laid out on screen.
        View second = cards.getChildAt(1);
        assertEquals("Τμήμα Μηχανικών Πληροφορικής", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertNotNull(((ImageView) second.findViewById(R.id.image)).getDrawable());
        second.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://iiwm.teikav.edu.gr/ii/", browser.getDataString());
    }

    @Test
    public void mapShowsTheCampusInSatelliteWithSixMarkers() {
        start(new Intent());
        menu(MAP);
        // Unlike the calendar popups, this map is a SupportMapFragment held by the screen's child
        // fragment manager.
        SupportMapFragment fragment = (SupportMapFragment) screen().getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
        assertEquals(40.9292698, map[0].getCameraPosition().target.latitude, 1e-9);
        // The zoom must be exactly 16, with no tolerance.
        assertEquals(16, map[0].getCameraPosition().zoom, 0);
        // Marker titles are read from the fragment's view text, one per line, first to sixth in
        // order.
        String[] markers = ((TextView) fragment.getView()).getText().toString().split("\n");
        assertEquals(6, markers.length);
        assertEquals("Γραμματεία Μηχανικών Πληροφορικής – Τηλ: 555 0101", markers[0]);
        assertEquals("Κέντρο Τεχνολογικής Έρευνας", markers[5]);
    }

    static String flags(String name) throws Exception {
        Cursor cur = new DBHelperUnits(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT selected_theory, selected_lab FROM units WHERE name=?", new String[]{name});
        // moveToFirst returns false when no unit has that name, and getString would then throw, so
        // the name must exist in the table.
        cur.moveToFirst();
        // The two flags are joined, theory then lab: "1" and "0" give "10".
        String flags = cur.getString(0) + cur.getString(1);
        cur.close();
        return flags;
    }

    CheckBox box(int group, int child, int id) {
        ExpandableListView list = activity.findViewById(R.id.listProptyxiakes);
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(id);
    }

    @Test
    public void unitsTickedAreSavedShownAgainAndUncheckedAll() throws Exception {
        start(new Intent());
        menu(UNITS);
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.listProptyxiakes)).getExpandableListAdapter();
        // Eight groups holding 26 units in all.
        assertEquals(8, adapter.getGroupCount());
        int units = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) units += adapter.getChildrenCount(g);
        assertEquals(26, units);
        // Semester 1: Μαθηματικά Ι has no lab, Προγραμματισμός Ι has one.
        assertEquals(View.GONE, box(0, 0, R.id.checkLab).getVisibility());
        // Child 2 of group 0 is Προγραμματισμός Ι and child 0 is Μαθηματικά Ι, as the flags below
        // show; each click reaches the table at once, with no separate save step.
        box(0, 2, R.id.checkTheory).performClick();
        box(0, 2, R.id.checkLab).performClick();
        box(0, 0, R.id.checkTheory).performClick();
        assertEquals("11", flags("Προγραμματισμός Ι"));
        assertEquals("10", flags("Μαθηματικά Ι"));

        // Leaving and reopening the screen rebuilds the list from the table, so the ticks come
        // back.
        menu(HOME);
        menu(UNITS);
        assertTrue(box(0, 2, R.id.checkTheory).isChecked());
        assertTrue(box(0, 2, R.id.checkLab).isChecked());

        // Uncheck all clears both columns in the table as well as every visible box.
        shadowOf(activity).clickMenuItem(R.id.action_uncheckall);
        assertEquals("00", flags("Προγραμματισμός Ι"));
        assertEquals("00", flags("Μαθηματικά Ι"));
        assertFalse(box(0, 2, R.id.checkTheory).isChecked());
        assertFalse(box(0, 0, R.id.checkTheory).isChecked());

        // Rotated, the list is built again from the table, and "uncheck all" still clears it.
        box(0, 2, R.id.checkTheory).performClick();
        recreate();
        assertTrue(box(0, 2, R.id.checkTheory).isChecked());
        shadowOf(activity).clickMenuItem(R.id.action_uncheckall);
        assertFalse(box(0, 2, R.id.checkTheory).isChecked());
    }
}
