/*
 * Adapts account handling to the Duke backend: createDetailRequest asks for accounts by id,
 * translate fills a list through an XML mapping and then sets ids derived from backend mnemonics,
 * and createAddAction and createDeleteAction build relationship write and expire requests. All id
 * translation goes through the global UniqueIdGenerator, keyed by DukeBackend.remapType. It maps
 * internal ids to backend strings on the way out and mnemonics to ids on the way in. Each
 * account's relationships get their type id and sync parent only after postProcessAccount has run
 * on that account.
 */
package com.peltero.duke;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.utils.PKUtils;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.wellogic.WellogicAccountHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class DukeAccountHandler extends WellogicAccountHandler
{

    public DukeAccountHandler() throws PelteRoException
    {
        super();
    }

    public BackendRequest createDetailRequest(final BackendSession bsess, final BackendArgs args,
            PKList idlist, Object iterobj, SemanticStack ss) throws PelteRoException
    {
        BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoAccounts");

        // Each listed account is sent as its id mapped to the backend string form; the anonymous
        // finder casts to Account, so idlist must hold only accounts.
        DukeBackend.addListWithIdMap(request, bsess, idlist, "ReadPelteRoAccounts",
            "Payload/AccountIds/AccountId", LOG_AND_CONTINUE, new DukeBackend.ValueFinder() {
                public String getValue(PKSyncObject obj) throws PelteRoException
                {
                    return UniqueIdGenerator.getGlobalInstance().mapToString(bsess.getLog(), 
                    DukeBackend.remapType(obj), ((Account)obj).getId());
                }
            }, this);

        request.setPathValue("Payload/AccountDemographicsIndicator", "true");
        request.setPathValue("Payload/AccountAliasesIndicator", "true");
        request.setPathValue("Payload/AccountPrsnlReltnsIndicator", "true");
        return request;
    }

    public void translate(BackendSession bsess, BackendRequest request, 
    	BackendResponse response, PKList list, BackendArgs args, Object iterobj)
    throws PelteRoException
    {
        // Fills list using the DukeAccount.xml mapping; the loop below then casts every element to
        // Account.
        defaultTranslator(bsess, request, response, "DukeAccount.xml", list, true);
        SemanticStack ssTop = bsess.getLog().getStack();

        // Provider list held in the backend cookie, sorted by meaning
        ArrayList providerList = ((HttpsCookie)bsess.getBackendCookie()).getProvidersLists();
        // Sorts the returned list in place by meaning; every element must be a ReferenceDataSet or
        // MeaningComparator throws ClassCastException.
        Collections.sort(providerList, new MeaningComparator());
        SemanticStack ssp = ssTop.start("ProviderList size " + providerList.size());
		ssp.end();
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            Account account = (Account)iter.next();
            postProcessAccount(account, bsess, providerList, ssTop);
            Iterator relIter = account.getAccountPrsnlRelationships().iterator();
            while(relIter.hasNext())
            {
                AccountPrsnlRelationship accountPrsnlRelationship = (AccountPrsnlRelationship)relIter.next();
                // Turns the relationship mnemonic back into a type id and ties the relationship to
                // its account through the account's sync id.
                accountPrsnlRelationship.setTypeId(UniqueIdGenerator.getGlobalInstance().mapToId(bsess.getLog(), 
                DukeBackend.remapType(accountPrsnlRelationship), accountPrsnlRelationship.getMnemonic()));
                accountPrsnlRelationship.setSyncParentId(account.getSyncId());
            }
            
        }
        ssTop.end();
    }

    private void postProcessAccount(Account account,  BackendSession bsess, ArrayList providerList, SemanticStack ss) throws PelteRoException
    {
    	//Map Nurse unit Id
    	String nurseUnitIdAsString = account.getNurseUnitMnemonic();
    	// The nurse unit id is only mapped when a mnemonic is present; otherwise the existing id
    	// is left as it is.
    	if (nurseUnitIdAsString != null)
    	{
    		account.setNurseUnitId(UniqueIdGenerator.getGlobalInstance().mapToId(bsess.getLog(), 
    				DukeBackend.remapType(account), nurseUnitIdAsString));
    	}
	    // Keeps the text after the first '#', e.g. "V#4711" gives "4711"; with no '#', indexOf
	    // returns -1 and the whole visit number is kept. A null visit number throws
	    // NullPointerException.
	    account.setFinancialNumber(account.getVisitNumber().substring(account.getVisitNumber().indexOf('#') + 1));
    }
    
    /**
     * Builds a relationship owned by the session's current user, named after the property and
     * using the property's meaning as its mnemonic; its id and type id are not set here.
     */
    private AccountPrsnlRelationship generateRelationshipFromDynaProp(Account account, DynamicProperty property, BackendSession bsess) throws PelteRoException
    {
        AccountPrsnlRelationship apr = new AccountPrsnlRelationship();
        apr.setSyncParentId(account.getSyncId());
        apr.setAbbrevName(property.getName());
        apr.setName(property.getName());
        apr.setMnemonic(property.getMeaning());
        apr.setPersonnelId(bsess.getSession().getUser().getId());
        apr.setPersonnelName(bsess.getSession().getUser().getFullName());
        return apr;
    }

    /**
     * Orders ReferenceDataSet objects by meaning through PKUtils.safeCompare; translate uses it to
     * sort the provider list.
     */
    public static class MeaningComparator implements Comparator
    {
    	public int compare(Object o1, Object o2)
    	{
    		return PKUtils.safeCompare(
    		((ReferenceDataSet)o1).getMeaning(),
    		((ReferenceDataSet)o2).getMeaning());
    	}
    }
    
    /**
     * Add and delete differ only in the operation name, and createAction fills the same payload
     * for both.
     */
    protected BackendRequest createAddAction(BackendSession bsess, BackendArgs args, Account acct, 
    										 AccountPrsnlRelationship rel, SemanticStack ss) throws PelteRoException
    {
    	BackendRequest request = getBasicRequest(bsess, args, "WriteAccountPrsnlReltn");
        return createAction(bsess, request, args, acct, rel);
    }
    
    protected BackendRequest createDeleteAction(BackendSession bsess, BackendArgs args, Account acct, 
    											AccountPrsnlRelationship rel) throws PelteRoException
    {
    	BackendRequest request = getBasicRequest(bsess, args, "ExpireAccountPrsnlReltn");
    	return createAction(bsess, request, args, acct, rel);
    }
    
    private BackendRequest createAction(BackendSession bsess, BackendRequest request, 
    									BackendArgs args, Account acct, AccountPrsnlRelationship rel) throws PelteRoException
    {
    	UniqueIdGenerator globalInstance = UniqueIdGenerator.getGlobalInstance();
    	// New, empty Account and ReferenceDataValue objects are passed to remapType, while the ids
    	// being mapped come from acct and rel.
    	String accountNumber = globalInstance.mapToString(bsess.getLog(), DukeBackend.remapType(new Account()), acct.getId());
    	String typeNumber = globalInstance.mapToString(bsess.getLog(), DukeBackend.remapType(new ReferenceDataValue()), rel.getTypeId());
    	// The relationship's own id serves as both the transaction id and its alias.
    	long transId = rel.getId();
        request.setPathValue("TransactionId", transId);
        request.setPathValue("TransactionIdAlias", transId);
        request.setPathValue("Payload/Reltns/Reltn/AccountId", accountNumber);
        // The personnel id comes from the request user, not from the relationship's personnel id.
        request.setPathValue("Payload/Reltns/Reltn/PrsnlId",args.getUser().getId());
        request.setPathValue("Payload/Reltns/Reltn/PrsnlReltnType/Value", typeNumber);
    	return request;
    	
    }
    
    public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException
    {
		// On the Duke backend, objects without an id get their mnemonics mapped to ids
    	if (Mobilizer.getInstance().getBackendName().equals("Duke") && o.getIdNoException() == 0)
    	{
    		DukeBackend.mapMnemonicsToIds(log, o);
    	}
    }
	
}
