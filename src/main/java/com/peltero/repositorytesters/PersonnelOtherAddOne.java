/*
 * Initializes the Mobilizer with the command-line arguments, then persists a single
 * PPersonnelOther with fixed name fields, UPIN and sync id inside one Transaction. The transaction
 * is started before persist and ended after it.
 */
package com.peltero.repositorytesters;

import com.peltero.central.Mobilizer;
import com.peltero.persistencemodel.PPersonnelOtherClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PPersonnelOther;

public class PersonnelOtherAddOne {
    public static void main(String[] args) throws Exception {
        Mobilizer.getInstance().initialize(args);
        PPersonnelOtherClient pc = new PPersonnelOtherClient ();
        
        Transaction trans = new Transaction ();
        PPersonnelOther p = new PPersonnelOther ();
        trans.start();
        p.setValue ("LASTNAME", "Porgie");
        p.setValue ("FIRSTNAME", "Georgie");
        p.setValue ("FULLNAME", "Porgie, Georgie A.");
        p.setValue ("MIDDLENAME", "A.");
        p.setValue ("UPIN", "31415927");
        p.setSyncId (314159269L);
        
        p.persist (trans);
        trans.end();
    }
}
