package com.peltero.loader.refdata;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeMacroList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Vocabulary;
import com.peltero.persistencemodel.PModifierNomenclatureClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKUtils;

import java.io.File;

/**
 * Reference data loader for HCPC Modifiers
 */
public class LoadModifier extends LoadReferenceData {

    /**
     * Public constructor.
     * @param input  CSV file of data.
     */
    public LoadModifier(File input) {
        // Vocabulary code 3; deleteReferencingObjects skips hpicker handling when vocab is 3.
        super(input, Vocabulary.TYPE_MODIFIER, new PModifierNomenclatureClient());
    }

    /*
     * Abstract method definition implementations
     */

    Object generateRow(Nomenclature n) {
        //Generate the blank row subclass
        ModRow row = new ModRow();
        //Set modifier specific fields
        row.modcode     = n.getCode();
        row.description = n.getDescription();
        return row;
    }

    /**
     * Returning null is read by the base class as no referencing macros.
     */
    ChargeMacroList getMacrosReferencing(Nomenclature nomen, Transaction trans)
    		throws PelteRoException {
    	//modifers are not referenced by macros
    	return null;
    }

    /**
     * Returns true only when the description differs from the stored one; load ignores the result
     * for new entries.
     */
    boolean transform(Object row, Nomenclature n) throws PelteRoException {
        ModRow modRow = (ModRow) row;
        if (isEmpty(modRow.description)) {
            // load catches this, reports it through handleError and moves to the next row; the
            // code is already marked processed, so it is not reported as old.
            throw new ImportFileFormatException(modRow.modcode, "No description in input file for modifier " + modRow.modcode);
        }
        boolean modified = false;
        if (0 != PKUtils.safeCompare(n.getDescription(), modRow.description)) {
            n.setDescription(modRow.description);
            modified = true;
        }
        return modified;
    }

    PKList getHpickersReferencing(Nomenclature nomen, Transaction trans)
    		throws PelteRoException {
    	//modifiers are not referenced by hpickers
    	return null;
    }

    String getCodeFromRow(Object row) {
        return ((ModRow) row).modcode;
    }

    Class getRowClass() {
        return ModRow.class;
    }

    /**
     * Row representing a single modifier line from the import file.
     */
    public static class ModRow {

        /** HCPC modifier code. */
        public String modcode;

        /** Description of modifier. */
        public String description;
    }
}
