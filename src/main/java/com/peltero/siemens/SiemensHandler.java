/*
 * Base for the backend handlers: it passes name, chunking size and list class to
 * AbstractBackendHandler and turns on translating of null requests. Subclasses supply translate,
 * and may replace the default id request; detail requests are never built here.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;

/***********************************************************
 * SiemensHandler is the base class of the Siemens Handlers, which
 * create the Siemens Messages. Each child class implements translate().
 ***********************************************************/
public abstract class SiemensHandler
   extends AbstractBackendHandler
   implements BackendIdHandler, BackendDetailHandler {

   //constructor
   protected SiemensHandler(String baseName, int defaultChunkingSize,
	  Class listClass)
	 throws PelteRoException{

	 super(baseName, defaultChunkingSize, listClass);
	 setWantNullRequestTranslated(true);
  }

  // default request
  public BackendRequest createIdRequest(BackendSession bsess,
	  BackendArgs args,
	  Object iterObj)
	 throws PelteRoException {

	 // Fixed placeholder message, used unless a subclass overrides this method.
	 return new SiemensMessage("Siemens", -1, "HL7-Message");
  }

  public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist,Object iterObj,SemanticStack ss)
	 throws PelteRoException {
	 // null means this handler builds no detail request.
	 return null;
  }

  /**
   * Maps null to "" and returns any other value unchanged.
   */
  public static String getSafeString(String value) {
	 if (value == null)
		return ("");
	 else
		return (value);
  }

  /**
   * Throws PelteRoIllegalArgumentException with objectName in its message when object is null.
   */
  public static void nullCheck(Object object, String objectName)
	 throws PelteRoException {

	 if (object == null)
		throw new PelteRoIllegalArgumentException(objectName + " is null");
  }
}
