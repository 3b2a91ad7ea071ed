/*
 * Binds an owner and a name into a Function0. Kind 0 shows a rewarded ad, 1 sets the banner
 * position, and any other kind shares name as text through AndroidAPI.
 */
package com.belverix.mgs;

// Runs one of several deferred actions, selected by kind.
public final class BridgeStringSupplier implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Object owner;
    public final String name;

    public BridgeStringSupplier(int kind, Object owner, String name) {
        this.kind = kind;
        this.owner = owner;
        this.name = name;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AdMobBridge.showRewardedAction((AdMobBridge) owner, name);
            case 1:
                return AdMobBridge.setBannerPositionAction((AdMobBridge) owner, name);
            default:
                return AndroidAPI.invokeShareText((AndroidAPI) owner, name);
        }
    }

    /**
     * Fixes kind at 1 and accepts only an AdMobBridge, so invoke() reaches setBannerPositionAction
     * and its cast cannot fail.
     */
    public BridgeStringSupplier(AdMobBridge owner, String name) {
        this.kind = 1;
        this.name = name;
        this.owner = owner;
    }
}
