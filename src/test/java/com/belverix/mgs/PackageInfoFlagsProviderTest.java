/*
 * Checks that the flags from PackageInfoFlagsProvider.defaultPackageInfoFlags() are accepted by
 * PackageManager.getPackageInfo under Robolectric and resolve the app's own package.
 */
package com.belverix.mgs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageInfoFlagsProviderTest {

    @Test
    public void defaultFlagsReadTheAppsOwnPackage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("com.belverix.mgs", app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageInfoFlagsProvider.defaultPackageInfoFlags()).packageName);
    }
}
