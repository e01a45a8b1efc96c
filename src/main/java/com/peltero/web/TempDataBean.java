/*
 * Scratch storage: a Hashtable of objects by key, a list of filter values and one snapshot, each
 * cleared on its own.
 */
package com.peltero.web;

import com.peltero.datamodel.Filter;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.Snapshot;

import java.util.Hashtable;

public class TempDataBean {

    private ReferenceDataValueList filterValues;
    private Hashtable objectPool;
    private Snapshot tempSnapshot;

    public TempDataBean () {
        super();
        filterValues = new ReferenceDataValueList();
        // Hashtable rejects null keys and values, so a null key passed to insertObject throws.
        objectPool = new Hashtable();
    }

    public void clearTempSnapshot( ) {
        tempSnapshot = null;
    }

    /**
     * Empties the pool but keeps it, so later inserts still work.
     */
    public void clearup() {
        if ( objectPool != null )
            objectPool.clear();
    }

    public void discardFilterValues() {
        filterValues = null;
    }

    public Filter getFilter(String key) {
        // Because of the size check, an empty pool returns null even for a null key, which
        // Hashtable.get would otherwise reject. The cast fails if the key holds something other
        // than a Filter.
        if (objectPool != null && objectPool.size() > 0)
            return (Filter) objectPool.get(key);
        return null;
    }

    public ReferenceDataValueList getFilterValues() {
        // Recreated empty after discardFilterValues, so callers never get null here.
        if (filterValues == null)
            filterValues = new ReferenceDataValueList();
        return filterValues;
    }

    public Object getObject( String key ) {
        if ( objectPool != null && objectPool.size() > 0 )
            return objectPool.get(key);
        return null;
    }

    public Snapshot getTempSnapshot( ) {
        return tempSnapshot;
    }

    public void insertObject( String key, Object object ) {
        // A null object is ignored, and any existing value for the key stays in place.
        if ( object != null )
            objectPool.put(key, object );
    }

    public void removeObject( String key ) {
        if ( objectPool != null && objectPool.size() > 0 )
            objectPool.remove(key);
    }

    public void setFilterValues(ReferenceDataValueList newFilterValues) {
        filterValues = newFilterValues;
    }

    public void setTempSnapshot(Snapshot newTempSnapshot) {
        tempSnapshot = newTempSnapshot;
    }
}
