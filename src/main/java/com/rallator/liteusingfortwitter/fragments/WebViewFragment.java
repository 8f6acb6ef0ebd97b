/*
 * Fragment that shows one web page in a WebView, which it wraps in a FrameLayout. Links whose host
 * matches the starting URL load in place, and each one calls countInteraction and
 * checkInterstitialAd on the activity. Any other link is cancelled, kept in pendingUrl and passed
 * to the activity through requestActionWithUrl; the activity can later load it here through the
 * settings or help request. The WebChromeClient stacks full-screen views over the page in the same
 * FrameLayout and tells the activity to enter or leave full screen.
 */
package com.rallator.liteusingfortwitter.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.rallator.liteusingfortwitter.activities.LiteTwitterActivity;
import com.rallator.liteusingfortwitter.interfaces.ActivityCallbacks;
import com.rallator.liteusingfortwitter.interfaces.BackHandler;

/**
 * Shows one of the site's pages. Links to the page's own host stay here; any other link is handed
 * on to the activity, which asks for the permissions before it is opened.
 */
public class WebViewFragment extends Fragment implements BackHandler {
    private static final String ARG_URL = "url";
    /**
     * Request code sent with every link to another host.
     */
    private static final int REQUEST_CODE_LINK = 2;

    private ActivityCallbacks callbacks;
    private FrameLayout container;
    private WebView webView;
    private View customView;
    /**
     * Last link to another host, kept so that handleSettingsRequest or handleHelpRequest can load
     * it later; it stays null until such a link is clicked.
     */
    private String pendingUrl;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ActivityCallbacks, otherwise this cast throws
        // ClassCastException on attach.
        callbacks = (ActivityCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final String url = getArguments().getString(ARG_URL);
        // The FrameLayout, not the WebView, is the fragment's view, so that a full-screen view can
        // be stacked over the page inside it.
        container = new FrameLayout(getActivity());
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Only the hosts are compared, so a link with another path or scheme on the same
                // host stays here, while a subdomain counts as another host. Returning false lets
                // the WebView load the link itself.
                if (Uri.parse(url).getHost().equals(Uri.parse(link).getHost())) {
                    callbacks.countInteraction();
                    callbacks.checkInterstitialAd();
                    return false;
                }
                // Stored before the hand-off, because the activity may call back into this
                // fragment with this link.
                pendingUrl = link;
                // Returning true cancels the load in the WebView. The activity's current
                // selectedSection goes along with the link.
                callbacks.requestActionWithUrl(link, REQUEST_CODE_LINK, LiteTwitterActivity.selectedSection);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Kept so that onHideCustomView removes the same view. Because it is added after
                // the WebView, it draws on top of the page.
                customView = view;
                container.addView(customView);
                callbacks.enterFullScreen();
            }

            @Override
            public void onHideCustomView() {
                container.removeView(customView);
                customView = null;
                callbacks.exitFullScreen();
            }
        });
        container.addView(webView);
        webView.loadUrl(url);
        return container;
    }

    @Override
    public boolean handleBackPressed() {
        // Goes back in the page's own history first. With no history it returns false, and the
        // activity handles back.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void handleSettingsRequest() {
        // Loads the remembered link inside this page instead of opening it outside.
        webView.loadUrl(pendingUrl);
    }

    @Override
    public void handleHelpRequest() {
        // Does the same as the settings request: loads the remembered link in this page.
        webView.loadUrl(pendingUrl);
    }

    @Override
    public void scrollWebViewToTop() {
        webView.scrollTo(0, 0);
    }
}
