/*
 * Adds any missing preferences to every institution and every personnel record by calling
 * initPreferences on each one and persisting it. All of this happens in one transaction taken from
 * the pool. main processes institutions first, then personnel, then ends the transaction. Any
 * exception is printed and the transaction is aborted in finally. Personnel records also lose SAST
 * preferences whose sync repository id is 0, and progress is logged every 200 users.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.util.Iterator;

/**
 * This class is responsible for adding missing preferences to existing
 * institutions and users.  See Institution.initPreferences and
 * PKPersonnel.initPreferences.  Any prefs defined there will be added.
 */
public class
UpgradePreferences
{

  /**
   * The body is empty, so calling run changes nothing; the work is done by main.
   */
  public void run()
    throws Exception
  {
  }

  static void
  doInstitution(Transaction trans)
    throws Exception
  {
    PInstitutionClient client = new PInstitutionClient();
    PKList list = client.getAll(trans);
    for (Iterator iter = list.iterator(); iter.hasNext(); ) {
      Institution inst = (Institution)iter.next();
      inst.initPreferences();
      client.persistIt(trans, inst);
    }
  }

  static void
  doPKPersonnel(Transaction trans)
    throws Exception
  {
    PPKPersonnelClient client = new PPKPersonnelClient();
    PKList list = client.getAll(trans);
    int i = 0;
    for (Iterator iter = list.iterator(); iter.hasNext();) {
      i++;
      // i is incremented before the user is processed, so the line logs as the 200th, 400th and
      // later users start.
      if (i % 200 == 0) Log.systemDebugln("Users processed: "+i);
      PKPersonnel person = (PKPersonnel)iter.next();
      person.initPreferences(true);
      // Drop SAST prefs that have no sync repository id
      PreferenceList prefList = person.getPreferenceList();
      for (Iterator piter = prefList.iterator(); piter.hasNext(); ) {
        Preference pref = (Preference)piter.next();
        if (pref.isSastPref() && pref.getSyncRepositoryId() == 0) {
          // Removing through the iterator lets the loop keep walking the same list.
          piter.remove();
        }
      }
      client.persistIt(trans, person);
    }
    // Logs the final count unless the loop already printed it. For example, 450 users log 200, 400
    // and 450, while zero users log nothing.
    if (i % 200 != 0) Log.systemDebugln("Users processed: "+i);
  }

  public static void main(String[] args) {
    Transaction trans = null;
    try {
      Mobilizer.getInstance().initialize(args);
      Log.systemDebugln("Loading preferences");
      // The transaction comes from the pool and is not started here, unlike the other upkeep
      // tools.
      trans = TransactionPool.getInstance().getTransaction();

      doInstitution(trans);
      doPKPersonnel(trans);
      trans.end();
      trans = null;
      Log.systemDebugln("Done");

    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      if (trans != null) {
        trans.abort();
      }
    }
  }
}
