package com.belverix.mgs;

// Runs one of several deferred actions, selected by kind.
public final class AdMobAndroidSupplier implements kotlin.jvm.functions.Function0 {
    /**
     * Set only by the constructor used: 0 for the AdMobBridge overload, 1 for the AndroidAPI one,
     * so the cast in invoke() always matches.
     */
    public final int kind;
    public final Object target;
    public final String first;
    public final String second;

    public AdMobAndroidSupplier(AdMobBridge adMobBridge, String first, String second) {
        this.kind = 0;
        this.target = adMobBridge;
        this.first = first;
        this.second = second;
    }

    public AdMobAndroidSupplier(AndroidAPI androidAPI, String first, String second) {
        this.kind = 1;
        this.first = first;
        this.target = androidAPI;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // Kind 0 loads a banner with first and second as its arguments; kind 1 shares a file.
        switch (this.kind) {
            case 0:
                return AdMobBridge.loadBannerAction((AdMobBridge) this.target, this.first, this.second);
            default:
                return AndroidAPI.invokeShareFile((AndroidAPI) this.target, this.first, this.second);
        }
    }
}
