package com.rallator.liteusingfortwitter.interfaces;

/**
 * What the activity asks of its content fragment.
 */
public interface BackHandler {

    /**
     * @return true when the fragment consumed back
     */
    boolean handleBackPressed();

    void handleSettingsRequest();

    void handleHelpRequest();

    void scrollWebViewToTop();
}
