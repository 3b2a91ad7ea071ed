package com.belverix.mgs;

import android.content.pm.PackageManager;

public final class PackageInfoFlagsProvider {

    /**
     * Returns PackageInfoFlags.of(0); PackageInfoFlags exists on API 33+ only.
     */
    public static PackageManager.PackageInfoFlags defaultPackageInfoFlags() {
        // Only call this on API 33 or above; the class is missing on older releases.
        return PackageManager.PackageInfoFlags.of(0L);
    }
}
