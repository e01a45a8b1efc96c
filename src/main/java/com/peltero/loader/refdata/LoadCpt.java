/*
 * Loads CPT4 charge nomenclature through the LoadReferenceData framework, mapping each stored code
 * to and from a CptRow of code, description and guidelines. transform copies a row's values onto a
 * stored ChargeNomenclature and reports whether anything changed. It rejects rows whose
 * description or guidelines are empty. When a code is removed, deleteReferencingObjects adds to
 * the base cleanup: it marks each charge macro that uses the code as deleted, reports it to the
 * output handler and persists them in the same transaction. The row class is looked up once by
 * name and kept in a static field.
 */
package com.peltero.loader.refdata;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.ChargeMacroList;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.HpickerCharge;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Vocabulary;
import com.peltero.persistencemodel.PChargeMacroClient;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public class LoadCpt extends LoadReferenceData
{
    public static class CptRow
    {
        public String cptcode;
        public String description;
        public String guidelines;
    }

    public LoadCpt( File input )
    {
        super(input, Vocabulary.TYPE_CPT4, new PChargeNomenclatureClient());
    }

    /**
     * Builds the row form of a stored code; the cast means n must be a ChargeNomenclature,
     * otherwise a ClassCastException is thrown.
     */
    Object generateRow( Nomenclature n )
    {
        CptRow row = new CptRow();
        row.cptcode = n.getCode();
        row.description = n.getDescription();
        row.guidelines = ((ChargeNomenclature)n).getGuideline();
        return row;
    }

    /**
     * Both required fields are checked before any setter runs, so a rejected row leaves n
     * unchanged. Each field that differs is logged and overwritten. For example, a row whose
     * description matches but whose guidelines differ updates only the guideline and returns true.
     */
    boolean transform( Object mobileObject, Nomenclature n ) throws PelteRoException
    {
        CptRow row = CptRow.class.cast(mobileObject);
        boolean modified = false;

        ChargeNomenclature nomen = (ChargeNomenclature)n;

        if (isEmpty(row.description))
        {
            throw new com.peltero.loader.refdata.ImportFileFormatException(row.cptcode, "No description in input file for cpt "+row.cptcode);
        }
        if (isEmpty(row.guidelines))
        {
            throw new com.peltero.loader.refdata.ImportFileFormatException(row.cptcode, "No guidelines in input file for cpt "+row.cptcode);
        }

        if ( 0 != PKUtils.safeCompare(n.getDescription(), row.description))
        {
            System.out.println("description changed: '"+n.getDescription()+"' vs '"+row.description+"'");
            n.setDescription(row.description);
            modified = true;
        }
        if ( 0 != PKUtils.safeCompare(nomen.getGuideline(), row.guidelines))
        {
            System.out.println("guidelines changed: '"+nomen.getGuideline()+"' vs '"+row.guidelines+"'");
            nomen.setGuideline(row.guidelines);
            modified = true;
        }

        return modified;
    }

    /**
     * Runs the base cleanup first, then collects the macros found by visitReferencingMacros.
     * Department and user macros are treated alike except for the output handler method that
     * receives them.
     */
    protected void deleteReferencingObjects( Transaction trans, Nomenclature nomen, OutputHandler outputHandler )
            throws Exception, IOException
    {
        super.deleteReferencingObjects(trans, nomen, outputHandler);
        final ChargeMacroList macros = new ChargeMacroList();
        visitReferencingMacros(trans, nomen, new MacroVisitor() {

            public void visitDeptMacro(ChargeMacro macro) throws IllegalAccessException, IOException, PelteRoException
            {
                macro.setDeleted(true);
                macros.add(macro);
                outputHandler.handleOldDeptMacro(trans, nomen, macro);
            }

            public void visitUserMacro(ChargeMacro macro) throws IllegalAccessException, IOException, PelteRoException
            {
                macro.setDeleted(true);
                macros.add(macro);
                outputHandler.handleOldUserMacro(trans, nomen, macro);
            }
        });
        // The macros are written as one batch, and only when at least one was visited, so a code
        // with no macros causes no macro write.
        if (!macros.isEmpty())
        {
            System.out.println("Deleting "+macros.size()+" macros referencing "+nomen.getCode());
            PChargeMacroClient macClient = new PChargeMacroClient(null, false);
            macClient.persistIt(trans, macros);
        }
    }

    /**
     * Finds charge hpicker leaves of nomenclature type whose reference equals this code's id.
     */
    PKList getHpickersReferencing( Nomenclature nomen, Transaction trans ) throws PelteRoException
    {
        PHpickerClient client = new PHpickerClient(Hpicker.HPICKER_KIND_CHARGE);
        return client.getLeavesByTypeAndReference(trans, HpickerCharge.TYPE_NOMENCLATURE, nomen.getId());
    }

    /**
     * Collects the charge transactions of all charges that use this code, skipping null ones and
     * ones already in the list. For example, three charges where two share one macro and the third
     * has none give a list of one.
     */
    ChargeMacroList getMacrosReferencing( Nomenclature nomen, Transaction trans )
            throws PelteRoException
    {
        PChargeMacroItemClientForLoader client = new PChargeMacroItemClientForLoader();
        ChargeList charges = client.getChargesByNomenId(trans, nomen);

        ChargeMacroList referencing = new ChargeMacroList();
        for (Iterator i = charges.iterator(); i.hasNext();)
        {
            Charge charge = (Charge)i.next();
            if ((null != charge.getChargeTransaction()) && !referencing.contains(charge.getChargeTransaction()))
            {
                referencing.add( charge.getChargeTransaction());
            }
        }

        return referencing;
    }

    String getCodeFromRow( Object row )
    {
        return ((CptRow)row).cptcode;
    }

    static Class cptRowClass;

    Class getRowClass()
    {
        // Resolved on the first call and reused afterwards; a failed lookup comes out as
        // NoClassDefFoundError from classForName.
        return cptRowClass == null ? (cptRowClass = classForName( "com.peltero.loader.refdata.LoadCpt$CptRow")) : cptRowClass;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked Error, so callers need
     * declare nothing.
     */
    static Class classForName( String className )
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
