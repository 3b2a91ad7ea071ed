package com.google.android.gms.internal.ads;

/**
 * Its constructor only passes the result of ml.C() to the b32 superclass constructor.
 */
public final class ll extends b32<ml, ll> implements k42 {
    public ll() {
        super(ml.C());
    }
}
