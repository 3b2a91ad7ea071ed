/*
 * Binds an AndroidAPI and one string into a Function0 with three branches: 0 requests notification
 * permission, 1 stops audio recording, and anything else shows a toast.
 */
package com.belverix.mgs;

// Runs one of several deferred actions, selected by kind.
public final class AndroidApiStringSupplier implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final AndroidAPI api;
    public final String name;

    public AndroidApiStringSupplier(AndroidAPI api, String name, int kind) {
        this.kind = kind;
        this.api = api;
        this.name = name;
    }

    @Override
    public final Object invoke() {
        // A kind of 2, or any value outside 0 and 1, shows a toast with name.
        switch (kind) {
            case 0:
                return AndroidAPI.invokeRequestNotificationPermission(api, name);
            case 1:
                return AndroidAPI.invokeStopAudioRecording(api, name);
            default:
                return AndroidAPI.invokeShowToast(api, name);
        }
    }
}
