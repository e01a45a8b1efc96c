package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.SetDefinition;
import com.peltero.datamodel.SetDefinitionList;

import java.util.Iterator;

/**
 * Base for handlers that expose one code set as a list of SetDefinitions under a single "PKROOT"
 * entry. Subclasses choose the code set by id, can filter values through shouldAdd and can replace
 * root creation through createRoot.
 */
public abstract class WellogicCodeSetAsSetDefinitionHandler
    extends WellogicHandler
    implements BackendIdHandler, BackendDetailHandler {

  // The code set number
  private int codeSetId;

  /**
   * Constructs an instance of this base class.
   *
   * @param unadornedName The unadorned SyncObject name
   * @param listClass The class to use for the PKList
   * @param codeSetId The code set id
   * @throws PelteRoException if a construction error occurs
   */
  public WellogicCodeSetAsSetDefinitionHandler(String unadornedName,
                                               Class listClass,
                                               int codeSetId)
      throws PelteRoException {
    // 500 is the default chunking size passed up to XmlHandler.
    super(unadornedName, 500, listClass);
    this.codeSetId = codeSetId;
  }

  /**
   * Creates the key request for the code set of this handler.
   *
   * @param bsess the BackendSession
   * @param args the BackendArgs
   * @param iterobj the iteration object if a chunking iterator is being used
   * @throws PelteRoException if an error occurs
   * @return A BackendRequest object
   */
  public BackendRequest createIdRequest(BackendSession bsess,
                                        BackendArgs args,
                                        Object iterobj)
      throws PelteRoException {
    // The id and detail requests carry the same code set number and differ only in request name.
    BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoCodeSetsKey");

    // The code set number is used to replace a placeholder in the xml file
    // describing the payload to send.
    request.setPathValue("Payload/CodeSetNumbers/CodeSetNumber", codeSetId);
    return request;
  }

  /**
   * Creates a DetailRequest for retrieving the code set of this handler.
   *
   * @param bsess the BackendSession
   * @param args the BackendArgs
   * @param idlist the PKList from the original id request
   * @param iterobj the iteration object if a chunking iterator is being used
   * @param ss the SemanticStack
   * @throws PelteRoException if an error occurs
   * @return A BackendRequest object
   */
  public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist,
                                            Object iterobj, SemanticStack ss)
      throws PelteRoException {

    BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoCodeSets");
    // The code set number is used to replace a placeholder in the xml file
    // describing the payload to send.
    request.setPathValue("Payload/CodeSetNumbers/CodeSetNumber", codeSetId);
    return request;
  }

  /**
   * Translates the code set response into SetDefinitions.
   *
   * @param bsess the BackendSession
   * @param request the BackendRequest
   * @param response the BackendResponse
   * @param pklist the empty PKList to populate
   * @param args the BackendArgs
   * @param iterobj the iteration object if a chunking iterator is being used
   * @throws PelteRoException if an error occurs
   */
  public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
                        PKList pklist, BackendArgs args, Object iterobj)
      throws PelteRoException {

    //XML -> Object Translation
    ReferenceDataSetList refList = new ReferenceDataSetList();
    defaultTranslator(bsess, request, response, "CodeSet.xml", refList, true);
    // The response is looked up by this handler's code set number, so other code sets in the same
    // response are ignored.
    ReferenceDataSet codeSet = refList.getReferenceDataSetById(codeSetId);

    // An id request yields only the root entry, built from the code set's own id. Only the detail
    // path goes through createRoot.
    if (args.isIdRequest()) {
      createRootInternal((SetDefinitionList)pklist, codeSet);
    }
    else {
      addCodeSetAsSetDefinition((SetDefinitionList)pklist, codeSet);
    }
  }

  /**
   * Adds one SetDefinition per accepted value, then the root. It then stamps every entry, root
   * included, with the code set's sync key and points each non-root entry at the root. For
   * example, with root id 1 and values 10 and 20, both values get parent 1 and the root keeps
   * parent 0. A value whose id equals the root id also keeps no parent.
   */
  private void addCodeSetAsSetDefinition(SetDefinitionList list, ReferenceDataSet codeSet)
      throws PelteRoException {
    String rootKey = codeSet.getSyncKey();
    Iterator codes    = codeSet.getReferenceDataValueList().iterator();

    while (codes.hasNext()) {
      ReferenceDataValue rdv = (ReferenceDataValue)codes.next();
      if (shouldAdd(rdv)) {
        SetDefinition code = (SetDefinition)list.generateSyncObject();
        code.setId(rdv.getId());
        code.setLabel(rdv.getName());
        // The abbreviated name goes into meaning, the same field that marks the root as "PKROOT".
        code.setMeaning(rdv.getAbbrevName());
        list.add(code);
      }
    }

    // Create PKROOT with parent Id 0 and set all list items to have that as parent
    long rootId = createRoot(list, codeSet);
    // This loop runs after createRoot, so it also covers the root that createRoot just added.
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      SetDefinition code = (SetDefinition)iter.next();
      code.setSyncKey(rootKey);
      // A root id of 0 means no parent; the root itself gets no parent either
      if (rootId != 0 && rootId != code.getId()) {
        code.setParentId(rootId);
      }
    }
  }

  /**
   * Overwrites the code set's id with 1, so the detail root always has id 1 whatever the code set
   * number. Overrides that return 0 turn off parent linking in addCodeSetAsSetDefinition.
   */
  protected long createRoot(SetDefinitionList list, ReferenceDataSet codeSet) throws PelteRoException {
    codeSet.setId(1);
    return createRootInternal(list, codeSet);
  }

  /**
   * The root takes the code set's name, id and sync key, and has parent 0.
   */
  private long createRootInternal(SetDefinitionList list, ReferenceDataSet codeSet) throws PelteRoException {
    SetDefinition root = (SetDefinition)list.generateSyncObject();
    long rootId        = codeSet.getId();
    String rootKey     = codeSet.getSyncKey();
    root.setLabel(codeSet.getName());
    root.setId(rootId);
    root.setParentId(0);
    root.setSyncKey(rootKey);
    root.setMeaning("PKROOT");
    list.add(root);
    return rootId;
  }

  /**
   * Hook for filtering values; the base accepts every value.
   */
  protected boolean shouldAdd(ReferenceDataValue rdv) throws PelteRoException {
    return true;
  }
}
