package com.peltero.loader.refdata;

import com.peltero.central.PelteRoCompositeNestingException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for reference-data output handlers. It writes load errors, and the hpickers and charge
 * macros that still reference old codes, into five output files per code type. It also caches user
 * and department lookups for the handler's lifetime.
 */
public abstract class BaseOutputHandler
    implements OutputHandler
{
    /**
     * Given to every OutputFile built in createOutputFiles, so all five files share this code
     * type.
     */
    private String codeType;
    /**
     * the error file.
     */
    private OutputFile errorFile;
    /**
     * the old department hpicker file.
     */
    private OutputFile oldDepartmentHpickerFile;
    /**
     * the old user hpicker file.
     */
    private OutputFile oldUserHpickerFile;
    /**
     * the old department macro file.
     */
    private OutputFile oldDepartmentMacroFile;
    /**
     * the old user macro file.
     */
    private OutputFile oldUserMacroFile;
    /**
     * Department hashmap.
     */
    private Map depts;
    /**
     * Users hashmap.
     */
    private Map users;

    /**
     * The lookup caches start empty. The output files stay null until createOutputFiles runs, so
     * printStats, closeOutputFiles and every handle method require it to have run first.
     */
    public BaseOutputHandler(String codeType)
    {
        this.depts = new HashMap();

        this.users = new HashMap();

        this.codeType = codeType;
    }

    /**
     * perform any cleanup for file outputs.
     */
    public void closeOutputFiles()
        throws IOException
    {
        // The files are closed in the same order they are created. Calling this before
        // createOutputFiles throws NullPointerException at the first close.
        try
        {
            this.errorFile.close();
        }
        finally
        {
            try
            {
                this.oldDepartmentHpickerFile.close();
            }
            finally
            {
                try
                {
                    this.oldUserHpickerFile.close();
                }
                finally
                {
                    try
                    {
                        this.oldDepartmentMacroFile.close();
                    }
                    finally
                    {
                        this.oldUserMacroFile.close();
                    }
                }
            }
        }
    }

    /**
     * create output files for later operations.
     */
    public void createOutputFiles(final LoadReferenceData loader)
        throws IOException
    {
        // Each row class is resolved once by its binary name, where $ marks a nested class, and
        // kept in a static field that later handlers reuse. Renaming a nested row class means
        // updating these strings too.
        this.errorFile =
            new OutputFile(
                "error",
                (errorRowClass == null) ? (errorRowClass =
                    loadClass("com.peltero.loader.refdata.BaseOutputHandler$ErrorRow")) : errorRowClass,
                this.codeType);

        this.oldDepartmentHpickerFile =
            new OutputFile(
                "olddept",
                (departmentHpickerRowClass == null) ? (departmentHpickerRowClass =
                    loadClass("com.peltero.loader.refdata.BaseOutputHandler$DepartmentHpickerRow")) : departmentHpickerRowClass,
                this.codeType);

        this.oldUserHpickerFile =
            new OutputFile(
                "olduser",
                (userHpickerRowClass == null) ? (userHpickerRowClass =
                    loadClass("com.peltero.loader.refdata.BaseOutputHandler$UserHpickerRow")) : userHpickerRowClass,
                this.codeType);

        this.oldDepartmentMacroFile =
            new OutputFile(
                "olddeptmacro",
                (departmentMacroRowClass == null) ? (departmentMacroRowClass =
                    loadClass("com.peltero.loader.refdata.BaseOutputHandler$DepartmentMacroRow")) : departmentMacroRowClass,
                this.codeType);

        this.oldUserMacroFile =
            new OutputFile(
                "oldusermacro",
                (userMacroRowClass == null) ? (userMacroRowClass =
                    loadClass("com.peltero.loader.refdata.BaseOutputHandler$UserMacroRow")) : userMacroRowClass,
                this.codeType);
    }

    /**
     * print statistics.
     * 
     * @param out
     *            print stream to write stats on.
     */
    public void printStats(final PrintStream out)
    {
        // Each count is the number of records OutputFile reports for that file, so it reflects
        // only the rows printed so far.
        out.println("errors: " + this.errorFile.getRecords());

        out.println("dept hpickers referencing old codes: "
            + this.oldDepartmentHpickerFile.getRecords());

        out.println("user hpickers referencing old codes: "
            + this.oldUserHpickerFile.getRecords());

        out.println("dept macros referencing old codes: "
            + this.oldDepartmentMacroFile.getRecords());

        out.println("user macros referencing old codes: "
            + this.oldUserMacroFile.getRecords());
    }

    /**
     * write out a user charge macro that references an old code.
     * 
     * @param trans
     *            transaction used for handling the macro.
     * @param old
     *            the old nomenclature referenced by the macro.
     * @param macro
     *            macro to write out.
     * @exception IllegalAccessException
     *                if the objects cannot be inspected correctly.
     * @exception IOException
     *                if we cannot write out to the log files.
     * @exception PelteRoException
     *                if there is an error accessing the peltero back
     *                end.
     */
    public void handleOldUserMacro(
        final Transaction trans,
        final Nomenclature old,
        final ChargeMacro macro)
        throws IllegalAccessException,
            IOException,
            PelteRoException
    {
        UserMacroRow                macRow;
        PKPersonnel                 user;

        macRow = new UserMacroRow();
        macRow.code = old.getCode();

        // Macro owners are resolved by sync user id through the user cache, so a user owning many
        // macros is fetched only once.
        user = findUser(trans, macro.getSyncUserId());
        
        macRow.username = user.getUserName();
        macRow.description = macro.getName();

        this.oldUserMacroFile.print(macRow);
    }

    /**
     * write out a department charge macro that references an old code.
     * 
     * @param trans
     *            transaction used for handling the macro.
     * @param old
     *            the old nomenclature referenced by the macro.
     * @param macro
     *            macro to write out.
     * @exception IllegalAccessException
     *                if the objects cannot be inspected correctly.
     * @exception IOException
     *                if we cannot write out to the log files.
     * @exception PelteRoException
     *                if there is an error accessing the peltero back
     *                end.
     */
    public void handleOldDeptMacro(
        final Transaction trans,
        final Nomenclature old,
        final ChargeMacro macro)
        throws IllegalAccessException,
            IOException,
            PelteRoException
    {
        DepartmentMacroRow      macRow;
        Department              dept;

        macRow = new DepartmentMacroRow();
        macRow.code = old.getCode();

        // For department macros the owner id is used as the department's database id.
        dept = findDepartment(trans, macro.getOwnerId());

        macRow.departmentName = dept.getLabel();
        macRow.description = macro.getName();

        this.oldDepartmentMacroFile.print(macRow);
    }

    /**
     * write out a user hpicker that references an old code.
     * 
     * @param trans
     *            transaction used for handling the hpicker.
     * @param old
     *            the old nomenclature referenced by the hpicker.
     * @param hpicker
     *            hpicker to write out.
     * @exception IllegalAccessException
     *                if the objects cannot be inspected correctly.
     * @exception IOException
     *                if we cannot write out to the log files.
     * @exception PelteRoException
     *                if there is an error accessing the peltero back
     *                end.
     */
    public void handleOldUserHpicker(
        final Transaction trans,
        final Nomenclature old,
        final Hpicker hpicker)
        throws IllegalAccessException,
            IOException,
            PelteRoException
    {
        UserHpickerRow          hpickerRow;
        PKPersonnel             user;

        hpickerRow = new UserHpickerRow();
        hpickerRow.code = old.getCode();

        user = findUser(trans, hpicker.getSyncUserId());

        hpickerRow.username = user.getUserName();
        hpickerRow.description = hpicker.getDescription();

        this.oldUserHpickerFile.print(hpickerRow);
    }

    /**
     * write out a department hpicker that references an old code.
     * 
     * @param trans
     *            transaction for hpicker handling.
     * @param old
     *            the old nomenclature referenced by the hpicker.
     * @param hpicker
     *            hpicker to write out.
     * @exception IllegalAccessException
     *                if the objects cannot be inspected correctly.
     * @exception IOException
     *                if we cannot write out to the log files.
     * @exception PelteRoException
     *                if there is an error accessing the peltero back
     *                end.
     */
    public void handleOldDeptHpicker(
        final Transaction trans,
        final Nomenclature old,
        final Hpicker hpicker)
        throws IllegalAccessException,
            IOException,
            PelteRoException
    {
        DepartmentHpickerRow hpickerRow;
        Department            dept;

        hpickerRow = new DepartmentHpickerRow();
        hpickerRow.code = old.getCode();

        // Department hpickers resolve their department by getDepartmentId, through the same cache
        // as the department macros.
        dept = findDepartment(trans, hpicker.getDepartmentId());
        
        hpickerRow.departmentName = dept.getLabel();
        hpickerRow.description = hpicker.getDescription();

        this.oldDepartmentHpickerFile.print(hpickerRow);
    }

    /**
     * handle the error handling by writing out the error to the error file.
     * 
     * @param exception
     *            format exception that was thrown.
     * @param sourceLine
     *            line number in the source file at the time the exception was
     *            thrown.
     * @exception IllegalAccessException
     *                if the objects cannot be inspected correctly.
     * @exception IOException
     *                if we cannot write out to the log files.
     */
    public void handleError(
        final ImportFileFormatException exception,
        final int sourceLine)
        throws IllegalAccessException,
            IOException
    {
        ErrorRow                outputRow;

        outputRow = new ErrorRow();
        outputRow.lineNumber = String.valueOf(sourceLine);
        outputRow.code = exception.getErrorCode();
        // The cast requires every ImportFileFormatException to be a
        // PelteRoCompositeNestingException. Otherwise it throws ClassCastException.
        outputRow.error =
            ((PelteRoCompositeNestingException)exception).getMessage();

        this.errorFile.print(outputRow);
    }

    public String getCodeType()
    {
        return this.codeType;
    }

    /**
     * lookup user, caching the result.
     * 
     * @param trans
     *            transaction used.
     * @param id
     *            sync id of the user.
     * @return user.
     * @throws PelteRoException
     *             on database error.
     */
    private PKPersonnel findUser(
        final Transaction trans,
        final long id)
        throws PelteRoException
    {
        PPKPersonnelClient      userClient;
        PKPersonnel             user;

        // The key is a boxed Long, and equal Long values match in HashMap. A null result is
        // stored, but get returns null for it, so the next call for that id queries again.
        user = (PKPersonnel) this.users.get(new Long(id));
        if (null == user)
        {
            userClient = new PPKPersonnelClient();
            user = (PKPersonnel) userClient.getBySyncID(trans, id);

            this.users.put(new Long(id), user);
        }

        return user;
    }

    /**
     * lookup department, caching the result.
     * 
     * @param trans
     *            transaction used.
     * @param id
     *            database id for the department
     * @return department.
     * @throws PelteRoException
     *             on database error.
     */
    private Department findDepartment(
        final Transaction trans,
        final long id)
        throws PelteRoException
    {
        PDepartmentClient       deptClient;
        Department              dept;

        // Departments are keyed by database id and users by sync id. The two maps are kept
        // separate so that equal numbers in different id spaces never collide.
        dept = (Department) this.depts.get(new Long(id));
        if (null == dept)
        {
            deptClient = new PDepartmentClient();
            dept = deptClient.getById(trans, id);

            this.depts.put(new Long(id), dept);
        }

        return dept;
    }

    /**
     * handle old nomenclature.
     * 
     * @param trans
     *            transaction for nomenclature handling.
     * @param old
     *            the old nomenclature.
     * @param loader
     *            loader that generates the output rows.
     * @exception IllegalAccessException
     *                if the objects cannot be inspected correctly.
     * @exception IOException
     *                if we cannot write out to the log files.
     * @throws PelteRoException
     *             if there is an error accessing the peltero back end.
     */
    public abstract void handleOld(
        Transaction trans,
        Nomenclature old,
        LoadReferenceData loader)
        throws IllegalAccessException,
            IOException,
            PelteRoException;

    /**
     * handle modified nomenclature.
     * 
     * @param nomenclature
     *            modified nomenclature.
     * @param sourceLine
     *            line number that generated this code.
     * @param loader
     *            loader that generates the output rows.
     * @exception IllegalAccessException
     *                if the objects cannot be inspected correctly.
     * @exception IOException
     *                if we cannot write out to the log files.
     */
    public abstract void handleModified(
        Nomenclature nomenclature,
        int sourceLine,
        LoadReferenceData loader)
        throws IllegalAccessException,
            IOException;

    /**
     * handle inactive nomenclature.
     * 
     * @param nomenclature
     *            inactive nomenclature.
     * @param sourceLine
     *            line number that generated this code.
     * @param loader
     *            loader that generates the output rows.
     * @exception IllegalAccessException
     *                if the objects cannot be inspected correctly.
     * @exception IOException
     *                if we cannot write out to the log files.
     */
    public abstract void handleInactive(
        Nomenclature nomenclature,
        int sourceLine,
        LoadReferenceData loader)
        throws IllegalAccessException,
            IOException;

    /**
     * handle new nomenclature.
     * 
     * @param trans
     *            transaction for nomenclature handling.
     * @param nomenclature
     *            new nomenclature.
     * @param sourceLine
     *            line number that generated this code.
     * @param loader
     *            loader that generates the output rows.
     * @exception IllegalAccessException
     *                if the objects cannot be inspected correctly.
     * @exception IOException
     *                if we cannot write out to the log files.
     */
    public abstract void handleNew(
        Transaction trans,
        Nomenclature nomenclature,
        int sourceLine,
        LoadReferenceData loader)
        throws IllegalAccessException,
            IOException;

    /**
     * The row Class objects are shared by all instances and filled on first use. Concurrent first
     * calls may each load a class, and Class.forName returns the same Class for the same loader.
     */
    static Class                errorRowClass;

    static Class                departmentHpickerRowClass;

    static Class                userHpickerRowClass;

    static Class                departmentMacroRowClass;

    static Class                userMacroRowClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so a missing row class
     * stops createOutputFiles with an Error rather than an IOException.
     */
    static Class loadClass(
        String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Row types hold only public String fields. The handle methods fill them and pass them to
     * OutputFile.print.
     */
    public static class UserMacroRow
    {
        /**
         * code.
         */
        public String code;
        /**
         * username of macro owner.
         */
        public String username;
        /**
         * description.
         */
        public String description;
    }

    public static class DepartmentMacroRow
    {
        /**
         * code
         */
        public String code;
        /**
         * department name.
         */
        public String departmentName;
        /**
         * description.
         */
        public String description;
    }

    public static class UserHpickerRow
    {
        /**
         * code.
         */
        public String code;
        /**
         * username.
         */
        public String username;
        /**
         * description.
         */
        public String description;
    }

    public static class DepartmentHpickerRow
    {
        /**
         * code.
         */
        public String code;
        /**
         * department name.
         */
        public String departmentName;
        /**
         * description
         */
        public String description;
    }

    /**
     * lineNumber is the line in the source file being loaded, kept as text.
     */
    public static class ErrorRow
    {
        /**
         * line number in the current file being processed (source file).
         */
        public String lineNumber;
        /**
         * code.
         */
        public String code;
        /**
         * the error message.
         */
        public String error;
    }
}
