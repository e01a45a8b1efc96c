/*
 * Gathers the diagnosis lists of all charge transactions already assembled into one
 * ChargeDiagnosisList, so the transactions must be assembled first. The idList, trans and beLists
 * arguments are not read.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeDiagnosisList;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEChargeDiagnosisHandler implements BEClassHandler {

    /**
     * Loaded lazily by the ternary below on the first call and reused afterward.
     */
    static Class chargeTransactionClass = null;

    public PKList assembleList(Transaction trans, Session session,
                               BELists beLists, PKLists alreadyAssembledLists,
                               PKList idList,
                               SemanticStack ss) throws PelteRoException {

        ChargeTransactionList ctList =
                (ChargeTransactionList) alreadyAssembledLists.
                getList(chargeTransactionClass == null ?
                        chargeTransactionClass =
                        classForName(
                                "com.peltero.datamodel.ChargeTransaction")
                        :
                        chargeTransactionClass
                );

        ChargeTransaction chargeTrans;
        PKList results = new ChargeDiagnosisList();

        // Concatenates each transaction's diagnoses in list order; for example, transactions with
        // 2 and 0 diagnoses give a list of 2.
        for (Iterator iter = ctList.iterator(); iter.hasNext(); ) {
            chargeTrans = (ChargeTransaction) iter.next();
            results.addAll(chargeTrans.getDiagnosisList());
        }

        return results;
    }

    /**
     * Converts a missing class into NoClassDefFoundError rather than a checked exception.
     */
    static private Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
