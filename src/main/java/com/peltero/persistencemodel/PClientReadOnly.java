package com.peltero.persistencemodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Const;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.Profiler;

import java.util.Iterator;
import java.util.Vector;

/**
 * Superclass of the PClient classes. It contains read-only methods which
 * can be used by subclasses.
 */

public abstract class PClientReadOnly
{

	/**
	 * Set only by the Log constructor; with the no-argument constructor it stays null.
	 */
	Log log = null;

	public PClientReadOnly()
	{

	}

	public PClientReadOnly(Log l)
	{
		log = l;
	}

	/**
	 * Each call must return a new instance, because callers fill it in and keep it, often one per
	 * list entry in a loop.
	 */
	public abstract PKPersistentObject generatePersistentObject();

	public abstract PKList generatePKList();

	public abstract PKSyncObject generatePKSyncObject();

	/**
	 * Protected, so a subclass can override it; both directions are used when rows are turned into
	 * sync objects and back.
	 */
	protected void copyFields(PKSyncObject to, PKPersistentObject from) throws PelteRoException
	{
		PKPersistentObject.copyFields(to, from);
	}

	protected void copyFields(PKPersistentObject to, PKSyncObject from) throws PelteRoException
	{
		PKPersistentObject.copyFields(to, from);
	}

	/**
	 * Get the rows matching a list of PK objects (from sync) by sync id.
	 * Objects without a match are added to missing, if it is given.
	 */
	public PKList getListBySyncIdList(Transaction trans, PKList syncIdList, PKList missing) throws PelteRoException
	{
		// matchSyncId is passed on as fieldDef, which copySetFields uses to pick the fields copied
		// from each entry of syncIdList.
		PKPersistentObject matchSyncId = this.generatePersistentObject();
		matchSyncId.setSyncId(1); // must be set
		return getListByMatchList(trans, syncIdList, missing, matchSyncId);
	}

	/* same as above, but with the given match record */
	protected PKList getListByMatchList(Transaction trans, PKList syncIdList, PKList missing, PKPersistentObject match) throws PelteRoException
	{

		// The misses vector starts out null. Only if get a value for missing do we want
		// to populate it.
		Vector misses = null;
		// A null misses tells the batch query not to collect unmatched objects, so the vector is
		// only allocated when the caller wants them.
		if (missing != null)
		{
			misses = new Vector();
		}
		// A freshly generated object with no fields set is passed as the where argument.
		PKPersistentObject all = generatePersistentObject();
		PKList matchingObjs = getListByBatchMatch(trans, syncIdList, match, all, misses);

		// Each missed object is converted and appended, so entries already in missing are kept.
		if (missing != null)
		{
			// convert List to PkList
			for (int i = 0; i < misses.size(); i++)
			{
				PKPersistentObject perObject = (PKPersistentObject) misses.get(i);
				PKSyncObject pkObject = generatePKSyncObject();
				copyFields(pkObject, perObject);
				missing.add(pkObject);
			}

			return matchingObjs;
		}
		else
		{
			return matchingObjs;
		}

	}


	/**
	 * Get a list of objects (from sync), look up the object in the database
	 * and return the list of populated PK objects
	 */
	public PKList getListByIDList(Transaction trans,
			PKList idList) throws PelteRoCriticalException
	{
		// nothing to look up for an empty list
		if (idList.size() == 0)
			return idList;

		// The empty case above returns the caller's own list rather than a new one from
		// generatePKList.
		try
		{

			// Only the repository id of each input entry is copied into its lookup object; all
			// other fields are ignored.
			Vector v = new Vector();
			Iterator i = idList.iterator();
			while (i.hasNext())
			{
				PKSyncObject pkObject = (PKSyncObject) i.next();
				PKPersistentObject perObject = generatePersistentObject();
				perObject.setSyncRepositoryId(pkObject.getSyncRepositoryId());
				v.add(perObject);
			}

			// Any failure here or in child population is rethrown as a critical exception naming
			// the list class.
			v = PKPersistentObjectBase.getPersistentObjects(trans, v);

			return (populatePKList(trans, v, null));
		}
		catch (Exception e)
		{
			throw new PelteRoCriticalException("PClient.getByIDs ["
					+ generatePKList().getAllowedClass() + "]", e);
		}
	}

