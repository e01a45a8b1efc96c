/*
 * Requests full vitals for the vitals in the caller's id list using a GetVitals request that
 * carries one VitalMnemonic per entry. The callback then replaces each vital's event code id with
 * the id mapped from its mnemonic. It also sets the patient id by resolving the vital's patient
 * number through one reused temporary Patient. An empty id list skips the request and yields an
 * empty list.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.Vital;
import com.peltero.datamodel.VitalList;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.Iterator;
import java.util.List;

public class GetVitalList extends PcsKeyedHandler
   implements XmlOperation, PcsExec
{
   private VitalList results;
   private final VitalList idList;

   public GetVitalList(PcsBackend backend, VitalList idList)
   {
      super(backend);
      this.idList = idList;
   }

   public String getQueryFileName() { return "PCSVital.xml"; }

   public PKList getIdList() {
      return idList;
   }

   public String createXmlRequest(List ids, int start, int end)
      throws PelteRoException
   {
      SimpleXmlBuilder xml = makeEmptyXmlRequest("GetVitals");
      xml.start("VitalMnemonics");
      // The range is half-open: start 0 and end 2 emit entries 0 and 1.
      for (int i = start; i < end; i++)
      {
         Vital vital = (Vital) ids.get(i);
         xml.addTextElement("VitalMnemonic",
           UniqueIdGenerator.getGlobalInstance().mapToString(log,
           PcsBackend.getRemapTypeForObject(vital), vital.getId()));
      }

      xml.end();
      // Two ends are needed: one closes VitalMnemonics, the other closes the outer request
      // element.
      xml.end();
      return xml.toString();
   }


   public PKList createPKList() { return new VitalList(); }

   public void execCallBack(SemanticStack ss)
      throws PelteRoException
   {
      if(idList.size() > 0) {
         results = (VitalList)getListForXmlRequest("VitalList", this, true, ss);

         Patient pat = new Patient();

         // The vitals coming back from PCS refer to the patient via
         // a patient number, so a temp patient is used to map that
         // number to a patient ID.
         Iterator i = results.iterator();
         while (i.hasNext()) {
            Vital vital = (Vital) i.next();

            EventCode ec = vital.getEventCode();
            long id = UniqueIdGenerator.getGlobalInstance().mapToId(
               log,
               PcsBackend.getRemapTypeForClass(ReferenceDataValue.class),
               ec.getMnemonic());
            ec.setId(id);

            pat.setPatientNumber(vital.getPatientNumber());
            // Clears the id left from the previous vital before the fixup resolves this vital's
            // patient number.
            pat.setIdNoException(0);
            super.fixupObjectBeforeAddingToPKList(log ,pat);
            vital.setPatientId(pat.getId());
         }
      }
      // Guarantees exec never returns null when the id list is empty.
      if(results == null)
         results = (VitalList) createPKList();
   }


   public VitalList exec(SemanticStack ss)
      throws PelteRoException
   {
      PcsHandler.exec(this,ss);
      return results;
   }
}
