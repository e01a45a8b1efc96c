/*
 * Exercises the charge transaction access layer against a live session from defaultLogin, and
 * mostly prints results rather than checking them. The two enabled tests hand a Retriever subclass
 * to findWithRetriever. It fetches every personnel record, gathers drafts one user at a time
 * inside one transaction, then fetches them again with one list-based call in a second
 * transaction. It prints the count and elapsed milliseconds for each pass to stderr. The
 * xx-prefixed tests move dangling drafts into the holding bin and assert on list sizes, and the
 * show helpers write one transaction tree to stdout through outln.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ChargeTransactionAccess;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.datamodel.ChargeHeaderValue;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionHeaderValue;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.util.Iterator;

import junit.framework.Assert;

public class TestDefChargeTransactionAccess extends MobilizerTestCase {

    /**
     * setUp fills session and ssp before each test. Retriever's constructor reads session, so a
     * Retriever must be built only after setUp has run.
     */
    Session session;
    SemanticStack ssp;

    public TestDefChargeTransactionAccess(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        // ssp is the semantic stack of this session's log, and findWithRetriever passes it to the
        // personnel lookup.
        session = defaultLogin();
        ssp = session.getLog().getStack();
    }

    public void tearDown() {
    }

    /**
     * Exercise testAssembler
     *
     * @throws Exception
     */
    public void xxtestAssembler() throws Exception {
        // Walks each transaction found for the logged-in user and prints it with its header
        // values, diagnoses, and charges with their own header values. It then prints the patient
        // and account, followed by a blank line. The name does not start with "test", so JUnit 3's
        // reflective suite building skips it.
        User user = session.getUser();
        ChargeTransactionAccess access = Accessors.getInstance().getChargeTransactionAccess(session);
        ChargeTransactionList trans = access.findChargeTransactionsByUser(user, 3L);
        ChargeTransaction first = null;

        Iterator iterTran = trans.iterator();
        while (iterTran.hasNext()) {
            ChargeTransaction tran = (ChargeTransaction) iterTran.next();
            if (first == null) {
                first = tran;
            }

            showTransaction(tran);

            Iterator iterHeader = tran.getChargeTransactionHeaderValueList().iterator();
            while (iterHeader.hasNext()) {
                // The cast selects the ChargeTransactionHeaderValue overload of showHeader, since
                // overloads are chosen by static type.
                showHeader((ChargeTransactionHeaderValue) iterHeader.next());
            }

            Iterator iterDiag = tran.getDiagnosisList().iterator();
            while (iterDiag.hasNext()) {
                showDiagnosis((ChargeDiagnosis) iterDiag.next());
            }

            Iterator iterCharge = tran.getChargeList().iterator();
            while (iterCharge.hasNext()) {
                Charge charge = (Charge) iterCharge.next();
                showCharge(charge);

                Iterator iterHeader1 = charge.getChargeHeaderValueList().iterator();
                while (iterHeader1.hasNext()) {
                    // Here the cast picks the ChargeHeaderValue overload, which labels its line
                    // "Charge Header".
                    showHeader((ChargeHeaderValue) iterHeader1.next());
                }
            }

            showPatient(tran.getPatient());
            showAccount(tran.getAccount());
            this.outln("");
        }
    }

    public void testDanglingDraftsAll() throws Exception {

        // The anonymous Retriever binds the per-user and list-based dangling-draft lookups. The
        // list-based call uses only the user list, not the transaction passed in.
        findWithRetriever(new Retriever("dangling") {
            ChargeTransactionList retrieveOld(Transaction trans, PKPersonnel user) throws PelteRoException {
                return access.findDanglingDraftsByUser(trans, user);
            }
            ChargeTransactionList retrieveNew(Transaction trans, PKPersonnelList users) throws PelteRoException {
                return access.findDanglingDraftsByUserList(users);
            }
        });
    }

    public void testExpiredDraftsAll() throws Exception {

        // Same comparison as testDanglingDraftsAll, using the expired-draft lookups. Declaring the
        // overrides public widens their package access, which Java permits.
        findWithRetriever(new Retriever("expired") {
            public ChargeTransactionList retrieveOld(Transaction trans, PKPersonnel user) throws PelteRoException {
                return access.findExpiredDraftsByUser(trans, user);
            }
            public ChargeTransactionList retrieveNew(Transaction trans, PKPersonnelList users) throws PelteRoException {
                return access.findExpiredDraftsByUserList(users);
            }
        });
    }

    /**
     * Pairs two ways of fetching one kind of draft: retrieveOld for a single user inside a
     * caller-supplied transaction, and retrieveNew for a whole user list. It is an inner,
     * non-static class, so it can reach the enclosing test's session. name only labels the printed
     * output.
     */
    private abstract class Retriever {
        ChargeTransactionAccess access;
        String name;
        protected Retriever(String name) throws PelteRoException {
            this.name = name;
            // Each Retriever gets its own access object from the session when it is constructed.
            this.access = Accessors.getInstance().getChargeTransactionAccess(session);
        }
        abstract ChargeTransactionList retrieveOld(Transaction trans, PKPersonnel user) throws PelteRoException;
        abstract ChargeTransactionList retrieveNew(Transaction trans, PKPersonnelList users) throws PelteRoException;
    };

    /**
     * Runs both retrieval paths for every personnel record and reports how many drafts each
     * returned and how long it took. It asserts nothing, so a difference in counts shows up only
     * in the stderr output.
     */
    private void findWithRetriever(Retriever retriever) throws PelteRoException {
        PKPersonnelAccess userAccess = Accessors.getInstance().getPKPersonnelAccess(session);
        PKPersonnelList users = userAccess.findPKPersonnelAll(ssp);

        System.err.println("finding " + retriever.name + " drafts for all users... (old way): ");
        long before = System.currentTimeMillis();

        ChargeTransactionList all = new ChargeTransactionList();
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();

            // All per-user lookups share one transaction. With 40 users that is 40 retrieveOld
            // calls, each result appended to all.
            for (Iterator iterator = users.iterator(); iterator.hasNext();) {
                PKPersonnel user = (PKPersonnel) iterator.next();
                ChargeTransactionList list = retriever.retrieveOld(trans, user);
                all.addAll(list);
            }
            // Clearing trans after a successful end tells the finally block not to abort. If
            // retrieveOld throws for, say, the third user, trans is still set and the transaction
            // is aborted before the exception propagates.
            trans.end();
            trans = null;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
        // Elapsed time is wall-clock milliseconds from currentTimeMillis, covering the transaction
        // start and end as well as the lookups.
        System.err.println("found: " + all.size() + ", elapsed: " + String.valueOf(System.currentTimeMillis() - before));

        System.err.println("finding " + retriever.name + " drafts for all users... (new way): ");
        before = System.currentTimeMillis();
        // The second pass repeats the same start, end, clear and abort-on-failure pattern with a
        // fresh transaction from the pool.
        trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            {
                // all is replaced rather than added to, so the second count reflects only the
                // list-based result.
                all = retriever.retrieveNew(trans, users);
            }
            trans.end();
            trans = null;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
        System.err.println("found: " + all.size() + ", elapsed: " + String.valueOf(System.currentTimeMillis() - before));
    }

    /**
     * Test finding Holding Bin ChargeTransactions by user
     *
     * @throws Exception
     */
    public void xxtestDanglingUserDrafts() throws Exception {
        // Within one transaction it records the user's holding-bin transactions and finds dangling
        // drafts, then moves the drafts into the holding bin. It then checks that the holding-bin
        // list did not shrink and that no dangling drafts remain. For example, 5 before and 2
        // drafts must give at least 5 after and 0 drafts. Like xxtestAssembler, its name keeps
        // JUnit 3 from picking it up.
        User user = session.getUser();
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();

            ChargeTransactionAccess access = Accessors.getInstance().getChargeTransactionAccess(session);
            ChargeTransactionList beforeList =
                    access.findChargeTransactionsByUser(user, 3L);
            Log.rawDebugln("Original Holding bin Charge Transactions by User: " + beforeList);

            ChargeTransactionList draftList = access.findDanglingDraftsByUser(trans, user);
            Log.rawDebugln("Original Dangling Draft Charge Transactions by User: " + draftList);

            // This move sits between the two pairs of lookups, so each pair shows the state before
            // and after it.
            access.putDanglingDraftsInHoldingBin(trans, draftList);

            ChargeTransactionList afterList =
                    access.findChargeTransactionsByUser(user, 3L);
            Log.rawDebugln("New Holding bin Charge Transactions by User: " + afterList);

            Assert.assertTrue(afterList.size() >= beforeList.size());

            ChargeTransactionList afterDraftList = access.findDanglingDraftsByUser(trans, user);
            Log.rawDebugln("New Dangling Draft Charge Transactions by User: " + afterDraftList);

            Assert.assertTrue(afterDraftList.size() == 0);
            trans.end();
            // A failed assertion throws before end, so trans is still set and the finally block
            // aborts the transaction.
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }

    /**
     * Test finding Holding Bin ChargeTransactions by department
     *
     * @throws Exception
     */
    public void xxtestDanglingDeptDrafts() throws Exception {
        // Department-scoped version of xxtestDanglingUserDrafts, using the first department in the
        // user's department list. The user must have a department at index 0.
        User user = session.getUser();
        Department dept = null;

        Transaction trans = null;

        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();

            dept = user.getDepartmentList().getDepartmentByIndex(0);

            ChargeTransactionAccess access = Accessors.getInstance().getChargeTransactionAccess(session);
            ChargeTransactionList beforeList =
                    access.findChargeTransactionsByDepartment(dept, 3L);
            Log.rawDebugln("Original Holding bin Charge Transactions by Department: " + beforeList);

            ChargeTransactionList draftList =
                    access.findDanglingDraftsByDepartment(trans, dept, session.getLog().getStack());
            Log.rawDebugln("Original Dangling Draft Charge Transactions by Dept: " + draftList);

            access.putDanglingDraftsInHoldingBin(trans, draftList);

            ChargeTransactionList afterList =
                    access.findChargeTransactionsByDepartment(dept, 3L);
            Log.rawDebugln("New Holding bin Charge Transactions by Department: " + afterList);

            Assert.assertTrue(afterList.size() >= beforeList.size());

            ChargeTransactionList afterDraftList =
                    access.findDanglingDraftsByDepartment(trans, dept, session.getLog().getStack());
            Log.rawDebugln("New Dangling Draft Charge Transactions by Department: " + afterDraftList);

            // No dangling drafts may remain after the move, while the holding-bin count only has
            // to be no smaller than before.
            Assert.assertTrue(afterDraftList.size() == 0);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }

    /**
     * showTransaction
     *
     * @param tran
     */
    public void showTransaction(ChargeTransaction tran) {
        // If any getter throws PelteRoInvalidIdException, the remaining lines for this transaction
        // are skipped and a message goes to stderr instead. The exception is caught here, so the
        // caller's loop keeps going.
        try {
            outln("Transaction: " + tran.getId());
            outln("  Comments: " + tran.getComments());
            outln("  ErrorText: " + tran.getErrorText());
            outln("  Billing Provider:" + tran.getBillingProvider());
            outln("  Secondary Provider:" + tran.getSecondaryProvider());
            outln("  Referring Provider:" + tran.getReferringProvider());
            outln("  Ordering Provider:" + tran.getOrderingProvider());
        } catch (PelteRoInvalidIdException ide) {
            System.err.println("ChargeDiagnosis has invalid id: " + ide);
        }
    }

    public void showPatient(Patient patient) {
        // Same catch pattern as showTransaction: an invalid id stops this patient's output and is
        // reported on stderr.
        try {
            outln("  Patient: " + patient.getId());
            outln("    FirstName: " + patient.getFirstName());
            outln("    LastName: " + patient.getLastName());
            outln("    SSN: " + patient.getSocialSecurityNumber());
            outln("    MRN: " + patient.getMedicalRecordNumber());
        } catch (PelteRoInvalidIdException ex) {
            System.err.println("Patient has invalid id: " + ex);
        }
    }

    public void showAccount(Account account) {
        // Prints the Account's string conversion, and a null account prints as "null" through
        // string concatenation.
        outln("   Account: " + account);
    }

    public void showDiagnosis(ChargeDiagnosis diag) {
        try {
            outln("  Diagnosis: " + diag.getId());
            outln("    Code: " + diag.getCode());
            outln("    Description: " + diag.getDescription());
        } catch (PelteRoInvalidIdException ide) {
            System.err.println("ChargeDiagnosis has invalid id: " + ide);
        }
    }

    public void showCharge(Charge charge) {
        try {
            outln("  Charge: " + charge.getId());
            outln("    Code: " + charge.getCode());
            outln("    Quantity: " + charge.getQuantity());
            outln("    Description: " + charge.getDescription());
        } catch (PelteRoInvalidIdException ide) {
            System.err.println("ChargeDiagnosis has invalid id: " + ide);
        }
    }

    public void showHeader(ChargeTransactionHeaderValue header) {
        String prefix = "  ";
        // Header lines are indented two spaces under their transaction, with ID and text two
        // spaces further.
        outln(prefix + "Header: " + header.getFieldId());
        outln(prefix + "  ID: " + header.getFieldValueId());
        outln(prefix + "  Text: " + header.getFieldValueText());
    }

    public void showHeader(ChargeHeaderValue header) {
        String prefix = "  ";
        outln(prefix + "Charge Header: " + header.getFieldId());
        outln(prefix + "  ID: " + header.getFieldValueId());
        outln(prefix + "  Text: " + header.getFieldValueText());
    }

    private void outln(String s) {
        // Show output goes to stdout while timing and error messages go to stderr, so the two
        // streams can be separated.
        System.out.println(s);
    }

    /**
     * The following static code allows this testCase to be run independent
     * of the Mobilizer infrastructure.
     */
    static Class testClass;

    public static void main(String[] args) {
        // testClass caches the loaded class, so later calls load it only once before
        // MobilizerRunner runs it with the command-line arguments.
        MobilizerRunner.run(args,
                (testClass == null ? (testClass = loadClass("com.peltero.storage.TestDefChargeTransactionAccess"))
                        : testClass));
    }

    static Class loadClass(String className) {
        try {
            // The checked ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError
            // with the same message, so callers need no throws clause.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
