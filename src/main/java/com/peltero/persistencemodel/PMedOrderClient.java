/*
 * Ties the inherited PClinicalEventClient operations to medication orders: its factories return
 * the MedOrder data object, the PMedOrder persistent row and the MedOrderList collection.
 */
package com.peltero.persistencemodel;

import com.peltero.datamodel.MedOrder;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PMedOrder;

/**
 * <p>
 * Provides transaction aware CRUD methods for PMedOrder objects.
 * </p>
 */

public class PMedOrderClient extends PClinicalEventClient {

    public PKSyncObject generatePKSyncObject() {
        return new MedOrder();
    }

    public PKPersistentObject generatePersistentObject() {
        return new PMedOrder();
    }

    public PKList generatePKList() {
        return new MedOrderList();
    }

}
