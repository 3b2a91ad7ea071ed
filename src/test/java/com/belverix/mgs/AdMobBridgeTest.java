/*
 * Robolectric tests of the ad bridge against a launched WebViewActivity. Each test first launches
 * with the shipped settings, then builds extra AdMobBridge instances from hand-written settings.
 * They check the events the page receives, the AdView children added to the content frame and
 * their layout, and the pacing of full-screen ads under the looper's virtual clock.
 */
package com.belverix.mgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class AdMobBridgeTest extends AppHarness {

    /**
     * Enough to enable ads with an app id and no test units; each test appends the fields it
     * checks.
     */
    private static final String ENABLED = "admobEnabled: true, admobAppId: 'ca-app-pub-1~1', ";

    /** A bridge made as the activity makes it, with settings the shipped ones don't cover. */
    private AdMobBridge bridge(String settings) throws Exception {
        // org.json accepts unquoted keys and single-quoted strings, so settings can be written as
        // compact object bodies.
        return new AdMobBridge(activity, new WebViewActivity.DisplayConfig(new JSONObject("{" + settings + "}")),
                new WebViewActivityCallbacks(activity));
    }

    private List<AdView> banners() {
        // Only direct children of the content frame are counted, because that is where these tests
        // expect each banner to be added.
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<AdView> found = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) found.add((AdView) content.getChildAt(i));
        }
        return found;
    }

    private static List<String> units(String event) throws Exception {
        List<String> found = new ArrayList<>();
        // Collects the adUnitId of every payload recorded for the event.
        for (JSONObject payload : events(event)) found.add(payload.getString("adUnitId"));
        return found;
    }

    @Test
    public void startUpInitializesLoadsAndPicksUnitIds() throws Exception {
        launch();
        // With the shipped settings, all three ad kinds load and one banner is visible at start.
        assertEquals("READY", event("admobInitialized").getString("status"));
        List<String> loaded = units("adLoaded");
        assertTrue(loaded.contains("ca-app-pub-3940256099942544/6300978111"));
        assertTrue(loaded.contains("ca-app-pub-3940256099942544/1033173712"));
        assertTrue(loaded.contains("ca-app-pub-3940256099942544/5224354917"));
        assertEquals(1, banners().size());
        assertEquals(View.VISIBLE, banners().get(0).getVisibility());

        assertFalse(bridge("admobEnabled: false, admobUseTestAds: true").isEnabled());
        assertNull(bridge("admobEnabled: false, admobUseTestAds: true").getBannerId());
        // Ads switched on, but with no app id and no test ads, leaves the bridge disabled.
        assertFalse(bridge("admobEnabled: true, admobBannerUnitId: 'ca-app-pub-1/2'").isEnabled());
        AdMobBridge testAds = bridge("admobEnabled: true, admobUseTestAds: true, admobBannerUnitId: 'ca-app-pub-1/2'");
        assertTrue(testAds.isEnabled());
        // With test ads on, the configured banner unit is replaced by the bridge's built-in id.
        assertEquals("ca-app-pub-3940256099942544/6300978111", testAds.getBannerId());
        AdMobBridge configured = bridge(ENABLED + "admobInterstitialUnitId: ' ca-app-pub-1/2 ', admobRewardedEnabled: true");
        // Configured unit ids are trimmed. An enabled kind without a unit falls back to the
        // built-in id, while a kind neither enabled nor configured yields null.
        assertEquals("ca-app-pub-1/2", configured.getInterstitialId());
        assertEquals("ca-app-pub-3940256099942544/5224354917", configured.getRewardedId());
        assertNull(configured.getBannerId());
    }

    @Test
    public void intervalTimerNeedsAnInterstitialUnitRunsOnceAndStopsWhilePaused() throws Exception {
        launch();
        // This bridge has no interstitial unit, so its timer never shows anything; only the next
        // bridge's unit appears below.
        bridge(ENABLED + "admobInterstitialIntervalSeconds: 30");
        AdMobBridge started = bridge(ENABLED + "admobInterstitialUnitId: 'ca-app-pub-1/7', admobInterstitialIntervalSeconds: 30");
        started.onResume(); // as the activity's first onResume follows the bridge's init
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(List.of("ca-app-pub-1/7"), units("adShowedFullScreenContent"));
        started.onPause();

        AdMobBridge timed = bridge(ENABLED + "admobInterstitialUnitId: 'ca-app-pub-1/3', admobInterstitialIntervalSeconds: 30");
        idle();
        // Clearing the captured page scripts resets the events that later assertions see.
        PageShadow.scripts.clear();
        timed.onPause();
        // A minute spent paused shows nothing. After resume, the 30 s interval shows exactly one
        // ad.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(events("adShowedFullScreenContent").isEmpty());
        timed.onResume();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(List.of("ca-app-pub-1/3"), units("adShowedFullScreenContent"));
    }

    @Test
    public void bannerShowsOnceMovesHidesAndReportsBadUnits() throws Exception {
        launch();
        PageShadow.scripts.clear();
        AdMobBridge bridge = bridge(ENABLED + "admobBannerUnitId: 'ca-app-pub-1/4', admobBannerPosition: 'top'");
        idle();
        assertEquals(List.of("ca-app-pub-1/4"), units("adLoaded"));
        // The second showBanner adds nothing, so one new banner joins the one from launch.
        bridge.showBanner();
        bridge.showBanner();
        idle();
        assertEquals(2, banners().size());
        AdView banner = banners().get(1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(activity.getTopActionBarHeight(), params.topMargin);
        View container = activity.findViewById(R.id.main_content_container);
        // A top banner pushes the content down by 50 dp converted to pixels.
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), container.getPaddingTop());

        bridge.setBannerPosition("bottom");
        idle();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        bridge.hideBanner();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, container.getPaddingBottom());
        // Moving a hidden banner keeps it hidden and leaves no padding.
        bridge.setBannerPosition("top");
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, container.getPaddingTop());

        // A malformed unit id is reported as adFailedToLoad, with code 1 and the id in the
        // message.
        bridge.loadBanner("banner-1", "bottom");
        idle();
        JSONObject failed = event("adFailedToLoad");
        assertEquals("banner-1", failed.getString("adUnitId"));
        assertEquals(1, failed.getInt("code"));
        assertTrue(failed.getString("message").contains("banner-1"));
    }

    @Test
    public void interstitialShowsReloadsAndIsCapped() throws Exception {
        launch();
        PageShadow.scripts.clear();
        AdMobBridge bridge = bridge(ENABLED + "admobInterstitialUnitId: 'ca-app-pub-1/5', admobInterstitialIntervalSeconds: 60");
        // The first show finds nothing loaded and fails, yet it leaves an interstitial loaded for
        // the next call.
        bridge.showInterstitial();
        idle();
        assertEquals("ca-app-pub-1/5", event("adFailedToShow").getString("adUnitId"));
        assertTrue(bridge.isInterstitialLoaded());

        PageShadow.scripts.clear();
        bridge.showInterstitial();
        idle();
        assertEquals(1, events("adShowedFullScreenContent").size());
        assertEquals(1, events("adDismissed").size());
        assertEquals(List.of("ca-app-pub-1/5"), units("adLoaded"));
        // Within the 60 s interval, a third show is skipped as frequency_capped.
        bridge.showInterstitial();
        idle();
        assertEquals("frequency_capped", event("adSkipped").getString("reason"));
        assertEquals(1, events("adShowedFullScreenContent").size());

        AdMobBridge paced = bridge(ENABLED + "admobInterstitialUnitId: 'ca-app-pub-1/6', admobInterstitialPageCount: 2");
        idle();
        // With a page count of 2, the first load shows nothing and the second shows the unit.
        paced.onPageLoaded();
        idle();
        assertEquals(1, events("adShowedFullScreenContent").size());
        paced.onPageLoaded();
        idle();
        assertEquals("ca-app-pub-1/6", event("adShowedFullScreenContent").getString("adUnitId"));
    }

    @Test
    public void rewardedGrantsTheRewardAndCallsThePage() throws Exception {
        launch();
        PageShadow.scripts.clear();
        AdMobBridge bridge = bridge(ENABLED + "admobRewardedUnitId: 'ca-app-pub-1/7', admobAutoLoadRewarded: true");
        // Showing before the autoload finishes fails with a message about loading.
        bridge.showRewarded(null);
        idle();
        assertTrue(event("adFailedToShow").getString("message").contains("loading"));
        bridge.showRewarded("onReward");
        idle();
        JSONObject reward = event("rewardEarned");
        assertEquals("reward", reward.getString("type"));
        assertEquals(1, reward.getInt("amount"));
        // The named callback is called on window with the amount and type, guarded so that a
        // missing function does nothing.
        assertTrue(PageShadow.scripts.contains("window[\"onReward\"] && window[\"onReward\"](1, \"reward\")"));
        assertEquals("rewarded", event("adDismissed").getString("type"));
        assertTrue(bridge.isRewardedLoaded());

        AdMobBridge once = bridge(ENABLED + "admobRewardedUnitId: 'ca-app-pub-1/8'");
        idle();
        once.showRewarded(null);
        idle();
        // Without autoload, a rewarded ad that has been shown is not replaced.
        assertFalse(once.isRewardedLoaded());
    }

    @Test
    public void lifecycleReachesWebViewAndAds() {
        launch();
        controller.pause();
        assertTrue(shadowOf(activity.webView).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(activity.webView).wasOnResumeCalled());
        // Resume does not add a second banner, and destroy removes the banner and destroys the
        // WebView.
        assertEquals(1, banners().size());
        controller.pause().stop().destroy();
        idle();
        assertTrue(shadowOf(activity.webView).wasDestroyCalled());
        assertEquals(0, banners().size());
    }
}
