package com.belverix.mgs;

import androidx.activity.e0_2;

/**
 * Binds the activity and flag so the back-pressed callback gets both when invoked.
 */
public final class WebViewActivityInvoker implements k5.l_2 {
    public final WebViewActivity activity;
    public final boolean flag;

    public WebViewActivityInvoker(WebViewActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object arg0) {
        e0_2 callback = (e0_2) arg0;
        return WebViewActivity.onBackPressedCallback(this.activity, this.flag, callback);
    }
}
