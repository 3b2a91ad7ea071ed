/*
 * Binds an AndroidAPI into a Function0. Kind 0 returns whatever locationManagerOf yields for api,
 * and any other kind stops the camera preview.
 */
package com.belverix.mgs;

// Runs one of several deferred actions, selected by kind.
public final class AndroidApiTaskSupplier implements kotlin.jvm.functions.Function0 {
    /**
     * Only 0 is tested, so every other value, negative ones included, stops the preview.
     */
    public final int kind;
    public final AndroidAPI api;

    public AndroidApiTaskSupplier(AndroidAPI api, int kind) {
        this.kind = kind;
        this.api = api;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AndroidAPI.locationManagerOf(this.api);
            default:
                return AndroidAPI.invokeStopCameraPreview(this.api);
        }
    }
}
