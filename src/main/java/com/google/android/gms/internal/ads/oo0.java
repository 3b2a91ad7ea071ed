/*
 * Provider that builds one of two objects, chosen by the mode a set in the constructor: mode 0
 * builds an no0, mode 1 builds an s91. The same fields hold different providers and types in each
 * mode, so each branch of zzb casts them back to what its constructor stored. Each call to zzb
 * asks the providers it reads for values and builds a new object from them.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.ads.internal.util.zzj;

import java.util.concurrent.Executor;

public final class oo0 implements v72 {

    // 0: builds no0; 1: builds s91
    public final int a;
    public final d82 c;
	public final d82 d;
	public final z72 f;
	public final v72 g;
	public final z72 h;
	public final z72 i;
	public final d82 e;
	public final u72 b;

	public oo0(vb0 utilProvider, ej0 sessionProvider, z72 loaderProvider, bc0 configProvider, v72 rendererProvider, v72 trackerProvider, u72 executorProvider, u72 listenerProvider) {
		this.a = 0;
		this.c = utilProvider;
		this.d = sessionProvider;
		this.f = loaderProvider;
		this.g = configProvider;
		this.h = rendererProvider;
		this.i = trackerProvider;
		this.e = executorProvider;
		this.b = listenerProvider;
	}

	/**
	 * In this mode f and g hold fixed instances whose field a is read directly, while the other
	 * fields are providers asked through zzb on every build.
	 */
	public oo0(w72 nameInstance, u72 requestProvider, w72 contextInstance, u72 paramsProvider, u72 signalsProvider, kc0 versionInfoProvider, u72 encoderProvider, u72 monitorProvider) {
		this.a = 1;
		this.f = nameInstance;
		this.b = requestProvider;
		this.g = contextInstance;
		this.h = paramsProvider;
		this.i = signalsProvider;
		this.c = versionInfoProvider;
		this.d = encoderProvider;
		this.e = monitorProvider;
	}

    public no0 a() {
        zzj util = ((vb0) this.c).zzb();
        ga1 session = ((ej0) this.d).a();
        fo0 loader = (fo0) this.f.zzb();
        co0 config = ((bc0) this.g).a();
        uo0 renderer = (uo0) ((v72) this.h).zzb();
        zo0 tracker = (zo0) ((v72) this.i).zzb();
        Executor executor = (Executor) this.e.zzb();
        // s60.a does not come from a constructor argument; it is passed to ht1.g and then given to
        // no0 next to the injected executor.
        r60 sharedExecutor = s60.a;
        ht1.g(sharedExecutor);
        ao0 listener = (ao0) this.b.zzb();
        return new no0(util, session, loader, config, renderer, tracker, executor, sharedExecutor, listener);
    }

    @Override // com.google.android.gms.internal.ads.v72
    public final Object zzb() {
        switch (this.a) {
            case 0:
                return a();
            default:
                // Arguments follow the order of the s91 constructor, not the field order; c, the
                // version info provider, is read after i.
                return new s91((String) ((w72) this.f).a, (p91) this.b.zzb(), (Context) ((w72) this.g).a, (k91) this.h.zzb(), (da1) this.i.zzb(), ((kc0) this.c).a(), (ff) this.d.zzb(), (ss0) this.e.zzb());
        }
    }
}
