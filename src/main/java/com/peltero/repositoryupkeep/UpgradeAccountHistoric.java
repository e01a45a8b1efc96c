/*
 * Fills each AccountHistoric record's medical service name and financial class name from the
 * values of its MedicalService and FinancialClass properties. run loads all records, resolves both
 * reference data sets through the session's accessor, and copies each found value into the
 * matching name field. It then persists the whole list in the caller's transaction. main wraps the
 * work in one transaction that commits on success and aborts on any exception.
 */
package com.peltero.repositoryupkeep;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ReferenceDataSetAccess;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.persistencemodel.PAccountHistoricClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

/**
  *  Updates AccountHistoric's MedicalServiceName and FinancialClassName
  * based on the values in the MedicalService and FinancialClass fields.
  */

public class UpgradeAccountHistoric extends PopulateBase
{  
    public UpgradeAccountHistoric()   {
    }
	public void run(Transaction trans) throws PelteRoException
    {
         // Inherited setup that sets session, which the accessor and the stack lookups below need.
         initialize(trans, "");
         PAccountHistoricClient acctClient = new PAccountHistoricClient();
         AccountList accts = (AccountList)acctClient.getAll(trans);
         ReferenceDataSetAccess accessor = Accessors.getInstance().getReferenceDataSetAccess(session);
         // Both reference data sets are fetched once and reused for every account.
         ReferenceDataSet medSvc = accessor.findCodeSetByCodeSetId(ReferenceDataSetManager.getInstance().lookupId("MedicalService"), session.getLog().getStack());
         ReferenceDataSet finClass = accessor.findCodeSetByCodeSetId(ReferenceDataSetManager.getInstance().lookupId("Financialclass"), session.getLog().getStack());
         Iterator iter = accts.iterator();
         while (iter.hasNext())  {
             Account acct = (Account)iter.next();
             DynamicProperty med = acct.getMedicalService(medSvc);
             // A null property leaves the existing name unchanged rather than clearing it.
             if (med != null) {
                 acct.setMedicalServiceName(med.getValue());
             }
             DynamicProperty finclass = acct.getFinancialClass(finClass);				 
             if (finclass != null)  {
                 acct.setFinancialClassName(finclass.getValue());
             }
         }
         // The full list is persisted, including accounts whose names were not touched.
         acctClient.persistIt(trans, accts);		
    }
	public static void main(String[] args)
    {
        Transaction trans = null;
        try
        {                        
            PopulateBase.initializeMobilizer(args);
            trans = new Transaction();
            trans.start();
            new UpgradeAccountHistoric().run(trans);
            trans.end();
            // Cleared only after a successful end, so the finally block aborts only on failure.
            trans = null;
            Log.systemDebugln("Changes commited");
        } catch (Exception ex) {
            ex.printStackTrace();					
        } finally {
            if (trans != null) {
                trans.abort();
                Log.systemDebugln("Errors detected; changes rolled back");
            }
        }
    }
}
