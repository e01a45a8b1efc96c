/*
 * Builds a presorted index of accounts for a handheld table. load fetches the account and patient
 * lists, wraps each account in a comparable entry, sorts the entries, and packs each one as a
 * 2-byte index plus a 4-byte account id into preSortBytes. Entries are ordered by a selectable
 * primary field ignoring case, then by "last,first" patient name ignoring case, then by arrival
 * date with the latest first, then by account id. computeSortBlock later splits those bytes by
 * reference tag, so load must run before it. The chosen descriptor also sets the inherited name
 * value.
 */
package com.peltero.handheld;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.TaggedCounter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Pairs the inherited sort-merge machinery, using "HEL_" as prefix and no extra columns, with a
 * prebuilt byte block instead of sorting the records it is handed.
 */
class HELSortMergeHelper extends SortMergeHelper implements HHTable.MergeHelper {

    /**
     * Needed in load, where it is cast to SyncSession to reach the blackboard when the supplied
     * lists hold no patient list.
     */
    private final Session session;

    /**
     * Assigned to the inherited name field by the constructor: this one when no descriptor is
     * given, otherwise the value the chosen descriptor returns.
     */
    private static final long MAGIC_MERGE_NAME_VALUE = 0x80;
    private static final long MAGIC_MERGE_LOCATION_VALUE = 0x69;
    private static final long MAGIC_MERGE_ADMITTING_VALUE = 0x65;
    private static final long MAGIC_MERGE_SSN_VALUE = 0x7a;
    private static final long MAGIC_MERGE_MRN_VALUE = 0x77;
    private static final long MAGIC_MERGE_ATTENDING_VALUE = 0x66;
    private static final long MAGIC_MERGE_REFERRING_VALUE = 0x67;
    private static final long MAGIC_MERGE_ACCTNUM_VALUE = 0x6a;

    /**
     * Each descriptor supplies the primary sort string from one account or patient field, the
     * value for name, and the key it is registered under; a null string is read as "" when
     * compared.
     */
    private static final SortDescriptor ACCTNUM =
            new SortDescriptor() {

                public String getPrependString(Account acc,
                        PatientList pl, AccountList al) throws PelteRoException {
                    return acc.getFinancialNumber();
                }

                public long getMagicValue() {
                    return MAGIC_MERGE_ACCTNUM_VALUE;
                }

                public String getName() {
                    return "AccountNumber";
                }
            };

    private static final SortDescriptor REFERRING_SORT =
            new SortDescriptor() {

                public String getPrependString(Account acc,
                        PatientList pl, AccountList al) throws PelteRoException {
                    return acc.getReferringPrsnlName();
                }

                public long getMagicValue() {
                    return MAGIC_MERGE_REFERRING_VALUE;
                }

                public String getName() {
                    return "Referring";
                }
            };

    private static final SortDescriptor ATTENDING_SORT =
            new SortDescriptor() {

                public String getPrependString(Account acc,
                        PatientList pl, AccountList al) throws PelteRoException {
                    return acc.getAttendingPrsnlName();
                }

                public long getMagicValue() {
                    return MAGIC_MERGE_ATTENDING_VALUE;
                }

                public String getName() {
                    return "Attending";
                }
            };

    /**
     * The MRN and SSN descriptors look the patient up by the account's patient id and throw rather
     * than sort an account whose patient is absent from the list.
     */
    private static final SortDescriptor MRN_SORT =
            new SortDescriptor() {

                public String getPrependString(Account acc,
                        PatientList pl, AccountList al) throws PelteRoException {
                    Patient pat =
                            (Patient) pl.getObjectById(acc.getPatientId());

                    if (pat == null) {
                        throw new PelteRoException("Patient "
                                + acc.getPatientId()
                                + " not found for account "
                                + acc.getIdNoException());
                    }
                    return pat.getMedicalRecordNumber();
                }

                public long getMagicValue() {
                    return MAGIC_MERGE_MRN_VALUE;
                }

                public String getName() {
                    return "MRN";
                }
            };

