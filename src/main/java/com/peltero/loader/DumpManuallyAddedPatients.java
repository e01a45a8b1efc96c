/*
 * Exports the accounts flagged important to manuallyaddedpatients.csv with their personnel and
 * patient names, and removes each exported account's relationships. main initializes the platform,
 * starts a transaction, and logs in as the setup user. It then loads every account from the
 * database, keeps only the important ones while collecting their sync user IDs, and asks the
 * backend for those accounts, their patients and the matching personnel. Each backend account with
 * a database match, personnel and patient gets a row and then a removeRelationships call within
 * the shared transaction. On success the transaction is ended; an exception leaves trans set, so
 * the finally block aborts it.
 */
package com.peltero.loader;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PatientAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PAccountClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.Configuration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

/**
 * Dumps a list of accounts that were marked 'important'
 * Also removes the relationships of those accounts
 */
public class DumpManuallyAddedPatients {
    public static Backend login() throws PelteRoException {
        String username = ((Configuration.DefaultString)Configuration.SetupAdminUser).getValue();
        String password = ((Configuration.DefaultString)Configuration.SetupAdminPassword).getValue();
        String domain = Mobilizer.getInstance().getDomain();
        User user = new User(username, password, domain);
        Log log = new Log(false, user);
        Session session = Mobilizer.getInstance().createSession(log, user);
        BEData beData = BERepository.getInstance().createBEData(session);
        // The credentials are checked first; a failed status stops the tool before any data is
        // read.
        Status status = ((Backend)beData).getAuthenticationStatus(user, log.getStack());
        if (!status.isSuccess()) {
            throw new PelteRoException("Invalid setup user or password");
        }
        // Replaces the bare credential user with the backend's full record, and points the log at
        // that record.
        user = ((Backend)beData).getUserInfo(user, log.getStack());
        log.setUser(user);
        return ((Backend)beData);
    }
    
    public static void main(String[] args) {
        Transaction trans = null;
        Writer writer = null;
        try {
            Mobilizer.getInstance().initialize(new String[] { "-configpath", "../pkConfig" }, 23L);
            // Started before login so that every removeRelationships call below runs in this one
            // transaction.
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            Backend backend = login();
            Session session = backend.getSession();
            Log log = session.getLog();
            SemanticStack ss = log.getStack();
            
            User user = session.getUser();
            PersonnelList userList = new PersonnelList();
            AccountList fromDb = (AccountList)new PAccountClient().getAll();
            
            System.out.println("Got from db " + fromDb);
            Iterator i = fromDb.iterator();
            while (i.hasNext()) {
                Account account = (Account)i.next();
                if (!account.getImportant()) {
                    // Removing through the iterator trims fromDb in place; the getAccountById
                    // lookup below depends on fromDb holding only important accounts.
                    i.remove();
                }
                else {
                    // A Personnel carrying only the ID, for the batch lookup below.
                    userList.add(new Personnel(account.getSyncUserId()));
                }
            }
            System.out.println("Asking BE for " + fromDb);
            AccountList fromBe = backend.getAccountList(user, fromDb, ss);
            System.out.println("Got " + fromBe);
            
            PatientList patientList = new PatientList();
            i = fromBe.iterator();
            while (i.hasNext()) {
                Account account = (Account)i.next();
                // An ID-only Patient per account; the backend fills in the details.
                Patient patient = new Patient(account.getPatientId());
                patientList.add(patient);
            }
            System.out.println("Asking BE for " + patientList);
            patientList = backend.getPatientList(user, patientList, ss);
            System.out.println("Got " + patientList);
            
            System.out.println("Asking BE for " + userList);
            // Replaces the ID-only list with the backend's full personnel records.
            userList = backend.getPersonnelList(user, userList, ss);
            System.out.println("Got " + userList);
            
            PatientAccess accessor = Accessors.getInstance().getPatientAccess(session);
            
            File file = new File("manuallyaddedpatients.csv");
            writer = new BufferedWriter(new FileWriter(file));
            int written = 0;
            writer.write("accountid,userid,ufirstname,ulastname,ufullname,patientid,pfirstname,plastname\n");
            i = fromBe.iterator();
            while (i.hasNext()) {
                Account account = (Account)i.next();
                // The personnel lookup uses the database copy's sync user id. An account the
                // backend returns beyond those asked for (the PCS files answer all) is skipped.
                Account dbAccount = fromDb.getAccountById(account.getId());
                if (dbAccount == null) {
                    System.out.println("Account skipped. Not marked important " + account.getId());
                    continue;
                }
                Personnel p = userList.getPersonnelById(dbAccount.getSyncUserId());
                if (p == null) {
                    System.out.println("Account skipped. Could not find personnel " + dbAccount.getSyncUserId());
                    continue;
                }
                Patient patient = patientList.getPatientById(account.getPatientId());
                if (patient == null) {
                    System.out.println("Account skipped. Could not find patient " + account.getPatientId());
                    continue;
                }
                
                // With "," set, each of the eight fields, including the last, is followed by a
                // comma.
                delimiter = ",";
                out(writer, String.valueOf(account.getId()));
                out(writer, String.valueOf(p.getId()));
                out(writer, p.getFirstName());
                out(writer, p.getLastName());
                out(writer, p.getFullName());
                out(writer, String.valueOf(patient.getId()));
                out(writer, patient.getFirstName());
                out(writer, patient.getLastName());
                
                System.out.println("Removing account relationship...");
                long before = System.currentTimeMillis();
                // Runs after the row's fields are written but before its newline. If it throws,
                // the partial row is kept when the finally block closes the writer, and the
                // transaction is aborted.
                accessor.removeRelationships(trans, user, account, session.getLog().getStack());
                System.out.println("Done removing account relationship [" + (System.currentTimeMillis() - before) + "]");
                
                delimiter = "";
                writer.write("\n");
                written++;
            }
            // Closing and ending here on success; clearing trans stops the finally block from
            // aborting a transaction that has already ended, and the writer is simply closed again
            // there.
            writer.close();
            trans.end();
            trans = null;
            
            System.out.println("Wrote " + written + " patients to " + file.getName());
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (null != writer) {
                try {
                    writer.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != trans) {
                trans.abort();
            }
        }
        
    }
    
    /**
     * Shared separator written after each field by out; main switches it between "," and "".
     */
    static String delimiter = "";
    /**
     * Always quotes the field and doubles any inner double quote, so a"b becomes "a""b".
     */
    static void out(Writer writer, String s) throws IOException {
        writer.write('"');
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (c == '"') {
                writer.write('"');
            }
            writer.write(c);
        }
        writer.write('"');
        writer.write(delimiter);
    }

}
