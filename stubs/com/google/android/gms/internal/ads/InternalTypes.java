/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain, only what the project calls. */
// The SDK-internal types that l11, ll, ll1, o00 and oo0 use, with just the members they call.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.ads.internal.util.zzj;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.json.JSONObject;

// ── adapters (l11) ──
interface ny0 { oy0 a(String name, JSONObject json) throws ia1; }
interface ds0 {
    ra1 b(String name, JSONObject json) throws ia1;
    oz a(String name) throws RemoteException;
}
class ia1 extends Exception { ia1(String message) { super(message); } }
class ra1 {}
class oz {}
class sz0 {}
class rz0 {}
class oy0 {
    final Object a;
    final Object b;
    final String c;
    oy0(Object adapter, Object listener, String name) { a = adapter; b = listener; c = name; }
}
class h21 { final ConcurrentHashMap<String, oz> a = new ConcurrentHashMap<>(); }
final class on { static final cn M1 = new cn(Boolean.FALSE); }

// ── builder (ll) ──
interface k42 {}
class b32<M, B extends b32<M, B>> { final M a; b32(M message) { a = message; } }
final class ml { static ml C() { return new ml(); } }

// ── map and its key view (ll1) ──
class ol1 extends HashMap<Object, Object> {
    static final Object B = new Object();
    Map<Object, Object> c;
    Map<Object, Object> d() { return c; }
    Object j(Object key) { return containsKey(key) ? remove(key) : B; }
}
final class gl1 implements Iterator<Object> {
    private final Iterator<Object> keys;
    gl1(ol1 owner) { keys = owner.keySet().iterator(); }
    public boolean hasNext() { return keys.hasNext(); }
    public Object next() { return keys.next(); }
    public void remove() { keys.remove(); }
}

// ── custom format ads (o00) ──
interface hr {}
abstract class sr { abstract void M0(hr adHandle); }
final class p00 {
    final NativeCustomFormatAd.OnCustomFormatAdLoadedListener a;
    q00 c;
    p00(NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener) { a = listener; }
}
final class q00 implements NativeCustomFormatAd { final hr a; q00(hr handle) { a = handle; } }

// ── providers (oo0) ──
interface d82 { Object zzb(); }
interface z72 extends d82 {}
interface v72 extends z72 {}
interface u72 extends z72 {}
final class w72 implements v72 { final Object a; w72(Object instance) { a = instance; } public Object zzb() { return a; } }
interface vb0 extends d82 { zzj zzb(); }
interface ej0 extends d82 { ga1 a(); default Object zzb() { return a(); } }
interface kc0 extends d82 { VersionInfoParcel a(); default Object zzb() { return a(); } }
interface bc0 extends v72 { co0 a(); default Object zzb() { return a(); } }
class ga1 {}
class fo0 {}
class co0 {}
class uo0 {}
class zo0 {}
class ao0 {}
class r60 {}
final class s60 { static final r60 a = new r60(); }
final class ht1 { static void g(Object value) { Objects.requireNonNull(value); } }
final class no0 {
    no0(zzj util, ga1 session, fo0 loader, co0 config, uo0 renderer, zo0 tracker, Executor executor, r60 sharedExecutor, ao0 listener) {}
}
class p91 {}
class k91 {}
class da1 {}
class ff {}
class ss0 {}
final class s91 {
    s91(String name, p91 request, Context context, k91 params, da1 signals, VersionInfoParcel version, ff encoder, ss0 monitor) {}
}
