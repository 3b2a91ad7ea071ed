/*
 * Packs a single target into a Kotlin Function0 with no arguments. Kind 0 shows an AdMobBridge
 * interstitial, and any other kind runs AndroidAPI's notification action.
 */
package com.belverix.mgs;

// Runs one of several deferred actions, selected by kind.
public final class AdMobApiSupplier implements kotlin.jvm.functions.Function0 {
    /**
     * Picks the branch. target must be an AdMobBridge for 0 and an AndroidAPI otherwise, or the
     * cast in invoke() throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public AdMobApiSupplier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AdMobBridge.showInterstitialAction((AdMobBridge) target);
            default:
                return AndroidAPI.invokeShowNotification((AndroidAPI) target);
        }
    }
}
