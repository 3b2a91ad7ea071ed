/*
 * Shows the keys of an ol1 owner as a live Set whose operations all go to the owner. Iteration and
 * removal use the map returned by d() when it is not null, and otherwise fall back to gl1 and the
 * owner's j method.
 */
package com.google.android.gms.internal.ads;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public final class ll1 extends AbstractSet {

    public final ol1 s;

    public ll1(ol1 owner) {
        this.s = owner;
    }

    @Override
    public final void clear() {
        this.s.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.s.containsKey(obj);
    }

    @Override
    public final Iterator iterator() {
        Map delegate = this.s.d();
        return delegate != null ? delegate.keySet().iterator() : new gl1(this.s);
    }

    @Override
    public final boolean remove(Object obj) {
        ol1 owner = this.s;
        Map delegate = owner.d();
        if (delegate != null) {
            return delegate.keySet().remove(obj);
        }
        // Without a delegate map, removal counts as a success only when j returns something other
        // than the marker ol1.B.
        return owner.j(obj) != ol1.B;
    }

    @Override
    public final int size() {
        return this.s.size();
    }
}
