package com.belverix.mgs;

// Runs one of several deferred actions, selected by kind.
public final class AdMobWebSupplier implements kotlin.jvm.functions.Function0 {
    /**
     * Which action invoke() runs: 0 shows the banner, 1 destroys it, any other value finishes the
     * activity once the user has confirmed the exit. target must match that kind or the cast fails.
     */
    public final int kind;
    public final Object target;

    public AdMobWebSupplier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AdMobBridge.showBannerAction((AdMobBridge) target);
            case 1:
                return AdMobBridge.destroyAction((AdMobBridge) target);
            default:
                return WebViewActivity.onExitConfirmed((WebViewActivity) target);
        }
    }
}
