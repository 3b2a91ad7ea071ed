/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain, only what the project calls. */
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
    @Override
    public String toString() {
        return "READY";
    }
}
