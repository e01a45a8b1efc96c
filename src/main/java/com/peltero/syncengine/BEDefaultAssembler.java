/*
 * Passes lists through unchanged: assembleList returns the given id list itself, whatever PKList
 * subclass it is, ignoring the transaction, session and other lists.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

public class BEDefaultAssembler implements BEClassHandler {

  public PKList assembleList(
    Transaction trans,
    Session session,
    BELists beLists,
    PKLists alreadyAssembledLists,
    PKList idList, // might be any subclass of PKList
    SemanticStack ss)
    throws PelteRoException {
    return idList;
  }
}
