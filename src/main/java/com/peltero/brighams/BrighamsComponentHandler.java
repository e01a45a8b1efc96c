package com.peltero.brighams;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerHandler;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.utils.PKTimestamp;
import com.peltero.xmltranslator.EmptyModifier;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Builds lab result components per patient from the BWH lab reply. The handler is its own id
 * iterator creator, so each iterated object is a Patient that createIdRequest and translate cast
 * iterObj to.
 */
public class BrighamsComponentHandler extends CernerHandler implements  BackendIdHandler,
AbstractBackendHandler.IdIteratorCreator
{

  /**
   * The pattern length also selects the format. A 16-character sync key such as "03/14/2009 08:30"
   * parses with time, and a 10-character one with the date-only pattern below.
   */
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

  private final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("MM/dd/yyyy");


  public BrighamsComponentHandler() throws PelteRoException
  {
    // The list class is loaded once and cached in the static field. The conditional assignment
    // lets this happen inside the super() argument.
    super("Component", 5000
    , (componentListClass == null?  (componentListClass = loadClass("com.peltero.datamodel.ComponentList")): componentListClass));
    // Registers createIdIterator below as the source of the patients to request.
    setIdIteratorCreator(this);
  }

  /**
   * Translates the lab reply into components of the current patient.
   */
  public void translate(BackendSession bsess, BackendRequest request,
    BackendResponse response, PKList list, BackendArgs args, Object iterobj)
  throws PelteRoException
  {

    // args must be a BrighamsBackend.BrighamsLabArgs, or the cast throws ClassCastException.
    ComponentDefinitionList compDefList = ((BrighamsBackend.BrighamsLabArgs)args).compDefList;
    ReferenceDataSetList refDataSetList = ((BrighamsBackend.BrighamsLabArgs)args).refDataSetList;
    ReferenceDataSet refDataSet = refDataSetList.getReferenceDataSetById(
    ReferenceDataSetManager.getInstance().lookupId("NormalcyStatus"));
    // A missing NormalcyStatus set throws an Error rather than a PelteRoException, and no
    // component from this reply reaches the list.
    if (refDataSet == null)
    {
      System.out.println("refDataSetList.size" +refDataSetList.size());
      throw new Error("Normalcy Status code not found..");
    }
    Patient currPat = (Patient)iterobj;
    Element responseElem = response.getElement();
    XmlToObjectConverter conv = new XmlToObjectConverter(
      bsess.getLog(), converterPathname("BrighamsComponent.xml"), null);
    ArrayList compList = conv.generateList(responseElem, true, new EmptyModifier());
    for (int i =0; i < compList.size(); ++i)
    {
      // for each component found
      Component component =  (Component)compList.get(i);
      component.setPatientId(currPat.getId());

      // Translate the componentDefinitionId
      // we get the real component definition id in annotation from backend
      String compDefIdStr =  component.getAnnotation();
      if (compDefIdStr == null)
      {
        bsess.getLog().debugln(Log.BACKEND, 5, "Throwing away component as it does not have the component definition information:" + component);
        continue;
      }
      // The annotation is cleared once read, so the raw definition id does not stay on the
      // component as annotation text.
      component.setAnnotation("");
      long comDefId = -1;
      try
      {
        comDefId = Long.parseLong((compDefIdStr));
      }
      catch(NumberFormatException e)
      {
        bsess.getLog().debugln(Log.BACKEND, 5, "Throwing away component as it's id not long.. what to do?? compDefIdStr:" + compDefIdStr + "comp.patientid" + currPat.getId() + "comp.mid " + component.getId());

        continue;
      }
      // Check this comp def id with the already loaded component definition
      // list which has the event code list; if it does not match, throw away
      // the component.
      EventCode ec = new EventCode(comDefId);
      // Only ids present as an event code in the loaded definition list survive. The same number
      // then becomes both the definition id and the event code id.
      if (compDefList.findEventSetByEventCode(ec) == null)
      {
        // did not match with core system's id so throw this component away
        bsess.getLog().debugln(Log.BACKEND, 5, "Throwing away component as it's id is not avaliable in the ComponentDefinitionList id  : " + comDefId);
        continue;
      }
      component.setComponentDefinitionId(comDefId);
      component.setEventCodeId(comDefId);

      // Date format is of full length throw away otherwise.
      try
      {
        String syncKey = component.getSyncKey();
        Date d = null;
        // the syncKey should be of length date format which we are using for date parsing
        if (syncKey == null) {
          d = null;
        }
        else if (dateFormat.toPattern().length() == syncKey.length()) {
          d = dateFormat.parse(syncKey);
        }
        else if (dateOnlyFormat.toPattern().length() == syncKey.length()) {
          d = dateOnlyFormat.parse(syncKey);
        }

        if (d != null)
        {
          PKTimestamp pkts = PKTimestamp.newInstance();
          pkts.setTime(d.getTime());
          component.setClinicalSignificantTime(pkts);
        }
      }
      catch (ParseException e)
      {
        e.printStackTrace();
      }

      // A component without a clinical time never reaches the list.
      if (component.getClinicalSignificantTime() == null)
      {
        bsess.getLog().debugln(Log.BACKEND, 5, "Throwing away component as it's date is not valid  : " + component.getSyncKey());
        continue;
      }
      // get the abnormal flag and find appropriate code from the normalcy range catrg
      try
      {
        //setting normal low corresponds to abnormalflag sent by the bwh
        String abnFlg = component.getNormalLow();
        // Normal low arrives holding the abnormal flag. It is cleared so that, when the range has
        // no '-', the flag is not left behind as normal low.
        component.setNormalLow("");
        // Any exception here only loses the normal status; the component is still kept.
        ReferenceDataValue rdv = findApproCode(refDataSet.getReferenceDataValueList(), abnFlg);
        if (rdv != null)
        {
          component.setNormalStatus(rdv);
        }

      }
      catch (Exception e)
      {
        //  no normal status since no normal low info is available
        e.printStackTrace();
      }
      // Must run after the flag is read out of normal low, because this call overwrites normal
      // low.
      parseNormalcyRange(component, bsess);
      list.add(component);
    }
  }

  /**
   * @param referenceDataValueList
   * @param abnFlg
   * @return the value whose name equals the abnormal flag, or null
   */
  private ReferenceDataValue findApproCode(
    ReferenceDataValueList referenceDataValueList, String abnFlg)
  {
    // Matching is exact and case-sensitive, and the first match wins. A null flag yields null.
    if (abnFlg == null) return null;
    Iterator iter = referenceDataValueList.iterator();
    while (iter.hasNext())
    {
      ReferenceDataValue referenceDataValue = (ReferenceDataValue) iter.next();
      if (referenceDataValue.getName().equals(abnFlg))
      {
        return referenceDataValue;
      }
    }
    return null;
  }

  /**
   * Parse the normal range from brigham system and put the normal high and
   * normal low with appropriate values.
   * @param component
   * @throws PelteRoException
   */
  private void parseNormalcyRange(Component component, BackendSession bsess) throws PelteRoException
  {
    // range string we got is like 0.0-0.3 have to pick them appropriately
    if (component.getNormalHigh() != null)
    {
      // "0.0-0.3" gives low "0.0" and high "0.3". The split is at the first '-', so "-1-5" gives
      // low "" and high "1-5". Without a '-' the high stays as received and the low stays empty.
      int k = component.getNormalHigh().indexOf('-');
      if (k != -1)
      {
        String low = component.getNormalHigh().substring(0, k);
        String high = component.getNormalHigh().substring(k + 1, component.getNormalHigh().length());
        component.setNormalHigh(high);
        component.setNormalLow(low);

      }
      else
      {
        bsess.getLog().debugln(Log.BACKEND, 5, "range we got from brighams system is not valid format. component " + component);
      }
    }
  }

  /**
   *
   * @see
   *      com.peltero.backenddatahandler.BackendIdHandler#createIdRequest(
   */
  public BackendRequest createIdRequest(BackendSession bsess,
    BackendArgs args, Object iterObj) throws PelteRoException
  {
    XmlMessageWithParam request = new XmlMessageWithParam("Brigham.Component"
    , 100L, (Element)null);
    // get patient from iter obj and create request
    Patient currPat = (Patient)iterObj;
    if (currPat == null ) bsess.getLog().debugln(Log.BACKEND, 1,"iter Obj is null. should never be...");
    StringBuffer req = new StringBuffer(110);
    // create the required ID order.
    req.append("<?xml version=\"1.0\"?><lkv><pid><pidnbr>");
    // Dashes are removed from the MRN, and the XML is URL-encoded into the PARAM form field.
    req.append(getEmpiMrn(currPat.getMedicalRecordNumber()));
    req.append("</pidnbr><pidsite>BWH</pidsite></pid><Site>BWH</Site></lkv>");
    request.setString("PARAM=" + URLEncoder.encode(req.toString()) + "&submit=Send");
    request.setUrl(BrighamsBackend.BwhLabUrl.getValue());
    return request;
  }


  /**
   * Returns name with every '-' removed, for example "123-45-6" becomes "123456". An empty name
   * gives "", and a null name throws NullPointerException.
   */
  public static String getEmpiMrn(final String name)
  {
    StringBuffer temp = new StringBuffer(name.length());
    for(int i = 0; i < name.length(); ++i)
    {
      if((name.charAt(i) != '-')) temp.append(name.charAt(i));
    }
    return temp.toString();
  }

  /*
   * No detail request is needed as the arguments are already filled in the iterator.
   * @see com.peltero.backenddatahandler.BackendIdHandler#createDetailRequest
   */
  public BackendRequest createDetailRequest(BackendSession bsess,
    BackendArgs args, PKList idlist, Object iterObj)
  throws PelteRoException
  {
    return null;
  }

  private void forTesting(BackendRequest request)
  {
    try
    {
      request.setString(FileUtils.getFileContents("C:/v2/brighams/lab/LabtestTrendReply.xml"));
      setPassResponseToRequest(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Filter the athena patient.
   * @see com.peltero.backenddatahandler.AbstractBackendHandler.IdIteratorCreator#createIdIterator(com.peltero.backenddatahandler.BackendArgs)
   */
  public Iterator createIdIterator(BackendArgs args)
  throws PelteRoException
  {
    // get the patients from the patient list and create a list
    PatientList empiPatientList = (PatientList)
    args.getPatientList().getMatchList(new
      PatientList(), new FilterAthenaPatients());

    // Only patients accepted by FilterAthenaPatients are iterated.
    return empiPatientList.toArrayList().iterator();
  }

  /**
   * Shared by all instances and filled on first construction.
   */
  static Class componentListClass;

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class becomes an unchecked NoClassDefFoundError, so construction fails instead
      // of passing null to super.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public static class FilterAthenaPatients implements PKSyncObjectList.Match
  {
    /**
     * @param psyObj
     * @return false if the patient medical record number is missing or starts with ATHNA.
     */
    public boolean match(PKSyncObject psyObj) {
        final String mrn = ((Patient)psyObj).getMedicalRecordNumber();
        // A null MRN is excluded, which keeps getEmpiMrn from seeing null through this filter. The
        // prefix test ignores case, so "athna7" is excluded too.
        return (mrn != null && !mrn.toUpperCase().startsWith("ATHNA"));
    }
  }

}
