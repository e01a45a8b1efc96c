/*
 * Gathers vitals keys for every patient in the given list across three vital sets ("Vitals",
 * "AccuCheck", "Respiratory"). Each set gets its own Runner on its own thread, which builds a
 * GetVitalsKey request covering daysData days up to the end of today. execCallBack waits for all
 * three threads to finish. It then rethrows the first stored exception in that fixed order, and
 * otherwise merges the non-null results into one VitalList that exec returns.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.VitalList;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class GetVitalIdList extends PcsKeyedHandler
   implements PcsExec
{
   private VitalList results;
   private final PatientList hupl;
   /**
    * Read once, at construction, from the institution's "VitalDaysData" preference.
    */
   private final int daysData;

   public GetVitalIdList(PcsBackend backend, User user, PatientList hupl)
      throws PelteRoException
   {
      super(backend);
      this.hupl = hupl;
      this.daysData =
         user.getInstitution().getPreferenceList().getIntPreference("VitalDaysData");
   }

   public String createXmlRequestForVitalSet(String vitalSet)
      throws PelteRoException
   {
      SimpleXmlBuilder xml = makeEmptyXmlRequest("GetVitalsKey");
      xml.addTextElement("VitalSet",vitalSet);

      xml.start("PersonMnemonics");
      Iterator i = hupl.iterator();
      while (i.hasNext())
      {
         Patient patient = (Patient)i.next();
         xml.addTextElement("PersonMnemonic",
                 UniqueIdGenerator.getGlobalInstance().mapToString(log,
                   PcsBackend.getRemapTypeForObject(patient), patient.getId()));
      }
      xml.end();

      PKTimestamp today = PKTimestamp.generateEndOfToday();
      // Cloned so that moving the start date back leaves the stop date unchanged. For example,
      // with daysData 3 the start is the end of today minus three days.
      PKTimestamp past = (PKTimestamp)today.clone();
      past.add(Calendar.DATE, -daysData);
      xml.addTextElement("StartDate",past.toPCSDateTimeString());
      xml.addTextElement("StopDate",today.toPCSDateTimeString());

      // This second end closes the outer element; the first closed PersonMnemonics.
      xml.end();
      return xml.toString();
   }

   public VitalList createPKListReal()
   {
      return new VitalList();
   }

   /**
    * Adapts one vital set to XmlOperation so that it can run on its own thread. Because run cannot
    * throw checked exceptions, the outcome is stored in results or e and read after the thread is
    * joined.
    */
   private class Runner implements XmlOperation,Runnable
   {
      private final String vitalSet;
      private final SemanticStack ss;

      private PKList results;
      private PelteRoException e;

      Runner(String vitalSet, SemanticStack ss)
      {
         this.vitalSet = vitalSet;
         this.ss = ss;
      }

      PKList getResults()
      {
         return results;
      }

      PelteRoException getException()
      {
         return e;
      }

      public PKList getIdList()
      {
         return null;
      }

      public PKList createPKList()
      {
         return createPKListReal();
      }

      public String getQueryFileName()
      {
         return "PCSVital.xml";
      }

      /**
       * The ids, start and end arguments are ignored; the whole request for this vital set is
       * built each time.
       */
      public String createXmlRequest(List ids, int start, int end)
         throws PelteRoException
      {
         return createXmlRequestForVitalSet(vitalSet);
      }

      public void run()
      {
         try
         {
            results = getListForXmlRequest(vitalSet,this,true,ss);
         }
         catch (PelteRoException e)
         {
            this.e = e;
         }
      }
   }

   public void execCallBack(SemanticStack ss)
      throws PelteRoException
   {
      Runner vit = new Runner("Vitals",ss);
      Thread vitT = new Thread(vit);
      Runner acc = new Runner("AccuCheck",ss);
      Thread accT = new Thread(acc);
      Runner resp = new Runner("Respiratory",ss);
      Thread respT = new Thread(resp);

      vitT.start();
      accT.start();
      respT.start();

      try
      {
         // Join ensures that each Runner's results and exception fields are visible to this thread
         // before they are read below.
         vitT.join();
         accT.join();
         respT.join();
      }
      catch (InterruptedException e)
      {
         throw new PelteRoException(e);
      }

      // If several sets failed, only the first in the order Vitals, AccuCheck, Respiratory is
      // thrown.
      if (vit.getException() != null)
         throw vit.getException();
      if (acc.getException() != null)
         throw acc.getException();
      if (resp.getException() != null)
         throw resp.getException();

      results = createPKListReal();
      if (vit.getResults() != null)
         results.addAll(vit.getResults());
      if (acc.getResults() != null)
         results.addAll(acc.getResults());
      if (resp.getResults() != null)
         results.addAll(resp.getResults());
   }

   public VitalList exec(SemanticStack ss)
      throws PelteRoException
   {
      PcsHandler.exec(this,ss);
      return results;
   }
}
