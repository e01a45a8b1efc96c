package com.peltero.storage;

import com.peltero.accessmodel.ComponentAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PComponentClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.syncengine.BEComponentHandler;
import com.peltero.syncengine.BELists;

///////////////////////////////////////////////////////////////////////////////
//  Component Data Access class.<br>
///////////////////////////////////////////////////////////////////////////////
public class DefComponentAccess
  extends
    DefAccessBase
  implements
    ComponentAccess
{
  ///////////////////////////////////////////////////////////////////////////////
  //  @param session The session through which the client can get the user
  ///////////////////////////////////////////////////////////////////////////////
  public DefComponentAccess(Session session)
  {
    super(session);
  }

  ///////////////////////////////////////////////////////////////////////////////
  //  Lookup by name is not implemented here; always returns null.
  ///////////////////////////////////////////////////////////////////////////////
  public Component findComponentByName(String componentName)
    throws  PelteRoException
  {
    return null;
  }

  ///////////////////////////////////////////////////////////////////////////////
  //  Lookup by id is not implemented here; always returns null.
  ///////////////////////////////////////////////////////////////////////////////
  public Component findComponentById(long componentId)
    throws  PelteRoException
  {
    return null;
  }

  ///////////////////////////////////////////////////////////////////////////////
  //  Lookup by user is not implemented here; always returns null.
  ///////////////////////////////////////////////////////////////////////////////
  public ComponentList findComponentsByUser(PKPersonnel user)
    throws  PelteRoException
  {
    return null;
  }

  ///////////////////////////////////////////////////////////////////////////////
  //  Lookup by position is not implemented here; always returns null.
  ///////////////////////////////////////////////////////////////////////////////
  public ComponentList findComponentsByPosition(Position role)
    throws  PelteRoException
  {
    return null;
  }

  /**
   * Always returns null, so callers must handle a null list.
   */
  public ComponentList findComponentsByInstitution(Institution inst)
    throws  PelteRoException
  {
    return null;
  }

  /**
   * Always returns null, so callers must handle a null list.
   */
  public ComponentList findComponentsAll()
    throws  PelteRoException
  {
    return null;
  }

  ///////////////////////////////////////////////////////////////////////////////
  //  Gets the component ids for the patients from the backend; when fully
  //  populated is requested, the components are assembled from backend and
  //  persistent data.
  ///////////////////////////////////////////////////////////////////////////////
  public ComponentList findComponentListForPatients(PatientList pl,
                                                    boolean fullyPopulated,
                                                    SemanticStack ss)
    throws  PelteRoException
  {
    // The backend is created lazily and stored on the session, so later calls in the same session
    // reuse it. The cast requires createBackend to return a BEData.
    Backend backend = session.getBEData();
    if (backend == null)
    {
      backend = BERepository.getInstance().createBackend(session);
      session.setBEData((BEData) backend);
    }
    User user = session.getUser();

    ComponentList importantList = new ComponentList();
    // The same importantList instance is passed to both backend calls. Anything the first call
    // adds to it reaches the second.
    ComponentList comp_ids = backend.getComponentIdList(user, pl,
      importantList, ss);

    if(!fullyPopulated)
    {
      // The ids-only path never opens a transaction.
      return comp_ids;
    }
    else
    {
      Transaction trans = null;

      try
      {
        ComponentList be_comps =
          backend.getComponentList(user, pl, comp_ids,
                                   importantList, ss);

        // The transaction starts only after the backend fetch, so the backend call is not made
        // inside it.
        trans = TransactionPool.getInstance().getTransaction();
        trans.start();

        DefComponentDefinitionAccess compdefaccess =
          new DefComponentDefinitionAccess(session);
        ComponentDefinitionList compdeflist =
          compdefaccess.findComponentDefinitionsAll(ss);

        PComponentClient compClient = new PComponentClient();
        // Throws NullPointerException if the session has no user.
        ComponentList lo_comps =
          compClient.getByUser(trans, user.getId());

        PKLists assembled = new PKLists("PERSISTENT");

        BELists belists = new BELists(log, user);
        PKLists pklists = new PKLists("PERSISTENT");
        // The backend components go under CERNER, and the user's stored components go under
        // PERSISTENT.
        PKLists cernerlists = new PKLists("CERNER");
        cernerlists.insertList(be_comps);
        // pklists is the same object in both PERSISTENT calls. The second call happens after
        // lo_comps is added to it.
        belists.insertLists(pklists, "PERSISTENT");
        pklists.insertList(lo_comps);
        belists.insertLists(pklists, "PERSISTENT");
        belists.insertLists(cernerlists, "CERNER");

        // The handler sees the stored components, all component definitions and the requested
        // patients.
        assembled.insertList(lo_comps);
        assembled.insertList(compdeflist);
        assembled.insertList(pl);


        BEComponentHandler compHandler = new BEComponentHandler();
        // comp_ids is both the handler's input and, after this, its result.
        comp_ids =
          (ComponentList) compHandler.assembleList(trans, session, belists,
                                                   assembled,
                                                   comp_ids, ss);

        ComponentList comps = comp_ids;

        trans.end();
        trans = null;

        return comps;
      }
      finally
      {
        // trans is ended and cleared on success. It is aborted here only when assembly fails.
        if (null != trans)
        {
          trans.abort();
        }
      }

    }
  }

  public ComponentList findComponentListForPatient(
                            Patient pat,
                            boolean fullyPopulated,
                            SemanticStack ss)
    throws  PelteRoException
  {
    PatientList plist = new PatientList();
    plist.add(pat);
    // Wraps the single patient in a list. A null pat is added as-is.
    return( findComponentListForPatients(plist, fullyPopulated, ss) );
  }

  ///////////////////////////////////////////////////////////////////////////////
  //  Not implemented here; does nothing.
  ///////////////////////////////////////////////////////////////////////////////
  public void saveComponent(Component newComp)
    throws  PelteRoException
  {
  }

  ///////////////////////////////////////////////////////////////////////////////
  //  Not implemented here; does nothing.
  ///////////////////////////////////////////////////////////////////////////////
  public void saveComponent(Component newComp, PKPersonnel user)
    throws  PelteRoException
  {
  }

  ///////////////////////////////////////////////////////////////////////////////
  //  Not implemented here; does nothing.
  ///////////////////////////////////////////////////////////////////////////////
  public void saveComponent(Component newComp, Position role)
    throws  PelteRoException
  {
  }

  ///////////////////////////////////////////////////////////////////////////////
  //  Not implemented here; does nothing.
  ///////////////////////////////////////////////////////////////////////////////
  public void saveComponentList(ComponentList newCompList)
    throws  PelteRoException
  {
  }

     /**
      * Asks only the backend for the one component and patient. No transaction is opened and no
      * assembly is done.
      */
     public Component findComponentForPatient(Component comp, Patient pat, SemanticStack ss)
            throws PelteRoException
  {
    Backend backend = session.getBEData();
    if (backend == null)
    {
      backend = BERepository.getInstance().createBackend(session);
      session.setBEData((BEData) backend);
    }
    User user = session.getUser();

    // for the call to getComponentList, create a list with the passed in patient
    PatientList patlist = new PatientList();
    patlist.add(pat);

    // again for the call to getComponentList, create a list with the passed in component
    ComponentList componentList = new ComponentList();
    componentList.add(comp);

    ComponentList importantList = new ComponentList();
    // componentList is replaced by the backend result. If that result is empty, null is returned.
    componentList = backend.getComponentList(user, patlist, componentList,
      importantList, ss);

    // at this point if the componentList has at least one component, then that is the desired component
    if (componentList.size() >= 1)
      return (Component) componentList.iterator().next();
    else
      return null;
   }
}
