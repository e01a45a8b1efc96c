/*
 * Builds the pipe-delimited payloads sent to the Meditech back end for patient id lists and
 * patient details, and turns the responses into patient and account lists. createIdRequest sends
 * HUPL list types to getHuplIdRequest and every other type to getHplIdRequest. Both start from the
 * transaction's request name and append optional segments for locations, discharged-account dates
 * and outpatient date ranges. For id requests, translate parses and fixes up accounts. In the HUPL
 * case it then pairs accounts with parsed patients and adds manual patients, and in both cases it
 * merges accounts into the PatientArgs result while holding the backend token.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;

import java.util.Date;
import java.util.Iterator;

/**
 * The backend handler for the MediTech back end for Patients.
 * Fortunately, most of what we need is handled by the Mnemonic
 * handler. All we really need to do is hook in the Detail handler we inherit,
 * provide a method to retieve the IDs using the same backend, and
 * implement a translate() method.
 */
public class MeditechPatientHandler
    extends MeditechMnemonicHandler
    implements BackendIdHandler, BackendDetailHandler
{
    
    /**
     * Initialize the Handler with all the Objects that contain its data.
     */
    public MeditechPatientHandler()
        throws PelteRoException
    {
        // The PatientList class is looked up on the first construction and reused from the static
        // patientListClass field afterwards.
        super("Patient", 10, patientListClass==null? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
    }
    
    /**
     * The HPL payload is the request name, then the location segment (only when
     * BackendLocationFilteringSupport is on), then the discharged and outpatient segments, each of
     * which contributes an empty string when its configuration is off.
     */
    protected BackendRequest getHplIdRequest(BackendSession bsess, BackendArgs args)
        throws PelteRoException
    {
        TransactionMap.Entry entry = getTransactionEntry(TransactionMap.TRANSACTION_HPL);
        BackendRequest request = getBasicRequest(bsess, args, entry);
        String message = entry.getRequestName();
        User user = bsess.getBackendCookie().getUser();
        if (MeditechBackend.BackendLocationFilteringSupport.getValue()){
            message += getLocationArgs(user, bsess);
        }
        message += getDischargedPatientArg(user);
        message += getOutpatientArgs(user);
        // The assembled string replaces the payload element of the basic request built from the
        // same transaction entry.
        request.setExistingPathValue(MeditechHandler.PAYLOAD_ELEMENT, message);
        return request;

    }

    /**
     * Returns the ids of the institution's default HPL location set, or null when none is set; the
     * store must hold exactly one institution, so zero or several throw rather than one being
     * picked.
     */
    private long[] getDefaultLocationIds()
        throws PelteRoException
    {
        PKList list = new PInstitutionClient().getAll();
        if (list.size() != 1){
            throw new PelteRoException("Expected exactly one institution, but found " + list.size());
        }
        Institution inst = (Institution)list.iterator().next();
        LocationSet defaultSet = inst.getDefaultHplList();
        if (null != defaultSet){
            LocationList locations = defaultSet.getLocationList();
            return locations.toLongArray();
        }

        return null;
    }
    
    /**
     * Creates a message argument sub-string which filters for the correct list of Facilities (Locations).
     * The algorithm is:
     * if the user has a pl profile and an hpl filter with a location list,
     * then use that list. Otherwise if the Institution has a default location list set up for the DIS
     * mobile appication, use that list. Otherwise return "|0" meaning zero locations.
     */
    private String getLocationArgs(User user, BackendSession bsess)
        throws PelteRoException
    {
        StringBuffer message = new StringBuffer();
        int numLocs = 0;
        if (user.getPlProfile() != null &&
            user.getPlProfile().getHplFilter() != null) {
            PlDataFilter hplFilter = user.getPlProfile().getHplFilter();
            ReferenceDataValueList locations = hplFilter.getLocationCriteria();
            // A non-null user location list always decides the result: locations A and B give
            // "|2|A|B", and an empty list gives "|0" without falling back to the institution
            // defaults.
            if (null != locations) {
                for (Iterator iter = locations.iterator(); iter.hasNext(); ) {
                    ReferenceDataValue loc = (ReferenceDataValue) iter.next();
                    message.append("|" + MeditechUtils.getRefMnemonic(
                        bsess.getLog(), loc));
                    numLocs++;
                }
                return  "|" + numLocs + message.toString();
            }
        }
        // Reached only when the user has no PL profile, no HPL filter, or a filter whose location
        // criteria are null.
        long[] defaultLocationIds = getDefaultLocationIds();
        if (null != defaultLocationIds){
            // The count goes first here because the buffer is still empty; the user branch has
            // already returned if it ran.
            message.append("|" + defaultLocationIds.length);
            for (int i = 0; i < defaultLocationIds.length; i++) {
                long deflocId = defaultLocationIds[i];
                // Each default id is wrapped in a ReferenceDataValue with an empty second argument
                // so it passes through getRefMnemonic the same way the user's filter values do.
                message.append("|" + MeditechUtils.getRefMnemonic(
                    bsess.getLog(), new ReferenceDataValue(deflocId, "")));
            }
            return message.toString();
        }
        // With neither a user filter nor institution defaults, an explicit zero count is still
        // sent.
        return  "|0";
    }

    /**
     * Returns "" when AppMpiUseDischargedDays is off or the institution's discharge days are -999.
     * Otherwise it returns "|DIS|" plus a from-to range in dfMeditechDate format that always ends
     * today.
     */
    private String getDischargedPatientArg(User user)
        throws PelteRoException
    {
        StringBuffer message = new StringBuffer("");

        // now add the discharged account filters if we are configured to do so.
        if (Configuration.AppMpiUseDischargedDays.getValue()) {
            int activeDischargeDays = user.getInstitution().getActiveAccountDischargeDays();

            //If value is configured for custom 'Both' setting (-999), then exclude the discharge arg
            if (activeDischargeDays != -999) {
                PKTimestamp today = PKTimestamp.now();
                PKTimestamp backTo = (PKTimestamp) today.clone();
                // Date(1) is one millisecond after the epoch, which serves as the start of the
                // 'ALL' range.
                PKTimestamp woaaawayback = PKTimestamp.newInstance(new Date(1));
                PKTimestamp threshold = null;
                String dateArg = "";
                if (activeDischargeDays == -666) {
                    // if the active discharge days was 'ALL' (-666) send back a query range from the epoch to today
                    dateArg = woaaawayback.toString(
                        PKTimestamp.dfMeditechDate) + "-" +
                        today.toString(PKTimestamp.dfMeditechDate);
                }
                else {
                    // otherwise it's the number of days to go back in time.
                    backTo.addDays( -activeDischargeDays);
                    // For example, 4 days gives a range from four days before today to today, and
                    // 0 gives today-today.
                    dateArg = backTo.toString(PKTimestamp.dfMeditechDate) + "-" +
                        today.toString(PKTimestamp.dfMeditechDate);
                }
                message.append("|DIS|" + dateArg);
            }
        }
        return message.toString();
    }


    /**
     * Adds one "|type|from-to" segment for each configured outpatient type. All segments share one
     * window running from DaysBack days before now to DaysAhead days after now, and an empty type
     * list yields "".
     */
    private String getOutpatientArgs(User user)
            throws PelteRoException
    {
        //we don't apply date range if there are no Outpatient Types
        StringBuffer message = new StringBuffer("");
        String[] opTypes = Configuration.AppMPIOutpatientTypes.getValue();
        if(opTypes.length > 0) {
            PKTimestamp aheadTo = PKTimestamp.now();
            // backTo is cloned before either date is shifted, so both ends start from the same
            // instant and move independently.
            PKTimestamp backTo = (PKTimestamp) aheadTo.clone();
            backTo.addDays(-user.getInstitution().getOutpatientActiveAccountDaysBack());
            aheadTo.addDays(user.getInstitution().getOutpatientActiveAccountDaysAhead());
            // With DaysBack 3, DaysAhead 7 and types X and Y, the result is "|X|" + range + "|Y|"
            // + range, where range runs from three days ago to seven days ahead.
            String dateArg = backTo.toString(PKTimestamp.dfMeditechDate) + "-" + aheadTo.toString(PKTimestamp.dfMeditechDate);

            for(int i = 0; i < opTypes.length; i++) {
                message.append("|" + opTypes[i] + "|" + dateArg);
            }
        }

        return message.toString();
    }


    /**
     * The HUPL payload differs from the HPL payload only in the optional "|userName" segment
     * placed right after the request name, ahead of every filter segment.
     */
    protected BackendRequest getHuplIdRequest(BackendSession bsess, BackendArgs args)
        throws PelteRoException
    {
        TransactionMap.Entry entry = getTransactionEntry(TransactionMap.TRANSACTION_HUPL);
        BackendRequest request = getBasicRequest(bsess, args, entry);
        String message = entry.getRequestName();
        User user = bsess.getBackendCookie().getUser();

        // If configured, tack on the provider name.
        if (MeditechBackend.PassProviderNameToHUPL.getValue())
        {
            message += ("|" + user.getUserName());
        }

        // now add the location filters
        if (MeditechBackend.BackendLocationFilteringSupport.getValue()){
            message += getLocationArgs(user, bsess);
        }
        // now add the discharged account filters if we are configured to do so.
        message += getDischargedPatientArg(user);
        message += getOutpatientArgs(user);

        request.setExistingPathValue(MeditechHandler.PAYLOAD_ELEMENT, message);
        return request;
    }
    
    /**
     * The payload is the request name followed by "|visit" for each patient, in idlist order.
     * Every idlist element must be a Patient because of the cast, and an empty idlist sends just
     * the request name.
     */
    public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist, Object iterobj, SemanticStack ss)
        throws PelteRoException
    {
        TransactionMap.Entry entry = getTransactionEntry(TransactionMap.TRANSACTION_PATIENTS);
        BackendRequest request = getBasicRequest(bsess, args, entry);
        String message = entry.getRequestName();
        Iterator i = idlist.iterator();
        while (i.hasNext()){
            Patient pat = (Patient)i.next();
            
            // only the current visit number of each patient is sent.
            String curVisit = MeditechUtils.getCurrentVisitNumber(bsess.getLog(), pat);
            message += ("|" + curVisit);
        }
        request.setExistingPathValue(MeditechHandler.PAYLOAD_ELEMENT, message);
        return request;
    }
    
    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args, Object iterobj)
        throws PelteRoException
    {
        // A null response returns without touching list or args.
        if (null == response){
            return;
        }

        Session session = bsess.getSession();
        User user = session.getUser();
        Log log = session.getLog();

        MeditechCookie cookie = (MeditechCookie)bsess.getBackendCookie();
        
        PersonnelList personnelList = cookie.getPersonnelList();
        SemanticStack head = bsess.getLog().getStack();
        SemanticStack ss = head.start("Retrieving Personnel");
        // The personnel list comes from the cookie when it is cached there, otherwise from the
        // session's BE data; only the HUPL branch uses it.
        if (null == personnelList){
            personnelList = bsess.getSession().getBEData().getPersonnelIdList(bsess.getSession().getUser(), log.getStack());
        }
        ss.end();
        // For detail requests, Patient.xml is parsed straight into list with no account handling.
        if (args.isDetailRequest()){
            ss = head.start("Parse out Patients");
            defaultTranslator(bsess, request, response, "Patient.xml", list,
                true);
            ss.end();
        }
        else {
            // Manual patients and accounts are gathered before parsing and merged into the results
            // afterwards.
            PatientList manualPatients = new PatientList();
            AccountList manualAccounts = new AccountList();
            ss = head.start("Retrieving Manual Patients");
            ((MeditechBackend)bsess.getBackend()).getManualPatients(user, manualPatients, manualAccounts);
            ss.end();
            // args must be PatientArgs; its account list result is the shared target that the
            // accounts are added to at the end.
            AccountList acctsMergedResult = ((BackendArgsDef.PatientArgs)args).getAccountListResult();
            
            ss = head.start("Parse out Accounts");
            AccountList backendAccts = new AccountList();
            defaultTranslator(bsess, request, response, "MeditechAccountId.xml", backendAccts, true);
            ss.end();
            
            ss = head.start("Fixup Accounts");
            // fixupAccounts runs on the backend accounts before either branch uses them.
            MeditechAccountHandler.fixupAccounts(bsess, session.getLog().getStack(), backendAccts);
            ss.end();
            
            AccountList moreAccts = null;
            // In the HUPL branch, the accounts to merge are those returned by
            // addAccountPrsnlRelationships, each kept only if its patient appears among the parsed
            // HUPL patients.
            if (((BackendArgsDef.PatientArgs)args).listType == Patient.HUPL){
                ss = head.start("Parse out Patients");
                PatientList allPats = new PatientList();
                defaultTranslator(bsess, request, response, "MeditechPatientIdHUPL.xml", allPats, true);
                ss.end();

                ss = head.start("addAccountPrsnlRelationships");
                moreAccts = MeditechAccountHandler.addAccountPrsnlRelationships(session, backendAccts, personnelList);
                ss.end("modified " + moreAccts);

                ss = head.start("create HUPL");
                PatientList huplList = new PatientList();
                Iterator i = moreAccts.iterator();
                while (i.hasNext()){
                    Account a = (Account)i.next();
                    Patient p = allPats.getPatientById(a.getPatientId());
                    if (p == null){
                        // The backend may return an account whose patient
                        // it did not return; remove the phantom account.
                        log.warning("Missing Patient", "Found account without associated patient -- removed account.");
                        // Removing through the iterator drops the account from moreAccts itself,
                        // so it is neither merged nor matched later.
                        i.remove();
                    }
                    else {
                        huplList.add(p);
                    }
                }
                ss.end();
                ss = head.start("Add in Manual Patients");

                // Manual patients are added ahead of the backend HUPL patients and manual accounts
                // join moreAccts before makeHUPL runs on the whole list.
                list.addAll(manualPatients);
                
                moreAccts.addAll(manualAccounts);
                list.addAll(huplList);
                ((PatientList)list).makeHUPL();
                ss.end("total " + list);
                
                ss =  head.start("Generate complete list of accounts");
                // allAccts joins backendAccts and moreAccts so that each patient in list receives
                // its accounts via addToAllAccounts; accounts whose patient is not in list are
                // skipped.
                AccountList allAccts = new AccountList();
                allAccts.addAll(backendAccts);
                allAccts.addAll(moreAccts);

                Iterator accts = allAccts.iterator();
                while (accts.hasNext()) {
                    Account a = (Account) accts.next();
                    Patient p = ( (PatientList) list).getPatientById(
                        a.getPatientId());
                    if (p != null) {
                        p.addToAllAccounts(a);
                    }
                }
                ss.end("all accts: " + allAccts);
            }
            else {
                ss = head.start("Parse out Patients");
                // In the HPL branch, the fixed-up backend accounts are merged unchanged and the
                // patients are parsed straight into list before makeHPL.
                moreAccts = backendAccts;
                defaultTranslator(bsess, request, response, "MeditechPatientIdHPL.xml", list, true);
                ((PatientList)list).makeHPL();
                ss.end();
            }

            ss = head.start("Merge Accounts Back in");

                // merge under the backend token rather than the list.
            synchronized (bsess.getBackendToken()){
                // Additions to the shared result list are serialized with any other code that
                // synchronizes on the same backend token.
                acctsMergedResult.addAll(moreAccts);
            }
            ss.end("total: " + acctsMergedResult);

        }
    }

    /**
     * Only Patient.HUPL selects the HUPL request; any other listType value builds an HPL request.
     */
    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj)
        throws PelteRoException
    {
        if (((BackendArgsDef.PatientArgs)args).listType == Patient.HUPL){
            return getHuplIdRequest(bsess, args);
        }
        else {
            return getHplIdRequest(bsess, args);
        }
    }

    /**
     * Return the Class for the given class name.
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A failed lookup becomes NoClassDefFoundError, an unchecked Error, so it is not
            // reported as a PelteRoException to constructor callers.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /// Class fields
    static Class patientListClass;
}
