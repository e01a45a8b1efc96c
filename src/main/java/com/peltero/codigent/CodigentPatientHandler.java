/*
 * Builds the backend request for the HPL or HUPL patient list and turns the reply into patients
 * and accounts. getPatientIdListRequest picks the transaction from the list type and writes the
 * filters into the request payload. translatePatientIdListReply reads the same raw reply twice,
 * once through "ReadPelteRoPersons" and once through "ReadPelteRoEncounters". Each result is
 * wrapped as a message and converted into objects, which are appended to the caller's lists.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.User;
import com.peltero.wellogic.PatientStatus;
import com.peltero.wellogic.PatientStatusList;
import com.peltero.wellogic.WellogicPatientHandler;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.QueryDefinition;
import com.peltero.xmltranslator.XmlToObjectConverter;
import com.peltero.xmltranslator.XmlToXmlConvertor;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Patient handler for Codigent backends. Builds the patient list requests and
 * translates the replies into patients and accounts.
 */
public class CodigentPatientHandler extends WellogicPatientHandler {
  private QueryDefinition accountsQDfile = null;
  
  public CodigentPatientHandler() throws PelteRoException {
    // The superclass and the field each get their own QueryDefinition instance, both built from
    // the same definition file.
    super(new QueryDefinition("CodigentAccount.xml"));
    accountsQDfile = new QueryDefinition("CodigentAccount.xml");
  }
  
  /**
   * Transforms the reply into persons and encounters and converts them into
   * the patient list and the account list.
   */
  //----------------------------------------------------------------------
  protected void translatePatientIdListReply (
      BackendSession bsess, 
      BackendRequest request, 
      BackendResponse response,
      PatientList patientList, 
      AccountList accountList, 
      boolean wantWarnings,
      Patient.ListType listType)
      throws PelteRoException {
      int warningMode = wantWarnings ? 1 : 0;

      // The persons pass and the accounts pass each open their own nested trace section under this
      // stack and close it with the resulting list size.
      SemanticStack sstop = bsess.getLog().getStack();
      SemanticStack ss = sstop.start("TranslatingPatients");
      // The transformation reads the raw reply string, not a parsed element, so the untouched
      // response can be passed through the encounters transformation again later.
      Element elem = XmlToXmlConvertor.performTransformation(
                 "ReadPelteRoPersons", 
                 response.getString(), 
                 bsess.getLog());
      
      // The transformed element is wrapped with the original transaction name and id, so the
      // converter reads the transformed data under the original reply's identity.
      BackendResponse response1 = new XmlMessage(
             response.getTransactionName(), 
             response.getId(), 
             elem);
      
      XmlToObjectConverter xmlConverter = createConverter(
          bsess, 
          converterPathname("Patient.xml"),
          wantWarnings);

      PatientList pList = (PatientList) xmlConverter.generatePKList(
              request.getString(), 
              response1.getElement(), this);
      
      // Only HUPL marks the patients as HUPL; HPL and any other list type mark them as HPL.
      if (listType != Patient.HUPL)
           pList.makeHPL();
      else 
           pList.makeHUPL();

      // Patients are appended, so entries already in the caller's list stay, and the logged size
      // counts them too.
      patientList.addAll(pList);

      ss.end("PatientList size:" +patientList.size()); 

      ss = sstop.start("TranslatingAccounts");
      elem = XmlToXmlConvertor.performTransformation(
                 "ReadPelteRoEncounters", 
                 response.getString(), 
                 bsess.getLog());

      response1 = new XmlMessage(
          response.getTransactionName(), 
          response.getId(), 
          elem);

      xmlConverter = createConverter(
          bsess, 
          converterPathname("CodigentAccount.xml"),
          wantWarnings);

      // Accounts use the Codigent account definition, while patients use the generic Patient.xml
      // definition.
      accountList.addAll(
          xmlConverter.generatePKList(
              request.getString(), 
              response1.getElement(), this));

      ss.end("AccountList size:"+accountList.size());
  }

  
  /**
   * Builds the HPL or HUPL request with the patient status, location,
   * medical service and relationship filters.
   */
  
