package com.belverix.mgs;

import java.util.Map;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

// Delivers an activity result to the matching handler, selected by kind.
public final class WebViewActivityListener implements ActivityResultCallback {
    /**
     * 0 expects a Map of permission results; any other value expects a file chooser result of type
     * ActivityResult.
     */
    public final int kind;
    public final WebViewActivity activity;

    public WebViewActivityListener(WebViewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object arg0) {
        switch (kind) {
            case 0:
                WebViewActivity.onMultiplePermissionsResult(activity, (Map) arg0);
                break;
            default:
                WebViewActivity.onFileChooserResult(activity, (ActivityResult) arg0);
                break;
        }
    }
}
