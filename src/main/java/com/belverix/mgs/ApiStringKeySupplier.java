/*
 * Binds a target and one string into a Function0. Kinds 0, 1 and 2 start location updates, get a
 * location or capture a photo on an AndroidAPI. Any other kind loads an interstitial on an
 * AdMobBridge.
 */
package com.belverix.mgs;

// Runs one of several deferred actions, selected by kind.
public final class ApiStringKeySupplier implements kotlin.jvm.functions.Function0 {
    public final int kind;
    /**
     * Typed Object because the default branch casts it to AdMobBridge while the others cast to
     * AndroidAPI. The caller must pair target with the right kind.
     */
    public final Object target;
    public final String value;

    public ApiStringKeySupplier(int kind, Object target, String value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AndroidAPI.invokeStartLocationUpdates((AndroidAPI) this.target, this.value);
            case 1:
                return AndroidAPI.invokeGetLocation((AndroidAPI) this.target, this.value);
            case 2:
                return AndroidAPI.invokeCapturePhoto((AndroidAPI) this.target, this.value);
            default:
                return AdMobBridge.loadInterstitialAction((AdMobBridge) this.target, this.value);
        }
    }
}
