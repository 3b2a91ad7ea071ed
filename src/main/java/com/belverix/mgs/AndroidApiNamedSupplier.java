/*
 * Binds an AndroidAPI and one string into a Function0 whose invoke() passes both to a static
 * AndroidAPI call. Kind 0 copies name to the clipboard, and any other kind starts audio recording
 * with it.
 */
package com.belverix.mgs;

// Runs one of several deferred actions, selected by kind.
public final class AndroidApiNamedSupplier implements kotlin.jvm.functions.Function0 {
    /**
     * Every value other than 0 takes the recording branch. That includes negative values.
     */
    public final int kind;
    public final AndroidAPI api;
    public final String name;

    public AndroidApiNamedSupplier(AndroidAPI api, String name, int kind) {
        this.kind = kind;
        this.api = api;
        this.name = name;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AndroidAPI.invokeCopyToClipboard(api, name);
            default:
                return AndroidAPI.invokeStartAudioRecording(api, name);
        }
    }
}
