/*
 * Builds charge common headers from charge transactions that are already assembled, so that list
 * must be assembled before this handler runs. Each header value of every transaction becomes one
 * ChargeCommonHeader; for example, two transactions with 3 and 1 header values yield 4 headers.
 * The idList, trans and beLists arguments are not read.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeCommonHeader;
import com.peltero.datamodel.ChargeCommonHeaderList;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionHeaderValue;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEChargeCommonHeaderHandler implements BEClassHandler {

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
        PKList results = new ChargeCommonHeaderList();
        ChargeTransactionHeaderValue val;

        // The output order follows the transaction list order, then each transaction's
        // header-value order.
        for (Iterator iter = ctList.iterator(); iter.hasNext(); ) {
            chargeTrans = (ChargeTransaction) iter.next();
            // one common header per header value of each charge transaction
            for (Iterator j = chargeTrans.getChargeTransactionHeaderValues().iterator(); j.hasNext();) {
              val = (ChargeTransactionHeaderValue) j.next();
              results.add(new ChargeCommonHeader(val));
            }
        }

        return results;
    }

    /**
     * Converts a missing class into NoClassDefFoundError, so a bad name fails the call with an
     * Error.
     */
    static private Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