  //----------------------------------------------------------------------
  protected BackendRequest getPatientIdListRequest(
      BackendSession bsess, 
      BackendArgs args, 
      Patient.ListType whichList,
      PatientStatusList patStatusList, 
      ReferenceDataValueList locationList, 
      ReferenceDataValueList medServiceList,
      ReferenceDataValueList relationships) throws PelteRoException 
  { 
      User user = args.getUser();      
      // Any list type other than HPL, not only HUPL, selects the "ReadHUPL" transaction.
      String transactionName = ( whichList == Patient.HPL ? "ReadHPL":"ReadHUPL" ); 
      BackendRequest request = getBasicRequest(bsess, args,transactionName );
      Element rootElement = request.getElement();

      // A PatientStatus filter element is created for each status entry, so an empty status list
      // sends no status filter.
      Iterator iter = patStatusList.iterator();
      while (iter.hasNext())
      {
          PatientStatus ps = (PatientStatus) iter.next();
          Element patientStatus = DOMHelper.createElement(rootElement, "Payload/Filters/PatientStatus");
          DOMHelper.setElementValue(patientStatus, "NotDischarged", String.valueOf(ps.isDischargedIndicator()));
          DOMHelper.setElementValue(patientStatus, "AdmitType/Meaning", ps.getAdmitType().getAbbrevName());
          DOMHelper.setElementValue(patientStatus, "Discharged/Days", ps.getDischargedDays());
          DOMHelper.setElementValue(patientStatus, "PreAdmit/Days", ps.getPreAdmitDays());
          
          // BackendListType is copied from the session user's profile only when both the profile
          // and its list type are non-null, and it is written into every status element.
          if (bsess.getSession().getUser().getPlProfile() != null 
                  && bsess.getSession().getUser().getPlProfile().getBackendListType() != null) {
              DOMHelper.setElementValue(patientStatus, "BackendListType", bsess.getSession().getUser().getPlProfile().getBackendListType());
          }
      }

      // Location and medical service filters are sent only for HPL.
      if (whichList == Patient.HPL)
      {
          // With a null or empty location list the indicator is set to "false", and medical
          // services are then left out even when a list is given.
          if (locationList != null && locationList.size() != 0 )
          {

              Iterator iter1 = locationList.iterator();
              while (iter1.hasNext()) {
                  Element elem = DOMHelper.createElement(rootElement, "Payload/Filters/Locations/Location");
                  long locationid = ((ReferenceDataValue) iter1.next()).getId();
                  DOMHelper.setElementValue(elem, "Value", locationid );
              }

              DOMHelper.setElementValue(rootElement,"Payload/PersonPrsnlReltnsIndicator", "true");

              if (medServiceList != null)
              {
                  Iterator miter = medServiceList.iterator();
                  while (miter.hasNext()) {
                      Element elem = DOMHelper.createElement(rootElement, "Payload/MedicalServices/MedicalService");
                      long medServiceId = ((ReferenceDataValue) miter.next()).getId();
                      DOMHelper.setElementValue(elem, "Value", String.valueOf(medServiceId));
                  }
              }
          }
          else
          {
          	DOMHelper.setElementValue(rootElement,"Payload/PersonPrsnlReltnsIndicator", "false");          	
          }
      }

      // Relationship filters are sent only for HUPL.
      if (whichList == Patient.HUPL)
      {
          // A null list requests all relationships; a non-null empty list adds neither
          // relationship elements nor the all-relationships indicator.
          if (relationships != null)
          {
              Iterator iter1 = relationships.iterator();

              while (iter1.hasNext()) {
                  Element elem = DOMHelper.createElement(rootElement, "Payload/Relationships/RelationshipType");
                  long relationshipId = ((ReferenceDataValue) iter1.next()).getId();
                  DOMHelper.setElementValue(elem, "Value", relationshipId);
              }
          }
          else
          {
              DOMHelper.setElementValue(rootElement,"Payload/Relationships/AllRelationshipsIndicator", "true");
          }
      }

      // The user id is set for every list type, after all the filters have been written.
      DOMHelper.setElementValue(rootElement,"Payload/PrsnlId", true, user.getId());

      return request;
  }
  
}
