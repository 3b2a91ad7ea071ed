/*
 * Returns an adapter wrapper by name in one of two modes, fixed by the constructor that was used.
 * Mode 0 keeps a HashMap from name to wrapper, builds a wrapper from the loader on the first
 * request and returns that same one afterwards. Mode 1 finds an RTB adapter, either from the
 * loader or from the registry's map depending on a flag, and returns null when there is none.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzbe;
import com.google.android.gms.ads.internal.util.client.zzo;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class l11 implements ny0 {

    // 0: adapters built by the loader and cached per name; 1: RTB adapters
    public final int a;
    /**
     * Holds a HashMap in mode 0 and the h21 registry in mode 1; the casts in a depend on this
     * pairing.
     */
    public final Object c;
    public final ds0 b;

	public l11(h21 registry, ds0 loader) {
		this.a = 1;
		this.c = registry;
		this.b = loader;
	}

	public l11(ds0 loader) {
		this.a = 0;
		this.c = new HashMap();
		this.b = loader;
	}

    @Override // com.google.android.gms.internal.ads.ny0
    public final oy0 a(String name, JSONObject json) throws ia1 {
        oz rtbAdapter;
        switch (this.a) {
            case 0:
                // Locking on this turns the lookup and the insert into one step, so concurrent
                // calls for the same name share one wrapper and the loader runs once per name.
                synchronized (this) {
                    oy0 cached = (oy0) ((HashMap) this.c).get(name);
                    if (cached == null) {
                        ra1 adapter = this.b.b(name, json);
                        oy0 created = new oy0(adapter, new sz0(), name);
                        ((HashMap) this.c).put(name, created);
                        return created;
                    }
                    return cached;
                }
            default:
                cn flag = on.M1;
                // When the flag is on, the loader is asked directly and a RemoteException gives
                // null; otherwise only adapters already in the registry's map can be returned.
                if (((Boolean) zzbe.zzc().a(flag)).booleanValue()) {
                    try {
                        rtbAdapter = this.b.a(name);
                    } catch (RemoteException e) {
                        zzo.zzh("Coundn't create RTB adapter: ", e);
                        rtbAdapter = null;
                    }
                } else {
                    ConcurrentHashMap adapters = ((h21) this.c).a;
                    rtbAdapter = adapters.containsKey(name) ? (oz) adapters.get(name) : null;
                }
                if (rtbAdapter != null) {
                    return new oy0(rtbAdapter, new rz0(), name);
                }
                return null;
        }
    }
}
