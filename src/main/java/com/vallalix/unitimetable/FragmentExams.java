/*
 * Shows upcoming exam events from one Google Calendar in an expandable list, using an OAuth access
 * token passed in the fragment arguments under "token". onCreateView reads the token, and the
 * account name from the "UniTimetable" preferences. getCalendar starts GetCalendarTask only when
 * an account name exists and the device is online. The task builds a Calendar client with the
 * token, pages through the calendar's events and keeps the timed ones that have not started.
 * onPostExecute hands them to AdapterExams, or shows the unavailable text when the request failed.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentExams extends Fragment {

	GoogleCredential credentials;
	String mToken = null;
	Calendar service;
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/calendar.readonly https://www.googleapis.com/auth/plus.login";
	public ExpandableListView expandablelist;
	public TextView tv;
	String mEmail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_timetable, container,
				false);
		ActionBar actionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + "Πρόγραμμα εξετάσεων"
				+ "</font>"));
		expandablelist = rootView
				.findViewById(R.id.listProptyxiakes);
		tv = rootView.findViewById(R.id.textUnavailable);
		// getArguments must be non-null, so the fragment has to be created with an arguments
		// bundle; a missing "token" key yields null.
		mToken = getArguments().getString("token");
		if (Utils.isDeviceOnline(getActivity())) {
			// Without a token no task runs, so the list and the text keep their layout state.
			if (mToken != null) {
				SharedPreferences settings = getActivity()
						.getSharedPreferences("UniTimetable", Context.MODE_PRIVATE);
				mEmail = settings.getString(MainActivity.PREF_ACCOUNT_NAME,
						null);
				getCalendar();
			} else {
				Toast.makeText(getActivity(),
						"Δεν είστε συνδεδεμένος με λογαριασμό Google",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getActivity(), "Απαιτείται σύνδεση στο ίντερνετ",
					Toast.LENGTH_LONG).show();
		}

		return rootView;
	}

	private void getCalendar() {
		// With no stored account name nothing happens and no message is shown.
		if (mEmail != null) {
			if (Utils.isDeviceOnline(getActivity())) {
				new GetCalendarTask(getActivity(), mEmail,
						SCOPE
				).execute();
			} else {
				Toast.makeText(getActivity(),
						"Απαιτείται σύνδεση στο ίντερνετ",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public class GetCalendarTask extends AsyncTask<String, Integer, String> {
		Activity mActivity;
		String mScope;
		String mEmail;
		/**
		 * items collects every page of events; items_final receives the filtered result and is set
		 * to null on failure.
		 */
		List<Event> items = new ArrayList<Event>(), items_final = new ArrayList<Event>();
		TransparentProgressDialog dialog;

		GetCalendarTask(Activity activity, String name, String scope) {
			this.mActivity = activity;
			this.mScope = scope;
			this.mEmail = name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new TransparentProgressDialog(getActivity(),
					R.drawable.loading_logo);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// A null token skips the request, so items_final stays empty and onPostExecute
				// shows an empty list.
				if (mToken != null) {
					HttpTransport httpTransport = AndroidHttp
							.newCompatibleTransport();
					JacksonFactory jacksonFactory = new JacksonFactory();
					credentials = new GoogleCredential().setAccessToken(mToken);
					service = new Calendar.Builder(httpTransport,
							jacksonFactory, credentials).setApplicationName(
							"UniTimetable").build();

					// A null page token asks for the first page; the loop ends when a response
					// carries no next page token.
					String pageToken = null;
					do {
						// The Calendar API accepts ordering by startTime only with singleEvents,
						// which also expands recurring events into separate instances.
						Events events = service
								.events()
								.list("YOUR_CALENDAR_ID@group.calendar.google.com")
								.setSingleEvents(true)
								.setOrderBy("startTime").setPageToken(pageToken)
								.execute();
						items.addAll(events.getItems());
						pageToken = events.getNextPageToken();
					} while (pageToken != null);
					if (!items.isEmpty()) {
						for (Event event : items) {
							// An all-day event has a date but no time, and an exam is listed by its hours.
							if (event.getStart().getDateTime() == null) continue;
							DateTime googleDate = event.getStart().getDateTime();

							// The current time is taken again for each event. The test below keeps
							// events that start at that instant or later, so an event already in
							// progress is dropped.
							Date currentDate = new Date();

							// keep only exams that have not started yet
							if (currentDate.compareTo(new Date(googleDate.getValue())) <= 0) {
								items_final.add(event);
							}

						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The request failed: onPostExecute shows that no data is available.
				items_final = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// items_final is created with the task, so an empty result still shows the list, with
			// no groups; it is null only when the request failed.
			if (items_final != null) {
				tv.setVisibility(View.GONE);
				expandablelist.setVisibility(View.VISIBLE);
				expandablelist.setAdapter(new AdapterExams(mActivity,
						items_final));
			} else {
				tv.setVisibility(View.VISIBLE);
				expandablelist.setVisibility(View.GONE);
			}
		}

	}
}
