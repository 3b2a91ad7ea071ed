/*
 * Wraps one target in a Function0. Kind 0 hides the AdMobBridge banner, and any other kind returns
 * what sensorManagerOf yields for an AndroidAPI.
 */
package com.belverix.mgs;

// Runs one of several deferred actions, selected by kind.
public final class BridgeTargetSupplier implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Object target;

    public BridgeTargetSupplier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AdMobBridge.hideBannerAction((AdMobBridge) target);
            default:
                return AndroidAPI.sensorManagerOf((AndroidAPI) target);
        }
    }
}
