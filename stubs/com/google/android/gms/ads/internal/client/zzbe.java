/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain, only what the project calls. */
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.internal.ads.cn;

import java.util.concurrent.ConcurrentHashMap;

/** The SDK's flag values: a flag reads its default until a value is set for it. */
public final class zzbe {
    private static final zzbe INSTANCE = new zzbe();

    private final ConcurrentHashMap<cn, Object> values = new ConcurrentHashMap<>();

    public static zzbe zzc() {
        return INSTANCE;
    }

    public Object a(cn flag) {
        return values.getOrDefault(flag, flag.b);
    }

    public void b(cn flag, Object value) {
        values.put(flag, value);
    }
}
