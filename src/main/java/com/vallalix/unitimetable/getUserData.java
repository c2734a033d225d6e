package com.vallalix.unitimetable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gets the OAuth token of the chosen account, then the profile (name, picture) and the unread
 * count of the Gmail inbox, and shows them in FragmentMain. The token stays in getUserData.token
 * for the calendar screens.
 */
public class getUserData extends AsyncTask<Void, Void, Boolean> {

    static String token = null;

    private Activity mActivity;
    private String mEmail;
    private String mScope;
    private String name;
    private Bitmap picture;
    private int unread;
    private Intent recoverIntent;

    public getUserData(Activity activity, String account, String scope) {
        this.mActivity = activity;
        this.mEmail = account;
        this.mScope = scope;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            token = GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
            JSONObject profile = new JSONObject(read("https://www.googleapis.com/oauth2/v1/userinfo?alt=json"));
            name = profile.getString("name");
            InputStream is = new URL(profile.getString("picture")).openStream();
            picture = BitmapFactory.decodeStream(is);
            is.close();
            unread = new JSONObject(read("https://www.googleapis.com/gmail/v1/users/me/labels/INBOX")).getInt("messagesUnread");
            return true;
        } catch (UserRecoverableAuthException e) {
            // The user can fix this (for example by adding the account); MainActivity retries on
            // REQUEST_CODE_USER_RECOVERABLE_ERROR.
            recoverIntent = e.getIntent();
        } catch (GoogleAuthException | IOException | JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private String read(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setRequestProperty("Authorization", "Bearer " + token);
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = rd.readLine()) != null) {
            response.append(line);
        }
        rd.close();
        return response.toString();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (recoverIntent != null) {
            mActivity.startActivityForResult(recoverIntent, MainActivity.REQUEST_CODE_USER_RECOVERABLE_ERROR);
        } else if (success && FragmentMain.tv != null) {
            FragmentMain.tv.setText(name);
            FragmentMain.iv.setImageBitmap(picture);
            FragmentMain.tv2.setText("Αδιάβαστα email: " + unread);
            FragmentMain.btnLogin.setVisibility(View.GONE);
            FragmentMain.btnLogout.setVisibility(View.VISIBLE);
            FragmentMain.ll.setVisibility(View.VISIBLE);
        }
    }
}
