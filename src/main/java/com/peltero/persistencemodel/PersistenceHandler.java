/*
 * Fetches a user's data from persistence clients, mostly in two steps per data type: a
 * get...IDList method returns a list holding the ids that belong to the user, and the matching
 * get...List method takes such a list and returns the loaded items. Every client query runs on the
 * one Transaction given to the constructor, and each client-backed method creates a fresh client
 * instead of keeping one. Some types depart from the pattern: problems merge a public and a
 * private client, users and patients skip the second query, and charge headers and preferences are
 * filtered or completed locally.
 */
package com.peltero.persistencemodel;

import com.peltero.apps.PreferenceManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.Session;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.AttentionList;
import com.peltero.datamodel.ChargeHeaderDefinition;
import com.peltero.datamodel.ChargeHeaderDefinitionList;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.datamodel.FilterList;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PatientCategoryList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PlProfileList;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ProcedureList;
import com.peltero.datamodel.ProcedureTypeList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.SnapshotList;
import com.peltero.datamodel.StockPhraseList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PProcedureType;
import com.peltero.repositoryobjects.PVitalDefinitionInfo;

import java.util.Iterator;

/**
 * The PersistenceHandler queries the appropriate persistence clients
 * for ID lists and full lists of data belonging to a user.
 */

public class PersistenceHandler {
	private Log log;
	/**
	 * Every client call below runs on this transaction; nothing here starts or ends it, so that is
	 * left to whoever created the handler.
	 */
	private Transaction trans;
	/**
	 * Read only by getPreferenceIDList, which passes it to the user's HH preference lookup.
	 */
	private Session session;

