/*
 * Rebuilds per-owner hierarchical pickers from CSV files. Each row names an owner, a code, a
 * description and a sort order, followed by a path of category names, and ends up as a leaf under
 * that path. load reads the file inside one Transaction, committing every ten rows and aborting if
 * an exception escapes. processLine resolves the owner, clears that owner's existing pickers the
 * first time it appears in the file, walks or creates the category branches through
 * obtainCategory, then adds the leaf through addLeaf. Owners and branches are cached per loader in
 * deptCache or userCache, and getNomenclature creates any code the store lacks.
 */
package com.peltero.loader.refdata;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.HpickerCharge;
import com.peltero.datamodel.HpickerProblem;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Vocabulary;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.persistencemodel.PHpickerClientForLoader;
import com.peltero.persistencemodel.PNomenclatureClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.ConfigFile;
import com.peltero.utils.DelimitedStreamTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads hpicker (hierarchical picker) entries for departments or users from CSV files into the database.
 */
public class LoadHpicker
{
    /**
     * The current transaction. load sets it, every lookup and write uses it, and load sets it back
     * to null once it has committed and ended it.
     */
    private Transaction trans;
    private PHpickerClient client;
    private PNomenclatureClient nomenClient;
    /**
     * Holds departments under "owner-" keys and, for department loads, branches under "cat-" keys;
     * the prefixes keep the two kinds of entry apart.
     */
    private HashMap deptCache = new HashMap();
    /**
     * Holds users under "owner-" keys and, for user loads, branches under "cat-" keys.
     */
    private HashMap userCache = new HashMap();
    private PDepartmentClient departmentClient = new PDepartmentClient();
    private PPKPersonnelClient userClient = new PPKPersonnelClient();
    /**
     * Type written onto every leaf that addLeaf stores.
     */
    private long leafType;
    /**
     * Counts rows skipped because their owner was not found; load prints it at the end.
     */
    private int warnings = 0;
    /**
     * Vocabulary given to nomenclature that getNomenclature creates for unknown codes.
     */
    private int vocab;
    private File file;
    /**
     * Chooses users rather than departments as owners, and selects which cache holds branches.
     */
    private boolean isUser;

    public LoadHpicker( File file, PHpickerClient client, PNomenclatureClient nomenClient,
            int vocab, long leafType, boolean isUser )
    {
        this.file = file;
        this.client = client;
        this.nomenClient = nomenClient;
        this.leafType = leafType;
        this.vocab = vocab;
        this.isUser = isUser;
    }

    void warn( String string )
    {
        System.out.println("Warning: " + string);
        warnings++;
    }

    public void load() throws Exception
    {
        BufferedReader reader = null;
        try
        {
            int lineNumber = 1;

            System.out.println("Loading: " + file.getAbsolutePath());

            trans = new Transaction();
            trans.start();

            reader = new BufferedReader(new FileReader(file));
            // The header is read straight from the reader before the tokenizer wraps it, so it is
            // never processed as data. An empty file, or a header that starts with neither
            // #Department nor #Username, stops the load before any row is read.
            String header = reader.readLine();
            if (header == null) throw new PelteRoException("File is empty");
            if (!header.startsWith("#Department") && !header.startsWith("#Username"))
                throw new PelteRoException("File has no header or is wrong format");

            // Owner names whose old pickers have already been removed during this load.
            Set processed = new HashSet();

            DelimitedStreamTokenizer tokenizer = new DelimitedStreamTokenizer(reader, ',');
            int count = 0;
            java.util.Iterator line = null;
            while ((line = tokenizer.nextLine()) != null)
            {
                ++lineNumber;
                try
                {
                    processLine(line, lineNumber, processed);
                }
                catch (Exception ex)
                {
                    // Prints the file and line with no newline, then rethrows, so the error
                    // reaches the caller and the finally block aborts the transaction.
                    System.err.print("Error: " + file + "(" + lineNumber + "): ");
                    throw ex;
                }
                count++;
                // For 25 rows, commits follow rows 10 and 20, and rows 21 to 25 are committed
                // after the loop.
                if (count % 10 == 0)
                {
                    trans.commit();
                }
            }
            System.out.println("Done with " + file + "\nRows processed: " + count + " Warnings: "
                    + warnings);
            trans.commit();
            trans.end();
            // Clearing trans marks success, so the finally block aborts only when an exception
            // left the transaction open.
            trans = null;
        }
        finally
        {
            if (trans != null)
            {
                trans.abort();
            }
            if (reader != null)
            {
                reader.close();
            }
        }
    }

