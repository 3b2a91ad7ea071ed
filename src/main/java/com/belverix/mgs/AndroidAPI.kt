/*
 * Gives the page inside the activity's WebView access to device features: clipboard, sharing,
 * vibration, permissions, camera, gallery, location, sensors, notifications, torch, files, HTTP,
 * audio recording, battery and ads, each through a @JavascriptInterface method. Quick reads such
 * as device info, clipboard text or battery level return a value directly; longer work is posted
 * to the main looper or a worker thread, and its result reaches the page later through emit, which
 * dispatches a window CustomEvent and also calls window.onAndroidEvent when the page defines it.
 * Most result payloads carry the caller's callbackId so the page can match them to its requests.
 * Calls gated by ensurePro stop with a proRequired event when isPro is false. The activity calls
 * back into onPermissionResult, onPermissionsResult, onCameraResult, onFilePicked and
 * onFileWritten to finish flows that it owns, and the pending torch and notification fields tie
 * setTorch and showNotification to those permission callbacks.
 */
package com.belverix.mgs

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.MediaRecorder
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONArray
import org.json.JSONObject

/**
 * When adMobBridge is null, the ad show methods emit adFailedToShow, the load methods emit
 * adFailedToLoad only if no ad unit id was given, and the remaining ad methods return false or do
 * nothing.
 */
