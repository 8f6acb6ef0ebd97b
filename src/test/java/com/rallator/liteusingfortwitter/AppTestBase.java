package com.rallator.liteusingfortwitter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.rallator.liteusingfortwitter.activities.LiteTwitterActivity;
import com.rallator.liteusingfortwitter.utils.AuthManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import stubs.TwitterApiStub;

/**
 * Runs the app against the site's API stand-in, started once, with the tasks' background work done
 * in place so that a looper run delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final long USER_ID = 42;
    private static TwitterApiStub api;

    protected SharedPreferences preferences;

    @Before
    public void startApi() throws IOException {
        if (api == null) {
            api = new TwitterApiStub(USER_ID, "lite_user", "Lite User", 1200, 300, "file:///no/profile.png");
            api.pointTwitter4jHere();
        }
        AuthManager.getInstance().reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static ConnectivityManager connectivity() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    protected static void goOffline() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    /** The sign-in page's redirect for an authentication URL, as the WebView would follow it. */
    static String approve(String authUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(authUrl).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    protected static LiteTwitterActivity launch(Intent intent) {
        LiteTwitterActivity activity = Robolectric.buildActivity(LiteTwitterActivity.class, intent).setup().get();
        idle();
        return activity;
    }
}
