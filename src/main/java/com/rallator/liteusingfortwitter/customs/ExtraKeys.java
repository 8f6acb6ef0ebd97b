package com.rallator.liteusingfortwitter.customs;

/**
 * Keys of the extras and preferences that the activities share, and the OAuth callback.
 */
public class ExtraKeys {
    public static final String EXTRA_AUTH_URL = "auth_url";

    public static final String PREF_KEY_TWITTER_LOGIN = "is_twitter_logged_in";
    public static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    public static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";

    /**
     * The app's own callback: AuthActivity catches it in its WebView.
     */
    public static final String CALLBACK_URL = "liteusingfortwitter://callback";
    public static final String URL_PARAM_OAUTH_VERIFIER = "oauth_verifier";
}
