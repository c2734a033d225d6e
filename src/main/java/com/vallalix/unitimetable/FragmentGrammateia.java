/*
 * Logs a student into a web secretariat by posting its login form and keeping the returned
 * Set-Cookie header as the session. If MainActivity.sessionID is already set, onCreateView
 * switches to FragmentMathimata at once. Otherwise the button starts the login task with the typed
 * username and password. The task returns either the cookie value or the marker "error".
 * onPostExecute stores a cookie in MainActivity.sessionID and opens FragmentMathimata, or shows
 * the error message; in both cases it re-enables the form.
 */
package com.vallalix.unitimetable;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class FragmentGrammateia extends Fragment {
	String link = "https://e-secretariat.university.example/unistudent/";
	LinearLayout login;
	EditText username, password;
	String mEmail;
	TextView error_msg;
	ProgressBar login_loading;
	Button btn_login;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_grammateia,
				container, false);
		ActionBar actionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>"
				+ "Ηλεκτρονική Γραμματεία" + "</font>"));
		// The view below is still inflated and returned; the replace runs when the transaction is
		// committed.
		if (MainActivity.sessionID != null) {
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, new FragmentMathimata()).commit();
		}
		login = rootView.findViewById(R.id.login);
		username = rootView.findViewById(R.id.username);
		password = rootView.findViewById(R.id.password);
		error_msg = rootView.findViewById(R.id.error_msg);
		login_loading = rootView.findViewById(R.id.login_loading);
		btn_login = rootView.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isDeviceOnline(getActivity())) {
					new login().execute(username.getText().toString(), password.getText().toString());
				} else {
					Toast.makeText(getActivity(),
							"Απαιτείται σύνδεση στο ίντερνετ",
							Toast.LENGTH_LONG).show();
				}
			}

		});
		return rootView;
	}

	/**
	 * args[0] is the username and args[1] the password, in the order the button's click handler
	 * passes them.
	 */
	private class login extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			username.setEnabled(false);
			password.setEnabled(false);
			login_loading.setVisibility(View.VISIBLE);
			btn_login.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... args) {
			String sessionID = "";
			try {
				URL url = new URL(link + "login.asp");
				HttpsURLConnection conn = (HttpsURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				// Redirects are not followed so that the redirect response itself, and its
				// Set-Cookie header, can be read; following it would return the next page instead.
				conn.setInstanceFollowRedirects(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Cookie", "login=True;");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				Uri.Builder builder = new Uri.Builder()
						.appendQueryParameter("userName", args[0])
						.appendQueryParameter("pwd", args[1])
						.appendQueryParameter("loginTrue", "login");
				// Uri.Builder percent-encodes the values as UTF-8, so the query is plain ASCII and
				// the writer's windows-1253 charset leaves its bytes unchanged.
				String query = builder.build().getEncodedQuery();
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "windows-1253"));
				writer.write(query);
				writer.flush();
				writer.close();
				os.close();
				// a successful login answers with a redirect carrying the session cookie
				if (conn.getResponseCode() == HttpsURLConnection.HTTP_MOVED_TEMP) {
					// When several Set-Cookie headers are present, getHeaderField returns only the
					// last one.
					sessionID = conn.getHeaderField("Set-Cookie");
				} else {
					// Any status other than a temporary redirect, including 200, counts as a
					// failed login.
					sessionID = "error";
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Timeouts, connection failures and I/O errors all end up as the same "error"
				// marker as a rejected login.
				sessionID = "error";
			}
			return sessionID;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the exact marker counts as failure; any other string, the cookie header,
			// becomes the session.
			if (!result.equals("error")) {
				MainActivity.sessionID = result;
				login.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "Επιτυχής είσοδος",
						Toast.LENGTH_SHORT).show();
				getFragmentManager().beginTransaction()
						.replace(R.id.container, new FragmentMathimata())
						.commit();
				error_msg.setVisibility(View.GONE);
			} else {
				error_msg.setVisibility(View.VISIBLE);
			}
			// The progress bar is hidden and the fields and button re-enabled on both outcomes, so
			// the user can retry after a failure.
			login_loading.setVisibility(View.INVISIBLE);
			username.setEnabled(true);
			password.setEnabled(true);
			btn_login.setEnabled(true);
		}
	}
}
