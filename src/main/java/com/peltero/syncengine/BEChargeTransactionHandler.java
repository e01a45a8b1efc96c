/*
 * Builds the list of charge transactions and charge macros sent to the current user during sync.
 * assembleList calls assembleCharges, which takes the HUPL/place holder patients from the
 * assembled lists and the account list that ApplyBizLogicTask left on the session blackboard.
 * getProviderTransactionList then fetches non-draft transactions in the preferred day window,
 * keeps those billed by the user or in the user's department billing areas, sorts them newest
 * first, applies the active-account and per-patient limits, appends the user's drafts, optionally
 * populates them and drops credits. Visible macros are appended last, with a macro status set on
 * each. The user's preferences ChargeDaysData, UserChargesOnly, MaxTransactionsPerPatient and
 * ActiveAccountsOnly drive the filtering.
 */
package com.peltero.syncengine;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.BillingAreaAccess;
import com.peltero.accessmodel.ChargeNomenclatureAccess;
import com.peltero.accessmodel.DepartmentAccess;
import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.datamodel.ChargeDiagnosisList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.ChargeMacroList;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PreferenceList;
import com.peltero.persistencemodel.PChargeMacroClient;
import com.peltero.persistencemodel.PChargeTransactionClient;
import com.peltero.persistencemodel.PChargeTransactionFastClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKSimpleList;
import com.peltero.utils.PKTimestamp;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/*
* Business logic handler for ChargeTransaction
*/

public class BEChargeTransactionHandler implements BEClassHandler {

    public BEChargeTransactionHandler() {
    }

    // get the HUPL/place holder list from the assembled lists
    private PatientList getHupl(PKLists cernerListsIn)
            throws PelteRoException {
        PatientList myListIn = (PatientList) cernerListsIn.getList(Patient.class);
        // Narrows the full assembled patient list to the patients flagged
        // Patient.HUPLOrPlaceHolder; the charge queries are restricted to these patients.
        return myListIn.getPatientList(Patient.HUPLOrPlaceHolder);
    }

    // the account list is not built here, so just grab it off the blackboard
    private AccountList getActiveAccountList(SyncSession session, BELists cernerBeLists)
            throws PelteRoException {
        // Only take the accountList which was applied to bizLogic
        return (AccountList) session.getBlackBoard().getOutput(ApplyBizLogicTask.class, AccountList.class);
    }

    // Keep only the transactions billed by the user or in one of the
    // billing areas of the user's departments
    private PKSimpleList filterByDepartments(Session session,
                                             PKSimpleList chargeTrans, PKPersonnel user)
            throws PelteRoException {

        DepartmentAccess departmentAccess = Accessors.getInstance().getDepartmentAccess(session);
        BillingAreaAccess billingAreaAccess = Accessors.getInstance().getBillingAreaAccess(session);
        // The user's departments give the set of billing areas that count as the user's own, so a
        // transaction qualifies through either its billing provider or its billing area.
        DepartmentList userDeptList = departmentAccess.findDepartmentsByPKPersonnel(user);
        BillingAreaList userBalist = billingAreaAccess.findBillingAreaByDepartmentList(userDeptList);

        PKSimpleList retList = new PKSimpleList();

        Iterator iter = chargeTrans.iterator();
        while (iter.hasNext()) {
            ChargeTransaction ct = (ChargeTransaction) iter.next();

            // must be billed by the provider or contained in a dept
            if (ct.getBillingProviderId() == user.getId()
                    || userBalist.contains(ct.getBillingAreaId())) {
                retList.add(ct);
            }
        }

        // Builds and returns a new list, so the list passed in is left as it was.
        return retList;
    }

    static class FixupNomen {
        ChargeNomenclatureAccess chargeNomenAccess;
        DiagnosisNomenclatureAccess diagnosisNomenAccess;

        FixupNomen(Session session)
                throws PelteRoException {
            chargeNomenAccess = Accessors.getInstance().getChargeNomenclatureAccess(session);
            diagnosisNomenAccess = Accessors.getInstance().getDiagnosisNomenclatureAccess(session);
        }

        /**
         * Sets each charge's description to "code: description" from its charge nomenclature;
         * charges with an id of zero or less, or with no nomenclature found, keep their
         * description.
         */
        void fixupCharges(ChargeList chargeList)
                throws PelteRoException {
            Iterator iter = chargeList.iterator();
            while (iter.hasNext()) {
                Charge charge = (Charge) iter.next();
                long nomenId = charge.getNomenclatureId();
                if (nomenId > 0) {
                    Nomenclature nomen = chargeNomenAccess.findNomenclatureById(nomenId);
                    if (nomen != null) {
                        charge.setDescription(nomen.getCode() + ": " + nomen.getDescription());
                    }
                }
            }
        }

