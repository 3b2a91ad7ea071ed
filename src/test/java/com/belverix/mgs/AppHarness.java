package com.belverix.mgs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app from its launcher intent and reads what the page is told (the scripts it is handed). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.PageShadow.class)
public abstract class AppHarness {

    /** Keeps every script handed to a WebView, as the page would run them. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * The list is static and shared by every test, so it is cleared before each one.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // The script is still passed on, so the default shadow keeps behaving as before.
            super.evaluateJavascript(script, callback);
        }
    }

    protected ActivityController<WebViewActivity> controller;
    protected WebViewActivity activity;
    /** The bridge the activity registered on its WebView, as the page sees it. */
    protected AndroidAPI api;

    @Before
    public void clearScripts() throws ReflectiveOperationException {
        PageShadow.scripts.clear();
        // FileProvider keeps each authority's roots in a static cache; each test has its own data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    protected WebViewActivity launch(Uri deepLink) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belverix.mgs").setData(deepLink);
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
        // This is the object the activity itself registered, so calls on it reach the live
        // activity.
        api = (AndroidAPI) shadowOf(activity.webView).getJavascriptInterface(AndroidAPI.INTERFACE_NAME);
        idle();
        return activity;
    }

    protected WebViewActivity launch() {
        return launch(null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Payloads of the events the page got under this name, oldest first. */
    static List<JSONObject> events(String name) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        // An event script is recognised by this exact declaration line. Its payload is read from
        // "var payload = " up to the next ";\n", so a payload must be one line of JSON; for
        // example var payload = {"granted":true};\n gives {"granted":true}.
        String marker = "var eventName = " + JSONObject.quote(name) + ";";
        for (String script : PageShadow.scripts) {
            if (!script.contains(marker)) continue;
            int start = script.indexOf("var payload = ") + "var payload = ".length();
            found.add(new JSONObject(script.substring(start, script.indexOf(";\n", start))));
        }
        return found;
    }

    /** The latest payload of that event, or null. */
    static JSONObject event(String name) throws JSONException {
        List<JSONObject> found = events(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * A minimal request for WebViewClient callbacks. Only the URL and the main-frame flag vary;
     * the method is always GET and there are no headers.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
