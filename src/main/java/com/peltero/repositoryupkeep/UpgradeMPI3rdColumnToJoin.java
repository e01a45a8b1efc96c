/*
 * Copies the rows of the old MPI column 3 table onto the first institution's field list. The copy
 * is made only when that table exists and the list is still empty, so running it again after a
 * successful copy changes nothing. main runs it inside one transaction, ending it on success and
 * aborting it in finally after any exception.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.persistencemodel.PMPIColumn3FieldClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PMPIColumn3Field;

/**
 * Moves MPI 3rd column fields from the old table onto the institution's
 * MPI column 3 field list, if that list is still empty.
 */
public class
UpgradeMPI3rdColumnToJoin {

  public void run(Transaction trans)
    throws PelteRoException
  {
    Log.rawDebugln("Retrieving institution");
    PInstitutionClient instClient = new PInstitutionClient();
    Institution inst
      = ((InstitutionList)instClient.getAll(trans)).getInstitutionByIndex(0);

    // Stays as the logged result when a guard fails or the old table has no rows.
    String message = "No changes made";
    PMPIColumn3Field oldTable = new PMPIColumn3Field();
    // The empty-list check keeps existing join data from being overwritten.
    if (oldTable.isCreated(trans)
          && inst.getMPIColumn3FieldList().size() == 0) {
      PMPIColumn3FieldClient oldClient = new PMPIColumn3FieldClient();
      ReferenceDataValueList oldFields
        = (ReferenceDataValueList)oldClient.getAll(trans);
      // A null or empty result leaves the institution unpersisted.
      if (oldFields != null && oldFields.size() > 0) {
        message = "Persisting " + oldFields.size() + " fields.";
        inst.setMPIColumn3FieldList(oldFields);
        instClient.persistIt(trans, inst);
      }
    }
    Log.systemDebugln(message);
  }

  public static void main(String[] args) {
    Transaction trans = null;
    try {
      Mobilizer.getInstance().initialize(args, 1);

      trans = new Transaction();
      trans.start();

      UpgradeMPI3rdColumnToJoin uf = new UpgradeMPI3rdColumnToJoin();
      uf.run(trans);
      trans.end();
      // A null trans marks success, so finally skips the abort.
      trans = null;
      Log.systemDebugln("Changes commited");
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      if (trans != null) {
        trans.abort();
        Log.systemDebugln("Errors detected; changes rolled back");
      }
    }
  }

}
