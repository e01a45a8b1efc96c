package com.peltero.pkapidef;

import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;

import java.util.Collection;
import java.util.Set;

/**
 * Provides nothing over SyncCollection right now.
 * The same java.util patterns can be followed for providing additional
 * set behavior if necessary.
 */
public class PkApiSet extends SyncCollection implements Set {
    /**
     * No duplicate check is added here; set behaviour depends on the wrapped collection.
     */
    PkApiSet(Collection c, Session s, PkAccessPolicy p) {
	super(c,s,p);
    }
}