class AndroidAPI(private val activity: WebViewActivity, private val isPro: Boolean = false,
    private val adMobBridge: AdMobBridge? = null
) {

    /**
     * The script injected by downloadBlobUrl looks up a global named AndroidAPI, which is the same
     * string as INTERFACE_NAME.
     */
    companion object {
        const val INTERFACE_NAME = "AndroidAPI"
        private const val TAG = "AndroidAPI"
        /**
         * The same id is used both to create the channel and to build each notification, so the
         * two uses must stay equal on Android O and later.
         */
        const val NOTIF_CHANNEL = "htmltoapk_channel"

        // Entry points of the deferred-action classes (*Supplier): each runs its action through the member.
        @JvmStatic fun invokeShareFile(api: AndroidAPI, filePath: String, mimeType: String?): Any = api.shareFile(filePath, mimeType)
        /**
         * This does not post anything itself; it asks for POST_NOTIFICATIONS under the internal id
         * "notification", and onPermissionResult then posts whatever pendingNotification holds if
         * the permission is granted.
         */
        @JvmStatic fun invokeShowNotification(api: AndroidAPI): Any = api.activity.requestPermission(Manifest.permission.POST_NOTIFICATIONS, "notification")
        @JvmStatic fun invokeCopyToClipboard(api: AndroidAPI, text: String): Any = api.copyToClipboard(text)
        /**
         * Goes through startAudioRecording, so the Pro gate and the RECORD_AUDIO check still
         * apply.
         */
        @JvmStatic fun invokeStartAudioRecording(api: AndroidAPI, fileName: String): Any = api.startAudioRecording(fileName)
        /**
         * This entry, the camera preview entries and the photo entry call the activity directly,
         * so they skip both ensurePro and the post to the main looper.
         */
        @JvmStatic fun invokePickFile(api: AndroidAPI, mimeType: String, callbackId: String): Any = api.activity.pickFile(mimeType, callbackId)
        @JvmStatic fun invokeStartSensor(api: AndroidAPI, sensorType: String, callbackId: String): Any = api.startSensor(sensorType, callbackId)
        @JvmStatic fun invokeRequestNotificationPermission(api: AndroidAPI, callbackId: String): Any = api.activity.requestPermission(Manifest.permission.POST_NOTIFICATIONS, callbackId)
        /**
         * Calls finishAudioRecording directly on the caller's thread, without the Pro gate and
         * without posting, unlike stopAudioRecording.
         */
        @JvmStatic fun invokeStopAudioRecording(api: AndroidAPI, callbackId: String): Any = api.finishAudioRecording(callbackId)
        @JvmStatic fun invokeShowToast(api: AndroidAPI, message: String): Any = api.showToast(message)
        /**
         * Turns the torch on only if setTorch has already stored pendingTorchEnabled; otherwise
         * the grant is only reported as a permissionResult.
         */
        @JvmStatic fun invokeSetTorch(api: AndroidAPI): Any = api.activity.requestPermission(Manifest.permission.CAMERA, "torch")
        /**
         * Reading the property forces its lazy lookup of the system service.
         */
        @JvmStatic fun clipboardOf(api: AndroidAPI): Any = api.clipboard
        @JvmStatic fun invokeStartCameraPreview(api: AndroidAPI): Any = api.activity.startCameraPreview()
        @JvmStatic fun invokeStopCameraPreview(api: AndroidAPI): Any = api.activity.stopCameraPreview()
        @JvmStatic fun locationManagerOf(api: AndroidAPI): Any = api.locationManager
        @JvmStatic fun sensorManagerOf(api: AndroidAPI): Any = api.sensorManager
        @JvmStatic fun invokeStartLocationUpdates(api: AndroidAPI, callbackId: String): Any = api.startLocationUpdates(callbackId)
        @JvmStatic fun invokeGetLocation(api: AndroidAPI, callbackId: String): Any = api.getLocation(callbackId)
        @JvmStatic fun invokeCapturePhoto(api: AndroidAPI, callbackId: String): Any = api.activity.capturePhoto(callbackId)
        @JvmStatic fun invokeShareText(api: AndroidAPI, text: String): Any = api.shareText(text)
    }

    /**
     * Bridge methods run on a WebView background thread rather than the main thread, so UI work
     * and evaluateJavascript calls are posted through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Returns the activity itself on every access; nothing is cached.
     */
    private val context: Context get() = activity

    // ── Permission Callbacks ────────────────────────────────────────────
    private var pendingTorchEnabled: Boolean? = null
    /**
     * Holds only one pending title and message pair, so a second showNotification before the grant
     * replaces the first, and only the latest one is posted.
     */
    private var pendingNotification: Pair<String, String>? = null

    // ── State ───────────────────────────────────────────────────────────

    private val sensorManager: SensorManager by lazy {
        // The lazy default mode runs this lookup once, even if the first access comes from two
        // threads at the same time.
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }
    private val locationManager: LocationManager by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }
    private val clipboard: ClipboardManager by lazy {
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    // Active sensors
    data class SensorHolder(val type: Int, val listener: SensorEventListener, val callbackId: String)
    /**
     * Keyed by the sensorType string exactly as the page passed it, not lowercased, so "Light" and
     * "light" become two entries that both register the light sensor. Access is synchronized
     * because the stop methods run on the bridge thread while startSensor runs on the main thread.
     */
    private val activeSensors = mutableMapOf<String, SensorHolder>()

    // Location
    private var locationListener: LocationListener? = null

    // Audio
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Set only after the recorder has started, so a non-null value means that a recording is in
     * progress and its path can be reported.
     */
    private var audioRecordingFile: File? = null

    // ── Core Bridge ─────────────────────────────────────────────────────

    @JavascriptInterface
    fun getLaunchDeepLink(): String {
        // Returns an empty string instead of null, so the page always gets a string.
        return activity.launchDeepLink ?: ""
    }

    @JavascriptInterface
    fun getDeviceInfo(): String {
        // Returns JSON text that the page must parse; sdk is stored as a number and the other
        // fields as strings.
        return JSONObject().apply {
            put("model", Build.MODEL)
            put("manufacturer", Build.MANUFACTURER)
            put("androidVersion", Build.VERSION.RELEASE)
            put("sdk", Build.VERSION.SDK_INT)
        }.toString()
    }

    @JavascriptInterface
    fun showToast(message: String) {
        runOnUiThread { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }

    @JavascriptInterface
    fun copyToClipboard(text: String) {
        runOnUiThread {
            // Failures are swallowed and no event is emitted, so the page cannot tell that a copy
            // failed.
            try { clipboard.setPrimaryClip(ClipData.newPlainText("text", text)) } catch (_: Exception) {}
        }
    }

    @JavascriptInterface
    fun pasteFromClipboard(): String {
        // Runs synchronously on the bridge thread; an empty clipboard, a missing clip or an error
        // all give "".
        return try {
            if (!clipboard.hasPrimaryClip()) {
                ""
            } else {
                // Reads only the first item of the clip; a clip that holds no text, such as a URI,
                // gives "".
                clipboard.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
            }
        } catch (_: Exception) { "" }
    }

    @JavascriptInterface
    fun shareText(text: String) {
        runOnUiThread {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, text)
            }
            // Wrapping the intent in a chooser shows the app picker every time instead of any
            // default handler.
            context.startActivity(Intent.createChooser(intent, "Share"))
        }
    }

    @JavascriptInterface
    fun shareFile(filePath: String, mimeType: String?) {
        runOnUiThread {
            try {
                val file = File(filePath)
                // The authority is the package name plus ".fileprovider"; getUriForFile throws
                // when the file lies outside the provider's configured paths, and that error is
                // dropped silently by the catch.
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = mimeType ?: "*/*"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(Intent.createChooser(intent, "Share"))
            } catch (_: Exception) {}
        }
    }

    @JavascriptInterface
    fun vibrate(duration: Int) {
        try {
            // From API 31 the vibrator comes from VibratorManager; older versions use the
            // deprecated VIBRATOR_SERVICE lookup. Either cast may give null, and then nothing
            // happens.
            val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
            }
            vibrator?.let {
                // createOneShot rejects durations that are not positive, so 0 or -50 becomes 1 ms
                // and 300 stays 300 ms.
                val safeDuration = if (duration < 1) 1L else duration.toLong()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    it.vibrate(VibrationEffect.createOneShot(safeDuration, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    it.vibrate(safeDuration)
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "vibrate failed: ${e.message}")
        }
    }

    @JavascriptInterface
    fun downloadDataUri(dataUri: String, fileName: String, mimeType: String) {
        activity.downloadDataUri(dataUri, fileName, mimeType)
    }

    @JavascriptInterface
    fun downloadBlobUrl(blobUrl: String, fileName: String, mimeType: String) {
        // A data: URL already carries its own bytes, so it is saved directly without a round trip
        // through the page.
        if (blobUrl.startsWith("data:")) {
            activity.downloadDataUri(blobUrl, fileName, mimeType)
            return
        }
        // quote turns each value into a double-quoted, escaped literal, so a value containing
        // quotes or newlines cannot end the string early inside the script.
        val safeUrl = JSONObject.quote(blobUrl)
        val safeFile = JSONObject.quote(fileName)
        val safeMime = JSONObject.quote(mimeType)
        // A blob: URL can be resolved only in the page's own context, so the script fetches it
        // there, reads the blob as a data URL and passes it back through onBlobDownloaded, or
        // reports failure through onBlobDownloadError. The blob's own type wins over the given
        // MIME type when it is non-empty.
        val js = """
            (function() {
                const url = $safeUrl;
                fetch(url)
                    .then(response => response.blob())
                    .then(blob => {
                        const reader = new FileReader();
                        reader.onloadend = function() {
                            if (typeof AndroidAPI !== 'undefined' && AndroidAPI.onBlobDownloaded) {
                                AndroidAPI.onBlobDownloaded(reader.result, $safeFile, blob.type || $safeMime);
                            }
                        };
                        reader.onerror = function() {
                            if (typeof AndroidAPI !== 'undefined' && AndroidAPI.onBlobDownloadError) {
                                AndroidAPI.onBlobDownloadError('Failed to read blob');
                            }
                        };
                        reader.readAsDataURL(blob);
                    })
                    .catch(error => {
                        if (typeof AndroidAPI !== 'undefined' && AndroidAPI.onBlobDownloadError) {
                            AndroidAPI.onBlobDownloadError(error.message || 'Failed to fetch blob');
                        }
                    });
            })();
        """.trimIndent()
        // evaluateJavascript must run on the UI thread, and this method runs on the bridge thread.
        activity.runOnUiThread { activity.webView.evaluateJavascript(js, null) }
    }

    @JavascriptInterface
    fun onBlobDownloaded(dataUrl: String, fileName: String, mimeType: String) {
        // Reached from the script built in downloadBlobUrl, with the FileReader data URL, the
        // quoted file name and the MIME type that script resolved.
        activity.downloadDataUri(dataUrl, fileName, mimeType)
    }

    @JavascriptInterface
    fun onBlobDownloadError(message: String) {
        Log.e(TAG, "Blob download error: $message")
        // Logs the failure and also tells the page; no callbackId is attached, so every pending
        // blob download sees the same event.
        emit("blobDownloadError", JSONObject().apply { put("message", message) })
    }

    // ── Permissions ─────────────────────────────────────────────────────

    @JavascriptInterface
    fun hasPermission(permission: String): Boolean {
        // Runs synchronously and takes any permission string; a name the system does not know is
        // reported as not granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    @JavascriptInterface
    fun requestPermission(permission: String, callbackId: String) {
        runOnUiThread { activity.requestPermission(permission, callbackId) }
    }

    @JavascriptInterface
    fun requestPermissions(permissionsJson: String, callbackId: String) {
        // Malformed JSON becomes an empty array, and the request is still forwarded to the
        // activity with an empty list.
        val arr = try { JSONArray(permissionsJson) } catch (_: Exception) { JSONArray() }
        val list = mutableListOf<String>()
        for (i in 0 until arr.length()) list.add(arr.optString(i))
        runOnUiThread { activity.requestPermissions(list.toTypedArray(), callbackId) }
    }

    @JavascriptInterface
    fun requestNotificationPermission(callbackId: String) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices get an
        // immediate granted=true result without a prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            runOnUiThread {
                activity.requestPermission(Manifest.permission.POST_NOTIFICATIONS, callbackId)
            }
        } else {
            emit("permissionResult", JSONObject().apply {
                put("callbackId", callbackId)
                put("permission", Manifest.permission.POST_NOTIFICATIONS)
                put("granted", true)
            })
        }
    }

    // ── Camera ──────────────────────────────────────────────────────────

    @JavascriptInterface
    fun capturePhoto(callbackId: String) {
        // Not Pro-gated; the activity reports back through onCameraResult.
        runOnUiThread { activity.capturePhoto(callbackId) }
    }

    @JavascriptInterface
    fun startCameraPreview() {
        if (!ensurePro()) return
        runOnUiThread { activity.startCameraPreview() }
    }

    @JavascriptInterface
    fun stopCameraPreview() {
        if (!ensurePro()) return
        runOnUiThread { activity.stopCameraPreview() }
    }

    // ── Gallery ─────────────────────────────────────────────────────────

    @JavascriptInterface
    fun saveToGallery(fileName: String, base64Image: String, callbackId: String) {
        // When the gate refuses, only proRequired is emitted, which carries no callbackId, so a
        // listener for gallerySaveResult receives nothing.
        if (!ensurePro()) return
        runOnUiThread {
            try {
                // An undecodable payload gives null, and the throw turns it into a
                // gallerySaveResult with success false and the message "Invalid image data".
                val bitmap = base64ToBitmap(base64Image)
                    ?: throw IllegalArgumentException("Invalid image data")
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    // The image is always re-encoded as PNG whatever format it arrived in, and
                    // fileName is used as the display name exactly as given.
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Android Q and later the row is inserted as pending, which keeps it
                        // hidden until the write finishes, and it is placed under Pictures.
                        put(MediaStore.Images.Media.IS_PENDING, 1)
                        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    }
                }
                val resolver = context.contentResolver
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: throw IOException("Failed to create MediaStore entry")
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                resolver.openOutputStream(uri)?.use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Clearing the values before the update writes only IS_PENDING=0, which
                    // publishes the entry without resending the name or type.
                    values.clear()
                    values.put(MediaStore.Images.Media.IS_PENDING, 0)
                    resolver.update(uri, values, null, null)
                }
                emit("gallerySaveResult", JSONObject().apply {
                    put("callbackId", callbackId)
                    put("success", true)
                    // The reported uri is the MediaStore content URI of the new row, not a file
                    // path.
                    put("uri", uri.toString())
                })
            } catch (e: Exception) {
                emit("gallerySaveResult", JSONObject().apply {
                    put("callbackId", callbackId)
                    put("success", false)
                    put("error", e.message)
                })
            }
        }
    }

    // ── Location ────────────────────────────────────────────────────────

    @JavascriptInterface
    fun getLocation(callbackId: String) {
        if (!ensurePro()) return
        val hasFine = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        val hasCoarse = hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Either fine or coarse permission is enough; with neither, the error is emitted right
        // away, before anything is posted.
        if (!hasFine && !hasCoarse) {
            emit("locationResult", JSONObject().apply {
                put("callbackId", callbackId)
                put("error", "Location permission not granted")
            })
            return
        }
        runOnUiThread {
            try {
                val provider = when {
                    // GPS is preferred and the network provider is the fallback, so with GPS off
                    // and network on the fix comes from the network provider.
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                    else -> null
                }
                if (provider == null) {
                    emit("locationResult", JSONObject().apply {
                        put("callbackId", callbackId)
                        put("error", "No location provider available")
                    })
                    return@runOnUiThread
                }
                // The listener removes itself on the first fix, so exactly one locationResult is
                // sent for this callbackId.
                val oneTimeListener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        locationManager.removeUpdates(this)
                        emit("locationResult", JSONObject().apply {
                            put("callbackId", callbackId)
                            put("latitude", location.latitude)
                            put("longitude", location.longitude)
                            put("accuracy", location.accuracy)
                            put("provider", location.provider)
                        })
                    }
                    // Empty overrides are needed because these callbacks are abstract on older API
                    // levels.
                    @Deprecated("Deprecated in Java")
                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                    override fun onProviderEnabled(provider: String) {}
                    override fun onProviderDisabled(provider: String) {}
                }
                // A null looper makes callbacks arrive on the calling thread's looper, which is
                // the main looper here because this block was posted there.
                locationManager.requestSingleUpdate(provider, oneTimeListener, null)
            } catch (e: SecurityException) {
                emit("locationResult", JSONObject().apply {
                    put("callbackId", callbackId)
                    put("error", e.message)
                })
            }
        }
    }

    @JavascriptInterface
    fun startLocationUpdates(callbackId: String) {
        if (!ensurePro()) return
        val hasFine = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        val hasCoarse = hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        if (!hasFine && !hasCoarse) {
            emit("locationUpdate", JSONObject().apply {
                put("callbackId", callbackId)
                put("error", "Location permission not granted")
            })
            return
        }
        runOnUiThread {
            try {
                // Any previous continuous listener is removed first, so only one stream runs at a
                // time and an earlier callbackId stops receiving updates.
                stopLocationUpdates()
                val provider = when {
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                    else -> null
                }
                if (provider == null) {
                    emit("locationUpdate", JSONObject().apply {
                        put("callbackId", callbackId)
                        put("error", "No location provider available")
                    })
                    return@runOnUiThread
                }
                locationListener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        emit("locationUpdate", JSONObject().apply {
                            put("callbackId", callbackId)
                            put("latitude", location.latitude)
                            put("longitude", location.longitude)
                            put("accuracy", location.accuracy)
                            put("provider", location.provider)
                        })
                    }
                    @Deprecated("Deprecated in Java")
                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                    override fun onProviderEnabled(provider: String) {}
                    override fun onProviderDisabled(provider: String) {}
                }
                // Updates are requested at most every 1000 ms and only after a move of at least 1
                // m.
                locationManager.requestLocationUpdates(provider, 1000L, 1f, locationListener!!)
            } catch (e: SecurityException) {
                emit("locationUpdate", JSONObject().apply {
                    put("callbackId", callbackId)
                    put("error", e.message)
                })
            }
        }
    }

    @JavascriptInterface
    fun stopLocationUpdates() {
        if (!ensurePro()) return
        // Does nothing when no stream is active; one-time listeners created by getLocation are not
        // affected.
        locationListener?.let {
            // A failure to unregister is ignored, and the field is cleared anyway so that a new
            // stream can start.
            try { locationManager.removeUpdates(it) } catch (_: Exception) {}
            locationListener = null
        }
    }

    // ── Sensors ─────────────────────────────────────────────────────────

    @JavascriptInterface
    fun startSensor(sensorType: String, callbackId: String) {
        if (!ensurePro()) return
        runOnUiThread {
            // The lookup lowercases its input, so "Accelerometer" maps to TYPE_ACCELEROMETER and
            // "orientation" maps to the rotation vector sensor; any name outside the list gives
            // -1.
            val type = sensorTypeToInt(sensorType)
            if (type == -1) {
                emit("sensorError", JSONObject().apply {
                    put("callbackId", callbackId)
                    put("sensor", sensorType)
                    put("error", "Unknown sensor type")
                })
                return@runOnUiThread
            }
            // The step counter needs ACTIVITY_RECOGNITION; it is only checked here, never
            // requested.
            if (type == Sensor.TYPE_STEP_COUNTER && !hasPermission(Manifest.permission.ACTIVITY_RECOGNITION)) {
                emit("sensorError", JSONObject().apply {
                    put("callbackId", callbackId)
                    put("sensor", sensorType)
                    put("error", "Activity recognition permission not granted")
                })
                return@runOnUiThread
            }
            // Removes an earlier listener under the same key, so calling startSensor twice
            // replaces the stream instead of doubling the events.
            stopSensor(sensorType)
            // getDefaultSensor gives null when the device has no sensor of that type.
            val sensor = sensorManager.getDefaultSensor(type)
            if (sensor == null) {
                emit("sensorError", JSONObject().apply {
                    put("callbackId", callbackId)
                    put("sensor", sensorType)
                    put("error", "Sensor not available on this device")
                })
                return@runOnUiThread
            }
            val listener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    emit("sensorData", JSONObject().apply {
                        put("callbackId", callbackId)
                        put("sensor", sensorType)
                        // The float values are widened to doubles for JSONArray, and their count
                        // depends on the sensor, for example three for the accelerometer and one
                        // for light.
                        put("values", JSONArray(event.values.map { it.toDouble() }))
                        // The SensorEvent timestamp is in nanoseconds, not in wall-clock
                        // milliseconds.
                        put("timestamp", event.timestamp)
                        put("accuracy", event.accuracy)
                    })
                }
                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
            }
            // Storing the entry and registering the listener under one lock means stopAllSensors
            // sees the sensor either fully started or not at all.
            synchronized(activeSensors) {
                activeSensors[sensorType] = SensorHolder(type, listener, callbackId)
                sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
            }
        }
    }

    @JavascriptInterface
    fun stopSensor(sensorType: String) {
        if (!ensurePro()) return
        // The entry is removed under the lock and the listener is unregistered outside it; an
        // unknown key does nothing.
        synchronized(activeSensors) { activeSensors.remove(sensorType) }?.let {
            sensorManager.unregisterListener(it.listener)
        }
    }

    @JavascriptInterface
    fun stopAllSensors() {
        if (!ensurePro()) return
        synchronized(activeSensors) {
            activeSensors.values.forEach { sensorManager.unregisterListener(it.listener) }
            activeSensors.clear()
        }
    }

    // ── Sensor helpers ──────────────────────────────────────────────────

    private fun sensorTypeToInt(sensorType: String): Int = when (sensorType.lowercase()) {
        "accelerometer" -> Sensor.TYPE_ACCELEROMETER
        "gyroscope" -> Sensor.TYPE_GYROSCOPE
        "magnetometer" -> Sensor.TYPE_MAGNETIC_FIELD
        "proximity" -> Sensor.TYPE_PROXIMITY
        "light" -> Sensor.TYPE_LIGHT
        "stepcounter" -> Sensor.TYPE_STEP_COUNTER
        "orientation" -> Sensor.TYPE_ROTATION_VECTOR
        else -> -1
    }

    // ── Timer / Notifications ───────────────────────────────────────────

    @JavascriptInterface
    fun showNotification(title: String, message: String) {
        // On API 33 and later without the permission, the message is stored and the permission
        // requested; onPermissionResult posts it after a grant. Older versions post right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                pendingNotification = Pair(title, message)
                runOnUiThread {
                    activity.requestPermission(Manifest.permission.POST_NOTIFICATIONS, "notification")
                }
                return
            }
        }
        postNotification(title, message)
    }

    private fun postNotification(title: String, message: String) {
        // Creating a channel that already exists does not duplicate it, so calling this for every
        // notification is harmless.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                NOTIF_CHANNEL,
                "HTML App Notifications",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            manager.createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(context, NOTIF_CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()
        // The id is the current time in milliseconds cut to an Int, so most notifications get
        // their own id; two posted in the same millisecond share one, and the second replaces the
        // first.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }

    @JavascriptInterface
    fun scheduleNotification(id: String, title: String, message: String, delayMs: Long) {
        // Delegates with an interval of 0.
        scheduleNotification(id, title, message, delayMs, 0L)
    }

    @JavascriptInterface
    fun scheduleNotification(id: String, title: String, message: String, delayMs: Long, intervalMs: Long) {
        if (!ensurePro()) return
        // A negative delay is clamped to 0, so delayMs = -500 gives a trigger time of now and
        // delayMs = 60000 fires one minute later.
        val triggerAt = System.currentTimeMillis() + (if (delayMs >= 0) delayMs else 0L)
        // AlarmReceiver.scheduleAlarm reports success as a Boolean, and that value is passed
        // straight to the page.
        val success = AlarmReceiver.scheduleAlarm(context, id, title, message, triggerAt, intervalMs)
        emit("scheduledNotificationResult", JSONObject().apply {
            put("id", id)
            put("success", success)
            if (!success) put("error", "Failed to schedule alarm")
        })
    }

    @JavascriptInterface
    fun cancelScheduledNotification(id: String) {
        if (!ensurePro()) return
        // No result event is emitted for a cancel.
        AlarmReceiver.cancelAlarm(context, id)
    }

    // ── Camera Torch ────────────────────────────────────────────────────

    @JavascriptInterface
    fun setTorch(enabled: Boolean) {
        // Not Pro-gated. Without CAMERA the wanted state is stored and the permission requested
        // under the internal id "torch"; onPermissionResult applies it after a grant.
        val hasCam = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        if (!hasCam) {
            pendingTorchEnabled = enabled
            runOnUiThread {
                activity.requestPermission(Manifest.permission.CAMERA, "torch")
            }
            return
        }
        applyTorch(enabled)
    }

    private fun applyTorch(enabled: Boolean) {
        // The safe cast gives null instead of throwing, which is then reported as a failed
        // torchResult.
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        if (manager == null) {
            emitTorchResult(enabled, false, "CameraManager not available")
            return
        }
        try {
            val cameraId = findTorchCameraId(manager)
            if (cameraId == null) {
                emitTorchResult(enabled, false, "No camera with flashlight found")
                return
            }
            manager.setTorchMode(cameraId, enabled)
            emitTorchResult(enabled, true, null)
        } catch (e: CameraAccessException) {
            emitTorchResult(enabled, false, e.message)
        }
    }

    private fun findTorchCameraId(manager: CameraManager): String? {
        return try {
            // A back-facing camera with a flash is preferred; otherwise any camera with a flash is
            // used, so a device whose only flash is on the front camera gets the front camera's
            // id.
            manager.cameraIdList.firstOrNull { id ->
                val chars = manager.getCameraCharacteristics(id)
                val hasFlash = chars.get(android.hardware.camera2.CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                val isBack = chars.get(android.hardware.camera2.CameraCharacteristics.LENS_FACING) ==
                    android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK
                hasFlash && isBack
            } ?: manager.cameraIdList.firstOrNull { id ->
                manager.getCameraCharacteristics(id)
                    .get(android.hardware.camera2.CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            }
        } catch (_: Exception) { null }
    }

    private fun emitTorchResult(enabled: Boolean, success: Boolean, error: String?) {
        emit("torchResult", JSONObject().apply {
            put("enabled", enabled)
            put("success", success)
            // JSONObject.put with null removes the key, so JSONObject.NULL is used to keep "error"
            // present as a JS null.
            put("error", error ?: JSONObject.NULL)
        })
    }

    // ── Files ───────────────────────────────────────────────────────────

    @JavascriptInterface
    fun pickFile(mimeType: String, callbackId: String) {
        if (!ensurePro()) return
        runOnUiThread { activity.pickFile(mimeType, callbackId) }
    }

    @JavascriptInterface
    fun writeFile(fileName: String, content: String, mimeType: String?, callbackId: String) {
        if (!ensurePro()) return
        runOnUiThread {
            activity.createFile(fileName, mimeType ?: "*/*", content, callbackId)
        }
    }

    @JavascriptInterface
    fun readAppFile(fileName: String): String {
        return try {
            // fileInside keeps the path under filesDir, so "../x" is rejected. A rejected name, a
            // missing file or a read error all return "", which the page cannot tell apart from an
            // empty file.
            val file = fileInside(context.filesDir, fileName)
                ?: throw IOException("Invalid file name")
            file.inputStream().bufferedReader().use { it.readText() }
        } catch (_: Exception) { "" }
    }

    @JavascriptInterface
    fun writeAppFile(fileName: String, content: String): Boolean {
        return try {
            val file = fileInside(context.filesDir, fileName)
                ?: throw IOException("Invalid file name")
            // Replaces the whole file, and it does not create missing parent folders, so
            // "sub/a.txt" fails and returns false unless sub already exists.
            file.outputStream().bufferedWriter().use { it.write(content) }
            true
        } catch (_: Exception) { false }
    }

    // ── HTTP ────────────────────────────────────────────────────────────

    @JavascriptInterface
    fun httpGet(url: String, callbackId: String) {
        // Not Pro-gated. Each request gets its own thread, because network I/O is not allowed on
        // the main thread.
        Thread {
            try {
                var currentUrl = url
                var redirectCount = 0
                var conn: HttpURLConnection

                while (true) {
                    conn = URL(currentUrl).openConnection() as HttpURLConnection
                    // Redirects are followed by hand so that the number of hops can be capped and
                    // each hop sends the User-Agent.
                    conn.instanceFollowRedirects = false
                    conn.connectTimeout = 15000
                    conn.readTimeout = 30000
                    try {
                        // If the WebView's user agent cannot be read from this thread, the header
                        // is left unset and the request goes on.
                        val ua = activity.webView.settings.userAgentString
                        conn.setRequestProperty("User-Agent", ua)
                    } catch (_: Throwable) {
                        // ignore if unavailable
                    }
                    conn.connect()

                    val status = conn.responseCode
                    val isRedirect = status == HttpURLConnection.HTTP_MOVED_PERM ||
                            status == HttpURLConnection.HTTP_MOVED_TEMP ||
                            status == HttpURLConnection.HTTP_SEE_OTHER ||
                            status == 307 ||
                            status == 308

                    // At most five redirects are followed: counts 0 to 4 each follow one hop, and
                    // a sixth redirect response is returned as it is, with success false.
                    if (isRedirect && redirectCount < 5) {
                        val location = conn.getHeaderField("Location")
                        // A redirect with a missing or blank Location header also stops here and
                        // is reported as the final response.
                        if (!location.isNullOrBlank()) {
                            currentUrl = URL(URL(currentUrl), location).toString()
                            redirectCount++
                            conn.disconnect()
                            continue
                        }
                    }
                    break
                }

                val code = conn.responseCode
                // Error statuses read errorStream; when that is null, reading inputStream can
                // throw for an error status, and the catch then reports it as a failure.
                val stream = if (code in 200..299) conn.inputStream else (conn.errorStream ?: conn.inputStream)
                // The whole body is read into memory as text.
                val body = stream?.bufferedReader()?.use { it.readText() } ?: ""
                emit("httpResult", JSONObject().apply {
                    put("callbackId", callbackId)
                    put("status", conn.responseCode)
                    put("body", body)
                    put("success", conn.responseCode in 200..299)
                })
            } catch (e: Exception) {
                // Failure events carry no status, only an error message.
                emit("httpResult", JSONObject().apply {
                    put("callbackId", callbackId)
                    put("success", false)
                    put("error", e.message ?: "Network error")
                })
            }
        }.start()
    }

    // ── Audio Recording ─────────────────────────────────────────────────

    @JavascriptInterface
    fun startAudioRecording(fileName: String) {
        // Without RECORD_AUDIO this returns silently, and no event tells the page about it.
        if (!ensurePro()) return
        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) return
        runOnUiThread {
            try {
                // Ends any recording in progress before starting a new one. This always emits an
                // audioRecordingResult with the callbackId "ignored", with success false when
                // nothing was recording.
                finishAudioRecording("ignored")
                // The file is confined to cacheDir; subfolders inside it are allowed and are
                // created just below.
                val outFile = fileInside(context.cacheDir, fileName)
                    ?: throw IOException("Invalid file name")
                outFile.parentFile?.mkdirs()
                // From API 31 the recorder is built with a context; older versions use the
                // deprecated constructor.
                val recorder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    MediaRecorder(context)
                } else {
                    @Suppress("DEPRECATION")
                    MediaRecorder()
                }).apply {
                    // MediaRecorder requires this order: source, then output format, then encoder
                    // and output file, all before prepare.
                    setAudioSource(MediaRecorder.AudioSource.MIC)
                    setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    setOutputFile(outFile.absolutePath)
                }
                // If prepare or start fails, the recorder is released and the state stays empty,
                // so no event is sent and a later stop reports success false.
                try {
                    recorder.prepare()
                    recorder.start()
                    mediaRecorder = recorder
                    audioRecordingFile = outFile
                } catch (_: Exception) { recorder.release() }
            } catch (_: Exception) {}
        }
    }

    @JavascriptInterface
    fun stopAudioRecording(callbackId: String) {
        if (!ensurePro()) return
        runOnUiThread { finishAudioRecording(callbackId) }
    }

    // Stops the current recorder right away and reports the result
    private fun finishAudioRecording(callbackId: String) {
        try {
            // stop can throw, for example when it comes too soon after start; finally still
            // releases and clears the recorder, and the catch below reports the failure.
            try { mediaRecorder?.stop() } finally { mediaRecorder?.release(); mediaRecorder = null }
            val path = audioRecordingFile?.absolutePath
            audioRecordingFile = null
            emit("audioRecordingResult", JSONObject().apply {
                put("callbackId", callbackId)
                // success depends only on whether a recording had started, so a stop with no
                // active recording gives success false and an empty path.
                put("success", path != null)
                put("path", path ?: "")
            })
        } catch (e: Exception) {
            audioRecordingFile = null
            emit("audioRecordingResult", JSONObject().apply {
                put("callbackId", callbackId)
                put("success", false)
                put("error", e.message)
            })
        }
    }

    // ── Battery & Brightness ────────────────────────────────────────────

    @JavascriptInterface
    fun getBatteryLevel(): Int {
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // Integer division truncates the result, so level 45 with scale 50 gives 90; a missing
        // level or a zero scale gives -1.
        return if (level >= 0 && scale > 0) (level * 100 / scale) else -1
    }

    @JavascriptInterface
    fun getScreenBrightness(): Int {
        return try {
            // Returns the raw system setting value, or -1 when the setting cannot be read.
            Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (_: Exception) { -1 }
    }

    // ── AdMob ───────────────────────────────────────────────────────────

    @JavascriptInterface
    fun adsInitialize() {
        emit("adResult", JSONObject().apply {
            // Initializes nothing; it only reports whether a bridge exists and is enabled.
            put("initialized", adMobBridge != null && adMobBridge.isEnabled())
        })
    }

    @JavascriptInterface
    fun adsLoadBanner() { adsLoadBanner("", "bottom") }

    @JavascriptInterface
    fun adsLoadBanner(adUnitId: String) { adsLoadBanner(adUnitId, "bottom") }

    @JavascriptInterface
    fun adsLoadBanner(adUnitId: String, position: String) {
        // An explicit id is trimmed; a blank one falls back to the id configured in the bridge,
        // and if that is blank too the load fails with an event.
        val id = adUnitId.trim().ifBlank { adMobBridge?.getBannerId() ?: "" }
        if (id.isBlank()) {
            emit("adFailedToLoad", JSONObject().apply { put("message", "Banner Ad Unit ID not configured") })
            return
        }
        // With no bridge but an explicit id, this call does nothing and emits no event.
        adMobBridge?.loadBanner(id, position)
    }

    @JavascriptInterface
    fun adsShowBanner() { showBannerAd() }

    @JavascriptInterface
    fun adsShowBanner(position: String) { showBannerAd(position) }

    @JavascriptInterface
    fun adsHideBanner() { adMobBridge?.hideBanner() }

    @JavascriptInterface
    fun adsLoadRewarded() { adsLoadRewarded("") }

    @JavascriptInterface
    fun adsLoadRewarded(adUnitId: String) {
        val id = adUnitId.trim().ifBlank { adMobBridge?.getRewardedId() ?: "" }
        if (id.isBlank()) {
            emit("adFailedToLoad", JSONObject().apply { put("message", "Rewarded Ad Unit ID not configured") })
            return
        }
        adMobBridge?.loadRewarded(id)
    }

    @JavascriptInterface
    fun adsShowRewarded() { adsShowRewarded("") }

    @JavascriptInterface
    fun adsShowRewarded(callbackName: String) { showRewardedAd(callbackName) }

    @JavascriptInterface
    fun adsLoadInterstitial() { adsLoadInterstitial("") }

    @JavascriptInterface
    fun adsLoadInterstitial(adUnitId: String) {
        val id = adUnitId.trim().ifBlank { adMobBridge?.getInterstitialId() ?: "" }
        if (id.isBlank()) {
            emit("adFailedToLoad", JSONObject().apply { put("message", "Interstitial Ad Unit ID not configured") })
            return
        }
        adMobBridge?.loadInterstitial(id)
    }

    @JavascriptInterface
    fun adsShowInterstitial() {
        if (adMobBridge == null) {
            emit("adFailedToShow", JSONObject().apply { put("message", "AdMob not configured") })
            return
        }
        // The smart cast works because adMobBridge is a constructor val.
        adMobBridge.showInterstitial()
    }

    /**
     * This alias and the ones that follow delegate to the ads-prefixed methods.
     */
    @JavascriptInterface
    fun loadBannerAd() { adsLoadBanner() }

    @JavascriptInterface
    fun loadBannerAd(adUnitId: String) { adsLoadBanner(adUnitId) }

    @JavascriptInterface
    fun loadBannerAd(adUnitId: String, position: String) { adsLoadBanner(adUnitId, position) }

    @JavascriptInterface
    fun showBannerAd() { adMobBridge?.showBanner() }

    @JavascriptInterface
    fun showBannerAd(position: String) {
        adMobBridge?.let {
            it.setBannerPosition(position)
            it.showBanner()
        }
    }

    @JavascriptInterface
    fun hideBannerAd() { adsHideBanner() }

    @JavascriptInterface
    fun isBannerAdLoaded(): Boolean = adMobBridge?.isBannerLoaded() ?: false

    @JavascriptInterface
    fun loadInterstitialAd() { adsLoadInterstitial("") }

    @JavascriptInterface
    fun loadInterstitialAd(adUnitId: String) { adsLoadInterstitial(adUnitId) }

    @JavascriptInterface
    fun showInterstitialAd() { adsShowInterstitial() }

    @JavascriptInterface
    fun isInterstitialAdLoaded(): Boolean = adMobBridge?.isInterstitialLoaded() ?: false

    @JavascriptInterface
    fun loadRewardedAd() { adsLoadRewarded("") }

    @JavascriptInterface
    fun loadRewardedAd(adUnitId: String) { adsLoadRewarded(adUnitId) }

    @JavascriptInterface
    fun showRewardedAd() { adsShowRewarded("") }

    @JavascriptInterface
    fun showRewardedAd(callbackName: String) {
        if (adMobBridge == null) {
            emit("adFailedToShow", JSONObject().apply { put("message", "AdMob not configured") })
            return
        }
        val name = callbackName.trim()
        // A blank or whitespace-only name is passed as null.
        adMobBridge.showRewarded(name.ifBlank { null })
    }

    @JavascriptInterface
    fun isRewardedAdLoaded(): Boolean = adMobBridge?.isRewardedLoaded() ?: false

    // ── Emit helper ─────────────────────────────────────────────────────

    fun emit(event: String, data: JSONObject) {
        // The JSON text is spliced into the script as an object literal, while the event name is
        // quoted as a string literal.
        val dataJson = data.toString()
        val js = """
            (function() {
                try {
                    var eventName = ${JSONObject.quote(event)};
                    var payload = $dataJson;
                    if (window.onAndroidEvent) {
                        window.onAndroidEvent(eventName, payload);
                    }
                    window.dispatchEvent(new CustomEvent(eventName, { detail: payload }));
                } catch(e) {
                    console.error('Error dispatching Android event:', e);
                }
            })();
        """.trimIndent()
        // emit is called from bridge threads, the HTTP thread and sensor callbacks, so the script
        // is always run from the main looper.
        mainHandler.post { activity.webView.evaluateJavascript(js, null) }
    }

    /**
     * Always posts, even when already on the main thread, so the action runs later and not inline.
     */
    private fun runOnUiThread(action: () -> Unit) {
        mainHandler.post(action)
    }

    // ── Pro gate ────────────────────────────────────────────────────────

    private fun ensurePro(): Boolean {
        // Every refused call emits its own proRequired event and then returns false.
        if (!isPro) {
            emit("proRequired", JSONObject().apply {
                put("error", "This API requires Pro")
            })
        }
        return isPro
    }

    // ── Permission resolution ───────────────────────────────────────────

    fun onPermissionResult(callbackId: String, permission: String, granted: Boolean) {
        // Internal pipeline for torch, notification
        when (callbackId) {
            "torch" -> {
                // A denial leaves pendingTorchEnabled set, so a grant that arrives later under
                // "torch", for example through invokeSetTorch, still applies it.
                if (granted) pendingTorchEnabled?.let {
                    applyTorch(it)
                    pendingTorchEnabled = null
                }
            }
            "notification" -> {
                // The pending notification is posted and then cleared, so a repeated grant does
                // not post it twice.
                if (granted) pendingNotification?.let {
                    postNotification(it.first, it.second)
                    pendingNotification = null
                }
            }
        }
        // The result is emitted for every callbackId, including the internal ids "torch" and
        // "notification".
        emit("permissionResult", JSONObject().apply {
            put("callbackId", callbackId)
            put("permission", permission)
            put("granted", granted)
        })
    }

    fun onPermissionsResult(callbackId: String, results: Map<String, Boolean>) {
        val json = JSONObject()
        // Each permission name becomes a key mapped to its granted flag.
        results.forEach { (k, v) -> json.put(k, v) }
        emit("permissionsResult", JSONObject().apply {
            put("callbackId", callbackId)
            put("results", json)
        })
    }

    // ── Activity result resolution ──────────────────────────────────────

    fun onCameraResult(callbackId: String, success: Boolean, base64: String?) {
        emit("cameraResult", JSONObject().apply {
            put("callbackId", callbackId)
            put("success", success)
            // A null image is sent as an empty string, so the page should check success before
            // using it.
            put("base64", base64 ?: "")
        })
    }

    fun onFilePicked(callbackId: String, content: String?, error: String?) {
        emit("filePicked", JSONObject().apply {
            put("callbackId", callbackId)
            // Counts as success only when content is present and no error was given.
            put("success", content != null && error == null)
            put("content", content ?: "")
            put("error", error ?: "")
        })
    }

    fun onFileWritten(callbackId: String, success: Boolean, error: String?) {
        emit("fileWritten", JSONObject().apply {
            put("callbackId", callbackId)
            put("success", success)
            // A null error is sent as an empty string rather than left out.
            put("error", error ?: "")
        })
    }

    // ── Helpers ─────────────────────────────────────────────────────────

    private fun fileInside(base: File, name: String): File? {
        // Canonical paths resolve ".." and symbolic links, so a name such as "../x" or "a/../../x"
        // ends up outside the base directory.
        val baseDir = base.canonicalFile
        val file = File(baseDir, name).canonicalFile
        // The added separator rejects a sibling folder whose name merely starts with the base
        // name, such as files2, and it rejects "." because that resolves to the base directory
        // itself.
        return if (file.path.startsWith(baseDir.path + File.separator)) file else null
    }

    private fun base64ToBitmap(base64: String): Bitmap? {
        return try {
            // Drops everything up to the first comma, which removes a data-URL header; a string
            // without a comma is used whole.
            val clean = base64.substringAfter(",")
            val bytes = Base64.decode(clean, Base64.DEFAULT)
            // decodeByteArray gives null for bytes it cannot decode, and saveToGallery turns that
            // null into a reported error.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (_: Exception) { null }
    }
}
