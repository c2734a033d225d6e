/*
 * Shows timed Google Calendar events from now on, grouped Monday to Friday, in an expandable list.
 * onCreateView takes an access token from the fragment arguments and the account name from shared
 * preferences, then getCalendar starts GetCalendarTask when both exist and the device is online.
 * The task builds a Calendar client from the token and pages through one calendar's events. It
 * sorts events starting in the current year into the five lists of ChildElements. A progress
 * dialog covers the fetch, and onPostExecute hands the lists to AdapterTimetable.
 */
package com.vallalix.unitimetable;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.CalendarList;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class FragmentTimetable extends Fragment {

    public ExpandableListView expandablelist;
    /**
     * Five lists, index 0 for Monday through 4 for Friday, each filled in the order the API
     * returns events.
     */
    List<List<Event>> ChildElements = new ArrayList<>();
    GoogleCredential credentials;
    Calendar service;
    String mEmail;
    String mToken = null;
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1001;
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/calendar.readonly https://www.googleapis.com/auth/plus.login";

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_timetable, container, false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Ωρολόγιο πρόγραμμα</font>"));

        expandablelist = rootView.findViewById(R.id.listProptyxiakes);
        // The arguments must carry the "token" key. With no token, only a message is shown.
        mToken = this.getArguments().getString("token");

        // Connectivity is checked before reading preferences, so offline nothing else runs.
        if (Utils.isDeviceOnline(getActivity())) {
            if (mToken != null) {
                // The calendar is fetched only when an account name was saved under
                // MainActivity.PREF_ACCOUNT_NAME.
                SharedPreferences settings = getActivity().getSharedPreferences("UniTimetable", Context.MODE_PRIVATE);
                mEmail = settings.getString(MainActivity.PREF_ACCOUNT_NAME, null);
                getCalendar();

            } else
                Toast.makeText(getActivity(), "Δεν είστε συνδεδεμένος με λογαριασμό Google", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "Απαιτείται σύνδεση στο ίντερνετ", Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    /**
     * Starts the task only when an account name was read and the device is still online.
     */
    private void getCalendar() {
        if (mEmail == null) {

        } else {
            if (Utils.isDeviceOnline(getActivity())) {
                new GetCalendarTask(getActivity(), mEmail, SCOPE).execute();
            } else {
                Toast.makeText(getActivity(), "Χρειάζεται σύνδεση στο ίντερνετ", Toast.LENGTH_LONG).show();
            }
        }
    }

    public class GetCalendarTask extends AsyncTask<String, Integer, String> {
        Activity mActivity;
        String mScope;
        String mEmail;
        TransparentProgressDialog dialog;
        CalendarList feed;
        String no_events = "0";

        GetCalendarTask(Activity activity, String name, String scope) {
            this.mActivity = activity;
            this.mScope = scope;
            this.mEmail = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background fetch and dismissed in onPostExecute.
            dialog = new TransparentProgressDialog(getActivity(), R.drawable.loading_logo);
            dialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            try {


                if (mToken != null) {
                    HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
                    JacksonFactory jacksonFactory = new JacksonFactory();


                    // The credential is built from the access token alone; the service uses it for
                    // every page request.
                    credentials = new GoogleCredential().setAccessToken(mToken);
                    service = new Calendar.Builder(httpTransport, jacksonFactory, credentials)
                            .setApplicationName("UniTimetable")
                            .build();

                    String pageToken = null;
                    // All five day lists are created before paging, so indexes 0 to 4 exist
                    // whenever an event is sorted.
                    ChildElements.add(new ArrayList<Event>());
                    ChildElements.add(new ArrayList<Event>());
                    ChildElements.add(new ArrayList<Event>());
                    ChildElements.add(new ArrayList<Event>());
                    ChildElements.add(new ArrayList<Event>());
                    // The first request goes with a null page token. The loop keeps fetching while
                    // the response names a next page.
                    do {
                        // Only events ending after the current moment are requested, and recurring
                        // events are not expanded into their instances.
                        Events events = service.events().list("CALENDAR_ID@group.calendar.google.com").setSingleEvents(false)
                                .setTimeMin(new DateTime(new Date()))
                                .setPageToken(pageToken)
                                .execute();

                        List<Event> items = events.getItems();
                        Log.e("UniTimetable","Items: ");
                        Log.e("UniTimetable",Integer.toString(items.size()));
                        for (Event event : items) {
                            // An all-day event has a date but no time, so it has no place in a day's lessons.
                            if (event.getStart().getDateTime() == null) continue;

                            //Get start date of event
                            String datetime_start = event.getStart().getDateTime().toString();
                            DateTimeFormatter dateFormatter = ISODateTimeFormat.dateTime();
                            org.joda.time.DateTime date_start = dateFormatter.parseDateTime(datetime_start);

                            //Convert to Calendar instance
                            java.util.Calendar cal_start = java.util.Calendar.getInstance();
                            cal_start.setTime(date_start.toDate());

                            // Compares start year with the current year: run in December, an event
                            // next January is skipped.
                            if (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) == cal_start.get(java.util.Calendar.YEAR)) {
                                int dayOfWeek = cal_start.get(java.util.Calendar.DAY_OF_WEEK);
                                // Saturday and Sunday match no case and are dropped.
                                switch (dayOfWeek) {
                                    case java.util.Calendar.MONDAY:
                                        ChildElements.get(0).add(event);
                                        break;
                                    case java.util.Calendar.TUESDAY:
                                        ChildElements.get(1).add(event);
                                        break;
                                    case java.util.Calendar.WEDNESDAY:
                                        ChildElements.get(2).add(event);
                                        break;
                                    case java.util.Calendar.THURSDAY:
                                        ChildElements.get(3).add(event);
                                        break;
                                    case java.util.Calendar.FRIDAY:
                                        ChildElements.get(4).add(event);
                                        break;
                                }
                            }
                        }
                        pageToken = events.getNextPageToken();
                    } while (pageToken != null);
                }
            } catch (IOException e) {
               e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            try{
            // A new adapter is built over all five day lists; its constructor declares
            // IOException.
            expandablelist.setAdapter(new AdapterTimetable(mActivity, ChildElements));}
            catch (IOException e){
                e.printStackTrace();
            }
        }
    }
}
