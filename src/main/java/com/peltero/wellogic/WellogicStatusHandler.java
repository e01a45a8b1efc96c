/*
 * Handles a login or status response. It records the status and status description on the
 * requesting user and rejects known failure texts with password exceptions. It then translates the
 * same response into user details and allowed positions. The resulting detailed user takes the
 * status, passes its id and position back to the original user, and is stored in the session
 * cookie and in the args.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoPasswordException;
import com.peltero.cerner.CernerStatusHandler;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.xmltranslator.DOMHelper;

import org.w3c.dom.Element;

public class WellogicStatusHandler extends CernerStatusHandler {

    public WellogicStatusHandler() throws PelteRoException {
        super();
    }

    public void translate(BackendSession bsess,
                          BackendRequest request,
                          BackendResponse response,
                          PKList list,
                          BackendArgs args,
                          Object iterobj)
        throws PelteRoException
    {
        User user = args.getUser();

        Element element = response.getElement();
        String status = DOMHelper.getElementValue(element, "Status");
        user.setStatus(status);
        // This check runs before any detail translation. A bad login therefore surfaces as a
        // PelteRoPasswordException rather than as the "error getting user details" failure below.
        String statusDescription = extractStatus(element);
        user.setStatusDescription(statusDescription);
        
        // Get UserDetail
        UserList templist = new UserList();
        defaultTranslator(bsess,
                          request,
                          response,
                          "UserDetail.xml",
                          templist,
                          true);
        // An empty translation means the response carried no user detail, so processing stops
        // before index 0 is read.
        if (templist.size() == 0) {
          throw new PelteRoException("error getting user details");
        }
        User detailUser = (User)templist.getObjectByIndex(0);
        // Get user positions
        PositionList allowableRelts = new PositionList();
        defaultTranslator(bsess,
                          request,
                          response,
                          "UserPosition.xml",
                          allowableRelts,
                          false);
  
        // At least one position is required because index 0 is read right after. With several
        // positions, only the first is kept.
        if (allowableRelts.size() == 0) {
            throw new PelteRoException(
                "error getting user position details: "
                + "position has no declarable relationships");
        }
  
        // For declare relt list, take the first one always
        detailUser.setPosition(allowableRelts.getPositionByIndex(0));
      
        // move status and status description in the details so it
        // can be reached.
      
        detailUser.setStatus(user.getStatus());
        detailUser.setStatusDescription(user.getStatusDescription());
      
        // The original args user is updated as well as the detailed one. Anything still holding
        // that object sees the new id and position even after args.setUser swaps in detailUser.
        user.setId(detailUser.getId());
        user.setPosition(detailUser.getPosition());
      
        // stash user in cookie.
        bsess.getBackendCookie().setUser(detailUser);
      
        // Save any detailed user data in args too, this way the UI can read it.
        args.setUser(detailUser);
    }
  
    private String extractStatus(Element element)
        throws PelteRoException
    {
        // The checks are case-sensitive substring matches on the description. For example, "user
        // authenticate failed" throws PelteRoPasswordException("Incorrect Password"). Both
        // "authenticate failed" and "Invalid Password" map to that same message. A null
        // description skips every check and is returned as null.
        String description = DOMHelper.getElementValue(
            element, "StatusDescription");
      
        // This is Wellogic's way of signaling a bad PW
        if ((description != null)
            && (description.indexOf("authenticate failed") > -1)) {
            throw new PelteRoPasswordException("Incorrect Password");
        }
      
        // unknown user
        if ((description != null)
            && (description.indexOf("not equal to 1") > -1)) {
            throw new PelteRoPasswordException("Unknown User");
        }
      
        // unknown username
        if ((description != null)
            && (description.indexOf("No Users Found") > -1)) {
            throw new PelteRoPasswordException("Unknown Username");
        }
      
        // Invalid Password
        if ((description != null)
            && (description.indexOf("Invalid Password") > -1)) {
            throw new PelteRoPasswordException("Incorrect Password");
        }
      
        return description;
    }
}