        /**
         * Same rewrite as fixupCharges, but for diagnoses, using the diagnosis nomenclature
         * lookup.
         */
        void fixupDiagnoses(ChargeDiagnosisList diagnosisList)
                throws PelteRoException {
            Iterator iter = diagnosisList.iterator();
            while (iter.hasNext()) {
                ChargeDiagnosis diagnosis = (ChargeDiagnosis) iter.next();
                long nomenId = diagnosis.getNomenclatureId();
                if (nomenId > 0) {
                    Nomenclature nomen = diagnosisNomenAccess.findNomenclatureById(nomenId);
                    if (nomen != null) {
                        diagnosis.setDescription(nomen.getCode() + ": " + nomen.getDescription());
                    }
                }
            }
        }
    }

    private PKSimpleList getHuplTransactions(Session session, Transaction trans,
                                             PChargeTransactionClient client,
                                             PKPersonnel user, PatientList hupl, PreferenceList prefList)
            throws PelteRoException {
        int chargeDays = prefList.getIntPreference("ChargeDaysData");
        boolean userTrans = prefList.getBooleanPreference("UserChargesOnly");
        PKTimestamp lastWeek = new PKTimestamp();
        // The cutoff is now minus ChargeDaysData days; with a value of 7 only non-drafts from
        // about the last seven days are requested.
        lastWeek.addDays(-chargeDays);

        // When UserChargesOnly is set, the user is passed to limit the query to the user's own
        // charges; otherwise null is passed and the department filter below narrows the result.
        PKSimpleList userTransactions = client.getHuplNonDrafts(trans,
                (userTrans ? user : null),
                hupl,
                lastWeek);
        
        // Not limited to the user's own charges, need to look at departments
        if (!userTrans) {
			userTransactions = filterByDepartments(session, userTransactions,
					user);
		}
        
        // sort by date (service date actually), newest first
        final PKTimestamp now = new PKTimestamp();
        // The result is sorted newest first so that the per-patient limit applied later keeps each
        // patient's most recent transactions.
        userTransactions.sort(new Comparator() {
            public int compare(Object o1, Object o2) {
                PKTimestamp date1 = ((ChargeTransaction) o1).getServiceDate();
                PKTimestamp date2 = ((ChargeTransaction) o2).getServiceDate();

                // A missing service date is treated as the current time, so such transactions sort
                // ahead of every past-dated one instead of failing the comparison.
                if (date1 == null) {
                    date1 = now;
                }
                if (date2 == null) {
                    date2 = now;
                }

                // Arguments are swapped to give descending order: service dates of 3 and 5 days
                // ago compare so that the 3-day-old transaction comes first.
                return date2.compareTo(date1);
            }
        });

        return userTransactions;
    }

    /**
     * Counts accepted transactions per patient id in the caller's map and reports whether this one
     * still fits. With maxPerPatient 2, a patient's first two calls raise the count to 1 and 2 and
     * return true; the third returns false and leaves the count at 2.
     */
    private boolean updateLimit(HashMap patientLimitMap, ChargeTransaction trans, int maxPerPatient) {
        Long key = new Long(trans.getPatientId());
        Integer count = (Integer) patientLimitMap.get(key);
        if (count == null) {
            count = new Integer(0);
        }

        if (count.intValue() >= maxPerPatient) {
            return false;
        }

        count = new Integer(count.intValue() + 1);
        patientLimitMap.put(key, count);
        return true;
    }

