/*
 * Shows a vertical list of link cards under a white action bar title. On each view creation it
 * inflates the layout, sets up the RecyclerView with a vertical LinearLayoutManager, and hands the
 * two fixed arrays to LinksRecyclerAdapter, which fills the cards.
 */
package com.vallalix.unitimetable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentLinks extends Fragment {

    RecyclerView recList;
    /**
     * The drawable ids here and the titles below are passed together and line up entry by entry,
     * five of each, so adding a link means adding to both at the same position.
     */
    Integer[] images = {R.drawable.link_tei, R.drawable.link_tmp, R.drawable.link_gd, R.drawable.link_i2fest, R.drawable.link_oc};
    String[] titles = {"ΤΕΙ Ανατολικής Μακεδονίας-Θράκης", "Τμήμα Μηχανικών Πληροφορικής", "Γραφείο Διασύνδεσης", "Φεστιβάλ Βιομηχανικής Πληροφορικής", "Ανοικτά Ακαδημαϊκά Μαθήματα"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_links, container, false);

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Χρήσιμοι σύνδεσμοι</font>"));

        recList = rootView.findViewById(R.id.cardList);
        // Tells RecyclerView that changes to the adapter's contents never change its own size, so
        // it can skip a full relayout on updates.
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        LinksRecyclerAdapter ca = new LinksRecyclerAdapter(getActivity(), recList, images, titles);
        recList.setAdapter(ca);

        return rootView;
    }
}