	/**
	 * populate list of pk objects fully, then call postPopulateList
	 */
	protected PKList populatePKList(Transaction trans, Vector persistObjects,
			Vector where) throws PelteRoException
	{
		// For each row, fields are copied and then children populated before the entry is added.
		// postPopulateList then runs once on the complete list.
		PKList dataList = generatePKList();
		for (int i = 0; i < persistObjects.size(); i++)
		{
			PKPersistentObject perObject = (PKPersistentObject) persistObjects.get(i);
			PKSyncObject pkObject = generatePKSyncObject();
			copyFields(pkObject, perObject);
			populateChildObjects(trans, pkObject);
			dataList.add(pkObject);
		}

		// where is the match vector that produced the rows, or null for the id and batch lookups
		// that pass none.
		postPopulateList(trans, dataList, where);
		return dataList;
	}

	/**
	 * Get all items that have a given parent id.
	 */
	final PKList getListByParentId(Transaction trans, long parentId) throws
	PelteRoCriticalException
	{
		PKPersistentObject match = generatePersistentObject();
		match.setSyncParentId(parentId);
		return getListByMatch(trans, match, false);
	}

	/**
	 * This is an overloaded version of getListByMatch that doesn't make the user construct a vector
	 */
	protected final PKList getListByMatch(Transaction trans, PKPersistentObject match) throws PelteRoCriticalException
	{
		return getListByMatch(trans, match, false);
	}

	/**
	 * Wraps the single match in a vector. When returnDeleted is false, deleted rows are left out.
	 */
	protected final PKList getListByMatch(Transaction trans, PKPersistentObject match, boolean returnDeleted) throws PelteRoCriticalException
	{
		Vector v = new Vector();
		v.add(match);
		return getListByMatch(trans, v, returnDeleted);
	}

	/**
	 * Get all the objects that are on the server.
	 */
	public PKList getAll() throws PelteRoCriticalException
	{
		Transaction trans = null;
		PKList list = null;
		try
		{
			// getAll manages its own transaction. trans is cleared only after end succeeds, so
			// finally aborts it on every failure path and never after a completed end.
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			list = getAll(trans);
			trans.end();
			trans = null;

		}
		catch (Exception e)
		{
			throw new PelteRoCriticalException("PClient.getAll: ["
					+ ((list == null) ? null : list.getAllowedClass()) + "]"
					+ list, e);
		}
		finally
		{
			if (trans
					!= null)
			{
				trans.abort();
			}
		}
		return list;
	}

	/**
	 * Get all the objects that are on the server.
	 */
	public PKList getAll(Transaction trans) throws PelteRoCriticalException
	{

		// An object with no fields set is the match, and deleted rows are left out.
		PKPersistentObject po = generatePersistentObject();
		PKList list = null;
		list = getListByMatch(trans, po, false);

		return list;
	}

	/**
	 * Get an unpopulated list of all the objects that are on the server.
	 */
	public PKList getAllIds(Transaction trans) throws PelteRoCriticalException
	{

		// Rows are copied without populating children, and postPopulateList is not called.
		PKPersistentObject po = generatePersistentObject();
		PKList list = null;
		list = getIDListByMatch(trans, po);

		return list;
	}

	public PKList getAllUnpopulated(Transaction trans) throws PelteRoException
	{

		generatePersistentObject();
		// A null fieldsToGet is passed to the query.
		Vector matching = new Vector();
		matching.add(generatePersistentObject());
		PKPersistentObject fieldsToGet = null;
		return getUnpopulatedListByMatch(trans, matching, fieldsToGet);
	}

	// Get the single item that has a given parent id.
	final PKSyncObject getByParentId(Transaction trans, long parentId) throws
	PelteRoCriticalException
	{
		// At most one row may have this parent id; more than one throws.
		PKPersistentObject match = generatePersistentObject();
		match.setSyncParentId(parentId);
		return getByMatch(trans, match, false);
	}

