/*
 * Fetches the vital definition code set through the inherited code set handling and turns the
 * first returned set into a one-entry VitalDefinitionList. The results field is filled only by
 * execCallBack, so exec returns whatever that callback left there, or null if it never ran.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.VitalDefinition;
import com.peltero.datamodel.VitalDefinitionList;

public class GetVitalDefinitionIdList extends PcsCodeSetHandler
  implements PcsExec, XmlOperation
{
   private VitalDefinitionList results;

   private static final int VITALDEFINITION_CODESET = 10;

   /**
    * Package-visible so that GetVitalDefinitionList requests the same code set numbers.
    */
   static final int [] codeSetNumbers = {VITALDEFINITION_CODESET};

   public GetVitalDefinitionIdList(PcsBackend backend)
   {
      super(backend, codeSetNumbers, true);
   }

   /**
    * Builds a single vital definition entry from the first code set
    * returned by PCS.
    */
   public void execCallBack(SemanticStack ss)
      throws PelteRoException
   {
      ReferenceDataSetList list = (ReferenceDataSetList) 
               getListForXmlRequest("GetVitalDefinitionIdList", 
                                     this, true, ss);

      ReferenceDataSet rds = list.getReferenceDataSetByIndex(0);
      VitalDefinition def = new VitalDefinition();
      // The id is always 1, whatever the code set holds; only the sync key and name come from the
      // returned set.
      def.setId(1);
      def.setSyncKey(rds.getSyncKey());
      def.setName(rds.getName());

      results = new VitalDefinitionList();
      results.add(def);
   }

   VitalDefinitionList exec(SemanticStack ss)
      throws PelteRoException
   {
      PcsHandler.exec(this,ss);
      return results;
   }

}
