/*
 * Checks WebViewActivity's own behavior, launched by the harness and driven mostly by calling the
 * WebView's client and chrome-client callbacks by hand. It covers the start page and bridge,
 * progress and load feedback, offline retry, back handling, local and cleartext request
 * interception, system-bar insets and banner placement, file chooser, pick and create results, and
 * data-URI downloads. Output meant for the page is read from the scripts the harness records, and
 * system results are fed back through Robolectric shadows.
 */
package com.belverix.mgs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import kotlin.io.ByteStreamsKt;
import kotlin.io.FilesKt;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class WebViewActivityTest extends AppHarness {

    /**
     * The start page lives on the WebViewAssetLoader default host, so requests for it are answered
     * by the app itself rather than the network, as the interception test shows.
     */
    private static final String START_PAGE = "https://appassets.androidplatform.net/assets/index.html";

    @Test
    public void startLoadsTheConfiguredPageWithTheBridge() {
        launch(Uri.parse("mgs://open/item?id=7"));
        assertEquals(START_PAGE, shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(api != null);
        assertEquals("mgs://open/item?id=7", activity.launchDeepLink);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals("MGS", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void pageFeedbackShowsProgressTimeoutAndErrors() {
        launch();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        ProgressBar progress = activity.findViewById(R.id.progress_bar);
        // Progress is fed by hand: a partial value shows the bar at that value, and 100 hides it.
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // A finished page cancels the load timeout, so waiting the full PAGE_LOAD_TIMEOUT_MS shows
        // no toast.
        client.onPageStarted(activity.webView, START_PAGE, null);
        client.onPageFinished(activity.webView, START_PAGE);
        ShadowLooper.idleMainLooper(WebViewActivityKt.PAGE_LOAD_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertNull(ShadowToast.getTextOfLatestToast());
        // A page that starts but never finishes must raise the timeout toast once that delay
        // passes on the main looper.
        client.onPageStarted(activity.webView, START_PAGE, null);
        ShadowLooper.idleMainLooper(WebViewActivityKt.PAGE_LOAD_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertEquals(activity.getString(R.string.page_load_timeout), ShadowToast.getTextOfLatestToast());

        // While a network is active, a main-frame error shows a load-error toast instead of the
        // retry dialog.
        client.onReceivedError(activity.webView, request(START_PAGE, true), null);
        assertEquals(activity.getString(R.string.error_page_load), ShadowToast.getTextOfLatestToast());
        client.onReceivedHttpError(activity.webView, request(START_PAGE, true),
                new WebResourceResponse("text/html", "UTF-8", 503, "Unavailable", null, null));
        assertEquals(activity.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
        // Errors on subresources are ignored: the count stays at three, for the timeout,
        // load-error and server-error toasts.
        client.onReceivedHttpError(activity.webView, request(START_PAGE + "/img.png", false),
                new WebResourceResponse("text/html", "UTF-8", 500, "Error", null, null));
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void noNetworkAsksToRetryAndRetryReloads() {
        launch();
        // With no active network, the same main-frame error opens a retry dialog instead of a
        // toast.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, request(START_PAGE, true), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView retry = dialog.findViewById(R.id.ios_button_single);
        assertEquals(activity.getString(R.string.ios_dialog_retry), retry.getText().toString());
        // Retry must dismiss the dialog and reload the WebView exactly once.
        retry.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void backGoesBackThenAsksBeforeLeaving() {
        launch();
        shadowOf(activity.webView).setCanGoBack(true);
        // When the WebView has history, back must step back in it and keep the activity open.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(activity.webView).setCanGoBack(false);
        // With no history, back opens the exit dialog; cancel keeps the activity, and confirming a
        // second prompt finishes it.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.ios_dialog_title);
        assertEquals(activity.getString(R.string.ios_dialog_exit_title), title.getText().toString());
        dialog.findViewById(R.id.ios_button_cancel).performClick();
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_button_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithoutConfirmationLeaves() {
        launch();
        // Invoked with false, WebViewActivityInvoker must finish the activity at once, with no
        // exit dialog to answer.
        new WebViewActivityInvoker(activity, false).invoke(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localPagesAndCleartextAreServedByTheApp() throws Exception {
        launch();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // The asset start page is served by the app as text/html, while an ordinary https URL gets
        // null so the WebView loads it itself.
        WebResourceResponse page = client.shouldInterceptRequest(activity.webView, request(START_PAGE, true));
        assertEquals("text/html", page.getMimeType());
        assertTrue(new String(ByteStreamsKt.readBytes(page.getData()), StandardCharsets.UTF_8).contains("<h1>MGS</h1>"));
        assertNull(client.shouldInterceptRequest(activity.webView, request("https://example.com/", true)));

        // A loopback server answers /missing with a 404 and a charset-qualified content type, to
        // check that the proxy passes errors through.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/missing", exchange -> {
            byte[] body = "gone".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String target = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing";
            // The cleartext target is percent-encoded after the proxy prefix; the answer keeps the
            // origin's status and body, and splits "text/plain; charset=utf-8" into mime type
            // text/plain and encoding utf-8.
            WebResourceResponse answer = client.shouldInterceptRequest(activity.webView,
                    request(WebViewActivityKt.CLEARTEXT_PROXY_PREFIX + Uri.encode(target), false));
            assertEquals(404, answer.getStatusCode());
            assertEquals("text/plain", answer.getMimeType());
            assertEquals("utf-8", answer.getEncoding());
            assertEquals("gone", new String(ByteStreamsKt.readBytes(answer.getData()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }

        // Finishing a page must inject both interceptor scripts, matched as exact strings.
        client.onPageFinished(activity.webView, START_PAGE);
        assertTrue(PageShadow.scripts.contains(WebViewActivityKt.DOWNLOAD_INTERCEPTOR_SCRIPT));
        assertTrue(PageShadow.scripts.contains(WebViewActivityKt.CLEARTEXT_INTERCEPTOR_SCRIPT));
    }

    @Test
    public void insetsKeepContentClearAndBannerGetsRoom() {
        launch();
        View root = activity.findViewById(R.id.root_layout);
        // Feeds system-bar insets of 24 at the top and 48 at the bottom; the activity keeps them
        // and pads the root view by the same amounts.
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
        idle();
        assertEquals(Insets.of(0, 24, 0, 48), activity.systemBarInsets);
        assertEquals(24, root.getPaddingTop());
        assertEquals(48, root.getPaddingBottom());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected as the last child of the content view, lifted above the bottom
        // bar by a margin of 48.
        AdView banner = (AdView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(48, ((ViewGroup.MarginLayoutParams) banner.getLayoutParams()).bottomMargin);

        View container = activity.findViewById(R.id.main_content_container);
        // The bottom banner reserves 50 dp in the content container, rounded to pixels, for
        // example 50 at density 1.0 or 75 at 1.5.
        int bannerHeight = Math.round(50 * activity.getResources().getDisplayMetrics().density);
        assertEquals(bannerHeight, container.getPaddingBottom());
        // Calling updateBannerPadding with true, true moves that room to the top and clears the
        // bottom; calling it with false, true then clears the top.
        activity.updateBannerPadding(true, true);
        idle();
        assertEquals(bannerHeight, container.getPaddingTop());
        assertEquals(0, container.getPaddingBottom());
        activity.updateBannerPadding(false, true);
        idle();
        assertEquals(0, container.getPaddingTop());

        View toolbar = activity.findViewById(R.id.toolbar);
        // A top banner sits just under the toolbar: the toolbar starts at the 24 inset, and the
        // banner's top margin equals the toolbar's bottom.
        api.showBannerAd("top");
        idle();
        assertEquals(24, toolbar.getTop());
        assertEquals(toolbar.getBottom(), ((ViewGroup.MarginLayoutParams) banner.getLayoutParams()).topMargin);
        // A hidden toolbar counts as zero height for top placement.
        toolbar.setVisibility(View.GONE);
        assertEquals(0, activity.getTopActionBarHeight());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        launch();
        // Opens the chooser twice: an OK result with data must hand the page exactly that URI, and
        // a cancelled one leaves the callback's value null.
        Uri[][] chosen = new Uri[2][];
        Uri picked = Uri.parse("content://docs/1");
        for (int i = 0; i < 2; i++) {
            int index = i;
            ValueCallback<Uri[]> callback = uris -> chosen[index] = uris;
            shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, callback, chooserParams());
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
            shadowOf(activity).receiveResult(request, i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    i == 0 ? new Intent().setData(picked) : null);
        }
        assertArrayEquals(new Uri[] {picked}, chosen[0]);
        assertNull(chosen[1]);
    }

    private static WebChromeClient.FileChooserParams chooserParams() {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
    }

    @Test
    public void downloadsSaveDataUrisAndReportFailures() {
        launch();
        // Downloads land in the app's external Downloads folder under the given file name.
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // A base64 data URI is decoded and saved, and then a completion toast is shown.
        api.downloadBlobUrl("data:text/plain;base64,SGVsbG8=", "hello.txt", "text/plain");
        assertEquals("Hello", FilesKt.readText(new File(folder, "hello.txt"), StandardCharsets.UTF_8));
        assertEquals(activity.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());
        // A data URI without base64 is percent-decoded byte by byte, so %0D%0A becomes 13 and 10.
        api.downloadDataUri("data:application/octet-stream,%89PNG%0D%0A%1A%0A", "sig.bin", "application/octet-stream");
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, FilesKt.readBytes(new File(folder, "sig.bin")));
        // A base64 body of one character cannot decode, so the download must fail with a toast and
        // leave no file behind.
        api.onBlobDownloaded("data:text/plain;base64,A", "bad.txt", "text/plain");
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder, "bad.txt").exists());
    }

    @Test
    public void pickedAndCreatedFilesReachThePage() throws Exception {
        launch();
        // The picker result is a file URI to a cache file, whose text must reach the page as the
        // filePicked content.
        File picked = new File(activity.getCacheDir(), "picked.txt");
        FilesKt.writeText(picked, "from the picker", StandardCharsets.UTF_8);
        activity.pickFile("text/plain", "pick");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertEquals("from the picker", event("filePicked").getString("content"));

        File created = new File(activity.getCacheDir(), "created.txt");
        // createFile must open ACTION_CREATE_DOCUMENT, then write the given text to whichever URI
        // the result names and report success.
        activity.createFile("created.txt", "text/plain", "saved text", "write");
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(created)));
        idle();
        assertTrue(event("fileWritten").getBoolean("success"));
        assertEquals("saved text", FilesKt.readText(created, StandardCharsets.UTF_8));
    }
}
