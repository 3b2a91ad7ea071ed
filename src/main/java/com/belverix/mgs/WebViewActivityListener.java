package com.belverix.mgs;

import java.util.Map;

// Delivers an activity result to the matching handler, selected by kind.
public final class WebViewActivityListener implements d.b_2 {
    /**
     * 0 expects a Map of permission results; any other value expects a file chooser result of type
     * d.a_2.
     */
    public final int kind;
    public final WebViewActivity activity;

    public WebViewActivityListener(WebViewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void a(Object arg0) {
        switch (kind) {
            case 0:
                WebViewActivity.onMultiplePermissionsResult(activity, (Map) arg0);
                break;
            default:
                WebViewActivity.onFileChooserResult(activity, (d.a_2) arg0);
                break;
        }
    }
}