    private static final SortDescriptor SSN_SORT =
            new SortDescriptor() {

                public String getPrependString(Account acc,
                        PatientList pl, AccountList al) throws PelteRoException {
                    Patient pat =
                            (Patient) pl.getObjectById(acc.getPatientId());

                    if (pat == null) {
                        throw new PelteRoException("Patient "
                                + acc.getPatientId()
                                + " not found for account "
                                + acc.getIdNoException());
                    }
                    return pat.getSocialSecurityNumber();
                }

                public long getMagicValue() {
                    return MAGIC_MERGE_SSN_VALUE;
                }

                public String getName() {
                    return "SSN";
                }
            };

    private static final SortDescriptor LOCATION_SORT =
            new SortDescriptor() {

                public String getPrependString(Account acc,
                        PatientList pl, AccountList al) {
                    return acc.getLocation();
                }

                public long getMagicValue() {
                    return MAGIC_MERGE_LOCATION_VALUE;
                }

                public String getName() {
                    return "Location";
                }
            };

    private static final SortDescriptor ADMITTING_SORT =
            new SortDescriptor() {

                public String getPrependString(Account acc,
                        PatientList pl, AccountList al) throws PelteRoException {
                    return acc.getAdmittingPrsnlName();
                }

                public long getMagicValue() {
                    return MAGIC_MERGE_ADMITTING_VALUE;
                }

                public String getName() {
                    return "Admitting";
                }
            };

    /**
     * Keyed by each descriptor's getName result, such as "MRN" or "Location"; it is static, so
     * entries persist across helpers.
     */
    private final static Map descriptorsByName
            = new HashMap();

    /**
     * Resolves a configured field name to its descriptor. The map is filled only by the
     * constructor, so a lookup before any helper exists throws as an unknown field. Names match
     * case-sensitively.
     */
    public static SortDescriptor getDescriptorForName(String name)
            throws PelteRoException {
        SortDescriptor ret = (SortDescriptor) descriptorsByName.get(name);
        if (ret == null) {
            throw new PelteRoException("Unknown HPL sort field: " + name);
        }
        return ret;
    }

    private final SortDescriptor sortDescriptor;

    HELSortMergeHelper(Session session,
            HHTableDefinition definition,
            TaggedCounter counter,
            SortDescriptor d)
            throws PelteRoException {
        super(definition, "HEL_", new String[]{}, counter);
        // The lookup table is filled when a helper is constructed
        descriptorsByName.put(LOCATION_SORT.getName(), LOCATION_SORT);
        descriptorsByName.put(ADMITTING_SORT.getName(), ADMITTING_SORT);
        descriptorsByName.put(REFERRING_SORT.getName(), REFERRING_SORT);
        descriptorsByName.put(SSN_SORT.getName(), SSN_SORT);
        descriptorsByName.put(MRN_SORT.getName(), MRN_SORT);
        descriptorsByName.put(ATTENDING_SORT.getName(), ATTENDING_SORT);
        descriptorsByName.put(ACCTNUM.getName(), ACCTNUM);
        this.session = session;

        this.sortDescriptor = d;
        // A null descriptor means no primary field: every primary string becomes "", and entries
        // fall straight through to the name comparison.
        if (d != null) {
            name = d.getMagicValue();
        } else {
            name = MAGIC_MERGE_NAME_VALUE;
        }
    }

    HELSortMergeHelper(Session session,
            HHTableDefinition definition,
            TaggedCounter counter)
            throws PelteRoException {
        this(session, definition, counter, null);
    }

    /**
     * Ignores the passed records and divides the bytes built by load. Once sortBlockRefs is set,
     * later calls return at once, so the division happens only once per helper.
     */
    protected void computeSortBlock(String refTag, List records) {
        if (sortBlockRefs != null) {
            return;
        }

        divideSortBlock(preSortBytes, refTag);
    }

