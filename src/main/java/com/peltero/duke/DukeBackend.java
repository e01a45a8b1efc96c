/*
 * Sets up a Wellogic-derived backend by registering the handler for each data kind once, and turns
 * the text keys of synced objects into numeric ids. mapMnemonicsToIds picks the key with
 * mnemonicToRemap, scopes it with remapType and asks the global UniqueIdGenerator for an id.
 * Accounts also get their patient number mapped in the patient namespace. addListWithIdMap writes
 * one value per list element into a request's DOM element, and updateNplStatus submits a single
 * patient-list change. The oneTimeInitialized flag and the cached Class fields are static, so
 * every instance shares them.
 */
package com.peltero.duke;

import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.DefaultBackend;
import com.peltero.backenddatahandler.DefaultBackendArgs;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.backenddatahandler.xml.XmlSetPasswordHandler;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.codigent.CodigentProblemHandler;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.Comment;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.EventSet;
import com.peltero.datamodel.Npl;
import com.peltero.datamodel.NplList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.SastClinicalEvent;
import com.peltero.datamodel.SyncMark;
import com.peltero.datamodel.User;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.wellogic.WellogicBackend;
import com.peltero.wellogic.WellogicUserHandler;
import com.peltero.xmltranslator.DOMHelper;

import java.util.Iterator;

import org.w3c.dom.Element;

public class DukeBackend extends WellogicBackend {
  /**
   * Runs the static handler setup and only then sets both definition caching flags on
   * DefaultBackend. The first setup clears these flags near its end, so the constructor turns them
   * back on, and they are true after every construction.
   */
  public DukeBackend() throws PelteRoException {
    oneTimeInitialize();
    DefaultBackend.cachePanelComponentDefId = true;
    DefaultBackend.cachePanelComponentDefDetail = true;
  }
  
  /**
   * Being synchronized and guarded by oneTimeInitialized, the handler table is built by one caller
   * only, and later calls return at once. If any registration or the settings check throws, the
   * flag stays false and the next construction retries the whole setup.
   */
  private static synchronized void oneTimeInitialize() throws PelteRoException
  {
    if(!oneTimeInitialized) {
      // Each registration pairs a HandlerKey with an integer and a handler instance. All of them,
      // including the cachingHandlers declarations, come before endHandlerSetup.
      DefaultBackend.handler(DefaultBackend.STATUS, 1, new DukeStatusHandler());
      DefaultBackend.handler(DefaultBackend.SETPASSWORD, 1, new XmlSetPasswordHandler());
      DefaultBackend.handler(DefaultBackend.USER, 3, new WellogicUserHandler());
      DefaultBackend.handler(DefaultBackend.REFERENCE_DATA_SET, 3,
      new DukeReferenceDataSetHandler());
      DefaultBackend.handler(DefaultBackend.PERSONNEL, 3,
      new DukePersonnelHandler());
      DefaultBackend.handler(DefaultBackend.POSITION, 3,
      new DukePositionHandler());
      DefaultBackend.handler(DefaultBackend.ACCOUNT, 6, new DukeAccountHandler());
      DefaultBackend.handler(DefaultBackend.PATIENT, 3, new DukePatientHandler());
      
      // Declares two caching relationships, PATIENT with ACCOUNT and PANEL_DEFINITION with
      // COMPONENT_DEFINITION. Both are declared before the component and panel definition handlers
      // are registered.
      DefaultBackend.cachingHandlers(DefaultBackend.PATIENT, 1, new DefaultBackend.HandlerKey[] {DefaultBackend.ACCOUNT});
      DefaultBackend.cachingHandlers(DefaultBackend.PANEL_DEFINITION, 3, new DefaultBackend.HandlerKey[] {DefaultBackend.COMPONENT_DEFINITION});
      DefaultBackend.handler(DefaultBackend.COMPONENT, 3, new DukeComponentHandler());
      DefaultBackend.handler(DefaultBackend.PANEL_DEFINITION, 3, new DukePanelDefinitionHandler());
      DefaultBackend.handler(DefaultBackend.RESULT, 3, new DukeResultHandler());
      DefaultBackend.handler(DefaultBackend.RESULT_DEFINITION, 3, new DukeResultDefinitionHandler());
      DefaultBackend.handler(DefaultBackend.PROBLEM, 7, new CodigentProblemHandler());
      DefaultBackend.endHandlerSetup();
      // Both caching flags are reset here after setup, and the constructor sets them to true again
      // once this method returns.
      DefaultBackend.cachePanelComponentDefDetail = false;
      DefaultBackend.cachePanelComponentDefId = false;
      // Runs after all handlers are registered. If it throws, oneTimeInitialized is never set.
      Wellogic.checkRequiredSettings();
      oneTimeInitialized = true;
    }
  }