	/**
	 * Constructor.
	 * @param trans The transaction used for all queries.
	 * @param session The current session.
	 */
	public PersistenceHandler(Transaction trans, Session session) throws PelteRoException {
		// The log is read from the session before any field is set, so a null session fails here
		// with a NullPointerException.
		log = session.getLog();
		this.trans = trans;
		this.session = session;
	}
	/**
	 * Returns the same transaction the queries use, so a caller can run follow-up work in the same
	 * unit of work.
	 */
	public Transaction getTransaction () {
		return trans;
	}
	/**
	 * The cast assumes the client's generic result is an AlertList; a different list type would
	 * fail with ClassCastException.
	 */
	public AlertList getAlertIDList(User pUser) throws PelteRoCriticalException {
		PAlertClient pClient = new PAlertClient();
		return (AlertList) pClient.getIDList(trans,pUser);
	}
	public AttentionList getAttentionIDList(User pUser) throws PelteRoCriticalException {
		PAttentionClient pClient = new PAttentionClient();
		return (AttentionList) pClient.getIDList(trans,pUser);
	}
	/**
	 * Unlike most full-list methods here, this passes pUser as well as the ids, through
	 * getByUserAndIDs.
	 */
	public AlertList getAlertList(User pUser, AlertList idList) throws PelteRoCriticalException {
		PAlertClient pClient = new PAlertClient();
		return (AlertList)pClient.getByUserAndIDs(trans, pUser, idList);
	}
	public AttentionList getAttentionList(User pUser, AttentionList idList) throws PelteRoCriticalException {
		PAttentionClient pClient = new PAttentionClient();
		return (AttentionList)pClient.getByUserAndIDs(trans, pUser, idList);
	}
	/**
	 * No cast is needed because this client method is already typed to
	 * CustomComponentDefinitionList.
	 */
	public CustomComponentDefinitionList getCustomComponentDefinitionIDList(User pUser) throws PelteRoException {
		PCustomComponentDefinitionClient pClient = new PCustomComponentDefinitionClient();
		return pClient.getCustomComponentDefinitionIDList(trans,pUser);
	}
	/**
	 * pUser is not passed on; only the ids in idList select what is loaded.
	 */
	public CustomComponentDefinitionList getCustomComponentDefinitionList(User pUser, CustomComponentDefinitionList idList) throws PelteRoCriticalException {
		PCustomComponentDefinitionClient pClient = new PCustomComponentDefinitionClient();
		return (CustomComponentDefinitionList)pClient.getListByIDList(trans, idList);
	}
	public CustomPanelDefinitionList getCustomPanelDefinitionIDList(User pUser) throws PelteRoCriticalException {
		PCustomPanelDefinitionClient pClient = new PCustomPanelDefinitionClient();
		return pClient.getCustomPanelDefinitionIDList(trans,pUser);
	}
	public CustomPanelDefinitionList getCustomPanelDefinitionList(User pUser, CustomPanelDefinitionList idList) throws PelteRoCriticalException {
		PCustomPanelDefinitionClient pClient = new PCustomPanelDefinitionClient();
		return (CustomPanelDefinitionList)pClient.getListByIDList(trans, idList);
	}
	/**
	 * Passes Owner.TYPE_ALL_OWNER_TYPES as the owner-type argument, as the snapshot, stock phrase,
	 * charge header and PL profile ID queries also do.
	 */
	public FilterList getFilterIDList(User pUser) throws PelteRoException {
		PFilterClient pClient = new PFilterClient();
		return (FilterList) pClient.getIDList(trans,pUser, Owner.TYPE_ALL_OWNER_TYPES);
	}
	public FilterList getFilterList(User pUser, FilterList idList) throws PelteRoCriticalException {
		PFilterClient pClient = new PFilterClient();
		return (FilterList)pClient.getListByIDList(trans, idList);
	}
	/**
	 * Calls the client's getList rather than getIDList, so whatever that returns is the only
	 * patient data this handler ever fetches.
	 */
	public PatientList getPatientIDList (User pUser) throws PelteRoCriticalException {
		PPatientClient pClient = new PPatientClient();
		return (PatientList) pClient.getList (trans,pUser);
	}
	/**
	 * Performs no query: the list from getPatientIDList is handed back unchanged, and pUser is
	 * ignored.
	 */
	public PatientList getPatientList (User pUser, PatientList idList) throws PelteRoCriticalException{
		return idList;
	}
	public PatientCategoryList getPatientCategoryIDList(User pUser) throws PelteRoCriticalException {
		PPatientCategoryClient pClient = new PPatientCategoryClient();
		return (PatientCategoryList) pClient.getIDList(trans,pUser);
	}
	public PatientCategoryList getPatientCategoryList(User pUser, PatientCategoryList idList) throws PelteRoCriticalException {
		PPatientCategoryClient pClient = new PPatientCategoryClient();
		return (PatientCategoryList) pClient.getByUserAndIDs(trans, pUser, idList);
	}
	public ProblemList getProblemIDList(User pUser) throws PelteRoException{
		PProblemClient pClient = new PProblemClient();
		PPrivateProblemClient privClient = new PPrivateProblemClient();
		// The public client's list becomes the result; private ids are appended to it, so public
		// entries come first.
		ProblemList fullList = (ProblemList) pClient.getIDList(trans, pUser);
		fullList.addAll( (ProblemList) privClient.getIDList(trans, pUser));
		return fullList;
	}
	/**
	 * Splits idList by Problem.FILTER_PUBLIC and FILTER_PRIVATE so each client only receives its
	 * own ids, then appends the private results to the public ones. For example, two public ids
	 * and one private id send two ids to the public client and one to the private client.
	 */
	public ProblemList getProblemList(User user, ProblemList idList) throws PelteRoException{
		PProblemClient pubClient = new PProblemClient();
		PPrivateProblemClient privClient = new PPrivateProblemClient();
		ProblemList pubIdList = idList.getProblemList(Problem.FILTER_PUBLIC);
		ProblemList privIdList = idList.getProblemList(Problem.FILTER_PRIVATE);
		ProblemList fullList = (ProblemList) pubClient.getListByIDList(trans, pubIdList);
		fullList.addAll( (ProblemList) privClient.getListByIDList(trans, privIdList));
		return fullList;
	}
	public SnapshotList getSnapshotIDList(User pUser) throws PelteRoException {
		PSnapshotClient pClient = new PSnapshotClient();
		return (SnapshotList) pClient.getIDList(trans,pUser, Owner.TYPE_ALL_OWNER_TYPES);
	}
	public SnapshotList getSnapshotList(User pUser, SnapshotList idList) 
		throws PelteRoException {
		PSnapshotClient pClient = new PSnapshotClient();
		return (SnapshotList)pClient.getListByIDList(trans, idList);
	}
	