	final PKSyncObject getByMatch(Transaction trans, PKPersistentObject match,
			boolean returnDeleted) throws PelteRoCriticalException
	{

		// The profiler span covers only the query, not the uniqueness checks below.
		SemanticStack ssp = Profiler.start("Pclient.getByMatch");

		PKList list = getListByMatch(trans, match, returnDeleted);

		Profiler.end(ssp);


		// if multiple matches were obtained, we cannot proceed.
		if (list.size() > 1)
		{
			throw new PelteRoCriticalException(
					"PClient.getByMatch : Found too many matches to " + match);
		}

		// No match returns null rather than throwing.
		if (list.isEmpty())
		{
			return null;
		}

		Iterator i = list.iterator();
		return (PKSyncObject) i.next();
	}

	public PKSyncObject getBySyncID(Transaction trans, PKSyncObject pkMatch)
	throws PelteRoCriticalException
	{
		PKPersistentObject match = generatePersistentObject();
		try
		{
			match.setSyncId(pkMatch.getSyncId());
			return getBySyncID(trans, match);
		}
		catch (Exception e)
		{
			throw new PelteRoCriticalException("PClient.getByID ", e);
		}
	}

	public PKSyncObject getBySyncID(Transaction trans, long syncId)
	throws PelteRoCriticalException
	{
		PKPersistentObject match = generatePersistentObject();
		try
		{
			match.setSyncId(syncId);
			return getBySyncID(trans, match);
		}
		catch (Exception e)
		{
			throw new PelteRoCriticalException("PClient.getBySyncID ", e);
		}
	}

	/**
	 * Queries by sync id only and copies rows without children. Children are populated only for
	 * the single row left after the uniqueness check, so no work is spent on a rejected result.
	 */
	protected PKSyncObject getBySyncID(Transaction trans, PKPersistentObject match)
	throws PelteRoException
	{
		PKList list = generatePKList();
		PKPersistentObject perObject = generatePersistentObject();
		PKSyncObject pkObject = null;
		java.util.Vector v = null;

		// query database for syncObject
		perObject.setSyncId(match.getSyncId());
		try
		{
			v = PKPersistentObject.getMatchingPersistentObjects(trans, perObject);
			for (int i = 0; i < v.size(); i++)
			{
				perObject = (PKPersistentObject) v.get(i);
				pkObject = generatePKSyncObject();
				copyFields(pkObject, perObject);
				list.add(pkObject);
			}
		}
		catch (Exception e)
		{
			throw new PelteRoCriticalException("PClient.getBySyncID: ["
					+ list.getAllowedClass() + "] " + pkObject, e);
		}

		// populate object
		// if multiple matches were obtained, we cannot proceed.
		if (list.size() > 1)
		{
			throw new PelteRoCriticalException(
					"PClient.getBySyncID : Found too many matches to " + match);
		}

		if (list.isEmpty())
		{
			return null;
		}

		Iterator i = list.iterator();
		pkObject = (PKSyncObject) i.next();

		populateChildObjects(trans, pkObject);
		// perObject was reassigned in the loop, so where holds the persistent object of the one
		// row found, not the caller's match.
		Vector where = new Vector();
		where.add(perObject);
		postPopulateList(trans, list, where);
		return pkObject;
	}

	/**
	 * Returns the list between the provided timestamps according to the time that the object
	 * was created.
	 */
	public PKList getListByMatch(Transaction trans, Vector matches,
			PKTimestamp startCreatedTime,
			PKTimestamp endCreatedTime) throws PelteRoException
	{
		// Both bounds are appended to the caller's matches vector, so reusing that vector across
		// calls accumulates bounds.
		PKPersistentObject startMatch = generatePersistentObject();
		PKPersistentObject endMatch = generatePersistentObject();

		startMatch.setSyncCreatedTime(startCreatedTime);
		// The two bounds differ only in value and match type on SYNCCREATEDTIME; both must be in
		// the same vector to form the range.
		startMatch.setMatchType("SYNCCREATEDTIME", Const.GREATER_THAN_OR_EQUAL);

		endMatch.setSyncCreatedTime(endCreatedTime);
		endMatch.setMatchType("SYNCCREATEDTIME", Const.LESS_THAN_OR_EQUAL);

		matches.add(startMatch);
		matches.add(endMatch);

		return getListByMatch(trans, matches);
	}

