/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain, only what the project calls. */
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public final class zzo {
    private zzo() {}

    public static void zzh(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
