package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerHandler;
import com.peltero.datamodel.PKClinicalEventSetDefinition;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.utils.Logic;

import java.util.Iterator;

/**
 * Base for lab definition handlers that read one code set. Subclasses decide through addCode how
 * each value becomes an entry. Unlike WellogicCodeSetAsSetDefinitionHandler, the detail path adds
 * no root and sets no parent ids.
 */
public abstract class WellogicLabDefinitionHandler
    extends CernerHandler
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
  public WellogicLabDefinitionHandler(String unadornedName,
                                      Class listClass,
                                      int codeSetId)
      throws PelteRoException {
    // 5000 is the default chunking size.
    super(unadornedName, 5000, listClass);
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
    BackendRequest request = getBasicRequest(bsess,
                                             args,
                                             "ReadPelteRoCodeSetsKey");

    // The code set number is used to replace a placeholder in the xml file
    // describing the payload to send.
    request.setPathValue("Payload/CodeSetNumbers/CodeSetNumber", codeSetId);
    return request;
  }

  /**
   * Creates a DetailRequest for the code sets with the given ids.
   *
   * @param bsess the BackendSession
   * @param args the BackendArgs
   * @param idlist the PKList from the original id request
   * @param iterobj the iteration object if a chunking iterator is being used
   * @param ss the SemanticStack
   * @throws PelteRoException if an error occurs
   * @return A BackendRequest object
   */
  public BackendRequest createDetailRequest(BackendSession bsess,
                                            BackendArgs args,
                                            PKList idlist,
                                            Object iterobj,
                                            SemanticStack ss)
      throws PelteRoException {
    BackendRequest request = getBasicRequest(bsess,
                                             args,
                                             "ReadPelteRoCodeSets");
    // Code set numbers come from the ids of the id-request result, not from codeSetId. The id
    // request yields a root whose id is the code set's id.
    Iterator iter = idlist.iterator();
    while (iter.hasNext()) {
      PKSyncObject syncobj = (PKSyncObject)iter.next();
      long id = syncobj.getId();
      request.setPathValue("Payload/CodeSetNumbers/CodeSetNumber", Long.toString(id));
    }

    return request;
  }

  /**
   * Translates the code set response into the definition list.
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
    // The response must hold exactly one code set, otherwise the assertion fails.
    Logic.assertTrue(refList.size() == 1);
    ReferenceDataSet codeSet = (ReferenceDataSet)refList.iterator().next();

    // The id request yields only the root. Its id is sent back as the code set number in
    // createDetailRequest.
    if (args.isIdRequest()) {
      createRootInternal((PKSyncObjectList)pklist, codeSet);
    }
    else {
      addCodeSetAsSetDefinition((PKSyncObjectList)pklist, codeSet);
    }
  }

  /**
   * Every entry is stamped with the code set's sync key. Every entry in the list must be a
   * PKClinicalEventSetDefinition, or the cast fails.
   */
  private void addCodeSetAsSetDefinition(PKSyncObjectList list,
                                         ReferenceDataSet codeSet)
      throws PelteRoException {
    String rootKey = codeSet.getSyncKey();
    Iterator codes    = codeSet.getReferenceDataValueList().iterator();

    while (codes.hasNext()) {
      ReferenceDataValue rdv = (ReferenceDataValue)codes.next();
      addCode(list, rdv);
    }

    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      PKClinicalEventSetDefinition code = (PKClinicalEventSetDefinition)iter.next();
      code.setSyncKey(rootKey);
    }
  }

  /**
   * Called once per value of the code set. Implementations may add a new entry or merge into an
   * existing one.
   */
  protected abstract void addCode(PKSyncObjectList list,
                                  ReferenceDataValue rdv)
      throws PelteRoException;

  /**
   * The root takes the code set's name, id and sync key, and is marked with abbreviated name
   * "PKROOT". No parent id is set.
   */
  private long createRootInternal(PKSyncObjectList list,
                                  ReferenceDataSet codeSet)
      throws PelteRoException {
    PKClinicalEventSetDefinition root = (PKClinicalEventSetDefinition)list.generateSyncObject();
    long rootId = codeSet.getId();
    String rootKey = codeSet.getSyncKey();
    root.setName(codeSet.getName());
    root.setId(rootId);
    root.setSyncKey(rootKey);
    root.setAbbrevName("PKROOT");
    list.add(root);
    return rootId;
  }
}
