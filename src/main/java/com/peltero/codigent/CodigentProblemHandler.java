/*
 * Handles problems without contacting the backend. createIdRequest and createDetailRequest both
 * return null. createActionRequest only stores the submitted data in the args as the action reply,
 * so the caller gets its own list back. The constructor registers the handler under "Problem" with
 * the ProblemList class, which is resolved by name once and then kept in a static field.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendActionHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerHandler;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ProblemList;

/**
 * Codigent problem handler. It sends no requests to the backend; action data
 * is handed back as the action reply list.
 */

public class CodigentProblemHandler extends CernerHandler implements
		BackendIdHandler, BackendDetailHandler, BackendActionHandler {
  /**
   * Null until the first constructor call resolves it, then reused by every later instance.
   */
  static Class problemListClass;

  public CodigentProblemHandler() throws PelteRoException {
    // The conditional assignment resolves the class only while the field is still null.
    super(
        "Problem",
        5000,
        problemListClass = problemListClass == null ? loadClass("com.peltero.datamodel.ProblemList")
            : problemListClass);

    setReturnEmptyDetailsForMissingIds(true);

    setWantNullRequestTranslated(false);

  }

  public BackendRequest createIdRequest(BackendSession bsess, BackendArgs bargs,
      Object iterobj) throws PelteRoException {
    return null;
  }

  // Codigent configuration: there are no detail requests
  public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args,
      PKList idlist, Object iterObj, SemanticStack ss) throws PelteRoException {
    return null;
  }

  public BackendRequest createActionRequest(BackendSession bsess, BackendArgs args,
      PKList datalist, SemanticStack ss) throws PelteRoException {
    ((BackendArgsDef.ProblemArgs) args).actionReplyList = (ProblemList) datalist;
    return null;
  }

  public void validateResponse(BackendSession bsess, BackendRequest request,
      BackendResponse response, BackendArgs args) throws PelteRoException {
  }

  @Override
  public void translate(BackendSession bsess, BackendRequest request,
      BackendResponse response, PKList list, BackendArgs args, Object iterobj)
      throws PelteRoException {
    // translator has nothing to do, because createIdRequest() returns null!
  }

  /**
   * A missing class is turned from a checked ClassNotFoundException into NoClassDefFoundError, so
   * the constructor fails with an Error instead of a PelteRoException.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
