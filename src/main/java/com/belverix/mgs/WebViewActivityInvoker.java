package com.belverix.mgs;

import androidx.activity.OnBackPressedCallback;

/**
 * Binds the activity and its confirm-exit setting so the back-pressed callback gets both when
 * invoked.
 */
public final class WebViewActivityInvoker implements kotlin.jvm.functions.Function1 {
    public final WebViewActivity activity;
    public final boolean confirmExit;

    public WebViewActivityInvoker(WebViewActivity activity, boolean confirmExit) {
        this.activity = activity;
        this.confirmExit = confirmExit;
    }

    @Override
    public final Object invoke(Object arg0) {
        OnBackPressedCallback callback = (OnBackPressedCallback) arg0;
        return WebViewActivity.onBackPressedCallback(this.activity, this.confirmExit, callback);
    }
}