	public ProcedureList getProcedureList(User pUser) throws PelteRoCriticalException{
		PProcedureClient pClient = new PProcedureClient();
		return (ProcedureList) pClient.getList(trans,pUser);
	}
	
	/**
	 * An empty PProcedureType is the match template, and pUser is unused.
	 */
	public ProcedureTypeList getProcedureTypeList(User pUser) throws PelteRoException{
		PProcedureTypeClient pClient = new PProcedureTypeClient();
		PProcedureType match = new PProcedureType();
		return (ProcedureTypeList) pClient.getListByMatch(trans,match);
	}
	
	public StockPhraseList getStockPhraseIDList(User pUser) throws PelteRoException{
		PStockPhraseClient pClient = new PStockPhraseClient();
		return (StockPhraseList) pClient.getIDList(trans,pUser, Owner.TYPE_ALL_OWNER_TYPES);
	}
	public StockPhraseList getStockPhraseList(User pUser, StockPhraseList idList) throws PelteRoCriticalException {
		PStockPhraseClient pClient = new PStockPhraseClient();
		return (StockPhraseList) pClient.getListByIDList(trans,idList);
	}
	/**
	 * Performs no query; the current user alone makes up the list, and a PelteRoException from add
	 * is rethrown as critical.
	 */
	public UserList getUserIDList (User pUser) throws PelteRoCriticalException {
		try{
			UserList users = new UserList();
					users.add(pUser);
			return users;
		}
		catch (PelteRoException e){
			throw new PelteRoCriticalException("PersistenceHandler.getUserIdList: ",e);
		}
		
	}
	/**
	 * Accepts only a one-element list that contains pUser, and returns a new list holding pUser
	 * instead of idList's element. A two-user list fails with "Can only populate one user"; a
	 * one-element list holding another user fails with "not the current user".
	 */
	public UserList getUserList(User pUser, UserList idList) throws PelteRoException {
		if(idList.size() == 1){
		if(idList.contains(pUser)){
			UserList users = new UserList();
			try{
				users.add(pUser);
				return users;
			}
			catch(PelteRoIllegalArgumentException ae){
				// Here an illegal-argument error from add is reported as an invalid id on the
				// current user.
				throw new PelteRoCriticalException("PersistenceHandler.getUserList: the current user has an invalid id", ae);
			}
		}
		else{
			throw new PelteRoCriticalException("PersistenceHandler.getUserList: Invalid Id - not the current user");
		}
		}
		else{
			throw new PelteRoCriticalException("PersistenceHandler.getUserList: Can only populate one user");
		}
	}
    public ChargeHeaderDefinitionList getChargeHeaderDefinitionIDList(User user) throws PelteRoException {
        PChargeHeaderDefinitionClient pClient = new PChargeHeaderDefinitionClient();
        ChargeHeaderDefinitionList list = (ChargeHeaderDefinitionList)pClient.getIDList(trans, user, Owner.TYPE_ALL_OWNER_TYPES);
        // remove suppressed charge definitions from the list, except those with id 4 or 8
        Iterator iter = list.iterator();
        // Removing through the iterator keeps the loop valid while the list shrinks in place.
        while(iter.hasNext()){
            ChargeHeaderDefinition header = (ChargeHeaderDefinition)iter.next();
            // For example, a suppressed header with id 4 is kept, a suppressed header with id 5 is
            // removed, and any unsuppressed header is kept whatever its id.
            if(header.getSuppressed() && header.getId() != 4 && header.getId() != 8){
                iter.remove();
            }
        }
        return list;
    }
	public PreferenceList getPreferenceIDList(User pUser) throws PelteRoException {

		// The list starts empty and bound to pUser before the preference manager adds to it.
		PreferenceList prefIdList = new PreferenceList(pUser);

		// Runs on the still-empty list with arguments 1, 128, 0, before the user's own preferences
		// exist in it.
		PreferenceManager.getInstance().createMissingPreferences(prefIdList,1,128,0);
		prefIdList.addAll(pUser.getHHPreferenceList(session));
		// Runs after the user's HH preferences are added, so this second pass, with arguments 3,
		// 256, 0, sees them in the list.
		PreferenceManager.getInstance().createMissingPreferences(prefIdList,3,256,0);
		return prefIdList;		
	}
	public VitalDefinitionInfoList getVitalDefinitionInfoIDList(User pUser) throws PelteRoException {
		PVitalDefinitionInfoClient pClient = new PVitalDefinitionInfoClient();
		// An empty PVitalDefinitionInfo is the match template, and pUser is not passed on.
		return (VitalDefinitionInfoList) pClient.getIDListByMatch(trans, new PVitalDefinitionInfo());
	}
	public VitalDefinitionInfoList getVitalDefinitionInfoList(User pUser, VitalDefinitionInfoList idList) throws PelteRoCriticalException {
		PVitalDefinitionInfoClient pClient = new PVitalDefinitionInfoClient();
		return (VitalDefinitionInfoList)pClient.getListByIDList(trans, idList);
	}
	public IODefinitionList getIODefinitionIDList(User pUser) throws PelteRoException {
		PIODefinitionClient pClient = new PIODefinitionClient();
		return (IODefinitionList) pClient.getIDList(trans, pUser);
	}
	public IODefinitionList getIODefinitionList(User pUser, IODefinitionList idList) throws PelteRoCriticalException {
		PIODefinitionClient pClient = new PIODefinitionClient();
		return (IODefinitionList)pClient.getListByIDList(trans, idList);
	}
	public NoteList getNoteIDList(User pUser)
			throws PelteRoException {
		PNoteClient client = new PNoteClient();
		return (NoteList)client.getIDList(trans, pUser);
	}
	public NoteList getNoteList(User user, NoteList idList)
			throws PelteRoException {
		PNoteClient client = new PNoteClient();
		return (NoteList)client.getListByIDList(trans, idList);
	}
	public ResultList getResultIDList(User pUser)
			throws PelteRoException {
		PResultClient client = new PResultClient();
		return (ResultList)client.getIDList(trans, pUser);
	}
	public ResultList getResultList(User user, ResultList idList)
			throws PelteRoException {
		PResultClient client = new PResultClient();
		return (ResultList)client.getListByIDList(trans, idList);
	}
	public OrderList getOrderIDList(User pUser)
		throws PelteRoException {
			// Same two-step pattern as the others, with the client created inline instead of held
			// in a local.
			return (OrderList)new POrderClient().getIDList(trans, pUser);
	}
	public OrderList getOrderList(User user, OrderList idList)
		throws PelteRoException {
			return (OrderList)new POrderClient().getListByIDList(trans, idList);
	}
	public MedOrderList getMedOrderIDList(User pUser)
		throws PelteRoException {
			return (MedOrderList)new PMedOrderClient().getIDList(trans, pUser);
	}
	public MedOrderList getMedOrderList(User user, MedOrderList idList)
		throws PelteRoException {
			return (MedOrderList)new PMedOrderClient().getListByIDList(trans, idList);
	}
	public PlProfileList getPlProfileIDList(User pUser)
		throws PelteRoException {
			// PL profile ids are requested across all owner types, like filters and snapshots.
			return (PlProfileList)new PPlProfileClient().getIDList(trans, pUser, Owner.TYPE_ALL_OWNER_TYPES);
	}
	public PlProfileList getPlProfileList(User user, PlProfileList idList)
		throws PelteRoException {
			return (PlProfileList)new PPlProfileClient().getListByIDList(trans, idList);
	}
}
