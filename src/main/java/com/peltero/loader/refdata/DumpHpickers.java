/*
 * Writes each department's or user's hpicker leaves to CSV files, two per owner: one of charge
 * codes under the hpickercharge prefix and one of diagnosis codes under hpickerdiagnosis. The
 * static entry points take owner names, or load every user or department name when none are given,
 * and build one DumpHpickers per owner and kind. Its dump() takes a transaction from the pool,
 * resolves the owner, and hands that owner's hpicker list to a DeptDumper or UserDumper. The inner
 * Dumper writes one row per matching leaf: owner, code, description, sort order, then the
 * descriptions of its ancestor branches from the root down.
 */
package com.peltero.loader.refdata;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.HpickerCharge;
import com.peltero.datamodel.HpickerProblem;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PClientReadOnly;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.persistencemodel.PNomenclatureClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DumpHpickers {

    private String ownerName;
    private PNomenclatureClient nomenClient;
    private PHpickerClient hpickerClient;
    /**
     * Hpicker type value a leaf must have to be written; entries of any other type in the owner's
     * list are skipped.
     */
    private long leafType;
    private String prefix;
    /**
     * Set by dump() and read by the inner dumpers for every lookup, so the dumpers must run inside
     * dump().
     */
    private Transaction trans;
    private PDepartmentClient deptClient;
    /**
     * True selects the user lookup and UserDumper; false selects the department lookup and
     * DeptDumper.
     */
    private boolean isUser;
    private PPKPersonnelClient userClient;

    /**
     * Class objects for the two hpicker kinds, looked up by classForName on first use and reused
     * for every later owner.
     */
    static Class hpickerChargeClass;
    static Class hpickerProblemClass;

    public DumpHpickers(boolean isUser, String ownerName, PHpickerClient hpickerClient, long leafType, PNomenclatureClient nomenClient, String prefix) {
        this.isUser = isUser;
        this.ownerName = ownerName;
        this.hpickerClient = hpickerClient;
        this.leafType = leafType;
        this.nomenClient = nomenClient;
        this.prefix = prefix;
        this.deptClient = new PDepartmentClient();
        this.userClient = new PPKPersonnelClient();
    }

    /**
     * Each call takes its own transaction from the pool and ends it in the finally, whether or not
     * the dump threw.
     */
    private void dump() throws PelteRoException, IOException {
        try {
            this.trans = TransactionPool.getInstance().getTransaction();
            dumpHpicker(ownerName, makeFileName(prefix, ownerName));
        } finally {
            if (this.trans != null) {
                this.trans.end();
            }
        }
    }

    /**
     * The owner is resolved by name after the file is created but before anything is written to
     * it. An unknown name throws a PelteRoException, and the writer is still closed in the
     * finally.
     */
    private void dumpHpicker(String ownerName, File fileName) throws PelteRoException, IOException {
        Writer writer = new FileWriter(fileName);
        System.out.println("Writing: " + fileName);

        try {

            if (isUser) {
                PKPersonnel user = userClient.getPKPersonnelByUsername(trans, ownerName);
                if (user == null) {
                    throw new PelteRoException("User not found: " + ownerName);
                }
                PKList list = hpickerClient.getListForPKPersonnel(trans, user, false);
                new UserDumper(writer, user, list).dump();
            } else {
                Department dept = deptClient.getByName(trans, ownerName);
                if (dept == null) {
                    throw new PelteRoException("Department not found: " + ownerName);
                }
                PKList list = hpickerClient.getListForDepartment(trans, dept, false);
                new DeptDumper(writer, dept, list).dump();
            }
        } finally {
            writer.close();
        }
    }

    private File makeFileName(String prefix, String ownerName) {
        // Names the file prefix-owner.csv in the working directory, with the owner name first
        // passed through PKUtils.stripNonAlphaNumeric.
        return new File(prefix + "-" + PKUtils.stripNonAlphaNumeric(ownerName) + ".csv");
    }

    /**
     * Stand-alone run with a relative config path. It dumps the named departments, or all of them
     * when no arguments are given, and prints any failure rather than rethrowing it.
     */
    public static void main(String[] args) {
        try {
            Mobilizer.getInstance().initialize(new String[]{
                        "-configpath", "../pkConfig"}, 0L);
            dumpDeptHpickers(args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty name list means every user returned by the personnel client.
     */
    public static void dumpUserHpickers(String[] args) throws PelteRoException, IOException {
        if (args.length == 0) {
            args = getAllUsers();
        }
        dumpHpickers(args, true);
    }

    public static void dumpDeptHpickers(String[] args) throws PelteRoException, IOException {
        if (args.length == 0) {
            args = getAllDepartments();
        }
        dumpHpickers(args, false);
    }

    /**
     * Each name is dumped twice: once with the charge hpicker client and charge nomenclature, once
     * with the problem hpicker client and diagnosis nomenclature. deptName holds a username when
     * user is true.
     */
    private static void dumpHpickers(String[] args, boolean user) throws PelteRoException, IOException {
        for (int i = 0; i < args.length; i++) {
            String deptName = args[i];
            new DumpHpickers(user, deptName, new PHpickerClient(hpickerChargeClass == null ? (hpickerChargeClass = DumpHpickers.classForName("com.peltero.datamodel.HpickerCharge")) : hpickerChargeClass), HpickerCharge.TYPE_NOMENCLATURE, new PChargeNomenclatureClient(), "hpickercharge").dump();
            new DumpHpickers(user, deptName, new PHpickerClient(hpickerProblemClass == null ? (hpickerProblemClass = DumpHpickers.classForName("com.peltero.datamodel.HpickerProblem")) : hpickerProblemClass), HpickerProblem.TYPE_NOMENCLATURE, new PDiagnosisNomenclatureClient(), "hpickerdiagnosis").dump();
        }
    }

    /**
     * Collects user names through the read-only getAll, which takes no transaction, in the order
     * the list returns them.
     */
    private static String[] getAllUsers() throws PelteRoException {
        PKList list = ((PClientReadOnly) new PPKPersonnelClient()).getAll();
        ArrayList res = new ArrayList();
        for (Iterator i = list.iterator(); i.hasNext();) {
            PKPersonnel user = (PKPersonnel) i.next();
            res.add(user.getUserName());
        }
        return (String[]) res.toArray(new String[res.size()]);
    }

    private static String[] getAllDepartments() throws PelteRoException {
        PKList list = ((PClientReadOnly) new PDepartmentClient()).getAll();
        ArrayList res = new ArrayList();
        for (Iterator i = list.iterator(); i.hasNext();) {
            Department dept = (Department) i.next();
            res.add(dept.getName());
        }
        return (String[]) res.toArray(new String[res.size()]);
    }

    /**
     * Wraps Class.forName so callers need no checked exception; a missing class surfaces as a
     * NoClassDefFoundError carrying the original message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Inner rather than static so it can use the enclosing object's transaction, clients and
     * leafType; subclasses supply the header, the owner name and the parent lookup.
     */
    abstract class Dumper {
        Writer writer;
        Owner owner;
        PKList list;

        public Dumper(Writer writer, Owner owner, PKList list) {
            this.writer = writer;
            this.owner = owner;
            this.list = list;
        }

        /**
         * Writes the header, then one row per entry whose branch flag is 0 and whose type equals
         * leafType. Because write appends a comma after each field, every row ends with a comma
         * before the newline, e.g. Cardiology,A1,Exam,3,Top,Sub, for a leaf under Sub under Top.
         */
        public void dump() throws IOException, PelteRoException {
            writeHeader();
            for (Iterator i = list.iterator(); i.hasNext();) {
                Hpicker h = (Hpicker) i.next();
                // only leaves of the requested type are written
                if (h.getIsBranch() == 0L && h.getType() == leafType) {
                    // The hpicker reference is looked up as a nomenclature sync id; a leaf whose
                    // code is not found is reported and left out, and the dump continues.
                    Nomenclature nomen = (Nomenclature) nomenClient.getBySyncID(trans, h.getReference());
                    if (nomen == null) {
                        System.out.println("Warning: hpicker has dangling reference to nomenclature " + h.getReference());
                        continue;
                    }
                    write(getOwnerName());
                    write(nomen.getCode());
                    write(h.getDescription());
                    write(String.valueOf(h.getSortOrder()));
                    List list = getBranches(h);
                    for (Iterator j = list.iterator(); j.hasNext();) {
                        String s = (String) j.next();
                        write(s);
                    }
                    writer.write("\n");
                }
            }
        }

        /**
         * Follows parent ids upward until one is 0, prepending each parent's description so the
         * result reads root first. If a leaf's parent is Sub, Sub's parent is Top, and Top's
         * parent id is 0, the result is [Top, Sub]. A parent that cannot be found ends the walk
         * with the names gathered so far.
         */
        private List getBranches(Hpicker h) throws PelteRoException {
            LinkedList list = new LinkedList();
            while (h.getParentId() != 0L) {
                Hpicker current = h;
                long parentId = h.getParentId();
                h = getHpickerByParentId(parentId);
                if (h == null) {
                    System.out.println("Warning: hpicker " + current.getId() + " has danling parent " + current.getParentId());
                    break;
                }
                list.addFirst(h.getDescription());
            }
            return list;
        }

        /**
         * A field containing a comma or a double quote is wrapped in double quotes, with each
         * inner double quote turned into a single quote; for example, say "hi", ok is written as
         * "say 'hi', ok". Other fields go out unchanged, and a comma follows every field.
         */
        private void write(String s) throws IOException {
            if (s.indexOf(',') > -1 || s.indexOf("\"") > -1) {
                writer.write("\"");
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (c == '"') {
                        c = '\'';
                    }
                    writer.write(c);
                }
                writer.write("\"");
            } else {
                writer.write(s);
            }
            writer.write(',');
        }

        protected abstract void writeHeader() throws IOException;

        protected abstract String getOwnerName();

        protected abstract Hpicker getHpickerByParentId(long parentId) throws PelteRoException;
    }

    public class DeptDumper extends Dumper {
        public DeptDumper(Writer writer, Department dept, PKList list) {
            super(writer, dept, list);
        }

        protected void writeHeader() throws IOException {
            writer.write("#Department,Code,Description,Sort,Category 1,Category 2,Cateogry N,...\n");
        }

        protected String getOwnerName() {
            return ((Department) owner).getName();
        }

        /**
         * Looks the parent up by department and sync id, so parent ids are treated as sync ids;
         * the trailing false is passed through as is.
         */
        protected Hpicker getHpickerByParentId(long parentId) throws PelteRoException {
            return (Hpicker) hpickerClient.getByDeptAndSyncId(trans, (Department) owner, parentId, false);
        }
    }

    public class UserDumper extends Dumper {
        public UserDumper(Writer writer, PKPersonnel owner, PKList list) {
            super(writer, owner, list);
        }

        protected void writeHeader() throws IOException {
            writer.write("#Username,Code,Description,Sort,Category 1,Category 2,Cateogry N,...\n");
        }

        protected String getOwnerName() {
            return ((PKPersonnel) owner).getUserName();
        }

        /**
         * User lookups pass the owner's numeric id rather than the owner object.
         */
        protected Hpicker getHpickerByParentId(long parentId) throws PelteRoException {
            return (Hpicker) hpickerClient.getByUserAndSyncID(trans, owner.getId(), parentId);
        }
    }
}