    private void processLine( java.util.Iterator line, int lineNumber, Set processed )
            throws PelteRoException
    {
        Owner owner = null;
        int ownerType = 0;
        // Columns are read in a fixed order: owner, code, description, sort order. Any remaining
        // columns form the category path.
        String ownerName = (String) line.next();
        String code = (String) line.next();
        String description = (String) line.next();
        String sortOrder = (String) line.next();
        if (isUser)
        {
            PKPersonnel user = getUser(ownerName);
            owner = user;
            ownerType = Owner.TYPE_PERSONNEL;
            // processed.add is true only on the owner's first row, so the owner's existing pickers
            // are removed once and later rows add to the rebuilt tree. This removal also comes
            // before any branch of that owner is cached.
            if (user != null && processed.add(ownerName)) client.remove(trans, client.getListForPKPersonnel(trans, user, false));
        }
        else
        {
            Department dept = getDepartment(ownerName);
            owner = dept;
            ownerType = Owner.TYPE_DEPARTMENT;
            if (dept != null && processed.add(ownerName)) client.remove(trans, client.getListForDepartment(trans, dept, false));
        }
        if (owner != null)
        {
            long ownerId = owner.getId();
            Hpicker branch = null;
            // Each remaining column goes one level deeper, starting from the root. A blank name
            // gives null from obtainCategory and leaves branch where it is, so "Visits,,Routine"
            // builds Visits and then Routine under it.
            while (line.hasNext())
            {
                String subCat = (String) line.next();
                Hpicker subNode = obtainCategory(branch, subCat, ownerType, ownerId, sortOrder);

                if (subNode != null)
                {
                    branch = subNode;
                }
            }
            // With no category columns, branch stays null and the leaf is placed under the root.
            addLeaf(branch, code, description, ownerId, ownerType, sortOrder);
        }
        else
        {
            warn("Row: " + lineNumber + ": hpicker owner '" + ownerName + "' not found.");
        }
    }

    /**
     * Looks up a user by username and caches only hits, so an unknown name is queried again on
     * every row that uses it.
     */
    private PKPersonnel getUser( String username ) throws PelteRoException
    {
        String key = "owner-" + username;
        PKPersonnel user = (PKPersonnel) userCache.get(key);
        if (null == user)
        {
            user = userClient.getPKPersonnelByUsername(trans, username);
            if (null != user)
            {
                userCache.put(key, user);
            }
        }
        return user;
    }

    /**
     * Finds the branch for (parent, name, owner) in the cache, then in the store, and otherwise
     * creates it. A parent of null means the root, id 0. The row's sort order is applied only to a
     * newly created branch; an existing branch keeps its own. A non-numeric sort order throws
     * PelteRoException.
     */
    Hpicker obtainCategory( Hpicker parent, String name, int ownerType, long ownerId, String sortOrder )
            throws PelteRoException
    {
        if ((name != null) && (name.trim().length() != 0))
        {
            // A branch is identified by its parent's sync id, 0 for the root, and the cache key
            // adds the name and the owner id.
            long parentId = 0;
            if (parent != null) parentId = parent.getSyncId();
            String key = "cat-" + parentId + "-" + name + "-" + ownerId;
            // The cache follows isUser, so one loader keeps all its branches in a single cache.
            HashMap cache;
            if (isUser)
            {
                cache = userCache;
            }
            else
            {
                cache = deptCache;
            }
            Hpicker branch = (Hpicker) cache.get(key);
            if (branch == null)
            {
                branch = client.getBranch(trans, parentId, name, ownerType, ownerId);
                if (branch == null)
                {
                    // A new branch gets a fresh unique sync id, reference 0 and type 0, and is
                    // persisted at once in the current transaction.
                    branch = (Hpicker) client.generatePKSyncObject();
                    branch.setSyncId(client.getUniqueId(trans));
                    branch.setReference(0);
                    branch.setIsBranch(1);
                    branch.setType(0);
                    branch.setParentId(parentId);
                    branch.setDescription(name);
                    branch.setOwnerType(ownerType);
                    branch.setOwnerId(ownerId);
                    if ((sortOrder != null) && (sortOrder.length() > 0))
                    {
                        try
                        {
                            branch.setSortOrder((Integer.parseInt(sortOrder)));
                        }
                        catch (NumberFormatException ex)
                        {
                            throw new PelteRoException(ex);
                        }
                    }
                    client.persistIt(trans, branch);
                }
                // Branches are cached whether found or newly created, so each parent, name and
                // owner combination reaches the store at most once per loader.
                cache.put(key, branch);
            }
            return branch;
        }
        else
        {
            return null;
        }
    }

