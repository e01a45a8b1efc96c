/*
 * Supplies the order-specific factory objects to the inherited clinical-event persistence: an
 * Order in memory, a POrder as the stored row and an OrderList for query results.
 */
package com.peltero.persistencemodel;

import com.peltero.datamodel.Order;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.POrder;

public class
POrderClient
    extends PClinicalEventClient
{
    public PKSyncObject
    generatePKSyncObject ()
    { return new Order(); }


    public PKPersistentObject
    generatePersistentObject ()
    { return new POrder(); }


    public PKList
    generatePKList ()
    { return new OrderList (); }
}
