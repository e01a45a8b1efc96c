/*
 * Declares lookup, creation, saving and deletion of StockPhrase records scoped to all phrases, a
 * position, a PKPersonnel, a user or a department, with list saves and create overloads keyed by
 * similar scopes.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.StockPhrase;
import com.peltero.datamodel.StockPhraseList;
import com.peltero.datamodel.User;

public interface StockPhraseAccess
{
    public StockPhraseList findStockPhraseListAll()
        throws PelteRoException;
    public StockPhraseList findStockPhraseListByPosition(Position position)
        throws PelteRoException;
    /**
     * Both this finder and the ByUser finder below take a PKPersonnel, while the user-scoped list
     * save further down takes a User instead.
     */
    public StockPhraseList findStockPhraseListByPKPersonnel(PKPersonnel pkpersonnel)
        throws PelteRoException;
    public StockPhraseList findStockPhraseListByUser(PKPersonnel pkpersonnel)
        throws PelteRoException;
    public StockPhraseList findStockPhraseListByDepartment(Department dept)
        throws PelteRoException;
    /**
     * Saves one phrase on its own; the list saves below also take the scope the list belongs to,
     * except the All variant.
     */
    public void saveStockPhrase(StockPhrase stockphrase)
        throws PelteRoException;
    public void saveStockPhraseListByPosition(StockPhraseList stockphraselist, 
        Position position)  throws PelteRoException;
    public void saveStockPhraseListByPKPersonnel(StockPhraseList stockphraselist, PKPersonnel pkpersonnel)
        throws PelteRoException;
    public void saveStockPhraseListByUser(StockPhraseList stockphraselist, User user)
        throws PelteRoException;
    public void saveStockPhraseListAll(StockPhraseList stockphraselist)
        throws PelteRoException;
    /**
     * Each create overload takes a parent plus a caller-supplied long id, and overload resolution
     * on the parent's static type picks which scope the new phrase gets.
     */
    public StockPhrase createStockPhrase(PKPersonnel pkpersonnel, long id)
        throws PelteRoException;
    public StockPhrase createStockPhrase(Position position, long id)
        throws PelteRoException;
    public StockPhrase createStockPhrase(Department dept, long id)
        throws PelteRoException;
    public void deleteStockPhrase(StockPhrase stockphrase)
        throws PelteRoException;
}
