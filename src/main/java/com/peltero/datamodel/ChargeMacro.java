/*
 * A ChargeTransaction extended with an owner id and type, a name and a hidden flag, plus
 * comparators that order macros by name or by hidden flag. The charge list accessor and addCharge
 * pass straight through to ChargeTransaction.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

public class ChargeMacro extends ChargeTransaction implements PKAdmin {

    private long ownerId;
    private int ownerType;
    private String name;
    private boolean hidden;

    /**
     * Comparator.compare cannot throw checked exceptions, so a PelteRoException from getName is
     * rethrown unchecked; an element that is not a ChargeMacro fails with ClassCastException.
     */
    public static final Comparator COMPARATOR_NAME = new Comparator() {
        public int compare(Object o1, Object o2) {
            try {
                return PKUtils.safeCompareIgnoreCase(((ChargeMacro) o1).getName(), ((ChargeMacro) o2).getName());
            } catch (PelteRoException e) {
                throw new RuntimeException("Error comparing ChargeMacros");
            }
        }
    };

    /**
     * Orders through PKUtils.compareBooleans on getHidden, which declares no checked exception, so
     * no wrapping is needed.
     */
    public static final Comparator COMPARATOR_HIDDEN = new Comparator() {
        public int compare(Object o1, Object o2) {
            return PKUtils.compareBooleans(((ChargeMacro) o1).getHidden(), ((ChargeMacro) o2).getHidden());
        }
    };

    public ChargeMacro() {
        super();
    }

    public ChargeMacro(ChargeTransaction copy) {
	super(copy);
    }

    public void setOwnerId(long id) throws PelteRoException {
        ownerId = id;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setName(String newName) throws PelteRoException {
        name = newName;
    }

    public String getName() throws PelteRoException {
        return name;
    }

    public long getOwnerId() throws PelteRoException {
        return ownerId;
    }

    public void setOwnerType(int id) throws PelteRoException {
        ownerType = id;
    }

    public void setHidden(boolean hiddenValue) {
        hidden = hiddenValue;
    }

    public boolean getHidden() {
        return hidden;
    }

    public ChargeList getChargeList() {
        return super.getChargeList();
    }

    public void addCharge(Charge newCharge) throws PelteRoException {
        super.addCharge(newCharge);
    }
}
