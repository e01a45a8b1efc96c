/*
 * A routing destination for billing output, with a name, description, router info string and a
 * numeric type. Two shared comparators sort routers by name or by type. The object can be stored
 * in ClientCache through the Cacheable interface.
 */
package com.peltero.datamodel;

import com.peltero.storage.ClientCache;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

public class BillingRouter extends PKSyncObject implements ClientCache.Cacheable {

    // values for type field
    public static final long TYPE_PRINTER = 0;
    /**
     * These are the two type codes the code defines. setType accepts any long and does no check
     * against them.
     */
    public static final long TYPE_FILE    = 1;

    private String name;
    private String description;
    private String routerInfo;
    private long   type;
    
    /**
     * Compares by name through PKUtils.safeCompareIgnoreCase. It casts both arguments, so a list
     * holding anything other than BillingRouter fails with ClassCastException.
     */
    public static final Comparator COMPARATOR_NAME = new Comparator() {
        public int compare(Object o1, Object o2) {
            return PKUtils.safeCompareIgnoreCase(((BillingRouter)o1).getName(), ((BillingRouter)o2).getName());
        }
    };

    public static final Comparator COMPARATOR_TYPE = new Comparator() {
        public int compare(Object o1, Object o2) {
            // Passes o2 before o1, the reverse of the argument order used by COMPARATOR_NAME,
            // which inverts whatever order compareLongs gives.
            return PKUtils.compareLongs(((BillingRouter)o2).getType(), ((BillingRouter)o1).getType());
        }
    };

    public String getName(){
        return name;
    }

    public String getDescription(){
        return description;
    }

    public String getRouterInfo(){
        return routerInfo;
    }

    public void setName(String newName){
        name = newName;
    }

    public void setDescription(String newDescription){
        description = newDescription;
    }

    public void setRouterInfo(String newRouterInfo){
        routerInfo = newRouterInfo;
    }
        
    public String toString() {
        // The type field is not included in this text.
        return "BillingRouter with: "
        + "Name "
        + name
        + " description "
        + description 
        +" routerInfo "
        + routerInfo           
        + super.toString();
    }

    public long getType() {
        return type;
    }
    public void setType(long type) {
        this.type = type;
    }
}
