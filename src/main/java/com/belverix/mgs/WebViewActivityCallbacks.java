package com.belverix.mgs;

import android.net.Uri;

import k5.p_2;

import org.json.JSONObject;

public final class WebViewActivityCallbacks implements p_2, d.b_2 {
    public final WebViewActivity activity;

    public WebViewActivityCallbacks(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object arg0) {
        // The argument must be a Uri; anything else throws ClassCastException.
        WebViewActivity.onFilePicked(this.activity, (Uri) arg0);
    }

    @Override
    public Object c(Object arg0, Object arg1) {
        // Expects an event name and a JSONObject payload, in that order; the result of emitJsEvent
        // is passed back.
        String eventName = (String) arg0;
        JSONObject data = (JSONObject) arg1;
        return WebViewActivity.emitJsEvent(this.activity, eventName, data);
    }
}
