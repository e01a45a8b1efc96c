package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Vital;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Turns the clinical-event reply into Vital records, keeping values that parse as numbers or split
 * on a slash.
 */
class CodigentVitalHandler extends CodigentClinicalEventHandler {
  static Class vitalListClass;

  public CodigentVitalHandler()
      throws PelteRoException {
    // The list class is loaded by name on first construction and then reused from the static
    // field.
    super("Vital",
          (vitalListClass == null
           ? (vitalListClass = classForName(
              "com.peltero.datamodel.VitalList"))
           : vitalListClass),
          new QueryDefinition("CodigentVital.xml"),
          XmlHandler.makeUrl(Configuration.BackendServletClinicalEvent.getValue()));
  }

  protected String[] getEventSetNames() {
    return CodigentBackend.getVitalsEventSetName();
  }

  public void translate(BackendSession bsess, BackendRequest request,
                        BackendResponse response, PKList list, BackendArgs args,
                        Object iterobj) throws PelteRoException {
    Logic.assertTrue(args.isIdRequest(), "Data-only backend should never see detail call");
    SemanticStack ss = bsess.getLog().getStack();
    SemanticStack sst = ss.start("translate");

    ArrayList array = queryDefId.convertElement(response.getElement(), true, this);
    Iterator iter = array.iterator();
    while (iter.hasNext()) {
      Vital vital = (Vital) iter.next();
      // Some vitals carry values like "120/80".
      // We find cases where value has "/" and splice
      // them into separate records.

      if (vital.getValue() != null) {
        try {
          Double.parseDouble(vital.getValue());
          list.add(vital);
        }
        catch (Exception parseem) {
          // see if we can turn value into something we can use.
          // Look for "/", presumed to indicate two values
          int slashIndex = vital.getValue().indexOf("/");
          // A value with no slash is logged and dropped; a null value is dropped without a
          // message.
          if (slashIndex != -1) {
            // found a slash
            // clone the record, split the value into two
            // for a systolic and a diastolic reading
            Vital newVital = new Vital();

            // the new record's id is built by joining the sync id and the patient id
            long newId = Long.parseLong(String.valueOf(vital.getSyncId()) + String.valueOf(vital.getPatientId()));
            newVital.setSyncId(newId);
            newVital.setEventCodeId(999999L);
            newVital.setUnits(vital.getUnits());

            // Only the first slash splits: "120/80" gives "80" here and leaves "120" on the
            // original. Neither part is rechecked as a number.
            newVital.setValue(vital.getValue().substring(slashIndex + 1));
            newVital.setPatientId(vital.getPatientId());
            newVital.setClinicalSignificantTime(vital.getClinicalSignificantTime());
            // The split-off record goes into the list ahead of the original.
            list.add(newVital);

            // now the existing record gets the other value
            vital.setValue(vital.getValue().substring(0, slashIndex));

            list.add(vital);
          }
          else {

            sst.message("Bad Vital value for event " + vital.getId() + " value :" +
                        vital.getValue());
          }
        }
      }
    }
    sst.end("translate " + list);
  }

  /**
   * Wraps the checked lookup failure in an error so the super call needs no handler.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
