package com.rallator.liteusingfortwitter.utils;

import com.rallator.liteusingfortwitter.customs.ExtraKeys;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Holds the one Twitter instance, configured by twitter4j's own settings, and the request token of
 * the sign-in under way, so that the URL the user approves and the later exchange use the same
 * token.
 */
public class AuthManager {
    private static AuthManager instance;

    private Twitter twitter;
    private RequestToken requestToken;

    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    public synchronized Twitter getTwitter() {
        if (twitter == null) {
            twitter = new TwitterFactory().getInstance();
        }
        return twitter;
    }

    /**
     * Asked for once and kept until reset. Null when the API refuses or can't be reached.
     */
    public synchronized RequestToken getRequestToken() {
        if (requestToken == null) {
            try {
                requestToken = getTwitter().getOAuthRequestToken(ExtraKeys.CALLBACK_URL);
            } catch (TwitterException e) {
                e.printStackTrace();
            }
        }
        return requestToken;
    }

    public synchronized void setAccessToken(AccessToken accessToken) {
        getTwitter().setOAuthAccessToken(accessToken);
    }

    /**
     * Drops the instance and the token, so the next sign-in starts afresh.
     */
    public synchronized void reset() {
        twitter = null;
        requestToken = null;
    }
}
