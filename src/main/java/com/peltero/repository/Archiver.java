/*
 * Builds a tree of table nodes for archiving old rows. The root selects rows whose sync modified
 * time is older than a configured number of days, and only deleted rows unless the table allows
 * otherwise. Each child adds a join from its foreign key to the parent, so it matches only rows
 * tied to qualifying parent rows. archive writes the tree in preorder as XML, and delete walks it
 * children first within the caller's transaction.
 */
package com.peltero.repository;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.pkutils.ExprArg;
import com.peltero.pkutils.ExprOp;
import com.peltero.repositorytesters.AllTables;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One node per table. Roots come from configuration, and children are built recursively from each
 * foreign-key child of the table that is not already this node or one of its ancestors.
 */
public class Archiver {

	private static AllTables allTables = new AllTables();

	private PKPersistentObjectBase perObj;

	private List childTables = new ArrayList();
	private Archiver parentArchiver;
	/**
	 * Every ancestor of this node, nearest first; their names feed both the FROM list and the path
	 * check.
	 */
	private List parentTables = new ArrayList();

	/**
	 * Fixed at construction, so the age cutoff reflects when the tree was built, not when archive
	 * runs.
	 */
	private String whereClause;
	private PKDefinition.ForeignKey foreignKey;

	protected Archiver(String table) throws PelteRoException {
		this(table, null, null);
	}

	private Archiver(
		String table,
		Archiver parentArchiver,
		PKDefinition.ForeignKey fKey)
		throws PelteRoException {

		this.parentArchiver = parentArchiver;
		if (null != parentArchiver) {
			this.parentTables.add(parentArchiver);
			this.parentTables.addAll(parentArchiver.parentTables);
		}

		this.foreignKey = fKey;

		//get persistent object
		perObj = allTables.getPersistentObject(table);
		if (null == perObj)
			throw new RuntimeException("can't find table " + table);

		// Must run before the children are built, because each child's clause starts with this
		// node's clause.
		buildWhereClause();

		//add child tables
		PKDefinition.ForeignKeyList childTables =
			perObj.getDefinition().getForeignKeyChildList();
		Iterator iter = childTables.getList().iterator();
		while (iter.hasNext()) {
			PKDefinition.ForeignKey fk = (PKDefinition.ForeignKey) iter.next();
			//skip tables already on this path, which would repeat without end
			if (isOnPath(fk.getOtherTable().getNameNoPrefix()))
				continue;
			//add child table
			this.childTables.add(new Archiver(fk.getOtherTable().getNameNoPrefix(), this, fk));
		}

	}

	//write matching objects of this table and its child tables as XML
	protected void archive(Transaction trans, OutputStream out, Log log)
		throws IOException, PelteRoException {

		log.debugln(Log.SYSTEM, 2, "archiving " + getTableName());

		String sql = getSelectSql();
		log.debugln(
			Log.SYSTEM,
			2,
			" selecting items to archive: " + sql);
		int count = 0;

		out.write(("<TABLE_" + getTableName() + ">").getBytes());
		PKRecord.RecordIterator i = null;
		try {
			i = PKPersistentObjectBase.getIteratorViaRawSql(trans, sql, perObj);
			while (i.hasNext()) {
				PKPersistentObjectBase obj =
					(PKPersistentObjectBase) i.next();
				out.write(
					(obj.toXml() + PKUtils.newLine()).getBytes());
				count++;
			}
		} finally {
			// The iterator is released even if writing fails; an SQLException from cleanup
			// replaces any exception already in flight.
			try {
				if (null != i)
					i.cleanup();
			} catch (SQLException e) {
				throw new PelteRoException(e);
			}
		}

		out.write(
			("</TABLE_" + getTableName() + ">" + PKUtils.newLine()).getBytes());
		log.debugln(
			Log.SYSTEM,
			2,
			PKUtils.newLine()
				+ "archived "
				+ count
				+ " objects for table "
				+ getTableName());

		// Children are written after the parent's TABLE element closes, so each table gets its own
		// sibling element, in tree preorder.
		if (!childTables.isEmpty()) {
			Iterator iter = childTables.iterator();
			while (iter.hasNext()) {
				Archiver child = (Archiver) iter.next();
				child.archive(trans, out, log);
			}
		}
	}