  private static boolean oneTimeInitialized = false;

  
  /**
   * Returns false, which turns the account relationship declaration bypass off for this backend.
   */
  protected boolean useAccountRelationshipDeclarationBypass()  {
      return false;
  }
     
  /**
   * Replaces pk's id in place with an id derived from its text key. For example, a Patient with
   * patient number P is mapped under ".Patient" and P, and the result is stored with setId. Types
   * outside the remap set are left untouched, while a supported type whose key is null throws. An
   * Account also has its patient number mapped under ".Patient", so its patient id equals the id
   * that a Patient with the same number receives.
   */
  static public void mapMnemonicsToIds(Log log, PKSyncObject pk) throws PelteRoException
  {
      if(isMnemonicRemapNecessary(pk)) {
          String mnemonic = mnemonicToRemap(pk);
          if (mnemonic == null) {
             throw new PelteRoException("No mnemonic found to remap in: " + pk);
          }
          long id = UniqueIdGenerator.getGlobalInstance().mapToId(log, remapType(pk), mnemonic);
          pk.setId(id);
          if (pk instanceof Account) {
              Account acct = (Account)pk;
              // The new Patient() is used only to obtain the ".Patient" namespace key.
              long patId = UniqueIdGenerator.getGlobalInstance().mapToId(log, remapType(new Patient()), acct.getPatientNumber());
              acct.setPatientId(patId);
          }
      }
  }
  
  /**
   * Lists the twelve types whose ids come from mnemonics. It must stay in step with
   * mnemonicToRemap: a type listed here but missing there throws "Not sure how to remap".
   */
  private static boolean isMnemonicRemapNecessary(PKSyncObject o){
      if (o instanceof Account ||
          o instanceof PanelDefinition ||
          o instanceof ComponentDefinition ||
          o instanceof Component ||
          o instanceof Comment ||
          o instanceof Position ||
          o instanceof Patient ||
          o instanceof ReferenceDataValue ||
          o instanceof DynamicProperty ||
          o instanceof EventSet ||
          o instanceof SyncMark || 
          o instanceof SastClinicalEvent) {
          return true;
      } else {
          return false;
      }
  }
  
  private static String mnemonicToRemap(PKSyncObject o) throws PelteRoException
  {
      // Picks the field that serves as each type's key and tests the types in this order. Because
      // instanceof also matches subclasses, an object that is a subtype of an earlier-tested class
      // takes that branch. A null field comes back as null, which mapMnemonicsToIds rejects.
      if (o instanceof ReferenceDataValue)
          return ((ReferenceDataValue)o).getMnemonic();
      else if (o instanceof DynamicProperty)
          return ((DynamicProperty)o).getMeaning();
      else if (o instanceof Position)
          return ((Position)o).getName();
      else if (o instanceof Patient)
          return ((Patient)o).getPatientNumber();
      else if (o instanceof PanelDefinition)
          return ((PanelDefinition)o).getDefinitionCode();
      else if (o instanceof ComponentDefinition)
          return ((ComponentDefinition)o).getDefinitionCode();
      else if (o instanceof Component)
          return ((Component)o).getEventNumber();
      else if (o instanceof Comment)
          return ((Comment)o).getSyncKey();
      else if (o instanceof Account)
          return ((Account)o).getVisitNumber();
      else if (o instanceof EventSet)
          return ((EventSet)o).getDefinitionCode();
      else if (o instanceof SyncMark)
          return ((SyncMark)o).getPatientNumber();
      else if (o instanceof SastClinicalEvent)
          return ((SastClinicalEvent)o).getEventNumber();
      else
          throw new PelteRoException("Not sure how to remap: " + (o.getClass()));
  }
  