	public PKList getListModifiedSince(Transaction trans, PKTimestamp modifiedTime) throws PelteRoException
	{
		PKPersistentObject startMatch = generatePersistentObject();

		startMatch.setSyncModifiedTime(modifiedTime);
		startMatch.setMatchType("SYNCMODIFIEDTIME", Const.GREATER_THAN_OR_EQUAL);

		Vector matches = new Vector();
		matches.add(startMatch);

		// Deleted rows are included, so deletions since modifiedTime are returned as well.
		return getListByMatch(trans, matches, true);
	}

	/**
	 * Search on the basis of attributes in the persistent object.
	 * This is to be a wrapper around an equivalent persistence method.
	 * We instantiate an appropriate pk object and populate.
	 */
	protected PKList getListByMatch(Transaction trans, Vector match) throws
	PelteRoCriticalException
	{
		return getListByMatch(trans, match, false);
	}

	protected PKList getListByMatchIncludeDeleted(Transaction trans, Vector match) throws
	PelteRoCriticalException
	{
		return getListByMatch(trans, match, true);
	}

	protected PKList getListByMatch(Transaction trans, Vector match, boolean returnDeleted) throws
	PelteRoCriticalException
	{
		// Both the query and the list population sit in this try, so either failure surfaces as a
		// critical exception.
		try
		{

			Vector v = PKPersistentObject.getMatchingPersistentObjects(trans, match, returnDeleted);

			// now create a PK list of PKObjects
			PKList dataList = populatePKList(trans, v, match);

			return dataList;
		}
		catch (Exception e)
		{
			throw new PelteRoCriticalException("PClient.getListByMatch ["
					+ generatePKList().getAllowedClass() + "]", e);
		}
	}

	/**
	 * Count items on the basis of attributes in the persistent object.
	 * This is to be a wrapper around an equivalent persistence method.
	 */
	public long getCountByMatch(Transaction trans, Vector match) throws
	PelteRoCriticalException
	{
		try
		{

			// c is passed to getUnaryField apart from the conditions in match, and match is not
			// modified. The result is read as a Long.
			PKPersistentObject c = generatePersistentObject();
			c.setSyncRepositoryId(0);
			c.setMatchType("SYNCREPOSITORYID", Const.MIN);
			Long count = (Long) PKPersistentObjectBase.getUnaryField(trans, c, match);
			return count.longValue();
		}
		catch (Exception e)
		{
			throw new PelteRoCriticalException("PClient.getCountByMatch ["
					+ generatePKList().getAllowedClass() + "]", e);
		}
	}

	/**
	 * Count items created between the provided timestamps.
	 */
	public long getCountForDateRange(Transaction trans, Vector matches,
			PKTimestamp startCreatedTime,
			PKTimestamp endCreatedTime) throws PelteRoException
	{
		// As in getListByMatch with timestamps, the bounds are appended to the caller's vector.
		PKPersistentObject startMatch = generatePersistentObject();
		PKPersistentObject endMatch = generatePersistentObject();

		startMatch.setSyncCreatedTime(startCreatedTime);
		startMatch.setMatchType("SYNCCREATEDTIME", Const.GREATER_THAN_OR_EQUAL);

		endMatch.setSyncCreatedTime(endCreatedTime);
		endMatch.setMatchType("SYNCCREATEDTIME", Const.LESS_THAN_OR_EQUAL);

		matches.add(startMatch);
		matches.add(endMatch);

		return getCountByMatch(trans, matches);
	}

	// generates a unique id on the server
	public long getUniqueId() throws PelteRoCriticalException
	{
		Transaction trans = null;
		long ret;
		try
		{
			// Same transaction handling as getAll: trans is cleared after end, so finally aborts
			// only on failure.
			trans = TransactionPool.getInstance().getTransaction();
			Log.rawDebugln(" XXXXXXXXXXXXXXXXXXX Unique Id Transaction starting: XXXXXXXXXXXXXXXXX");
			trans.start();

			ret = getUniqueId(trans);
			trans.end();
			trans = null;

		}
		catch (Exception e)
		{
			throw new PelteRoCriticalException("PClient.getUniqueId", e);
		}
		finally
		{
			if (trans != null)
				trans.abort();
		}
		return ret;
	}

