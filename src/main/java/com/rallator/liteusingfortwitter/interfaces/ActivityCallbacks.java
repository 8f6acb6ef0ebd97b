package com.rallator.liteusingfortwitter.interfaces;

/**
 * What a page fragment asks of its activity.
 */
public interface ActivityCallbacks {

    void requestAction(int code, int section);

    void requestActionWithUrl(String uri, int code, int section);

    void enterFullScreen();

    void exitFullScreen();

    void countInteraction();

    void checkInterstitialAd();
}
