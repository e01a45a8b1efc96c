/*
 * Builds backend requests for accounts on top of the Cerner account handler: a detail read for a
 * list of account ids, and add or expire requests for an account-personnel relationship. The two
 * relationship actions differ only in the request name; both fill the same fields through
 * createAction.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerAccountHandler;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.PKList;

public class WellogicAccountHandler extends CernerAccountHandler {

public WellogicAccountHandler() throws PelteRoException {
    }     
			    
    public BackendRequest createDetailRequest(BackendSession bsess, 
                                               BackendArgs args, 
                                               PKList idlist, 
                                               Object iterobj, 
                                               SemanticStack ss) throws PelteRoException
    {
        BackendRequest request = getBasicListRequest(bsess, args, 
                                                idlist,
                                                "ReadPelteRoAccounts",
                                                "Payload/AccountIds/AccountId");

        // All three indicators are set to "true", so one read asks for demographics, aliases and
        // personnel relationships together.
        request.setPathValue("Payload/AccountDemographicsIndicator", "true");
        request.setPathValue("Payload/AccountAliasesIndicator", "true");
        request.setPathValue("Payload/AccountPrsnlReltnsIndicator", "true");
        return request;
    }
    
    protected BackendRequest createAddAction(BackendSession bsess, 
                                             BackendArgs args, 
                                             Account acct, 
                                             AccountPrsnlRelationship rel, 
                                             SemanticStack ss) 
        throws PelteRoException
    {
        BackendRequest request = getBasicRequest(bsess, args, "WriteAccountPrsnlReltn");
        return createAction(request, args, acct, rel);
    }

    protected BackendRequest createDeleteAction(BackendSession bsess, 
                                                BackendArgs args, 
                                                Account acct, 
                                                AccountPrsnlRelationship rel) 
        throws PelteRoException
    {
        BackendRequest request = getBasicRequest(bsess, args, "ExpireAccountPrsnlReltn");
        return createAction(request, args, acct, rel);
    }
    
    /**
     * Returns the same request it was given, after setting five paths on it.
     */
    private BackendRequest createAction(BackendRequest request, 
                                        BackendArgs args, 
                                        Account acct, 
                                        AccountPrsnlRelationship rel) 
        throws PelteRoException
    {
        // The relationship id fills both TransactionId and TransactionIdAlias. For relationship id
        // 77 on account 5 by user 9, the request gets 77, 77, AccountId 5 and PrsnlId 9.
        long transId = rel.getId();
        request.setPathValue("TransactionId",      transId);
        request.setPathValue("TransactionIdAlias", transId);
        request.setPathValue("Payload/Reltns/Reltn/AccountId",     acct.getId());
        // The personnel id comes from the requesting user in args, not from the relationship
        // object.
        request.setPathValue("Payload/Reltns/Reltn/PrsnlId",       args.getUser().getId());
        request.setPathValue("Payload/Reltns/Reltn/PrsnlReltnType/Value", rel.getTypeId());
        return request;
    }
}
