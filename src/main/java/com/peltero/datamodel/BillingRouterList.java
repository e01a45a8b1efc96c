/*
 * A sorted list of BillingRouter objects. It adds typed lookups by id and by index on top of the
 * generic PKSortedArrayList. The element Class is resolved by name once and then kept in a static
 * field.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

public class BillingRouterList extends PKSortedArrayList {

    /**
     * Filled on first construction and reused by every later instance.
     */
    static Class billingRouterClass;

    public BillingRouterList () {
        // The conditional assignment resolves the class only when the static field is still null,
        // and then passes the cached Class to the parent list.
        super(  (billingRouterClass == null) ? billingRouterClass = classForName ("com.peltero.datamodel.BillingRouter") :
                                              billingRouterClass);

    }

    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }

  
    // Returns the BillingRouter with the given id.
    public BillingRouter getBillingRouterById (long id) throws PelteRoInvalidIdException{
        // Casts the generic result. The id lookup itself, and its PelteRoInvalidIdException, come
        // from getObjectById.
        return (BillingRouter)getObjectById (id);
    }

    // Returns the BillingRouter at the given index.
    public BillingRouter getBillingRouterByIndex (int index){
        return (BillingRouter)getObjectByIndex (index);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked Error, so the constructor
            // needs no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
