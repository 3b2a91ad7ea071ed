package com.belverix.mgs;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcherKt;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.io.FilesKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's one screen: the configured page in a WebView, with the AndroidAPI bridge, ads and
 * the system results the bridge asks for.
 */
public class WebViewActivity extends ComponentActivity {

    private static final String SETTINGS_ASSET = "settings.enc";
    /**
     * Page requests under this address are answered from the APK's assets by
     * shouldInterceptRequest instead of the network.
     */
    private static final String ASSETS_PREFIX = "https://appassets.androidplatform.net/assets/";

    /** The app's settings, read from the encrypted settings asset. */
    public static final class DisplayConfig {
        public final String startUrl;
        public final boolean showToolbar;
        public final boolean confirmExit;
        public final boolean admobEnabled;
        public final boolean admobUseTestAds;
        public final String admobAppId;
        public final List<String> admobTestDeviceIds = new ArrayList<>();
        public final boolean admobShowBannerOnStart;
        public final String admobBannerPosition;
        public final boolean admobBannerEnabled;
        public final String admobBannerUnitId;
        public final boolean admobInterstitialEnabled;
        public final String admobInterstitialUnitId;
        public final int admobInterstitialIntervalSeconds;
        public final int admobInterstitialPageCount;
        public final boolean admobAutoLoadInterstitial;
        public final boolean admobRewardedEnabled;
        public final String admobRewardedUnitId;
        public final boolean admobAutoLoadRewarded;

        /**
         * Missing keys fall back to the org.json defaults: empty strings, false and 0. The one
         * exception is the banner position, which defaults to bottom. A missing or non-array
         * admobTestDeviceIds leaves the list empty.
         */
        public DisplayConfig(JSONObject json) {
            startUrl = json.optString("startUrl");
            showToolbar = json.optBoolean("showToolbar");
            confirmExit = json.optBoolean("confirmExit");
            admobEnabled = json.optBoolean("admobEnabled");
            admobUseTestAds = json.optBoolean("admobUseTestAds");
            admobAppId = json.optString("admobAppId");
            JSONArray deviceIds = json.optJSONArray("admobTestDeviceIds");
            for (int i = 0; deviceIds != null && i < deviceIds.length(); i++) {
                admobTestDeviceIds.add(deviceIds.optString(i));
            }
            admobShowBannerOnStart = json.optBoolean("admobShowBannerOnStart");
            admobBannerPosition = json.optString("admobBannerPosition", "bottom");
            admobBannerEnabled = json.optBoolean("admobBannerEnabled");
            admobBannerUnitId = json.optString("admobBannerUnitId");
            admobInterstitialEnabled = json.optBoolean("admobInterstitialEnabled");
            admobInterstitialUnitId = json.optString("admobInterstitialUnitId");
            admobInterstitialIntervalSeconds = json.optInt("admobInterstitialIntervalSeconds");
            admobInterstitialPageCount = json.optInt("admobInterstitialPageCount");
            admobAutoLoadInterstitial = json.optBoolean("admobAutoLoadInterstitial");
            admobRewardedEnabled = json.optBoolean("admobRewardedEnabled");
            admobRewardedUnitId = json.optString("admobRewardedUnitId");
            admobAutoLoadRewarded = json.optBoolean("admobAutoLoadRewarded");
        }
    }

    public WebView webView;
    public String launchDeepLink;
    /**
     * Starts as Insets.NONE so getTopActionBarHeight works before the first insets arrive.
     * onApplyWindowInsets replaces it.
     */
    public Insets systemBarInsets = Insets.NONE;

    private DisplayConfig config;
    private AdMobBridge adMobBridge;
    private AndroidAPI androidAPI;
    private View toolbar;
    private View mainContentContainer;
    private ProgressBar progressBar;
    private SurfaceView previewView;
    private CameraDevice camera;
    private Dialog noInternetDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted when a page starts and removed when it finishes or fails, so the toast appears only
     * for a load that takes longer than PAGE_LOAD_TIMEOUT_MS.
     */
    private final Runnable pageLoadTimeout = () -> toast(R.string.page_load_timeout);

