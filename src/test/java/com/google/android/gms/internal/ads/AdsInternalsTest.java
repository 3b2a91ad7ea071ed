/*
 * Exercises SDK-internal classes through their package-private constructors: l11's adapter lookup
 * in its build mode and in its flag-switched lookup mode, ll1's key view over an ol1 map, o00's
 * handling of ad handles, and oo0's choice of product by mode. Collaborators are anonymous classes
 * or lambdas that record calls or throw AssertionError on a path the test does not expect. The
 * only state shared between tests is the zzbe flag store, which the lookup-mode test sets and then
 * resets.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzbe;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.ads.internal.util.zzj;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsInternalsTest {

    @Test
    public void l11CachesOneAdapterPerNameAndNothingAfterAFailure() throws Exception {
        List<String> built = new ArrayList<>();
        l11 adapters = new l11(new ds0() {
            public ra1 b(String name, JSONObject json) throws ia1 {
                built.add(name);
                // Only the first build throws, so the test can check that a failed build leaves
                // nothing cached for that name.
                if (built.size() == 1) throw new ia1("not ready");
                return new ra1();
            }

            public oz a(String name) {
                throw new AssertionError("mode 0 builds, it doesn't look up");
            }
        });
        assertThrows(ia1.class, () -> adapters.a("x", new JSONObject()));
        oy0 first = adapters.a("x", new JSONObject());
        assertSame(first, adapters.a("x", new JSONObject()));
        assertNotSame(first, adapters.a("y", new JSONObject()));
        // Trace: x fails and is recorded, x is built, x comes from the cache and adds nothing, y
        // is built, giving x, x, y. If the failure had been cached, the second call would have
        // thrown instead.
        assertEquals(List.of("x", "x", "y"), built);
        assertTrue(first.b instanceof sz0);
    }

    @Test
    public void l11RtbModeTakesTheLoaderOrTheRegistryByFlag() throws Exception {
        h21 registry = new h21();
        oz registered = new oz();
        oz loaded = new oz();
        registry.a.put("registered", registered);
        l11 rtb = new l11(registry, new ds0() {
            public ra1 b(String name, JSONObject json) {
                throw new AssertionError("mode 1 looks up, it doesn't build");
            }

            public oz a(String name) throws RemoteException {
                if (name.equals("broken")) throw new RemoteException("binder died");
                return name.equals("loaded") ? loaded : null;
            }
        });
        // on.M1 starts at its false default, so this mode reads the registry: the registered entry
        // is found and the loader's adapter is not.
        assertSame(registered, rtb.a("registered", null).a);
        assertNull(rtb.a("loaded", null));
        // zzbe is a static singleton, so the flag must be put back in finally, or later tests
        // would see it still set.
        zzbe.zzc().b(on.M1, true);
        try {
            oy0 found = rtb.a("loaded", null);
            assertSame(loaded, found.a);
            assertTrue(found.b instanceof rz0);
            assertNull(rtb.a("registered", null));
            // The loader's RemoteException is expected to come back as null rather than escape.
            assertNull(rtb.a("broken", null));
        } finally {
            zzbe.zzc().b(on.M1, false);
        }
    }

    @Test
    public void ll1WritesThroughToItsOwner() {
        ol1 owner = new ol1();
        owner.put("a", 1);
        owner.put("b", 2);
        ll1 keys = new ll1(owner);
        assertTrue(keys.contains("a"));
        assertEquals(2, keys.size());
        assertTrue(keys.remove("a"));
        assertFalse(keys.remove("a"));
        assertEquals("b", keys.iterator().next());
        keys.clear();
        assertTrue(owner.isEmpty());
        // Once owner.c is set, removal through the key view is expected to reach that map rather
        // than the HashMap itself.
        owner.c = new HashMap<>();
        owner.c.put("d", 4);
        assertTrue(keys.remove("d"));
        assertTrue(owner.c.isEmpty());
    }

    @Test
    public void o00WrapsTheFirstHandleOnceForEveryCall() {
        List<NativeCustomFormatAd> seen = new ArrayList<>();
        o00 loader = new o00(new p00(seen::add));
        hr first = new hr() {};
        loader.M0(first);
        loader.M0(new hr() {});
        // The second handle is ignored: both callbacks receive the same wrapper, and that wrapper
        // holds the first handle.
        assertSame(seen.get(0), seen.get(1));
        assertSame(first, ((q00) seen.get(0)).a);
    }

    @Test
    public void oo0BuildsItsProductByMode() {
        // Supplies an executor that runs each task inline on the calling thread.
        u72 executor = () -> (Executor) Runnable::run;
        oo0 mode0 = new oo0(zzj::new, ga1::new, () -> new fo0(), co0::new, () -> new uo0(), () -> new zo0(),
                executor, () -> new ao0());
        assertTrue(mode0.zzb() instanceof no0);
        // Mode 1 takes w72 holders for its name and its context, and the context is Robolectric's
        // application.
        oo0 mode1 = new oo0(new w72("unit"), () -> new p91(), new w72(RuntimeEnvironment.getApplication()),
                () -> new k91(), () -> new da1(), VersionInfoParcel::new, () -> new ff(), () -> new ss0());
        assertTrue(mode1.zzb() instanceof s91);
    }
}
