package com.peltero.datamodel;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.Session;

import java.util.Iterator;

public class ChargeDiagnosisList extends PKArrayList {
    /**
     * Element class of this list, resolved on first construction.
     */
    static Class chargeDiagnosisClass;

    public ChargeDiagnosisList() {
        // The element class is looked up once and cached in a static field. Concurrent first
        // constructions can both assign it, but both get the same Class for this loader.
        super(chargeDiagnosisClass == null ?
                (chargeDiagnosisClass = classForName("com.peltero.datamodel.ChargeDiagnosis")) :
                chargeDiagnosisClass);
    }

    /**
     * Make a copy of this ChargeDiagnosisList object.
     *
     * @return The new foundation object, with no associations
     * to any other object.
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public ChargeDiagnosis getChargeDiagnosisById(long id) throws PelteRoInvalidIdException {
        return (ChargeDiagnosis) getObjectById(id);
    }

    public ChargeDiagnosis getChargeDiagnosisByIndex(int index) {
        return (ChargeDiagnosis) getObjectByIndex(index);
    }

    public ChargeDiagnosis getChargeDiagnosisByCode(String code) {
        ChargeDiagnosis chargeDiagnosis;
        String target;

        // A null or empty code returns null without scanning, so an entry whose code is "" can
        // never be found here.
        if (code == null || code.equals("")) {
            return null;
        }
        
        for (Iterator iter = iterator(); iter.hasNext();) {
            chargeDiagnosis = (ChargeDiagnosis) iter.next();
            target = chargeDiagnosis.getCode();

            // Entries with a null code are skipped. If codes repeat, the first entry in list order
            // wins.
            if (target != null && target.equals(code)) {
                return chargeDiagnosis;
            }
        }

        return null;
    }

    /**
     * @see com.peltero.datamodel.PKArrayList#toString
     */
    public String toString() {
        return "ChargeDiagnosisList with size " + size();
    }

    /**
     * Returns 0 when all diagnoses are valid, 2 when a diagnosis has no code,
     * 4 when a code is not found in the diagnosis nomenclature.
     */
    public int calculateValidity(Session session) throws PelteRoException {
        DiagnosisNomenclatureAccess access = Accessors.getInstance().getDiagnosisNomenclatureAccess(session);
        for (Iterator iter = iterator(); iter.hasNext();) {
            ChargeDiagnosis diagnosis = (ChargeDiagnosis) iter.next();

            // find unresolved reference
            String code = diagnosis.getCode();
            // The first failing diagnosis decides the result, so a missing code early in the list
            // returns 2 even if a later code would give 4. An empty list returns 0.
            if (code == null) {
                return 2;
            }
            else if (access.findDiagnosisNomenclatureByCode(code) == null) {
                return 4;
            }
        }

        return 0;
    }

    public void sort() {
        super.sort(ChargeDiagnosis.SORT_ORDER_COMPARATOR);
    }

    /**
     * Sort orders become 1..n in the current list order, replacing any existing values. For
     * example, three entries get 1, 2 and 3. Call sort() first if the numbering should follow the
     * old sort orders.
     */
    public void renumber() {
        int currentItem = 1;
        for (Iterator it = iterator(); it.hasNext(); ) {
            ChargeDiagnosis diag = (ChargeDiagnosis) it.next();
            diag.setSortOrder(currentItem++);
        }
    }

    public boolean hasFreeTextDiagnoses()  {
	for (Iterator iter = iterator(); iter.hasNext();) {
	    ChargeDiagnosis chargeDiagnosis = (ChargeDiagnosis)iter.next();
	    if (chargeDiagnosis.isFreeText()) {
		return true;
	    }
	}
	return false;
    }

    public boolean hasInactiveCodes()  {
	for (Iterator iter = iterator(); iter.hasNext();) {
	    ChargeDiagnosis chargeDiagnosis = (ChargeDiagnosis)iter.next();
	    if (chargeDiagnosis.isCodeInactive()) {
		return true;
	    }
	}
	return false;
    }

    public void resolveNomenclatureStatus(DiagnosisNomenclatureAccess access) throws PelteRoException {
	for (Iterator iter = iterator(); iter.hasNext();) {
	    ChargeDiagnosis dx = (ChargeDiagnosis)iter.next();
	    dx.resolveNomenclatureStatus(access);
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
            // NoClassDefFoundError is unchecked, so the list constructors can call this without
            // declaring a throws clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
