package com.rallator.liteusingfortwitter.customs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a page in the app that shows it, for the given request code.
 */
public class PageLoader {

    public PageLoader(Activity activity, int requestCode, String uri) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), requestCode);
    }
}
