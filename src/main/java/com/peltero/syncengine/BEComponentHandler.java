/*
 * Checks and assembles the component list for a sync. Backend components whose event code matches
 * no assembled component definition are removed and logged, and the rest get that definition's id.
 * The survivors are merged with the persistent active components and the selected patients through
 * the inherited assembleListCommon. The result may then get viewed status from the backend, and
 * finally its normal and completed statuses go through the panel status maps. checkReferenceData
 * must run before the merge, since it fills in definition ids and drops unmatched components from
 * the backend list in place.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.ComponentToPanelStatusList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PComponentClient;
import com.peltero.persistencemodel.PComponentPanelStatusMapClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEComponentHandler extends BEClinicalEventHandler implements BEClassHandler {

  /**
   * Each is resolved on first use through classForName and reused on later calls; they serve as
   * keys into the PKLists.
   */
  static Class componentDefinitionClass;
  static Class componentClass;
  static Class patientClass;

  public void checkReferenceData(
    ComponentList cernerList,
    ComponentDefinitionList compdefs,
    User user,
    Log log,
    Transaction trans)
    throws PelteRoException {

    // The iterator is used directly so unmatched components can be removed during the walk without
    // a ConcurrentModificationException.
    Iterator i = cernerList.iterator();

    while (i.hasNext()) {
      final Component comp = (Component) i.next();

      // A null lookup is turned into a PelteRoInvalidIdException, so it and any such exception
      // from the lookup share one path: remove, log, then go on with the next component.
      try {
        ComponentDefinition compDef = compdefs.findEventSetByEventCode(comp.getEventCode());

        if (compDef == null) { //null check
          String msg =
            "component eventcode "
              + comp.getEventCode()
              + "not found as compdef for component "
              + comp;
          throw new PelteRoInvalidIdException(msg);
        }

        long compdefId = compDef.getId();
        comp.setComponentDefinitionId(compdefId);
      } catch (PelteRoInvalidIdException e) {
        i.remove();
        log.error(
          e,
          "BEAssembler.assembleComponentList",
          "Missing ComponentDefinition for component " + comp.toString());
      }
    } //while
  }

  /** @see BEClassHandler#assembleList */
  public PKList assembleList(
    Transaction trans,
    Session session,
    BELists beLists,
    PKLists assembled,
    PKList compIds,
    SemanticStack ss)
    throws PelteRoException {

    PKLists clinicalLists = assembled;
    // compdefs comes from lists assembled earlier in this sync; if it is absent, the method ends
    // with the critical exception below.
    ComponentDefinitionList compdefs =
      (ComponentDefinitionList) clinicalLists.getList(
        componentDefinitionClass == null ? (componentDefinitionClass = classForName("com.peltero.datamodel.ComponentDefinition")) : componentDefinitionClass);

    ComponentList cernerList =
      (ComponentList) beLists.getLists("CERNER").getList(
        componentClass == null ? (componentClass = classForName("com.peltero.datamodel.Component")) : componentClass);

    if (compIds != null && compdefs != null) {
      SemanticStack ssPointer = ss.start("Assembling Components: Checking for missing reference data");
      
      User user = session.getUser();
      checkReferenceData(cernerList, compdefs, user, session.getLog(), trans);
      
      ssPointer.end();

      PatientList hupl =
        (PatientList) clinicalLists.getList(
          patientClass == null ? (patientClass = classForName("com.peltero.datamodel.Patient")) : patientClass);
      // Narrows the patient list to its Patient.HUPL sublist before it is passed to the merge.
      hupl = hupl.getPatientList(Patient.HUPL);

      ComponentList allActivePersistList =
        (ComponentList) beLists.getLists("PERSISTENT").getList(
          componentClass == null ? (componentClass = classForName("com.peltero.datamodel.Component")) : componentClass); //now has all active components

      PComponentClient compClient = new PComponentClient();
      ComponentList result =
        (ComponentList) assembleListCommon(
          trans,
          session,
          cernerList,
          allActivePersistList,
          hupl,
          compClient);

      // Viewed status is filled in from the session's backend data only when the repository asks
      // for it; the same list instance comes back.
      if (BERepository.getInstance().useViewedStatusFromBackend()) {
        result = assembleUsingBackend(session, result, ss);
      }
      calculateStatus(trans, result);
      return result;
    }

    throw new PelteRoCriticalException(
      "BEAssembler.assembleComponentList: ComponentIDs or ComponentDefinitionList is null",
      null);
  }

  private ComponentList assembleUsingBackend(
    Session session,
    ComponentList list,
    SemanticStack ss)
    throws PelteRoException {

    session.getBEData().queryViewedRecords(list, "NumericLabResults", ss);
    return list;
  }

  /**
   * Maps each component's normal and completed status through the stored panel status maps.
   */
  private void calculateStatus(Transaction trans, ComponentList list)
    throws PelteRoException {

    // Both maps are fetched once per call, keyed by the ids the reference data manager holds for
    // NormalcyStatus and CompletedStatus, then applied to every component.
    PComponentPanelStatusMapClient statusClient = new PComponentPanelStatusMapClient();

    ComponentToPanelStatusList normalStatusMap =
      statusClient.getAll(trans, ReferenceDataSetManager.getInstance().lookupId("NormalcyStatus"));
    ComponentToPanelStatusList completedStatusMap =
      statusClient.getAll(trans, ReferenceDataSetManager.getInstance().lookupId("CompletedStatus"));
    
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      Component component = (Component) iter.next();
      normalStatusMap.map(component.getNormalStatus());
      completedStatusMap.map(component.getCompletedStatus());
    }
  }

  /**
   * Wraps Class.forName so the lazy field initialisers can sit inside expressions; a missing class
   * becomes an unchecked NoClassDefFoundError.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
