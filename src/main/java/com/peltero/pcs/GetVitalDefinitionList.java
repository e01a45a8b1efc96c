/*
 * Fetches the same code set as GetVitalDefinitionIdList and turns every value of the first
 * returned set into a VitalDefinition carrying one EventCode. The caller supplies an id list, and
 * this class only checks whether that list is empty: if so, no request is made and the result is
 * empty. exec hands back the results field that execCallBack fills. createRoot reparents top-level
 * set definitions under a synthetic "All" root.
 */
package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.EventSet;
import com.peltero.datamodel.PKClinicalEventDefinitionList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.SetDefinition;
import com.peltero.datamodel.VitalDefinition;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.utils.Logic;

import java.util.Iterator;

/**
 * This gets the vital definition code set for PCS.
 */
public class GetVitalDefinitionList extends PcsCodeSetHandler
   implements XmlOperation, PcsExec
{
   private VitalDefinitionList results;

   /**
    * Only tested for null or emptiness; its entries are never read here.
    */
   private final VitalDefinitionList idList;

   public GetVitalDefinitionList(PcsBackend backend, VitalDefinitionList idList)
   {
      // Uses the same code set numbers as GetVitalDefinitionIdList, but passes false for the third
      // constructor flag where that class passes true.
      super(backend, GetVitalDefinitionIdList.codeSetNumbers, false );
      this.idList = idList;
   }

   protected PKClinicalEventDefinitionList createResultList()
   {
      return new VitalDefinitionList();
   }

   public void fixupObjectBeforeAddingToPKList(Log log,PKSyncObject o)
      throws PelteRoException
   {
      super.fixupObjectBeforeAddingToPKList(log,o);
   }

   protected long createRoot(PKClinicalEventDefinitionList list,
                             ReferenceDataSet codeSet)
      throws PelteRoException
   {
      // attach every top-level definition to the root
      Iterator iter = list.iterator();
      while (iter.hasNext())
      {
         SetDefinition def = (SetDefinition)iter.next();
         // Every definition reaching this point must still have parent 0; any other parent fails
         // the assertion.
         Logic.assertTrue(def.getParentId() == 0);
         def.setParentId(EventSet.ROOTSYNCID);
      }

      // create the 'All' root
      SetDefinition root = (SetDefinition)list.generateSyncObject();
      root.setSyncId(EventSet.ROOTSYNCID);
      root.setParentId(0);
      root.setLabel("All");
      list.add(root);

      // Always returns 0, whatever the list contents.
      return 0L;
   }

   /**
    * Builds one vital definition for each value of the first code set
    * returned by the code set handler.
    */
   public void execCallBack(SemanticStack ss)
      throws PelteRoException
   {
      // A null or empty id list gives an empty result without contacting PCS.
      if (idList == null || idList.size() == 0)
      {
         results = (VitalDefinitionList)createResultList();
         return;
      }

      ReferenceDataSetList list = (ReferenceDataSetList) 
               getListForXmlRequest("VitalDefinitionList", 
                                     this, true, ss);

      results = (VitalDefinitionList) createResultList();

      // Only the first returned set is used; any further sets are ignored.
      ReferenceDataSet rds = list.getReferenceDataSetByIndex(0);

      //fill in the VitalDefinition objects
      Iterator i = rds.iterator();
      while(i.hasNext())
      {
         ReferenceDataValue dataValue = (ReferenceDataValue)i.next();
         VitalDefinition def = createDefinitionForRdv(dataValue);
         results.add(def);
      }
   }

   /**
    * The value's id serves as both the definition id and the event code id, and its name fills the
    * name, abbreviation and display.
    */
   private VitalDefinition createDefinitionForRdv(ReferenceDataValue value)
      throws PelteRoInvalidIdException
   {
      VitalDefinition def = new VitalDefinition();
      def.setId(value.getId());
      def.setName(value.getName());
      def.setAbbrevName(value.getName());
      EventCode code = new EventCode();
      code.setId(value.getId());
      code.setDisplay(value.getName());
      def.addEventCode(code);
      return def;
   }


   public VitalDefinitionList exec(SemanticStack ss)
      throws PelteRoException
   {
      PcsHandler.exec(this,ss);
      return results;
   }
}
