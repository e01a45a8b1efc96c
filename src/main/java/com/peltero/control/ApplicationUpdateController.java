/*
 * Serves an application update request by reading the id parameter and delegating to the Palm
 * handler for PALMOS clients or the Windows CE handler for every other platform, storing the reply
 * in the inherited response field.
 */
package com.peltero.control;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;

import javax.servlet.http.HttpServletRequest;

class ApplicationUpdateController
    extends Controller {

  ApplicationUpdateController(SyncSession session, SemanticStack ss,
                           HttpServletRequest r, String action) {
    super(session, ss, r, action);
    }

  void generateResponse()
      throws PelteRoException {
    String applicationId = request.getParameter("id");

    if (session.getClientType().getPlatform() == ClientType.Platform.PALMOS) {
    AppUpdateForPalm appUp = new AppUpdateForPalm();
    response = appUp.generateResponse(session, applicationId);
    } else {
      AppUpdateForWinCE appUp = new AppUpdateForWinCE();
      response = appUp.generateResponse(session, applicationId);
    }
  }


}