  /**
   * Returns the class name from its last dot onward, with the dot kept. For example,
   * "com.peltero.datamodel.Patient" becomes ".Patient". DynamicProperty shares the
   * ".ReferenceDataValue" key and SyncMark shares ".Patient", so equal mnemonics map into the same
   * namespace.
   */
  public static String remapType(PKSyncObject pk)
  {
      String name = pk.getClass().getName();
      if (pk instanceof DynamicProperty || pk instanceof ReferenceDataValue) {
          // The class is resolved by name on the first call and kept in referenceDataValueClass
          // for later calls. The same holds for patientClass below.
          name = (referenceDataValueClass == null ? (referenceDataValueClass = classForName("com.peltero.datamodel.ReferenceDataValue")) : referenceDataValueClass).getName();
      } else if (pk instanceof SyncMark) {
          name = (patientClass == null ? (patientClass = classForName("com.peltero.datamodel.Patient")) : patientClass).getName();
      }
      return name.substring(name.lastIndexOf('.'));
  }
  
  /**
   * Lazily filled caches for remapType; each is null until it is first used.
   */
  static Class referenceDataValueClass;
  static Class patientClass;
  
  /**
   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so callers
   * need no throws clause and can use this inside expressions.
   */
  static Class classForName(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }
  
  /**
   * Supplies the string written into the request for one list element. It may throw
   * PelteRoInvalidIdException, which addListWithIdMap handles according to the
   * ErrorBehavior.
   */
  public static interface ValueFinder {
      String getValue(PKSyncObject o) throws PelteRoException;
  }
  
 /**
  * Writes each element's value at domPath in the request element. Only
  * PelteRoInvalidIdException is handled: LOG_AND_CONTINUE logs and skips, CONTINUE skips
  * silently, LOG_AND_THROW logs and rethrows, and any other behavior rethrows without logging.
  */
 public static void addListWithIdMap(BackendRequest request, BackendSession bsess, PKList list, String transName,
            String domPath, XmlHandler.ErrorBehavior behavior, ValueFinder valFinder, final XmlHandler handler )
             throws PelteRoException
    {
        // idx is 1-based because it is incremented before the value lookup, so a failure on the
        // first element is logged as index 1.
        int idx = 0;
        Element element = request.getElement();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            final PKSyncObject syncobj = (PKSyncObject) iter.next();
            idx++;
            try {
                // Only PelteRoInvalidIdException is caught. Any other PelteRoException from
                // getValue propagates at once, and values already written for earlier elements
                // stay in the element.
                DOMHelper.setElementValue(element, domPath, true, valFinder.getValue(syncobj));
            }
            catch (PelteRoInvalidIdException pE) {
                if (behavior == handler.LOG_AND_CONTINUE || behavior == handler.LOG_AND_THROW) {
                    bsess.getLog().error(pE, "get list for " + handler.getBaseName() + " using " + transName, "id was zero at index "
                            + idx);
                }
                if (behavior == handler.LOG_AND_CONTINUE || behavior == handler.CONTINUE) {
                    continue;
                }
                throw pE;
            }
  }
}

    /**
     * Only an Npl of type Npl.NPL_TYPE is submitted; any other type just opens and closes the
     * trace entry. The Npl with the same id in the session user's list receives the caller's
     * needsSync flag. After that, a one-element NplList is sent through a fresh SubmitNplList
     * handler with args built for the current user.
     */
    public void updateNplStatus(User currentUser, Npl npl, SemanticStack ss) throws PelteRoException 
    {
        SemanticStack ssp = ss.start("updateNplStatus " + npl);
        if (npl.getType() == Npl.NPL_TYPE) {
            SubmitNplList hand = new SubmitNplList();
            NplList nList = new NplList();
            nList.add(npl);
            Npl npl1 = ((Npl)session.getUser().getNplList().getObjectById(npl.getId()));
            npl1.setNeedsSync(npl.getNeedsSync());
            System.out.println("Updated the user's List "+ npl1 );
            DefaultBackendArgs args = (DefaultBackendArgs)createArgs(hand,DefaultBackendArgs.class,currentUser, null);
            performActionUsingHandler(currentUser, args, nList, hand, ss);
        }       
        ssp.end();

    }
    /**
     * Supplies the Duke blackboard, whose user chains add an apply-business-logic precondition to
     * data fetching.
     */
    public BlackBoard createBlackBoard( SyncSession session) throws PelteRoException
    {

        return new DukeBlackBoard( session);
    }

}
