/*
 * Handles the backend action that updates the NeedsData flag of a single Npl. createActionRequest
 * maps the Npl's numeric id back to the backend's string id through the global UniqueIdGenerator.
 * It then fills an "UpdateNeedsData" request with that id and a 1 or 0 flag. validateResponse
 * passes the reply to the CernerXmlStatusValidator. translate is not supported and throws if
 * called.
 */
package com.peltero.duke;

import com.peltero.backenddatahandler.BackendActionHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerXmlStatusValidator;
import com.peltero.datamodel.Npl;
import com.peltero.datamodel.NplList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.utils.UniqueIdGenerator;

public class SubmitNplList extends XmlHandler implements BackendActionHandler {
   /**
    * Cached NplList class, loaded lazily the first time a handler is constructed.
    */
   static Class nplListClass;

   public SubmitNplList() throws PelteRoException {
      // Registers the handler with the XmlHandler base using the name "NplList", the value 2 and
      // the NplList class.
      super("NplList", 2, nplListClass == null ? nplListClass = loadClass("com.peltero.datamodel.NplList") : nplListClass);
   }


   public void translate(BackendSession bsess, BackendRequest request,
                         BackendResponse response, PKList list,
                         BackendArgs args, Object iterobj) throws PelteRoException {
      // This handler only builds and validates requests; any call to translate fails with a
      // RuntimeException.
      throw new RuntimeException("Should not be called");
   }


   public BackendRequest createActionRequest(BackendSession bsess, BackendArgs args,
                                             PKList datalist, SemanticStack ss) throws PelteRoException {
      NplList nplList = (NplList) datalist;

      UniqueIdGenerator globalInstance = UniqueIdGenerator.getGlobalInstance();

      // Exactly one Npl is accepted; an empty list or a longer one raises a critical exception
      // before any request is built.
      if (nplList.size() != 1) throw new PelteRoCriticalException("Can only support one Npl - list size:" + nplList.size());
      Npl npl = (Npl) nplList.getObjectByIndex(0);
      // Reverse lookup of the numeric id under the type key that DukeBackend.remapType gives for a
      // ReferenceDataValue.
      String dukeNplId = globalInstance.mapToString(bsess.getLog(), DukeBackend.remapType(new ReferenceDataValue()), npl.getId());
      System.out.println("Id " + npl.getId() + "  BE Id " + dukeNplId);

      // Builds the request for the "UpdateNeedsData" backend action; the two path values below
      // fill its list entry.
      BackendRequest request = getBasicRequest(bsess, args, "UpdateNeedsData");
      request.setPathValue("Payload/Lists/List/id", dukeNplId);
      // The boolean sync flag is sent as the number 1 for true and 0 for false.
      request.setPathValue("Payload/Lists/List/NeedsData", npl.getNeedsSync() ? 1L : 0L);

      return request;
   }


   public void validateResponse(BackendSession bsess, BackendRequest request,
                                BackendResponse response, BackendArgs args) throws PelteRoException {
      // The response is checked against the request using the session's log.
      CernerXmlStatusValidator.getInstance(true).validate(bsess.getSession().getLog(), request, response, 0L);
   }


   /**
    * Turns a missing class into an Error, matching the copy in NplModifier.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage()); // should never happen
      }
   }
}
