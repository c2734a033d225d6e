/*
 * Shows announcements from an RSS feed as a vertical card list. The data comes either from
 * fetching and parsing the feed or from the local "announcements" table, which holds the last
 * successful fetch. onCreateView picks the source: if the device is online and the
 * NEED_UPDATE_FLAG preference is set, it starts GetAnakoinwseis; otherwise it reads the table into
 * the titles, dates and contents lists. The task refills those same lists, rewrites the table,
 * clears the flag and binds a new adapter. Pull-to-refresh runs the task again. Entry i of each
 * list belongs to the same announcement.
 */
package com.vallalix.unitimetable;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FragmentAnnouncements extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The three lists are parallel and are handed to the adapter as they are; both the cache read
	 * and the task clear and refill them in place.
	 */
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> dates = new ArrayList<String>();
	ArrayList<String> contents = new ArrayList<String>();
	ListView listview;
	/**
	 * Preference key read with a default of false, so while online the cache is used unless the
	 * key was set to true; the task's onPostExecute resets it to false.
	 */
	protected static final String NEED_UPDATE_FLAG = "needs_updating";
	SwipeRefreshLayout swipeLayout;
	RecyclerView recList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_anakoinwseis,
				container, false);
		recList = rootView.findViewById(R.id.cardList);
		recList.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);

		ActionBar actionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + "Ανακοινώσεις"
				+ "</font>"));

		// While online the flag chooses between fetching and reading the cache; offline, only the
		// cache can be shown.
		if (Utils.isDeviceOnline(getActivity()) == true) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			boolean need_refreshing = sp.getBoolean(NEED_UPDATE_FLAG, false);
			if (need_refreshing == true) {
				GetAnakoinwseis bp = new GetAnakoinwseis();
				bp.execute(getActivity().getResources().getString(
						R.string.rss_url));
			} else {
				DBHelper dbHelper = new DBHelper(getActivity());
				titles.clear();
				dates.clear();
				contents.clear();
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor cur = db.rawQuery("SELECT * FROM " + "announcements", null);
				// moveToFirst is false on an empty table, so the loop is skipped and an empty
				// adapter is set, with no message, unlike the offline branch.
				if (cur.moveToFirst()) {
					do {
						titles.add(cur.getString(cur
								.getColumnIndexOrThrow("title")));
						dates.add(cur.getString(cur
								.getColumnIndexOrThrow("date")));
						contents.add(cur.getString(cur
								.getColumnIndexOrThrow("content")));
					} while (cur.moveToNext());
				}
				cur.close();
				dbHelper.close();
				AnnouncementsRecyclerAdapter ca = new AnnouncementsRecyclerAdapter(
						getActivity(), recList, titles, dates, contents);
				recList.setAdapter(ca);
			}
		} else {
			DBHelper dbHelper = new DBHelper(getActivity());
			titles.clear();
			dates.clear();
			contents.clear();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT * FROM " + "announcements", null);
			// Offline with an empty table there is nothing to show, so only the toast appears and
			// recList gets no adapter.
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					do {
						titles.add(cur.getString(cur
								.getColumnIndexOrThrow("title")));
						dates.add(cur.getString(cur
								.getColumnIndexOrThrow("date")));
						contents.add(cur.getString(cur
								.getColumnIndexOrThrow("content")));
					} while (cur.moveToNext());
				}
				cur.close();
				dbHelper.close();
				AnnouncementsRecyclerAdapter ca = new AnnouncementsRecyclerAdapter(
						getActivity(), recList, titles, dates, contents);
				recList.setAdapter(ca);

			} else {
				cur.close();
				dbHelper.close();
				Toast.makeText(getActivity(),
						"Απαιτείται σύνδεση στο ίντερνετ", Toast.LENGTH_LONG)
						.show();
			}
		}

		// The refresh listener is attached after the initial load has been chosen; a swipe calls
		// onRefresh below.
		swipeLayout = rootView
				.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The root view must be focusable in touch mode to receive the key events handled by the
		// listener below.
		rootView.setFocusableInTouchMode(true);
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back replaces this fragment with FragmentMain in R.id.container and consumes the
				// key; every other key is left to the default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.container, new FragmentMain()).commit();
					return true;
				} else {
					return false;
				}

			}
		});

		return rootView;
	}

	/**
	 * Downloads the feed at params[0], parses its items into the shared lists, and replaces the
	 * table rows with them. It returns a non-null string on success and null when the URL, the
	 * connection or the XML fails.
	 */
	public class GetAnakoinwseis extends AsyncTask<String, Integer, String> {

		TransparentProgressDialog dialog;

		GetAnakoinwseis() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog covers the screen while the feed is fetched and is dismissed in
			// onPostExecute.
			dialog = new TransparentProgressDialog(getActivity(),
					R.drawable.loading_logo);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				// With namespaces off, getName returns the tag as written, so the comparisons
				// below match plain RSS tag names.
				factory.setNamespaceAware(false);
				XmlPullParser xpp = factory.newPullParser();

				InputStream in = url.openConnection().getInputStream();
				xpp.setInput(in, null);
				int eventType = xpp.getEventType();
				// insideItem keeps the channel's own title and description, which come before the
				// first item, out of the lists.
				boolean insideItem = false;
				// The lists are emptied before parsing; the cached rows stay in the table until
				// the delete below.
				titles.clear();
				dates.clear();
				contents.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if (xpp.getName().equalsIgnoreCase("item")) {
							insideItem = true;
							// Each item gets its entry in all three lists at once, so an item that
							// lacks a tag, or a feed cut short inside one, keeps them index-aligned.
							titles.add(null);
							dates.add(null);
							contents.add(null);
						} else if (xpp.getName().equalsIgnoreCase("title")) {
							// The title fills the slot reserved by the enclosing item tag;
							// nextText reads the element's text and leaves the parser on its end
							// tag.
							if (insideItem)
								titles.set(titles.size() - 1, xpp.nextText());
						} else if (xpp.getName().equalsIgnoreCase("pubDate")) {
							if (insideItem) {
								// The pubDate is parsed with English day and month names and a
								// numeric zone offset, then rewritten as day/month/year in the
								// device's default time zone. The shown day can therefore differ
								// from the feed's day for items published near midnight.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"EEE, dd MMM yyyy HH:mm:ss Z",
										Locale.ENGLISH);
								String newDateString = null;

								// format the date into another format
								try {
									Date d = sdf.parse(xpp.nextText());
									// The same formatter is reused, so the pattern may only change
									// after parse has run with the RSS pattern.
									sdf.applyPattern("dd/MM/yyyy");
									newDateString = sdf.format(d);
								} catch (ParseException e) {
									e.printStackTrace();
								}

								// Null when parsing fails.
								dates.set(dates.size() - 1, newDateString);
							}
						} else if (xpp.getName().equalsIgnoreCase(
								"description")) {
							if (insideItem)
								contents.set(contents.size() - 1, xpp.nextText());
						}

					} else if (eventType == XmlPullParser.END_TAG
							&& xpp.getName().equalsIgnoreCase("item")) {
						insideItem = false;
					}
					// After nextText the parser sits on the element's end tag, so next() moves
					// past it and the loop continues with the following event.
					eventType = xpp.next();

				}
				in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			// Reached only when the whole feed was read, so a failed fetch leaves the table as it was.
			DBHelper dbHelper = new DBHelper(getActivity());
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			// Every row is removed before the parsed items are inserted, so a feed without items
			// leaves the table empty.
			database.delete("announcements", null, null);
			ContentValues fields;
			// Rows are built by index; the three lists have the same length.
			for (int i = 0; i < titles.size(); i++) {
				fields = new ContentValues();
				// Fields that stayed null, such as a missing tag or an unparsable date, are stored
				// as SQL NULL.
				fields.put("title", titles.get(i));
				fields.put("date", dates.get(i));
				fields.put("content", contents.get(i));
				database.insert("announcements", null, fields);
			}
			dbHelper.close();
			return "Feed parsed!";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The task has no publishProgress calls, so this receives nothing.
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// This stops the refresh spinner, whether the task was started by a swipe or from
			// onCreateView.
			swipeLayout.setRefreshing(false);
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			// Clearing the flag makes later openings while online read the cache instead of
			// fetching again.
			sp.edit().putBoolean(NEED_UPDATE_FLAG, false).apply();
			AnnouncementsRecyclerAdapter ca = new AnnouncementsRecyclerAdapter(
					getActivity(), recList, titles, dates, contents);
			recList.setAdapter(ca);
		}
	}

	@Override
	public void onRefresh() {
		// Each refresh needs a new task object, because an AsyncTask instance can execute only
		// once.
		if (Utils.isDeviceOnline(getActivity())) {
			GetAnakoinwseis bp = new GetAnakoinwseis();
			bp.execute(getActivity().getResources().getString(R.string.rss_url));
		} else {
			Toast.makeText(getActivity(), "Απαιτείται σύνδεση στο ίντερνετ",
					Toast.LENGTH_LONG).show();
			// Offline, the spinner started by the swipe has to be stopped here, because no task
			// will stop it.
			swipeLayout.setRefreshing(false);
		}
	}

}
