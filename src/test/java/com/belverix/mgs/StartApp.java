/*
 * Runs the app's launch as a plain program: main runs the nested Launch test through JUnitCore.
 * Launch builds WebViewActivity from the launcher intent, drains the main looper, and prints the
 * loaded URL, the toolbar, the banner and the dialog state. The exit code is 0 only if the test
 * passed.
 */
package com.belverix.mgs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as its launcher does, in Robolectric (its host here), and prints what the screen holds. */
public final class StartApp {

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.belverix.mgs");
            WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, launcher).setup().get();
            // Drains work posted during setup, so the printed state is what the screen shows once
            // startup settles.
            shadowOf(Looper.getMainLooper()).idle();
            View toolbar = activity.findViewById(R.id.toolbar);
            TextView title = activity.findViewById(R.id.toolbar_title);
            // Only the direct children of the content view are searched, so a banner nested deeper
            // is reported as none.
            AdView banner = findBanner(activity.findViewById(android.R.id.content));
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("activity: " + activity.getLocalClassName());
            System.out.println("page loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
            System.out.println("toolbar: " + (toolbar.getVisibility() == View.VISIBLE ? "shown, title \"" + title.getText() + "\"" : "hidden"));
            System.out.println("banner: " + (banner != null && banner.getVisibility() == View.VISIBLE ? "shown, " + banner.getAdUnitId() : "none"));
            System.out.println("dialog: " + (dialog != null && dialog.isShowing() ? "shown" : "none"));
        }

        private static AdView findBanner(ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof AdView) return (AdView) group.getChildAt(i);
            }
            return null;
        }
    }

    public static void main(String[] args) {
        // Must be set before JUnitCore starts the Robolectric runner, which reads it when it loads
        // its Android jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launch.class);
        // Each failure's stack trace goes to stderr, so stdout keeps only the screen report.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
