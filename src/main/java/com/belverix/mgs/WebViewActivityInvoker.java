package com.belverix.mgs;

import androidx.activity.OnBackPressedCallback;

/**
 * Binds the activity and flag so the back-pressed callback gets both when invoked.
 */
public final class WebViewActivityInvoker implements kotlin.jvm.functions.Function1 {
    public final WebViewActivity activity;
    public final boolean flag;

    public WebViewActivityInvoker(WebViewActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object arg0) {
        OnBackPressedCallback callback = (OnBackPressedCallback) arg0;
        return WebViewActivity.onBackPressedCallback(this.activity, this.flag, callback);
    }
}
