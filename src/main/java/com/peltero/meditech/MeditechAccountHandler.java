/*
 * Requests and post-processes account data. createDetailRequest builds a payload from the account
 * transaction's request name followed by each account's mnemonic. translate runs the default
 * translator with the account query definition and then fixes up the accounts. The fixup replaces
 * provider references with user records, drops relationships whose provider has no user, sets
 * relationship type codes and adds a "Group" dynamic property per group of the related personnel.
 * A separate static entry point, addAccountPrsnlRelationships, narrows an account list to those
 * relevant to the session user and adds manual, group-based or location-based relationships driven
 * by the user's populator filters.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.DynamicPropertyList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.ProviderGroup;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.User;
import com.peltero.utils.Configuration;
import com.peltero.utils.UniqueIdGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Handler for  Account information.
 *  
 */
public class MeditechAccountHandler extends MeditechMnemonicHandler implements BackendDetailHandler 
{

    /**
     * Constructor.
     * @throws PelteRoException 
     */
    public MeditechAccountHandler() throws PelteRoException
    {
        super("Account", 10, AccountList.class);
    }
    
    /**
     * The payload is the request name followed by "|" and one mnemonic per element of idlist, in
     * iteration order. For example, a request name "ACCT" and two accounts with mnemonics A1 and
     * A2 give "ACCT|A1|A2". An empty idlist leaves just the request name. Every element of idlist
     * must be an Account, or the cast fails.
     */
    public BackendRequest createDetailRequest(BackendSession bsess,
            BackendArgs args, PKList idlist, Object objiter, SemanticStack ss)
            throws PelteRoException 
    {
        // Create the basic request.
        TransactionMap.Entry entry = getTransactionEntry(TransactionMap.TRANSACTION_ACCOUNTS);
        BackendRequest request = getBasicRequest(bsess, args, entry);
          
        String message = entry.getRequestName();
        Iterator i = idlist.iterator();

        while (i.hasNext())
        {
            // append each account mnemonic to the request
            Account a = (Account) i.next();
            message = message + '|' + MeditechUtils.getAccountMnemonic(bsess.getLog(), a);
        }
        
        // Set the payload
        request.setExistingPathValue(MeditechHandler.PAYLOAD_ELEMENT, message);

        return request;
    }

