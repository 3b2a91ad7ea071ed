/*
 * Lets one object serve two callback roles for a WebViewActivity. As an ActivityResultCallback it
 * forwards a picked Uri to onFilePicked. As a Function2 it forwards an event name and JSON payload
 * to emitJsEvent and returns that result.
 */
package com.belverix.mgs;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class WebViewActivityCallbacks implements Function2, ActivityResultCallback {
    public final WebViewActivity activity;

    public WebViewActivityCallbacks(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object arg0) {
        // The launcher is assumed to deliver a Uri. A null result is cast without error and passed
        // on as null.
        WebViewActivity.onFilePicked(this.activity, (Uri) arg0);
    }

    @Override
    public Object invoke(Object arg0, Object arg1) {
        // Both casts throw ClassCastException if the caller passes anything other than a String
        // and a JSONObject.
        String eventName = (String) arg0;
        JSONObject data = (JSONObject) arg1;
        return WebViewActivity.emitJsEvent(this.activity, eventName, data);
    }
}
