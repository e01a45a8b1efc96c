package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

/*
 * This is an interface for the business logic assembler.  There is a business logic assembler for each
 * type of class it deals with
 *
 */

public interface BEClassHandler
{
    public static final String CERNER_CACHE = "CERNER_CACHE";
    public static final String CERNER_BACKEND = "CERNER";
    public static final String PERSISTENT_BACKEND = "PERSISTENT";

    /**
     * Each implementation handles one class type. It builds that type's list from the backend
     * lists and the incoming auxiliary list.
     */
    PKList assembleList ( Transaction trans,
                          Session session,
                          BELists beLists, 
                          PKLists assembled,
                          PKList idList, 
                          SemanticStack ss) throws PelteRoException;
}
