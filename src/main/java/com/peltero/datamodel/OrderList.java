/*
 * Holds Orders and runs the order business logic over them during synchronization. applyBizLogic
 * fetches the order field definition and set definition lists, filters and generates entries
 * through the inherited filterAndGenerate, then reads a personnel list from the session's
 * blackboard and writes each order's last update provider display string. Class objects used as
 * lookup keys are resolved by name on first use and cached in static fields shared by all
 * instances.
 */
package com.peltero.datamodel;

import com.peltero.apps.OrderStatus;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.repository.Transaction;

import java.util.Iterator;

/** Provides abstraction for a list of Orders. */
public class OrderList extends SetInstanceList {
	/**
	 * Each cached Class stays null until first needed, when classForName fills it in.
	 */
	static Class orderClass;
	static Class orderFieldDefinitionListClass;
	static Class orderDefinitionListClass;
	static Class applyBizLogicTaskClass;
	static Class personnelListClass;

	public OrderList() {
		super( orderClass == null
				? (orderClass = classForName("com.peltero.datamodel.Order"))
				: orderClass );
	}

	/**
     * Apply Biz Logic to this list. Fill in Order's lastUpdateProviderString
     * field.
     */
    public void applyBizLogic(Transaction trans, Session session, PKLists asm,
            PKLists applied, SemanticStack ss) throws PelteRoException {
		
        OrderFieldDefinitionList fieldDefinitionList = 
            (OrderFieldDefinitionList) 
            getList(orderFieldDefinitionListClass ==
                    null
                    ? (orderFieldDefinitionListClass = classForName("com.peltero.datamodel.OrderFieldDefinitionList"))
                    : orderFieldDefinitionListClass, session, asm, applied);
		
        OrderDefinitionList setDefinitionList = 
            (OrderDefinitionList) 
            getList(orderDefinitionListClass ==
                    null
                    ? (orderDefinitionListClass = classForName("com.peltero.datamodel.OrderDefinitionList"))
                    : orderDefinitionListClass, session, asm, applied);

        // The definition lists fetched above must exist before this step, since it filters and
        // generates against them for the OrderStatus module.
        filterAndGenerate(session, asm, applied, fieldDefinitionList, 
                setDefinitionList, 
                OrderStatus.MODULE_ID, 
                DAYS_FILTER);

        // the following fills in last_update_provider_string for
        // client apps to use for displaying last update provider
        BlackBoard bb = ((SyncSession) session).getBlackBoard();
        // Reads the PersonnelList output recorded on the blackboard for ApplyBizLogicTask; the
        // session must be a SyncSession, or the cast throws ClassCastException.
        PersonnelList pl = 
            (PersonnelList) bb.getOutput(applyBizLogicTaskClass == null
            ? (applyBizLogicTaskClass = classForName("com.peltero.syncengine.ApplyBizLogicTask"))
            : applyBizLogicTaskClass,
            personnelListClass==null?(personnelListClass=
                    classForName("com.peltero.datamodel.PersonnelList"))
            :personnelListClass);

        if (null != pl) {
            for (Iterator i = iterator(); i.hasNext();) {
                Order o = (Order) i.next();
                long id = o.getLastUpdateProviderId();
                // Ids of zero or below are skipped, and an order whose provider is not in the
                // personnel list keeps its existing string.
                if (id > 0) {
                    Personnel p = 
                        (Personnel) pl.getObjectById(id);
                    if (null != p) {
                        // Spaces are added only next to parts that exist: prefix P, full name N
                        // and no suffix give "P N"; all three give "P N S"; only N gives "N"; all
                        // three null give "".
                        String name = (p.getPrefix() == null) ?
                                "" :
                                    p.getPrefix() + " ";
                                name += (p.getFullName() == null) ?
                                        "" : p.getFullName();
                        name += (p.getSuffix() == null) ?
                                "" : (" " + p.getSuffix());
                        o.setLastUpdateProviderString(name);
                    }
                }
            }
        } else {
            // With no personnel list, no provider strings are set; the messages print the applied
            // and asm lists.
            ss.message("Could not find personnel list to " + 
            "dereference ordering physician.");
            ss.message("Applied: " + applied);
            ss.message("Asm: " + asm);
        }

        // Runs in both branches, after any provider strings are set.
        PKFlaggedUtils.recalculateViewedStatus(this); 
    }
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }


} // class OrderList
