/*
 * Acts as the entry screen. If the stored login flag is set, it forwards to LiteTwitterActivity
 * with the current network state and finishes. Otherwise, the login button checks the network,
 * fetches a request token in a background task, and opens AuthActivity with that token's
 * authentication URL.
 */
package com.rallator.liteusingfortwitter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.rallator.liteusingfortwitter.R;
import com.rallator.liteusingfortwitter.utils.NetworkUtils;
import com.rallator.liteusingfortwitter.utils.AuthManager;
import com.rallator.liteusingfortwitter.customs.ExtraKeys;

import twitter4j.auth.RequestToken;

/**
 * Main activity class.
 * <p/>
 * Contains the login button.
 */

public class MainActivity extends AppCompatActivity {

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no network an alert is shown and no token is requested.
            if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                alertDialog.setTitle(getString(R.string.connection_network_tittle));
                alertDialog.setMessage(getString(R.string.connection_network_detail));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            } else new RequestTokenTask().execute();
        }
    };

    private SharedPreferences preferences;

    private Button loginButton;

    private void initViews() {
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(loginClickListener);
    }

    class RequestTokenTask extends AsyncTask<String, String, RequestToken> {

        @Override
        protected RequestToken doInBackground(String... params) {
            // Runs off the UI thread; a null result makes onPostExecute do nothing, so the user
            // stays on this screen.
            return AuthManager.getInstance().getRequestToken();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(RequestToken requestToken) {
            if (requestToken != null) {
                Intent intent = new Intent(MainActivity.this, AuthActivity.class);
                intent.putExtra(ExtraKeys.EXTRA_AUTH_URL, requestToken.getAuthenticationURL());
                startActivity(intent);
                // Finishing removes this screen from the back stack once sign-in starts.
                finish();
            }
        }
    }

    private void checkLoggedIn() {
        if (preferences.getBoolean(ExtraKeys.PREF_KEY_TWITTER_LOGIN, false)) {
            // Passed as 1 or 0; LiteTwitterActivity shows its network alert only for 0.
            int networkState = NetworkUtils.isNetworkAvailable(this) ? 1 : 0;
            Intent intent = new Intent(this, LiteTwitterActivity.class);
            intent.putExtra("network_state", networkState);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setContentView(R.layout.activity_main);

        initViews();
        // Runs after the views are set up, and finishes this activity at once for a user who is
        // already signed in.
        checkLoggedIn();
    }
}
