/*
 * Holds stock phrases in a sorted list keyed by id and derives filtered sublists from it:
 * non-hidden phrases, phrases of one module, or phrases of one owner type. Each filter walks the
 * whole list once and returns a new StockPhraseList, empty when nothing matches. applyBizLogic
 * works on the StockPhrase list taken from the assembled lists, not on this one, and gives
 * unsorted Label-module phrases sort orders after the current highest. The element class is looked
 * up by name once and cached in a static field shared by all instances.
 */
package com.peltero.datamodel;

import com.peltero.apps.LabKeeper;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;

import java.util.Iterator;

public class StockPhraseList extends com.peltero.datamodel.PKSortedArrayList {
    /**
     * Cached StockPhrase class; null until the first constructor or applyBizLogic call fills it
     * through classForName.
     */
    static private Class stockPhraseClass =null;

    /**
     * StockPhraseList
     *
     */
    public StockPhraseList()  {
        // Resolves the class only on first use, so later lists skip the reflective lookup.
        super((stockPhraseClass == null)?(stockPhraseClass = classForName("com.peltero.datamodel.StockPhrase")):stockPhraseClass);
    }



    /**
     *
     * @return java.lang.Object
     * @exception java.lang.CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {return super.clone();}

    /**
     *
     * @param trans com.peltero.repository.Transaction
     * @param session com.peltero.central.Session
     * @param assembled com.peltero.datamodel.PKLists
     * @param applied com.peltero.datamodel.PKLists
     * @param ss com.peltero.central.SemanticStack
     * @exception com.peltero.central.PelteRoException
     */
    public void applyBizLogic(
            com.peltero.repository.Transaction trans,
            com.peltero.central.Session session,
            com.peltero.datamodel.PKLists assembled,
            com.peltero.datamodel.PKLists applied,
            com.peltero.central.SemanticStack ss)
            throws com.peltero.central.PelteRoException {

        session.getLog();

        // Fetches the StockPhrase entry from the assembled lists by its element class; the cast
        // assumes that entry is a StockPhraseList.
        StockPhraseList allphrases = (com.peltero.datamodel.StockPhraseList) assembled.getList(
              (stockPhraseClass == null)?(stockPhraseClass = classForName("com.peltero.datamodel.StockPhrase")):stockPhraseClass
        );

        if(allphrases == null){
            throw new PelteRoIllegalArgumentException ("StockPhraseList.applyBizLogic: StockPhraseList is null");
        }

        //Get Label module phrases
        StockPhraseList labellphrases = allphrases.getStockPhraseList(LabKeeper.MODULE_ID);

        //Find max sort order
        int maxLabSort = 0;
        // The first pass finds the highest sort order among Label-module phrases, and it must
        // finish before the second pass so new numbers land above every existing one. maxLabSort
        // starts at 0, so if every order is 0 or negative the new numbering starts at 1.
        for(java.util.Iterator labellIter = labellphrases.iterator(); labellIter.hasNext();){
            StockPhrase labphrase = (StockPhrase)labellIter.next();
            if(labphrase.getSortOrder() > maxLabSort){
                maxLabSort = labphrase.getSortOrder();
            }
        }

        //Set sort order if == 0
        for(java.util.Iterator labellIter = labellphrases.iterator(); labellIter.hasNext();){
            StockPhrase labphrase = (StockPhrase)labellIter.next();
            // Example: orders 3, 0, 5, 0 give a max of 5, and the two zero entries become 6 and 7
            // in iteration order; maxLabSort is bumped each time so no two get the same number.
            if(labphrase.getSortOrder() == 0){
                labphrase.setSortOrder(maxLabSort + 1);
                labphrase.setChanged(true);
                maxLabSort++;
            }
        }


    }

