/*
 * Robolectric test of the interstitial counter in LiteTwitterActivity, driven by selecting drawer
 * items. It reads the private interstitialAd field and uses its loaded state to tell whether an ad
 * was shown.
 */
package com.rallator.liteusingfortwitter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.google.android.gms.ads.InterstitialAd;
import com.rallator.liteusingfortwitter.activities.LiteTwitterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * An interstitial at every third counted interaction, the count restarting in onStop.
 */
public class AdsTest extends AppTestBase {

    @Test
    public void everyThirdInteractionShowsTheAdAndAnotherIsLoaded() {
        ActivityController<LiteTwitterActivity> controller =
                Robolectric.buildActivity(LiteTwitterActivity.class, new Intent()).setup();
        idle();
        LiteTwitterActivity activity = controller.get();
        // Read by reflection because the activity offers no getter; the same object is checked all
        // through the test.
        InterstitialAd ad = ReflectionHelpers.getField(activity, "interstitialAd");
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        assertTrue(ad.isLoaded());

        // Two interactions are counted, then the stop and start cycle resets the count, so the
        // next tap counts as the first and the ad stays loaded.
        navigationView.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        navigationView.getMenu().performIdentifierAction(R.id.nav_list, 0);
        controller.pause().stop().start().resume();
        navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertTrue(ad.isLoaded());

        // These are the second and third taps since the reset. The third counted interaction shows
        // the ad, so it is no longer loaded until idle() lets the next one finish loading.
        navigationView.getMenu().performIdentifierAction(R.id.nav_help, 0);
        navigationView.getMenu().performIdentifierAction(R.id.nav_moment, 0);
        assertFalse(ad.isLoaded());
        idle();
        assertTrue(ad.isLoaded());
    }
}