    /**
     * Adds or updates the leaf for a row's code. The leaf is matched by parent, description and
     * owner, so a repeated description under one branch updates the earlier leaf rather than
     * adding a second. Unlike a branch, an existing leaf also takes the row's sort order. The
     * reference is set to the nomenclature's sync id and the type to leafType.
     */
    Hpicker addLeaf( Hpicker category, String code, String description, long ownerId, int ownerType,
            String sortOrder ) throws PelteRoException
    {
        Nomenclature nomen = getNomenclature(code, description);
        if (nomen == null)
        {
            System.out.println("code: " + code
                    + " does not exist, no hpickers will be created for this code.");
            return null;
        }
        // A null category means the root, id 0, as in obtainCategory.
        long parentId = ((category == null) ? (long) 0 : category.getSyncId());

        Hpicker leaf = client.getLeaf(trans, parentId, description, ownerType, ownerId);
        if (leaf == null)
        {
            leaf = (Hpicker) client.generatePKSyncObject();
            leaf.setSyncId(client.getUniqueId(trans));
            leaf.setIsBranch(0);
            leaf.setParentId(parentId);
            leaf.setOwnerType(ownerType);
            leaf.setOwnerId(ownerId);
        }
        if ((sortOrder != null) && (sortOrder.length() > 0))
        {
            try
            {
                leaf.setSortOrder((Integer.parseInt(sortOrder)));
            }
            catch (NumberFormatException ex)
            {
                throw new PelteRoException(ex);
            }
        }
        leaf.setDescription(description);
        leaf.setReference(nomen.getSyncId());
        leaf.setType(leafType);

        client.persistIt(trans, leaf);
        return leaf;
    }

    /**
     * Returns the stored nomenclature for code, or creates one in this loader's vocabulary with
     * the row's description. For a ChargeNomenclature the guideline repeats the description and
     * the max quantity is set to 10. The new record is persisted in the current transaction.
     */
    Nomenclature getNomenclature( String code, String description ) throws PelteRoException
    {
        Nomenclature nomen = nomenClient.getByCode(trans, code);
        if (nomen == null)
        {
            nomen = (Nomenclature)nomenClient.generatePKSyncObject();
            nomen.setSyncId(nomenClient.getUniqueId(trans));
            nomen.setCode(code);
            nomen.setVocabulary(vocab);
            nomen.setDescription(description);
            if (nomen instanceof ChargeNomenclature)
            {
                ChargeNomenclature c = (ChargeNomenclature) nomen;
                c.setGuideline(description);
                c.setMaxQuantity(10);
            }
            nomenClient.persistIt(trans, nomen);
        }
        return nomen;
    }

    Department getDepartment( String deptName ) throws PelteRoException
    {
        String key = "owner-" + deptName;
        Department department = (Department) deptCache.get(key);
        if (department == null)
        {
            department = departmentClient.getByName(trans, deptName);
            if (department != null)
            {
                deptCache.put(key, department);
            }
        }
        return department;
    }

    /**
     * Initializes the Mobilizer from the command-line arguments. It then loads, as department
     * pickers, each .csv file in the dbinit directory whose lower-cased name starts with
     * hpickercharge or hpickerdiagnosis, and ignores other files. The first exception ends the
     * loop and its stack trace is printed.
     */
    public static void main( String[] args )
    {
        try
        {
            Mobilizer.getInstance().initialize(args, 33L);
            ConfigFile dbinitDir = new ConfigFile("dbinit");
            File[] files = dbinitDir.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                File f = files[i];
                if (f.isFile())
                {
                    String name = f.getName().toLowerCase();
                    if (name.endsWith(".csv"))
                    {
                        if (name.startsWith("hpickercharge"))
                        {
                            LoadHpicker.loadChargeHpicker(f, false);
                        }
                        else if (name.startsWith("hpickerdiagnosis"))
                        {
                            LoadHpicker.loadDiagnosisHpicker(f, false);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    static Class hpickerProblemClass;
    static Class hpickerChargeClass;
    /**
     * Diagnosis pickers combine HpickerProblem objects, diagnosis nomenclature, the ICD9
     * vocabulary and problem nomenclature leaves. The picker class is resolved once and kept in
     * hpickerProblemClass.
     */
    public static void loadDiagnosisHpicker( File f, boolean isUser ) throws Exception
    {
        new LoadHpicker(f, new PHpickerClientForLoader( hpickerProblemClass == null
                ? (hpickerProblemClass = classForName( "com.peltero.datamodel.HpickerProblem"))
                :  hpickerProblemClass),
                new PDiagnosisNomenclatureClient(), Vocabulary.TYPE_ICD9, HpickerProblem.TYPE_NOMENCLATURE,
                isUser).load();
    }

    /**
     * Charge pickers combine HpickerCharge objects, charge nomenclature, the CPT4 vocabulary and
     * charge nomenclature leaves, with the class kept in hpickerChargeClass.
     */
    public static void loadChargeHpicker( File f, boolean isUser ) throws Exception
    {
        new LoadHpicker(f, new PHpickerClientForLoader( hpickerChargeClass == null
                ? (hpickerChargeClass = classForName( "com.peltero.datamodel.HpickerCharge"))
                :  hpickerChargeClass),
                new PChargeNomenclatureClient(), Vocabulary.TYPE_CPT4, HpickerCharge.TYPE_NOMENCLATURE,
                isUser).load();
    }

    /**
     * Converts ClassNotFoundException into the unchecked NoClassDefFoundError.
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
