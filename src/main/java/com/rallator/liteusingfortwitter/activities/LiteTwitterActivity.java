/*
 * Shows the signed-in user's mobile Twitter site in a web view fragment inside a navigation
 * drawer, fills the drawer header with the user's profile, and shows interstitial ads. On creation
 * it restores the stored OAuth credentials, or exchanges a verifier from the launching intent, in
 * a background task, and then shows the home page. Drawer and options-menu items set the static
 * selectedSection and currentTag, and showPage then posts a fragment replacement built from the
 * URL for that section. The fragment calls back through ActivityCallbacks to request permissions,
 * load pages, toggle full screen and count interactions, and every third counted interaction can
 * show an ad.
 */
package com.rallator.liteusingfortwitter.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rallator.liteusingfortwitter.R;
import com.rallator.liteusingfortwitter.fragments.WebViewFragment;
import com.rallator.liteusingfortwitter.interfaces.ActivityCallbacks;
import com.rallator.liteusingfortwitter.interfaces.BackHandler;
import com.rallator.liteusingfortwitter.utils.AuthManager;
import com.rallator.liteusingfortwitter.utils.NetworkUtils;
import com.rallator.liteusingfortwitter.customs.ExtraKeys;
import com.rallator.liteusingfortwitter.customs.PageLoader;
import com.rallator.liteusingfortwitter.customs.ProfileImageListener;
import com.rallator.liteusingfortwitter.customs.UserInfo;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class LiteTwitterActivity extends AppCompatActivity implements ActivityCallbacks {
    /**
     * Static, so the tag of the last chosen page outlives any single instance of the activity;
     * showPage uses it as the tag of the replacing fragment.
     */
    private static String currentTag = "home";
    private ImageView profileImage;
    private TextView nameText, tagNameText, followingText, followerText;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;

    private SharedPreferences preferences;
    private Context context;
    /**
     * These stay empty until UserLoadTask succeeds, so a profile, lists or moments URL built
     * before then has no user name in its path.
     */
    private String screenName = "", userName = "", profileImageUrl = "";
    private NavigationView navigationView;
    private int followingCount = 0, followerCount = 0;
    /**
     * Looked up again from the frame container before each use and cast to WebViewFragment, so it
     * always refers to the fragment currently shown.
     */
    private BackHandler contentFragment;
    private NetworkUtils networkUtils;
    private Handler handler;

    private View headerView;
    /**
     * Overwritten by createPageFragment with the URL of each page it builds.
     */
    private String currentUrl = "https://mobile.twitter.com";
    /**
     * Values 0 to 6 match the positions of the drawer items; 7 and 8 are set only from the options
     * menu.
     */
    public static int selectedSection;

    // Interstitial Ads
    private InterstitialAd interstitialAd;
    /**
     * Reset to 0 in onCreate and onStop, so the every-third-interaction rule in showAdIfDue
     * restarts each time the activity returns to the foreground.
     */
    private int interactionCount = 0;

    /**
     * The ad is shown whenever interstitialAd exists and its isLoaded() check passes, with no interaction
     * counting.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Tries the store app's search scheme first and falls back to the web store search page when
     * no installed app can handle that URI.
     */
    private void openPublisherStore() {
        Uri uri = Uri.parse("market://search?q=pub:" + "Example Studio");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/search?q=pub:" + "Example Studio")));
        }
    }

    /**
     * The token and secret are overwritten with empty strings, which UserLoadTask treats as having
     * no credentials. commit writes synchronously, so MainActivity already sees the login flag as
     * false. The current activity finishes so that Back cannot return to the signed-in screen.
     */
    private void logout() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ExtraKeys.PREF_KEY_OAUTH_TOKEN, "");
        editor.putString(ExtraKeys.PREF_KEY_OAUTH_SECRET, "");
        editor.putBoolean(ExtraKeys.PREF_KEY_TWITTER_LOGIN, false);
        editor.commit();

        AuthManager.getInstance().reset();

        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    /**
     * Uses a custom untitled layout. The OK button logs out only when the network is available,
     * otherwise it shows a toast; the dialog is dismissed in both cases. The logout is posted to
     * handler so that it runs after this click callback returns.
     */
    private void showLogoutDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_logout);
        dialog.setCancelable(true);

        TextView dismiss = dialog.findViewById(R.id.dismiss);
        TextView btn_ok = dialog.findViewById(R.id.btn_ok);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkUtils.isNetworkAvailable(context)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            logout();
                        }
                    });
                } else {
                    Toast.makeText(context, "Error, please check your network connection", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * pendingUrl is read by the permission callback when it fires, so requestAction reuses
     * whatever value requestActionWithUrl stored last. pendingRequestCode is stored here, but the
     * code actually passed on is the argument.
     */
    String pendingUrl = "";
    int pendingRequestCode = 1;

    /**
     * From API 23, permissions are granted at run time, so the camera, storage read/write and
     * fine-location permissions are requested together through Dexter. Below 23 they are granted
     * at install, and the action is dispatched directly. In both paths pendingUrl is the URL
     * passed on, and the requestCode argument is forwarded.
     */
    private void requestPermissions(final int requestCode, final int section) {
        if (Build.VERSION.SDK_INT >= 23) {
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // If some permissions are denied but none permanently, no action is
                            // dispatched and no dialog is shown.
                            if (report.areAllPermissionsGranted()) {
                                dispatchAction(pendingUrl, requestCode, section);
                            }

                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                // A permanent denial can no longer be re-prompted, so the user is
                                // sent toward the app settings screen instead.
                                showPermissionSettingsDialog();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // The request continues without showing any rationale first.
                            token.continuePermissionRequest();
                        }
                    })
                    .withErrorListener(new PermissionRequestErrorListener() {
                        @Override
                        public void onError(DexterError error) {
                            Toast.makeText(getApplicationContext(), "Error occurred! " + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .onSameThread()
                    .check();
        } else {
            dispatchAction(pendingUrl, requestCode, section);
        }
    }

    /**
     * Sections 5 and 6 are handed to the fragment's settings and help handlers. Every other
     * section builds a PageLoader with the code and URL and then shows any loaded ad without
     * counting. For example, requestActionWithUrl(u, 2, 1) leads to new PageLoader(this, 2, u)
     * followed by an ad check.
     */
    private void dispatchAction(String uri, int requestCode, int section) {
        contentFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
        if (section == 5) {
            contentFragment.handleSettingsRequest();
        } else if (section == 6) {
            contentFragment.handleHelpRequest();
        } else {
            new PageLoader(this, requestCode, uri);
            showInterstitialAd();
        }
    }

    // fetching user if any
    class UserLoadTask extends AsyncTask<String, String, UserInfo> {
        /**
         * Keeps the exception from doInBackground so onPostExecute can tell a failed request apart
         * from the case with no stored credentials, where the result is also null.
         */
        private TwitterException error;

        @Override
        protected UserInfo doInBackground(String... urls) {
            Twitter twitter = AuthManager.getInstance().getTwitter();
            RequestToken requestToken = AuthManager.getInstance().getRequestToken();
            AccessToken accessToken;
            if (NetworkUtils.isEmpty(urls[0])) {
                String token = preferences.getString(ExtraKeys.PREF_KEY_OAUTH_TOKEN, "");
                String secret = preferences.getString(ExtraKeys.PREF_KEY_OAUTH_SECRET, "");
                // no stored credentials
                if (token.equals("") || secret.equals("")) return null;
                // Create AccessToken
                accessToken = new AccessToken(token, secret);
                try {
                    // The access token is set on AuthManager before getTwitter() is used, so the
                    // following showUser calls are made with these credentials.
                    AuthManager.getInstance().setAccessToken(accessToken);

                    UserInfo userInfo = new UserInfo();
                    userInfo.setScreenName(AuthManager.getInstance().getTwitter().showUser(accessToken.getUserId()).getScreenName());
                    userInfo.setName(AuthManager.getInstance().getTwitter().showUser(accessToken.getUserId()).getName());
                    userInfo.setFollowersCount(AuthManager.getInstance().getTwitter().showUser(accessToken.getUserId()).getFollowersCount());
                    userInfo.setFriendsCount(AuthManager.getInstance().getTwitter().showUser(accessToken.getUserId()).getFriendsCount());
                    userInfo.setProfileImageUrl(AuthManager.getInstance().getTwitter().showUser(accessToken.getUserId()).getProfileImageURL());

                    return userInfo;
                } catch (TwitterException e) {
                    e.printStackTrace();
                    error = e;
                }
            } else {
                try {
                    // After the exchange the token, secret and login flag are saved. The next
                    // launch therefore takes the stored-credentials branch, and MainActivity
                    // forwards straight to this activity.
                    accessToken = twitter.getOAuthAccessToken(requestToken, urls[0]);
                    // store credentials
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(ExtraKeys.PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
                    editor.putString(ExtraKeys.PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
                    editor.putBoolean(ExtraKeys.PREF_KEY_TWITTER_LOGIN, true);
                    editor.commit();

                    UserInfo userInfo = new UserInfo();
                    userInfo.setScreenName(twitter.showUser(accessToken.getUserId()).getScreenName());
                    userInfo.setName(twitter.showUser(accessToken.getUserId()).getName());
                    userInfo.setFollowersCount(twitter.showUser(accessToken.getUserId()).getFollowersCount());
                    userInfo.setFriendsCount(twitter.showUser(accessToken.getUserId()).getFriendsCount());
                    userInfo.setProfileImageUrl(twitter.showUser(accessToken.getUserId()).getProfileImageURL());

                    return userInfo;
                } catch (TwitterException e) {
                    e.printStackTrace();
                    error = e;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(UserInfo userInfo) {
            super.onPostExecute(userInfo);
            if (userInfo != null) {
                screenName = userInfo.getScreenName();
                userName = userInfo.getName();
                profileImageUrl = userInfo.getProfileImageUrl();
                followingCount = userInfo.getFriendsCount();
                followerCount = userInfo.getFollowersCount();
                drawerLayout.setFitsSystemWindows(true);
                updateHeader();
            } else if (error != null) {
                Toast.makeText(context, "Error occurred! " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Intent data that starts with the callback URL comes back from the OAuth sign-in. In that
     * case the task runs only if a non-empty verifier parameter is present, so a callback without
     * one loads no user at all. Any other launch passes an empty string, which selects the stored
     * credentials.
     */
    private void loadUserFromIntent() {
        // new login
        Uri uri = this.getIntent().getData();
        if (uri != null && uri.toString().startsWith(ExtraKeys.CALLBACK_URL)) {
            String verifier = uri.getQueryParameter(ExtraKeys.URL_PARAM_OAUTH_VERIFIER);
            if (verifier != null && !verifier.equalsIgnoreCase(""))
                new UserLoadTask().execute(verifier);
        } else {
            new UserLoadTask().execute("");
        }
    }

    /**
     * Must run after setContentView, because every view here is looked up in the inflated layout.
     */
    private void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Created before loadInterstitialAd below, which posts its request to this handler.
        handler = new Handler();

        navigationView = findViewById(R.id.nav_view);

        // accessing header views
        headerView = navigationView.getHeaderView(0);

        nameText = headerView.findViewById(R.id.name);
        tagNameText = headerView.findViewById(R.id.tagname);
        followingText = headerView.findViewById(R.id.num_following);
        followerText = headerView.findViewById(R.id.num_follower);
        profileImage = headerView.findViewById(R.id.img_profile);

        // Initialize Interstitial Ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.inters_ad_unit_id));

        // Load Interstitial
        loadInterstitialAd();

        // Reload after dismissing
        interstitialAd.setAdListener(new AdListener() {
            // Starts loading a new ad as soon as one is closed, so the next due show can find a
            // loaded ad.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }
        });
    }

    private void setToolbarTitle() {
        getSupportActionBar().setTitle("Lite");
    }

    private void updateMenuSelection() {
        // Sections 7 and 8 have no drawer item, so they leave the drawer selection untouched.
        if (selectedSection <= 6) {
            navigationView.getMenu().getItem(selectedSection).setChecked(true);
        }
    }

    private void setupNavigation() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The home case falls through into default, so an unmatched id also selects home
                // but is not counted as an interaction.
                switch (menuItem.getItemId()) {
                    case R.id.nav_home:
                        interactionCount++;
                        // falls through
                    default:
                        selectedSection = 0;
                        currentTag = "home";
                        break;

                    case R.id.nav_profile:
                        interactionCount++;
                        selectedSection = 1;
                        currentTag = "profile";
                        break;

                    case R.id.nav_list:
                        interactionCount++;
                        selectedSection = 2;
                        currentTag = "lists";
                        break;

                    case R.id.nav_bookmark:
                        interactionCount++;
                        selectedSection = 3;
                        currentTag = "bookmarks";
                        break;

                    case R.id.nav_moment:
                        interactionCount++;
                        selectedSection = 4;
                        currentTag = "moment";
                        break;

                    case R.id.nav_settings:
                        interactionCount++;
                        selectedSection = 5;
                        currentTag = "settings";
                        break;

                    case R.id.nav_help:
                        interactionCount++;
                        currentTag = "help";
                        selectedSection = 6;
                        break;

                    // Changes neither the section nor the page; it returns before showPage.
                    case R.id.nav_about_us:
                        interactionCount++;
                        drawerLayout.closeDrawers();
                        showAdIfDue();

                        openPublisherStore();
                        return true;

                    // Finishes without counting an interaction or checking for an ad.
                    case R.id.exit:
                        finish();
                        return true;

                    case R.id.logout:
                        drawerLayout.closeDrawers();
                        interactionCount++;
                        showLogoutDialog(context);
                        showAdIfDue();
                        return true;
                }

                //Doing this not to allow multiple highlighted items on the menu
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
                menuItem.setChecked(true);

                // The ad check runs before the page switch, so an ad shown here appears over the
                // page that is being replaced.
                showAdIfDue();
                showPage();
                return true;
            }
        });

        // Both overrides only call super; the toggle links the toolbar's drawer icon to the
        // drawer.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    /**
     * Maps selectedSection to a page URL. Because default shares the case 0 branch, any unknown
     * value loads home. For example, section 2 with screenName "abc" gives the path /abc/lists on
     * the mobile site. The URL is recorded in currentUrl before the fragment is created.
     */
    private Fragment createPageFragment() {
        String url = "";
        switch (selectedSection) {
            default:
            case 0:
                // HOME
                url = "https://mobile.twitter.com";
                break;
            case 1:
                // PROFILE
                url = "https://mobile.twitter.com/" + screenName;
                break;
            case 2:
                // LISTS
                url = "https://mobile.twitter.com/" + screenName + "/lists";
                break;
            case 3:
                // BOOKMARKS
                url = "https://mobile.twitter.com/i/bookmarks";
                break;
            case 4:
                // MOMENTS
                url = "https://mobile.twitter.com/" + screenName + "/moments";
                break;
            case 5:
                // SETTINGS
                url = "https://mobile.twitter.com/settings";
                break;
            case 6:
                // HELP
                url = "https://help.twitter.com/";
                break;
            case 7:
                // ADD FRIENDS
                url = "https://mobile.twitter.com/i/related_users/" + screenName;
                break;
            case 8:
                // TRENDING
                url = "https://mobile.twitter.com/i/trends";
                break;
        }
        currentUrl = url;
        return WebViewFragment.newInstance(url);
    }

    /**
     * The counts are turned into text by string concatenation. The profile image is requested only
     * for a non-empty URL, at half-size thumbnail first, and both the source and the transformed
     * result are cached on disk.
     */
    private void updateHeader() {
        nameText.setText(userName);
        tagNameText.setText("@" + screenName);
        followingText.setText("" + followingCount);
        followerText.setText("" + followerCount);

        if (profileImageUrl != null && !profileImageUrl.equalsIgnoreCase("")) {
            Glide.with(this).load(profileImageUrl).crossFade().thumbnail(0.5f)
                    .bitmapTransform(new Transformation[]{new ProfileImageListener(this)})
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);
        }
    }

    /**
     * Callers set selectedSection and currentTag first. The menu check and the title are updated
     * immediately, while the fragment replacement is posted to handler and runs after the current
     * callback, such as the drawer listener, has returned.
     */
    private void showPage() {
        updateMenuSelection();
        setToolbarTitle();
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                Fragment fragment = createPageFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

                // The transaction is not added to the back stack, so Back is handled by
                // onBackPressed and not by popping fragments.
                ft.replace(R.id.frame, fragment, currentTag);
                ft.commit();
            }
        };

        handler.post(pendingRunnable);

        //Closing drawer on item click
        drawerLayout.closeDrawers();

        //Refresh menu
        invalidateOptionsMenu();
    }

    /**
     * The positive button opens this app's system details screen, with request code 101, where
     * permissions can be granted by hand.
     */
    private void showPermissionSettingsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Need Permissions");
        alertDialog.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        alertDialog.setPositiveButton("Goto Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 101);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Returns early when interstitialAd.isLoading() or interstitialAd.isLoaded() is true, so a second request is
     * not issued. The load itself is posted to handler.
     */
    private void loadInterstitialAd() {
        if (interstitialAd.isLoading() || interstitialAd.isLoaded()) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * Counts of 3, 6, 9 and so on qualify, and a count of 0 never does. The count is not reset
     * after a show, so if interstitialAd.isLoaded() is false at 3, the next chance comes at 6.
     */
    private void showAdIfDue() {
        // Show interstitial every 3 interactions
        if (interactionCount > 0 && interactionCount % 3 == 0) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    @Override
    public void requestAction(int code, int section) {
        requestPermissions(code, section);
    }

    @Override
    public void requestActionWithUrl(String uri, int code, int section) {
        // Stored before the permission check because the Dexter callback reads pendingUrl when it
        // fires, which can be after this method returns.
        this.pendingUrl = uri;
        this.pendingRequestCode = code;
        requestPermissions(code, section);
    }

    @Override
    public void exitFullScreen() {
        if (toolbar != null) toolbar.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    public void enterFullScreen() {
        if (toolbar != null) toolbar.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    @Override
    public void countInteraction() {
        interactionCount++;
    }

    @Override
    public void checkInterstitialAd() {
        showAdIfDue();
    }

    /**
     * An open drawer only closes. Otherwise the fragment gets the first chance to consume back;
     * if it doesn't, any section other than home is switched back to home, and home is left.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            // The instanceof check below is true for any fragment this cast has returned, so the
            // fragment is asked to handle Back first.
            contentFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
            if (!(contentFragment instanceof BackHandler) || !contentFragment.handleBackPressed()) {
                if (selectedSection != 0) {
                    selectedSection = 0;
                    currentTag = "home";
                    showPage();
                } else super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getIntExtra("network_state", 1) == 0) {
            NetworkUtils.showAlertDialog(LiteTwitterActivity.this,
                    getString(R.string.connection_network_tittle),
                    getString(R.string.connection_network_detail));
        }

        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        networkUtils = new NetworkUtils();

        interactionCount = 0;

        setContentView(R.layout.lite_twitter);

        initViews();
        loadUserFromIntent();

        setupNavigation();
        if (savedInstanceState == null) {
            selectedSection = 0;
            currentTag = "home";
            showPage();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Each handled item counts one interaction and then checks for a due ad. The top item only
     * scrolls the current page. Unhandled items go to super without being counted.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        contentFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
        switch (item.getItemId()) {
            case R.id.trend:
                interactionCount++;
                selectedSection = 8;
                currentTag = "trends";
                showPage();
                break;

            case R.id.add_friends:
                interactionCount++;
                selectedSection = 7;
                currentTag = "add_friends";
                showPage();
                break;

            case R.id.top:
                interactionCount++;
                contentFragment.scrollWebViewToTop();
                break;

            case R.id.home:
                interactionCount++;
                selectedSection = 0;
                currentTag = "home";
                showPage();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        showAdIfDue();
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Restarts the ad cadence whenever the activity leaves the foreground.
        interactionCount = 0;
    }
}
