/*
 * Fetches each patient's medication orders from the Brigham component URL over HTTP and turns
 * every Med element of the reply into a MedOrder. createIdIterator yields only patients whose
 * medical record number is present and not ATHNA-prefixed. For each of those, createIdRequest
 * builds a parameterised request carrying the dash-stripped MRN, getResponseToRequest reads the
 * raw reply text and wraps it as an XmlMessage, and translate maps the Med elements into the list.
 * The MedOrderList class is resolved once into a static field shared by every instance.
 */
package com.peltero.brighams;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerHandler;
import com.peltero.datamodel.MedOrder;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.DOMHelper;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

public class BrighamsMedOrderHandler extends CernerHandler implements
BackendIdHandler, AbstractBackendHandler.IdIteratorCreator
{
  /**
   * Cache for the list class passed to CernerHandler; it is empty until the first constructor call
   * fills it.
   */
  static Class medOrderListClass;

  public BrighamsMedOrderHandler() throws PelteRoException
  {
    // The first construction loads the class through loadClass and stores it in medOrderListClass;
    // later constructions reuse the cached value.
    super("MedOrder", 5000
      , (medOrderListClass == null ?
      (medOrderListClass = loadClass("com.peltero.datamodel.MedOrderList"))
      : medOrderListClass));
    // Registering this object makes createIdIterator below supply the patients that later arrive
    // here as iterObj or iterobj.
    setIdIteratorCreator(this);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * com.peltero.backenddatahandler.BackendDataHandler#translate(com.
   * peltero.backenddatahandler.BackendSession,
   * com.peltero.backenddatahandler.BackendRequest,
   * com.peltero.backenddatahandler.BackendResponse,
   * com.peltero.datamodel.PKList,
   * com.peltero.backenddatahandler.BackendArgs, java.lang.Object)
   */
  public void translate(BackendSession bsess, BackendRequest request,
    BackendResponse response, PKList list, BackendArgs args, Object iterobj)
  throws PelteRoException
  {

    SemanticStack sstt = bsess.getLog().getStack();
    // Each stack entry started below is ended again, so the log records the patient's Med count
    // and the list size as nested markers under translate.
    SemanticStack sst = sstt.start("translate");
    Patient currPat = (Patient)iterobj;
    // get the list of Med elements of the patient
    Vector meds = DOMHelper.getElements(response.getElement(),"Patient/MedicationOrders/Med");
    SemanticStack ssp = sst.start("For Patient :" + currPat.getMedicalRecordNumber() + " We have " + meds.size());
    ssp.end();
    Iterator medsElementIter = meds.iterator();
    UniqueIdGenerator uidGen = UniqueIdGenerator.getGlobalInstance();
    while (medsElementIter.hasNext())
    {
      Element element = (Element) medsElementIter.next();
      String currMedicationValue = DOMHelper.getElementValue(element);
      String currId = DOMHelper.getAttributeValue(element,"id");
      // The backend's string id attribute is turned into a numeric id through the global
      // generator, keyed by "MedOrder".
      long id = uidGen.mapToId(bsess.getLog(), "MedOrder", currId);
      MedOrder mo = new MedOrder();
      mo.setId(id);
      mo.setDisplay(currMedicationValue);
      mo.setPatientId(currPat.getId());
      // Every order gets the same set definition id and uses its medication text as both display
      // and mnemonic.
      mo.setSetDefId(2L);
      mo.setMnemonic(currMedicationValue);
      list.add(mo);
      bsess.getLog().debugln(Log.BACKEND, 6, "Patient Id " + currPat.getId()
	 +" Medications  " + currMedicationValue);
    }
    // list.size() counts everything already in the list, not only the orders added by this call.
    ssp = sst.start("No Of Medications " + list.size());
    ssp.end();
    sst.end();
  }

  /**
   * Reads the reply from the request URL and wraps it as an XmlMessage,
   * prepending the XML declaration when it is missing.
   *
   * @see
   *      com.peltero.backenddatahandler.AbstractBackendHandler#getResponseToRequest
   */
  public BackendResponse getResponseToRequest(
    final BackendSession backendSession, final BackendRequest request,
    Object iterobj, SemanticStack ss) throws PelteRoException
  {

    URL url;
    try
    {
      url = new URL(request.getUrl());
    }
    catch (MalformedURLException e)
    {
      // A malformed URL is wrapped, so the caller sees only PelteRoException.
      throw new PelteRoException(e);
    }
    HttpURLConnection httpCon = null;
    InputStream in = null;
    StringBuffer tempBuffer = new StringBuffer();
    try
    {
      // openConnection with no method set sends a plain GET, and the reply is decoded as UTF-8 one
      // character at a time until end of stream.
      httpCon = (HttpURLConnection) url.openConnection();
      in = httpCon.getInputStream();
      InputStreamReader reader = new InputStreamReader(in, "UTF-8");
      int charRead = reader.read();
      while (charRead != -1)
      {
	tempBuffer.append((char) charRead);
	charRead = reader.read();
      }
      // The finally block closes the stream again and disconnects, which also covers the path
      // where reading throws.
      in.close();
    }
    catch (java.io.IOException e)
    {
      // A read error is wrapped, so the caller sees only PelteRoException.
      throw new PelteRoException(e);
    }
    finally
    {
      if (in != null)
      {
	try
	{
	  in.close();
	}
	catch (IOException e)
	{
	  e.printStackTrace();
	}
      }
      if (httpCon != null)
      {
	httpCon.disconnect();
      }
    }
    String xmlHeader = "<?xml version=\"1.0\"?>";
    StringBuffer buff = new StringBuffer();
    // A reply that does not begin with the exact declaration text gets it prepended, e.g.
    // "<Patient>..." becomes "<?xml version=\"1.0\"?><Patient>..."; a reply already starting with
    // it is kept unchanged.
    if (!tempBuffer.toString().startsWith(xmlHeader)){
	System.out.println("appending the xml start string");
	buff.append(xmlHeader);
    }

    buff.append(tempBuffer);
    return new XmlMessage(request, buff.toString());
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * com.peltero.backenddatahandler.BackendIdHandler#createIdRequest
   * (com.peltero.backenddatahandler.BackendSession,
   * com.peltero.backenddatahandler.BackendArgs)
   */
  public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args
    , Object iterObj) throws PelteRoException
  {

    XmlMessageWithParam request = new XmlMessageWithParam("Brigham.Component"
      , 100L, (Element) null);
    // get patient from iter obj and create request
    Patient currPat = (Patient) iterObj;
    if (currPat == null)
    {
      bsess.getLog().debugln(Log.BACKEND, 1, "iter Obj is null. should never be...");
    }
    // create request
    request.addHttpParam("APP", "BWHPOD");
    request.addHttpParam("OPT", "GetPodPatientsXml");
    request.addHttpParam("Meds", "1");
    // The MRN goes out with its dashes removed, e.g. "123-45-67" becomes "1234567".
    request.addHttpParam("MRN", BrighamsComponentHandler
      .getEmpiMrn(currPat.getMedicalRecordNumber()));
    // The URL comes from the BwhComponentUrl setting, the same one the panel definition request
    // uses.
    request.setUrl(BrighamsBackend.BwhComponentUrl.getValue());
    return request;
  }

  /**
   * Patients with a null MRN or one starting with ATHNA in any case, e.g. "athna123", are left
   * out, so createIdRequest receives only non-null MRNs.
   */
  public Iterator createIdIterator(BackendArgs args)
  throws PelteRoException
  {
    // get the patients from the patient list and create a list
    PatientList empiPatientList = (PatientList) args.getPatientList()
      .getMatchList(new PatientList(),
      new BrighamsComponentHandler.FilterAthenaPatients());
    return empiPatientList.toArrayList().iterator();
  }



  /**
   * Standalone run that parses a local meds file with the same element path as translate and
   * prints each medication text and id; no ids are mapped and no list is filled.
   */
  public static void main(String args[])
  {

    try
    {
      Element elem = DOMHelper.createDocumentFromReader(new FileReader(
	new File("I:\\_ftp\\jdoe\\bwh\\245F\\meds.xml")));
      Vector meds = DOMHelper.getElements(elem,
	"Patient/MedicationOrders/Med");
      Iterator medsElementIter = meds.iterator();
      while (medsElementIter.hasNext())
      {
	Element element = (Element) medsElementIter.next();
	String currMedicationValue = DOMHelper.getElementValue(element);
	String currId = DOMHelper.getAttributeValue(element, "id");
	MedOrder mo = new MedOrder();
	mo.setDisplay(currMedicationValue);
	mo.setSetDefId(2L);
	mo.setMnemonic(currMedicationValue);
	System.out.println("Patient Id  Medications  :" + currMedicationValue
	  + "ID :" + currId);
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

/**
 * A missing class becomes NoClassDefFoundError, an Error, so the constructor does not have to
 * declare it.
 */
static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
