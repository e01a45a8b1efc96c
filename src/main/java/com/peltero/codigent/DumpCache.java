/*
 * Exports the cache entries stored in the repository into files under a local dump directory. main
 * initializes the Mobilizer from the command-line arguments, creates the directory, then calls
 * dump, which walks entries in fixed windows of repository ids inside one transaction and hands
 * each entry's stored XML bytes to saveFile, named by the entry's own filename value.
 */
package com.peltero.codigent;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.repository.Const;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PCacheEngineEntry;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class DumpCache {
  public static void main(String[] args) {
    try {
      System.out.println("Starting");
      Mobilizer.getInstance().initialize(args, 1L);
      System.out.println("Started");
      DumpCache dc = new DumpCache();
      File dir = new File("dump");
      // The directory must exist before dump runs because saveFile writes relative to it; the
      // mkdir result is not checked, so an existing directory is accepted.
      dir.mkdir();
      dc.dump();
    }
    catch (PelteRoException e) {
      e.printStackTrace();
    }
  }

  private void dump()
      throws PelteRoException {
    String filename = null;
    Transaction trans = null;
    PCacheEngineEntry blank = new PCacheEngineEntry();

    try {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();

      // This unique id is the upper bound for the windowed scan below.
      long max = blank.getUniqueId(trans);

      // read the entries in ranges of 100 repository ids
      for (int i = 0; i < max; i += 100) {
        blank = new PCacheEngineEntry();
        PCacheEngineEntry start = new PCacheEngineEntry();
        PCacheEngineEntry end = new PCacheEngineEntry();
        // Each pass matches ids greater than i and at most i + 100, so i = 0 covers ids 1 to 100
        // and i = 100 covers 101 to 200, with no overlap.
        start.setMatchType("SYNCREPOSITORYID",
                           Const.GREATER_THAN);
        end.setMatchType("SYNCREPOSITORYID",
                         Const.LESS_THAN_OR_EQUAL);

        Vector matches = new Vector();
        matches.add(blank);
        matches.add(start);
        matches.add(end);

        start.setSyncRepositoryId(i);
        end.setSyncRepositoryId(i +100);
        Vector v = PKPersistentObject.getMatchingPersistentObjects(trans, matches,
            null);
        for (int j = 0; j < v.size(); j++) {
          PCacheEngineEntry e = (PCacheEngineEntry) v.get(j);

          saveFile(e.getFilename(), e.getXmlData());
        }
      }

      // Clearing trans after end keeps the finally block from aborting a finished transaction; any
      // exception leaves it set so it is aborted.
      trans.end();
      trans = null;
    }
    catch (IOException e) {
      throw new PelteRoCriticalException("Trouble with persisting " +
                                               filename, e);
    }
    catch (PKRepositoryException e) {
      throw new PelteRoCriticalException("Trouble with " + filename, e);
    }
    finally {
      if (trans != null) {
        trans.abort();
      }
    }
  }

  /**
   * Construct the name of the file.
   */

  private String constructFilename(PCacheEngineEntry e) {
    if (e.getPatientId() > 0) {
      return e.getType() + "_" + e.getPatientId() + "_" + e.getEncounterId() +
          "_" +
          e.getSyncId() + ".XML";
    }
    else {
      return e.getType() + ".XML";
    }
  }



  private void saveFile(String filename, byte[] body) throws IOException {
    // Append mode means entries sharing a filename are concatenated into one file, and rerunning
    // the dump adds to existing files instead of replacing them.
    BufferedOutputStream bufOS = new BufferedOutputStream(new FileOutputStream("dump/" + filename, true), 10000);

    try {
      bufOS.write(body);
      bufOS.flush();
    }
    finally {
      bufOS.close();
    }
  }



}