    /**
     * getHHStockPhraseList
     *
     * @return com.peltero.datamodel.StockPhraseList
     * @exception com.peltero.central.PelteRoException
     */
    public StockPhraseList getHHStockPhraseList() throws PelteRoException {
        StockPhraseList notHidden = new StockPhraseList();
        for(java.util.Iterator iter=iterator();iter.hasNext();) {
            StockPhrase phrase = (StockPhrase)iter.next();
            // Hidden phrases are dropped, and every other phrase, of any module, is kept.
            if(!phrase.getHidden()){
                notHidden.add(phrase);
            }
        }
        return notHidden;
    }
     /**
     * getHHStockPhraseList
     * @param ModuleId long
     * @return com.peltero.datamodel.StockPhraseList
     * @exception com.peltero.central.PelteRoException
     */
    public StockPhraseList getHHStockPhraseList(long ModuleId)throws PelteRoException {
        StockPhraseList allPhrases  =   new StockPhraseList();
        for(java.util.Iterator iter=iterator();iter.hasNext();){
            StockPhrase phrase  =   (StockPhrase)iter.next();
            // Both tests must hold: the phrase is not hidden and its module id matches.
            if(!phrase.getHidden() && ModuleId  ==  phrase.getModuleId()){
                    allPhrases.add(phrase);
            }
        }
        return allPhrases;
    }
    /**
     * getStockPhraseById
     *
     * @param id long
     * @return com.peltero.datamodel.StockPhrase
     * @exception com.peltero.central.PelteRoInvalidIdException
     */
    public StockPhrase getStockPhraseById(long id) throws com.peltero.central.PelteRoInvalidIdException {
        return (StockPhrase) super.getObjectById(id);
    }

    /**
     * getStockPhraseByIndex
     *
     * @param index int
     * @return com.peltero.datamodel.StockPhrase
     */
    public StockPhrase getStockPhraseByIndex(int index) {
        return (StockPhrase) super.getObjectByIndex(index);
    }
    /**
     * getStockPhraseList
     * @param ModuleId long
     * @return com.peltero.datamodel.StockPhrase List
     * @exception com.peltero.central.PelteRoException
     */
    public StockPhraseList getStockPhraseList(long ModuleId)throws PelteRoException {
        StockPhraseList moduleStocksList = new StockPhraseList();
         for(java.util.Iterator iter=iterator();iter.hasNext();) {
            StockPhrase phrase  = (StockPhrase)iter.next();

            // Unlike getHHStockPhraseList(long), this keeps hidden phrases and compares only the
            // module id.
            if(ModuleId ==  phrase.getModuleId()){
                moduleStocksList.add(phrase);
            }
        }
        return moduleStocksList;
    }
    /**
     * getStockPhraseListByOwnerType
     * 2:Position List
     * 3:Position_Join List
     * 5:Personnel List
     * @param OwnerType int
     * @return com.peltero.datamodel.StockPhrase List
     * @exception com.peltero.central.PelteRoException
     */
    public StockPhraseList getStockPhraseListByOwnerType(int OwnerType)throws PelteRoException {

        // Any owner type other than position, personnel or position join is rejected before the
        // scan, so an empty result always means a valid type with no matches.
        if(OwnerType != Owner.TYPE_POSITION && OwnerType != Owner.TYPE_PERSONNEL && OwnerType != Owner.TYPE_POSITION_JOIN){
            throw new PelteRoIllegalArgumentException("StockPhraseList.getStockPhraseByOwnerType: OwnerType must be Position, Position_Join or Personnel");
        }

        Iterator iter = this.iterator();
        StockPhraseList stocks = new StockPhraseList();
        while (iter.hasNext()) {
            StockPhrase stock = (StockPhrase)iter.next();
            if (stock.getOwnerType()== OwnerType){
                stocks.add(stock);
            }
        }
        return stocks;
    }
    /**
     * classForName
     *
     * @param className java.lang.String
     * @return java.lang.Class
     */
    static Class classForName(String className)  {
        // Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
        // constructors need no throws clause; the original message is kept.
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }
}