    /**
     * Concatenated 6-byte entries in final sort order; null until load runs.
     */
    private ByteBuffer preSortBytes;

    public void load(PKLists pklists, Log log) throws PelteRoException {
        AccountList accountList;
        PatientList patientList;

        try {
            // The Class objects are resolved by name once and cached in static fields, so later
            // loads reuse them.
            accountList = (AccountList)
                    pklists.getList(
                    accountClass == null
                    ? (accountClass = classForName("com.peltero.datamodel.Account"))
                    : accountClass);
            // Load direct patient list if available.
            patientList = (PatientList)
                    pklists.getList(
                    patientClass == null
                    ? (patientClass = classForName("com.peltero.datamodel.Patient"))
                    : patientClass);


            // Fallback source: the patient list held by the SubmitBizLogicTask on the sync
            // session's blackboard, which requires the session to be a SyncSession.
            if (patientList == null) {
                // If there is no direct list then the bizlogic task should have one.
                patientList = (PatientList)
                        ((SyncSession) session).getBlackBoard().getPKListFromTask(
                        submitBizLogicTaskClass == null
                        ? (submitBizLogicTaskClass = classForName("com.peltero.syncengine.SubmitBizLogicTask"))
                        : submitBizLogicTaskClass,
                        patientListClass == null
                        ? (patientListClass = classForName("com.peltero.datamodel.PatientList"))
                        : patientListClass);
            }

        } catch (Exception e) {
            // Any exception from the lookups above, including a failed cast, is reported with this
            // single message and the cause attached.
            throw new PelteRoException(
                    "Can't find Patient class", e);
        }

        List preSortList = HELSortHelper.buildPreSort(accountList,
                patientList,
                sortDescriptor);

        // For example, three sorted entries produce 18 bytes, read back in the same order.
        preSortBytes = new ByteBuffer();
        Iterator i = preSortList.iterator();
        while (i.hasNext()) {
            HELSortHelper h = (HELSortHelper) i.next();
            preSortBytes.append(h.toByteBuffer());
        }

    }
    static Class accountClass;
    static Class patientClass;
    static Class submitBizLogicTaskClass;
    static Class patientListClass;

    /**
     * Turns a missing class into an Error, so callers need no checked handler; the catch in load
     * does not intercept it because an Error is not an Exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * One sortable entry per account. The sort keys are computed lazily on first comparison and
     * cached, so each key is fetched at most once per entry however many comparisons the sort
     * makes.
     */
    private static class HELSortHelper implements Comparable {

        /**
         * Position of the account in the list's natural Account order, fixed before the key sort,
         * so the packed bytes map the new order back to that one.
         */
        private int index;
        private long accountId;
        private long patientId;
        private String primarySort;
        private String nameSort;
        private PKTimestamp admitSort;
        private PatientList patientList;
        private AccountList accountList;
        private SortDescriptor sortDescriptor;

        public String toString() {
            return "HEL_ENTRY: "
                    + index
                    + ":"
                    + accountId
                    + ":"
                    + patientId
                    + ":"
                    + "UNKNOWN " + "SORT STRING";
        }

        static List buildPreSort(AccountList al,
                PatientList pl, SortDescriptor sortDescriptor)
                throws PelteRoException {
            List list = buildList(al, pl, sortDescriptor);
            Collections.sort(list);
            return list;
        }

        /**
         * Layout is the index in 16 bits followed by the account id in 32 bits, six bytes per
         * entry.
         */
        ByteBuffer toByteBuffer() {
            ByteBuffer ba = new ByteBuffer(6);
            ba.append16Bits(index);
            ba.append32Bits(accountId);
            return ba;
        }

