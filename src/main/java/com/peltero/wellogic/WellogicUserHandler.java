/*
 * Builds AddUser and ModifyUser requests by writing each user's fields under Payload/User with DOM
 * helpers. It then points the request at a user servlet under the configured backend URL. The same
 * helper writes any user numbers for both actions. Responses are checked by a shared XML status
 * validator singleton. The action value in the user args chooses the request type, and any other
 * value is rejected.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendActionHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerUserHandler;
import com.peltero.cerner.CernerXmlStatusValidator;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.User;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKUtils;
import com.peltero.xmltranslator.DOMHelper;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Handles ProviderRepositoryService XML requests for AddUser and ModifyUser.
 *
 * @see CernerUserHandler
 */
public class WellogicUserHandler
    extends CernerUserHandler
    implements BackendActionHandler
{
  /**
   * Element names written under Payload/User. They are public, static and not final, so assigning
   * any of them changes the XML produced by every instance.
   */
  public static String WL_XML_USER_FIRSTNAME = "FirstName";
  public static String WL_XML_USER_LASTNAME = "LastName";
  public static String WL_XML_USER_ROLENAME = "RoleName";
  public static String WL_XML_USER_PASSWORD = "Password";
  public static String WL_XML_USER_USERNAME = "UserName";
  public static String WL_XML_USER_OLDUNAME = "OldUserName";
  public static String WL_XML_USER_UPIN = "UPin";
  public static String WL_XML_USER_HOSPID = "HospitalIdentifier";

  /**
   * Public constructor. Does nothing.
   * @throws PelteRoException
   */
  public WellogicUserHandler() throws PelteRoException {
      super();
  }

  /** Creates the AddUser or ModifyUser XML required for the requested action.
      <p>
      <b>Note:</b> Opportunity for re-factoring: many lines of this
      code are identical in the action cases.
      @param bsess BackendSession context for this request.
      @param bargs BackendArgs being processed.
      @param datalist List of items being sent/created/modified.
      @exception PelteRoException
      @return The newly-created XML.
  */
  public BackendRequest createActionRequest(BackendSession bsess,
                                            BackendArgs bargs,
                                            PKList datalist,
                                            SemanticStack ss)
    throws PelteRoException
  {
      BackendArgsDef.UserArgs args = (BackendArgsDef.UserArgs)bargs;
      // Only the add and modify action constants are handled. Anything else reaches the final else
      // and throws.
      if (args.action == USER_ACTION_ADD) {
          // AddUser
          BackendRequest request =  getBasicRequest(bsess, bargs, "AddUser");
          for (Iterator iter = datalist.iterator(); iter.hasNext(); ) {
              User u = (User)iter.next();
              
              Element root = request.getElement();

              Element element 
                = DOMHelper.createElement(root, "Payload/User");
              DOMHelper.setElementValue(element, 
                                        WL_XML_USER_FIRSTNAME, 
                                        u.getFirstName());
              DOMHelper.setElementValue(element, 
                                        WL_XML_USER_LASTNAME, 
                                        u.getLastName());
              // The role is always written as "Provider", whatever the User object holds.
              DOMHelper.setElementValue(element, 
                                        WL_XML_USER_ROLENAME, 
                                        "Provider");
              DOMHelper.setElementValue(element, 
                                        WL_XML_USER_PASSWORD, 
                                        u.getPassword());
              DOMHelper.setElementValue(element, 
                                        WL_XML_USER_USERNAME, 
                                        u.getUserName());

              // Add writes all five fields unconditionally and includes the password. Modify,
              // below, never writes a password.
              setUserNumberValues(element, u);
          }
          
          // Replace URL with new servlet location
          request.setUrl(PKUtils.makeUrl(Configuration.BackendUrl.getValue(),
                                         "servlet/" 
                                         + "com.peltero.custom.wuser.UserServlet"));
    
          return request;
      } else if (args.action == USER_ACTION_MODIFY) {
          // ModifyUser
          BackendRequest request =  getBasicRequest(bsess, bargs, "ModifyUser");
          
          // Modify accepts exactly one user. Zero or two users throw
          // PelteRoIllegalArgumentException before any payload is built.
          if (datalist.size() != 1)
              throw new PelteRoIllegalArgumentException(
                  "ModifyUser datalist must contain exactly one User.");
          for (Iterator i = datalist.iterator(); i.hasNext(); ) {
              User u = (User)i.next();
              
              Element root = request.getElement();
              Element element 
                = DOMHelper.createElement(root, "Payload/User");
              DOMHelper.setElementValue(element, 
                                        WL_XML_USER_ROLENAME,
                                        "Provider");
              // On modify, a field is written only when it is non-null. A User with only a last
              // name set therefore sends RoleName and LastName, plus any OldUserName and user
              // numbers.
              if (u.getFirstName() != null) {
                  DOMHelper.setElementValue(element, 
                                            WL_XML_USER_FIRSTNAME, 
                                            u.getFirstName());
              }
              if (u.getLastName() != null) {
                  DOMHelper.setElementValue(element, 
                                            WL_XML_USER_LASTNAME, 
                                            u.getLastName());
              }
              if (u.getUserName() != null) {
                  DOMHelper.setElementValue(element, 
                                            WL_XML_USER_USERNAME, 
                                            u.getUserName());
              }

              // The previous username comes from the args, not the User object. It is added only
              // when the caller supplied one.
              if (args.oldUsername != null) {
                  DOMHelper.setElementValue(element, 
                                            WL_XML_USER_OLDUNAME,
                                            args.oldUsername);
              }
              setUserNumberValues(element, u);
          }
          
          // Replace URL with new servlet location
          request.setUrl(PKUtils.makeUrl(Configuration.BackendUrl.getValue(),
                                         "servlet/" 
                                          + "com.peltero.custom.wuser.UserServlet"));
          return request;
      } else {
          // This is the unchecked java.lang.IllegalArgumentException, not the PelteRo variant used
          // for the size check above.
          throw new IllegalArgumentException("Bad action: " + args.action);
      }
  }
  
  /**
   * A null or empty number list writes nothing. Otherwise one UserNumbers element is created. Each
   * number with a non-null value adds a UserNumber child holding Code, Value and, when one is
   * found, Auth.
   */
  private void setUserNumberValues(Element root, User u) 
    throws PelteRoException
  {
      List userNumbers = u.getAllUserNumbers();
      if (null == userNumbers || userNumbers.isEmpty()) return;

      // The container is created before any value is checked. If every number has a null value, an
      // empty UserNumbers element is still written.
      Element numbersElement = DOMHelper.createElement(root, "UserNumbers");
      for (Iterator i = userNumbers.iterator(); i.hasNext();) {
          Personnel.UserNumber userNumber = (Personnel.UserNumber)i.next();
          // Numbers without a value are dropped. Two numbers with one null value yield a single
          // UserNumber child.
          if (null == userNumber.getValue()) {
              continue;
          }
          
          Element element = DOMHelper.createElement(numbersElement, 
                                        "UserNumber");
          DOMHelper.setElementValue(element,
                                    "Code",
                                    userNumber.getCode());
          DOMHelper.setElementValue(element,
                                    "Value",
                                    userNumber.getValue());

          // The Auth element is written only when the code maps to a non-null auth string.
          String auth = Personnel.getAuthForCode(userNumber.getCode());
          if (null != auth) {
              DOMHelper.setElementValue(
                  element,
                  "Auth", auth);
          }
      }
  }

  public void validateResponse(BackendSession bsess,
                               BackendRequest request,
                               BackendResponse response,
                               BackendArgs args)
     throws PelteRoException
  {
      // Validation goes to the shared validator instance with the session log and a fixed 0L
      // argument.
      CernerXmlStatusValidator.getInstance().validate(bsess.getLog(), 
                                                     request, 
                                                     response, 
                                                     0L);
    
  }
}
