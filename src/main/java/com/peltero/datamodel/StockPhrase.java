/*
 * Holds a reusable block of text together with the ID of the module it belongs to, on top of the
 * admin-object state inherited from PKAdminObjectStock. The setters reject a null phrase and a
 * module ID that is not positive. getName returns the phrase, so code that works by name sees the
 * phrase text. Two comparators order phrases either by text, ignoring case, or by owner ID.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

/**
 * Container class used to contain data describing a stock phrase.
 * Stock phrase represents a block of text that is common.
 */
public class StockPhrase extends PKAdminObjectStock implements PKAdmin {

    private String Phrase;
    /**
     * Stays 0 until setModuleId is called; getModuleId accepts values of 0 or more, so an unset 0
     * is returned, while setModuleId only accepts values above 0.
     */
    private long ModuleId;

    public final static Comparator COMPARATOR_PHRASE = new Comparator() {
        public int compare(Object first, Object second) {
            return PKUtils.safeCompareIgnoreCase(((StockPhrase)first).getPhrase(),
                                                 ((StockPhrase)second).getPhrase());
        }
    };

    /**
     * Orders stock phrases by owner ID.
     */
    public final static Comparator COMPARATOR_OWNER = new Comparator() {
        public int compare(Object first, Object second) {
            try {
                return PKUtils.compareLongs(((StockPhrase)first).getOwnerId(), ((StockPhrase)second).getOwnerId());
            }
            catch (PelteRoException ex) {
                // A Comparator cannot throw a checked exception, so a failure from getOwnerId is
                // rethrown unchecked and ends any sort using this comparator.
                throw new RuntimeException("Error comparing stock phrase owner IDs");
            }
        }
    };

    public long getModuleId() throws PelteRoInvalidIdException {
        if (ModuleId >= 0)
            return ModuleId;
        else
            throw new PelteRoInvalidIdException("StockPhrase.getModuleId: ModuleId is <=0");
    }

    public String getPhrase() {
        return Phrase;
    }

    public String getName()
    {
        return this.getPhrase();
    }

    public void setModuleId(long newModuleId) throws PelteRoInvalidIdException {
        if (newModuleId > 0)
            ModuleId = newModuleId;
        else
            throw new PelteRoInvalidIdException("StockPhrase.setModuleId: ModuleId must be >0");
    }

    public void setPhrase(String newPhrase) throws PelteRoIllegalArgumentException {
        if (newPhrase != null)
            Phrase = newPhrase;
        else
            throw new PelteRoIllegalArgumentException("StockPhrase.setPhrase: Phrase can't be null");
    }

    public String toString() {
        return new StringBuffer().append("StockPhrase with: ").append(super.toString()).append(
            " ModuleId: ").append(ModuleId).append(" Phrase ").append(Phrase).toString();
    }

}
