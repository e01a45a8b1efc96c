package com.peltero.storage;

import com.peltero.accessmodel.ComponentDefinitionAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.syncengine.BEClassHandler;
import com.peltero.syncengine.BEComponentDefinitionHandler;
import com.peltero.syncengine.BELists;

import java.util.Iterator;

/**
 * Component definition access. Definitions are always fetched from the backend, then assembled
 * against persistent data.
 */
public class DefComponentDefinitionAccess extends DefAccessBase
  implements ComponentDefinitionAccess
{
  ///////////////////////////////////////////////////////////////////////////////
  //   @param session The session through which the client can get the user
  ///////////////////////////////////////////////////////////////////////////////
  public DefComponentDefinitionAccess(Session session)
  {
    super(session);
  }

  public ComponentDefinition findComponentDefinitionByName(
    String componentName)
    throws PelteRoException
  {
    // Always returns null.
    return null;
  }

  public ComponentDefinition findComponentDefinitionById(long longId)
    throws PelteRoException
  {
    // Only the id is set on this probe. It serves just to select a match by id.
    ComponentDefinition idobj = new ComponentDefinition();
    idobj.setId(longId);
    ComponentDefinitionList ids = new ComponentDefinitionList();
    ids.add(idobj);

    // Passing null for ss makes the callee create its own SemanticStack.
    ComponentDefinitionList list = findComponentDefinitionByIds(ids,null);

    ComponentDefinition found = null;
    if (list.size() > 0)
    {
      found = list.getComponentDefinitionById(longId);
    }
    return found;
  }

  /**
   * Queries the backend for every definition on each call. Nothing is cached here.
   */
  private ComponentDefinitionList getBackendPopulatedList(SemanticStack ss)
    throws PelteRoException
  {
    BEData beData = BERepository.getInstance().createBEData(session);
    User user = session.getUser();
    ComponentDefinitionList ids = beData.getComponentDefinitionIdList(user, ss);
    ComponentDefinitionList alllist = beData.getComponentDefinitionList(user,ids,ss);

    return alllist;
  }

  // Adds to dest each object of src whose id appears in ids.
  private static PKList fillListUsingIds(PKList dest, PKList src, PKList ids)
    throws PelteRoException
  {
    // dest follows the order of ids. Ids with no match in src are skipped, and a duplicate id adds
    // the same object twice.
    for (Iterator iter = ids.iterator(); iter.hasNext(); )
    {
      PKSyncObject idobj = (PKSyncObject) iter.next();
      PKSyncObject obj = src.getObjectById(idobj.getId());

      if (obj != null)
      {
        dest.add(obj);
      }
    }
    return dest;
  }

  ///////////////////////////////////////////////////////////////////////////////
  /**
   * This is the public method for retrieving a list of Component Definitions
   * for the specified Component Definition objects.
   *
   * @param      ids The ComponentDefinitionList containing the id's of the Component
   * definitions to be retrieved.
   * @param      ss The SemanticStack used for tracing; a new one is created if null.
   * @return     ComponentDefinitionList containing the Component Definitions
   * that were requested.
   */
  ///////////////////////////////////////////////////////////////////////////////
  public ComponentDefinitionList findComponentDefinitionByIds(ComponentDefinitionList ids, SemanticStack ss)
    throws PelteRoException
  {
    /* add this module and methods to SemanticStack */
	if (ss == null)
	{
	    // Fallback stack, so tracing works for callers that pass null.
	    ss = new SemanticStack(null,"ComponentDefinitionAccess");
	
	}
    SemanticStack ssp = ss.start("getComponentDefinitionById"); 
    ///// ***** use this stack call for execution tracing of this method.
    
	
    ComponentDefinitionList assembledList = null;
    Transaction trans = null;

    User user = session.getUser();

    try
    {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();

      BERepository.getInstance().createBEData(session);

      PKLists assembled = new PKLists("PERSISTENT");

      BELists belists = new BELists(log, user);
      PKLists cernerlists = new PKLists("CERNER");
      PKLists pklists = new PKLists("PERSISTENT");

      ComponentDefinitionList all_compdefs = getBackendPopulatedList(ss);
      ComponentDefinitionList be_compdefs = new ComponentDefinitionList();
      // be_compdefs holds only the requested definitions the backend actually has.
      fillListUsingIds(be_compdefs, all_compdefs, ids);

      // No matching definitions; nothing to assemble
      if (be_compdefs.size() == 0)
      {
        // Returning here still runs the finally. The transaction is aborted, since trans is still
        // set, and ssp is ended.
        return be_compdefs;
      }

      cernerlists.insertList(be_compdefs);
      belists.insertLists(pklists, "PERSISTENT");
      belists.insertLists(cernerlists, "CERNER");

      BEClassHandler assembler = new BEComponentDefinitionHandler();
      // The assembler gets the caller's ids, not be_compdefs.
      assembledList =
        (ComponentDefinitionList) assembler.assembleList(trans, session,
        belists, assembled, ids, ss);

      assembled.insertList(assembledList);


      trans.end();
      trans = null;
    }
    finally
    {
      // The finally also ends ssp, so the trace closes on every exit, including early returns and
      // exceptions.
      if (null != trans)
      {
       trans.abort();
      }

      /* add this module and methods to SemanticStack */
	  ssp.end();
  	
    }

    return assembledList;

  }

  /**
   * Backend only: no transaction and no persistent assembly. ss is passed through unchanged, even
   * when null.
   */
  public ComponentDefinitionList findComponentDefinitionsAll(SemanticStack ss)
    throws PelteRoException
  {
      session.getLog().debugln(Log.STORAGE,5,"getting component defs from backend...");
      BEData beData = BERepository.getInstance().createBEData(session);
      ComponentDefinitionList idList = beData.getComponentDefinitionIdList(session.getUser(), ss);

      ComponentDefinitionList beComponentDefinitionList = beData.getComponentDefinitionList(session.getUser(),
        idList, ss);
      session.getLog().debugln(Log.STORAGE,5,"---- beComponentDefinitionList: " +beComponentDefinitionList);
      return( beComponentDefinitionList);
  }
}
