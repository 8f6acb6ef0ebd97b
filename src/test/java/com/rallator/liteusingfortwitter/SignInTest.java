/*
 * Robolectric tests of sign-in through MainActivity, AuthActivity and LiteTwitterActivity against
 * TwitterApiStub. A login click starts AuthActivity with an authentication URL. The test fetches
 * that URL's redirect and passes it to AuthActivity's WebViewClient, which starts
 * LiteTwitterActivity with the callback. That activity exchanges the verifier for an access token,
 * stores it and fills the drawer header. Other tests cover the returning user, a wrong verifier
 * and missing network.
 */
package com.rallator.liteusingfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallator.liteusingfortwitter.activities.AuthActivity;
import com.rallator.liteusingfortwitter.activities.LiteTwitterActivity;
import com.rallator.liteusingfortwitter.activities.MainActivity;
import com.rallator.liteusingfortwitter.customs.ExtraKeys;
import com.rallator.liteusingfortwitter.utils.AuthManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sign-in, the returning user and the drawer header.
 */
public class SignInTest extends AppTestBase {

    /**
     * setupActivity runs the activity through resume; idle() then delivers its task results.
     */
    private static MainActivity launchMain() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        return main;
    }

    /** The login click: what MainActivity starts, or null. */
    private static Intent login() {
        MainActivity main = launchMain();
        main.findViewById(R.id.btn_login).performClick();
        idle();
        // Null when the click started nothing, as happens offline.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(LiteTwitterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertHeader(LiteTwitterActivity activity) throws InterruptedException {
        assertEquals("Lite User", text(activity, R.id.name));
        assertEquals("@lite_user", text(activity, R.id.tagname));
        assertEquals("300", text(activity, R.id.num_following));
        assertEquals("1200", text(activity, R.id.num_follower));

        // Glide loads the picture in the background; ProfileImageListener crops it into a circle
        ImageView image = activity.findViewById(R.id.img_profile);
        // Polls up to 50 times, 100 ms apart (about five seconds in all), idling each round so
        // that a posted result can reach the view.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shown));
        // The centre lies on the red square. The top-left corner lies outside the circle and must
        // be transparent.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));
    }

    @Test
    public void signInStoresTheAccessTokenAndFillsTheHeader() throws Exception {
        Intent authIntent = login();
        String authUrl = authIntent.getStringExtra(ExtraKeys.EXTRA_AUTH_URL);
        // The URL is passed as the failure message, so a mismatch shows what came back.
        assertTrue(authUrl, authUrl.contains("/oauth/authenticate?oauth_token="));
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, authIntent).setup().get();
        WebView webView = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(authUrl, shadowOf(webView).getLastLoadedUrl());
        // approve returns the callback URL with the token and verifier. Passing it to the client
        // copies the WebView following that redirect.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, approve(authUrl));
        assertTrue(auth.isFinishing());

        // The intent that AuthActivity started carries the callback URL as its data.
        assertHeader(launch(shadowOf(auth).getNextStartedActivity()));
        assertTrue(preferences.getBoolean(ExtraKeys.PREF_KEY_TWITTER_LOGIN, false));
        // The stored token starts with "42-", the stub user's id followed by a dash.
        assertTrue(preferences.getString(ExtraKeys.PREF_KEY_OAUTH_TOKEN, "").startsWith(USER_ID + "-"));
        assertFalse(preferences.getString(ExtraKeys.PREF_KEY_OAUTH_SECRET, "").isEmpty());

        // returning user
        AuthManager.getInstance().reset();
        MainActivity main = launchMain();
        Intent next = shadowOf(main).getNextStartedActivity();
        // network_state is 1 when the device is online.
        assertEquals(1, next.getIntExtra("network_state", -1));
        assertHeader(launch(next));

        // With the login flag still set but an empty secret, the header name stays empty.
        preferences.edit().putString(ExtraKeys.PREF_KEY_OAUTH_SECRET, "").commit();
        AuthManager.getInstance().reset();
        assertEquals("", text(launch(new Intent()), R.id.name));
    }

    @Test
    public void offlineLoginShowsTheAlertAndStartsNothing() {
        goOffline();
        assertNull(login());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void wrongVerifierStoresNothing() throws Exception {
        String callback = approve(login().getStringExtra(ExtraKeys.EXTRA_AUTH_URL));
        // Replaces the verifier's value (word characters only) with "wrong" and launches with that
        // callback directly.
        launch(new Intent().setData(Uri.parse(callback.replaceAll("oauth_verifier=\\w+", "oauth_verifier=wrong"))));
        assertFalse(preferences.getBoolean(ExtraKeys.PREF_KEY_TWITTER_LOGIN, false));
        assertEquals("", preferences.getString(ExtraKeys.PREF_KEY_OAUTH_TOKEN, ""));
    }

    @Test
    public void returningUserOfflineGetsTheAlert() {
        preferences.edit().putBoolean(ExtraKeys.PREF_KEY_TWITTER_LOGIN, true).commit();
        goOffline();
        Intent next = shadowOf(launchMain()).getNextStartedActivity();
        // network_state is 0 when offline, and the launched activity then shows the alert.
        assertEquals(0, next.getIntExtra("network_state", -1));
        launch(next);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
