package com.belverix.mgs;

import android.view.View;

import u0.o0_2;
import u0.r_2;

public final class WebViewActivityInsetsListener implements d.b_2, r_2 {
    public final WebViewActivity activity;

    public WebViewActivityInsetsListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object arg0) {
        // Unboxing means a null result throws NullPointerException instead of counting as failure.
        boolean success = (Boolean) arg0;
        WebViewActivity.onTakePictureResult(this.activity, success);
    }

    @Override
    public o0_2 c(View view, o0_2 insets) {
        // Returns whatever onApplyWindowInsets returns, so that method decides whether the insets
        // are consumed.
        return WebViewActivity.onApplyWindowInsets(this.activity, view, insets);
    }
}
