package com.rallator.liteusingfortwitter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.rallator.liteusingfortwitter.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The app's start, with Robolectric as its host: `mvn -q test -Dtest=Start [-Dtaps=a,b,...]`.
 * It starts the site's API stand-in and points twitter4j at it, opens MainActivity, then does the
 * user's taps in turn (an id of a view, of a drawer item or of a menu item, a text such as
 * "Open drawer", or "back"), starting
 * the activities that the app asks for and following the sign-in page's redirect as the WebView
 * would. It prints what each screen shows and writes the last one to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private Activity activity;

    @Test
    public void start() throws Exception {
        AppTestBase.startApi();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(MainActivity.class);
        settle();
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            System.out.println("> tap " + tap);
            tap(tap);
            settle();
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            drawFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }

    private Bitmap drawFrame() {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void tap(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : activity.findViewById(id);
        ArrayList<View> named = new ArrayList<>(); // by text or description, as "Open drawer"
        activity.getWindow().getDecorView().findViewsWithText(named, name,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        if (name.equals("back")) {
            activity.onBackPressed();
        } else if (view != null || !named.isEmpty()) {
            (view != null ? view : named.get(0)).performClick();
        } else if (navigationView != null && navigationView.getMenu().findItem(id) != null) {
            navigationView.getMenu().performIdentifierAction(id, 0);
        } else {
            shadowOf(activity).clickMenuItem(id);
        }
    }

    /** Runs the app's work, starts what it asked for, and prints the screen. */
    private void settle() throws Exception {
        Thread.sleep(500); // for the work in the background, as the picture's load
        AppTestBase.idle();
        drawFrame();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("[opens " + intent.getAction() + " " + intent.getDataString() + "]");
                continue;
            }
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            AppTestBase.idle();
            View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            if (content instanceof WebView) { // the sign-in page redirects at once
                String redirect = AppTestBase.approve(shadowOf((WebView) content).getLastLoadedUrl());
                shadowOf((WebView) content).getWebViewClient().shouldOverrideUrlLoading((WebView) content, redirect);
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    private static void print(View view) {
        if (view instanceof WebView && view.getVisibility() == View.VISIBLE) { // the host draws no page
            System.out.println("  [page " + ((WebView) view).getUrl() + "]");
        }
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
