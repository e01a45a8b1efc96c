/*
 * Builds backends of the given class and, once an account list arrives, attaches personnel
 * relationships to its accounts from two lists kept in the session's HttpsCookie. First it resets
 * each of the user's Npl lists to zero patients and counts the accounts whose dynamic properties
 * name each list. A property whose meaning starts with "4" and also appears in the sorted provider
 * lists yields a relationship. Then it walks the active lists and adds a synthetic dynamic
 * property and a relationship to each matching account. Relationship type ids come from the same
 * global id mapping that DukeBackend uses for reference data values.
 */
package com.peltero.duke;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BackendFactory;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.Npl;
import com.peltero.datamodel.NplList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.UniqueIdGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class DukeBackendFactory extends BackendFactory {
    public DukeBackendFactory(Class backendClass)
    {
        super(backendClass);
        System.out.println("Using DukeBackendFactory");

    }
    
    /**
     * beData is not used. All the work is done by postProcessAccount, which traces to the session
     * log's stack.
     */
    public void personalizeAccountList(final Session session, AccountList accountList, BEData beData)
    throws PelteRoException {
          postProcessAccount(accountList, session, session.getLog().getStack());
    }
    /**
     * The choice of format depends on length alone. Values of 16 to 22 characters (the lengths of
     * "M/d/yyyy h:m:s a" and "MM/dd/yyyy hh:mm:ss AM") are parsed as slash-separated 12-hour times;
     * any other length uses the dashed 'T' format. The quoted 'Z' is a literal, so that form is
     * read in the JVM default time zone. A null value throws NullPointerException.
     */
    public PKTimestamp parseDateTime(String value) {

        try {
            Date dt = null;
            // A 19-character value takes the slash branch, while the full dashed form is 24
            // characters and takes the second branch. A new SimpleDateFormat is created on every
            // call, so no formatter instance is shared between calls.
            if ((value.length() <= "MM/dd/yyyy hh:mm:ss AM".length()) 
                    && (value.length() >= "M/d/yyyy h:m:s a".length())) {
            SimpleDateFormat dfpkHackDate = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            dt = dfpkHackDate.parse(value);
            } else {
                SimpleDateFormat dfpkDate = new SimpleDateFormat("MM-dd-yyyy'T'HH:mm:ss.SSS'Z'");
                dt = dfpkDate.parse(value);
            }
            return new PKTimestamp(dt.getTime());
        }
        catch (ParseException e) {
            e.printStackTrace();
            // The stack trace is printed first, and then the checked ParseException becomes an
            // unchecked IllegalArgumentException that carries the input text.
            throw new IllegalArgumentException("Error parsing date. " + value);
        }

    }
    /**
     * Requires the session's backend cookie to be an HttpsCookie; any other cookie type makes the
     * cast throw ClassCastException.
     */
    private void postProcessAccount(AccountList accountList, Session session, SemanticStack ss)
    throws PelteRoException {

        // Process the lists info. to put the lists on the appropriate account
        ArrayList providerList = ((HttpsCookie)session.getBackendCookie()).getProvidersLists();
        ArrayList activeList = ((HttpsCookie)session.getBackendCookie()).getActiveLists();
        // The provider list is sorted in place with the same MeaningComparator used by the later
        // binarySearch. binarySearch only gives defined results on a list sorted this way.
        Collections.sort(providerList, new DukeAccountHandler.MeaningComparator() );
        Npl npl;
        NplList nplList = session.getUser().getNplList();
        // Maps each meaning to its Npl. If two lists share a meaning, the later one replaces the
        // earlier entry.
        HashMap nplMap = new HashMap();
        for (int i = 0; i <nplList.size() ; i++) {
            npl = (Npl)nplList.getObjectByIndex(i);
            nplMap.put(npl.getMeaning(), npl);
            // Counts restart at zero on every call, and each list flagged needsSync is marked as
            // having data.
            npl.setNumberOfPatients(0);
            if (npl.getNeedsSync()) {
                npl.setHasData(true);
            }
            SemanticStack ssTop = ss.start(npl.toString());
            ssTop.end();
        }
        Account account; 
        SemanticStack ssTop = null;
        for (int j = 0; j < accountList.size(); j++) {
            account = accountList.getAccountByIndex(j);
            ssTop = ss.start("postProcessAccount " + account.getVisitNumber());
            SemanticStack ssp = null;
            for (Iterator iter = account.getDynamicPropertyList().iterator(); iter.hasNext();) {
                DynamicProperty property = (DynamicProperty) iter.next();    
                ssp = ssTop.start("Try finding this "+property.getMeaning());
                ssp.end();
                if (property.getMeaning() == null) 
                    continue;
                boolean isDone = false;
                // Only meanings that start with "4" are treated as list identifiers.
                if (property.getMeaning().startsWith("4") ) {
                    String meaning = property.getMeaning();
                    Npl n = (Npl)nplMap.get(meaning);
                    // A known list always has its patient count raised. If that list does not need
                    // sync, no relationship is created for it. A meaning with no matching Npl
                    // still goes on to the provider-list check.
                    if (n!= null) {
                        n.setNumberOfPatients(n.getNumberOfPatients() + 1);
                        if (!n.getNeedsSync()) {
                            continue;
                        }
                    }

                    SemanticStack ssk = ssTop.start("Processing Dynapmic Property " + property.getMeaning() + " Npl " + n);
                    ReferenceDataSet referenceDataSet = new ReferenceDataSet();
                    referenceDataSet.setMeaning(property.getMeaning());
                    
                    // The probe ReferenceDataSet carries only the meaning, which is what the
                    // comparator matches on. A non-negative index means the meaning is found among
                    // the provider lists.
                    int i = Collections.binarySearch(providerList, referenceDataSet, new DukeAccountHandler.MeaningComparator());
                    
                    ssp = ssk.start("Try finding this " + property.getMeaning() + " in user's list " + i);
                    ssp.end();
                    if ( i >= 0 ) {
                            ssp = ssk.start( "Create a Relationship");
                            AccountPrsnlRelationship apr = generateRelationshipFromDynaProp( account, property, session );
                            account.addAccountPrsnlRelationshipGenId( session.getLog(), apr);
                            ssp.end();
                    }
                    ssk.end();
                }
            }
            ssTop.end();
        }
        for (int i = 0; i <nplList.size() ; i++) {
            npl = (Npl)nplList.getObjectByIndex(i);
            SemanticStack ssTopk = ss.start("Npl " + npl.getName() + " Id " + npl.getId() + " Meaning " + 
                    npl.getMeaning() + "After "+ npl.getNumberOfPatients());
            ssTopk.end();
        }
        
//      Go through the active lists.
        // create Relationship as we did in DukeAccountHandler and associate the relationship with
        // each of the account
        ssTop = ss.start("postProcessAccount Process ActiveLists ");
        for (int i = 0; i < activeList.size(); i++) {
            HttpsCookie.ActiveListEntry  entry = (HttpsCookie.ActiveListEntry )activeList.get(i); 
            SemanticStack sstt = ssTop.start("Processing "+ entry);
            sstt.end();
            AccountList acctList = entry.accountList;
            for (int j = 0; j < acctList.size(); j++) {
                account = acctList.getAccountByIndex(j);
                // Active-list entries are matched to the received accounts by sync id. An entry
                // with no match is reported on standard error and skipped.
                Account acctWithData = accountList.getAccountById(account.getSyncId());
                if (acctWithData != null) {
                    SemanticStack ssk = ssTop.start("Adding Relationship to " + acctWithData.getId());
                    ssk.end();
                    // The entry's value becomes both the property value and its meaning, so the
                    // relationship type id is mapped from that value. The property id is then set
                    // to the same type id before the property is stored on the account.
                    DynamicProperty dp = new DynamicProperty(entry.name, entry.value);
                    dp.setMeaning(entry.value);
                    AccountPrsnlRelationship apr = generateRelationshipFromDynaProp( acctWithData, dp, session );
                    dp.setId(apr.getTypeId());
                    acctWithData.setDynamicProperty(dp);
                    acctWithData.addAccountPrsnlRelationshipGenId( session.getLog(), apr);
                } else {
                    
                    System.err.println("Account send on the active list was not in the accountlist at the applybiz logic. " + account);
                }
            }
        }
        ssTop.end();
    }
    /**
     * Builds a relationship for the session user under the account's sync id. Its type id is the
     * id that the global generator maps to the property's meaning under ".ReferenceDataValue", the
     * same namespace DukeBackend uses for ReferenceDataValue and DynamicProperty keys.
     */
    private AccountPrsnlRelationship generateRelationshipFromDynaProp( Account account, DynamicProperty property, Session session) 
    throws PelteRoException
    {


        AccountPrsnlRelationship apr = new AccountPrsnlRelationship();
        apr.setSyncParentId(account.getSyncId());
        apr.setAbbrevName(property.getName());
        apr.setName(property.getName());
        apr.setTypeId(UniqueIdGenerator.getGlobalInstance().mapToId(session.getLog(), DukeBackend.remapType(new ReferenceDataValue()), property.getMeaning()));
        apr.setMnemonic(property.getMeaning());
        apr.setPersonnelId(session.getUser().getId());
        apr.setPersonnelName(session.getUser().getFullName());
        return apr;
    }
    
    /**
     * Uses the first declarable relationship type of the session user and takes its id directly as
     * the type id. Returns null when the user has no declarable type.
     */
    private AccountPrsnlRelationship generateRelationshipForUser( Account account, Session session ) 
    throws PelteRoException
    {
        ReferenceDataValue rdv = null;
        ReferenceDataValueList rdvList = session.getUser().getDeclarableAccountPrsnlRelationshipList();

        if ( rdvList.size() > 0 )
        {
            rdv = rdvList.getReferenceDataValueByIndex(0);      
            AccountPrsnlRelationship apr = new AccountPrsnlRelationship();
            apr.setSyncParentId(account.getSyncId());
            apr.setAbbrevName(rdv.getAbbrevName());
            apr.setName(rdv.getName());
            apr.setTypeId(rdv.getId());
            apr.setPersonnelId(session.getUser().getId());
            apr.setPersonnelName(session.getUser().getFullName());
            return apr;
        }
       return null;
    }
}
