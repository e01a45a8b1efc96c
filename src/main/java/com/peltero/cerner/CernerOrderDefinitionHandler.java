/*
 * Loads order definitions from the configured order-status code set and keeps only the values
 * whose abbreviated name matches a known order type. Both sides are compared in upper case, so
 * "lab" and "Lab" both match an order type "LAB".
 */
package com.peltero.cerner;

import com.peltero.apps.OrderStatus;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.utils.Configuration;

import java.util.HashSet;

/** OrderDefinitionHandler for universal OrderStatus.
 */
public class CernerOrderDefinitionHandler extends CernerCodeSetAsSetDefinitionHandler
{
    /**
     * Holds the order types in upper case; it is filled in the constructor after super(...)
     * returns.
     */
    private HashSet orderTypeSubset=new HashSet();
    static Class orderDefinitionListClass;
    
    public CernerOrderDefinitionHandler()
        throws PelteRoException
    {
        super("OrderDefinition",
            (orderDefinitionListClass == null) ? 
                (orderDefinitionListClass = classForName("com.peltero.datamodel.OrderDefinitionList"))
                : orderDefinitionListClass,
            Configuration.AppOrderStatusCodeSet.getValue());
        // Each order type is uppercased before it is stored so that shouldAdd can compare without
        // regard to case.
        String[] orderTypes = OrderStatus.getOrderTypes();
        for (int i=0; i<orderTypes.length; i++)
           orderTypeSubset.add(orderTypes[i].toUpperCase());
    }
    
    protected boolean shouldAdd(ReferenceDataValue rdv) throws PelteRoException
    {
        // A null abbreviated name would throw NullPointerException at toUpperCase.
        return orderTypeSubset.contains(rdv.getAbbrevName().toUpperCase());
    }
    
    /**
     * Static so it can run inside the super(...) arguments; the checked exception becomes an
     * unchecked Error.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // Shouldn't happen.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
