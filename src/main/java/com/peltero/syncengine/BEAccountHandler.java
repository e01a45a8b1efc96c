/*
 * Builds the account list for assembly from one named back-end source. For each requested account
 * id it looks up the matching account there and keeps it if found. A kept account is flagged
 * important when it appears in the user's important-account list.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.persistencemodel.PAccountClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEAccountHandler implements BEClassHandler {

    public PKList assembleList(Transaction trans, Session session, 
            BELists beLists, PKLists assembled, PKList accountIDs, SemanticStack ss) 
    throws PelteRoException {
        PAccountClient acctClient = new PAccountClient();
        
        //if any of these accounts are important accounts then set the pref
        AccountList important = 
            acctClient.getImportantIds(trans,session.getUser());

        // The accounts come from this source's lists in the retrieved data; the incoming
        // accountIDs only supply the ids.
        PKList cerner = beLists.getLists("CERNER").
                getList(Account.class);
        
        AccountList populated = new AccountList();
        for (Iterator i = accountIDs.iterator(); i.hasNext(); ) {
            Account a = (Account)i.next();
            try {
                Account cernerAccount = 
                    (Account)cerner.getObjectById(a.getObjectId());
                // Ids with no match in that source are left out, so the result can be shorter than
                // accountIDs; lookup failures become critical exceptions.
                if (cernerAccount != null) {
                    populated.add(cernerAccount);
                    // The flag is only ever set to true here, never cleared.
                    if (important.contains(cernerAccount)) 
                        cernerAccount.setImportant(true);
                }
            } catch (PelteRoIllegalArgumentException e) {
                throw new PelteRoCriticalException("BEAssembler" +
                    ".assembleAccountList : Could not add account to list.\n", e);
            } catch (PelteRoInvalidIdException e) {
                throw new PelteRoCriticalException("BEAssembler" +
                    ".assembleAccountList : Could not find account.\n", e);
            }
        }
        return populated;
    }

}
