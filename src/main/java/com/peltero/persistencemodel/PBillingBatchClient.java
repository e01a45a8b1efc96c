/*
 * Builds, loads and saves billing batches through the PClient base, whose factory methods here
 * supply the persistent, list and sync types. createNewBatchPopulated collects charge transactions
 * through billing areas, either for one department or for all departments behind a router, and
 * gives the batch a fresh sync id. saveBatch runs under a class-wide lock and stamps each
 * transaction with the batch id and completed status before calling persistIt. persistChildObjects
 * stores the transaction list only when a session supplied transClient. When lists are loaded,
 * postPopulateList fills in departments and routers with one query per kind.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.BillingBatchList;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Const;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PBillingBatch;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class PBillingBatchClient extends PClient {

	
	private PDepartmentClient departmentClient = new PDepartmentClient();
	private PBillingRouterClient routerClient = new PBillingRouterClient();
	private PBillingAreaClient billingAreaClient = new PBillingAreaClient();
	/**
	 * Created only when the constructor receives a session; createNewBatchPopulated uses it
	 * without a check, so that method needs a client built with a non-null session, while
	 * persistChildObjects checks for null.
	 */
	private PChargeTransactionClient transClient = null;

	public PBillingBatchClient(Session session) throws PelteRoException {
		if(session!=null){
			transClient = new PChargeTransactionClient(session, false);
		}
	}
	
	public PKPersistentObject generatePersistentObject() {
		return new PBillingBatch();
	}

	public PKList generatePKList() {
		return new BillingBatchList();
	}

	public PKSyncObject generatePKSyncObject() {
		return new BillingBatch();
	}

	/**
	 * Matches batches whose DEPARTMENTID equals the department's sync id; a checked error from
	 * setting the value is rethrown as PelteRoCriticalException.
	 */
	public BillingBatchList getListByDepartment(Transaction trans, Department department) throws PelteRoCriticalException
	{
		PBillingBatch match =new PBillingBatch();
		try {
			match.setValue("DEPARTMENTID", department.getSyncId());
		} catch (PelteRoException e) {
			throw new PelteRoCriticalException(e);
		}
		return (BillingBatchList) getListByMatch(trans, match);
	}
	
	/**
	 * Runs two queries: a unary MAX over SYNCREPOSITORYID limited by the department match, then a
	 * lookup by that id. Returns null when the department has no batches or the second lookup
	 * finds nothing, and throws when more than one row shares the max id.
	 */
	public BillingBatch getLastBillingBatch(Transaction trans, Department dept)
			throws PelteRoException {

		BillingBatch result = null;

		// first get the max syncrepositoryid
		PBillingBatch max = new PBillingBatch();
		max.setSyncRepositoryId(0L);
		max.setMatchType("SYNCREPOSITORYID", Const.MAX);

		PBillingBatch match = new PBillingBatch();
		match.setValue("DEPARTMENTID", dept.getSyncId());
		Vector v = new Vector();
		v.add(match);

		Long maxId = (Long) PKPersistentObjectBase.getUnaryField(trans,
				max, v);
		if (null == maxId) {
			return null;
		}

		// A fresh match object keeps the department filter of the first query out of the id
		// lookup.
		match = new PBillingBatch();
		match.setSyncRepositoryId(maxId);

		BillingBatchList list = (BillingBatchList) getListByMatch(trans,
				match);

		if (null != list && !list.isEmpty()) {
			if (list.size() > 1) {
				throw new PelteRoException(
						"PBillingBatchClient.getLastBillingBatch : Found too many matches to "
								+ match);
			}
			// Size was already checked to be exactly one, so the loop with break just takes that
			// single element.
			for (Iterator i = list.iterator(); i.hasNext();) {
				result = (BillingBatch) i.next();
				break;
			}
		}
		else
			return null;
		return result;

	}

	/**
	 * Static, so saves from every PBillingBatchClient instance in the JVM run one at a time.
	 */
	static Object lock = new Object();
	
	public BillingBatch saveBatch(Transaction trans, BillingBatch batch) throws PelteRoException {

	synchronized (lock) {
            return saveBatchHelper(trans, batch);
        }
	
	}

	/**
	 * Sets the transaction count to the list size, so three charge transactions give a count of 3.
	 * Each transaction is then linked to the batch's sync id and marked completed before the batch
	 * is persisted. The batch needs a non-null charge list and a sync id, as
	 * createNewBatchPopulated provides.
	 */
	private BillingBatch saveBatchHelper(Transaction trans, BillingBatch batch) throws PelteRoException {
		ChargeTransactionList chgList = null;
		long batchid = 0;
		chgList = batch.getChargeTransactionList();
		batch.setTransactionCount(chgList.size());
		Iterator iter = chgList.iterator();

		while(iter.hasNext())
		{
			ChargeTransaction chgTrans = (ChargeTransaction)iter.next();
			chgTrans.setBatchId(batch.getSyncId());
			chgTrans.setStatus(ChargeTransaction.STATUS_COMPLETED);
		}
		persistIt(trans, batch);
		
		return batch;
	}
	
	/**
	 * Collects the department's billing areas, then the charge transactions in those areas,
	 * passing 4L, and assigns a new unique sync id; nothing is persisted here. Any
	 * PelteRoException becomes PelteRoCriticalException.
	 */
	public BillingBatch createNewBatchPopulated(Transaction trans, Department department) throws PelteRoCriticalException {
		try{
			BillingBatch batch = new BillingBatch();
			
			BillingAreaList billingAreaList = billingAreaClient.getListByDepartment(trans, department);
			
			ChargeTransactionList chgList = transClient.getListByBillingAreaList(trans, billingAreaList, 4L);
			batch.setSyncId(getUniqueId(trans));
			batch.setChargeTransactionList(chgList);
			batch.setDepartment(department);
			
			return batch;
		}catch(PelteRoException e){
			throw new PelteRoCriticalException(e);
		}
	}
	
	/**
	 * Same steps as the department variant, but gathers areas across every department linked to
	 * the router, sets the router instead of a department, and lets PelteRoException propagate
	 * unchanged.
	 */
	public BillingBatch createNewBatchPopulated(Transaction trans, BillingRouter router) throws PelteRoException {

		DepartmentList departmentList = departmentClient.getListByRouter(trans, router);
		BillingBatch batch = new BillingBatch();

		BillingAreaList billingAreaList = billingAreaClient.getListByDepartmentList(trans, departmentList);

		ChargeTransactionList chgList = transClient.getListByBillingAreaList(trans, billingAreaList, 4L);

		batch.setSyncId(getUniqueId(trans));
		batch.setChargeTransactionList(chgList);
		batch.setBillingRouter(router);

		return batch;

	}
	

	/**
	 * Groups batches by department id and by router id so each referenced object is fetched once,
	 * then hands each map to populateBillingBatch with a callback that sets the department or the
	 * router. For example, five batches that share two departments give a department map of two
	 * keys, each holding the batches that reference it.
	 */
	protected void postPopulateList(Transaction trans, PKList list, Vector where)
			throws PelteRoException {
		if (null == list || list.isEmpty())
			return;

		// get the list of department and router id's
		// and use them to go fetch those departments or routers

		Map deptMap = new HashMap();
		Map routerMap = new HashMap();

		for (Iterator i = list.iterator(); i.hasNext(); ) {
			BillingBatch batch = (BillingBatch) i.next();
			long deptId = batch.getDepartmentId();
			addBatchToIdMap(deptMap,deptId,batch);
			long routerId = batch.getBillingRouterId();
			addBatchToIdMap(routerMap,routerId,batch);
		}

		// keySet() of a HashMap is never null, so this block and the router block run whenever the
		// list is non-empty.
		if (null != deptMap.keySet()) {
			PClient deptClient = new PDepartmentClient();
			populateBillingBatch(trans,deptClient,deptMap,new BillingBatchPopulator() {
				public void populate(BillingBatch batch, PKSyncObject subObject) {
					batch.setDepartment((Department)subObject);
				}
			});
		}
		if (null != routerMap.keySet()) {
			PClient routerClient = new PBillingRouterClient();
			populateBillingBatch(trans,routerClient,routerMap,new BillingBatchPopulator() {
				public void populate(BillingBatch batch, PKSyncObject subObject) {
					batch.setBillingRouter((BillingRouter)subObject);
				}
			});
		}
		return;
	}
	
	/**
	 * The list under an id is created on first use, so repeated ids collect their batches instead
	 * of replacing one another.
	 */
	private void addBatchToIdMap(Map map, long id, BillingBatch batch) throws PelteRoException {
		BillingBatchList batches = (BillingBatchList) map.get(new Long(id));
		if (null == batches) {
			batches = new BillingBatchList();
			map.put(new Long(id),batches);
		}
		batches.add(batch);
	}

	/**
	 * Builds one SYNCID match per distinct id and fetches all matching rows in one call. Each row
	 * is converted to a sync object with its children populated, and the populator is applied to
	 * every batch in that id's group. Ids with no matching row leave their batches unchanged.
	 */
	private void populateBillingBatch(Transaction trans, PClient client, Map listMap, BillingBatchPopulator populator) throws PelteRoException {
		// define the match criteria
		Vector matches = new Vector(listMap.keySet().size());
		for (Iterator i=listMap.keySet().iterator() ; i.hasNext() ;) {
			long subObjectId = ((Long)i.next()).longValue();
			PKPersistentObject match = client.generatePersistentObject();
			match.setValue("SYNCID",subObjectId);
			matches.add(match);
		}
		
		// query for the subobjects
		Vector results = PKPersistentObject.getMatchingPersistentObjects(trans,matches);
		for (Iterator i = results.iterator() ; i.hasNext() ; ) {
			PKPersistentObject result = (PKPersistentObject) i.next();
			PKSyncObject syncObj = client.generatePKSyncObject();
			client.copyFields(syncObj,result);
			client.populateChildObjects(trans,syncObj);
			// Results are mapped back to their batches through the sync object's id, which is the
			// SYNCID that was matched.
			BillingBatchList batches = (BillingBatchList) listMap.get(new Long(syncObj.getId()));
			for (Iterator batchI = batches.iterator() ; batchI.hasNext() ; ) {
				BillingBatch batch = (BillingBatch) batchI.next();
				populator.populate(batch,syncObj);
			}
		}
	}
	
	/**
	 * Callback that lets populateBillingBatch set either the department or the router without
	 * knowing which one it handles.
	 */
	private interface BillingBatchPopulator{
		public void populate(BillingBatch batch, PKSyncObject obj);
	}
	
	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException {
	}

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException {
		
	}

	/**
	 * Saves the batch's charge transactions, with the statuses set in saveBatchHelper, only when
	 * transClient exists.
	 */
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		BillingBatch batch = (BillingBatch)pkobj;
		if(transClient != null){
			transClient.persistIt(trans, batch.getChargeTransactionList());
		}
	}

}
