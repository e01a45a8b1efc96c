package com.peltero.syncengine;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.control.SyncSession;
import com.peltero.control.WorkOrder;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.User;
import com.peltero.handheld.ByteBuffer;
import com.peltero.handheld.HHTable;
import com.peltero.handheld.HHTableDefinition;
import com.peltero.handheld.HHUpdateEmitter;
import com.peltero.utils.PKUtils;
import com.peltero.utils.TableId;
import com.peltero.utils.UniqueIdGenerator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/*
 * HHXlator is responsible for all the high level work involved in moving
 * data between the HH and the data model/back-end.
 * <p>
 *
 * @see com.peltero.handheld.HHTable
 */
public class HHXlatorNew {

	private User user;
	private SyncSession session;
	private PKLists pkLists;
	private Hashtable xmlHeaders;
	private Log log;
	private boolean timingTest;

	private HashMap tables;

	private ByteBuffer outputBuffer;


	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * populateEmitter
	 * Fill the emitter with the updates of all tables
	 * <P>
	 * @param emitter <code>HHUpdateEmitter<code> receiving the updates
	 * @param failed marks every database with the error flag
	 * @exception PelteRoException
	 */
	public void populateEmitter(HHUpdateEmitter emitter, boolean failed) throws PelteRoException {
		// Hands over every table in this translator, so each one gets an emitter database entry
		// and an update.
		populateEmitterWithTables(emitter, tables.values(), failed);
	}

	/**
	 * For each table, takes its emitter database, marks it failed if asked, and empties it
	 * (markDeleted) when a full dump is needed. Then it lets the table add its rows. A null work
	 * order or null new-table set skips that check.
	 */
	public void populateEmitterWithTables(HHUpdateEmitter emitter, Collection tablesToDo, boolean failed) throws PelteRoException {

		WorkOrder workOrder = session.getWorkOrder();
		Set newTables = session.getNewTableSet();

		Iterator i = tablesToDo.iterator();

		HHUpdateEmitter.HHUpdateDatabase hdb;

		while (i.hasNext()) {

			HHTable table = (HHTable)i.next();

			hdb = emitter.getDbByDefinition(table.getDefinition());

			if (failed) hdb.setErrorFlag();

			// Check if the action in the workorder requires a full dump of the table...
			TableId tableId = table.getDefinition().getTableId();
			// A flag of -1 means the table's module has no action. Any value of 0 or more forces a
			// full resend.
			if (workOrder != null && workOrder.getActionFlag(tableId.getModuleId()) > -1) {
                hdb.markDeleted();
				log.debugln(log.SUBMIT, 4, tableId.getStoreId()+" forced full update because application \"" +
							   tableId.getModuleId() + "\" was updated.");
			}

			// Check if this table is new - then we need a full dump
			if (newTables != null && newTables.contains(tableId)) {
				hdb.markDeleted();
				log.debugln(log.SUBMIT, 1, tableId.toString() + " missing from HH. Full download required.");
			}

			// Passes the whole tables map, not only tablesToDo, so a table can read the other
			// loaded tables while building its update.
			table.populateUpdate(hdb, tables);
		}
	}


	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * loadTables
	 * Load the rows of HHTables from the database into memory (retrieve)
	 * <P>
	 * @param pklists <code>PKLists<code> the tables load from
	 * @param uniqueIdGenerator <code>UniqueIdGenerator<code> used by the tables
	 * @exception PelteRoException
	 */
	public void loadTables(PKLists pklists, UniqueIdGenerator uniqueIdGenerator) throws PelteRoException {

		// Each table load is timed as its own stack entry, which ends with the record count.
		SemanticStack ss = log.getStack();
		HHTable table = null;
		SemanticStack ssPointer;


		Iterator i = tables.values().iterator();

		while (i.hasNext()) {

			table = (HHTable)i.next();

			// Skip pkPI_idx tables
			if (!table.getDefinition().getTableId().toString().equals("pkPI_fidx") &&
				!table.getDefinition().getTableId().toString().equals("pkPI_uidx")) {

				ssPointer = ss.start("Loading "+ table.getDefinition().getTableId());
				table.load(log, pklists, user, uniqueIdGenerator);
				ssPointer.end("size: "+table.getNumRecords());
			}
		}
	}


	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public HashMap getNeededPKLists(PKList matchList)
		throws PelteRoException {

		// Builds a table from every xml header and registers the ones that update or submit into
		// this.tables. It returns their lists keyed by allowed class. A table with no list is
		// registered but left out of the result. Two tables with the same allowed class keep only
		// the later list.
		HashMap lists = new HashMap();

		Iterator i = xmlHeaders.values().iterator();

		while (i.hasNext()) {
			String xmlHead = (String)i.next();
			HHTable table = new HHTable(session);
			table.setDefinition(xmlHead);

			// Skip PatientLists
			if (table.getDefinition().getPtSpec() != null)
				continue;

			PKList l = table.getPKList();

			// A null matchList means no filtering. Otherwise a table stays only if its list holds
			// the same class.
			if (matchList != null)
				if (l == null || (l.getAllowedClass() != matchList.getAllowedClass()))
					continue;

			if (table.getDefinition().shouldUpdate() || table.getDefinition().shouldSubmit()) {
				// Side effect: this runs even for tables whose list is null.
				tables.put(table.getDefinition().getTableId(), table);
				if (l == null)
					continue;

				lists.put(l.getAllowedClass(), l);
				log.debugln(Log.HHXLATER, 5, "For " + table.getDefinition().getTableId() +
					" will retrieve " + PKUtils.stripToClassName(l.getAllowedClass().getName()));
			}
		}

		return lists;
	}

	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * HHXlatorNew
	 * Set up a HHXlator for the given tables, dropping those that should not be updated
	 * <P>
	 * @param session <code>SyncSession<code> of the sync
	 * @param tables <code>HashMap<code> of the tables to generate
	 * @exception PelteRoCriticalException
	 */
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public HHXlatorNew(SyncSession session, HashMap tables) throws PelteRoCriticalException {
			// this(session) sets tables to a new map and checks the xml headers. That map is then
			// replaced by the caller's map.
			this(session);
		this.tables = tables;

		Iterator i = this.tables.values().iterator();

		while (i.hasNext()) {

			HHTable t = (HHTable)i.next();
			HHTableDefinition def = t.getDefinition();

			if (!def.shouldUpdate()) {
				log.error(null, "Trying to generate a table that should not be updated", def.toString());
				// Removing through the iterator avoids a ConcurrentModificationException. It
				// deletes the entry from the caller's own map.
				i.remove();
			}
		}
	}


	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * HHXlatorNew
	 * Just set up a HHXlator
	 * <P>
	 * @param session <code>SyncSession<code> of the sync
	 * @exception PelteRoCriticalException if the xml header files are missing
	 */
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public HHXlatorNew(SyncSession session) throws PelteRoCriticalException {
		// Needs a non-null session. The log must be set before anything below can report.
		this.session = session;
		log = session.getLog();
		user = session.getUser();
    xmlHeaders = session.getXmlHeaderFiles();

    // Fails at construction rather than later in getNeededPKLists, which reads every header.
    if (xmlHeaders == null)
        throw new PelteRoCriticalException("HHXlatorNew.HHXlatorNew: Could not find the xml header files.");

		tables = new HashMap();

		outputBuffer = new ByteBuffer();
	}


	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * Set whether this is a timing test.
	 * <P>
	 * @param test <code>boolean<code> indicates if this is a timing test
	 */
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public void setTimingTest (boolean test){
		this.timingTest = test;
	}

	public HashMap getTables() {
		return tables;
	}


} // end of class