    /**
     * The semantic stack scope opened here is closed with the translated count before
     * fixupAccounts runs. The fixup steps therefore open their own scopes on the parent stack. The
     * list passed in must be an AccountList, because it is cast for the fixup.
     */
    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args, Object objiter) throws PelteRoException 
    {
        SemanticStack ss = bsess.getLog().getStack();
        SemanticStack ssp = ss.start("Translating Accounts");

        defaultTranslator(bsess, request, response, "MeditechAccount.xml", list, false);
        
        ssp.end("Total: " + list.size());
        
        fixupAccounts(bsess, ss, (AccountList) list);
    }
    
    // fixup the accounts after translation.  
    static void fixupAccounts(BackendSession bsess, SemanticStack ss, AccountList list) throws PelteRoException
    {
        // Provider-to-user mapping runs first, so the group properties step sees the remapped
        // personnel and only the relationships that survived the mapping.
        mapProvidersToUsersInRelationships(bsess, ss, list);
        addGroupDynamicProperties(bsess, ss, list);
    }

    // translate provider numbers to users
    private static void mapProvidersToUsersInRelationships(BackendSession bsess, SemanticStack ss, AccountList list) throws PelteRoException
    {
        MeditechCookie cookie = (MeditechCookie)bsess.getBackendCookie();
        SemanticStack ssp = ss.start("Remapping Providers to Users");
        // The user number map built here is the lookup table mapProviderToUser uses for every
        // relationship and role field below.
        HashMap userNumberMap = MeditechUtils.getUserNumberMap(bsess, ssp);
        
        ReferenceDataSetList codeSets = cookie.getReferenceDataSetList();
        // The code sets cached on the backend cookie are preferred. When the cookie holds none,
        // they are fetched through the session's backend data for the session user; the fetched
        // list is not written back to the cookie here.
        if(null == codeSets)
        {
            codeSets = bsess.getSession().getBEData().getReferenceDataSetIdList( bsess.getSession().getUser(), ssp );
        }
        ReferenceDataSetManager rdsm = ReferenceDataSetManager.getInstance();
        // The relationship codes come from the set whose id the ReferenceDataSetManager maps to
        // "RelationshipTypes"; each relationship below gets its type from these values.
        ReferenceDataSet relationshipCodeSet = codeSets.getReferenceDataSetById(rdsm.lookupId("RelationshipTypes"));
        ReferenceDataValueList relationshipCodes = relationshipCodeSet.getReferenceDataValueList();
            
        // iterate accounts, relationships
        Iterator i = list.iterator();
        while ( i.hasNext() )
        {
            Account a = (Account) i.next();
            AccountPrsnlRelationshipList aprl = a.getAccountPrsnlRelationshipList();
            
            Iterator j =  aprl.iterator();
            while ( j.hasNext() )
            {
                AccountPrsnlRelationship apr = (AccountPrsnlRelationship) j.next();
                // set relationship code
                apr.setType(relationshipCodes);
                // map personnel
                Personnel provider = apr.getPersonnel();
                Personnel remap = mapProviderToUser(userNumberMap, provider);
                // A relationship whose provider has no user record is removed through the iterator
                // j, which lets the loop continue without a concurrent modification failure.
                if ( remap != null )
                {
                    // if we have a user record for this provider, set it in the relationship
                    apr.setPersonnel(remap);
                }
                else
                {
                    // user/provider is unknown; throw away the relationship.
                    j.remove();
                }
            }
            
            // similarly replace the provider objects in the patient properties with user objects
            a.setAdmittingPrsnl(mapProviderToUser(userNumberMap, a.getAdmittingPrsnl()));
            // Each role field, including the admitting one above, is overwritten with whatever the
            // lookup returns. Unlike relationships, which are removed when no user matches, a role
            // field keeps the unmatched result in place of the original provider.
            a.setAttendingPrsnl(mapProviderToUser(userNumberMap, a.getAttendingPrsnl()));
            a.setReferringPrsnl(mapProviderToUser(userNumberMap, a.getReferringPrsnl()));
            a.setPrimaryCarePrsnl(mapProviderToUser(userNumberMap, a.getPrimaryCarePrsnl()));
            a.setFamilyPrsnl(mapProviderToUser(userNumberMap, a.getFamilyPrsnl()));
            a.setOtherPrsnl(mapProviderToUser(userNumberMap, a.getOtherPrsnl()));
        }
        ssp.end();
    }
    
    // helper
    private static Personnel mapProviderToUser(HashMap userNumberMap, Personnel provider)
    {
        // Looks up the provider's user number in the map from MeditechUtils.getUserNumberMap. The
        // provider must be non-null, since its user number is read directly.
        return MeditechUtils.getPersonnelFromUserNumber(userNumberMap, provider.getUserNumber());
    }
    
    /** Return the relevant accounts for the user.  Also adds the relevant
     *  account/personnel relationships.
     */
    static AccountList addAccountPrsnlRelationships(Session session, AccountList accountList, PersonnelList personnelList) throws PelteRoException
    {
        Log log = session.getLog();
        
        // get groups and populator list
        User user = log.getUser();
        // The user's own groups are used to match providers' groups in addRelationshipsToAccount.
        // Only accounts added to modified are returned; accountList itself is not filtered.
        ReferenceDataValueList userGroups = user.getGroupRelationships();
        
        AccountList modified = new AccountList();
        
        PatientList manualPatients = new PatientList();
        AccountList manualAccounts = new AccountList();
        
        // The configured test user may impersonate the groups of a configured provider
        ReferenceDataValueList impersonatedPersonnelGroups = null;
        // Impersonation applies only when the session user's name equals the configured test user
        // and a provider to impersonate is configured as a non-empty value. That provider is
        // looked up by user number, and its group relationships become a second group list for
        // populator matching. If no such provider exists in personnelList, the whole call fails
        // with an exception.
        if (user.getUserName().equals(Configuration.TestUser.getValue())
                && Configuration.TestProviderToImpersonate.getValue().length() > 0) {
        	Personnel p = (Personnel)personnelList.getUserNumberMap().get(
        							Configuration.TestProviderToImpersonate.getValue());
        	if (p == null) {
        		throw new PelteRoException("Could not find providerId " 
        				+ Configuration.TestProviderToImpersonate.getValue());
        	}
        	impersonatedPersonnelGroups = p.getGroupRelationships();
        }

        ((MeditechBackend)session.getBEData()).getManualPatients(user, manualPatients, manualAccounts);
        
        // find accounts related to the user.
        Iterator i = accountList.iterator();
        while (i.hasNext())
        {
            Account account = (Account) i.next();
            
            // create manually configured relationship
            if (manualAccounts.getAccountById(account.getId()) != null)
            {
                // A manually listed account gets a relationship tying the user to it, carrying the
                // account's visit number, and is added to the result.
                createPelteRoBasedRelationship(user, log, account);
                modified.add(account);
            }
            
            // already have relationship
            if (accountHasDirectRelationship(account, user))
            {
                // An account whose relationships already name the user is kept without adding
                // anything.
                modified.add(account);
            }
            
            // populator checking
            if (user.getPlProfile() != null)
            {
                // Populators are tried in profile order, each first with the user's groups and
                // then with any impersonated groups. The first populator that yields relationships
                // adds the account and breaks, so later populators add no further relationships to
                // it.
                Iterator p = user.getPlProfile().getHuplPopulators().iterator();
                
                while(p.hasNext())
                {
                    PlDataFilter populator = (PlDataFilter) p.next();
                    // The stripped copy drops the backend-list-type criteria.
                    // addRelationshipsToAccount uses it to decide whether any criteria remain to
                    // match beyond group selection.
                    PlDataFilter populatorWithoutBackendListType = removeBackendListType(populator);
                    // add relationships
                    if (addRelationshipsToAccount(account, user, personnelList,
                            userGroups, log, populator,
                            populatorWithoutBackendListType)) 
                    {
                        modified.add(account);
                        break;
                    }
                    else if (impersonatedPersonnelGroups != null)
                    {
                    	// There is a chance that the group was NOT one of the user's
                    	// groups, but was one of the impersonated group
                    	// If this turns out to be true create the relationship based
                    	// on the impersonated groups - then add this account to the modified list;
                    	if (addRelationshipsToAccount(account, user, personnelList,
                    				impersonatedPersonnelGroups, log, populator,
                    				populatorWithoutBackendListType)) 
                        {
                            modified.add(account);
                            break;
                        }
                    }
                }
            }
        }
        return modified;
    }
    
    /**
     * Works on a clone of the populator and removes each backend-list-type value from its
     * criteria. With no backend-list-type criteria, the clone is returned unchanged. A failed
     * clone surfaces as a PelteRoException.
     */
    private static PlDataFilter removeBackendListType(PlDataFilter populator) 
        throws PelteRoException
    {
        try
        {
            // Each value from the backend-list-type criteria is removed from the full criteria
            // list, which is then set back on the clone. For example, criteria {Group, LocationX}
            // with backend-list-type criteria {Group} leave {LocationX}.
            PlDataFilter ret = (PlDataFilter) populator.clone();
            ReferenceDataValueList rdvl = ret.getBackendListTypeCriteria();
            if(rdvl != null)
            {
                ReferenceDataValueList all = ret.getCriteria();
                Iterator i = rdvl.iterator();
                while(i.hasNext())
                {
                    ReferenceDataValue rdv = (ReferenceDataValue) i.next();
                    all.remove(rdv);
                }
                ret.setCriteria(all);
                return ret;
            }
            else
            {
                return ret;
            }
            
        }
        catch (CloneNotSupportedException e)
        {
            throw new PelteRoException("Cannot clone PlDataFilter.");
        }
    }
    
    /**
     * Collects candidate group relationships in a temporary list and adds them to the account only
     * if the populator criteria allow it. Otherwise it may add a single location-based
     * relationship. It returns true only when one of those two additions happened.
     */
    static boolean addRelationshipsToAccount(Account account, User user,
            PersonnelList personnelList, ReferenceDataValueList userGroups,
            Log log, PlDataFilter populator, PlDataFilter strippedPopulator)
            throws PelteRoException
    {
        boolean isHupl = false;
        ArrayList additionalGroupReltns = new ArrayList();
        AccountPrsnlRelationshipList aprl = account
                .getAccountPrsnlRelationshipList();

        // If any provider group in the populator is named "All My Groups", the user's groups are
        // matched against each related provider's groups as if the "Group" backend list type were
        // selected.
        boolean getAllMyGroups = false;
        
        //If there is an "All My Groups" option selected, then I need to create
        //relationships between this user's group(s) and this Account
        Iterator iterator = populator.getProviderGroupList().iterator();
        while(iterator.hasNext()) {
            ProviderGroup providerGroup = (ProviderGroup)iterator.next();
            if("All My Groups".equals(providerGroup.getName()))
            {
                getAllMyGroups = true;
            }
        }
        
        Iterator aprlIterator = aprl.iterator();
        while (aprlIterator.hasNext())
        {
            AccountPrsnlRelationship apr = (AccountPrsnlRelationship) aprlIterator
                    .next();
            // Relationships are skipped when they have no personnel, when the personnel's id is
            // absent from personnelList, or when the personnel is the user. The personnelList
            // record, not the relationship's own Personnel, supplies the group relationships.
            Personnel p = apr.getPersonnel();
            if (p == null)
            {
                continue;
            }
            // We don't care about the Personnel that isn't in our
            // Dynamic PostFilter lists
            p = personnelList.getPersonnelById(p.getId());
            if (p == null)
                continue;
            
            // skip any relationship with the particular user.
            if (p.getId() == user.getId())
                continue;
            
            // if not, then check our other relationship data to see
            // what that doctor's specialties were.
            ReferenceDataValueList groups = p.getGroupRelationships();
            // if My group(s) only has been selected, create KB
            // relationships between my provider id and this Account
            // and add this Account to my home page
            if (populator.hasParticularFilter(
                    "BackendListType", "Group") || getAllMyGroups)
            {
                // Each user group that the provider also belongs to adds one cloned relationship.
                // A provider sharing two of the user's groups therefore contributes two.
                Iterator userGroupIterator = userGroups.iterator();
                while (userGroupIterator.hasNext())
                {
                    ReferenceDataValue group = (ReferenceDataValue) userGroupIterator
                            .next();
                    ReferenceDataValue match = (ReferenceDataValue) groups
                            .getObjectById(group.getId());
                    if (match != null)
                    {
                        // create relationship between this doctor and
                        // this user and place it in the temp
                        // additionalRelationships list.
                        AccountPrsnlRelationship groupRel = createGroupBasedRelationship(
                                apr, user, log);
                        additionalGroupReltns.add(groupRel);
                    }
                }
            }
            // We only want to match provider groups from our
            // populator profile document - otherwise we are back to
            // showing patients for all groups
            Iterator providerGroupsIterator = populator
                    .getProviderGroupList().iterator();
            // A populator provider group counts only if the user belongs to it, or if the
            // configuration allows patients from foreign groups. Each such group the provider
            // belongs to adds one more cloned relationship.
            while (providerGroupsIterator.hasNext())
            {
                ProviderGroup group = (ProviderGroup) providerGroupsIterator
                        .next();

                // Let's check to see if this provider group is one of
                // the users own selections first
                if (Configuration.AppMpiRetrievePatientsFromForeignGroups.getValue()
                        || userGroups.getObjectById(group.getId()) != null)
                {
                    ReferenceDataValue match = (ReferenceDataValue) groups
                            .getObjectById(group.getId());

                    // If there is a match create the relationship

                    if (match != null)
                    {
                        AccountPrsnlRelationship groupRel = createGroupBasedRelationship(
                                apr, user, log);
                        additionalGroupReltns.add(groupRel);
                    }
                }
            }
        }
        // Group relationships are applied when at least one was found and either the stripped
        // populator has no criteria left or the account matches the full populator. For example, a
        // populator whose only criterion is BackendListType=Group strips to empty criteria, so any
        // group match is enough. A populator with location criteria and no group matches falls to
        // the location branch, which needs a match on the stripped criteria.
        if (additionalGroupReltns.size() > 0 &&
            (strippedPopulator.getCriteria().size() == 0 || account.matchesCriteria(user, populator))) 
        {
            Iterator relIter = additionalGroupReltns.iterator();
            while (relIter.hasNext())
            {
                AccountPrsnlRelationship rel = (AccountPrsnlRelationship) relIter
                        .next();
                // The candidates are attached only here, after the checks. An account that fails
                // them keeps its relationship list as it was.
                account.addAccountPrsnlRelationshipGenId(log, rel);
            }
            isHupl = true;
        }
        else if ((strippedPopulator.getCriteria().size() > 0)
                && account.matchesCriteria(user, strippedPopulator))
        {
            createLocationBasedRelationship(user, log, account);
            isHupl = true;
        }
        return isHupl;
    }

    /**
     * Returns true as soon as a relationship's personnel id equals the user's id; relationships
     * without personnel are skipped. An empty relationship list gives false.
     */
    private static boolean accountHasDirectRelationship(Account account, User user)
    throws PelteRoInvalidIdException
    {
        // see if the user is among the related personnel.
        AccountPrsnlRelationshipList aprl = account.getAccountPrsnlRelationshipList();
        boolean directRelationship = false;
        
        Iterator aprlIterator = aprl.iterator(); 
        while (aprlIterator.hasNext() && !directRelationship)
        {
            AccountPrsnlRelationship apr = (AccountPrsnlRelationship) aprlIterator.next();
            Personnel p = apr.getPersonnel();
            if (p == null) continue;
            if (p.getId() != user.getId()) continue;
            
            // the user is directly related; the existing
            // RelationshipType is left unchanged.
            directRelationship = true;
        }
        return directRelationship;
    }
    
    /**
     * The clone keeps the provider relationship's other data, but the personnel becomes the user
     * and the id is reset to 0. The abbreviation gets the group suffix, and the type id is mapped
     * from that suffixed abbreviation. For example, an abbreviation "ATT" becomes "ATT" plus
     * RELATIONSHIP_GROUP_SUFFIX, and that string is what mapToId receives.
     */
    private static AccountPrsnlRelationship createGroupBasedRelationship(
            AccountPrsnlRelationship apr, User user, Log log)
            throws PelteRoException
    {
        AccountPrsnlRelationship groupRel = null;
        try
        {
            groupRel = (AccountPrsnlRelationship) apr.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new PelteRoException("Could not clone " + apr + " to create group-based relationship.", e);
        }
        groupRel.setPersonnel(user);
        // Resetting the id keeps the clone from carrying the id of the relationship it was copied
        // from.
        groupRel.setIdNoException(0L);
        groupRel.setAbbrevName(groupRel.getAbbrevName()
                + MeditechBackend.RELATIONSHIP_GROUP_SUFFIX);
        groupRel.setTypeId(UniqueIdGenerator.getGlobalInstance().mapToId(log,
                "ReferenceDataValue", groupRel.getAbbrevName(), 0));

        return groupRel;
    }
    
    /**
     * Builds a fresh relationship for the user marked with RELATIONSHIP_LOCATION. Its type id is
     * mapped from that abbreviation, and the account's visit number is copied onto it.
     */
    private static void createLocationBasedRelationship(User user, Log log,
            Account account) throws PelteRoException
    {
        AccountPrsnlRelationship locRel = new AccountPrsnlRelationship();
        locRel.setPersonnel(user);
        locRel.setAbbrevName(MeditechBackend.RELATIONSHIP_LOCATION);
        locRel.setTypeId(UniqueIdGenerator.getGlobalInstance().mapToId(log,
                "ReferenceDataValue", locRel.getAbbrevName(), 0));
        locRel.setVisitNumber(account.getVisitNumber());
        account.addAccountPrsnlRelationshipGenId(log, locRel);
    }

    /**
     * Follows the same pattern as the location relationship, but with RELATIONSHIP_PELTERO. It is
     * used for accounts listed as manual for the user.
     */
    private static void createPelteRoBasedRelationship(User user, Log log,
            Account account) throws PelteRoException
    {
        AccountPrsnlRelationship pkRel = new AccountPrsnlRelationship();
        pkRel.setPersonnel(user);
        pkRel.setAbbrevName(MeditechBackend.RELATIONSHIP_PELTERO);
        pkRel.setTypeId(UniqueIdGenerator.getGlobalInstance().mapToId(log,
                "ReferenceDataValue", pkRel.getAbbrevName(), 0));
        pkRel.setVisitNumber(account.getVisitNumber());
        account.addAccountPrsnlRelationshipGenId(log, pkRel);
    }
    private static void addGroupDynamicProperties(BackendSession bsess, SemanticStack ss, AccountList list) throws PelteRoException
    {
        // The personnel list cached on the cookie is preferred; when it is null, the list is
        // fetched through the session's backend data for the session user.
        MeditechCookie cookie = (MeditechCookie)bsess.getBackendCookie();
        
        PersonnelList pl = cookie.getPersonnelList();
        if(null == pl)
        {
            pl = bsess.getSession().getBEData().getPersonnelIdList( bsess.getSession().getUser(), ss );
        }
        
        Iterator accountIterator = list.iterator();
        
        while ( accountIterator.hasNext() )
        {
            Account account = (Account) accountIterator.next();
            DynamicPropertyList dyProps = account.getDynamicPropertyList();
            AccountPrsnlRelationshipList aprl = account.getAccountPrsnlRelationshipList();
            
            Iterator aprlIterator = aprl.iterator(); 
            while (aprlIterator.hasNext())
            {
                AccountPrsnlRelationship apr = (AccountPrsnlRelationship) aprlIterator.next();
                Personnel p = apr.getPersonnel();
                if ( p == null) continue;
                // We don't care about the Personnel that isn't in our Dynamic PostFilter lists
                p = pl.getPersonnelById( p.getId() );
                if ( p == null ) continue;
                
                // check our other relationship data to see what that doctor's specialties were.
                ReferenceDataValueList groups = p.getGroupRelationships();
                
                Iterator groupIterator = groups.iterator();
                while ( groupIterator.hasNext() )
                {
                    ReferenceDataValue group = (ReferenceDataValue) groupIterator.next();
                    long groupId = group.getIdNoException();
                    // A group whose id is 0 gets an id mapped from its mnemonic instead. That id
                    // then serves as both the property's id and its label id.
                    if ( groupId == 0 )
                    {
                        groupId = UniqueIdGenerator.getGlobalInstance().mapToId(ss.getLog(), "ReferenceDataValue", group.getMnemonic(), 0 );
                    }
                    
                    // If the account already has a dynamic property with this group id, from an
                    // earlier provider or group in the loop or from before, no second one is
                    // added.
                    if ( null == dyProps.getDynamicPropertyById( groupId ) )
                    {
                        DynamicProperty groupDyProp = new DynamicProperty();
                        groupDyProp.setLabelId( groupId );
                        groupDyProp.setName("Group");
                        groupDyProp.setValue(group.getName());
                        groupDyProp.setMeaning(group.getMnemonic());
                        groupDyProp.setId( groupId );
                        account.setDynamicProperty(groupDyProp);
                    }
                }
            }
        }
    }
}
