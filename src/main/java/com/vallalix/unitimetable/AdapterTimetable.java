/*
 * Fills an expandable list with one group per weekday label and, under each group, the calendar
 * events of the units the user has selected, read from a local units table. The constructor
 * queries the selected units, then filters the caller's per-day event lists into
 * mChildElementsActual, which every count and row lookup reads afterwards. Each child row shows
 * the event's summary, a start-end time, and room and teacher labels that appear only for known
 * values. Tapping either label fills the shared coords, name and image or photo fields, opens a
 * popup dialog and requests the map asynchronously. onMapReady then reads those shared fields, so
 * they must be set before getMapAsync is called.
 */
package com.vallalix.unitimetable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.api.services.calendar.model.Event;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

// adapter for a listview that displays information about a given day's lessons
public class AdapterTimetable extends BaseExpandableListAdapter implements OnMapReadyCallback {
    /**
     * Group header labels; their count sets getGroupCount and how many of the caller's per-day
     * lists the constructor reads.
     */
    private ArrayList<String> arrGroupElements = new ArrayList<>();
    /**
     * The caller's unfiltered events, indexed by group position and then by event; only read
     * during construction.
     */
    private List<List<Event>> mChildElements = new ArrayList<>();
    /**
     * Filtered events per group, pre-sized with one empty list per label so the constructor can
     * add by index; every child count and row lookup uses this list, not mChildElements.
     */
    private List<List<Event>> mChildElementsActual = new ArrayList<>();
    /**
     * Used for the inflater, the database helper and the dialogs, and cast to Activity and
     * AppCompatActivity to reach the fragment manager, so the adapter must be built with an
     * activity as its context.
     */
    private Context mContext;

    /**
     * Units whose theory or lab flag is "1", loaded once in the constructor and used only by the
     * filter loop.
     */
    ArrayList<Unit> units;

    /**
     * Drawable state sets indexed by isExpanded in getGroupView: index 0 is the empty set for a
     * collapsed group, and index 1 carries state_expanded.
     */
    private static final int[] GROUP_EXPANDED_STATE_SET =
            {android.R.attr.state_expanded};
    private static final int[] EMPTY_STATE_SET = {};
    private static final int[][] GROUP_STATE_SETS = {
            EMPTY_STATE_SET, // 0
            GROUP_EXPANDED_STATE_SET // 1
    };

    /**
     * Set each time the asynchronous map request completes in onMapReady.
     */
    GoogleMap mMap = null;
    /**
     * Shared state written by the click handlers just before getMapAsync and read later by
     * onMapReady: coords is the camera and marker target and name the marker title, while info,
     * image and photo fill the dialogs.
     */
    LatLng coords;
    String name;
    String info;
    int image;
    int photo;

