/*
 * Holds MedOrders and prepares them in applyBizLogic. First, orders whose status name or
 * abbreviation is in the configured exclude list are dropped. The rest then go through the
 * inherited filterAndGenerate step, which uses MEDORDER_FILTER only when RxKeeper is initialized.
 * Last, links and splits that point at orders no longer in the list are pruned. The exclude set
 * and the filter are static and shared by every list, and computeMedicationDaysData works on
 * whatever the list holds when it is called.
 */
package com.peltero.datamodel;

import com.peltero.apps.RxKeeper;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A list of MedOrders.
 * Orders whose status is one of the configured excluded statuses are
 * omitted, discontinued orders are filtered by MEDORDER_FILTER, and
 * references to linked or split orders that are not in the list are removed.
 */
public class MedOrderList extends SetInstanceList {

    /**
     * Filled once by the static block below and compared case-sensitively against both the status
     * name and the abbreviation.
     */
    static final Set	excludedStatuses	= new HashSet();

    /**
     * Shared by all lists; the overrides shift the inherited index down by one and turn an index
     * back into a count by adding one, so index 0 stands for a count of 1.
     */
    public static SetInstanceList.SastDaysFilter MEDORDER_FILTER = new SetInstanceList.SastDaysFilter(1,7){
            public int toIndex(int prefValue){
                // A super index of 3 yields 2; zero or a negative value is clamped to 0.
                int v=super.toIndex(prefValue);
                if(v>0){
                    return v-1;
                }else{
                    return 0;
                }
            }
            public int toCount(int i){
                return i+1;
            }

            // only discontinued orders are subject to the days filter
            public boolean shouldKeep(SetInstance s, SetDefinition sd) throws PelteRoException{
                MedOrder medOrder = (MedOrder)s;
                if( medOrder.getSetDefId() == MedOrder.SETDEFINITION_DISCONTINUED)
                    return super.shouldKeep(s,sd);
                else
                    return true;
            }
        };

    /**
     * Each Class is loaded by name on first use and cached in these fields.
     */
    static Class medOrderClass;
    static Class medOrderFieldDefinitionListClass;
    static Class medOrderDefinitionListClass;

    static{

        // A null configuration value leaves the set empty, so no status is excluded.
        String values[]=Configuration.AppRxKeeperExcludeStatus.getValue();
        if( null != values) {
            for( int i = 0; i < values.length; i++ ) {
                String value = values[i];
                excludedStatuses.add(value);

            }
        }
    }
	public MedOrderList(){
		super(medOrderClass==null?(medOrderClass=loadClass("com.peltero.datamodel.MedOrder")):medOrderClass);
	}
	static public boolean isStatusExcluded(String statusName){
		// A null status name is never excluded.
		return null != excludedStatuses && null != statusName && excludedStatuses.contains(statusName);
	}

   /**
     *   Add late stage, patient specific bizlogic
     */
    public void applyBizLogic(Transaction trans, Session session, PKLists asm, PKLists applied, SemanticStack ss) throws PelteRoException{
        // Takes a snapshot first, because the list is cleared and refilled from that copy.
        List all = this.toArrayList();
        removeAll();
        for(Iterator i = all.iterator(); i.hasNext();){
            MedOrder order = (MedOrder)i.next();
            // Orders without a status are always kept.
            if(null != order.getOrderStatus() && (isStatusExcluded(order.getOrderStatus().getAbbrevName())||isStatusExcluded(order.getOrderStatus().getName())))
                continue; // omit these orders
            add(order);
        }
        // Both definition lists are fetched here because filterAndGenerate takes them as
        // arguments.
        FieldDefinitionList fieldDefinitionList = (FieldDefinitionList)getList((medOrderFieldDefinitionListClass==null?(medOrderFieldDefinitionListClass=loadClass("com.peltero.datamodel.MedOrderFieldDefinitionList")):medOrderFieldDefinitionListClass),
                                                                               session,asm, applied);
        SetDefinitionList setDefinitionList =  (SetDefinitionList)getList((medOrderDefinitionListClass==null?(medOrderDefinitionListClass=loadClass("com.peltero.datamodel.MedOrderDefinitionList")):medOrderDefinitionListClass),
                                                                          session,asm, applied);
        PKFlaggedUtils.recalculateViewedStatus(this);
        long moduleId =0;
        FilterType filterType = null;
        RxKeeper rxk=RxKeeper.getInstance();
        // Without an initialized RxKeeper, module id 0 and a null filter type are passed, so
        // MEDORDER_FILTER is not used.
        if( rxk.isInitialized()){
            moduleId = RxKeeper.MODULE_ID;
            filterType = MEDORDER_FILTER;
        }
        // The related-order pruning runs after this call, so it checks references against the list
        // as filtered here.
        this.filterAndGenerate(session,asm,applied,fieldDefinitionList,setDefinitionList,moduleId,filterType);
        // validation of related orders
        filterOmittedRelatedOrders();
    }

    /**
     * <p> remove all references from all med orders to related orders that do not appear in this list.
     */
    private void filterOmittedRelatedOrders(){
        // For each order, linked and split entries whose id is not found in this list are removed
        // through the iterator, which edits the order's own lists in place.
        for(Iterator iMO = iterator();iMO.hasNext();){
            MedOrder mo = (MedOrder)iMO.next();
            for(Iterator iRelated = mo.getLinkedMedOrderList().iterator();iRelated.hasNext();){
                MedOrder related = (MedOrder)iRelated.next();
                try{
                    // If the id is invalid, the exception is swallowed and the entry stays.
                    if(getObjectById(related.getId())== null){
                        iRelated.remove();
                    }
                }catch(PelteRoInvalidIdException e){
                    // nop
                }
            }
            for(Iterator iRelated = mo.getSplitMedOrderList().iterator();iRelated.hasNext();){
                MedOrder related = (MedOrder)iRelated.next();
                try{
                    if(getObjectById(related.getId())== null){
                        iRelated.remove();
                    }
                }catch(PelteRoInvalidIdException e){
                    // nop
                }
            }
        }
    }

    /**
     * @return the number of days, rounded up, back to the oldest order that is not discontinued
     */
    public int computeMedicationDaysData(){
        // Discontinued orders are skipped and a missing date counts as now, so an empty list, or
        // one holding only discontinued orders, gives 0.
        final long now=System.currentTimeMillis();
        long oldest=now;
        for(Iterator iter=iterator();iter.hasNext();){
            MedOrder medOrder=(MedOrder)iter.next();
            if(!medOrder.getDiscontinued()){
                Date date=medOrder.getDate();
                long candidate=date==null?now:date.getTime();
                if(candidate<oldest){
                    oldest=candidate;
                }
            }
        }
        // Ceiling division by one day in milliseconds: an oldest order 36 hours back gives
        // (129600000 + 86399999) / 86400000 = 2.
        final long daysData=(now-oldest+86400000L-1)/86400000L;
        return (int)daysData;
    }

	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
