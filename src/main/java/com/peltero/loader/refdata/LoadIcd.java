/*
 * Loads ICD9 diagnosis nomenclature through the LoadReferenceData framework, mapping each code to
 * and from an IcdRow of code and description. transform copies a changed description onto the
 * stored nomenclature and rejects rows that have no description. Removing a code first runs the
 * base cleanup, then marks as deleted every private problem returned for the code's nomenclature
 * id.
 */
package com.peltero.loader.refdata;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeMacroList;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.HpickerProblem;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.Vocabulary;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.persistencemodel.PPrivateProblemClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PPrivateProblem;
import com.peltero.utils.PKUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class LoadIcd extends LoadReferenceData
{
    public static class IcdRow
    {
        public String icdcode;
        public String description;
    }

    public LoadIcd( File input )
    {
        super(input, Vocabulary.TYPE_ICD9, new PDiagnosisNomenclatureClient());
    }

    /**
     * Builds the row form of a stored code from its code and description.
     */
    Object generateRow( Nomenclature n )
    {
        IcdRow row = new IcdRow();
        row.icdcode = n.getCode();
        row.description = n.getDescription();
        return row;
    }

    protected void deleteReferencingObjects( Transaction trans, Nomenclature nomen, OutputHandler outputHandler )
            throws Exception, IOException
    {
        super.deleteReferencingObjects(trans, nomen, outputHandler);
        PPrivateProblemClient probClient = new PPrivateProblemClient();
        // A PPrivateProblem carrying only NOMENCLATUREID, set to this code's id, is the single
        // match template passed to getIDListByMatch.
        Vector match = new Vector(1);
        PPrivateProblem problem = new PPrivateProblem();
        problem.setValue("NOMENCLATUREID", nomen.getId());
        match.add(problem);
        ProblemList problems = (ProblemList)probClient.getIDListByMatch(trans, match );
        // Problems are flagged as deleted in memory first, then written in one persistIt call, and
        // only when the list is not empty.
        for (Iterator i = problems.iterator(); i.hasNext();)
        {
            Problem prob = (Problem)i.next();
            prob.setDeleted(true);
        }
        if (null != problems && !problems.isEmpty())
        {
            System.out.println("Deleting "+problems.size()+" private problems referencing "+nomen.getCode());
            probClient.persistIt(trans, problems);
        }
        
    }

    /**
     * Always returns null; this loader has no macro lookup for ICD codes.
     */
    ChargeMacroList getMacrosReferencing( Nomenclature nomen, Transaction trans )
            throws PelteRoException
    {
        return null;
    }

    /**
     * Rejects a row with an empty description before touching n. It then overwrites the
     * description only when it differs and returns whether it did.
     */
    boolean transform( Object mobileObject, Nomenclature n ) throws PelteRoException
    {
        IcdRow row = IcdRow.class.cast(mobileObject);

        if (isEmpty(row.description))
        {
            throw new com.peltero.loader.refdata.ImportFileFormatException(row.icdcode, "No description in input file for icd "+row.icdcode);
        }

        boolean modified = false;
        if ( 0 != PKUtils.safeCompare(n.getDescription(), row.description))
        {
            n.setDescription(row.description);
            modified = true;
        }

        return modified;
    }

    /**
     * Finds problem hpicker leaves of nomenclature type whose reference equals this code's id.
     */
    PKList getHpickersReferencing( Nomenclature nomen, Transaction trans ) throws PelteRoException
    {
        PHpickerClient client = new PHpickerClient(Hpicker.HPICKER_KIND_PROBLEM);
        return client.getLeavesByTypeAndReference(trans, HpickerProblem.TYPE_NOMENCLATURE, nomen.getId());
    }

    String getCodeFromRow( Object row )
    {
        return ((IcdRow)row).icdcode;
    }

    static Class icdRowClass;

    Class getRowClass()
    {
        // The row class is resolved by name on the first call and kept in icdRowClass after that.
        return icdRowClass == null ? (icdRowClass = classForName( "com.peltero.loader.refdata.LoadIcd$IcdRow")) : icdRowClass;
    }

    /**
     * Converts ClassNotFoundException into the unchecked NoClassDefFoundError, so callers need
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
