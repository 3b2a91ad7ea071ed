/*
 * Receives a loaded ad handle through M0 and passes a q00 wrapper to the owner's custom-format
 * listener. The wrapper is created on the first call and stored on the owner.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public final class o00 extends sr {
    public final p00 s;

    public o00(p00 owner) {
        this.s = owner;
    }

    @Override
    public final void M0(hr adHandle) {
        p00 owner = this.s;
        NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener = owner.a;
        q00 ad;
        // Create the wrapper once and reuse it afterwards
        synchronized (owner) {
            ad = owner.c;
            if (ad == null) {
                ad = new q00(adHandle);
                owner.c = ad;
            }
        }
        listener.onCustomFormatAdLoaded(ad);
    }
}
