/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain, only what the project calls. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
