/*
 * Wraps an activity task as a Runnable, so it fits APIs that take one, such as View.post. Kind 0
 * retries the connection, and any other kind applies banner padding.
 */
package com.belverix.mgs;

// Runs one of several activity tasks, selected by kind.
public final class WebViewActivityRunnable implements Runnable {
    public final int kind;
    public final WebViewActivity activity;

    public WebViewActivityRunnable(WebViewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only 0 is special. Every other value, including negative ones, applies banner padding.
        switch (kind) {
            case 0:
                WebViewActivity.retryConnection(activity);
                break;
            default:
                WebViewActivity.applyBannerPadding(activity);
                break;
        }
    }
}
