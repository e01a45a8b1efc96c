/*
 * Fetches IO definitions in a single key request and takes everything from that response, because
 * the detail phase always throws. Translation gives each definition an event code made from its
 * own id and name. It then sorts each one into intake, output or ignored by comparing its category
 * with two configured values that are read when the handler is built.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.IODefinition;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;

import java.util.Iterator;

/**
 * Reads IODefinitions
 */
public class MeditechIODefinitionHandler
  extends MeditechMnemonicHandler
  implements BackendIdHandler, BackendDetailHandler {

  /**
   * Read once per instance, and categories equal to this string become intake.
   */
  private final String intake = 
    Configuration.AppVitalsKeeperIOIntake.getValue();

  private final String output = 
    Configuration.AppVitalsKeeperIOOutput.getValue();

  static Class iODefinitionListClass;
  
  public MeditechIODefinitionHandler() 
    throws PelteRoException {

    super("IODefinition", 
      Integer.MAX_VALUE,
      iODefinitionListClass == null ?
        (iODefinitionListClass = loadClass("com.peltero.datamodel.IODefinitionList")) :
        iODefinitionListClass);
  }

  public BackendRequest createIdRequest(BackendSession bsess,
    BackendArgs args, Object iterobj)
    throws PelteRoException {

    TransactionMap.Entry entry = 
      getTransactionEntry(TransactionMap.TRANSACTION_IODEFINITION);

    BackendRequest request = getBasicRequest(bsess, args, entry);

    String message = entry.getRequestName();
    // The entry's request name fills the existing Payload path, and the iterator object is not
    // used.
    request.setExistingPathValue(MeditechHandler.PAYLOAD_ELEMENT, message);
  
    return request;
  }

  public BackendRequest createDetailRequest(BackendSession bsess, 
					    BackendArgs args,
					    PKList idlist, 
					    Object iterObj,
					    SemanticStack ss)
    throws PelteRoException {

    // Every call fails, so this handler only works through the key phase.
    throw new PelteRoException(
      "No detail request for IO Definitions. Detail comes in key call");
  }

  public void translate(BackendSession bsess, BackendRequest request,
			BackendResponse response,
			PKList outList, BackendArgs args, Object iterobj)
    throws PelteRoException {

    // Fills outList from the response using IODefinition.xml, and the loop below then edits those
    // same objects.
    defaultTranslator(bsess, request, response, "IODefinition.xml", 
      outList, true);

    Iterator iterator = outList.iterator();
    while (iterator.hasNext()) {
      IODefinition IOD = (IODefinition)iterator.next();
      EventCode code = new EventCode();

      // Use the ptk id as the event code.
      code.setId(IOD.getId());

      code.setDisplay(IOD.getName());
      IOD.addEventCode(code);

      // 1 = intake, -1 = output, 0 = neither
      if (IOD.getCategory().equals(intake)) {
	IOD.setAction(IODefinition.ACTION_INTAKE);
      } else if (IOD.getCategory().equals(output)) {
	IOD.setAction(IODefinition.ACTION_OUTPUT);
      } else {
	IOD.setAction(IODefinition.ACTION_IGNORE);
      }
    }
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
