/*
 * Builds the clinical-event request for components and turns its response into Component objects.
 * createIdRequest returns null when useSyncMark is set. Otherwise it derives a date window from
 * the args and hands off to getClinicalEventIdListRequest, which writes patient and account
 * filters, optional event ids, the window and a per-event-code cap into the request. translate
 * then reads the same response twice, once per result definition, keeps only components that carry
 * a value, and attaches an EventCode to each entry of the target list.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerComponentHandler;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.DOMHelper;

import java.util.Calendar;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Handler for Components.
 *
 * The response is read once with a numeric result translator and once
 * with a text result translator.
 */
public class CodigentComponentHandler extends CernerComponentHandler {

  public CodigentComponentHandler() throws PelteRoException {
    super();
    setXsltPropertyNames(
      3L,
      null);
  }

  public void translate(
    BackendSession bsess,
    BackendRequest request,
    BackendResponse response,
    PKList list,
    BackendArgs args,
    Object iterobj) throws PelteRoException
  {

    ComponentList numericList = new ComponentList();
    // Both passes read the same response into separate scratch lists, so numeric and text results
    // are gathered before the target list is touched.
    defaultTranslator(bsess,request,response,"CodigentComponentNumericResult.xml",numericList,false);

    ComponentList textList = new ComponentList();
    defaultTranslator(bsess,request,response,"CodigentComponentTextResult.xml", textList,false);

    // The null check comes after both translations, so with no target list the parsed results are
    // simply discarded.
    if(list == null) return;

    // Numeric components are merged first, so they precede text components in the list.
    verify(numericList, (ComponentList)list);
    verify(textList, (ComponentList)list);
    UniqueIdGenerator.getGlobalInstance();
    // The loop walks the whole target list, so components that were already in it before this call
    // also get an EventCode set.
    Iterator iter = list.iterator();
    while(iter.hasNext()) {
      Component comp = (Component) iter.next();
      /* add the eventcode */
      EventCode ec = new EventCode();
      // Each EventCode uses the component's definition id as its event set and the panel
      // definition as the parent set.
      ec.setEventSetId(comp.getComponentDefinitionId());
      ec.setParentEventSetId(comp.getPanelDefId());
      ec.setType(ComponentDefinition.class.getName());

      comp.setEventCode(ec);

    }

  } // translate
  public BackendRequest createIdRequest(
    BackendSession bsess,
    BackendArgs bargs,
    Object iterobj)

    throws PelteRoException {
    // While the sync mark is in use, no id request is built and null is returned.
    if(useSyncMark) return null;

    PatientList patientList = bargs.getPatientList();
    XmlHandler.nullCheck(patientList, "patientlist");

    // The args must be ClinicalEventArgs; any other kind throws ClassCastException here.
    BackendArgsDef.ClinicalEventArgs args = (BackendArgsDef.ClinicalEventArgs) bargs;
    PKTimestamp today = PKTimestamp.generateEndOfToday();

    PKTimestamp past = (PKTimestamp)today.clone();
    // The window ends at the end of today and starts daysData days earlier; with daysData 7 it
    // runs from that same time seven days back up to tonight's end.
    past.add(Calendar.DATE,-args.daysData);

    PatientList patList = args.getPatientList();

    bsess.getSession().getUser();
    int maxInstances = args.maxInstances;
    PKList importantList = args.importantIds;

    return getClinicalEventIdListRequest(
      bsess, args, patList, importantList,   maxInstances, past, today);
  }

  public BackendRequest getClinicalEventIdListRequest(
    BackendSession bsess,
    BackendArgs args,
    PatientList patList,
    PKList importantList,
    int maxInstances,
    PKTimestamp fromTime,
    PKTimestamp toTime)
    throws PelteRoException {

    SemanticStack ss = bsess.getLog().getStack();
    SemanticStack ssa =  ss.start("PatientList size: " +
      patList.size());
    ssa.end();
    ssa =  ss.start(" maxInstances  " + maxInstances);
    ssa.end();
    // An empty patList yields no request. patList only gates this check and the log line; the
    // filters below come from args.getPatientList().
    if(patList.size() == 0) {
      return null;
    }


    if (maxInstances == 0) {
      // a zero maximum falls back to a default of 10 instances
      maxInstances = 10;
    }

    BackendRequest request = getBasicRequest(bsess, args,
      "ReadPelteRoClinicalEventInstance");

    // Without an important id list, no EventId entries are written.
    if(importantList != null) {
      addList(request,bsess,importantList,
        "getClinicalIdListRequest","Payload/EventIds/EventId",LOG_AND_THROW);
     }


    PatientList pats = args.getPatientList();
    if(pats == null) throw new PelteRoException("Patient list not set in the backend args: CodigentOrderHander");
    
    Element root = request.getElement();
    
    DOMHelper.createElement(root,"Payload",false);
    Element filters = DOMHelper.createElement(root,"Payload/PersonIdFilters",false);
    Iterator iter = pats.iterator();
    Patient p;
    // Each patient gets one PersonIdFilter per account, holding the patient's sync id and that one
    // account id. A patient with no accounts adds no filter.
    while(iter.hasNext()){
      p = (Patient)iter.next();
      AccountList accList = p.getAccountList();
      int idx = 0;
      Iterator filterIter = accList.iterator();
      while(filterIter.hasNext()){
        Element filter = DOMHelper.createElement(filters,"PersonIdFilter",true);
        DOMHelper.setElementValue(filter,"PersonId",false,p.getSyncId());
        PKSyncObject syncobj = (PKSyncObject) filterIter.next();
        // idx counts from 1, so the log names the position of the failing account within that
        // patient's account list.
        idx++;
        try {
          DOMHelper.setElementValue(filter,"AccountIds/AccountId",true,
            String.valueOf(syncobj.getId()));
        } catch(PelteRoInvalidIdException pE) {
          // With the constants as written, an invalid account id is logged and the loop moves on
          // to the next account instead of failing the request.
          if (LOG_AND_CONTINUE == LOG_AND_CONTINUE || 
            LOG_AND_CONTINUE == LOG_AND_THROW) {
            bsess.getLog().error(pE,
              "get list for " + getBaseName() +
              " using " + "ReadOrdersByPersonIds",
              "id was zero at index " + idx);
          }
          if (LOG_AND_CONTINUE == LOG_AND_CONTINUE ||
             LOG_AND_CONTINUE == CONTINUE) {
              // don't throw the exception
             } else { throw pE; }
          }
        }
    }

    // Sets the date range parameters.
    request.setExistingPathValue("Payload/FromDateTime", fromTime.toCernerString());
    request.setExistingPathValue("Payload/ToDateTime", toTime.toCernerString());
    // Adds up to maxInstances per eventSet to the request.
    if (maxInstances > 0) {
      // A negative maxInstances leaves the cap element unset, since only zero is replaced by 10.
      request.setExistingPathValue("Payload/MaximumNumberOfEventsPerEventCode", String.valueOf(maxInstances));
    }
    // add the event sets
    request.setExistingPathValue("Payload/EventSets/EventSet",eventSetRoot);
    return request;
  }


  /**
   * Appends to finalList each component from compList whose value is non-null. Valueless
   * components are dropped, and nothing checks whether finalList already holds an equal entry.
   */
  private static void verify(ComponentList compList, ComponentList finalList) throws PelteRoException{
    Iterator iter = compList.iterator();
    while(iter.hasNext()){
      Component comp = (Component) iter.next();
      if (comp.getValue() != null) {
      finalList.add(comp);
      }
    }
  }
} // CodigentComponentHandler
