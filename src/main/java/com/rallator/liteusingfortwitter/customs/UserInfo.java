/*
 * Plain holder for the signed-in user's screen name, display name, follower and following counts
 * and picture URL. It has no logic: each getter returns what its setter last stored, and fields
 * never set keep Java's defaults of null and zero.
 */
package com.rallator.liteusingfortwitter.customs;

/**
 * The values of the signed-in user that the drawer header shows.
 */
public class UserInfo {
    private String screenName;
    private String name;
    private int followersCount;
    private int friendsCount;
    private String profileImageUrl;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }
}