	// generates a unique id on the server
	public long getUniqueId(Transaction trans) throws PelteRoCriticalException
	{
		// The id comes from a persistent object of this client's type.
		PKPersistentObject po = generatePersistentObject();
		try
		{
			return po.getUniqueId(trans);
		}
		catch (PKRepositoryException e)
		{
			throw new PelteRoCriticalException("PClient.getUniqueId", e);
		}
	}

	/**
	 * Populate any child objects of pkObject.
	 */
	protected abstract void populateChildObjects(Transaction trans,
			PKSyncObject pkObject) throws PelteRoException;

	/**
	 * Called after a list has been populated, with the where clause that was
	 * used to generate the list. Subclasses may override this, e.g. to sort the list.
	 */
	protected void postPopulateList(Transaction trans, PKList list, Vector where) throws PelteRoException
	{
		// Default implementation is empty.
	}

	/**
	 * This method can be used by subclasses to query the database en masse.
	 */
	protected PKList getListByBatchMatch(Transaction trans, PKList list,
			PKPersistentObject fieldDef, PKPersistentObject where) throws PelteRoException
	{
		Vector w = new Vector();
		w.add(where);
		return getListByBatchMatch(trans, list, fieldDef, w);
	}

	/**
	 * This method can be used by subclasses to query the database en masse.
	 */
	protected PKList getListByBatchMatch(Transaction trans, PKList list,
			PKPersistentObject fieldDef, Vector where) throws PelteRoException
	{
		return getListByBatchMatch(trans, list, fieldDef, where, null, false);
	}

	protected PKList getListByBatchMatch(Transaction trans, PKList list,
			PKPersistentObject fieldDef, Vector where, Vector misses, boolean includeExtras) throws PelteRoException
	{
		// An empty input list returns a new empty list without querying.
		if (list.isEmpty())
		{
			return generatePKList();
		}

		PKSyncObject pkObject = null;
		PKPersistentObject match = null;
		Vector matches = new Vector();
		Iterator iter = list.iterator();

		while (iter.hasNext())
		{
			pkObject = (PKSyncObject) iter.next();
			match = generatePersistentObject();
			// Each list entry yields one match holding only the fields set in fieldDef, in list
			// order.
			PKPersistentObject.copySetFields(match, pkObject, fieldDef);
			matches.add(match);
		}

		// query database for pers Objects
		PKList dataList = generatePKList();

		try
		{
			Vector all = new Vector();
			Vector v =
				PKPersistentObjectBase.getMatchingPersistentObjects(trans, fieldDef,
						matches, where, misses,
						(includeExtras ? all
								: null));
			// With includeExtras, the rows come from the vector the query fills, not from its
			// return value.
			if (includeExtras)
			{
				dataList = populatePKList(trans, all, where);
			}
			else
			{
				dataList = populatePKList(trans, v, where);
			}
			return dataList;
		}
		catch (Exception e)
		{
			// If population failed, dataList is still the fresh list, which is used only for its
			// class name.
			throw new PelteRoCriticalException("PClient.getListByMatch ["
					+ dataList.getAllowedClass() + "]", e);
		}
	}

	/**
	 * This method can be used by subclasses to query the database en masse,
	 * returning all matched objects.
	 */
	protected PKList getListByBatchMatchIncludeAll(Transaction trans,
			PKList list, PKPersistentObject fieldDef,
			Vector where) throws PelteRoCriticalException
	{
		// There is no empty check here; the overload below returns an empty list for an empty
		// match vector.
		PKSyncObject pkObject = null;
		PKPersistentObject match = null;
		Vector matches = new Vector();
		Iterator iter = list.iterator();

		while (iter.hasNext())
		{
			pkObject = (PKSyncObject) iter.next();
			match = generatePersistentObject();
			PKPersistentObject.copySetFields(match, pkObject, fieldDef);
			matches.add(match);
		}
		return getListByBatchMatchIncludeAll(trans, fieldDef, matches, where);
	}

