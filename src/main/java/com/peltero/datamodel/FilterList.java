/*
 * Keeps Filter objects in a PKSortedArrayList, with lookups by id or index and a view restricted
 * to one owner type. The element class is found once by reflection and cached in a static field
 * that every later constructor reuses.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.Iterator;

public class FilterList extends PKSortedArrayList
{

    public FilterList () {

        // The first construction loads the Filter class by name and stores it in filterClass;
        // later constructions reuse the cached Class.
        super( filterClass == null ? (filterClass = classForName("com.peltero.datamodel.Filter")) : filterClass );

    }

	public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Filter getFilterById(long filterId) 
        throws PelteRoInvalidIdException
    {
        return (Filter)getObjectById(filterId);
    }

    public Filter getFilterByIndex(int index) 
    {
        return (Filter)getObjectByIndex(index);
    }

    /**
     * For Owner.TYPE_ALL_OWNER_TYPES this list itself is returned, not a copy, so changes to the
     * result change this list. Any other owner type is checked first, then matching filters are
     * copied into a new FilterList in iteration order.
     */
    public FilterList 
        getFilterListByOwnerType(int ownerType) 
        throws PelteRoException 
    {
        FilterList filters = null;
        if (ownerType == Owner.TYPE_ALL_OWNER_TYPES)
            return this; // owner type 4 returns the whole list

        // This Filter is built only to call isValid on the owner type; it is not kept.
        Filter type = new Filter();
        if (!type.isValid(ownerType))
            throw new PelteRoIllegalArgumentException(
            "FilterList.getFilterByOwnerType: OwnerType must be Position or Personnel");

        Iterator iter = iterator();

        filters = new FilterList();
        while (iter.hasNext()) {
            Filter filter = (Filter) iter.next();
            if(filter.getOwnerType() == ownerType){
                filters.add(filter);
            }
        }
        return filters;
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError, an unchecked error, so the
     * constructor needs no throws clause.
     */
    static Class filterClass; static Class classForName (String className) { try { return Class.forName(className); } catch (ClassNotFoundException x) { throw new NoClassDefFoundError(x.getMessage()); } }
}
