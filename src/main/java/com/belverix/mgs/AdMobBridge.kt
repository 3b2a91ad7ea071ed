/*
 * Drives AdMob banner, interstitial and rewarded ads for a web view activity from its display
 * config, and reports loads, shows, dismissals, rewards and failures as an event name plus a JSON
 * payload through emit. Construction sets up the SDK, preloads each ad kind whose unit id resolves
 * and starts the interstitial timer. Public methods post their work to the main looper through one
 * Handler, which also carries the periodic interstitial tick. Full-screen callbacks clear the
 * spent ad and may reload it, and the host forwards onPause, onResume and destroy.
 */
package com.belverix.mgs

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import org.json.JSONObject

/**
 * AdMob ads bridge for the web view activity.
 * Handles banner, interstitial, and rewarded ads natively via Google Play Services
 * and reports ad events through [emit].
 */
@Suppress("unused", "DiscouragedApi")
class AdMobBridge(
    private val activity: WebViewActivity,
    private val config: WebViewActivity.DisplayConfig,
    private val emit: (eventType: String, payload: JSONObject) -> Unit
) {
    companion object {
        // Entry points of the deferred-action classes (*Supplier): each runs its action through the member.
        @JvmStatic fun loadBannerAction(bridge: AdMobBridge, position: String, adUnitId: String): Any = bridge.loadBannerAction(position, adUnitId)
        /**
         * These call the private action bodies directly, without posting to the main looper, so
         * each runs on the calling thread and returns Unit as Any.
         */
        @JvmStatic fun showBannerAction(bridge: AdMobBridge): Any = bridge.showBannerAction()
        @JvmStatic fun hideBannerAction(bridge: AdMobBridge): Any = bridge.hideBannerAction()
        @JvmStatic fun updateBannerMarginsAction(bridge: AdMobBridge): Any = bridge.updateBannerMarginsAction()
        @JvmStatic fun setBannerPositionAction(bridge: AdMobBridge, position: String?): Any = bridge.setBannerPositionAction(position)
        @JvmStatic fun loadInterstitialAction(bridge: AdMobBridge, adUnitId: String): Any = bridge.loadInterstitialAction(adUnitId)
        @JvmStatic fun showInterstitialAction(bridge: AdMobBridge): Any = bridge.showInterstitialAction()
        @JvmStatic fun showRewardedAction(bridge: AdMobBridge, callbackName: String?): Any = bridge.showRewardedAction(callbackName)
        /**
         * destroyAction maps to the public destroy, which cancels the tick at once and posts the
         * rest of its cleanup.
         */
        @JvmStatic fun destroyAction(bridge: AdMobBridge): Any = bridge.destroy()
    }

    /**
     * runOnUiThread always posts through this handler, so even a call made on the main thread runs
     * later, not inline; it also holds the pending autoShowRunnable.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Ad objects
    private var bannerAdView: AdView? = null
    /**
     * Null means no ad is ready; an ad is stored only from its load callback and cleared again
     * once it is dismissed or fails to show.
     */
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null

    // Interstitial pacing and banner state
    private var pageLoadCounter = 0
    /**
     * Epoch millis of the last interstitial show request; starting at 0 lets the first show pass
     * the interval check, and pageLoadCounter above counts onPageLoaded calls since the last
     * trigger.
     */
    private var lastInterstitialShowTime = 0L
    /**
     * Writers only ever store "top" or "bottom", and every isTop check compares against "top", so
     * anything else acts as bottom.
     */
    private var bannerPosition: String = "bottom"

    /**
     * One fixed instance, so removeCallbacks can cancel exactly the pending tick before a new one
     * is posted.
     */
    private val autoShowRunnable = Runnable {
        autoShowInterstitialTick()
    }

    init {
        // Only initialize if admobEnabled
        if (isEnabled()) {
            // Request configuration is set synchronously here, before any of the loads below are
            // posted.
            initializeAds()
            // Load banner if a banner unit is available
            getBannerId()?.let { bannerId ->
                loadBanner(bannerId, config.admobBannerPosition)
                // showBanner posts after the posted loadBannerAction on the same handler, so by
                // the time showBannerAction runs, bannerAdView already exists and it attaches
                // instead of loading again.
                if (config.admobShowBannerOnStart) {
                    showBanner()
                }
            }
            // Load interstitial if a unit is available and start the interval timer
            getInterstitialId()?.let { interstitialId ->
                loadInterstitial(interstitialId)
                // Starts the repeating tick only when an interstitial unit resolves;
                // scheduleAutoShowInterstitial itself does nothing if the interval is zero or
                // negative.
                scheduleAutoShowInterstitial()
            }
            // Load rewarded if a unit is available
            getRewardedId()?.let { rewardedId ->
                loadRewarded(rewardedId)
            }
        }
    }

    private fun initializeAds() {
        // Set test device IDs if available
        val testDeviceIds = config.admobTestDeviceIds
        if (testDeviceIds.isNotEmpty()) {
            MobileAds.setRequestConfiguration(
                RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds)
                    .build()
            )
        }
        // The init callback emits admobInitialized with the SDK status rendered as a string.
        MobileAds.initialize(activity) { initStatus ->
            val payload = JSONObject().apply {
                put("status", initStatus.toString())
            }
            emit("admobInitialized", payload)
        }
    }

    // ── Public API ─────────────────────────────────────────────────

    fun isEnabled(): Boolean = config.admobEnabled && (config.admobUseTestAds || config.admobAppId.isNotBlank())

    /**
     * Resolution order: disabled gives null, test mode gives the built-in unit, then the trimmed
     * configured unit, then the built-in unit again if only the banner flag is on. Example:
     * enabled, not test, blank unit, banner flag on gives the built-in id; banner flag off gives
     * null.
     */
    fun getBannerId(): String? = when {
        !config.admobEnabled -> null
        config.admobUseTestAds -> "ca-app-pub-3940256099942544/6300978111"
        config.admobBannerUnitId.isNotBlank() -> config.admobBannerUnitId.trim()
        config.admobBannerEnabled -> "ca-app-pub-3940256099942544/6300978111" // safeguard
        else -> null
    }
    /**
     * Same resolution order as getBannerId, using the interstitial fields.
     */
    fun getInterstitialId(): String? = when {
        !config.admobEnabled -> null
        config.admobUseTestAds -> "ca-app-pub-3940256099942544/1033173712"
        config.admobInterstitialUnitId.isNotBlank() -> config.admobInterstitialUnitId.trim()
        config.admobInterstitialEnabled -> "ca-app-pub-3940256099942544/1033173712" // safeguard
        else -> null
    }
    /**
     * Same resolution order as getBannerId, using the rewarded fields.
     */
    fun getRewardedId(): String? = when {
        !config.admobEnabled -> null
        config.admobUseTestAds -> "ca-app-pub-3940256099942544/5224354917"
        config.admobRewardedUnitId.isNotBlank() -> config.admobRewardedUnitId.trim()
        config.admobRewardedEnabled -> "ca-app-pub-3940256099942544/5224354917" // safeguard
        else -> null
    }

    /**
     * True as soon as the AdView exists, even before its onAdLoaded has fired.
     */
    fun isBannerLoaded(): Boolean = bannerAdView != null
    fun isInterstitialLoaded(): Boolean = interstitialAd != null
    fun isRewardedLoaded(): Boolean = rewardedAd != null

    // ── Banner Ads ─────────────────────────────────────────────────

    fun loadBanner(adUnitId: String, position: String) {
        if (!isEnabled()) {
            emitAdError("adFailedToLoad", "AdMob not configured", "banner")
            return
        }
        // Work is posted, so the position and unit are captured now but applied on the main
        // looper.
        runOnUiThread { loadBannerAction(position, adUnitId) }
    }

    private fun loadBannerAction(position: String, adUnitId: String) {
        // The old view is detached and destroyed first, which also clears banner padding; the new
        // view starts unattached.
        removeBanner()
        // Only an exact "top" or "bottom" is taken as given; any other value falls back to the
        // configured position. Example: position "left" with config "top" gives "top", and with
        // config "bottom" it gives "bottom".
        bannerPosition = if (position == "top") "top" else if (position == "bottom" || config.admobBannerPosition != "top") "bottom" else "top"
        val adSize = AdSize.BANNER

        // The view is created and requested here but not added to any layout; showBannerAction
        // does the attaching.
        bannerAdView = AdView(activity).apply {
            this.adUnitId = adUnitId
            setAdSize(adSize)
            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    emit("adLoaded", adEventJson("banner", adUnitId))
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    emit("adFailedToLoad", adEventJson("banner", adUnitId).apply {
                        put("code", adError.code)
                        put("message", adError.message)
                    })
                }
            }
            loadAd(buildAdRequest())
        }
    }

    fun showBanner() {
        if (!isEnabled()) {
            emitAdError("adFailedToLoad", "AdMob is disabled in Project Settings (Step 8: Ads). Please enable AdMob to display ads.", "banner")
            return
        }
        runOnUiThread { showBannerAction() }
    }

    private fun showBannerAction() {
        val adView = bannerAdView
        // With no view yet, this only starts a load and returns; the new banner stays unattached
        // until showBanner runs again.
        if (adView == null) {
            // Load with the current position if not loaded yet
            getBannerId()?.let { bannerId ->
                loadBanner(bannerId, bannerPosition)
            } ?: emitAdError("adFailedToLoad", "Banner ad is not enabled in Project Settings.", "banner")
            return
        }

        // The content frame is tried first, then the web view's parent if that is a FrameLayout.
        val rootFrame = activity.findViewById<View>(android.R.id.content) as FrameLayout?
            ?: (activity.findViewById<View>(R.id.webview)?.parent as? FrameLayout)

        // If neither container is found, the view is still made visible below, but it is not in
        // any layout.
        if (rootFrame != null) {
            attachBanner(rootFrame, adView)
        }

        adView.visibility = View.VISIBLE
        // Padding is set for a visible banner even when attachBanner returned early because the
        // view was already attached.
        activity.updateBannerPadding(true, bannerPosition == "top")
    }

    fun hideBanner() {
        runOnUiThread { hideBannerAction() }
    }

    private fun hideBannerAction() {
        // The view stays attached and only collapses, so showing it again needs no reattach.
        bannerAdView?.visibility = View.GONE
        activity.updateBannerPadding(false, bannerPosition == "top")
    }

    fun updateBannerMargins() {
        runOnUiThread { updateBannerMarginsAction() }
    }

    private fun updateBannerMarginsAction() {
        // Nothing happens before the banner is created or while its params are not FrameLayout
        // params, for example before its first attach.
        val adView = bannerAdView ?: return
        val isTop = bannerPosition == "top"
        val insets = activity.systemBarInsets
        val actionBarH = activity.topActionBarHeight
        val params = adView.layoutParams as? FrameLayout.LayoutParams ?: return
        params.gravity = if (isTop) Gravity.TOP or Gravity.CENTER_HORIZONTAL else Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        if (isTop) {
            // A positive action bar height takes precedence over the status bar inset; example
            // actionBarH 0 and insets.top 63 gives a top margin of 63.
            params.topMargin = if (actionBarH > 0) actionBarH else insets.top
            params.bottomMargin = 0
        } else {
            params.topMargin = 0
            // The other margin is zeroed in each branch, so switching sides leaves no stale
            // offset.
            params.bottomMargin = insets.bottom
        }
        adView.layoutParams = params
    }

    fun setBannerPosition(position: String) {
        runOnUiThread { setBannerPositionAction(position) }
    }

    private fun setBannerPositionAction(position: String?) {
        // Unlike loadBannerAction, this match ignores case and maps null or anything else to
        // "bottom".
        val newPos = if (position?.equals("top", ignoreCase = true) == true) "top" else "bottom"
        // An unchanged position returns before touching the view.
        if (bannerPosition == newPos) return
        bannerPosition = newPos

        val adView = bannerAdView ?: return
        // An unattached banner only records the new position, and it is applied when attachBanner
        // next runs.
        val parent = adView.parent as? FrameLayout ?: return
        // The view must be removed first because attachBanner returns early while it still has a
        // parent.
        parent.removeView(adView)
        attachBanner(parent, adView)
    }

    private fun attachBanner(container: FrameLayout, adView: AdView) {
        // Already-attached views are left as they are, so repeated shows never add the same view
        // twice.
        if (adView.parent != null) return

        val isTop = bannerPosition == "top"
        val insets = activity.systemBarInsets
        val actionBarH = activity.topActionBarHeight
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = if (isTop) Gravity.TOP or Gravity.CENTER_HORIZONTAL else Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            if (isTop) {
                topMargin = if (actionBarH > 0) actionBarH else insets.top
            } else {
                bottomMargin = insets.bottom
            }
        }
        container.addView(adView, params)
        // Padding follows the view's current visibility, so attaching a hidden banner reserves no
        // space.
        activity.updateBannerPadding(adView.visibility == View.VISIBLE, isTop)
    }

    private fun removeBanner() {
        bannerAdView?.let { adView ->
            val parent = adView.parent as? FrameLayout
            parent?.removeView(adView)
            // Destroyed after detaching; the reference is then dropped so isBannerLoaded turns
            // false.
            adView.destroy()
        }
        bannerAdView = null
        activity.updateBannerPadding(false, bannerPosition == "top")
    }

    // ── Interstitial Ads ───────────────────────────────────────────

    fun loadInterstitial(adUnitId: String) {
        if (!isEnabled()) {
            emitAdError("adFailedToLoad", "AdMob not configured", "interstitial")
            return
        }
        runOnUiThread { loadInterstitialAction(adUnitId) }
    }

    /**
     * The load is asynchronous, and the ad is stored only when onAdLoaded fires.
     */
    private fun loadInterstitialAction(adUnitId: String) {
        InterstitialAd.load(
            activity,
            adUnitId,
            buildAdRequest(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    // The callback is attached here, so a dismissal or a failed show clears this
                    // ad and may start the next load.
                    ad.fullScreenContentCallback = fullScreenCallback("interstitial", adUnitId)
                    emit("adLoaded", adEventJson("interstitial", adUnitId))
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // A failed load clears any earlier interstitial that was still held.
                    interstitialAd = null
                    emit("adFailedToLoad", adEventJson("interstitial", adUnitId).apply {
                        put("code", adError.code)
                        put("message", adError.message)
                    })
                }
            }
        )
    }

    fun showInterstitial() {
        if (!isEnabled()) {
            emitAdError("adFailedToShow", "AdMob is disabled in Project Settings (Step 8: Ads). Please enable AdMob to display ads.", "interstitial")
            return
        }
        // Pacing is checked before posting; a capped call emits adSkipped with an empty unit id
        // and never reaches the ad.
        if (!canShowInterstitialNow()) {
            emit("adSkipped", adEventJson("interstitial", "").apply { put("reason", "frequency_capped") })
            return
        }
        runOnUiThread { showInterstitialAction() }
    }

    private fun showInterstitialAction() {
        val ad = interstitialAd
        val adUnitId = getInterstitialId()
        if (ad != null) {
            // The time is taken when show is requested, so the interval counts from here even if
            // the ad later fails to show.
            lastInterstitialShowTime = System.currentTimeMillis()
            ad.show(activity)
        } else {
            // With no ad ready, a load is started and the caller is told to retry; the show itself
            // is not queued.
            adUnitId?.let { loadInterstitial(it) }
            emit("adFailedToShow", adEventJson("interstitial", adUnitId ?: "").apply {
                put("message", if (adUnitId != null) "Interstitial ad is loading in background. Please try again in a few seconds." else "Interstitial ad is not enabled in Project Settings.")
            })
        }
    }

    private fun canShowInterstitialNow(): Boolean {
        // Seconds become millis; example interval 30, last show at t, at t plus 20000 ms this
        // returns false, and at t plus 30000 ms it returns true.
        val intervalMs = config.admobInterstitialIntervalSeconds * 1000L
        if (intervalMs <= 0) return true
        return System.currentTimeMillis() - lastInterstitialShowTime >= intervalMs
    }

    private fun scheduleAutoShowInterstitial() {
        val intervalMs = config.admobInterstitialIntervalSeconds * 1000L
        // A zero or negative interval means no timer is posted, so the auto tick never runs.
        if (intervalMs > 0) {
            // A pending tick is replaced, so onResume after init does not stack a second one.
            mainHandler.removeCallbacks(autoShowRunnable)
            // Removing before posting keeps at most one pending tick, whether the caller is init,
            // onResume or the tick itself.
            mainHandler.postDelayed(autoShowRunnable, intervalMs)
        }
    }

    private fun autoShowInterstitialTick() {
        // Returning here skips the reschedule below, so the timer stops for good once no
        // interstitial unit resolves.
        val adUnitId = getInterstitialId() ?: return
        if (canShowInterstitialNow()) {
            // showInterstitial checks isEnabled and pacing again before it posts the show.
            if (interstitialAd != null) showInterstitial()
            else loadInterstitial(adUnitId)
        }
        // Each tick reschedules itself, so the timer keeps running until onPause or destroy
        // removes it.
        scheduleAutoShowInterstitial()
    }

    fun onPageLoaded() {
        val pageCount = config.admobInterstitialPageCount
        // Example pageCount 3: the third call brings the counter to 3, resets it to 0 and triggers
        // a show or a load.
        if (pageCount > 0) {
            pageLoadCounter++
            if (pageLoadCounter >= pageCount) {
                pageLoadCounter = 0
                // With no unit, the counter still resets, but nothing is shown or loaded.
                getInterstitialId()?.let { adId ->
                    if (interstitialAd != null) showInterstitial()
                    else loadInterstitial(adId)
                }
            }
        }
    }

    // ── Rewarded Ads ───────────────────────────────────────────────

    fun loadRewarded(adUnitId: String) {
        if (!isEnabled()) {
            emitAdError("adFailedToLoad", "AdMob not configured", "rewarded")
            return
        }
        runOnUiThread { loadRewardedAction(adUnitId) }
    }

    /**
     * Same flow as loadInterstitialAction, storing into rewardedAd.
     */
    private fun loadRewardedAction(adUnitId: String) {
        RewardedAd.load(
            activity,
            adUnitId,
            buildAdRequest(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    ad.fullScreenContentCallback = fullScreenCallback("rewarded", adUnitId)
                    emit("adLoaded", adEventJson("rewarded", adUnitId))
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    emit("adFailedToLoad", adEventJson("rewarded", adUnitId).apply {
                        put("code", adError.code)
                        put("message", adError.message)
                    })
                }
            }
        )
    }

    /**
     * Unlike showInterstitial, the enabled check runs inside the posted action, and rewarded ads
     * have no pacing.
     */
    fun showRewarded(callbackName: String? = null) {
        runOnUiThread { showRewardedAction(callbackName) }
    }

    private fun showRewardedAction(callbackName: String?) {
        if (!isEnabled()) {
            emitAdError("adFailedToShow", "AdMob is disabled in Project Settings (Step 8: Ads). Please enable AdMob to display ads.", "rewarded")
            return
        }
        val ad = rewardedAd
        val adUnitId = getRewardedId()
        if (ad != null) {
            // The reward lambda is called by the SDK when the user earns the reward, separately
            // from the dismiss callback.
            ad.show(activity) { rewardItem ->
                rewardEarnedAction(callbackName, rewardItem)
            }
        } else {
            // As with interstitials, a missing ad starts a load and reports failure rather than
            // waiting.
            adUnitId?.let { loadRewarded(it) }
            emit("adFailedToShow", adEventJson("rewarded", adUnitId ?: "").apply {
                put("message", if (adUnitId != null) "Rewarded ad is loading in background. Please try again in a few seconds." else "Rewarded ad is not enabled in Project Settings.")
            })
        }
    }

    private fun rewardEarnedAction(callbackName: String?, rewardItem: RewardItem) {
        val payload = JSONObject().apply {
            put("type", rewardItem.type)
            put("amount", rewardItem.amount)
        }
        emit("rewardEarned", payload)
        callbackName?.let {
            // JSONObject.quote turns the name into a quoted JS string literal, so it is used as a
            // property key rather than as code.
            val fn = "window[${JSONObject.quote(it)}]"
            // Example: name onReward, amount 10, type coins gives window["onReward"] &&
            // window["onReward"](10, "coins"), which does nothing if that global is missing.
            val js = "$fn && $fn(${rewardItem.amount}, ${JSONObject.quote(rewardItem.type)})"
            activity.webView.evaluateJavascript(js, null)
        }
    }

    // ── Lifecycle ──────────────────────────────────────────────────

    fun onPause() {
        // Cancels the pending tick so no interstitial is shown while the activity is paused.
        mainHandler.removeCallbacks(autoShowRunnable)
        bannerAdView?.pause()
    }

    fun onResume() {
        bannerAdView?.resume()
        // Schedules a fresh full interval from resume, not the time left from before the pause.
        scheduleAutoShowInterstitial()
    }

    fun destroy() {
        // The tick is cancelled immediately, while the view and ad cleanup is posted, so it runs
        // after any work already queued.
        mainHandler.removeCallbacks(autoShowRunnable)
        runOnUiThread {
            removeBanner()
            interstitialAd = null
            rewardedAd = null
        }
    }

    // ── Helpers ─────────────────────────────────────────────────────

    private fun buildAdRequest(): AdRequest = AdRequest.Builder().build()

    /**
     * Always posts, even on the main thread, which keeps the order of actions FIFO.
     */
    private fun runOnUiThread(action: () -> Unit) {
        mainHandler.post(action)
    }

    private fun adEventJson(type: String, adUnitId: String): JSONObject = JSONObject().apply {
        put("type", type)
        put("adUnitId", adUnitId)
    }

    /**
     * Errors raised before any unit is involved carry an empty adUnitId plus the message.
     */
    private fun emitAdError(eventType: String, message: String, adType: String) {
        emit(eventType, adEventJson(adType, "").apply { put("message", message) })
    }

    /**
     * Shared by both full-screen ad kinds; adType picks which stored ad is cleared and reloaded.
     */
    private fun fullScreenCallback(adType: String, adUnitId: String) = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            emit("adShowedFullScreenContent", adEventJson(adType, adUnitId))
        }
        override fun onAdDismissedFullScreenContent() {
            emit("adDismissed", adEventJson(adType, adUnitId))
            when (adType) {
                "interstitial" -> {
                    // Cleared before any reload so isInterstitialLoaded is false until the new ad
                    // arrives.
                    interstitialAd = null
                    // Reload immediately if auto-load is on or an interval or page count is set
                    val interId = getInterstitialId()
                    // The reload runs only if an auto-load flag, a positive interval or a positive
                    // page count is set; otherwise the next load waits for a show request, a tick
                    // or a page trigger.
                    if (interId != null && (
                            config.admobAutoLoadInterstitial ||
                            config.admobInterstitialIntervalSeconds > 0 ||
                            config.admobInterstitialPageCount > 0
                        )
                    ) {
                        loadInterstitial(interId)
                    }
                }
                "rewarded" -> {
                    rewardedAd = null
                    val rewId = getRewardedId()
                    // A rewarded reload needs a resolved unit plus either auto-load or the
                    // rewarded flag.
                    if (rewId != null && (config.admobAutoLoadRewarded || config.admobRewardedEnabled)) {
                        loadRewarded(rewId)
                    }
                }
            }
        }
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            emit("adFailedToShow", adEventJson(adType, adUnitId).apply {
                put("code", adError.code)
                put("message", adError.message)
            })
            // After a failed show, the ad is always dropped and reloaded whenever a unit resolves,
            // whatever the auto-load flags are.
            when (adType) {
                "interstitial" -> {
                    interstitialAd = null
                    getInterstitialId()?.let { loadInterstitial(it) }
                }
                "rewarded" -> {
                    rewardedAd = null
                    getRewardedId()?.let { loadRewarded(it) }
                }
            }
        }
        override fun onAdImpression() {
        }
        override fun onAdClicked() {
        }
    }
}