	/**
	 * This method can be used by subclasses to query the database en masse,
	 * returning all matched objects.
	 * This method differs from the one above by the fact that the above method simply
	 * extracts values to query by from a list of PKObjects. This method is more
	 * general and takes PersistentObjects, rather than PKLists to query by.
	 */
	protected PKList getListByBatchMatchIncludeAll(Transaction trans,
			PKPersistentObject field,
			Vector match,
			Vector where) throws PelteRoCriticalException
	{
		PKList dataList = generatePKList();
		if (match.size() == 0)
			return dataList;

		try
		{

			Vector all = new Vector();
			// The return value is ignored and results are read from all. Misses go into a vector
			// that is then discarded.
			PKPersistentObjectBase.getMatchingPersistentObjects(trans, field, match,
					where, new Vector(), all);

			// now create a PK list of PKObjects
			dataList = populatePKList(trans, all, null);

			return dataList;
		}
		catch (Exception e)
		{
			throw new PelteRoCriticalException(
					"PClient.getListByBatchMatchIncludeAll [" + dataList.getAllowedClass() + "]", e);
		}
	}

	/**
	 * Returns an unpopulated list of the objects created between the
	 * provided timestamps.
	 */
	public PKList getIDListByMatch(Transaction trans, PKTimestamp startCreatedTime,
			PKTimestamp endCreatedTime) throws PelteRoException
	{
		// A new vector is passed, so no caller vector receives the bounds.
		return getIDListByMatch(trans, new Vector(), startCreatedTime, endCreatedTime);
	}

	/**
	 * Returns an unpopulated list of the objects matching the given matches
	 * and created between the provided timestamps.
	 */
	public PKList getIDListByMatch(Transaction trans, Vector matches,
			PKTimestamp startCreatedTime,
			PKTimestamp endCreatedTime) throws PelteRoException
	{
		PKPersistentObject startMatch = generatePersistentObject();
		PKPersistentObject endMatch = generatePersistentObject();

		startMatch.setSyncCreatedTime(startCreatedTime);
		startMatch.setMatchType("SYNCCREATEDTIME", Const.GREATER_THAN_OR_EQUAL);

		endMatch.setSyncCreatedTime(endCreatedTime);
		endMatch.setMatchType("SYNCCREATEDTIME", Const.LESS_THAN_OR_EQUAL);

		matches.add(startMatch);
		matches.add(endMatch);

		return getIDListByMatch(trans, matches);
	}

	/**
	 * Perform a select by match on the fields in the match vector. Return
	 * an unpopulated list of the matching objects.
	 */
	public PKList getIDListByMatch(Transaction trans, Vector match) throws PelteRoCriticalException
	{
		// A freshly generated object is the fieldsToGet. Rows are copied without children or
		// postPopulateList.
		PKPersistentObject fieldsToGet = generatePersistentObject();
		return getUnpopulatedListByMatch(trans, match, fieldsToGet);
	}

	/**
	 * Perform a select by match on the fields in the match vector, getting
	 * only fieldsToGet. Return an unpopulated list of the matching objects.
	 */
	protected PKList getUnpopulatedListByMatch(Transaction trans, Vector match,
			PKPersistentObject fieldsToGet) throws PelteRoCriticalException
	{
		PKList list = generatePKList();
		PKPersistentObject perObject = null;
		PKSyncObject pkObject = null;

		try
		{
			Vector v = PKPersistentObject.getMatchingPersistentObjects(trans, match, fieldsToGet);
			for (int i = 0; i < v.size(); i++)
			{
				perObject = (PKPersistentObject) v.get(i);
				pkObject = generatePKSyncObject();
				copyFields(pkObject, perObject);
				list.add(pkObject);
			}
			return list;
		}
		catch (Exception e)
		{
			throw new PelteRoCriticalException("PClient.getIDListByMatch ["
					+ list.getAllowedClass() + "]", e);
		}
	}

	/**
	 * Checks each object individually to filter out duplicates
	 * and then collects only unique id's in a pk List.
	 */
	public PKList getUniqueIdList(Transaction trans)
	throws PelteRoException
	{
		// Fresh match and field objects are passed. An entry is added only when idList.contains
		// does not report its sync id, so the first occurrence is kept.
		PKPersistentObject match = generatePersistentObject();
		PKPersistentObject perObject = null;
		PKSyncObject pkObject = null;
		PKPersistentObject fields = generatePersistentObject();
		PKList idList = generatePKList();

		Vector v = PKPersistentObject.getMatchingPersistentObjects(trans, match, fields);
		for (int i = 0; i < v.size(); i++)
		{
			perObject = (PKPersistentObject) v.get(i);
			pkObject = generatePKSyncObject();
			copyFields(pkObject, perObject);
			if (!idList.contains(pkObject.getSyncId()))
			{
				idList.add(pkObject);
			}
		}
		return idList;
	}