	//delete matching objects, child tables first
	protected void delete(Transaction trans, Log log)
		throws PKRepositoryException {
		// Children go first because their clauses join to the parent rows; deleting the parent
		// first would leave the children matching nothing.
		if (!childTables.isEmpty()) {
			Iterator i = childTables.iterator();
			while (i.hasNext()) {
				Archiver child = (Archiver) i.next();
				child.delete(trans, log);
			}
		}

		String sql = getDeleteSql();
		log.debugln(Log.SYSTEM, 2, sql);
		trans.execute(sql);
	}

	private String getDeleteSql() {
		if (null != parentArchiver) {

			// A delete names one table, so the join with the ancestors moves into a subquery that
			// picks this table's SYNCREPOSITORYID values.
			return "delete from "
				+ getTableName()
				+ " where "
				+ Const.SYNCREPOSITORYID
				+ " in "
				+ "(select "
				+ getTableName()
				+ "."
				+ Const.SYNCREPOSITORYID
				+ " from "
				+ PKUtils.implode(getFromTableNames(), ", ")
				+ " where "
				+ whereClause
				+ ")";
		} else
			return "delete from " + getTableName() + " where " + whereClause;
	}

	private void buildWhereClause() {

		if (null != parentArchiver) {
			//child table: join each foreign key field to the parent table
			ExprArg[] args = new ExprArg[foreignKey.numFields()];
			for (int i = 0; i < foreignKey.numFields(); i++) {
				// For a parent ORDERS and a key mapping LINES.ORDER_ID to ORDERS.ID, field 0 gives
				// LINES.ORDER_ID = ORDERS.ID. The equalities for all fields are combined with and
				// through ExprOp and appended to the parent's clause, so a child row qualifies
				// only when its parent row does.
				String clause =
					getTableName()
						+ "."
						+ foreignKey.getChildField(i).getName()
						+ " = "
						+ parentArchiver
							.perObj
							.getDefinition()
							.getName()
						+ "."
						+ foreignKey.getParentField(i).getName();
				args[i] = new ExprArg(clause);
			}
			whereClause = parentArchiver.whereClause
					 + " and "
					 + ((new ExprOp("and", args)).eval());
		} else {
			//parent table
			whereClause =
				getTableName()
					+ ".syncmodifiedtime < "
					+ getArchiveTime().toSqlLocalString();

			// Unless the table allows archiving live rows, only rows flagged as deleted qualify.
			if (!perObj.archiveNonDeletedRecords()) {
				whereClause =
					whereClause
						+ " and "
						+ getTableName()
						+ ".syncdeleted <> 0 ";
			}
		}
	}

	private PKTimestamp getArchiveTime() {
		PKTimestamp time = PKTimestamp.newInstance();
		// For a setting of 30 the cutoff is now minus 30 days, and rows modified before it
		// qualify.
		time.addDays(-Configuration.FrameworkArchiverDaysBack.getValue());
		return time;
	}

	private String getSelectSql() {
		return "select "
			+ getTableName()
			+ ".* from "
			+ PKUtils.implode(getFromTableNames(), ", ")
			+ " where "
			+ whereClause;
	}

	private List getJoinTableNames() {
		List results = new ArrayList(parentTables.size());
		Iterator i = parentTables.iterator();
		while (i.hasNext()) {
			Archiver archiver = (Archiver) i.next();
			results.add(archiver.getTableName());
		}

		return results;
	}

	/**
	 * This table comes first and its ancestors follow, listed comma-separated in FROM as an
	 * implicit join whose conditions sit in whereClause.
	 */
	private List getFromTableNames() {
		List fromTables = new ArrayList();
		fromTables.add(getTableName());
		fromTables.addAll(getJoinTableNames());
		return fromTables;
	}

	private String getTableName() {
		return perObj.getDefinition().getName();
	}

	/**
	 * Only the current path is checked, so the same table can still appear in separate branches.
	 * Names are compared after lookup because callers pass the unprefixed name while the path
	 * holds definition names. An unknown table returns false and then fails in the child
	 * constructor.
	 */
	private boolean isOnPath(String table) throws PelteRoException {
		PKPersistentObjectBase obj = allTables.getPersistentObject(table);
		if (null == obj)
			return false;
		return getFromTableNames().contains(obj.getDefinition().getName());
	}
}
