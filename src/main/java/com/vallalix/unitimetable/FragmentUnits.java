/*
 * Lists every row of the units table in an expandable list and offers a menu action that clears
 * the theory and lab selection flags of all rows. onCreate turns on the options menu, onCreateView
 * reads the table once into Unit objects and hands them to AdapterUnits, and onOptionsItemSelected
 * writes the reset and then asks that adapter to redraw. The reset uses the adapter field, which
 * is only assigned in onCreateView, so that method must have run first.
 */
package com.vallalix.unitimetable;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.util.ArrayList;

public class FragmentUnits extends Fragment {

    ExpandableListView expandablelist;
    private AdapterUnits adapter;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate( R.layout.fragment_proptyxiakes, container, false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The title is passed as HTML so that the font tag colours it white.
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Μαθήματα</font>"));

        String name;
        String code;
        String lab;
        String semester;
        String selected_theory;
        String selected_lab;

        expandablelist = rootView.findViewById( R.id.listProptyxiakes );
        ArrayList<Unit> units = new ArrayList<Unit>();

        DBHelperUnits mDbHelper = null;
        try {
            mDbHelper = new DBHelperUnits(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM units",null);
        // On an empty table moveToFirst returns false, the loop is skipped, and the list still
        // gets an adapter, holding no units.
        if(cur.moveToFirst()) {
            do {
                // getColumnIndexOrThrow throws IllegalArgumentException when a named column is
                // absent, so the table must have all six of these columns.
                name = cur.getString(cur.getColumnIndexOrThrow("name"));
                code = cur.getString(cur.getColumnIndexOrThrow("code"));
                lab = cur.getString(cur.getColumnIndexOrThrow("lab"));
                semester = cur.getString(cur.getColumnIndexOrThrow("semester"));
                selected_theory = cur.getString(cur.getColumnIndexOrThrow("selected_theory"));
                selected_lab = cur.getString(cur.getColumnIndexOrThrow("selected_lab"));

                Unit unit = new Unit(name, code, lab, semester, selected_theory, selected_lab);
                units.add(unit);

            } while (cur.moveToNext());
        }

        // Every value has already been copied into Unit objects, so the cursor and the helper can
        // be closed before the adapter is built.
        cur.close();
        mDbHelper.close();
        adapter = new AdapterUnits(getActivity(), units);
        expandablelist.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes any items added earlier to this menu, leaving only the ones from
        // the units menu resource.
        menu.clear();
        inflater.inflate(R.menu.units, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean result;

        if(item.getItemId() == R.id.action_uncheckall) {

            DBHelperUnits mDbHelper = null;
            try {
                mDbHelper = new DBHelperUnits(getActivity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            // The flags are stored as the string "0", and the update with a null where clause
            // writes them to every row.
            values.put("selected_theory", "0");
            values.put("selected_lab", "0");

            db.update("units",values,null,null);

            mDbHelper.close();
            // The adapter reads the flags back from the table before it redraws.
            adapter.notifyDataSetChanged();
            result = true;
        }
        else {
            // Other items go to the base Fragment handling, which returns false for items it does
            // not handle.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
