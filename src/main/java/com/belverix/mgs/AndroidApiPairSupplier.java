/*
 * Binds an AndroidAPI and two strings into a Function0. Kind 0 picks a file and any other kind
 * starts a sensor, each receiving both strings.
 */
package com.belverix.mgs;

// Runs one of several deferred actions, selected by kind.
public final class AndroidApiPairSupplier implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final AndroidAPI api;
    public final String first;
    public final String second;

    /**
     * kind comes last here, unlike the int-first siblings. first and second keep their order into
     * the call, so swapping them at construction swaps the call's arguments.
     */
    public AndroidApiPairSupplier(AndroidAPI api, String first, String second, int kind) {
        this.kind = kind;
        this.api = api;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AndroidAPI.invokePickFile(this.api, this.first, this.second);
            default:
                return AndroidAPI.invokeStartSensor(this.api, this.first, this.second);
        }
    }
}
