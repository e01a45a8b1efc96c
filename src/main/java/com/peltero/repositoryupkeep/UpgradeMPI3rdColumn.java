/*
 * Moves the MPIColumn3Fields preference of the first institution onto that institution's MPI
 * column 3 field list. run finds the preference by name. For each reference value, it copies the
 * sync repository id from the mappable field with the same id and numbers the sort order by
 * position. It then installs the list, removes the preference and persists the institution. main
 * wraps run in one transaction: it commits on success and aborts in finally when anything throws.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

/**
 * Recover MPI 3rd column to use new kind of reference values, where sort
 * order and all the rest of the goodies work.
 */
public class
UpgradeMPI3rdColumn {
  public static final String PREF_MPIColumn3Fields = "MPIColumn3Fields";

  public void run(Transaction trans)
    throws PelteRoException
  {
    Log.rawDebugln("Retrieving institution");
    PInstitutionClient instClient = new PInstitutionClient();
    // Only the institution at index 0 is upgraded.
    Institution inst
      = ((InstitutionList)instClient.getAll(trans)).getInstitutionByIndex(0);
    Preference pref
      = inst.getPreferenceList().getPreferenceByName(PREF_MPIColumn3Fields);
    if (pref != null) {
      ReferenceDataValueList values = pref.getRdvListValue();
      if (values != null) {
        // Sort order follows the iteration order, so three values A, B, C get 0, 1, 2.
        int order = 0;
        for (Iterator iter = values.iterator(); iter.hasNext();) {
          ReferenceDataValue rdv = (ReferenceDataValue)iter.next();
          // the preference holds ids only; the join needs the mappable field's stored row
          rdv.setSyncRepositoryId(inst.getHHMappableFieldList().getReferenceDataValueById(rdv.getId()).getSyncRepositoryId());
          rdv.setSortOrder(order);
          order++;
        }
        // The same list object, now carrying ids and sort orders, becomes the field list.
        inst.setMPIColumn3FieldList(values);
      }
      PreferenceList prefs = inst.getPreferenceList();
      // Dropping the preference means a second run finds it null and changes nothing.
      prefs.remove(pref);
    }
    // Persisting happens even when the preference was absent.
    instClient.persistIt(trans, inst);
  }

  public static void main(String[] args) {
    Transaction trans = null;
    try {
      Mobilizer.getInstance().initialize(args);

      trans = new Transaction();
      trans.start();

      UpgradeMPI3rdColumn uf = new UpgradeMPI3rdColumn();
      uf.run(trans);
      trans.end();
      // Nulling trans tells finally the commit succeeded; any earlier exception leaves it set, so
      // the changes are rolled back.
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
