/*
 * Shared base for the Robolectric tests. Before each test it starts TwitterApiStub once, guarded
 * by a static flag. It resets the AuthManager singleton so that no Twitter instance or request
 * token carries over, makes AsyncTask work run at once on the calling thread, and gets the default
 * preferences. Its helpers advance the main looper, cut connectivity, fetch the sign-in redirect
 * by hand and launch LiteTwitterActivity.
 */
package com.rallator.liteusingfortwitter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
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
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * Id of the stub's one user. SignInTest expects the stored access token to begin with it
     * followed by a dash.
     */
    protected static final long USER_ID = 42;
    private static boolean apiStarted;

    protected SharedPreferences preferences;

    /** Starts the API stand-in with its one user, whose picture is a red square, for twitter4j. */
    static void startApi() throws IOException {
        // An 8x8 red square. SignInTest checks that the centre of the cropped avatar is red.
        Bitmap square = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream("target/profile.png")) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // SignInTest later reads these values back from the header: 1200 followers, 300 following,
        // and a picture given as a file URI to the square just written.
        new TwitterApiStub(USER_ID, "lite_user", "Lite User", 1200, 300,
                new File("target/profile.png").toURI().toString()).pointTwitter4jHere();
    }

    @Before
    public void setUp() throws IOException {
        if (!apiStarted) {
            startApi();
            apiStarted = true;
        }
        // AuthManager is a singleton for the whole process; without this reset a request token
        // from an earlier test would be reused.
        AuthManager.getInstance().reset();
        // The executor runs doInBackground right away; the result is still posted to the main
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected static void idle() {
        // Moves the paused main looper's clock on by one second and runs every task that falls due
        // by then.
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
        // Redirects are not followed, so the Location header, which holds the callback URL with
        // its verifier, can be read instead of fetched.
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    protected static LiteTwitterActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume; idle() then delivers the
        // posted work and task results.
        LiteTwitterActivity activity = Robolectric.buildActivity(LiteTwitterActivity.class, intent).setup().get();
        idle();
        return activity;
    }
}
