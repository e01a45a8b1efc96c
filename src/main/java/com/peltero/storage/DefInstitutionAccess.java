/*
 * Reads and saves institutions through PInstitutionClient and links modules to institutions
 * through PJModuleInstitutionClient. Methods without a Transaction parameter take one from
 * TransactionPool, start it and end it themselves. Methods that receive a Transaction run inside
 * the caller's transaction and neither start nor end it.
 */
package com.peltero.storage;

import com.peltero.accessmodel.InstitutionAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.Module;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.persistencemodel.PJModuleInstitutionClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

public class DefInstitutionAccess extends DefAccessBase implements InstitutionAccess
{
  /**
   * One relation client per access object, shared by saveModuleToInstitution and
   * deleteModuleFromInstitution.
   */
  private PJModuleInstitutionClient moduleInstitutionClient = new PJModuleInstitutionClient();

  /**
   * Constructor for DefInstitutionAccess
   */
  public DefInstitutionAccess(Session session) 
  {
    super(session);
  }

  // Section for InstitutionAccess interface methods.

  /**
   * Find Institution by name.
   * Not supported; always returns null.
   */
  public Institution findInstitutionByName(String institutionName)
    throws PelteRoException
  {
    return null;
  }

  /**
   * Find an Institution by its ID.
   */
  public Institution findInstitutionById(long id)
    throws PelteRoException
  {
    Transaction trans = null;
    Institution persistInstitution = null;

    try
    {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();

      persistInstitution =
          new PInstitutionClient().getByID(trans, id);

      trans.end();
      // Clearing trans marks a successful end, so the finally block aborts only when start,
      // getByID or end threw. There is no catch here, so such exceptions reach the caller
      // unwrapped.
      trans = null;
    }
    finally
    {
      if (trans != null)
        trans.abort();
    }

    return persistInstitution;
  }
  
  /**
   * Save a single Institution
   */
  public void saveInstitution(Institution institution)
    throws PelteRoException
  {
    Transaction trans = null;

    try
    {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();

      PInstitutionClient PInstitution = new PInstitutionClient();
      PInstitution.persistIt(trans, institution);

      trans.end();
      trans = null;
    } catch (Throwable e) {
      e.printStackTrace();
      throw new PelteRoException (
          "DefInstitutionAccess: error in saveInstitution(Institution): " + e);
    }
    finally
    {
      if (trans != null)
        trans.abort();
    }                       
  }

  /**
   * Save a list of institutions
   */
  public void saveInstitutionList(InstitutionList institutionList)
    throws PelteRoException
  {
    Transaction trans = null;

    try
    {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();

      PInstitutionClient PInstitution = new PInstitutionClient();
      // The whole list is persisted in one transaction, so a failure on any element aborts the
      // writes for all of them.
      PInstitution.persistIt(trans, institutionList);

      trans.end();
      trans = null;
    } catch (Throwable e) {
      e.printStackTrace();
      throw new PelteRoException (
          "DefInstitutionAccess: error in saveInstitutionList(InstitutionList): " + e);
    }
    finally
    {
      if (trans != null)
        trans.abort();
    }
  }

  /**
   * Find an Institution list within the given transaction.
   */
  public InstitutionList findInstitutionsAll(Transaction trans)
    throws PelteRoException
  {
    // The caller must already have started trans and remains responsible for ending or aborting
    // it.
    PInstitutionClient institutionClient = new PInstitutionClient();
    InstitutionList institutionList = 
        (InstitutionList) institutionClient.getAll(trans);
    return institutionList;
  }

  /**
   * Find an Institution list in a transaction of its own.
   */
  public InstitutionList findInstitutionsAll()
    throws PelteRoException
  {
    Transaction trans = null;
    PInstitutionClient institutionClient = new PInstitutionClient();
    InstitutionList institutionList = null;

    try
    {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();

      institutionList = (InstitutionList) institutionClient.getAll(trans);

      trans.end();
      trans = null;

    } catch (Exception e) {
      throw new PelteRoException (
          "DefInstitutionAccess: error in findInstitutionsAll(). " + e);
    }
    finally
    {
      if (trans != null)
        trans.abort();
    }

    return institutionList;
  }
  
  /**
   * Add a module to an institution.
   */
  public void saveModuleToInstitution(Transaction trans, Institution inst, Module module)
    throws PelteRoException
  {
    // Runs in the caller's transaction. Note the argument order, module before institution, which
    // unrelate below also follows.
    moduleInstitutionClient.relate(trans, module, inst);
  }
  
  /**
   * Remove a module from an institution.
   */
  public void deleteModuleFromInstitution(Transaction trans, Institution inst, Module module)
    throws PelteRoException
  {
    moduleInstitutionClient.unrelate(trans, module, inst);
  }

}
