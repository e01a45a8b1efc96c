/*
 * Reads account (encounter) details and builds write requests that add or expire exactly one
 * account-personnel relationship. Detail reads send ReadPelteRoEncounters with every detail
 * indicator turned on and translate the reply through CernerAccount.xml. An add first loads, once
 * per instance, the relationship type ids whose abbreviations force the slow single-relationship
 * message into slowMap. fastOrSlowAddRequest then picks the fast multi-relationship message, sent
 * to the configured account servlet URL, or the slow one, which can be flagged serialized.
 * getResponseToRequest runs flagged requests one at a time under a static lock shared by every
 * instance.
 */
package com.peltero.cerner;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ReferenceDataSetAccess;
import com.peltero.backenddatahandler.BackendActionHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.User;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.DOMHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * CernerAccountHandler. Reads account details and submits account
 * personnel relationship actions.
 */
public class CernerAccountHandler extends CernerHandler
     implements BackendDetailHandler, BackendActionHandler {
    
    /**
     * Built once in the constructor from the configured account servlet. The fast path is taken
     * only while this is non-null, and fast requests are sent to this URL.
     */
    protected String encounterServletUrl = null;
    /**
     * Read from configuration in the constructor. When false, every add uses the slow
     * single-relationship message, whatever its relationship type.
     */
    protected boolean useFastSubmissions;
    /**
     * When true, slow add requests are flagged serialized, so getResponseToRequest runs them one
     * at a time under the shared lock.
     */
    protected boolean serializeSlowSubmissions;

    /** Creates a new instance of CernerAccountHandler. */
    public CernerAccountHandler() throws PelteRoException  {
        // The list class is resolved by name only on the first construction and is reused from the
        // static field afterwards.
        super("Account", 500, 
             accountListClass == null ? 
                (accountListClass =
                    classForName("com.peltero.datamodel.AccountList")) : 
                    accountListClass);
        setXsltPropertyNames(3L, "ReadPelteRoEncounters");
        encounterServletUrl = XmlHandler.makeUrl(Configuration.BackendServletAccount.getValue());
        useFastSubmissions = Configuration.SubmitAccountsFast.getValue();
        serializeSlowSubmissions = Configuration.SubmitAccountsSlowSerialized.getValue();
    }
    
    
    /**
     * Relationship types that must use the slow submission; filled at the first submission.
     */
    protected HashMap slowMap = new HashMap();
    /**
     * Set only after the loop ends. If the code set lookup throws, the flag stays false and the
     * next add tries again; repeated puts of the same key leave slowMap unchanged.
     */
    private boolean relInitialized = false;      
    /**
     * Synchronized on the instance, so two first-time adds on the same handler do not load the
     * code set twice. slowMap belongs to the instance, so each handler instance loads its own
     * copy.
     */
    private synchronized void initializeRelationships( Session session, SemanticStack ss) throws PelteRoException {
        if (relInitialized)
            return;
        
        long codeSetId = ReferenceDataSetManager.getInstance().lookupId("RelationshipTypes");            
        ReferenceDataSetAccess datasetAccess = Accessors.getInstance().getReferenceDataSetAccess(session);
          
        ReferenceDataValueList relationships = datasetAccess.findCodeSetByCodeSetId(codeSetId, ss).getReferenceDataValueList();
        Iterator iter = relationships.iterator();
        while (iter.hasNext()) {
            ReferenceDataValue v = (ReferenceDataValue) iter.next();
            // Values with a null abbreviation are skipped. Only the four listed abbreviations put
            // their type id into slowMap, so every other relationship type stays eligible for the
            // fast message.
            if (v.getAbbrevName() != null && 
                (
                  v.getAbbrevName().equals("ADMITDOC") ||
                  
                  v.getAbbrevName().equals("ATTENDDOC") ||
                  
                  v.getAbbrevName().equals("REFERDOC") ||
                  
                  v.getAbbrevName().equals("CASEMNGR")))   
               
            {
                // The id is boxed as a Long because canUseFastSubmission looks keys up with a new
                // Long, and HashMap matches them by equals. Example: a value with id 42 and
                // abbreviation ATTENDDOC stores 42 -> "ATTENDDOC", and canUseFastSubmission(42)
                // then returns false.
                Long key = new Long(v.getId());
                slowMap.put(key, v.getAbbrevName());
            }
        }
       
        relInitialized = true;
    }
    
    /**
     * Returns true for any type id that is absent from slowMap. The map is empty until
     * initializeRelationships has run, which is why createAddAction loads it before this check.
     */
    private boolean canUseFastSubmission(long relationshipId) {
        Long key = new Long(relationshipId);
        return (slowMap.get(key) == null);
    }
    /**
     * Create a detail request,  given the idlist.
     */
    public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args,
            PKList idlist, Object iterobj, SemanticStack ss) throws PelteRoException {
        // Each id in idlist becomes one Payload/EncounterIds/EncounterId element of the read
        // request.
        BackendRequest request = getBasicListRequest(bsess, args,
            idlist, "ReadPelteRoEncounters", "Payload/EncounterIds/EncounterId");

        // Hard-code true for all detail fields.
        request.setPathValue("Payload/EncounterDemographicsIndicator", "true");
        request.setPathValue("Payload/EncounterAliasesIndicator", "true");
        request.setPathValue("Payload/EncounterPrsnlReltnsIndicator", "true");
        request.setPathValue("Payload/EntityActivityIndicator", "true");
        return request;
    }

    /**
     * @see BackendDetailHandler
     */
    public void translate(BackendSession bsess, BackendRequest request,
        BackendResponse response, PKList list,
        BackendArgs args, Object iterobj)
        throws PelteRoException {
        defaultTranslator(bsess, request, response, "CernerAccount.xml", list, true);
    }
    /**
     * Create the action request, given an AccountList.
     */
    public BackendRequest createActionRequest(BackendSession bsess, BackendArgs args,
            PKList pklist, SemanticStack ss) throws PelteRoException {
        // args must be AccountArgs, or the cast throws ClassCastException before any request is
        // built.
        int action = ((BackendArgsDef.AccountArgs)args).action;
        AccountList acctlist = (AccountList)pklist;
        // Exactly one account, and below it exactly one relationship, are allowed. A list of zero
        // or two or more throws a critical exception.
        if (acctlist.size() != 1)
          throw new PelteRoCriticalException(
            "Can only support one account - list size:" + acctlist.size());
        Account acct = acctlist.getAccountByIndex(0);
        AccountPrsnlRelationshipList relList = acct.getAccountPrsnlRelationshipList();
        if (relList.size() != 1)
          throw new PelteRoCriticalException(
            "Can only support one account relationship remove- list size:" + relList.size());
        AccountPrsnlRelationship rel = relList.getAccountPrsnlRelationshipByIndex(0);

        // Only add and remove are handled. Any other action code throws an illegal-argument
        // exception.
        switch (action) {
            case ACCOUNT_ACTION_ADD_RELATIONSHIP: // add relationship
                return createAddAction(bsess, args, acct, rel, ss);
                
            case ACCOUNT_ACTION_REMOVE_RELATIONSHIP: // delete relationship
              return createDeleteAction(bsess, args, acct, rel);

            default:
                throw new PelteRoIllegalArgumentException(
                    "Account Action not supported: " + action);
        }        
    }

    
    /**
     * Add a relationship.
     */
    protected BackendRequest createAddAction(BackendSession bsess, BackendArgs args,
            Account acct, AccountPrsnlRelationship rel, SemanticStack ss) throws PelteRoException {
        // This must run first, so that slowMap is filled before fastOrSlowAddRequest asks
        // canUseFastSubmission about the type id.
        initializeRelationships(bsess.getSession(), ss);
        return fastOrSlowAddRequest( bsess, args, acct, rel);
    }
    
    protected BackendRequest createDeleteAction(BackendSession bsess, BackendArgs args,
            Account acct, AccountPrsnlRelationship rel)
      throws PelteRoException {
        // The account id is sent as the encounter id of the expire request.
        long accountId = acct.getId();
        return getDeleteEncounterPrsnlReltnRequest(bsess, args, accountId, rel);        
    }
    
    public void validateResponse(BackendSession bsess, BackendRequest request,
            BackendResponse response, BackendArgs args) throws PelteRoException {
        CernerXmlStatusValidator.getInstance(true).validate(
                bsess.getSession().getLog(), request, response, 0L);
    }
    
    /**
     * @param bsess
     * @param args
     * @param account
     * @param relationship
     * @return
     * @throws PelteRoException
     */
    private BackendRequest fastOrSlowAddRequest(BackendSession bsess, BackendArgs args,
            Account account,
            AccountPrsnlRelationship relationship)           
    throws PelteRoException
   {
        // Example: with fast submissions on, a non-null URL and type 42 absent from slowMap,
        // goFast is true and the plural message goes to encounterServletUrl. If type 42 is in
        // slowMap, the singular message is built instead, and it is serialized when
        // serializeSlowSubmissions is set.
        BackendRequest request;
        long accountId = account.getId();
        Log log = bsess.getLog();
        long relationshipTypeId = relationship.getTypeId();
        boolean goFast = false;
        log.debugln(Log.SUBMIT, 4, "AccountHandler id: " + accountId
                + " relType: " + relationshipTypeId);
        
        //
        // For submissions to Cerner, pick the reltnshp message based upon
        // (1) user preference, and (2) value of the relationship id. 
        // 
        if (useFastSubmissions && canUseFastSubmission(relationshipTypeId)
                && encounterServletUrl != null) {
            goFast = true;
            request =
                    getWriteEncounterPrsnlReltnsRequest( bsess, args, accountId, relationship);
        } else {
            request =
                    getWriteEncounterPrsnlReltnRequest( bsess, args, accountId, relationship);
        }

        // Fast requests return here with the servlet URL set. They are never flagged serialized,
        // so they never wait on the shared lock.
        if (goFast) {
            log.debugln(Log.SUBMIT, 4, "AccountHandler - going fast");
            request.setUrl(encounterServletUrl);
            return request;
        }

        // Mark this serialized if the user has asked for that.
        log.debugln(Log.SUBMIT, 4, "AccountHandler - going slow");
        // Only slow requests reach this point, so the serialized flag is only ever set on
        // singular-message adds.
        if (serializeSlowSubmissions) {
            log.debugln(Log.SUBMIT, 4, "AccountHandler - synchronizing slow");
            request.setSerialized(true);        
        }
        return request;
    }
    
    // Override the "synchronize" call to ensure that the possibly slow submission of
    // information regarding relationships is serial.
    static Object lock = new Object();
    /**
     * Cache for the resolved AccountList class, filled by the constructor on first use.
     */
    static Class accountListClass;
    public BackendResponse getResponseToRequest(BackendSession bsess, BackendRequest request,
            Object iterobj, SemanticStack ss) throws PelteRoException
    {
        // If the serialized flag is set, this is one we synchronize.
        if (request.isSerialized()) {
            // lock is static, so serialized requests from every handler instance wait for one
            // another, while unflagged requests take the else branch and never block on it.
            synchronized(lock) {
                return super.getResponseToRequest(bsess, request, iterobj, ss);
            }
        } else
          return super.getResponseToRequest(bsess, request, iterobj, ss);  
    }   
    protected BackendRequest getDeleteEncounterPrsnlReltnRequest(BackendSession bsess,
        BackendArgs args, long accountId, AccountPrsnlRelationship rel) throws PelteRoException
    {
        // The relationship id is used both as the transaction id and as its alias.
        long transId = rel.getId();
        long relType = rel.getTypeId();
        
        User user = bsess.getSession().getUser();

        String transName = "ExpireEncounterPrsnlReltn";
        try
        {
            Element rootElement = DOMHelper.createNewDocument("RequestMessage");
            DOMHelper.setElementValue(rootElement, "TransactionName", false, transName);
            DOMHelper.setElementValue(rootElement, "TransactionId", true, transId + "");
            DOMHelper.setElementValue(rootElement, "TransactionIdAlias", true, transId + "");
            // The expire request always names the session user as the personnel id. The write
            // requests can substitute the relationship's sync user.
            String prsnlId = "" + user.getId();
            DOMHelper.setElementValue(rootElement, "Payload/EncounterId", true, accountId + "");
            DOMHelper.setElementValue(rootElement, "Payload/PrsnlId", true, prsnlId);
            DOMHelper.setElementValue(rootElement, "Payload/PrsnlReltnType/Value", true, relType + "");
            return new XmlMessage(transName, transId, rootElement); 
        } catch (Exception e)
        {
            // Any failure while building the document surfaces as a PelteRoException.
            throw new PelteRoException(e);
        }

    }

    protected BackendRequest getWriteEncounterPrsnlReltnRequest( BackendSession bsess,
        BackendArgs args, long accountId, AccountPrsnlRelationship rel) throws PelteRoException 
    {
        long transId = rel.getId();
        String transName = "WriteEncounterPrsnlReltn";
        long relType = rel.getTypeId();        
        User user = bsess.getSession().getUser();

        try
        {
            Element rootElement = DOMHelper.createNewDocument("RequestMessage");
            DOMHelper.setElementValue(rootElement, "TransactionName", false, transName);
            DOMHelper.setElementValue(rootElement, "TransactionId", true, transId + "");
            DOMHelper.setElementValue(rootElement, "TransactionIdAlias", true, transId + "");
            // A nonzero sync user id takes precedence over the session user. Example: syncUserId 0
            // with session user 77 gives "77", while syncUserId 15 gives "15".
            String prsnlId = ((rel.getSyncUserId() != 0) ? rel.getSyncUserId() : user.getId())
                + "";
            DOMHelper.setElementValue(
                rootElement,
                "Payload/OtherReltn/EncounterId",
                true,
                accountId + "");
            DOMHelper.setElementValue(
                rootElement,
                "Payload/OtherReltn/PrsnlId",
                true,
                prsnlId);
            DOMHelper.setElementValue(
                rootElement,
                "Payload/OtherReltn/PrsnlReltnType/Value",
                true,
                relType + "");
            return new XmlMessage(transName, transId, rootElement); 
        }
        catch (Exception e)
        {
            throw new PelteRoException(e);
        }
    }
    /**
     * Carries the same three values as the singular write, nested under
     * EncounterPrsnlReltns/EncounterPrsnlReltn, with PrsnlId placed inside a Prsnl element. Only
     * one relationship is written per message.
     */
    protected BackendRequest getWriteEncounterPrsnlReltnsRequest( BackendSession bsess,
            BackendArgs args, long accountId, AccountPrsnlRelationship rel) throws PelteRoException 
        {    
        
            long transId = rel.getId();
        String transName = "WriteEncounterPrsnlReltns";
        long relType = rel.getTypeId();        
        User user = bsess.getSession().getUser();

        try
        {
            Element rootElement = DOMHelper.createNewDocument("RequestMessage");
            DOMHelper.setElementValue(rootElement, "TransactionName", false, transName);
            DOMHelper.setElementValue(rootElement, "TransactionId", true, transId + "");
            DOMHelper.setElementValue(rootElement, "TransactionIdAlias", true, transId + "");
            String prsnlId = ((rel.getSyncUserId() != 0) ? rel.getSyncUserId() : user.getId())
                + "";
            DOMHelper.setElementValue(
                rootElement,
                "Payload/EncounterPrsnlReltns/EncounterPrsnlReltn/EncounterId",
                true,
                accountId + "");
            DOMHelper.setElementValue(
                rootElement,
                "Payload/EncounterPrsnlReltns/EncounterPrsnlReltn/Prsnl/PrsnlId",
                true,
                prsnlId);
            DOMHelper.setElementValue(
                rootElement,
                "Payload/EncounterPrsnlReltns/EncounterPrsnlReltn/PrsnlReltnType/Value",
                true,
                relType + "");
            return new XmlMessage(transName, transId, rootElement); 
         }
        catch (Exception e)
        {
            throw new PelteRoException(e);
        }
 }    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lookup can be written inline in the super(...) argument.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