    public PKList assembleList(Transaction trans, Session session, BELists cernerBeLists,
                               PKLists cernerListsIn, PKList origAuxList, SemanticStack ss) throws PelteRoException {
        // The session must be a SyncSession, since assembleCharges reads the account list off its
        // blackboard; any other session type fails this cast.
        PKList retList = assembleCharges(trans, (SyncSession) session, cernerBeLists, cernerListsIn, origAuxList);

        // add base macros for each user
        PChargeMacroClient pMacroClient = new PChargeMacroClient(session, false);
        // Fetches macros of every owner type for the user; hidden ones are removed below through
        // the iterator so the list can be changed while it is walked.
        ChargeMacroList macroList = (ChargeMacroList) pMacroClient.getIDList(trans, session.getUser(), Owner.TYPE_ALL_OWNER_TYPES);

        Iterator macroIter = macroList.iterator();
        while (macroIter.hasNext()) {
            ChargeMacro macro = (ChargeMacro) macroIter.next();
            if (macro.getHidden()) {
                macroIter.remove();
                continue;
            }
            String baseName = macro.getName();
            if (baseName != null) {
                macro.setComments(baseName);
            }

            // set the status on the macro so that it won't show up as a charge transaction
            macro.setStatus(macro.getOwnerType() == Owner.TYPE_PERSONNEL ? ChargeTransaction.STATUS_MACRO : ChargeTransaction.STATUS_READONLYMACRO);
        }
        // Macros are appended after all charge transactions, so they follow them in the returned
        // list.
        retList.addAll(macroList);

        return retList;
    }

    private PKList assembleCharges(Transaction trans, SyncSession session, BELists cernerBeLists, PKLists cernerListsIn,
                                   PKList origAuxList) throws PelteRoException {
        PChargeTransactionFastClient pfClient = new PChargeTransactionFastClient(session, false);

        PatientList hupl = this.getHupl(cernerListsIn);
        AccountList cernerActiveAccountList = this.getActiveAccountList(session, cernerBeLists);

        // Passes true so each returned transaction is populated through the fast client before
        // credits are filtered out.
        return getProviderTransactionList(session, trans, pfClient, hupl, cernerActiveAccountList, true);
    }

    /**
     * Public entry point for the transaction list; a caller passing populateHere false gets
     * transactions that are not populated here. Limits and the account filter apply only to
     * non-drafts, while the credit filter covers drafts too.
     */
    public ChargeTransactionList getProviderTransactionList(Session session, Transaction trans,
                                                            PChargeTransactionClient client, PatientList hupl,
                                                            AccountList cernerActiveAccountList, boolean populateHere)
            throws PelteRoException {
        PKPersonnel user = session.getUser();
        PreferenceList prefList = user.getPreferenceListByOwnerType(Owner.TYPE_ALL_OWNER_TYPES);
        int maxTransactionsPerPatient = prefList.getIntPreference("MaxTransactionsPerPatient");
        boolean activeAccountsOnly = prefList.getBooleanPreference("ActiveAccountsOnly");

        // a null account list means no filtering by account
        AccountList activeAccountList = (activeAccountsOnly ? cernerActiveAccountList : null);

        PKSimpleList userTransactions = getHuplTransactions(session, trans, client, user, hupl, prefList);
        new FixupNomen(session);

        HashMap patientLimitMap = new HashMap();
        ChargeTransactionList retList = new ChargeTransactionList();
        Iterator ctIter = userTransactions.iterator();
        while (ctIter.hasNext()) {

            ChargeTransaction chargeTransaction = (ChargeTransaction) ctIter.next();
            // filter for active accounts only, if requested
            if ((null != activeAccountList) && !chargeTransaction.isValid(activeAccountList)) {
                continue;
            }

            // A MaxTransactionsPerPatient of zero or less means no limit; the short-circuit then
            // skips updateLimit, so the map is never touched.
            if (!(maxTransactionsPerPatient <= 0 || updateLimit(patientLimitMap, chargeTransaction, maxTransactionsPerPatient))) {
                continue;
            }

            retList.add(chargeTransaction);
        }

        // add the user's drafts
        PKSimpleList draftTransactions = client.getHuplDrafts(trans, user, hupl);
        // Drafts are added after the limit loop, so they count toward neither the per-patient
        // limit nor the active-account filter.
        retList.addAll(draftTransactions);

        if (populateHere) {
            Iterator populateIter = retList.iterator();
            while (populateIter.hasNext()) {
                ChargeTransaction chargeTransaction = (ChargeTransaction) populateIter.next();
                // Population runs before the credit filter, so the credit check sees each
                // transaction after it has been populated.
                client.populate(trans, chargeTransaction);
            }
        }

        // don't take credits
        Iterator creditFilterIter = retList.iterator();
        // Credits are removed from the whole list, drafts included, through the iterator so
        // removal is safe while walking it.
        while (creditFilterIter.hasNext()) {
            ChargeTransaction chargeTransaction = (ChargeTransaction) creditFilterIter.next();
            if (chargeTransaction.isCredit()) {
                creditFilterIter.remove();
            }
        }

        return retList;
    }

}
