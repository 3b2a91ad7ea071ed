package com.belverix.mgs;

// Runs one of several deferred actions, selected by kind.
public final class AndroidApiTaskSupplier implements kotlin.jvm.functions.Function0 {
    /**
     * 0 returns the location manager; any other value stops the camera preview.
     */
    public final int kind;
    public final AndroidAPI api;

    public AndroidApiTaskSupplier(AndroidAPI androidAPI, int i) {
        this.kind = i;
        this.api = androidAPI;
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
