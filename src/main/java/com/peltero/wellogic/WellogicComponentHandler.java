package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.Logic;
import com.peltero.utils.PKTimestamp;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.Iterator;

/**
 * Lab result components. The id request selects by patient, plus optional important event ids,
 * within a date window. The detail request selects by event id.
 */
public class WellogicComponentHandler
    extends WellogicHandler
    implements BackendIdHandler, BackendDetailHandler {

  public WellogicComponentHandler()
      throws PelteRoException {
    // 500 is the default chunking size. The list class is loaded on the first construction and
    // cached in the static field.
    super("Component", 500, static_ComponentListClass == null ? static_ComponentListClass =
          classForName("com.peltero.datamodel.ComponentList") : static_ComponentListClass);
  }

  /**
   * Creates the key request for the components of the patients in the given BackendArgs.
   *
   * @param bsess the BackendSession
   * @param bargs the BackendArgs
   * @param iterobj the iteration object if a chunking iterator is being used
   * @return a BackendRequest, or null if there are no patients or no instances are wanted
   */
  public BackendRequest createIdRequest(BackendSession bsess, BackendArgs bargs, Object iterobj)
      throws PelteRoException {

    // bargs must be a ClinicalEventArgs, otherwise the cast throws ClassCastException.
    BackendArgsDef.ClinicalEventArgs args = (BackendArgsDef.ClinicalEventArgs)bargs;

    PatientList patList = bargs.getPatientList();
    // Must come before patList.size() below, which needs a non-null list.
    XmlHandler.nullCheck(patList, "patientlist");

    // *** Create timestamps, serialized to the cerner format ***
    // With the time range being daysData days before today
    PKTimestamp today = PKTimestamp.generateEndOfToday();
    // Cloned so that moving past back leaves today unchanged.
    PKTimestamp past  = (PKTimestamp)today.clone();

    // The window ends at the end of today and starts daysData calendar days earlier. For example,
    // daysData 7 gives a window of seven days plus today.
    past.add(java.util.Calendar.DATE, -args.daysData);

    bsess.getSession().getUser();

    // Maximum number of events per event code
    int maxInstances = args.maxInstances;

    // Get important component ids
    PKList importantList = args.importantIds;

    // If there are no patients no need to request any labs
    // also bail out if we want no maxinstances
    if (patList.size() == 0) {
      return null;
    }

    // Returning null means no backend request is made.
    if (maxInstances == 0) {
      return null;
    }

    BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoLabResultsKey");

    // Add important components by event id
    if (importantList != null)
      addList(request, bsess, importantList, "getClinicalIdListRequest", "Payload/EventIds/EventId",
              LOG_AND_THROW);

    // Add the patients by person id
    addList(request, bsess, patList, "getClinicalIdListRequest", "Payload/PersonIds/PersonId",
            LOG_AND_THROW);

    // Add to and from dates
    request.setExistingPathValue("Payload/FromDateTime", past.toCernerString());
    request.setExistingPathValue("Payload/ToDateTime", today.toCernerString());

    // Only a positive limit is written. A negative maxInstances leaves the template's value in
    // place.
    if (maxInstances > 0)
      request.setExistingPathValue("Payload/MaximumNumberOfEventsPerEventCode",
                                   String.valueOf(maxInstances));


    return request;
  }

  /**
   * Creates a request for the components with the given event ids.
   *
   * @param bsess the BackendSession
   * @param args the BackendArgs
   * @param keylist PKList of keys (the event ids)
   * @param iterobj Object saved when we broke the request up into chunks or null if we aren't
   * @param ss the SemanticStack
   * @return a BackendRequest, never null
   */
  public BackendRequest createDetailRequest(BackendSession bsess,
                                            BackendArgs args,
                                            PKList keylist,
                                            Object iterobj,
                                            SemanticStack ss)
      throws PelteRoException {

    BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoLabResults");

    // Components only looks at event ids
    addList(request, bsess, keylist, "getClinicalEventListRequest", "Payload/EventIds/EventId",
            LOG_AND_THROW);

    return request;
  }

  /**
   * Translates the backend response into the component list.
   * @param bsess the BackendSession
   * @param request the BackendRequest
   * @param response the BackendResponse from the Backend call
   * @param pklist the PKList to translate into
   * @param args the BackendArgs
   * @param iterobj the iteration object if a chunking iterator is being used
   */
  public void translate(BackendSession bsess,
                        BackendRequest request,
                        BackendResponse response,
                        PKList pklist,
                        BackendArgs args,
                        Object iterobj)
      throws PelteRoException {

    //XML -> Object Translation
    checkAndTranslate(bsess, request, response, new QueryDefinition("WellogicComponent.xml"), true, 1,
                      0L, pklist);
    // Id translation yields keys only, so the order-id check and the time default apply only to
    // detail results.
    if (args.isDetailRequest()) {
      // This part is relevant only for detailed requests
      Iterator iter = pklist.iterator();
      while (iter.hasNext()) {
        Component c = (Component)iter.next();
        // Every detailed component must carry a nonzero order id, otherwise the assertion fails.
        Logic.assertTrue(c.getOrderId() != 0, "Component with event id " + c.getId() +
                         " has no order id");

        if (!c.hasClinicalSignificantTime()) {
          // Log warning if we don't get clinically significant times
          c.setClinicalSignificantTime(new PKTimestamp());
          bsess.getLog().warning("LabKeeper", "Componen " + c.getId() +
                                 " has no clinically significant time.");

        }
      }
    }
  }

  static Class static_ComponentListClass; // Auto-generated class static variable.

  // Class loader helper code.
  static Class classForName(String clname) {
    try {
      return Class.forName(clname);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