    /**
     * Precondition: arrChildElements holds at least as many lists as there are labels, since the
     * filter loop calls get(i) for each label position.
     */
    public AdapterTimetable(Context ctx, List<List<Event>> arrChildElements) throws IOException {
        mContext = ctx;
        // Label i is paired with list i of arrChildElements by index, so this order must match the
        // order of the caller's lists.
        arrGroupElements.add("Δευτέρα");
        arrGroupElements.add("Τρίτη");
        arrGroupElements.add("Τετάρτη");
        arrGroupElements.add("Πέμπτη");
        arrGroupElements.add("Παρασκευή");
        mChildElements = arrChildElements;
        mChildElementsActual.add(new ArrayList<Event>());
        mChildElementsActual.add(new ArrayList<Event>());
        mChildElementsActual.add(new ArrayList<Event>());
        mChildElementsActual.add(new ArrayList<Event>());
        mChildElementsActual.add(new ArrayList<Event>());

        // Loads the selected units before filtering; each row becomes a Unit built from six string
        // columns looked up by name, so a missing column throws from getColumnIndexOrThrow.
        DBHelperUnits dbHelper = new DBHelperUnits(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        units = new ArrayList<>();
        String selectQuery = "SELECT * FROM units WHERE selected_theory=\"1\" OR selected_lab=\"1\"";
        Cursor cur = db.rawQuery(selectQuery, null);
        // An empty result leaves units empty; then no event passes the filter and every group has
        // zero children.
        if (cur.moveToFirst()) {
            do {
                String name = cur.getString(cur.getColumnIndexOrThrow("name"));
                String code = cur.getString(cur.getColumnIndexOrThrow("code"));
                String lab = cur.getString(cur.getColumnIndexOrThrow("lab"));
                String semester = cur.getString(cur.getColumnIndexOrThrow("semester"));
                String selected_theory = cur.getString(cur.getColumnIndexOrThrow("selected_theory"));
                String selected_lab = cur.getString(cur.getColumnIndexOrThrow("selected_lab"));
                units.add(new Unit(name, code, lab, semester, selected_theory, selected_lab));
            } while (cur.moveToNext());
        }
        // The cursor and helper are closed before the filter, which works only on the in-memory
        // units list.
        cur.close();
        dbHelper.close();

        // keep only the events of the units selected by the user
        for (int i=0; i<arrGroupElements.size(); i++) {
            for (int j=0; j<mChildElements.get(i).size(); j++) {
                for (int k=0; k<units.size(); k++) {
                    // An event matches a unit by exact equality between its summary and the unit
                    // name plus a suffix. Example: a unit named X with selected_theory "1" and
                    // selected_lab "0" keeps "X (Θ)" and "X (ΑΠ)" and drops "X (Ε)". A null
                    // summary never matches, because equals is called on the built string.
                    String unit_name = mChildElements.get(i).get(j).getSummary();
                    if (units.get(k).getSTheory().equals("1") && ((units.get(k).getName() + " (Θ)").equals(unit_name) || (units.get(k).getName() + " (ΑΠ)").equals(unit_name))) {
                        mChildElementsActual.get(i).add(mChildElements.get(i).get(j));
                    }
                    if (units.get(k).getSLab().equals("1") && (units.get(k).getName() + " (Ε)").equals(unit_name)) {
                        mChildElementsActual.get(i).add(mChildElements.get(i).get(j));
                    }
                }
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads from the filtered lists, so childPosition counts only the kept events.
        return mChildElementsActual.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id is zero and hasStableIds returns false, so the list does not rely on ids to
        // track rows.
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused, so the click listeners
        // below capture this row's own group and child positions.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.timetable_child_item, parent, false);

        TextView tvName = view.findViewById(R.id.textName);
        TextView tvTime = view.findViewById(R.id.textTime);
        TextView tvTeacher = view.findViewById(R.id.textTeacher);
        TextView tvRoom = view.findViewById(R.id.textRoom);

        // Start and end come from the event's date-time values, turned to strings and parsed again
        // with the Joda ISO parser to read the hour and minute.
        String datetime_start = mChildElementsActual.get(groupPosition).get(childPosition).getStart().getDateTime().toString();
        DateTimeFormatter formatter_start = ISODateTimeFormat.dateTime();
        DateTime date_start = formatter_start.parseDateTime(datetime_start);

        String datetime_end = mChildElementsActual.get(groupPosition).get(childPosition).getEnd().getDateTime().toString();
        DateTimeFormatter formatter_end = ISODateTimeFormat.dateTime();
        DateTime date_end = formatter_end.parseDateTime(datetime_end);

        tvName.setText(mChildElementsActual.get(groupPosition).get(childPosition).getSummary());

        // Each part is zero-padded to two digits; for example, a lesson from 9:05 to 10:45 shows
        // "09:05-10:45".
        tvTime.setText(String.format("%02d", date_start.getHourOfDay()) + ":" + String.format("%02d", date_start.getMinuteOfHour()) + "-" +
                String.format("%02d", date_end.getHourOfDay()) + ":" + String.format("%02d", date_end.getMinuteOfHour()));
        tvRoom.setText(mChildElementsActual.get(groupPosition).get(childPosition).getLocation());
        tvTeacher.setText(mChildElementsActual.get(groupPosition).get(childPosition).getDescription());

        // The room label stays visible only when the location is one of the twelve names listed; a
        // null or any other location hides it, so only those names can be tapped.
        if (mChildElementsActual.get(groupPosition).get(childPosition).getLocation() != null) {
            List<String> rooms = Arrays.asList("Α1", "Α2", "ΕΗΚ", "ΤΗΛ", "Win I", "Win II", "Αίθουσα 108 (Βιβλιοθήκη)",
                    "ΕΠΥΣ", "Αίθουσα 1 (ΣΔΟ)", "Αίθουσα 8 (ΣΔΟ)", "ΕΨΣ", "Ρομποτική");
            if (!rooms.contains(mChildElementsActual.get(groupPosition).get(childPosition).getLocation())) {
                tvRoom.setVisibility(View.GONE);
            }
        } else {
            tvRoom.setVisibility(View.GONE);
        }

        // The teacher label follows the same rule and stays visible only for one of the fourteen
        // listed descriptions.
        if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription() != null) {
            List<String> teachers = Arrays.asList("Αλφάκης", "Βηταδάκης", "Γαμμάτος", "Δελτάκης", "Εψιλίδης", "Ζηταράς",
                    "Ηταίος", "Θηταλής", "Ιωτάκη", "Καππάς", "Λαμδάκης", "Μιούλης", "Νιάκης", "Ξιάδου");
            if (!teachers.contains(mChildElementsActual.get(groupPosition).get(childPosition).getDescription())) {
                tvTeacher.setVisibility(View.GONE);
            }
        } else {
            tvTeacher.setVisibility(View.GONE);
        }

        tvRoom.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Declared final so that the close and cancel listeners below can capture it.
                final Dialog dialog;
                // Each of the twelve visible room values has its own branch, so a tap sets coords,
                // name and image before the map request.
                if (mChildElementsActual.get(groupPosition).get(childPosition).getLocation().equals("Α1")) {
                    coords = new LatLng(40.929904,24.380369);
                    name = "Αμφιθέατρο 1";
                    image = R.drawable.room_a1;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getLocation().equals("Α2")) {
                    coords = new LatLng(40.929953,24.380246);
                    name = "Αμφιθέατρο 2";
                    image = R.drawable.room_a2;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getLocation().equals("ΕΗΚ")) {
                    coords = new LatLng(40.929631,24.379467);
                    name = "Εργαστήριο Ηλεκτρικών Κυκλωμάτων";
                    image = R.drawable.room_ilektrika;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getLocation().equals("ΤΗΛ")) {
                    coords = new LatLng(40.929669,24.379266);
                    name = "Αίθουσα Τηλεματικής";
                    image = R.drawable.room_tilematiki;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getLocation().equals("Win I")) {
                    coords = new LatLng(40.929838,24.378628);
                    name = "Windows I";
                    image = R.drawable.room_win1;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getLocation().equals("Win II")) {
                    coords = new LatLng(40.929653,24.378614);
                    name = "Windows II";
                    image = R.drawable.room_win2;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getLocation().equals("Αίθουσα 108 (Βιβλιοθήκη)")) {
                    coords = new LatLng(40.928810,24.377409);
                    name = "Αίθουσα 108 (Βιβλιοθήκη)";
                    image = R.drawable.room_none;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getLocation().equals("ΕΠΥΣ")) {
                    coords = new LatLng(40.929856,24.380224);
                    name = "Εργαστήριο Unix";
                    image = R.drawable.room_linux;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getLocation().equals("Αίθουσα 1 (ΣΔΟ)")) {
                    coords = new LatLng(40.928899,24.379039);
                    name = "Αίθουσα 1 (ΣΔΟ)";
                    image = R.drawable.room_none;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getLocation().equals("Αίθουσα 8 (ΣΔΟ)")) {
                    coords = new LatLng(40.928899,24.379039);
                    name = "Αίθουσα 8 (ΣΔΟ)";
                    image = R.drawable.room_none;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getLocation().equals("ΕΨΣ")) {
                    coords = new LatLng(40.929631,24.379467);
                    name = "Εργαστήριο Ψηφιακών Συστημάτων";
                    image = R.drawable.room_psifiaka;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getLocation().equals("Ρομποτική")) {
                    coords = new LatLng(40.929631,24.379467);
                    name = "Εργαστήριο Ρομποτικής";
                    image = R.drawable.room_psifiaka;
                }
                // The dialog is built on each tap, with no title bar and a transparent window
                // background so only the popup layout shows.
                dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_room);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                ImageView ivRoom = dialog.findViewById(R.id.imageRoom);
                ivRoom.setImageResource(image);

                // The map fragment is looked up through the activity's fragment manager by
                // R.id.map; getMapAsync runs after coords and name are set above, because
                // onMapReady reads them when it fires.
                MapFragment mapFragment = (MapFragment) ((Activity) mContext).getFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(AdapterTimetable.this);

                ImageView dialogButton = dialog.findViewById(R.id.imageClose);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        MapFragment f = (MapFragment) ((AppCompatActivity) mContext).getFragmentManager().findFragmentById(R.id.map);
                        if (f.isResumed())  // remove the map fragment only while it is still active
                            ((AppCompatActivity) mContext).getFragmentManager().beginTransaction().remove(f).commit();
                        dialog.dismiss();
                    }
                });
                // The back key cancels the dialog; it then closes through the button above,
                // so the map fragment is removed all the same.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface d) {
                        dialogButton.performClick();
                    }
                });
                // Outside taps do not cancel this dialog, so the close button and the back key are
                // the only ways to leave it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        tvTeacher.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Declared final for capture by the listeners below, as in the room handler.
                final Dialog dialog;
                // Each of the fourteen visible descriptions has a branch that sets coords, name,
                // info and photo; info is the name followed by contact lines separated by
                // newlines, shown unchanged in textInfo.
                if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription().equals("Αλφάκης")) {
                    coords = new LatLng(40.929858,24.380334);
                    name = "Νίκος Αλφάκης";
                    info = name + "\n teacher01@uni.example\n2100000001";
                    photo = R.drawable.t_moisiadis;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription().equals("Βηταδάκης")) {
                    coords = new LatLng(40.929858,24.380334);
                    name = "Πέτρος Βηταδάκης";
                    info = name + "\n teacher02@uni.example\n2100000002";
                    photo = R.drawable.t_tsinakos;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription().equals("Γαμμάτος")) {
                    coords = new LatLng(40.929884,24.378164);
                    name = "Στέλιος Γαμμάτος";
                    info = name + "\n teacher03@uni.example\n2100000003";
                    photo = R.drawable.t_tsiantos;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription().equals("Δελτάκης")) {
                    coords = new LatLng(40.928620,24.377097);
                    name = "Άγγελος Δελτάκης";
                    info = name + "\n teacher04@uni.example\n2100000004";
                    photo = R.drawable.t_kampourlazos;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription().equals("Εψιλίδης")) {
                    coords = new LatLng(40.929884,24.378164);
                    name = "Σπύρος Εψιλίδης";
                    info = name + "\n teacher05@uni.example\n2100000005";
                    photo = R.drawable.t_tsirigotis;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription().equals("Ζηταράς")) {
                    coords = new LatLng(40.929990,24.378148);
                    name = "Μάρκος Ζηταράς";
                    info = name + "\n teacher06@uni.example\n2100000006";
                    photo = R.drawable.t_pogaridis;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription().equals("Ηταίος")) {
                    coords = new LatLng(40.929858,24.380334);
                    name = "Φώτης Ηταίος";
                    info = name + "\n teacher07@uni.example\n2100000007";
                    photo = R.drawable.t_rantos;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription().equals("Θηταλής")) {
                    coords = new LatLng(40.929858,24.380334);
                    name = "Λάμπρος Θηταλής";
                    info = name + "\n teacher08@uni.example\n2100000008";
                    photo = R.drawable.t_pahidis;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription().equals("Ιωτάκη")) {
                    coords = new LatLng(40.929858,24.380334);
                    name = "Σοφία Ιωτάκη";
                    info = name + "\n teacher09@uni.example\n2100000009";
                    photo = R.drawable.no_photo;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription().equals("Καππάς")) {
                    coords = new LatLng(40.929495,24.377992);
                    name = "Άρης Καππάς";
                    info = name + "\n teacher10@uni.example\n2100000010";
                    photo = R.drawable.no_photo;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription().equals("Λαμδάκης")) {
                    coords = new LatLng(40.929657,24.379431);
                    name = "Ηλίας Λαμδάκης";
                    info = name + "\n teacher11@uni.example\n2100000011";
                    photo = R.drawable.t_manios;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription().equals("Μιούλης")) {
                    coords = new LatLng(40.928964,24.378639);
                    name = "Στάθης Μιούλης";
                    info = name + "\n teacher12@uni.example\n2100000012";
                    photo = R.drawable.t_karasavolglou;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription().equals("Νιάκης")) {
                    coords = new LatLng(40.929840,24.380418);
                    name = "Ορέστης Νιάκης";
                    info = name + "\n teacher13@uni.example\n2100000013";
                    photo = R.drawable.t_vallalix;
                } else if (mChildElementsActual.get(groupPosition).get(childPosition).getDescription().equals("Ξιάδου")) {
                    coords = new LatLng(40.929840,24.380418);
                    name = "Μαρία Ξιάδου";
                    info = name + "\n teacher14@mail.example\n";
                    photo = R.drawable.t_vroxidou;
                }
                // Same setup as the room popup but with the teacher layout; canceledOnTouchOutside
                // is not changed here.
                dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_teacher);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                // As with rooms, coords and name are assigned before this call, so the marker
                // shows the teacher's location under the full name.
                MapFragment mapFragment = (MapFragment) ((Activity) mContext).getFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(AdapterTimetable.this);

                TextView tvInfo = dialog.findViewById(R.id.textInfo);
                // info and photo come from the fields just set by the matching branch above.
                tvInfo.setText(info);

                ImageView ivPhoto = dialog.findViewById(R.id.imagePhoto);
                ivPhoto.setImageResource(photo);

                ImageView dialogButton = dialog.findViewById(R.id.imageClose);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        MapFragment f = (MapFragment) ((AppCompatActivity) mContext).getFragmentManager().findFragmentById(R.id.map);
                        if (f.isResumed())  // remove the map fragment only while it is still active
                            ((AppCompatActivity) mContext).getFragmentManager().beginTransaction().remove(f).commit();
                        dialog.dismiss();
                    }
                });
                // Back and outside taps cancel the dialog; it then closes through the button above,
                // so the map fragment is removed all the same.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface d) {
                        dialogButton.performClick();
                    }
                });
                dialog.show();
            }
        });
        // The returned row carries both click listeners, and only visible labels can trigger them.
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts kept events only; a day with none returns zero, which getGroupView uses to hide
        // the indicator.
        return mChildElementsActual.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns no object; getGroupView reads the label directly from arrGroupElements instead.
        return null;
    }

    @Override
    public int getGroupCount() {
        // Equals the number of labels added in the constructor.
        return arrGroupElements.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Unlike child rows, group rows reuse convertView when it is given and inflate only when
        // it is null.
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.article_list_item_layout, parent, false);
        }
        TextView groupName = rowView.findViewById(R.id.articleHeaderTextView);
        groupName.setText(arrGroupElements.get(groupPosition));
        final View ind = rowView.findViewById(R.id.explist_indicator);
        // The indicator is optional in the layout; when it is missing, this block is skipped.
        if (ind != null) {
            ImageView indicator = (ImageView) ind;
            // A group with no kept events gets an invisible indicator, which still takes up its
            // space in the row.
            if (getChildrenCount(groupPosition) == 0) {
                indicator.setVisibility(View.INVISIBLE);
            } else {
                indicator.setVisibility(View.VISIBLE);
                // Example: an expanded group gives index 1, so the drawable receives
                // state_expanded; a collapsed group gives index 0 and the empty set.
                int stateSetIndex =
                        (isExpanded ? 1 : 0);
                Drawable drawable = indicator.getDrawable();
                drawable.setState(GROUP_STATE_SETS[stateSetIndex]);
            }
        }
        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        // false matches the constant zero ids returned by getChildId and getGroupId.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called by the Maps library after getMapAsync; it reads coords and name at that moment,
        // so it uses the values set by the most recent tap.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        // The camera targets coords at zoom 17 with a 30-degree tilt and animates there over 2000
        // ms; the null argument means no completion callback.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(coords)
                .zoom(17)
                .tilt(30)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
        // The marker uses the same coords with name as its title, and its info window opens at
        // once so the title shows without a tap.
        mMap.addMarker(new MarkerOptions()
                .position(coords)
                .title(name)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker))).showInfoWindow();
    }
}
