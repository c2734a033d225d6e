/*
 * Groups calendar events into an expandable list by exam day and shows each one with its time,
 * room and teacher. The constructor makes one "weekday dd-MM-yyyy" header per distinct start date.
 * It reads the units selected for theory from the units table. Under each header it keeps only
 * events whose summary equals one of those unit names. Tapping a known room or teacher sets the
 * shared coords and name fields and opens a dialog whose map fragment calls back onMapReady, which
 * reads those fields. This means the fields must be filled before getMapAsync runs, and mContext
 * must be an Activity.
 */
package com.vallalix.unitimetable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.api.services.calendar.model.Event;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Serves as the adapter and also as the map callback, so onMapReady draws from whatever the last
 * room or teacher tap stored in the fields below.
 */
public class AdapterExams extends BaseExpandableListAdapter implements OnMapReadyCallback {

    /**
     * State set for a collapsed group; it clears the expanded state on the indicator drawable.
     */
    private static final int[] EMPTY_STATE_SET = {};
    /**
     * State set that marks the indicator drawable as expanded, so a state-aware drawable can
     * switch its image.
     */
    private static final int[] GROUP_EXPANDED_STATE_SET = {android.R.attr.state_expanded};
    /**
     * Indexed by isExpanded as 0 or 1 in getGroupView; the order of the two entries must stay
     * collapsed first, then expanded.
     */
    private static final int[][] GROUP_STATE_SETS = {
            EMPTY_STATE_SET, // 0
            GROUP_EXPANDED_STATE_SET // 1
    };

    /**
     * Target of the map camera and marker, written by the room and teacher click handlers and read
     * later by onMapReady.
     */
    LatLng coords;
    /**
     * Marker title for onMapReady, set by the same click that sets coords.
     */
    String name;
    /**
     * Drawable resource shown in the room dialog.
     */
    int image;
    /**
     * Text for the teacher dialog; it starts with the name and adds contact lines, one per line.
     */
    String info;
    /**
     * Drawable resource shown in the teacher dialog.
     */
    int photo;

    /**
     * Header text per group, in the same order as the distinct dates list built in the
     * constructor, so group index i also indexes that date.
     */
    private ArrayList<String> mGroupElements = new ArrayList<String>();
    /**
     * Events per group, looked up by group index; getChildrenCount and getChild read the list at
     * the group's position.
     */
    private List<List<Event>> mChildElements = new ArrayList<>();

    /**
     * Units whose selected_theory column is "1"; an event becomes a child only if its summary
     * equals one of their names.
     */
    ArrayList<Unit> units;

    private Context mContext;

