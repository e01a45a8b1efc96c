/*
 * Writes every PMobilizerConfig entry that the repository query returns to a properties-style text
 * file, sorted by key. main initializes the runtime and dumps to pkConfiguration.properties.dump
 * in the working directory. dumpToFile reads the entries through getAllConfigs inside a
 * transaction, sorts them, writes one line per entry and ends the transaction only after the file
 * is closed.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PMobilizerConfig;
import com.peltero.utils.PKUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * DumpConfig
 */
public class DumpConfig {

    /**
     * 
     * @param args
     * @exception Exception
     */
    public static void main(String[] args) throws Exception {

        Mobilizer.getInstance().initialize(args, 0L);
        
        DumpConfig.dumpToFile(new File("pkConfiguration.properties.dump"));
    }

    /**
     * 
     * @param file
     * @exception PelteRoException
     * @exception IOException
     */
    public static void dumpToFile(File file) throws PelteRoException, IOException {
        
        Transaction trans = null;
        
        try {
            trans = new Transaction();
            trans.start();
            
            // getAllConfigs returns a new ArrayList, so the sort below reorders that copy and
            // leaves the queried Vector as it was.
            List allConfigs = getAllConfigs(trans);
            
            Collections.sort(allConfigs, new Comparator() {
                public int compare(Object o1, Object o2) {

                    String key1 = null;
                    String key2 = null;
                    // compare cannot throw a checked exception, so a PelteRoException from getKey
                    // is rethrown unchecked, which ends both the sort and the dump.
                    try {
                        key1 = ((PMobilizerConfig) o1).getKey();
                        key2 = ((PMobilizerConfig) o2).getKey();
                    } catch ( PelteRoException e) {
                        throw new RuntimeException("Problem during compare." + e.toString());
                    }
                    // Collections.sort is stable, so entries sharing a key, such as one key stored
                    // for several hosts, keep the order the query returned them in.
                    return key1.compareTo(key2);
                }
            });
            
            // FileWriter replaces any existing file and writes in the platform default character
            // encoding.
            FileWriter writer  = new FileWriter(file);
            try {
            
            for ( Iterator i = allConfigs.iterator(); i.hasNext(); ) {
                PMobilizerConfig config = (PMobilizerConfig) i.next();
                String value = config.getValue();
                // A null value is written as empty, so key a.b with no host and no value becomes
                // the line a.b=.
                if (value == null) {
                    value = "";
                }
                // A host-specific entry becomes key@host=value, for example a.b@srv1=x; entries
                // with a null host omit the @ part.
                if (config.getHost() != null) {
                    writer.write(config.getKey() + "@" + config.getHost() + "="
                            + PKUtils.escapeBackSlashes(value) + "\n");
                } else {
                    writer.write(config.getKey() + "=" + PKUtils.escapeBackSlashes(value) + "\n");
                }
            }

            } finally {
            // The writer is closed even when a write fails, and that failure then skips trans.end
            // so the outer finally aborts.
            writer.close();
            }
            
            trans.end();
            trans = null;
            
        } finally {
            if ( trans != null ) { trans.abort(); trans = null; }
        }
    }
    
    /**
     * 
     * @param trans
     * @return
     * @exception PelteRoException
     */
    private static List getAllConfigs(Transaction trans) throws PelteRoException {
        ArrayList list = new ArrayList();

        // A freshly constructed PMobilizerConfig serves as the match template for the query.
        PMobilizerConfig match = new PMobilizerConfig();
        Vector v = PKPersistentObject.getMatchingPersistentObjects(trans, match);

        for (Iterator iter = v.iterator(); iter.hasNext();) {
            PMobilizerConfig config = (PMobilizerConfig) iter.next();
            list.add(config);
        }

        return list;

    }
    
}