    /**
     * Last banner state given to updateBannerPadding, read later by applyBannerPadding on the UI
     * thread.
     */
    private boolean bannerVisible;
    private boolean bannerTop;
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Each callback id below is kept from its request until its result handler answers AndroidAPI.
     * A new request of the same kind overwrites the id of a request still waiting.
     */
    private String permissionCallbackId;
    private String singlePermission;
    private String photoCallbackId;
    private File photoFile;
    private String pickCallbackId;
    private String writeCallbackId;
    private String writeContent;

    private ActivityResultLauncher<String[]> permissionLauncher;
    private ActivityResultLauncher<Intent> fileChooserLauncher;
    private ActivityResultLauncher<String> getContentLauncher;
    private ActivityResultLauncher<Uri> takePictureLauncher;
    private ActivityResultLauncher<Intent> createDocumentLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first because the toolbar, the ads and the start address below all depend on it. An
        // unreadable asset stops creation here.
        config = readConfig();
        // Launchers have to be registered while the activity is being created, before it is
        // started. Their callbacks run later on the main thread, when the system returns a result.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new WebViewActivityListener(this, 0));
        fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new WebViewActivityListener(this, 1));
        getContentLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new WebViewActivityCallbacks(this));
        takePictureLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new WebViewActivityInsetsListener(this));
        createDocumentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onDocumentCreated);

        // The window draws under the system bars, and the insets listener then pads the root
        // layout so the content stays clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_webview);
        toolbar = findViewById(R.id.toolbar);
        // GONE makes the toolbar take no room, and getTopActionBarHeight then reports 0.
        toolbar.setVisibility(config.showToolbar ? View.VISIBLE : View.GONE);
        mainContentContainer = findViewById(R.id.main_content_container);
        progressBar = findViewById(R.id.progress_bar);
        previewView = findViewById(R.id.preview_view);
        webView = findViewById(R.id.webview);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), new WebViewActivityInsetsListener(this));

        // Null when the app was opened without a link.
        launchDeepLink = getIntent().getDataString();
        if (config.admobEnabled) {
            // Created before AndroidAPI because the bridge is passed to it. It stays null when ads
            // are off, and each use in this class checks for that.
            adMobBridge = new AdMobBridge(this, config, new WebViewActivityCallbacks(this));
        }
        androidAPI = new AndroidAPI(this, false, adMobBridge);
        webView.getSettings().setJavaScriptEnabled(true);
        // The interface is added before loadUrl so the first page can already call it.
        webView.addJavascriptInterface(androidAPI, AndroidAPI.INTERFACE_NAME);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        // The back callback is tied to this activity's lifecycle and enabled from the start.
        // confirmExit is read once, at creation.
        OnBackPressedDispatcherKt.addCallback(getOnBackPressedDispatcher(), this, true, new WebViewActivityInvoker(this, config.confirmExit));
        webView.loadUrl(config.startUrl);
    }

    private DisplayConfig readConfig() {
        try {
            byte[] json = ConfigCrypto.INSTANCE.decryptConfig(getAssets().open(SETTINGS_ASSET));
            return new DisplayConfig(new JSONObject(new String(json, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("The settings asset can't be read", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        if (adMobBridge != null) adMobBridge.onResume();
    }

    @Override
    protected void onPause() {
        // Pausing runs in the reverse order of onResume: the ads first, then the page, then the
        // framework.
        if (adMobBridge != null) adMobBridge.onPause();
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing the timeout keeps its toast from firing after the activity is gone.
        handler.removeCallbacks(pageLoadTimeout);
        if (adMobBridge != null) adMobBridge.destroy();
        webView.destroy();
        super.onDestroy();
    }

    private void toast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private boolean isOnline() {
        // Null when there is no active network. A network that exists but is not connected also
        // counts as offline.
        NetworkInfo network = getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // ── Page ───────────────────────────────────────────────────────────

    private final class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            // Removed before posting, so a redirect or a new load restarts the timer instead of
            // adding a second one.
            handler.removeCallbacks(pageLoadTimeout);
            handler.postDelayed(pageLoadTimeout, WebViewActivityKt.PAGE_LOAD_TIMEOUT_MS);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            handler.removeCallbacks(pageLoadTimeout);
            progressBar.setVisibility(View.GONE);
            // Both scripts run after every finished load, because each new document starts without
            // them.
            view.evaluateJavascript(WebViewActivityKt.DOWNLOAD_INTERCEPTOR_SCRIPT, null);
            view.evaluateJavascript(WebViewActivityKt.CLEARTEXT_INTERCEPTOR_SCRIPT, null);
            // Lets the bridge count page loads, which paces interstitials by
            // admobInterstitialPageCount.
            if (adMobBridge != null) adMobBridge.onPageLoaded();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failures of images, scripts and frames are ignored. Only a failure of the page
            // itself leads to a toast or the dialog.
            if (!request.isForMainFrame()) return;
            handler.removeCallbacks(pageLoadTimeout);
            if (isOnline()) {
                toast(R.string.error_page_load);
            } else if (noInternetDialog == null || !noInternetDialog.isShowing()) {
                noInternetDialog = IosDialogHelper.INSTANCE.showNoInternet(WebViewActivity.this, () -> {
                    webView.post(new WebViewActivityRunnable(WebViewActivity.this, 0));
                    return Unit.INSTANCE;
                });
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            // Only 5xx answers for the page itself show a toast. 4xx answers and subresource
            // errors pass silently.
            if (request.isForMainFrame() && response.getStatusCode() >= 500) toast(R.string.error_server);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // This runs on a WebView background thread, so the blocking asset read and network
            // fetch don't stall the UI. Returning null lets the WebView load the request itself.
            Uri url = request.getUrl();
            String address = url.toString();
            try {
                if (address.startsWith(WebViewActivityKt.CLEARTEXT_PROXY_PREFIX)) {
                    return fetchCleartext(url.getQueryParameter("url"));
                }
                if (address.startsWith(ASSETS_PREFIX)) {
                    // For example, .../assets/www/index.html has the path /assets/www/index.html.
                    // That gives the asset path www/index.html and a content type guessed from
                    // .html.
                    String path = url.getPath().substring("/assets/".length());
                    return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), "UTF-8", getAssets().open(path));
                }
            } catch (IOException e) {
                Log.w(WebViewActivityKt.TAG, "Request failed: " + address, e);
            }
            return null;
        }
    }

    /** Fetches an http:// address for the page, answering with the server's status, type and body. */
    private static WebResourceResponse fetchCleartext(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        int status = connection.getResponseCode();
        // Statuses of 400 and above come with an error stream instead of the input stream, so the
        // page still receives the server's error body.
        InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String type = connection.getContentType();
        // For text/html; charset=utf-8 this gives the mime type text/html and the charset utf-8.
        // Without a charset= part, the charset is null.
        String mimeType = type == null ? null : type.split(";")[0].trim();
        String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : null;
        String reason = connection.getResponseMessage();
        // The WebResourceResponse constructor that takes a status needs a non-empty reason phrase,
        // so an absent or empty one becomes OK. No response headers are passed on.
        return new WebResourceResponse(mimeType, charset, status, reason == null || reason.isEmpty() ? "OK" : reason, null, body);
    }

    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar hides only at 100, so it comes back as soon as a new load reports progress.
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // Answering an older pending callback with null cancels that chooser, so its page
            // request is not left waiting.
            if (filePathCallback != null) filePathCallback.onReceiveValue(null);
            filePathCallback = callback;
            fileChooserLauncher.launch(params.createIntent());
            // Returning true tells the WebView this activity now owns the callback and will answer
            // it in onFileChooserResult.
            return true;
        }
    }

    static void onFileChooserResult(WebViewActivity activity, ActivityResult result) {
        // With no pending callback the result has nowhere to go and is dropped.
        if (activity.filePathCallback == null) return;
        Intent data = result.getData();
        Uri[] uris = null;
        // Multiple selections arrive as ClipData and a single one as the intent data. A cancelled
        // or empty result passes null, which the WebView treats as a cancel.
        if (result.getResultCode() == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                uris = new Uri[clip.getItemCount()];
                for (int i = 0; i < uris.length; i++) uris[i] = clip.getItemAt(i).getUri();
            } else if (data.getData() != null) {
                uris = new Uri[] {data.getData()};
            }
        }
        activity.filePathCallback.onReceiveValue(uris);
        // Cleared after answering, so the next chooser does not cancel a callback that has already
        // been answered.
        activity.filePathCallback = null;
    }

    static void retryConnection(WebViewActivity activity) {
        if (activity.noInternetDialog != null) activity.noInternetDialog.dismiss();
        // Cleared so that a later failure can open a fresh dialog.
        activity.noInternetDialog = null;
        activity.webView.reload();
    }

    static Unit onBackPressedCallback(WebViewActivity activity, boolean confirmExit, OnBackPressedCallback callback) {
        // Back walks the page history first. Only at the start of the history does it ask before
        // exiting, or finish at once when confirmExit is off.
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else if (confirmExit) {
            IosDialogHelper.INSTANCE.showExitConfirmation(activity, new AdMobWebSupplier(2, activity));
        } else {
            activity.finish();
        }
        return Unit.INSTANCE;
    }

    static Unit onExitConfirmed(WebViewActivity activity) {
        activity.finish();
        return Unit.INSTANCE;
    }

    static Unit emitJsEvent(WebViewActivity activity, String event, JSONObject data) {
        // Forwards a named event and its JSON payload to the page through AndroidAPI.
        activity.androidAPI.emit(event, data);
        return Unit.INSTANCE;
    }

    // ── Insets and banner room ─────────────────────────────────────────

    static WindowInsetsCompat onApplyWindowInsets(WebViewActivity activity, View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Stored for getTopActionBarHeight and for the banner margins, which are read after this
        // returns.
        activity.systemBarInsets = bars;
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        if (activity.adMobBridge != null) activity.adMobBridge.updateBannerMargins();
        // Returning CONSUMED keeps child views from applying the same bars again on top of this
        // padding.
        return WindowInsetsCompat.CONSUMED;
    }

    public int getTopActionBarHeight() {
        // For example, a visible toolbar 147 px tall under a 63 px status bar gives 210. A hidden
        // toolbar gives 0.
        return toolbar.getVisibility() == View.VISIBLE ? systemBarInsets.top + toolbar.getHeight() : 0;
    }

    public void updateBannerPadding(boolean visible, boolean isTop) {
        bannerVisible = visible;
        bannerTop = isTop;
        // Posting runs the padding update on the UI thread, whichever thread called this.
        mainContentContainer.post(new WebViewActivityRunnable(this, 1));
    }

    static void applyBannerPadding(WebViewActivity activity) {
        // AdSize.BANNER is 50 dp tall. At density 2.0 a visible banner reserves 100 px at either
        // the top or the bottom of the content, and 0 on the other side. A hidden banner reserves
        // nothing.
        int room = activity.bannerVisible ? AdSize.BANNER.getHeightInPixels(activity) : 0;
        activity.mainContentContainer.setPadding(0, activity.bannerTop ? room : 0, 0, activity.bannerTop ? 0 : room);
    }

    // ── Downloads ──────────────────────────────────────────────────────

    /** Saves a data: URI (base64 or plain) under fileName in the app's downloads folder. */
    public void downloadDataUri(String dataUri, String fileName, String mimeType) {
        // The whole save runs on the UI thread, where the toasts have to be shown, and the file
        // write happens there too.
        runOnUiThread(() -> {
            toast(R.string.download_started);
            int result = R.string.download_completed;
            try {
                int comma = dataUri.indexOf(',');
                // For data:text/plain,a%20b, the header before the comma is data:text/plain and
                // the payload is a%20b. Without a data: prefix or a comma, nothing is written.
                if (!dataUri.startsWith("data:") || comma < 0) throw new IllegalArgumentException("Not a data URI");
                String data = dataUri.substring(comma + 1);
                // Only a header ending in ;base64 is base64-decoded. Any other payload is
                // percent-decoded, so a%20b becomes the bytes a, space and b.
                byte[] bytes = dataUri.substring(0, comma).endsWith(";base64")
                        ? Base64.decode(data, Base64.DEFAULT)
                        : percentDecode(data);
                // getName keeps only the last path part, so a name like ../x.txt is written as
                // x.txt inside the downloads folder.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), new File(fileName).getName());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
            } catch (IOException | IllegalArgumentException e) {
                Log.w(WebViewActivityKt.TAG, "Download failed: " + fileName, e);
                result = R.string.download_failed;
            }
            toast(result);
        });
    }

    /** In a data URI each %XX escape is one byte; everything else is kept as UTF-8. */
    private static byte[] percentDecode(String data) {
        // The text becomes UTF-8 bytes first, so characters outside ASCII keep their multi-byte
        // form and only the escapes turn into single bytes.
        byte[] raw = data.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length);
        for (int i = 0; i < raw.length; i++) {
            // A % with fewer than two characters after it is kept as a literal byte.
            if (raw[i] == '%' && i + 2 < raw.length) {
                out.write(Integer.parseInt(new String(raw, i + 1, 2, StandardCharsets.US_ASCII), 16));
                i += 2;
            } else {
                out.write(raw[i]);
            }
        }
        return out.toByteArray();
    }

    // ── Permissions and activity results for AndroidAPI ────────────────

    public void requestPermission(String permission, String callbackId) {
        permissionCallbackId = callbackId;
        // A single name sends the result to onPermissionResult. requestPermissions clears it, so
        // the whole map goes to onPermissionsResult instead.
        singlePermission = permission;
        permissionLauncher.launch(new String[] {permission});
    }

    public void requestPermissions(String[] permissions, String callbackId) {
        permissionCallbackId = callbackId;
        singlePermission = null;
        permissionLauncher.launch(permissions);
    }

    static void onMultiplePermissionsResult(WebViewActivity activity, Map<String, Boolean> results) {
        String permission = activity.singlePermission;
        if (permission != null) {
            // A permission missing from the result map counts as denied, because
            // Boolean.TRUE.equals(null) is false.
            activity.androidAPI.onPermissionResult(activity.permissionCallbackId, permission, Boolean.TRUE.equals(results.get(permission)));
        } else {
            activity.androidAPI.onPermissionsResult(activity.permissionCallbackId, results);
        }
    }

    public void capturePhoto(String callbackId) {
        try {
            File folder = new File(getCacheDir(), "photos");
            folder.mkdirs();
            // The photo goes to a fresh temp file under cache/photos. If the file can't be made,
            // the page gets a failed result and no camera is launched.
            photoFile = File.createTempFile("photo_", ".jpg", folder);
        } catch (IOException e) {
            androidAPI.onCameraResult(callbackId, false, null);
            return;
        }
        photoCallbackId = callbackId;
        // The camera app writes through a content URI. Its authority has to be the one the app's
        // FileProvider is declared with: the package name plus .fileprovider.
        takePictureLauncher.launch(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
    }

    static void onTakePictureResult(WebViewActivity activity, boolean success) {
        String base64 = null;
        if (success) {
            // NO_WRAP keeps the base64 text on one line for the page.
            base64 = Base64.encodeToString(FilesKt.readBytes(activity.photoFile), Base64.NO_WRAP);
        }
        // The temp file is deleted whether or not the capture succeeded.
        activity.photoFile.delete();
        activity.androidAPI.onCameraResult(activity.photoCallbackId, success, base64);
    }

    public void pickFile(String mimeType, String callbackId) {
        pickCallbackId = callbackId;
        getContentLauncher.launch(mimeType);
    }

    static void onFilePicked(WebViewActivity activity, Uri uri) {
        // A cancelled pick gives a null uri, which is reported to the page as an error and not
        // thrown.
        if (uri == null) {
            activity.androidAPI.onFilePicked(activity.pickCallbackId, null, "No file selected");
            return;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // The whole file is read into memory and decoded as UTF-8 text. The message of any
            // read error is passed to the page.
            activity.androidAPI.onFilePicked(activity.pickCallbackId, new String(ByteStreamsKt.readBytes(in), StandardCharsets.UTF_8), null);
        } catch (Exception e) {
            activity.androidAPI.onFilePicked(activity.pickCallbackId, null, e.getMessage());
        }
    }

    public void createFile(String fileName, String mimeType, String content, String callbackId) {
        writeCallbackId = callbackId;
        // The content waits in writeContent until the user picks where to create the document.
        writeContent = content;
        createDocumentLauncher.launch(new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType(mimeType).putExtra(Intent.EXTRA_TITLE, fileName));
    }

    private void onDocumentCreated(ActivityResult result) {
        Uri uri = result.getData() == null ? null : result.getData().getData();
        // Cancelling the system picker, or getting no uri back, reports failure without writing
        // anything.
        if (result.getResultCode() != RESULT_OK || uri == null) {
            androidAPI.onFileWritten(writeCallbackId, false, "No file created");
            return;
        }
        try (OutputStream out = getContentResolver().openOutputStream(uri)) {
            out.write(writeContent.getBytes(StandardCharsets.UTF_8));
            androidAPI.onFileWritten(writeCallbackId, true, null);
        } catch (Exception e) {
            androidAPI.onFileWritten(writeCallbackId, false, e.getMessage());
        }
    }

    // ── Camera preview ─────────────────────────────────────────────────

    public void startCameraPreview() {
        previewView.setVisibility(View.VISIBLE);
        CameraManager manager = getSystemService(CameraManager.class);
        try {
            // The first listed camera is used. With no cameras, nothing is opened.
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) return;
            // The state callbacks arrive through the main-looper handler. onOpened stores the
            // device for stopCameraPreview and starts the preview.
            manager.openCamera(ids[0], new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    camera = device;
                    startPreviewSession(device);
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    device.close();
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    device.close();
                }
            }, handler);
        } catch (CameraAccessException | SecurityException e) {
            Log.w(WebViewActivityKt.TAG, "Camera preview failed", e);
        }
    }

    private void startPreviewSession(CameraDevice device) {
        // The SurfaceView's surface is the session's only output.
        Surface surface = previewView.getHolder().getSurface();
        try {
            device.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        request.addTarget(surface);
                        // A repeating request keeps frames flowing to the surface until the device
                        // is closed.
                        session.setRepeatingRequest(request.build(), null, handler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        Log.w(WebViewActivityKt.TAG, "Camera preview failed", e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.w(WebViewActivityKt.TAG, "Camera preview session failed");
                }
            }, handler);
        } catch (CameraAccessException e) {
            Log.w(WebViewActivityKt.TAG, "Camera preview failed", e);
        }
    }

    public void stopCameraPreview() {
        // Closing the device also ends its capture session.
        if (camera != null) camera.close();
        // Set to null afterwards, so a second stop does not close the same device again.
        camera = null;
        previewView.setVisibility(View.GONE);
    }
}
