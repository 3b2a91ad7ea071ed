/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain, only what the project calls. */
package com.google.android.gms.internal.ads;

/** A flag with its default value. */
public final class cn {
    public final Object b;

    public cn(Object defaultValue) {
        this.b = defaultValue;
    }
}
