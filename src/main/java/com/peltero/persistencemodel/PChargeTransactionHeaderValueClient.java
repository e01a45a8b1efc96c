/*
 * Maps charge transaction header values to their data object, list and persistent record for the
 * generic client. Header values have no children, so the child hooks are empty and persisting or
 * removing one touches only its own record.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.ChargeTransactionHeaderValue;
import com.peltero.datamodel.ChargeTransactionHeaderValueList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PChargeTransactionHeaderValue;
import com.peltero.repositoryobjects.PKPersistentObject;

public class PChargeTransactionHeaderValueClient extends PClient
{
      /**
       * No setup is done here; the log stays unset, as with the parent's no-argument constructor.
       */
      public PChargeTransactionHeaderValueClient()
      {
        
      }
      
      public PKSyncObject generatePKSyncObject()
      {
        return new ChargeTransactionHeaderValue();
      }
      
      protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
      {
      }
        
      
      protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
      {
            // No children to populate
      }
      
      public PKPersistentObject generatePersistentObject()
      {
            return new PChargeTransactionHeaderValue();
      }
      
      public PKList generatePKList()
      {
        return new ChargeTransactionHeaderValueList();
      }
      
      /**
       * Nothing is written after the parent record, since header values own no child rows.
       */
      protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
      {
      }
}
