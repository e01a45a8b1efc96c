package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;

/**
 * This handler handles retrieving user information.
 */

public class CernerUserHandler extends CernerHandler implements BackendIdHandler, BackendDetailHandler {
    
    /**
     * Constructor
     *
     * @throws PelteRoException This exception is all-encompassing.
     */
    public CernerUserHandler() throws PelteRoException {
        super("User", 5000, null);
        setReturnEmptyDetailsForMissingIds(false);
        setXsltPropertyNames(2L, "ReadUserDetails");
    }
    
    /**
     * This method creates an ID request to retrieve user information, using the user name of the current user.
     *
     * @param args The backend arguments received for the transaction we're fulfilling, as well as the user
     * @param bsess backend session containing the cookie
     *
     * @return The request object created as discussed above.
     *
     * @throws PelteRoException This exception is all-encompassing.
     */
    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj) throws PelteRoException {
        // The id request looks the user up by the current user's login name.
        BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoPrsnl");
        request.setExistingPathValue("Payload/Username", args.getUser().getUserName());
        return request;
    }
    
    /**
     * Creates a personnel request for the current user and the user's position.
     *
     * @param args The backend arguments received for the transaction we're fulfilling, as well as the user
     * @param bsess backend session containing the cookie
     * @param idlist idlist
     *
     * @return The created request.
     *
     * @throws PelteRoException This exception is all-encompassing.
     */
    public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist, Object iterobj, SemanticStack ss) throws PelteRoException {
        // This relies on the id phase's translate having already copied the backend position id
        // onto this user.
        User user = args.getUser();
        
        PersonnelList personnelList = new PersonnelList();
        personnelList.add((PKSyncObject) user);
        
        PositionList positionList = new PositionList();
        Position position = new Position();
        position.setId(user.getPositionId());
        positionList.add(position);
        
        return personnelRequest(bsess, args, personnelList, positionList);
    }
    
    /**
     * This method performs translation on id and detail responses.
     *
     * @param args BE arguments for the current transaction.
     * @param response Lazy backend response returned in reply to request.
     * @param list given list to store the final result
     * @param request request object
     * @param bsess backend session containing cookie, be comm
     *
     * @throws PelteRoException This exception is all-encompassing.
     */
    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args, Object iterobj) throws PelteRoException {
        // The id phase updates the user already held in args instead of replacing it. If tempUser
        // is null, the position id and id copies below fail with an exception.
        User userResult = args.getUser();
        if (args.isIdRequest()) {
            // Reassigning the parameter means the caller's list receives nothing; results reach
            // the caller only through args.
            list = new UserList();
            defaultTranslator(bsess, request, response, "UserDetail.xml", list, true);
            
            //getting user value from server response
            User tempUser = ((UserList) list).getUserByIndex(0);
            
            // copy the names, position id and id to the current user
            // so that the next step can get the user position also
            try {
                // Each field is copied in its own try so one failing name getter or setter does not
                // stop the rest; failing to copy the position id or id stops the translation.
                userResult.setFirstName(tempUser.getFirstName());
            } catch (Exception e) {
            }
            try {
                userResult.setLastName(tempUser.getLastName());
            } catch (Exception e) {
            }
            try {
                userResult.setFullName(tempUser.getFullName());
            } catch (Exception e) {
            }
            try {
                userResult.setPositionId(tempUser.getPositionId());
            } catch (Exception e) {
                throw new PelteRoException("Unable to copy the backend user's position id", e);
            }
            try {
                //take the back end's user id
                userResult.setId(tempUser.getId());
            } catch (Exception e) {
                throw new PelteRoException("Unable to copy the backend user's id", e);
            }            
        } else {
            
            list = new UserList();
            defaultTranslator(bsess, request, response, "UserDetail.xml", list, true);
            
            //getting the user value
            User beUser = ((UserList) list).getUserByIndex(0);
            
            // The same response is translated a second time with a different mapping, this time to
            // read the positions.
            PositionList posList = new PositionList();
            defaultTranslator(bsess, request, response, "CernerUserPosition.xml", posList, true);
            
            //getting the position information for the user
            Position bePosition = posList.getPositionById(beUser.getPositionId());
            
            // The position is matched by the id the backend returned for this user.
            beUser.setPosition(bePosition);
            // The detail phase replaces the user in args with the backend's user, which now
            // carries its position.
            args.setUser(beUser);
        }
    }
}
