/*
 * Robolectric tests of LiteTwitterActivity for a signed-in user. Before each launch the login
 * flag, token and secret are written to preferences. The tests drive the drawer, the options menu
 * and the back key, then inspect the page fragment in R.id.frame through the WebView shadow. That
 * shadow reports the last URL loaded and gives direct access to the page history and to both
 * clients.
 */
package com.rallator.liteusingfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallator.liteusingfortwitter.activities.LiteTwitterActivity;
import com.rallator.liteusingfortwitter.activities.MainActivity;
import com.rallator.liteusingfortwitter.customs.ExtraKeys;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Pages from the drawer and the menu, back, links to other hosts, full screen,
 * logout, about us and exit.
 */
public class PagesTest extends AppTestBase {
    private LiteTwitterActivity activity;
    private DrawerLayout drawerLayout;

    @Before
    public void start() {
        // commit writes synchronously, so the activity reads these values at launch. The logout
        // test relies on the token "t" still being there after the offline attempt.
        preferences.edit().putBoolean(ExtraKeys.PREF_KEY_TWITTER_LOGIN, true)
                .putString(ExtraKeys.PREF_KEY_OAUTH_TOKEN, "t").putString(ExtraKeys.PREF_KEY_OAUTH_SECRET, "s").commit();
        activity = launch(new Intent());
        drawerLayout = activity.findViewById(R.id.drawer_layout);
    }

    private void selectDrawerItem(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * The drawer closes with an animation. Idling, then computing the scroll, then idling again
     * lets the slide finish before the state is read.
     */
    private boolean drawerOpen() {
        idle();
        drawerLayout.computeScroll(); // the frame that the host would draw after the slide
        idle();
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    private WebView webView() {
        // The fragment's view is the FrameLayout; its child 0 is the WebView, and any full-screen
        // view comes after it.
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        return (WebView) ((ViewGroup) page).getChildAt(0);
    }

    private String pageUrl() {
        // Last URL passed to loadUrl. After history navigation the back test reads getOriginalUrl
        // instead.
        return shadowOf(webView()).getLastLoadedUrl();
    }

    @Test
    public void drawerAndMenuOpenTheirPages() {
        drawerLayout.openDrawer(GravityCompat.START, false);
        selectDrawerItem(R.id.nav_bookmark);
        assertEquals("https://mobile.twitter.com/i/bookmarks", pageUrl());
        // The bookmark item is the fourth menu item (index 3), so it must be the checked one.
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(3).isChecked());
        // Choosing an item also closes the drawer.
        assertFalse(drawerOpen());

        shadowOf(activity).clickMenuItem(R.id.trend);
        idle();
        assertEquals("https://mobile.twitter.com/i/trends", pageUrl());
        shadowOf(activity).clickMenuItem(R.id.add_friends);
        idle();
        assertEquals("https://mobile.twitter.com/i/related_users/", pageUrl());
        // The page is scrolled down first, so that the top action has something to undo.
        webView().scrollTo(0, 500);
        shadowOf(activity).clickMenuItem(R.id.top);
        assertEquals(0, webView().getScrollY());
    }

    private void goBackInThePage(String from) {
        // Seeds the history with the current page and then a deeper one, so canGoBack is true and
        // back returns to the current page.
        shadowOf(webView()).pushEntryToHistory(pageUrl());
        shadowOf(webView()).pushEntryToHistory(from);
        activity.onBackPressed();
        idle();
    }

    @Test
    public void backClosesTheDrawerThenGoesBackInThePageThenHome() {
        drawerLayout.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it and the activity keeps running.
        activity.onBackPressed();
        assertFalse(drawerOpen());
        assertFalse(activity.isFinishing());

        goBackInThePage("https://mobile.twitter.com/explore");
        // Back went through the page's history and reached the home page.
        assertEquals("https://mobile.twitter.com", webView().getOriginalUrl());

        selectDrawerItem(R.id.nav_bookmark);
        goBackInThePage("https://mobile.twitter.com/i/bookmarks/1");
        assertEquals("https://mobile.twitter.com/i/bookmarks", webView().getOriginalUrl());
        // The bookmarks page has no history left, so back loads the home page instead of
        // finishing.
        activity.onBackPressed();
        idle();
        assertEquals("https://mobile.twitter.com", pageUrl());
        assertFalse(activity.isFinishing());

        // On the home page with no history left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkToAnotherHostOpensOutsideButInSettingsStaysInThePage() {
        // All four permissions are granted up front, so the activity opens the link at once
        // instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // A link on the same host returns false and loads in place; a link on another host returns
        // true and is handed to the activity.
        assertFalse(client.shouldOverrideUrlLoading(webView(), "https://mobile.twitter.com/explore"));
        assertTrue(client.shouldOverrideUrlLoading(webView(), "https://example.com/a"));
        idle();
        // The link is started for a result as an ACTION_VIEW intent, with the link as its data.
        IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, opened.intent.getAction());
        assertEquals("https://example.com/a", opened.intent.getDataString());

        // In the settings section, a link to another host loads inside the page and nothing is
        // started outside.
        selectDrawerItem(R.id.nav_settings);
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "https://example.com/b");
        idle();
        assertEquals("https://example.com/b", pageUrl());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void fullScreenViewHidesTheToolbarUntilItEnds() {
        WebChromeClient chromeClient = shadowOf(webView()).getWebChromeClient();
        View video = new View(activity);
        // A null callback is enough, since the fragment never uses it.
        chromeClient.onShowCustomView(video, null);
        // The full-screen view joins the WebView's FrameLayout.
        assertSame(webView().getParent(), video.getParent());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        // The decor view's flags must equal exactly SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, activity.getWindow().getDecorView().getSystemUiVisibility());
        chromeClient.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    private void confirmLogout() {
        selectDrawerItem(R.id.logout);
        // Logout asks in a dialog first; btn_ok confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
    }

    @Test
    public void logoutClearsTheCredentialsOnlyOnline() {
        // Saved so the same connection can be restored after the offline attempt.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        goOffline();
        confirmLogout();
        // Offline, logout only shows a toast; the token is still "t" and the activity stays.
        assertEquals("Error, please check your network connection", ShadowToast.getTextOfLatestToast());
        assertEquals("t", preferences.getString(ExtraKeys.PREF_KEY_OAUTH_TOKEN, ""));
        assertFalse(activity.isFinishing());

        shadowOf(connectivity()).setActiveNetworkInfo(online);
        confirmLogout();
        // The defaults passed to the reads differ from what is stored, so the false and empty
        // results prove that logout wrote them. It then starts MainActivity and finishes.
        assertFalse(preferences.getBoolean(ExtraKeys.PREF_KEY_TWITTER_LOGIN, true));
        assertEquals("", preferences.getString(ExtraKeys.PREF_KEY_OAUTH_TOKEN, "t"));
        assertEquals("", preferences.getString(ExtraKeys.PREF_KEY_OAUTH_SECRET, "s"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutUsOpensTheStoreAndExitFinishes() {
        selectDrawerItem(R.id.nav_about_us);
        // About us starts a store search with a market URI.
        assertEquals("market://search?q=pub:Example Studio", shadowOf(activity).getNextStartedActivity().getDataString());
        // Exit finishes the activity.
        selectDrawerItem(R.id.exit);
        assertTrue(activity.isFinishing());
    }
}