    /**
     * Does all grouping up front, so the adapter never changes after construction.
     */
    public AdapterExams(Context context, List<Event> events) {
        this.mContext=context;

        // Start dates as dd-MM-yyyy strings, one per event, later reduced to distinct values.
        ArrayList<String> dates = new ArrayList<>();

        for (Event event : events) {

            // Takes the part of the RFC 3339 start text before "T", giving yyyy-MM-dd.
            String temp_date= event.getStart().getDateTime().toString().split("T")[0];
            String[] temp_proper_date = temp_date.split("-");
            // Reorders yyyy-MM-dd into dd-MM-yyyy, so "yyyy-MM-dd" pieces [y, M, d] become
            // "d-M-y".
            String proper_date = temp_proper_date[2] + "-" + temp_proper_date[1] + "-" + temp_proper_date[0];

            dates.add(proper_date);

        }

        //Remove duplicates dates
        Set<String> s = new LinkedHashSet<>(dates);
        // The LinkedHashSet keeps first-seen order, so headers keep the order in which the events
        // were given.
        dates.clear();
        dates.addAll(s);


        // Builds one header per distinct date, in the same order as dates.
        for (int i=0; i<dates.size(); i++){
            Date date = null;
            try {
                // Parses back the dd-MM-yyyy string made above, only to learn the weekday.
                date = new SimpleDateFormat("dd-MM-yyyy").parse(dates.get(i));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Pattern EEEE gives the full weekday name in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            String dayOfWeek = sdf.format(date);
            // Header text is the weekday, a space, then the dd-MM-yyyy date.
            mGroupElements.add(dayOfWeek + " " + dates.get(i));
        }


        //Database
        DBHelperUnits dbHelper = null;
        // The helper constructor can throw IOException; the query below uses the helper that
        // results.
        try {
            dbHelper = new DBHelperUnits(mContext);
        } catch (IOException e) {
            e.printStackTrace();
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        //Add to ArrayList units from SQL database
        units = new ArrayList<>();
        // Only units selected for theory are loaded, which limits which events appear as children.
        String selectQuery = "SELECT * FROM units WHERE selected_theory=\"1\"";

        Cursor cur = database.rawQuery(selectQuery, null);
        // An empty result skips the loop, leaving units empty, so every group then has no
        // children.
        if (cur.moveToFirst()) {
            String name, code, lab, semester, selected_theory, selected_lab;
            do {
                name = cur.getString(cur.getColumnIndexOrThrow("name"));
                code = cur.getString(cur.getColumnIndexOrThrow("code"));
                lab = cur.getString(cur.getColumnIndexOrThrow("lab"));
                semester = cur.getString(cur.getColumnIndexOrThrow("semester"));
                selected_theory = cur.getString(cur.getColumnIndexOrThrow("selected_theory"));
                selected_lab = cur.getString(cur.getColumnIndexOrThrow("selected_lab"));
                // Each row becomes one Unit, with its columns passed in table order by name.
                units.add(new Unit(name, code, lab, semester, selected_theory, selected_lab));
            } while (cur.moveToNext());
        }

        // The cursor and helper are closed once units is filled; nothing later reads the database.
        cur.close();
        dbHelper.close();


        // For each group i, collects the events whose start date equals dates.get(i).
        for (int i=0; i<mGroupElements.size(); i++) {
            for (Event event : events) {

                // Same yyyy-MM-dd to dd-MM-yyyy conversion as above, so the strings compare equal
                // for events on the same day.
                String temp_date= event.getStart().getDateTime().toString().split("T")[0];
                String[] temp_proper_date = temp_date.split("-");
                String proper_date = temp_proper_date[2] + "-" + temp_proper_date[1] + "-" + temp_proper_date[0];

                // Appends a new empty list on every inner pass, so mChildElements.get(i) exists
                // for every group index before it is used.
                mChildElements.add(new ArrayList<Event>());

                if (dates.get(i).equals(proper_date)) {
                    // An event is added once for each unit whose name equals its summary, and not
                    // at all when none matches.
                    for (int j=0; j<units.size(); j++){
                        if (units.get(j).getName().equals(event.getSummary())){
                            mChildElements.get(i).add(event);
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the Event object itself.
        return mChildElements.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the same constant for every child; hasStableIds returns false to match.
        return 0;
    }

    /**
     * Inflates a new row on every call, ignoring convertView, then fills it from the event at this
     * group and child position.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.timetable_child_item, parent, false);

        TextView tvName = view.findViewById(R.id.textName);
        TextView tvTime = view.findViewById(R.id.textTime);
        final TextView tvTeacher = view.findViewById(R.id.textTeacher);
        final TextView tvRoom = view.findViewById(R.id.textRoom);

        // The event's start, as text, for Joda to parse.
        String datetime_start = mChildElements.get(groupPosition).get(childPosition).getStart().getDateTime().toString();
        // ISODateTimeFormat.dateTime expects a full date and time with fractional seconds and an
        // offset.
        DateTimeFormatter dateFormatter = ISODateTimeFormat.dateTime();
        // Joda parses into the default time zone, so the hours shown are in the device's zone.
        DateTime date_start = dateFormatter.parseDateTime(datetime_start);

        String datetime_end = mChildElements.get(groupPosition).get(childPosition).getEnd().getDateTime().toString();
        DateTime date_end = dateFormatter.parseDateTime(datetime_end);

        tvName.setText(mChildElements.get(groupPosition).get(childPosition).getSummary());
        // Zero-pads both parts, so a start at hour 9 minute 5 and an end at hour 10 minute 30 show
        // as "09:05-10:30".
        tvTime.setText(String.format("%02d", date_start.getHourOfDay()) + ":" + String.format("%02d", date_start.getMinuteOfHour())
                + "-" +
                String.format("%02d", date_end.getHourOfDay()) + ":" + String.format("%02d", date_end.getMinuteOfHour()));
        tvRoom.setText(mChildElements.get(groupPosition).get(childPosition).getLocation());
        tvTeacher.setText(mChildElements.get(groupPosition).get(childPosition).getDescription());

        // Room text stays visible only for a non-null location that is in the list below; any
        // other value hides the view, so it cannot be tapped.
        if (mChildElements.get(groupPosition).get(childPosition).getLocation() != null) {
            // These names are the same ones the room click handler checks.
            List<String> rooms = Arrays.asList("Α1", "Α2", "ΕΗΚ", "ΤΗΛ", "Win I", "Win II", "Αίθουσα 108 (Βιβλιοθήκη)", "ΕΠΥΣ", "Αίθουσα 1 (ΣΔΟ)", "Αίθουσα 8 (ΣΔΟ)", "ΕΨΣ", "Ρομποτική");
            if (!rooms.contains(mChildElements.get(groupPosition).get(childPosition).getLocation()))
                tvRoom.setVisibility(View.GONE);
        } else tvRoom.setVisibility(View.GONE);

        // Teacher text stays visible only for a description found in the list below; null or
        // unknown values hide it.
        if (mChildElements.get(groupPosition).get(childPosition).getDescription() != null) {
            List<String> teachers = Arrays.asList("Αλφάδης", "Βηταράκος", "Γαμμάντος", "Δελτάζος", "Εψιλώτης", "Ζηταρίδης", "Ητάντος", "Θηταχίδης", "Ιώτσα", "Καππέβας", "Λαμδιός", "Μυόγλου", "Νυτρίδης", "Ξιχίδου");
            if (!teachers.contains(mChildElements.get(groupPosition).get(childPosition).getDescription()))
                tvTeacher.setVisibility(View.GONE);
        } else tvTeacher.setVisibility(View.GONE);

        // Fills coords, name and image for the tapped room, then opens a dialog whose map shows
        // that place.
        tvRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matches on the exact location string; a location with no case here leaves the
                // fields as an earlier tap set them.
                if (mChildElements.get(groupPosition).get(childPosition).getLocation().equals("Α1")) {
                    coords = new LatLng(40.929904, 24.380369);
                    name = "Αμφιθέατρο 1";
                    image = R.drawable.room_a1;
                } else if (mChildElements.get(groupPosition).get(childPosition).getLocation().equals("Α2")) {
                    coords = new LatLng(40.929953, 24.380246);
                    name = "Αμφιθέατρο 2";
                    image = R.drawable.room_a2;
                } else if (mChildElements.get(groupPosition).get(childPosition).getLocation().equals("ΕΗΚ")) {
                    coords = new LatLng(40.929631, 24.379467);
                    name = "Εργαστήριο Ηλεκτρικών Κυκλωμάτων";
                    image = R.drawable.room_ilektrika;
                } else if (mChildElements.get(groupPosition).get(childPosition).getLocation().equals("ΤΗΛ")) {
                    coords = new LatLng(40.929669, 24.379266);
                    name = "Αίθουσα Τηλεματικής";
                    image = R.drawable.room_tilematiki;
                } else if (mChildElements.get(groupPosition).get(childPosition).getLocation().equals("Win I")) {
                    coords = new LatLng(40.929838, 24.378628);
                    name = "Windows I";
                    image = R.drawable.room_win1;
                } else if (mChildElements.get(groupPosition).get(childPosition).getLocation().equals("Win II")) {
                    coords = new LatLng(40.929653, 24.378614);
                    name = "Windows II";
                    image = R.drawable.room_win2;
                } else if (mChildElements.get(groupPosition).get(childPosition).getLocation().equals("Αίθουσα 108 (Βιβλιοθήκη)")) {
                    coords = new LatLng(40.928810, 24.377409);
                    name = "Αίθουσα 108 (Βιβλιοθήκη)";
                    image = R.drawable.room_none;
                } else if (mChildElements.get(groupPosition).get(childPosition).getLocation().equals("ΕΠΥΣ")) {
                    coords = new LatLng(40.929856, 24.380224);
                    name = "Εργαστήριο Unix";
                    image = R.drawable.room_linux;
                } else if (mChildElements.get(groupPosition).get(childPosition).getLocation().equals("Αίθουσα 1 (ΣΔΟ)")) {
                    coords = new LatLng(40.928899, 24.379039);
                    name = "Αίθουσα 1 (ΣΔΟ)";
                    image = R.drawable.room_none;
                } else if (mChildElements.get(groupPosition).get(childPosition).getLocation().equals("Αίθουσα 8 (ΣΔΟ)")) {
                    coords = new LatLng(40.928899, 24.379039);
                    name = "Αίθουσα 8 (ΣΔΟ)";
                    image = R.drawable.room_none;
                } else if (mChildElements.get(groupPosition).get(childPosition).getLocation().equals("ΕΨΣ")) {
                    coords = new LatLng(40.929631, 24.379467);
                    name = "Εργαστήριο Ψηφιακών Συστημάτων";
                    image = R.drawable.room_psifiaka;
                } else if (mChildElements.get(groupPosition).get(childPosition).getLocation().equals("Ρομποτική")) {
                    coords = new LatLng(40.929631, 24.379467);
                    name = "Εργαστήριο Ρομποτικής";
                    image = R.drawable.room_psifiaka;
                }

                // Opens a dialog without a title and with a transparent background, using the room
                // layout.
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_room);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Set the map coordinates
                MapFragment map = ((MapFragment) ((Activity) mContext).getFragmentManager().findFragmentById(R.id.map));
                // The map fragment is found through the activity's fragment manager; its callback
                // goes to this adapter's onMapReady, which reads the coords and name just set.
                map.getMapAsync(AdapterExams.this);

                ImageView ivRoom = dialog.findViewById(R.id.imageRoom);
                // Shows the picture chosen for the room above.
                ivRoom.setImageResource(image);

                // The close button removes the map fragment, then dismisses the dialog.
                ImageView dialogButton = dialog.findViewById(R.id.imageClose);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The cast to AppCompatActivity requires mContext to be one when the
                        // dialog is closed.
                        MapFragment f = ((MapFragment) ((AppCompatActivity) mContext).getFragmentManager().findFragmentById(R.id.map));
                        // The fragment is removed only while it is resumed.
                        if (f.isResumed()) {
                            ((AppCompatActivity) mContext).getFragmentManager().beginTransaction().remove(f).commit();
                        }
                        dialog.dismiss();
                    }
                });
                // The back key cancels the dialog; it then closes through the button above,
                // so the map fragment is removed all the same.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        dialogButton.performClick();
                    }
                });
                // Taps outside this dialog do not close it; only the close button and back do.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        // Fills coords, name, info and photo for the tapped teacher, then opens the teacher dialog
        // with a map.
        tvTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches the exact description string; each case fixes a map position, a display
                // name, contact text and a photo.
                if (mChildElements.get(groupPosition).get(childPosition).getDescription().equals("Αλφάδης")) {
                    coords = new LatLng(40.929858, 24.380334);
                    name = "Πέτρος Αλφάδης";
                    info = name + "\n teacher01@uni.example\n2100000001";
                    photo = R.drawable.t_moisiadis;

                } else if (mChildElements.get(groupPosition).get(childPosition).getDescription().equals("Βηταράκος")) {
                    coords = new LatLng(40.929858, 24.380334);
                    name = "Νίκος Βηταράκος";
                    info = name + "\n teacher02@uni.example\n2100000002";
                    photo = R.drawable.t_tsinakos;

                } else if (mChildElements.get(groupPosition).get(childPosition).getDescription().equals("Γαμμάντος")) {
                    coords = new LatLng(40.929884, 24.378164);
                    name = "Σπύρος Γαμμάντος";
                    info = name + "\n teacher03@uni.example\n2100000003";
                    photo = R.drawable.t_tsiantos;

                } else if (mChildElements.get(groupPosition).get(childPosition).getDescription().equals("Δελτάζος")) {
                    coords = new LatLng(40.928620, 24.377097);
                    name = "Μάρκος Δελτάζος";
                    info = name + "\n teacher04@uni.example\n2100000004";
                    photo = R.drawable.t_kampourlazos;

                } else if (mChildElements.get(groupPosition).get(childPosition).getDescription().equals("Εψιλώτης")) {
                    coords = new LatLng(40.929884, 24.378164);
                    name = "Άγγελος Εψιλώτης";
                    info = name + "\n teacher05@uni.example\n2100000005";
                    photo = R.drawable.t_tsirigotis;

                } else if (mChildElements.get(groupPosition).get(childPosition).getDescription().equals("Ζηταρίδης")) {
                    coords = new LatLng(40.929990, 24.378148);
                    name = "Στέλιος Ζηταρίδης";
                    info = name + "\n teacher06@uni.example\n2100000006";
                    photo = R.drawable.t_pogaridis;

                } else if (mChildElements.get(groupPosition).get(childPosition).getDescription().equals("Ητάντος")) {
                    coords = new LatLng(40.929858, 24.380334);
                    name = "Φώτης Ητάντος";
                    info = name + "\n teacher07@uni.example\n2100000007";
                    photo = R.drawable.t_rantos;

                } else if (mChildElements.get(groupPosition).get(childPosition).getDescription().equals("Θηταχίδης")) {
                    coords = new LatLng(40.929858, 24.380334);
                    name = "Λάμπρος Θηταχίδης";
                    info = name + "\n teacher08@uni.example\n2100000008";
                    photo = R.drawable.t_pahidis;

                } else if (mChildElements.get(groupPosition).get(childPosition).getDescription().equals("Ιώτσα")) {
                    coords = new LatLng(40.929858, 24.380334);
                    name = "Μαρία Ιώτσα";
                    info = name + "\n teacher09@uni.example\n2100000009";
                    photo = R.drawable.no_photo;

                } else if (mChildElements.get(groupPosition).get(childPosition).getDescription().equals("Καππέβας")) {
                    coords = new LatLng(40.929495, 24.377992);
                    name = "Παύλος Καππέβας";
                    info = name + "\n teacher10@uni.example\n2100000010";
                    photo = R.drawable.no_photo;

                } else if (mChildElements.get(groupPosition).get(childPosition).getDescription().equals("Λαμδιός")) {
                    coords = new LatLng(40.929657, 24.379431);
                    name = "Ηλίας Λαμδιός";
                    info = name + "\n teacher11@uni.example\n2100000011";
                    photo = R.drawable.t_manios;

                } else if (mChildElements.get(groupPosition).get(childPosition).getDescription().equals("Μυόγλου")) {
                    coords = new LatLng(40.928964, 24.378639);
                    name = "Αντώνης Μυόγλου";
                    info = name + "\n teacher12@uni.example\n2100000012";
                    photo = R.drawable.t_karasavolglou;

                } else if (mChildElements.get(groupPosition).get(childPosition).getDescription().equals("Νυτρίδης")) {
                    coords = new LatLng(40.929840, 24.380418);
                    name = "Στάθης Νυτρίδης";
                    info = name + "\n teacher13@uni.example\n2100000013";
                    photo = R.drawable.t_vallalix;

                } else if (mChildElements.get(groupPosition).get(childPosition).getDescription().equals("Ξιχίδου")) {
                    coords = new LatLng(40.929840, 24.380418);
                    name = "Σοφία Ξιχίδου";
                    info = name + "\n teacher14@mail.example\n";
                    photo = R.drawable.t_vroxidou;

                }
                // Same dialog setup as the room dialog, but using the teacher layout.
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_teacher);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Set the map coordinates
                MapFragment map = ((MapFragment) ((Activity) mContext).getFragmentManager().findFragmentById(R.id.map));
                // getMapAsync runs after the fields are set, so onMapReady marks this teacher's
                // position.
                map.getMapAsync(AdapterExams.this);

                TextView tvInfo = dialog.findViewById(R.id.textInfo);
                // Shows the name and contact lines built into info.
                tvInfo.setText(info);

                ImageView ivPhoto = dialog.findViewById(R.id.imagePhoto);
                // Shows the photo chosen above.
                ivPhoto.setImageResource(photo);

                ImageView dialogButton = dialog.findViewById(R.id.imageClose);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same removal as in the room dialog: the map fragment leaves the
                        // activity's fragment manager only if it is resumed.
                        MapFragment f = ((MapFragment) ((AppCompatActivity) mContext).getFragmentManager().findFragmentById(R.id.map));
                        if (f.isResumed()) {
                            ((AppCompatActivity) mContext).getFragmentManager().beginTransaction().remove(f).commit();
                        }
                        dialog.dismiss();
                    }
                });
                // Back and outside taps cancel the dialog; it then closes through the button above,
                // so the map fragment is removed all the same.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        dialogButton.performClick();
                    }
                });

                // No outside-touch setting is made here, so that follows the dialog's default.
                dialog.show();
            }
        });

        // The new row is returned; it is not reused on later calls.
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Size of this group's child list; it is zero when no event on that date matched a
        // selected unit.
        return mChildElements.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns no group object; headers come from mGroupElements through getGroupView.
        return null;
    }

    @Override
    public int getGroupCount() {
        // One group per distinct start date.
        return mGroupElements.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Constant id for every group; unstable ids are declared in hasStableIds.
        return 0;
    }

    /**
     * Reuses convertView when given, then sets the header text and the indicator state.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        // Inflates only when there is no view to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.article_list_item_layout, parent, false);
        }

        TextView groupName = convertView.findViewById(R.id.articleHeaderTextView);
        groupName.setText(mGroupElements.get(groupPosition));

        // The indicator is optional in the layout; when it is missing, only the text is set.
        View ind = convertView.findViewById(R.id.explist_indicator);
        if (ind != null) {
            ImageView indicator = (ImageView) ind;
            // Groups with no children hide the indicator but keep its space, so header text stays
            // aligned.
            if (getChildrenCount(groupPosition) == 0) {
                indicator.setVisibility(View.INVISIBLE);
            } else {
                indicator.setVisibility(View.VISIBLE);
                // Maps isExpanded to index 1 and collapsed to index 0 in GROUP_STATE_SETS.
                int stateSetIndex = (isExpanded ? 1 : 0);
                Drawable drawable = indicator.getDrawable();
                // Setting the state on the drawable lets a state list drawable switch images
                // without changing the resource.
                drawable.setState(GROUP_STATE_SETS[stateSetIndex]);
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are all 0, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows can be selected.
        return true;
    }

    /**
     * Called once the dialog's map is ready; it uses the coords and name left by the latest room
     * or teacher tap.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        // Shows satellite imagery.
        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        // The camera targets coords at zoom 17 and 30 degrees tilt, and the animation takes 2000
        // ms.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(coords).zoom(17).tilt(30).build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);

        // Drops a marker at the same coords, titled with name, using the app's marker drawable.
        Marker marker = map.addMarker(new MarkerOptions()
                .position(coords)
                .title(name)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
        // Opens the marker's info window at once, so the title is visible without a tap.
        marker.showInfoWindow();

    }
}