	/**
	 * Perform a select by match on the fields in the match object. Return
	 * an unpopulated list of the matching objects.
	 */
	protected final PKList getIDListByMatch(Transaction trans, PKPersistentObject match) throws PelteRoCriticalException
	{
		// Wraps the single match so the vector-based overload can run it.
		Vector v = new Vector();
		v.add(match);
		return getIDListByMatch(trans, v);
	}

	/**
	 * This method can be used by subclasses to query the database en masse.
	 * This version also collects the unmatched objects in misses.
	 */
	protected PKList getListByBatchMatch(Transaction trans, PKList list,
			PKPersistentObject fieldDef,
			PKPersistentObject where,
			Vector misses) throws PelteRoException
	{
		// An empty list returns a new empty list without querying.
		if (list.isEmpty())
		{
			return generatePKList();
		}

		PKSyncObject pkObject = null;
		PKPersistentObject match = null;
		Vector v = new Vector();
		Iterator iter = list.iterator();

		while (iter.hasNext())
		{
			pkObject = (PKSyncObject) iter.next();
			match = generatePersistentObject();
			PKPersistentObject.copySetFields(match, pkObject, fieldDef);
			v.add(match);
		}

		return getListByBatchMatch(trans, fieldDef, v, where, misses);
	}

	/**
	 * This method can be used by subclasses to query the database en masse.<br>
	 * This version also collects the unmatched objects in misses.
	 */
	protected PKList getListByBatchMatch(Transaction trans,
			PKPersistentObject field,
			Vector match,
			PKPersistentObject where,
			Vector misses) throws PelteRoCriticalException
	{
		try
		{
			// The query fills misses, and populatePKList receives a null where.
			Vector v = PKPersistentObject.getMatchingPersistentObjects(trans, field,
					match, where, misses);
			return populatePKList(trans, v, null);
		}
		catch (Exception e)
		{
			throw new PelteRoCriticalException("PClient.getListByMatch ["
					+ generatePKList().getAllowedClass() + "]", e);
		}
	}

	public long getMaxSyncRepositoryId(Transaction trans)
	throws PelteRoException
	{
		PKPersistentObject match = generatePersistentObject();
		match.setSyncRepositoryId(1);
		match.setMatchType("SYNCREPOSITORYID", Const.MAX);

		Vector where = new Vector();
		Long max = (Long) PKPersistentObjectBase.getUnaryField(trans, match, where);

		// A null result, as for a table with no rows, is returned as 0.
		return (max == null) ? 0 : max.longValue();
	}

	public PKTimestamp getMaxSyncModifiedTime(Transaction trans)
	throws PelteRoException
	{
		PKPersistentObject match = generatePersistentObject();
		// A new PKTimestamp marks the field; the result is read as a PKTimestamp and may be null.
		match.setSyncModifiedTime(new PKTimestamp());
		match.setMatchType("SYNCMODIFIEDTIME", Const.MAX);

		Vector where = new Vector();
		PKTimestamp max = (PKTimestamp) PKPersistentObjectBase.getUnaryField(trans, match, where);

		return max;
	}

	public long getMaxSyncModifiedTimeAsLong(Transaction trans) throws PelteRoException
	{
		PKTimestamp time = getMaxSyncModifiedTime(trans);
		// A null maximum is returned as 0.
		return time == null ? 0 : time.getTime();
	}

	/**
	 * get the highest repository ID for the repository object
	 */
	public long getMaxSyncRepositoryId() throws PelteRoException
	{
		Transaction trans = null;

		try
		{
			// The transaction is ended in finally on both success and failure; it is not started
			// or aborted here.
			trans = TransactionPool.getInstance().getTransaction();

			long max = getMaxSyncRepositoryId(trans);

			return max;
		}
		finally
		{
			if (trans != null)
				trans.end();
		}
	}
}
