package com.peltero.datamodel;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ChargeNomenclatureAccess;
import com.peltero.accessmodel.ModifierNomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.Session;

import java.util.Iterator;

/**
 * Contains an array of Charge objects
 */
public class ChargeList extends PKArrayList {
    /**
     * Element class of this list, resolved on first construction.
     */
    static Class chargeClass;

    /**
     * The element class is resolved once and cached in the static field. A repeated first
     * assignment stores the same Class.
     */
    public ChargeList() {
        super(chargeClass == null ?
                (chargeClass = classForName("com.peltero.datamodel.Charge")) :
                chargeClass);
    }

    /**
     * Make a copy of this ChargeList object.
     *
     * @return The new foundation object, with no associations
     * to any other object.
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Charge getChargeById(long id) throws PelteRoInvalidIdException {
        return (Charge) getObjectById(id);
    }

    public Charge getChargeByIndex(int index) {
        return (Charge) getObjectByIndex(index);
    }

    /**
     * Returns 5 for an empty list, 1 when a charge has no code,
     * 3 when a code is not found in the charge nomenclature, 0 otherwise.
     */
    public int calculateValidity(Session session) throws PelteRoException {
        // An empty list returns 5 before any nomenclature access is fetched.
        if (this.isEmpty()) {
            return 5;
        }
        
        ChargeNomenclatureAccess access = Accessors.getInstance().getChargeNomenclatureAccess(session);
        for (Iterator iter = iterator(); iter.hasNext();) {
            Charge charge = (Charge) iter.next();
            // find unresolved reference
            String code = charge.getCode();
            // The first failing charge decides the result, so a missing code early in the list
            // returns 1 even if a later code would give 3.
            if (code == null) {
                return 1;
            }
            else if (access.findChargeNomenclatureByCode(code) == null) {
                return 3;
            }
        }

        return 0;
    }


    public boolean hasFreeTextCharges()  {
        for (Iterator iter = iterator(); iter.hasNext();) {
            Charge charge = (Charge)iter.next();
            if (charge.isFreeText()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasInactiveCodes()  {
        for (Iterator iter = iterator(); iter.hasNext();) {
            Charge charge = (Charge)iter.next();
            if (charge.isCodeInactive()) {
                return true;
            }
            // An inactive modifier counts even when the charge code itself is active.
            if (charge.hasInactiveModifiers()) {
                return true;
            }
        }
        return false;
    }
    
    public void resolveNomenclatureStatus(ChargeNomenclatureAccess cpts, ModifierNomenclatureAccess mods) throws PelteRoException {
	for (Iterator iter = iterator(); iter.hasNext();) {
	    Charge charge = (Charge)iter.next();
	    charge.resolveNomenclatureStatus(cpts, mods);
	}
    }

    /**
     * Return a class object for the named class, turning the checked
     * ClassNotFoundException into a NoClassDefFoundError.
     * @param name full name of the class to find
     * @return an appropriate class object
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            // Unchecked, so the constructor needs no throws clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
