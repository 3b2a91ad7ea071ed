/*
 * Routes two callbacks to the activity. A Boolean take-picture result goes to onTakePictureResult,
 * and window insets go to the activity's onApplyWindowInsets.
 */
package com.belverix.mgs;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

public final class WebViewActivityInsetsListener implements ActivityResultCallback, OnApplyWindowInsetsListener {
    public final WebViewActivity activity;

    public WebViewActivityInsetsListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object arg0) {
        // Unboxing assumes a non-null Boolean. A null result would throw NullPointerException
        // here.
        boolean success = (Boolean) arg0;
        WebViewActivity.onTakePictureResult(this.activity, success);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Returns the activity's result unchanged, so which insets are consumed is decided there.
        return WebViewActivity.onApplyWindowInsets(this.activity, view, insets);
    }
}
