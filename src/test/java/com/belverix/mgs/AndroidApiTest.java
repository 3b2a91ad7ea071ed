/*
 * Drives the AndroidAPI bridge that the launched WebViewActivity registers, calling it as page
 * script would. It checks both the Android side effects and the events sent back to the page, read
 * from the scripts the harness records. Results that normally come back through the system are
 * simulated: answerPrompt answers permission prompts, the shadow's receiveResult delivers activity
 * results, and awaitEvent polls for background HTTP results. Most steps call idle() so work posted
 * to the main looper runs before anything is checked.
 */
package com.belverix.mgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import kotlin.io.FilesKt;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AndroidApiTest extends AppHarness {

    /** Answers the activity's latest permission prompt as the user would, through the system's dispatch. */
    private void answerPrompt(boolean granted) {
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        // Only the first permission in a prompt can be granted and the rest are always denied, so
        // a granted two-permission request reports the first true and the second false.
        int[] results = new int[prompt.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = granted && i == 0 ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            // The grant is also recorded on the application shadow, so later permission checks see
            // it and not only the result callback.
            if (results[i] == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(prompt.requestedPermissions[i]);
        }
        // Activity clears this private flag in its own result dispatch, which calling
        // onRequestPermissionsResult directly skips; left set, a second request in the same test
        // would be treated as one already pending.
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, results);
        // Runs whatever the result handler posted to the main looper, such as the event script or
        // an action that was waiting on the permission.
        idle();
    }

    @Test
    public void deviceInfoAndDeepLink() throws Exception {
        // The launch intent carries a deep link, which the bridge must hand back unchanged.
        launch(Uri.parse("mgs://promo/42"));
        JSONObject info = new JSONObject(api.getDeviceInfo());
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.MANUFACTURER, info.getString("manufacturer"));
        assertEquals(Build.VERSION.RELEASE, info.getString("androidVersion"));
        assertEquals(35, info.getInt("sdk"));
        assertEquals("mgs://promo/42", api.getLaunchDeepLink());
        // A later launch with no data must report an empty string rather than null or the earlier
        // link.
        launch();
        assertEquals("", api.getLaunchDeepLink());
    }

    @Test
    public void toastAndVibrate() {
        launch();
        api.showToast("Saved");
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // A zero duration still vibrates: the shadow must see a 1 ms vibration, so the bridge is
        // expected to raise zero to 1 ms.
        api.vibrate(0);
        Vibrator vibrator = activity.getSystemService(VibratorManager.class).getDefaultVibrator();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void clipboardCopyAndPaste() {
        launch();
        assertEquals("", api.pasteFromClipboard());
        api.copyToClipboard("coupon-17");
        idle();
        assertEquals("coupon-17", api.pasteFromClipboard());
    }

    @Test
    public void shareTextAndAppFile() {
        launch();
        api.shareText("look at this");
        idle();
        // shareText must wrap its send intent in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("look at this", shared.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(api.writeAppFile("report.txt", "numbers"));
        api.shareFile(new File(activity.getFilesDir(), "report.txt").getPath(), "text/plain");
        idle();
        shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("text/plain", shared.getType());
        // The stream must be a content URI from the app's FileProvider authority under its files
        // root, not a file URI; the harness clears FileProvider's root cache before each test so
        // this mapping points at the current test's data folder.
        assertEquals(Uri.parse("content://com.belverix.mgs.fileprovider/files/report.txt"),
                shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void permissionsAreAskedAndAnswered() throws Exception {
        launch();
        // Robolectric starts with no runtime permissions granted, so the first check is false.
        assertFalse(api.hasPermission(Manifest.permission.CAMERA));
        api.requestPermission(Manifest.permission.CAMERA, "cam");
        idle();
        answerPrompt(true);
        assertTrue(api.hasPermission(Manifest.permission.CAMERA));
        JSONObject single = event("permissionResult");
        assertEquals("cam", single.getString("callbackId"));
        assertEquals(Manifest.permission.CAMERA, single.getString("permission"));
        assertTrue(single.getBoolean("granted"));

        // Requests two permissions as a JSON array; answerPrompt grants only the first, so
        // RECORD_AUDIO comes back true and ACCESS_FINE_LOCATION false.
        api.requestPermissions("[\"" + Manifest.permission.RECORD_AUDIO + "\",\"" + Manifest.permission.ACCESS_FINE_LOCATION + "\"]", "pair");
        idle();
        answerPrompt(true);
        JSONObject several = event("permissionsResult");
        assertEquals("pair", several.getString("callbackId"));
        assertTrue(several.getJSONObject("results").getBoolean(Manifest.permission.RECORD_AUDIO));
        assertFalse(several.getJSONObject("results").getBoolean(Manifest.permission.ACCESS_FINE_LOCATION));

        // Saved so the test can show that an unparsable list raises no new prompt while the
        // callback is still answered, with an empty results object.
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        api.requestPermissions("not json", "bad");
        idle();
        assertEquals(before, shadowOf(activity).getLastRequestedPermission());
        assertEquals("bad", event("permissionsResult").getString("callbackId"));
        assertEquals(0, event("permissionsResult").getJSONObject("results").length());

        // Denying this prompt must still answer the callback through the single-permission event,
        // with granted false.
        api.requestNotificationPermission("notif");
        idle();
        answerPrompt(false);
        assertEquals("notif", event("permissionResult").getString("callbackId"));
        assertFalse(event("permissionResult").getBoolean("granted"));
    }

    @Test
    public void capturePhotoAnswersWithThePhoto() throws Exception {
        launch();
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        // capturePhoto must start ACTION_IMAGE_CAPTURE for a result and create a file under
        // cacheDir/photos for the camera to fill.
        api.capturePhoto("shot");
        idle();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the bytes into that file as the camera app would; it takes the first file listed,
        // so the folder is expected to hold only the one the capture created.
        FilesKt.writeBytes(new File(activity.getCacheDir(), "photos").listFiles()[0], photo);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        JSONObject result = event("cameraResult");
        assertEquals("shot", result.getString("callbackId"));
        assertTrue(result.getBoolean("success"));
        // The page gets the file's bytes as Base64 with NO_WRAP, so the string has no line breaks.
        assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), result.getString("base64"));

        api.capturePhoto("cancelled");
        idle();
        // A cancelled capture must report success false and an empty base64 string rather than a
        // missing field.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(event("cameraResult").getBoolean("success"));
        assertEquals("", event("cameraResult").getString("base64"));
    }

    @Test
    public void torchAsksForTheCameraThenReports() throws Exception {
        launch();
        api.setTorch(true);
        idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPrompt(true);
        JSONObject result = event("torchResult");
        // With the permission granted but no camera registered in the shadow, the bridge must
        // report this exact error.
        assertFalse(result.getBoolean("success"));
        assertEquals("No camera with flashlight found", result.getString("error"));

        // Registers a back-facing camera that reports a flash unit; the second setTorch needs no
        // prompt because CAMERA was granted above.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(flash).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(activity.getSystemService(CameraManager.class)).addCamera("0", flash);
        api.setTorch(true);
        idle();
        assertTrue(event("torchResult").getBoolean("success"));
        assertTrue(event("torchResult").getBoolean("enabled"));
    }

    @Test
    public void notificationWaitsForItsPermission() {
        launch();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        api.showNotification("Sale", "Today only");
        idle();
        // Nothing is posted while the permission prompt is open; answering it must post the held
        // notification.
        assertEquals(0, shadowOf(manager).size());
        answerPrompt(true);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Sale", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void appFilesStayInsideTheFilesFolder() {
        launch();
        assertTrue(api.writeAppFile("state.json", "{\"level\":3}"));
        assertEquals("{\"level\":3}", api.readAppFile("state.json"));
        // A name with .. that would land outside getFilesDir must be refused, and no file may
        // appear in the parent folder.
        assertFalse(api.writeAppFile("../escape.txt", "x"));
        assertFalse(new File(activity.getFilesDir().getParentFile(), "escape.txt").exists());
        // Reads that climb out of the folder return an empty string rather than the file's
        // content.
        assertEquals("", api.readAppFile("../shared_prefs/x.xml"));
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms between tries, which gives
     * about five seconds of waiting; matching the callbackId matters because event() returns only
     * the latest payload of that name.
     */
    private static JSONObject awaitEvent(String name, String callbackId) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            JSONObject found = event(name);
            if (found != null && found.getString("callbackId").equals(callbackId)) return found;
            Thread.sleep(10);
        }
        throw new AssertionError("no " + name + " for " + callbackId);
    }

    @Test
    public void httpGetFollowsRedirects() throws Exception {
        launch();
        // An in-process HTTP server on a free loopback port: /old answers with a 302 to /new, and
        // /new answers 200 with a body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/old", exchange -> {
            exchange.getResponseHeaders().add("Location", "/new");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/new", exchange -> {
            byte[] body = "fresh".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int closedPort;
        // Takes a free port and closes the socket at once, so nothing listens there and the second
        // request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            // httpGet answers asynchronously, so the result is awaited by its callback id rather
            // than read right after idle().
            api.httpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/old", "get1");
            JSONObject result = awaitEvent("httpResult", "get1");
            assertEquals(200, result.getInt("status"));
            assertEquals("fresh", result.getString("body"));
            assertTrue(result.getBoolean("success"));
        } finally {
            server.stop(0);
        }
        api.httpGet("http://127.0.0.1:" + closedPort + "/", "get2");
        JSONObject failed = awaitEvent("httpResult", "get2");
        assertFalse(failed.getBoolean("success"));
        assertFalse(failed.getString("error").isEmpty());
    }

    @Test
    public void batteryAndBrightness() {
        launch();
        // Before any ACTION_BATTERY_CHANGED sticky broadcast, the level is reported as -1.
        assertEquals(-1, api.getBatteryLevel());
        // The level is scaled to a percentage: 30 out of a scale of 60 gives 50.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
        assertEquals(50, api.getBatteryLevel());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        assertEquals(120, api.getScreenBrightness());
    }

    @Test
    public void proOnlyCallsAnswerProRequired() throws Exception {
        launch();
        // Grants location and audio up front so that none of the calls below can stop at a
        // permission prompt; each one must instead be refused with proRequired.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        Runnable[] calls = {
            api::startCameraPreview, api::stopCameraPreview,
            () -> api.saveToGallery("a.png", "AAAA", "g"), () -> api.getLocation("l"),
            () -> api.startLocationUpdates("u"), api::stopLocationUpdates,
            () -> api.startSensor("light", "s"), () -> api.stopSensor("light"), api::stopAllSensors,
            () -> api.scheduleNotification("n", "T", "M", 1000L), () -> api.scheduleNotification("n", "T", "M", 1000L, 60000L),
            () -> api.cancelScheduledNotification("n"), () -> api.pickFile("*/*", "p"),
            () -> api.writeFile("a.txt", "x", "text/plain", "w"), () -> api.startAudioRecording("a.m4a"),
            () -> api.stopAudioRecording("r"),
        };
        // Clears the recorded scripts so the counts below include only what these calls send.
        PageShadow.scripts.clear();
        for (Runnable call : calls) call.run();
        idle();
        assertEquals(calls.length, events("proRequired").size());
        // Each call must send exactly one script, its proRequired event, and have no other effect:
        // no activity started, no alarm scheduled, and the camera preview left hidden.
        assertEquals(calls.length, PageShadow.scripts.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        assertEquals(View.GONE, activity.findViewById(R.id.preview_view).getVisibility());
    }

    @Test
    public void adsCallsReachTheBridgeOrSayNotConfigured() throws Exception {
        launch();
        // The activity's own bridge must report ads initialized and all three ad types loaded. It
        // must fail a load for an unknown unit with that unit id in the event, and grant a reward
        // of type "reward" when a rewarded ad is shown.
        api.adsInitialize();
        idle();
        assertTrue(event("adResult").getBoolean("initialized"));
        assertTrue(api.isBannerAdLoaded() && api.isInterstitialAdLoaded() && api.isRewardedAdLoaded());
        api.loadInterstitialAd("not-a-unit");
        idle();
        assertEquals("not-a-unit", event("adFailedToLoad").getString("adUnitId"));
        api.showRewardedAd("onCoins");
        idle();
        assertEquals("reward", event("rewardEarned").getString("type"));
        // Hiding the banner must drop the bottom padding that reserved its room in the content
        // container.
        api.hideBannerAd();
        idle();
        assertEquals(0, activity.findViewById(R.id.main_content_container).getPaddingBottom());

        // Built with false and null, this bridge must answer every ad call with a not-configured
        // failure or false; each event() read picks the newest payload, so it sees these answers
        // over the earlier ones.
        AndroidAPI withoutAds = new AndroidAPI(activity, false, null);
        withoutAds.adsInitialize();
        withoutAds.loadBannerAd();
        idle();
        assertFalse(event("adResult").getBoolean("initialized"));
        assertEquals("Banner Ad Unit ID not configured", event("adFailedToLoad").getString("message"));
        withoutAds.showInterstitialAd();
        idle();
        assertEquals("AdMob not configured", event("adFailedToShow").getString("message"));
        withoutAds.adsLoadRewarded();
        idle();
        assertEquals("Rewarded Ad Unit ID not configured", event("adFailedToLoad").getString("message"));
        assertFalse(withoutAds.isRewardedAdLoaded());
    }
}