        private static List buildList(AccountList al,
                PatientList pl,
                SortDescriptor sortDescriptor)
                throws PelteRoException {
            List list = new ArrayList();
            // Sorting by Account's own order first makes the index numbering deterministic. For
            // example, accounts in natural order A, B, C get indexes 0, 1, 2; if the key sort
            // yields C, A, B, the bytes carry 2, 0, 1.
            List sortedAl = al.toArrayList();
            Collections.sort(sortedAl);
            Iterator i = sortedAl.iterator();
            while (i.hasNext()) {
                Account a = (Account) i.next();
                HELSortHelper h = new HELSortHelper(list.size(),
                        a,
                        pl,
                        al,
                        sortDescriptor);
                list.add(h);
            }
            return list;
        }

        /**
         * Only ids and list references are stored; the key fields stay null so the getters know to
         * compute them.
         */
        private HELSortHelper(int index,
                Account a, PatientList pl,
                AccountList al,
                SortDescriptor sortDescriptor)
                throws PelteRoException {
            this.index = index;
            this.accountId = a.getId();
            this.patientId = a.getPatientId();
            this.patientList = pl;
            this.accountList = al;
            this.sortDescriptor = sortDescriptor;
            primarySort = null;
            nameSort = null;
            admitSort = null;
        }

        /**
         * compareTo cannot throw a checked exception, so lookup failures are rethrown unchecked
         * and abort Collections.sort.
         */
        public int compareTo(Object o) {
            HELSortHelper rhs = (HELSortHelper) o;

            try {
                int ret = 0;

                ret = getPrimarySortString().compareToIgnoreCase(
                        rhs.getPrimarySortString());
                if (ret == 0) {
                    ret = getNameSortString().compareToIgnoreCase(
                            rhs.getNameSortString());
                    if (ret == 0) {
                        // Negated so later arrival dates sort first. For example, if two accounts
                        // share a patient name and arrived on day 5 and day 2, the day-5 account
                        // comes first.
                        ret =
                                -getAdmitSortValue().compareTo(
                                rhs.getAdmitSortValue());
                        if (ret == 0) {
                            // The final tiebreak on account id makes the order total, so entries
                            // with equal keys still sort the same way every time.
                            Long lhlong = new Long(accountId);
                            ret = lhlong.compareTo(new Long(rhs.accountId));
                        }
                    }
                }
                return ret;
            } catch (PelteRoException e) {
                throw new RuntimeException(e.toString());
            }
        }

        private String getPrimarySortString()
                throws PelteRoException {
            if (primarySort == null) {
                Account account = accountList.getAccountById(accountId);
                if (sortDescriptor != null) {
                    primarySort =
                            sortDescriptor.getPrependString(account, patientList, accountList);
                }
                // Covers both a missing descriptor and a field that returns null, so
                // compareToIgnoreCase never receives null.
                if (primarySort == null) {
                    primarySort = "";
                }
            }
            return primarySort;
        }

        private String getNameSortString()
                throws PelteRoException {
            if (nameSort == null) {
                Patient pat = patientList.getPatientById(patientId);
                String lastName = pat.getLastName();
                if (lastName == null) {
                    lastName = "";
                }
                String firstName = pat.getFirstName();
                if (firstName == null) {
                    firstName = "";
                }
                // Joins the parts with a comma so the last name is compared first; missing parts
                // become empty, so a patient with only the last name Smith gives "Smith,".
                nameSort = lastName + "," + firstName;

            }
            return nameSort;
        }

        private PKTimestamp getAdmitSortValue()
                throws PelteRoException {
            if (admitSort == null) {
                Account account = accountList.getAccountById(accountId);
                admitSort = account.getArriveDate();
                // A missing arrival date becomes the zero timestamp, so under the descending order
                // such an account follows any account with the same primary and name keys whose
                // timestamp is greater than zero.
                if (admitSort == null) {
                    admitSort = new PKTimestamp(0L);
                }
            }
            return admitSort;
        }
    }

    /**
     * Strategy for the primary key: returns the string to compare for an account, or null for
     * none, using the lists when the field lives on the patient.
     */
    public interface SortDescriptor {

        public String getPrependString(Account acc,
                PatientList pl, AccountList al) throws PelteRoException;

        public long getMagicValue();

        public String getName();
    }
}
