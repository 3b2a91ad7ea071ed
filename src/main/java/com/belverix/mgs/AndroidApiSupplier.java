/*
 * Wraps one target in a Function0. Kinds 0 to 2 run torch, clipboard lookup and camera-preview
 * calls on an AndroidAPI. Any other kind updates banner margins on an AdMobBridge.
 */
package com.belverix.mgs;

// Runs one of several deferred actions, selected by kind.
public final class AndroidApiSupplier implements kotlin.jvm.functions.Function0 {
    public final int kind;
    /**
     * Declared as Object because the last branch needs an AdMobBridge instead of an AndroidAPI. A
     * target that doesn't match its kind fails the cast.
     */
    public final Object target;

    public AndroidApiSupplier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AndroidAPI.invokeSetTorch((AndroidAPI) target);
            case 1:
                return AndroidAPI.clipboardOf((AndroidAPI) target);
            case 2:
                return AndroidAPI.invokeStartCameraPreview((AndroidAPI) target);
            default:
                return AdMobBridge.updateBannerMarginsAction((AdMobBridge) target);
        }
    }
}
