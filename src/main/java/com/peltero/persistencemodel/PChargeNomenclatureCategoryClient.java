/*
 * Supplies the charge nomenclature category types to the standard category client: the data
 * object, its list and the persistent record it maps to. Categories have no child records, so the
 * remove, persist and populate hooks do nothing and the inherited logic handles only the record
 * itself.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.ChargeNomenclatureCategory;
import com.peltero.datamodel.ChargeNomenclatureCategoryList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PStandardCategory;

public class PChargeNomenclatureCategoryClient extends PStandardCategoryClient {
   
      protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
      {
            // No children
      }

      protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
      {
            // No children
      }

      protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
      {
            // No children
      }
      
      public PKSyncObject generatePKSyncObject()
      {
        return new ChargeNomenclatureCategory();
      }
      
      public PKList generatePKList()
      {
        return new ChargeNomenclatureCategoryList();
      }
      
      public PKPersistentObject generatePersistentObject()
      {
        // Storage uses the shared standard category record rather than a charge-specific
        // persistent class.
        return new PStandardCategory();
      }

}
