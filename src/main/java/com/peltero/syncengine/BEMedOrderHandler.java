/*
 * Builds on the generic med-order assembly by attaching medication administration (MAR) records to
 * the assembled orders. After super.assembleList, it takes the MedicationList output of
 * ApplyBizLogicTask from the session's blackboard, and fillInMarData attaches each record to the
 * order with its order id. Records left over are danglers, and their order ids are fetched from
 * the backend. A fetched top-level order joins the populated list; for a child order, the matching
 * danglers are re-pointed to the parent id. A second fillInMarData pass then attaches what it can,
 * and the remaining danglers are logged.
 */
package com.peltero.syncengine;

import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.MedOrder;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.Medication;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.persistencemodel.PMedOrderClient;
import com.peltero.repository.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class BEMedOrderHandler extends BESastHandler {

    /**
     * Cached Class objects, each loaded through classForName on first use.
     */
    static Class medOrderClass, applyBizLogicTaskClass, medicationListClass;

    /**
     * Constructor
     */
    public BEMedOrderHandler() {
        super(medOrderClass == null ? medOrderClass = classForName("com.peltero.datamodel.MedOrder") : medOrderClass, new PMedOrderClient());
    }

    /**     
     * @param trans Transaction
     * @param session Session
     * @param beLists BELists
     * @param assembled PKLists
     * @param compIds PKList
     * @param ss SemanticStack
     * @throws PelteRoException
     * @return PKList 
     */
    public PKList assembleList(Transaction trans, Session session,
            BELists beLists, PKLists assembled, PKList compIds,
            SemanticStack ss) throws PelteRoException {
        Log log = session.getLog();
        PKList populated = super.assembleList(trans, session, beLists,
                assembled, compIds, ss);

        // The session is cast to SyncSession; any other Session type makes this line throw
        // ClassCastException.
        BlackBoard bb = ((SyncSession) session).getBlackBoard();

        // Fetches the MedicationList that ApplyBizLogicTask left on the blackboard, keyed by the
        // task class and the output type.
        Object output = bb.getOutput(applyBizLogicTaskClass == null ? applyBizLogicTaskClass = classForName("com.peltero.syncengine.ApplyBizLogicTask") : applyBizLogicTaskClass,
                medicationListClass == null ? medicationListClass =
                    classForName("com.peltero.datamodel.MedicationList") :
                medicationListClass);
        MedicationList medications = (MedicationList) output;
        log.debugln(Log.BACKEND, 6, "processing " + medications.size()
                + " MAR records for " + populated.size() + " medorders");

        // First pass: attaches every record whose order is already in populated and returns the
        // rest as danglers; the orders in populated are changed in place.
        MedicationList danglers = fillInMarData(medications, populated, log);
        if (danglers.size() > 0) {
            log.debugln(Log.BACKEND, 5, "processing "+danglers.size()+" MAR danglers");

            MedOrderList idList = new MedOrderList();

            for (Iterator iter = danglers.iterator(); iter.hasNext();) {
                Medication m = (Medication) iter.next();
                // A bare MedOrder carrying only the record's order id serves as the key for the
                // backend query; the contains check keeps one entry per equal MedOrder.
                MedOrder mo = new MedOrder();
                log.debugln(Log.BACKEND, 6, "buildIdList setting MedOrder id to " + m.getOrderId());
                mo.setId(m.getOrderId());
                if (!idList.contains(mo))
                    idList.add(mo);
            }
            log.debugln(Log.BACKEND, 6, "retrieving parent orders for danglers");
            MedOrderList parentOrderList = session.getBEData().getMedOrderList(session.getUser(), null, idList, ss);

            for (Iterator iter = parentOrderList.iterator(); iter.hasNext();) {
                MedOrder mo = (MedOrder) iter.next();
                log.debugln(Log.BACKEND, 6, "checking danglers for id, object"
                        + mo.getId() + "," + mo.getObjectId());

                // A parent id of zero or less, or one equal to the order's own object id, marks a
                // top-level order, which joins populated unless it is already there. For example,
                // order 42 with parent 0 is added, while order 43 with parent 42 goes to the else
                // branch.
                if (mo.getParentOrderId() <= 0
                        || mo.getParentOrderId() == mo.getObjectId()) {
                    if (!populated.contains(mo))
                        populated.add(mo);
                } else {
                    // For a child order, the dangling record is pointed at the parent order id so
                    // the second pass can attach it there; every record with that order id is
                    // remapped.
                    for (Iterator medIter = danglers.iterator(); medIter.hasNext();) {
                        Medication med = (Medication) medIter.next();
                        if (med.getOrderId() == mo.getId()) {
                            log.debugln(Log.BACKEND, 6, "map order ids setting MedOrder id to " + mo.getParentOrderId());
                            med.setOrderId(mo.getParentOrderId());
                        }
                    }
                }
            }

            // Second pass over the danglers alone, now that populated holds the fetched top-level
            // orders; a record remapped from 43 to 42 attaches only if order 42 is in populated.
            danglers = fillInMarData(danglers, populated, log);
            if(danglers.size() > 0)
                logDanglers(log, danglers);
            
            return populated;
        } else {
            return populated;
        }
    }

    /**
     * Logs the count at level 5 and each record's display string at level 6.
     */
    private void logDanglers(Log log, MedicationList danglers) {
        log.debugln(Log.BACKEND, 5, "Dangling Medication Results: " + danglers.size());
        for (Iterator iter = danglers.iterator(); iter.hasNext();) {
            Medication medication = (Medication) iter.next();
            log.debugln(Log.BACKEND, 6, "Dangling Medication: " + medication.toDisplayString());
        }
    }

    /**
     * Attaches the medication (MAR) records, in administration time order, to
     * their med orders in the populated list; returns the records whose order
     * could not be found.
     */
    private MedicationList fillInMarData(MedicationList medications,
            PKList populated, Log log) throws PelteRoInvalidIdException,
            PelteRoIllegalArgumentException {
        MedicationList danglers = new MedicationList();

        ArrayList array = medications.toArrayList();
        // Records are applied in COMPARATOR_ADMINDATETIME order, so for an order with several
        // records, the one sorted last leaves its administration time and dose on the order, while
        // every record is added to its MARs.
        Collections.sort(array, Medication.COMPARATOR_ADMINDATETIME);

        for (Iterator iter = array.iterator(); iter.hasNext();) {
            Medication medication = (Medication) iter.next();

            MedOrder medOrder = null;
            // An order id of 0 means the record has no order; it skips the search and becomes a
            // dangler.
            if (medication.getOrderId() != 0) {
                medOrder = (MedOrder) populated.getObjectById(medication.getOrderId());
                if (medOrder == null) {
                    log.debugln(Log.BACKEND, 6, "null medorder after search thru populated with " + medication.getOrderId());
                }
            } else {
                log.debugln(Log.BACKEND, 6, "orderid for med was null, med=" + medication);
            }

            if (medOrder != null) {
                medOrder.setAdministrationDateTime(medication.getAdministrationDateTime());
                medOrder.setAdministrationDose(medication.getAdministrationDose());
                medOrder.addMar(medication);
            } else {
                danglers.add(medication);
            }
        }

        return danglers;
    }

    static Class classForName(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
      }   
}
