/*
 * Sets each listed user's access level from CSV files named on the command line, each row giving a
 * username and a numeric level. Unknown usernames are reported and skipped; all files share one
 * transaction, which is aborted if any exception occurs.
 */
package com.peltero.loader;

import com.peltero.central.Mobilizer;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.CsvParser;

import java.io.File;

public class LoadUserLevel {
    
    public static class Row {
        public String username;
        public long userlevel;
    } 
    
    public static void main(String[] args) {
        Transaction trans = null;
        try {
            // Set configuration path.
            Mobilizer.getInstance().initialize(new String[]{"-configpath", "../pkConfig"}, 1);
            trans = new Transaction();
            trans.start();
            PPKPersonnelClient client = new PPKPersonnelClient();
            for (int i=0; i<args.length; i++) {
                File file = new File(args[i]);
                System.out.println("Loading: " + file.getAbsolutePath());
                CsvParser csvParser = new CsvParser(file, Row.class);
                Row row = null;
                while ((row = (Row)csvParser.nextRow()) != null) {
                    PKPersonnel pkPersonnel = client.getPKPersonnelByUsername(trans, row.username);
                    if (pkPersonnel != null) {
                        // The long value is narrowed to int, so a level outside int range keeps
                        // only its low 32 bits.
                        pkPersonnel.setPATAccessLevel((int)row.userlevel);
                        client.persistIt(trans, pkPersonnel);
                    } else {
                        System.out.println("User not found: " + row.username);
                    }
                }
            }
            trans.end();
            trans = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }
}
