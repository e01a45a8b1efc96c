/*
 * Translates result definitions by running the inherited code-set translation and then giving each
 * translated definition an event code built from its own id. The list class is looked up by name
 * once and cached in a static field. Root creation is overridden to collapse the event-set list
 * and insert its root in place.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.EventSetList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ResultDefinition;
import com.peltero.datamodel.SetDefinitionList;

import java.util.Iterator;

public class WellogicResultDefinitionHandler extends WellogicCodeSetAsSetDefinitionHandler {
  public WellogicResultDefinitionHandler() throws PelteRoException {
    super(
      "ResultDefinition",
      (resultDefinitionListClass == null ? (resultDefinitionListClass = classForName("com.peltero.datamodel.ResultDefinitionList")) : resultDefinitionListClass),
      264);
  }

  public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList l, BackendArgs args, Object iterobj) throws PelteRoException {
      EventSetList list = (EventSetList)l;
      // The superclass fills the list first, so the loop below only sees definitions the
      // translation produced. The cast needs the list to be an EventSetList, as the
      // ResultDefinitionList class passed to the constructor is.
      super.translate(bsess, request, response, list, args, iterobj);
      
      for (Iterator iter = list.iterator(); iter.hasNext(); ) {
          ResultDefinition definition = (ResultDefinition)iter.next();

          // Each definition gets an EventCode whose id equals the definition's id; a definition
          // with id 42 gains EventCode(42).
          definition.addEventCode(new EventCode(definition.getId()));
      }
  }

  protected long createRoot(SetDefinitionList list, ReferenceDataSet codeSet) throws PelteRoException {
      ((EventSetList)list).collapseAndInsertRoot();
      // The list is restructured in place and the method always returns 0L.
      return 0L;
  }

  static Class resultDefinitionListClass;
  /**
   * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an unchecked Error, so it
   * can be called inside the constructor's super(...) argument.
   */
  static Class classForName(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
