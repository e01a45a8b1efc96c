/*
 * Maps a table row to an ordered list of field values and builds, runs and reads back the SQL for
 * it. Each record holds a definition, a value list and a parallel list of per-field match types.
 * persist, update and refresh work on one record. The static select, selectBatch, selectUnary and
 * delete methods take prototype objects: their set fields become WHERE conditions, and clones of
 * them receive the returned rows. A null value means "not set": inserts and WHERE clauses skip it,
 * and refreshFields uses it to decide which columns to read. Most statements run inside a block
 * synchronized on the Transaction, and one shared Database instance supplies dialect strings and
 * handles ids, BLOBs and timestamps.
 */
package com.peltero.repository;

import com.peltero.central.Log;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Populates records.  No knowledge of business objects, just knows 
 * about fields.
 */
public class PKRecord implements Cloneable
{
	/**
	 * One Database instance, fetched when the class loads, serves every record for dialect text
	 * (lock hints, sysdate, empty blob), id generation and BLOB and timestamp handling.
	 */
	private static Database database = Database.getInstance();
	
	// field values, in the order of the definition's fields
	private ArrayList fields;
	/**
	 * Per-field comparison operator, kept index-aligned with fields; a null entry reads as
	 * Const.EQUAL through getMatchType. It only matters when the record serves as a match
	 * prototype in WHERE building and binding.
	 */
	private ArrayList matchTypes;
	private PKDefinition definition;

	/**
	 * Starts with every field unset (null) and every match type at the default, sized to the
	 * definition's field count.
	 */
	public PKRecord( PKDefinition origDefinition )
	{
		// A null definition falls back to an empty PKDefinition, giving a record with no fields.
		if (origDefinition == null) {
			this.definition = new PKDefinition();
		} else {
			this.definition = origDefinition;
		}		
		
		clearFields(definition.getFields().size());
	}
	
	/**
	 * Copies only the definition, not the values: the new record has every field null.
	 */
	public PKRecord(PKRecord r)
	{
		this(r.definition);
	}

	/**
	 * Builds a blank record of the same definition and copies each non-null value reference into
	 * it. The values themselves are shared, not duplicated, and the clone's match types are all
	 * reset to null (EQUAL) by cloneBlank.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		PKRecord pr = null;
		pr = cloneBlank();
		for( int i = 0; i < fields.size(); i++ )
		{
			Object f = fields.get(i);
			if( f != null )
			{
				pr.fields.set(i, f);
			}
		}  // for( i=0; i<fields.size; i++ )

		return pr;
	}

	/**
	 * super.clone copies shallowly, so the fields and matchTypes lists would be shared;
	 * clearFields then gives the copy its own lists of the same size, all null. Returns null only
	 * if Object.clone refuses.
	 */
	public PKRecord cloneBlank()
	{
		PKRecord pr = null;

		try
		{
			pr = (PKRecord) super.clone();
		}
		catch( CloneNotSupportedException e )
		{
			return null;
		}

		pr.definition = definition;
		pr.clearFields(this.fields.size());
		return pr;
	}

	/**
	 * Replaces both lists rather than emptying them, so the original of a shallow clone keeps its
	 * own lists. Both lists always end up the same length, which every index-based method relies
	 * on.
	 */
	public void clearFields(int size)
	{
		fields = new ArrayList();
		matchTypes = new ArrayList();
		for( int i = 0; i < size; i++ )
		{
			fields.add(null);
			matchTypes.add(null);
		}
	}
	
	/**
	 * Returns the live list; changes made through it alter this record directly.
	 */
	public ArrayList getFields() {
		return fields;
	}

	/**
	 * True as soon as one value is non-null; selectBatch uses this to reject a key prototype with
	 * nothing set.
	 */
	public boolean anyFieldsSet() {
		for(int i=0; i < fields.size(); i++) {
			if( fields.get(i) != null ) {
				return true;
			}
		}
		return false;
	}

	private int getIndex(String name)
	{
		return definition.getIndex(name);
	}

	private Object getField(String name)
	{
		return fields.get(getIndex(name));
	}


	/**
	 * Deletes all records matching the given object.
	 */
	protected static int deleteMatches(Transaction trans, PKPersistentObjectBase match)
		throws PKRepositoryException
	{
		// Wraps the single prototype in a Vector so the batch overload does the work.
		Vector v = new Vector();
		v.add(match);
		return deleteMatches(trans, v);
	}

	/**
	 * Deletes all records matching any of the given objects.
	 */
	protected static int deleteMatches( Transaction trans,
		Vector matches)
		throws PKRepositoryException
	{
		PKPersistentObjectBase match = null;
		// An empty vector is rejected before the first element is read.
		if( matches.size() == 0 )
		{
			throw new PKRepositoryException( "Must have at least one match." );
		}
		match = ((PKPersistentObjectBase) matches.get(0));
		// The fast path (one DELETE statement) runs unless the database asks for slow deletes and
		// the first prototype's sync repository id is -1. Only the first element decides for the
		// whole batch.
		if( !database.useSlowDeleteMatches() || match.getSyncRepositoryId() != -1 )
		{
			return fastDeleteMatches(trans, matches);
		}
		return slowDeleteMatches(trans, matches);
	}

	/**
	 * Builds one DELETE with literal values inlined (buildWhere, not the prepared form) and runs
	 * it through a plain Statement. Every prototype's set fields are appended to the same clause
	 * joined by AND, so prototypes {A=1} and {B=2} give roughly "delete from T where T.A=1 AND
	 * T.B=2". Returns the row count from executeUpdate.
	 */
	private static int fastDeleteMatches(Transaction trans,
		Vector matches)
		throws PKRepositoryException
	{
		PKPersistentObjectBase match = null;
		String where = null;
		for( int i = 0; i < matches.size(); i++ )
		{
			match = ((PKPersistentObjectBase) matches.get(i));
			where = buildWhere(match.getPKRecord(), where, true);
		}
		// match stays null only when the vector was empty, which falls through to the exception at
		// the end.
		if( match != null )
		{
			String sql = new StringBuffer().append("delete from ").append(match.getDefinition().getName())
				.append(" ").append(where).toString();

			Statement stmt = null;
			int numDeleted = 0;
			
			// Serializes this statement with any other code that locks the same transaction object
			// while using its connection.
			synchronized( trans )
			{
				try
				{
					stmt = trans.getConnection().createStatement();
					// With SQL dumping on, the statement is timed and printed; runs longer than
					// DebugDumpSqlTooLong also print the caller's stack.
					if( Configuration.DebugDumpSql.getValue() )
					{
						PKTimestamp now = new PKTimestamp();
						numDeleted = stmt.executeUpdate(sql.toString());
												
						long time = new PKTimestamp().getTime() - now.getTime();
						if( (time > Configuration.DebugDumpSqlTooLong.getValue()))
						{
							System.out.println(new StringBuffer().append(now).append(" SQL: ").append(time).append("\n").append(sql).append("\n").append(Log.getCallStack()).toString());
						}
						else
						{
							System.out.println(new StringBuffer().append(now).append(" SQL: ").append(time).append("\n").append(sql).toString());
						}
					}
					else
					{
						numDeleted = stmt.executeUpdate(sql.toString());
					}
					stmt.close();
					// Marks the transaction as holding uncommitted changes, only after the delete
					// succeeded.
					trans.setNeedsCommitment();
				}
				catch( Exception ex )
				{
					throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("fastDeleteMatches(Vector)", match.toString(), sql.toString(), ex), ex);
				}
				finally
				{
					PKRecord.closeStatement(stmt);
				}
			}
			
			return numDeleted;
		}
		throw new PKRepositoryException(
			new StringBuffer().append("PKRecord.deleteMatches").append(
			" requires vector with nonzero length").toString());
	}

	/**
	 * Selects the matching rows first and then removes each one through its own remove call, so
	 * per-object removal runs for every row instead of one bulk DELETE.
	 */
	private static int slowDeleteMatches( Transaction trans,
		Vector matches)
			throws PKRepositoryException
	{
		PKPersistentObjectBase match = null;
		// The return prototype is a blank clone whose sync repository id is set to 1, a non-null
		// marker; select then reads that column plus the id fields.
		PKPersistentObjectBase returnFields = (PKPersistentObjectBase) ((PKPersistentObjectBase) matches.get(0)).cloneBlank();
		returnFields.setSyncRepositoryId(1L);
		Vector deleteThese = select(trans, matches, returnFields);
		int i = 0;
		for (i = 0; i < deleteThese.size(); i++)
		{
			match = ((PKPersistentObjectBase) deleteThese.get(i));
			match.remove(trans);
		}
		// i ends equal to the number of objects removed, 0 when nothing matched.
		return i;
	}


	/**
	 * Field-by-field comparison under the same definition. obj must be a PKRecord: the cast throws
	 * ClassCastException for anything else. Two nulls are equal, a value against a null is
	 * unequal, except for SYNCDELETED, which has its own test against the field's default.
	 */
	public boolean equals(Object obj)
	{
		PKRecord pr = (PKRecord) obj;

		if( definition.equals(pr.definition) )
		{
			PKFieldDefinition pfd;
			for( int i = 0; i < fields.size(); i++ )
			{
				pfd = definition.getField(i);
				Object pf = pr.fields.get(i);
				Object orig = fields.get(i);
				
				if( pf != null && orig != null ) 
				{
					// LONGVARBINARY and BLOB values are byte arrays, whose equals is identity, so
					// blobEquals compares them element by element.
					if (pfd.getType() == Types.LONGVARBINARY || pfd.getType() == Types.BLOB) {
						if (!blobEquals((byte[]) orig, (byte[]) pf)) {
							return false;									
						}
					} else {
						if (!orig.equals(pf)) { 
							return false; 
						}						
					}
				}
				else if( pfd.getName().equals("SYNCDELETED") )
				{
					if( (pfd.getDefault().equals(pf) && orig != null) || (pfd.getDefault().equals(orig) && pf != null) )
					{
						return false;
					}
				}
				else
				{
					if( pf != null || orig != null )
					{
						return false;
					}
				}
			}  // for( int i=0; i<fields.size(); i++ )
			return true;
		}
		return false;
	}  // public boolean equals


	/**
	 * Applies the same per-field rules as equals but keeps going, collecting one "NAME differs"
	 * line per differing field. Returns null when nothing differs and the fixed text "Definitions
	 * are different." when the definitions do not match, so callers must tell the two non-null
	 * results apart by content.
	 */
	public String diff(Object obj)
	{
		PKRecord pr = (PKRecord) obj;
		StringBuffer diffs = new StringBuffer();

		if( definition.equals(pr.definition) )
		{
			PKFieldDefinition pfd;
			for( int i = 0; i < fields.size(); i++ )
			{
				pfd = definition.getField(i);
				Object pf = pr.fields.get(i);
				Object orig = fields.get(i);
				
				if( pf != null && orig != null ) 
				{
					if (pfd.getType() == Types.LONGVARBINARY || pfd.getType() == Types.BLOB) {
						if (!blobEquals((byte[]) orig, (byte[]) pf)) {
							diffs.append(new StringBuffer().append(pfd.getName()).append(" differs\n").toString());
						}
					} else {
						if (!orig.equals(pf)) {
							diffs.append(new StringBuffer().append(pfd.getName()).append(" differs\n").toString());
						}						
					}
				}
				else if( pfd.getName().equals("SYNCDELETED") )
				{
					if( (pfd.getDefault().equals(pf) && orig != null) || (pfd.getDefault().equals(orig) && pf != null) )
					{
						diffs.append(new StringBuffer().append(pfd.getName()).append(" differs\n").toString());
					}
				}
				else
				{
					if( pf != null || orig != null )
					{
						diffs.append(new StringBuffer().append(pfd.getName()).append(" differs\n").toString());
					}
				}
			}  // for( int i=0; i<fields.size(); i++ )
			if (diffs.length() == 0) {
				return null;
			} else {
				return diffs.toString();
			}
		}
		return "Definitions are different.";
	}  // public String diff

	/**
	 * Null-safe content comparison: two nulls are equal, one null is not, then lengths and every
	 * byte must agree; {1,2} against {1,3} fails at index 1.
	 */
	private static boolean blobEquals(byte[] orig, byte[] pf) {
		if (orig == null && pf == null) {
			return true;
		}
		if (orig == null || pf == null) {
			return false;
		}

		if (orig.length != pf.length) {
			return false;
		}
		
		for(int i = 0; i < orig.length; i++) {
			if (orig[i] != pf[i]) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Turns each row of rs into a clone of the prototype po and fills it through refreshAllFields;
	 * setFields limits which fields are read (null reads all). Any failure, including a clone
	 * failure, is rethrown wrapped in a PKRepositoryException naming the prototype. The time
	 * printed under SQL dumping covers only row reading, not query execution; populatedSql is only
	 * used in that message.
	 */
	private static Vector generateObjects(Transaction trans, PKPersistentObjectBase po,
		PKRecord setFields, ResultSet rs, String populatedSql)
		throws PKRepositoryException
	{
		PKTimestamp now = new PKTimestamp();
		Vector v = new Vector();
		PKPersistentObjectBase pki = null;

		try
		{
			HashMap returnedFields = null;
			while( rs.next() )
			{
				try
				{
					pki = (PKPersistentObjectBase)
					po.clone();
				}
				catch( CloneNotSupportedException ex )
				{
					throw new PKRepositoryException(new StringBuffer().append(
							"could not clone match: ").append(po).toString(), ex);
				}
				// grab values for this object
				if( returnedFields == null )
				{
					// Column metadata is read once, on the first row, and reused for the rest; an
					// empty result never reads it.
					returnedFields = generateReturnedFields(rs);
				}
				refreshAllFields(pki.getPKRecord(), setFields, rs, returnedFields);
				v.addElement(pki);
			}
		}
		catch( Exception ex )
		{
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("generateObjects", po.toString(), "", ex), ex);
		}
		
		// Prints when reading was slow or produced more than DebugDumpSqlTooManyObjects objects;
		// in either case the call stack is added.
		if( Configuration.DebugDumpSql.getValue() )
		{
			long time = new PKTimestamp().getTime() - now.getTime();
			if( 	(time > Configuration.DebugDumpSqlTooLong.getValue()) ||
					(v.size() > Configuration.DebugDumpSqlTooManyObjects.getValue()) )
			{
				System.out.println(new StringBuffer().append("Generating Objects took ").append(time).append(" ms for ").append(v.size()).append(" objects, \n").append(populatedSql).append("\n").append(Log.getCallStack()).toString());
			}
			else
			{
				System.out.println(new StringBuffer().append("Generating Objects took ").append(time).append(" ms for ").append(v.size()).append(" objects, \n").append(populatedSql).toString());
			}
		} 


		return v;
	}

	protected PKDefinition getDefinition()
	{
		return definition;
	}

	/**
	 * Returns the field's value as SQL literal text: the field's SQL null text when unset,
	 * otherwise sqlString's rendering (for example "1" for a true BIT).
	 */
	public String getSQLValue(String fieldName) throws PKRepositoryException
	{
		int i = getIndex(fieldName);
		Object f = fields.get(i);
		return getSQLValue(i, f);
	}

	public String getSQLValue(String fieldName, Object f) throws PKRepositoryException
	{
		int i = getIndex(fieldName);
		return getSQLValue(i, f);
	}

	protected String getSQLValue(int i, Object f) throws PKRepositoryException
	{
		if( f == null )
		{
			return definition.getField(i).getSQLNull();
		}
		return sqlString(this, f, i);
	}


	/**
	 * Draws a new id from the database for this definition; nothing on the record changes.
	 */
	protected long getUniqueID(Transaction trans) throws PKRepositoryException
	{
		long rep_id = retrieveUniqueId(trans);
		return rep_id;
	}

	protected Object getValue(String name) throws PKRepositoryException
	{
		int i = getIndex(name);
		return fields.get(i);
	}

	protected Object getValue(int i) throws PKRepositoryException
	{
		return fields.get(i);
	}


	/**
	 * Inserts this record with a new repository id.  BLOB columns are
	 * inserted as empty blobs and filled in by the database afterwards.
	 */
	private void insert(Transaction trans) throws PKRepositoryException, SQLException
	{
		// Writes this record as a new row. It draws a fresh id, stores it in SYNCREPOSITORYID,
		// then builds the column and VALUES lists in one pass and binds in a second pass that must
		// skip exactly the fields that did not get a "?". With fields A (non-null), B (null), C
		// (autoset timestamp) and SYNCREPOSITORYID in that order, the columns are (A, C,
		// SYNCREPOSITORYID) and the values (?, sysdate text, ?), with A bound at 1 and the id at
		// 2.
		StringBuffer sql = null;
		Object f = null;
		PKFieldDefinition fd = null;

		long rep_id = retrieveUniqueId(trans);

		if( definition.hasDeletedField() )
		{
			// A SYNCDELETED of -1 is replaced by the new id, so the row is stored with SYNCDELETED
			// equal to its own id; any other value, including null, is kept as is.
			Long old_rep = (Long) getValue("SYNCDELETED");
			if( (old_rep != null) && (old_rep.longValue() == -1) )
			{
				setValue("SYNCDELETED", new Long(rep_id));
			}
		}
		// The id is set before the SQL is built so the column gets included and bound below.
		setValue("SYNCREPOSITORYID", new Long(rep_id));

		ResultSet rs = null;

		// prepared statement values to be executed in bind step
		StringBuffer values = new StringBuffer("\nVALUES (\n");
		boolean first = true;
		boolean hasBlobs = false; // does this record have any blobs to inserted?
		// set the statement insert string
		sql = new StringBuffer("insert into ");
		sql.append(definition.getName());
		
		// The lock hint text goes straight after the table name, before the column list.
		sql.append(database.getUpdateLockHint()).append("(\n");

		for( int i = 0; i < fields.size(); i++ )
		{
			f = fields.get(i);
			fd = definition.getField(i);

			// A field becomes a column only if it has a value, is not a BLOB unless the database
			// handles BLOBs, and is writeable. SYNCREPOSITORYID is let through even when not
			// writeable, so the new id is always written.
			if( f != null &&
				(database.getHandleBLOBs() || fd.getType() != Types.BLOB) &&
				(fd.isWriteable() || definition.matches(i, "SYNCREPOSITORYID")) )
			{
				if( !first )
				{
					sql.append(",\n");
					values.append(",\n");
				}
				else
				{
					first = false;
				}
				sql.append(fd.getName());

				// Autoset timestamps use the database's current-time expression instead of a bound
				// value, so the database supplies the time.
				if( isSysdate(f, fd) )
				{
					values.append(database.getSysDateString());
				}
				else if( fd.getType() == Types.BLOB )
				{
					// BLOB columns start as the dialect's empty blob; the bytes are written
					// afterwards by updateBlobs using the new id.
					values.append(database.getEmptyBlob());
					if( f != null )
					{
						hasBlobs = true;
					}
				}
				else
				{
					values.append("?");
				}
			}
		}
		sql.append(")\n");
		values.append(")\n");
		sql.append(values);

		PreparedStatement pstmt = null;
		synchronized( trans )
		{
			try
			{
				// execute the statement (prepared statement)
				pstmt = trans.getPreparedStatement(sql.toString());
				// bind values to the statement
				int seq = 0;
				ArrayList bindVars = new ArrayList();
				for( int i = 0; i < fields.size(); i++ )
				{
					f = fields.get(i);
					fd = definition.getField(i);

					// Binds only the fields that received a "?" above: non-null, not autoset, not
					// BLOB, and writeable or the id. Changing one test without the other shifts
					// every later parameter position.
					if( !(	f == null ||
							isSysdate(f, fd) ||
							fd.getType() == Types.BLOB ||
							!(	fd.isWriteable() ||
								definition.matches(i, "SYNCREPOSITORYID"))))
					{
						// sequence numbers start with 1
						seq++;
						// place the value of this field (in user-defined
						// obj, pi, at record field i) in the prepared
						// statement at sequence seq
						String logSql = updatePreparedStatement(pstmt, this, i, seq, sql.toString());
					
						// logSql is only a textual rendering of the bound value, kept for the
						// debug dump.
						bindVars.add(logSql);
					}
				}
				int rows = 0;
				if( Configuration.DebugDumpSql.getValue() )
				{
					String populatedSql = populateSqlString(bindVars, sql.toString());
					PKTimestamp now = new PKTimestamp();
					rows = pstmt.executeUpdate();  // run it
					long time = new PKTimestamp().getTime() - now.getTime();
					if( (time > Configuration.DebugDumpSqlTooLong.getValue()) )
					{
						System.out.println(new StringBuffer().append(now).append(" SQL: ").append(time).append("\n").append(populatedSql).append("\n").append(Log.getCallStack()).toString());
					}
					else
					{
						System.out.println(new StringBuffer().append(now).append(" SQL: ").append(time).append("\n").append(populatedSql).toString());
					}
				}
				else
				{
					rows = pstmt.executeUpdate();  // run it
				}
				// Zero affected rows counts as failure and is reported with the unbound SQL.
				if( rows == 0 )
				{
					throw new PKRepositoryException(new StringBuffer().append("Could not insert record:\n").append(sql).toString());
				}
				else if( hasBlobs && database.getHandleBLOBs() )
				{
					database.updateBlobs(trans, fields, definition, rep_id);
				}  // else-if( hasBlobs && database.getHandleBLOBs() )

				// Reads back the mutable fields and autoset timestamps by id, so values the
				// database assigned, such as the current time, replace the in-memory ones.
				refresh(trans, rep_id, true /* onlyMutable */);
				trans.setNeedsCommitment();
			}
			catch( Exception ex )
			{
				throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("insert()", toString(), sql.toString(), ex), ex);
			}
			finally
			{
				PKRecord.cleanup(rs);
			}
		}
	}  // private void insert(Transaction trans)

	
	/**
	 * Builds a readable copy of the SQL for logging by splitting on "?" and putting the bind
	 * strings in between; "a=? and b=?" with ["1","x"] gives "a=1 and b=x". The result is never
	 * executed.
	 */
	private static String populateSqlString(ArrayList bindVars, String rawSql) {
		StringBuffer sql = new StringBuffer();
		StringTokenizer st = new StringTokenizer(rawSql, "?");
		int count = 0;
		while (st.hasMoreTokens()) {
			sql.append(st.nextToken());
			if (count < bindVars.size()) {
				sql.append((String) bindVars.get(count));
			}
			count++;
		}
		return sql.toString();
	}
	
	/**
	 * Checks the table against the definition; the message buffer verify fills is discarded.
	 */
	protected boolean isCreated(Transaction trans)
	{
		StringBuffer toFill = new StringBuffer();
		return definition.verify(trans, toFill);
	}
	
	/**
	 * A record counts as stored once its SYNCREPOSITORYID is positive; null, 0 and -1 all mean
	 * new.
	 */
	public boolean isPersisted() throws PKRepositoryException
	{
		Object o = getValue("SYNCREPOSITORYID");
		if (o != null && ((Long) o).longValue() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Chooses UPDATE for a stored record and INSERT otherwise; an SQLException from either is
	 * wrapped.
	 */
	protected void persist(Transaction trans)
		throws PKRepositoryException
	{
		try {
			if (isPersisted() ) {
				update(trans);
			} else {
				insert(trans);
			}
		} catch( SQLException e ) {
			throw new PKRepositoryException("PKRecord.persist", e );
		}
	}

	/**
	 * Reads the definition from the database.
	 */
	protected PKDefinition read(Transaction trans)
		throws PKRepositoryException
	{
		Connection conn = null;
		PKDefinition pd = null;
		try
		{
			// Delegates to the definition; its exception is passed on unchanged.
			pd = definition.read( trans );
		}
		catch( PKRepositoryException e )
		{
			throw e;
		}
		return pd;
	}

	protected boolean verify(Transaction trans, StringBuffer toFill)
		throws PKRepositoryException
	{
		return definition.verify(trans, toFill);
	}

	public String cleanup()
		throws PKRepositoryException
	{
		return definition.cleanup();
	}

	/**
	 * Reloads all fields of the record with the given repository id from the database.
	 */
	public void refresh(Transaction trans, long rep_id)
		throws SQLException, PKRepositoryException
	{
		// Refreshes every field, not only the mutable ones.
		refresh(trans, rep_id, false);
	}
	
	/**
	 * Re-reads this record's row by id. With onlyMutable, the select list holds just mutable
	 * fields and autoset timestamps, and every other field keeps its in-memory value; otherwise
	 * every field is selected and read.
	 */
	private void refresh(Transaction trans, long rep_id, boolean onlyMutable)
		throws SQLException, PKRepositoryException
	{	
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		StringBuffer sql = new StringBuffer("select ");
		boolean first = true;
		for (int i = 0; i < this.fields.size(); i++)
		{
			PKFieldDefinition fd = definition.getField(i);
			if (!onlyMutable || fd.isMutable() || isSysdate(this.fields.get(i), fd))
			{
				if (first)
				{
					first = false;
				}
				else
				{
					sql.append(", ");
				}
				sql.append(fd.getName());
			}
		}
		boolean replace = true;
		sql.append(" from ").append(definition.getName()).append(database.getSelectLockHint()).append("\nwhere ").append("SYNCREPOSITORYID").append(" = ");
		// When the database assigns ids itself, the row is found as the highest SYNCREPOSITORYID
		// in the table instead of by rep_id, and no parameter is bound.
		if (database.supportsAutoNumber() && definition.getPrimaryKey().isAutoNumber())
		{
			replace=false;
			sql.append("(select max(").append("SYNCREPOSITORYID").append(") from ").append(definition.getName()).append(")");
		}
		else
		{
			sql.append("?");
		}

		synchronized(trans)
		{
			try
			{
				pstmt = trans.getPreparedStatement(sql.toString());
				if (replace) {
					pstmt.setLong(1, rep_id);
				}
				rs = pstmt.executeQuery();
				rs.next();
				if(onlyMutable) {
					refreshMutableFields(this, null, rs, generateReturnedFields(rs));
				} else {
					refreshAllFields(this, null, rs, generateReturnedFields(rs));
				}
			}
			catch( Exception ex )
			{
				throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("refresh()", toString(), sql.toString(), ex), ex);
			}
			finally
			{
				PKRecord.cleanup(rs);
			}
		}
	}


	/**
	 * Mutable-only refresh: fields missing from the result keep their values.
	 */
	private static void refreshMutableFields(PKRecord pri, PKRecord setFields, ResultSet rs,
			HashMap returnedFields) throws SQLException, PKRepositoryException
	{
		refreshFields(pri, setFields, rs, returnedFields, true);
	}


	/**
	 * Full refresh: fields missing from the result become null.
	 */
	private static void refreshAllFields(PKRecord pri, PKRecord setFields, ResultSet rs,
			HashMap returnedFields) throws SQLException, PKRepositoryException
	{
		refreshFields(pri, setFields, rs, returnedFields, false);
	}

	
	/**
	 * @param pri			  Object to be refreshed
	 * @param setFields		Only refresh fields set in this Object (null means all Fields)
	 * @param rs		
	 * @param returnedFields	We cannot count on result sets to return all fields.  This 
	 *						map contains the list of fields we're allowed to read from 
	 *						the result set.
	 */
	protected static void refreshFields(PKRecord pri, PKRecord setFields, ResultSet rs,
			HashMap returnedFields, boolean onlyMutable) throws SQLException, PKRepositoryException
	{		
		String name = null;

		// Per field: a column absent from the result is nulled in full refreshes and left alone in
		// mutable-only ones. A field not set in setFields (when given) is left alone, and in a
		// mutable-only refresh an immutable, non-autoset field keeps its value. Everything else is
		// read by column name with the getter for its type.
		for (int i = 0; i < pri.fields.size(); i++ ) {
			PKFieldDefinition fd = pri.definition.getField(i);
			name = fd.getName();
			// Column names are matched case-insensitively through the upper-cased keys built by
			// generateReturnedFields.
			if (returnedFields.get(name.toUpperCase()) == null) {
				// this field was not returned by the iterator, its value is spurious
				if (!onlyMutable) {
					pri.setValue(i, null);
				}
			} else if (setFields == null || setFields.fields.get(i) != null) {
				if (onlyMutable && !fd.isMutable() && !isSysdate(pri.fields.get(i), fd)) {
					if (!onlyMutable || fd.isMutable() || isSysdate(pri.fields.get(i), fd)) {
						pri.setValue(i, null);
					}
				} else {				
					try {
						// The stored Java type follows the SQL type: BIT as Boolean, INTEGER as
						// Long, SMALLINT as Integer, DOUBLE as Double, VARCHAR as String. Binary
						// and timestamp columns are read by the database, BLOBs become null when
						// the database does not handle them, and any other type throws.
						switch (fd.getType()) {
							case Types.BIT:
								pri.setValue(i, new Boolean(rs.getBoolean(name)));
								break;
							case Types.LONGVARBINARY:
								database.refreshLongVarField(pri, fd, rs, i);
								break;
							case Types.INTEGER:
								pri.setValue(i, new Long(rs.getLong(name)));
								break;
							case Types.SMALLINT:
								pri.setValue(i, new Integer(rs.getInt(name)));
								break;
							case Types.DOUBLE:
								pri.setValue(i, new Double(rs.getDouble(name)));
								break;
							case Types.VARCHAR:
								pri.setValue(i, rs.getString(name));
								break;
							case Types.TIMESTAMP:
								database.refreshTimestampField(pri, fd, rs, i);
								break;
							case Types.BLOB:
								if (database.getHandleBLOBs()) {
									database.refreshBLOBField(pri, fd, rs, i);
								} else {
									pri.setValue(i, null);
								}
								break;
							default:
								throw new PKRepositoryException(new StringBuffer().append(
										"refreshFields(): Unsupported type for ").append(name).toString());
						}
						// getLong and getBoolean return 0 or false for SQL NULL, so wasNull turns
						// those back into null.
						if( rs.wasNull() )
						{
							pri.setValue(i, null);
						}
					} catch( SQLException e ) {
						// A read failure on an optional field is swallowed and that field keeps
						// its previous value; on any other field it aborts the refresh.
						if(!fd.isOptional() ) {
							throw new PKRepositoryException(new StringBuffer().append("Failed retrieving field: ").append(name).toString(), e );
						}
					}				
				}
			}
		}  
	}  

	/**
	 * Maps each result column's upper-cased name to its name as reported, so a field is found
	 * whatever case the driver uses; the keys double as the set of columns the result really
	 * contains.
	 */
	private static HashMap generateReturnedFields(ResultSet rs) throws SQLException {
		HashMap ret  = new HashMap();
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i=1; i <= rsmd.getColumnCount(); i++) {
			ret.put((rsmd.getColumnName(i)).toUpperCase(), rsmd.getColumnName(i));
		}

		return ret;
	}

	/**
	 * Delete an object from the database.
	 */
	protected static void delete(Transaction trans, PKPersistentObjectBase pk)
		throws PKRepositoryException
	{
		// Deletes only stored records; for an unsaved record this does nothing.
		if( pk.getPKRecord().isPersisted() )
		{
			// The prototype is a blank clone given only this object's id, so only this row matches
			// rather than every row sharing its other values.
			PKPersistentObjectBase syncIDOnly = (PKPersistentObjectBase) pk.cloneBlank();          
			syncIDOnly.setSyncRepositoryId(pk.getSyncRepositoryId());
			deleteMatches(trans, syncIDOnly);
		}          
	}


	protected void removeValue(String name) throws PKRepositoryException
	{
		removeValue(getIndex(name));
	}

	/**
	 * Clears the value and the match type together so a later use of the slot does not inherit an
	 * old operator.
	 */
	protected void removeValue(int i)
	{
		// keep these lined up well
		fields.set(i, null);
		matchTypes.set(i, null);
	}
	

	private long retrieveUniqueId(Transaction trans) throws PKRepositoryException
	{
		return database.retrieveUniqueId(trans, definition);
	}

	/**
	 * selectUnary
	 *  This does a select of a unary operator like Min, max, etc
	 */
	public static Object selectUnary(Transaction trans,	PKPersistentObjectBase unaryField, Vector matches) throws PKRepositoryException
	{
		// Computes one MAX, MIN or COUNT over the rows matching all given prototypes. The
		// aggregate column is the single field set on unaryField's record, apart from SYNCDELETED,
		// and its match type chooses the function. A prototype with QTY set and match type MAX
		// yields "select MAX(QTY) AS QTY FROM T ..." and returns the value read into QTY, a Long
		// for an INTEGER field.
		String where = "";
		PKPersistentObjectBase match = null;
		int field = -1;
		
		for (int i = 0; i < matches.size(); ++i)
		{
			match = ((PKPersistentObjectBase) matches.get(i));
			where = buildWherePrepared(match.getPKRecord(), where, true);
		}
		StringBuffer sql = new StringBuffer("select ");
		PKRecord noSyncDeleted = null;
		try
		{
			
			// Works on a copy so clearing SYNCDELETED, which is never taken as the aggregate
			// column, leaves the caller's prototype unchanged.
			noSyncDeleted = (PKRecord)unaryField.record.clone();
			
			if (noSyncDeleted.getDefinition().hasDeletedField()) {
				noSyncDeleted.fields.set(noSyncDeleted.getDefinition().getDeletedFieldIndex(), null);
			}
			// Exactly one remaining non-null field is allowed; a second throws
			// IllegalArgumentException.
			for( int i = 0; i < noSyncDeleted.fields.size(); i++ )
			{
				if (noSyncDeleted.fields.get(i) != null)
				{
					if (field != -1)
					{
						throw new IllegalArgumentException("Cannot have multiple fields in a unary operator");
					}
					field = i;
				}
			}
		}
		catch (CloneNotSupportedException e)
		{
			throw new PKRepositoryException(new StringBuffer().append("Trouble cloning").append(unaryField.record).toString(), e);
		}
		
		
		if (unaryField.record.getMatchType(field) == Const.MAX)
		{
			// The aggregate is aliased to the field's own name so that refreshFields finds the
			// column by that name. Match type 6 gives MAX, 7 gives MIN and 8 gives COUNT; other
			// types throw.
			sql.append("MAX(").append(unaryField.record.definition.getField(field).getName()).append(") AS ").append(unaryField.record.definition.getField(field).getName());			
		}
		else if (unaryField.record.getMatchType(field) == Const.COUNT)
		{
			sql.append("COUNT(").append(unaryField.record.definition.getField(field).getName()).append(") AS ").append(unaryField.record.definition.getField(field).getName());			
		}
		else if (unaryField.record.getMatchType(field) == Const.MIN)
		{
			sql.append("MIN(").append(unaryField.record.definition.getField(field).getName()).append(") AS ").append(unaryField.record.definition.getField(field).getName());			
		}
		else
		{
			throw new PKRepositoryException(new StringBuffer().append("Can only use MIN/MAX with Unary operators: ").append(unaryField.record.definition.getField(field).getName()).append(" is ").append(unaryField.record.getMatchType(field)).toString());
		}

		// The WHERE text from all prototypes carries "?" placeholders, bound below in the same
		// order.
		sql.append(" FROM ").append(unaryField.getDefinition().getName()).append(" ").append(database.getSelectLockHint()).append(where);
		
		ResultSet rs = null;
		Vector v;
		synchronized(trans)
		{
			try
			{
				// execute the statement (prepared statement)
				PreparedStatement pstmt = trans.getPreparedStatement(sql.toString());
				// bind values to the statement
				int seq = 0;
				Object f = null;
				PKFieldDefinition fd = null;
				ArrayList bindVars = new ArrayList();
				// Bind order walks prototypes and their fields in the order buildWherePrepared
				// emitted them, skipping autoset timestamps, which it wrote as the sysdate
				// expression rather than "?".
				for( int i = 0; i < matches.size(); i++ )
				{
					match = ((PKPersistentObjectBase) matches.get(i));
					for( int j = 0; j < match.getPKRecord().fields.size(); j++ )
					{
						f = match.getPKRecord().fields.get(j);
						fd = match.getPKRecord().definition.getField(j);
						if( f != null && !isSysdate(f, fd) && fd.getType() != Types.BLOB )
						{
							seq++;
							String logSql = updatePreparedStatement(pstmt, match.getPKRecord(), j, seq, sql.toString());
						
							bindVars.add(logSql);
						}
					}
				}
				String populatedSql = null;
				if( Configuration.DebugDumpSql.getValue() )
				{
					populatedSql = populateSqlString(bindVars, sql.toString());
					PKTimestamp now = new PKTimestamp();
					rs = pstmt.executeQuery();		// run it
					populatedSql = new StringBuffer().append("SQL: ").append(new PKTimestamp().getTime() - now.getTime()).append("\n").append(populatedSql).toString();
				}
				else
				{
					rs = pstmt.executeQuery();
				}
				// noSyncDeleted as setFields makes generateObjects read only the aggregate column.
				v = generateObjects(trans, unaryField, noSyncDeleted, rs, populatedSql);
			}
			catch( Exception ex )
			{
				throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("selectUnary", matches.toString(), sql.toString(), ex), ex);
			}
			finally
			{
				PKRecord.cleanup(rs);
			}
		}

		// Anything other than exactly one returned row is reported as an error listing the
		// objects.
		if (v.size() != 1)
		{
			throw new PKRepositoryException(new StringBuffer().append("Unary operator should only return" +
			"a single object. ").append(v).toString());			
		}
		PKPersistentObjectBase ret = (PKPersistentObjectBase) v.get(0);
		return ret.getPKRecord().fields.get(field); 
	}
	
	
	/**
	 * Selects the records matching any of the given objects.  If returnFields
	 * is given, only its set fields and the id fields are selected.
	 */
	protected static Vector select(Transaction trans, Vector matches,
		PKPersistentObjectBase returnFields)
		throws PKRepositoryException
	{
		
		// Runs one prepared SELECT for the rows matching all prototypes (their set fields joined
		// by AND) and returns fresh objects cloned from the last prototype. With returnFields,
		// only its set fields and the id fields are selected and read; without it, "*" is selected
		// and every field is read.
		String where = null;
		PKPersistentObjectBase match = null;
		for( int i = 0; i < matches.size(); i++ )
		{
			match = ((PKPersistentObjectBase) matches.get(i));
			where = buildWherePrepared(match.getPKRecord(), where, true);
		}
		StringBuffer sql = new StringBuffer("select ");
		if (returnFields != null) {
			PKRecord rf = returnFields.getPKRecord();
			boolean firstTime = true;
			for( int j = 0; j < rf.fields.size(); j++ )
			{
				// Id fields are selected even when they are not set on returnFields.
				if( rf.fields.get(j) != null || rf.definition.getField(j).isIdField()) {
					if( !firstTime ) {
						sql.append(", ");
					} else {
						firstTime = false;
					}
					sql.append(rf.definition.getField(j).getName());
                    /* 
                     * id fields are always selected; mark them as set
                     * so that they are refreshed as well
                     */
                    if (rf.definition.getField(j).isIdField() && rf.fields.get(j) == null) {
                        // This writes into the caller's returnFields record, so the marker stays
                        // there after the call.
                        rf.fields.set(j, "");
                    }
				}
			}
		} else {
			sql.append("* ");
		}
		
		// The table name is taken from the last prototype of the loop above.
		sql.append(" FROM ").append(match.getDefinition().getName()).append(" ").append(database.getSelectLockHint()).append(where);

		ResultSet rs = null;
		Vector v;
		synchronized(trans)
		{
			try
			{
				// execute the statement (prepared statement)
				PreparedStatement pstmt = trans.getPreparedStatement(sql.toString());

				int seq = 0;
				Object field = null;
				PKFieldDefinition fd = null;
				ArrayList bindVars = new ArrayList();
				// Binds follow the placeholders prototype by prototype, field by field, skipping
				// autoset timestamps, which the WHERE builder wrote as the sysdate expression.
				for( int i = 0; i < matches.size(); i++ )
				{
					match = ((PKPersistentObjectBase) matches.get(i));
					for( int j = 0; j < match.getPKRecord().fields.size(); j++ )
					{
						field = match.getPKRecord().fields.get(j);
						fd = match.getPKRecord().definition.getField(j);
						if( field != null && !isSysdate(field, fd) && fd.getType() != Types.BLOB )
						{
							seq++;
							String logSql = updatePreparedStatement(pstmt, match.getPKRecord(), j, seq, sql.toString());
						
							bindVars.add(logSql);
						}
					}
				}
				String populatedSql = null;
				if( Configuration.DebugDumpSql.getValue() )
				{
					populatedSql = populateSqlString(bindVars, sql.toString());
					PKTimestamp now = new PKTimestamp();
					rs = pstmt.executeQuery();		// run it
					populatedSql = new StringBuffer().append("SQL: ").append(new PKTimestamp().getTime() - now.getTime()).append("\n").append(populatedSql).toString();
				}
				else
				{
					rs = pstmt.executeQuery();
				}

				// Passing returnFields' record as setFields restricts reading to the columns
				// selected above.
				if (returnFields == null) {
					v = generateObjects(trans, match, null, rs, populatedSql);					
				} else {
					v = generateObjects(trans, match, returnFields.getPKRecord(), rs, populatedSql);					
				}
			}
			catch( Exception ex )
			{
				throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("select(Vector)", matches.toString(), sql.toString(), ex), ex);
			}
			finally
			{
				PKRecord.cleanup(rs);
			}
		}
		return v;
	}
	
	/**
	 * Streams rows one at a time from a plain Statement instead of loading them all into a Vector.
	 * Each row becomes a clone of typingFields with every field refreshed. The caller must call
	 * cleanup when done, and next returns null rather than throwing once rows run out.
	 */
	public static class RecordIterator implements Iterator {
		/**
		 * Column map built from the first row and reused for every later one.
		 */
		private HashMap returnedFields = null;
		private ResultSet rs;
		private PKPersistentObjectBase typingFields;
		/**
		 * One object read ahead by hasNext and handed out by the following next.
		 */
		private Object next = null;
		private Statement stmt;
		
		/**
		 * Runs the query at once; if it fails, the statement is closed before the exception
		 * propagates.
		 */
		public RecordIterator(Transaction trans, String sql, PKPersistentObjectBase typingFields) throws SQLException, PKRepositoryException  {

			this.typingFields = typingFields;
			stmt = trans.getConnection().createStatement();
			try {
				rs = stmt.executeQuery(sql);
			} catch( SQLException e ) {
				PKRecord.closeStatement(stmt);
				throw e;
			}
		}

		public void remove() {
			throw new UnsupportedOperationException("remove is not supported");
		}

		/**
		 * Reads ahead by calling next and caching its result; the following next returns that
		 * cached object instead of reading another row.
		 */
		public boolean hasNext() {
			if (null == next) {
				next = next();
			}
			return null != next;
		}
		
		/**
		 * Closes the statement, then the result set through PKRecord.cleanup; the iterator does
		 * not close them on its own.
		 */
		public void cleanup() throws SQLException, PKRepositoryException {
			if (null !=stmt) {
				stmt.close();  // should also close rs
			}
			PKRecord.cleanup(rs);
		}
		
		protected void finalize() throws Throwable {
			super.finalize();
		}
		
		/**
		 * Returns the cached look-ahead object if there is one, otherwise reads the next row. The
		 * finally clears the cache on every call; when called from hasNext, the result is stored
		 * again after that. So hasNext reads row 1 into next, next returns it and clears next, and
		 * the following hasNext reads row 2: each row is delivered once.
		 */
		public Object next() {
			try {
				if (null != next) {
					return next;
				}
				if (rs.next()) {
					PKPersistentObjectBase pki = (PKPersistentObjectBase)typingFields.clone();
					if( returnedFields == null ) {
						returnedFields = PKRecord.generateReturnedFields(rs);
					}
					PKRecord.refreshAllFields(pki.getPKRecord(), null, rs, returnedFields);
					next = pki;
					return pki;
				} else {
					// Null marks the end of the result set.
					return null;
				}				
			} catch( Exception ex ) {
				throw new RuntimeException("Error retrieving next database record");
			} finally {
				next = null;
			}
			
		}
	}
	
	/**
	 * Any failure in opening the iterator is wrapped in a PKRepositoryException carrying the SQL.
	 */
	protected static RecordIterator selectIterator(Transaction trans, String sql, PKPersistentObjectBase typingFields) throws PKRepositoryException {
		try {
			return new RecordIterator(trans, sql, typingFields);
		} catch( Exception ex ) {
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("select(String) ", "", sql, ex), ex);
		}
	}

	/**
	 * you had better be selecting *.  I'm not asserting it, so I'm telling ya.
	 */
	protected static Vector select(Transaction trans, String sql, PKPersistentObjectBase typingFields)
		throws PKRepositoryException
	{
		Statement stmt = null;
		Vector v = new Vector();
		ResultSet rs = null;
		try
		{
			stmt = trans.getConnection().createStatement();
			String populatedSql = null;
			if( Configuration.DebugDumpSql.getValue() )
			{
				PKTimestamp now = new PKTimestamp();
				rs = stmt.executeQuery(sql);		// run it
				populatedSql = new StringBuffer().append("SQL: ").append(new PKTimestamp().getTime() - now.getTime()).append("\n").append(sql).toString();
			}
			else
			{
				rs = stmt.executeQuery(sql);
			}
			// The prototype's own record serves as setFields, so only the fields set on
			// typingFields are read from each row; the others stay null as in the prototype.
			v = generateObjects(trans, typingFields, typingFields.getPKRecord(), rs, populatedSql);
			stmt.close();
			return v;
		}
		catch( Exception ex )
		{
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("select(String) ", "", sql, ex), ex);
		}
		finally
		{
			PKRecord.cleanup(rs);
			PKRecord.closeStatement(stmt);
		}
	}


	/**
	 * isSysdate: tell is our date is the 'sysdate' value or not.
	 */
	private static boolean isSysdate(Object f, PKFieldDefinition fd)
	{
		// An autoset PKTimestamp stands for the database's current time; such values are written
		// as the dialect's sysdate expression and never bound. A null value or a non-timestamp
		// field gives false.
		if( fd.getType() == Types.TIMESTAMP && (f != null) )
		{
			PKTimestamp c = (PKTimestamp) f;
			if( c.isAutoset() )
			{
				return true;

			}
		}
		return false;
	}

	/**
	 * getCurrentSysdate: return an object with sysdate
	 */
	public static PKTimestamp getCurrentSysdate(Transaction trans)
		throws PKRepositoryException
	{
		return database.getCurrentSysdate( trans );
	}

	/**
	 * Closes the result set only when it is open and tied to a statement; a close failure is
	 * rethrown wrapped.
	 */
	static void cleanup(ResultSet rs)
		throws PKRepositoryException
	{
		try
		{
			if( rs != null && !rs.isClosed() && rs.getStatement() != null )
				rs.close();
		}
		catch( SQLException e )
		{
			throw new PKRepositoryException("PKRecord.cleanup", e );
		}
	}

	/**
	 * Close failures are ignored, and a null statement is allowed.
	 */
	private static void closeStatement(Statement stmt)
	{
		try
		{
			if( stmt != null )
				stmt.close();
		}
		catch( SQLException e )
		{
			// the statement is no longer needed
		}
	}

	/**
	 * Fills a vector with objects retrieved via a SQL return set into the
	 * prototype (typingFields).  Fills the misses vector which contains
	 * the objects that were not found.
	 */
	protected static Vector selectBatch(Transaction trans,
		PKRecord fieldDef, Vector matches, PKRecord where, Vector misses)
		throws PKRepositoryException
	{
		// Treats the single WHERE record as a one-element list.
		Vector w = new Vector();
		w.add(where);
		return selectBatch(trans, fieldDef, matches, w, misses);
	}

	protected static Vector selectBatch(Transaction trans,
		PKRecord fieldDef, Vector matches, Vector where, Vector misses)
			throws PKRepositoryException
	{
		// Same lookup without collecting every row.
		return selectBatch(trans, fieldDef, matches, where, misses, null);
	}


	/**
	 * Looks up many objects by key in batches. The fields set on fieldDef name the key columns and
	 * each match supplies the values, giving per batch "select * from T where <where records> and
	 * ( (key group) OR (key group) ... )". Rows are paired with matches by a key string built from
	 * the key values' SQL literals. Matched rows are returned, not the original match objects;
	 * unmatched matches go to misses, or throw when misses is null; every row is also added to all
	 * when given.
	 */
	protected static Vector selectBatch(Transaction trans,
		PKRecord fieldDef, Vector matches, Vector where, Vector misses, Vector all)
		throws PKRepositoryException
	{
		PKPersistentObjectBase match = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Object field = null;
		PKFieldDefinition fd = null;
		int seq = 0;

		if( matches == null || matches.size() == 0 )
		{
			throw new PKRepositoryException("PKRecord.selectBatch: Vector to populate is empty.");
		}
		
		if (fieldDef == null || !fieldDef.anyFieldsSet() ) // there are no select properties set
		{
			throw new PKRepositoryException("PKRecord.selectBatch: fieldDef cannot be empty");
		}
		
		// begin generic sql and where clause (where clause is constant)
		String genericWhereClause = "";
		
		// The constant conditions come from the where records as literal SQL, not placeholders,
		// joined by AND.
		if( where != null  )
		{
			for( int i = 0; i < where.size(); i++ )
			{
				PKRecord m = ((PKRecord) where.get(i));
				genericWhereClause = buildWhere(m, genericWhereClause, true);
			}
		}

		match = ((PKPersistentObjectBase) matches.get(0));
		StringBuffer genericSql = new StringBuffer("select * from ");
		genericSql.append(match.getDefinition().getName());
		genericSql.append(database.getSelectLockHint());
		// A clause longer than five characters is taken as holding conditions: the key groups are
		// then added as " and ( ... )" and the bracket closed at the end; otherwise they follow a
		// bare " where ".
		if( where != null && genericWhereClause.length() > 5 )
		{
			genericSql.append(genericWhereClause);
			genericSql.append(" and ( ");
		} else {
			genericSql.append(" where ");
		}
	
		// At most 100 matches per statement: 250 matches run as batches of 100, 100 and 50.
		int setSize = 100;	/* # instances in the OR */
		int currentSetSize = 0;
		
		Vector result = new Vector(matches.size());
		for (int set = 0; set < matches.size(); set += currentSetSize)
		{
			currentSetSize = matches.size() - set;
			if( currentSetSize > setSize )
			{
				currentSetSize = setSize;
			}
			StringBuffer whereClause = new StringBuffer("");
			for (int setEntry = 0; setEntry < currentSetSize; setEntry++)
			{
				boolean firstTime = true;
				if (setEntry > 0)
				{
					whereClause.append(" OR \n");
				}
				// Each match adds one parenthesized group of its key conditions joined by "and",
				// built with "?" placeholders and the match's own match types.
				whereClause.append(" ( ");
				for( int i = 0; i < fieldDef.definition.getFields().size(); i++)
				{
					if (fieldDef.fields.get(i) != null)
					{
						if( firstTime )
						{
							firstTime = false;
						}
						else
						{
							whereClause.append(" and ");
						}
						match = ((PKPersistentObjectBase) matches.get(set+setEntry));
						PKRecord matchRecord = match.getPKRecord();
						String tableName = fieldDef.getDefinition().getName();
						whereClause.append( whereType(
							tableName,
							matchRecord.fields.get(i),
							matchRecord.definition.getField(i),
							matchRecord,
							i,
							true));
					}
				}
				whereClause.append(" ) ");
			}

			// begin generating the sql
			StringBuffer sql = new StringBuffer(genericSql.toString());
			sql.append(whereClause);
			if( where != null && genericWhereClause.length() > 5 )
			{
				sql.append(" ) ");
			}

			// attempts maps key string to match for the current batch; entries are removed as rows
			// are found, so what remains are the misses.
			HashMap attempts = new HashMap();
			synchronized(trans)
			{
				try
				{
					// execute the statement (prepared statement)
					pstmt = trans.getPreparedStatement(sql.toString());
					
					seq = 0;
					ArrayList bindVars = new ArrayList();
					for( int i = 0; i < currentSetSize; i++ )
					{
						match = ((PKPersistentObjectBase) matches.get(i + set));
						StringBuffer key = new StringBuffer("");
						for( int j = 0; j < fieldDef.fields.size(); j++ )
						{
							if (fieldDef.fields.get(j) != null)
							{
								field = match.getPKRecord().fields.get(j);
								fd = match.getPKRecord().definition.getField(j);
								// An autoset timestamp was written as the sysdate expression with
								// no placeholder, and a BLOB has no literal form for the key
								// string, so neither can be a key.
								if(isSysdate(field, fd) || fd.getType() == Types.BLOB )
								{
									throw new PKRepositoryException(new StringBuffer().append("PKRecord.selectBatch:"
											).append(" Cannot use BLOB or getSysDateString() construct in selectBatch."
											).toString());
								}
								// sequence numbers start with 1
								seq++;
								// place the value of this field (in user-defined
								// obj, pi, at record field i) in the prepared
								// statement at sequence seq
								String logSql = updatePreparedStatement(pstmt, match.getPKRecord(), j, seq, sql.toString());
							
								bindVars.add(logSql);
								
								// The key concatenates the key fields' literals in field order;
								// key values 7 and 12 give "712".
								key.append(sqlString(match.getPKRecord(), match.getPKRecord().fields.get(j), j));
							}
						}
						// Two matches with the same key share one entry; the later one replaces
						// the earlier.
						attempts.put(key.toString(), match);
					}
					String populatedSql = null;
					if( Configuration.DebugDumpSql.getValue() )
					{
						populatedSql = populateSqlString(bindVars, sql.toString());
						PKTimestamp now = new PKTimestamp();
						rs = pstmt.executeQuery();		// run it
						populatedSql = new StringBuffer().append("SQL: ").append(new PKTimestamp().getTime() - now.getTime()).append("\n").append(populatedSql).toString();
					}
					else
					{
						rs = pstmt.executeQuery();  // run it
					}
					
					// grab values for this object
					Vector v = generateObjects(trans, match, null, rs, populatedSql);
					// remove actual hits
					Vector keep = new Vector();
					// Each row's key is rebuilt the same way. The first row matching a pending key
					// is kept and its key removed, so a second row with that key is not kept again
					// but still goes to all.
					for( int k = 0; k < v.size(); k++ )
					{
						match = ((PKPersistentObjectBase) v.get(k));
						StringBuffer key = new StringBuffer("");
						for( int j = 0; j < fieldDef.fields.size(); j++ )
						{
							if (fieldDef.fields.get(j) != null)
							{
								field = match.getPKRecord().fields.get(j);
								fd = match.getPKRecord().definition.getField(j);
								if(isSysdate(field, fd) || fd.getType() == Types.BLOB )
								{
									throw new PKRepositoryException(new StringBuffer().append("PKRecord.selectBatch:"
											).append(" Cannot use BLOB or getSysDateString() construct in selectBatch."
											).toString());
								}								
								key.append(sqlString(match.getPKRecord(), match.getPKRecord().fields.get(j), j));
							}
						}
						if (attempts.get(key.toString()) != null)
						{
							attempts.remove(key.toString());
							keep.add(match);
						}
						if (null != all) {
							all.add(match);
						}
					}
					
					// Keys still pending after all rows are the misses.
					if (attempts.size() != 0)
					{
						if (misses == null)
						{
							throw new PKRepositoryException(
								new StringBuffer().append(
								"PKRecord.selectBatch: Didn't find every entry in result set: ").append(attempts).append("\n").append(v).
								toString());
						}
						else
						{
							Iterator i = attempts.values().iterator();
							while (i.hasNext())
							{
								misses.add(i.next());
							}
						}
					}
					// result holds found rows in the order they came back, batch after batch, not
					// in the order of matches.
					result.addAll(keep);
				}
				catch( Exception ex )
				{
					throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("selectBatch(Vector)", matches.toString(), sql.toString(), ex), ex);
				}
				finally
				{
					PKRecord.cleanup(rs);
				}
			}
		}
		return result;
	}


	/**
	 * Re-selects the given objects by their SYNCREPOSITORYID.
	 */
	protected static Vector selectBatch(Transaction trans, Vector matches) throws SQLException, PKRepositoryException 
	{
		// The blank clone with SYNCREPOSITORYID set makes that column the only key; the value 0 is
		// never used, only its being non-null.
		PKPersistentObjectBase fieldDef = (PKPersistentObjectBase) ((PKPersistentObjectBase) matches.get(0)).cloneBlank();
		PKRecord rec = fieldDef.getPKRecord();
		rec.setValue("SYNCREPOSITORYID", new Long(0L));
		Vector v = null;

		// A null where gives no constant conditions, and a null misses makes any unfound id an
		// error.
		return selectBatch(trans, fieldDef.getPKRecord(), matches, v, null);					
	}

	/**
	 * Marks the given objects as deleted by setting SYNCDELETED to their
	 * SYNCREPOSITORYID, then reloads their records.
	 */
	protected static Vector removeBatchBySyncRepositoryId(Transaction trans, Vector matches)
		throws PKRepositoryException
	{
		// begin generic sql and where clause (where clause is constant)
		StringBuffer genericSql = new StringBuffer();

		StringBuffer sql = new StringBuffer();
		PKPersistentObjectBase match = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Object field = null;
		PKFieldDefinition fd = null;
		int seq = 0;

		// An empty or null vector is rejected before the first element is read.
		if( matches == null || matches.size() == 0 )
		{
			throw new PKRepositoryException("PKRecord.removeBatch: Vector to delete is empty.");
		}

		match = ((PKPersistentObjectBase) matches.get(0));

		// Marks rows deleted by copying each row's own id into SYNCDELETED, giving "update T set
		// SYNCDELETED=SYNCREPOSITORYID where SYNCREPOSITORYID = ? OR ...".
		genericSql.append("update ").append(match.getDefinition().getName()).append(database.getUpdateLockHint()).append(" set ").append("SYNCDELETED").append("=").append("SYNCREPOSITORYID");

		// 50 ids per statement; the last batch takes the remainder.
		int setSize = 50; /* # instances in the OR */
		int currentSetSize = 0;

		Vector result = new Vector(matches.size());
		for( int set = 0; set < matches.size(); set += currentSetSize )
		{
			currentSetSize = matches.size() - set;
			if( currentSetSize > setSize )
			{
				currentSetSize = setSize;
			}
			StringBuffer whereClause = new StringBuffer(" where ");
			for( int setEntry = 0; setEntry < currentSetSize; setEntry++ )
			{
				if( setEntry > 0 )
				{
					whereClause.append(" OR \n");
				}		
				
				whereClause.append("SYNCREPOSITORYID").append(" = ? ");
			}

			// begin generating the sql
			sql = new StringBuffer(genericSql.toString());
			sql.append(whereClause);
			HashMap attempts = new HashMap();
			synchronized( trans )
			{
				try
				{
					pstmt = trans.getPreparedStatement(sql.toString());

					seq = 0;
					for( int i = 0; i < currentSetSize; i++ )
					{
						match = ((PKPersistentObjectBase) matches.get(i + set));

						// Parameter i+1 matches the i-th "?" of this batch.
						pstmt.setLong(i + 1, match.getSyncRepositoryId());
					}

					// The affected row count is not checked here; the reselect below checks each
					// row.
					pstmt.executeUpdate();

				}
				catch( Exception ex )
				{
					throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("removeBatch(Vector)", matches.toString(), sql.toString(), ex), ex);
				}
			}
		}

		//
		//  We set the original objects to the updated record here by reselecting.
		//
		try
		{
			// Reselects all the ids. Each reselected row must belong to one of the given objects
			// and must read as deleted, otherwise the whole call fails.
			Vector modified = selectBatch(trans, matches);
			HashMap deleted = new HashMap();
			Iterator i = matches.iterator();
			while( i.hasNext() )
			{
				match = (PKPersistentObjectBase) i.next();
				deleted.put(new Long(match.getSyncRepositoryId()), match);
			}
			PKPersistentObjectBase delMatch;
			i = modified.iterator();
			while( i.hasNext() )
			{
				match = (PKPersistentObjectBase) i.next();
				delMatch = (PKPersistentObjectBase) deleted.get(new Long(match.getSyncRepositoryId()));
				if( delMatch == null )
				{
					throw new PKRepositoryException(new StringBuffer().append(
							"PKRecord.removeMatches():" +
							" didn't manage to retrieve deleted record: ").append(match).toString());
				}
				if( !match.getSyncDeleted() )
				{
					throw new PKRepositoryException(new StringBuffer().append(
							"PKRecord.removeMatches(): didn't manage to delete deleted record: ").append(match).toString());
				}
				// The original object takes over the freshly read record, so callers see the new
				// SYNCDELETED without reloading; the same Vector is returned.
				delMatch.record = match.record;
			}

		}
		catch( Exception ex )
		{
			throw new PKRepositoryException(
				PKPersistentObjectBase.exceptionFormat("removeBatch(Vector)",
					matches.toString(), sql.toString(), ex), ex);
		}
		return matches;
	}


	protected void setMatchType(int i, int type)
	{
		matchTypes.set(i, new Integer(type));
	}

	protected void setMatchType(String name, int type)
	{
		matchTypes.set(getIndex(name), new Integer(type));
	}

	/**
	 * An unset match type reads as Const.EQUAL.
	 */
	protected int getMatchType(int i)
	{
		Integer m = (Integer) matchTypes.get(i);
		if( m != null )
			return m.intValue();
		return Const.EQUAL;
	}

	protected int getMatchType(String name)
	{
		return getMatchType(getIndex(name));
	}


	/**
	 * One line per field after a "Table: name" line, with unset fields printed as "[null]". The
	 * helper also prefixes the name, so a set field prints as "QTY: QTY = 5".
	 */
	public String toString()
	{
		String out = new StringBuffer().append("Table: ").append(definition.getName()).append("\n").toString();
		for( int i = 0; i < fields.size(); i++ )
		{
			Object f = fields.get(i);
			out = new StringBuffer().append(out).append(definition.getField(i).getName()).append(": ").append(((f == null) ? "[null]" : toString(this, f, i))).append("\n").toString();
		}
		return out;
	}

	/**
	 * Updates this record.  Throws a PKSyncVersionRepositoryException if no
	 * row matched the record's SYNCREPOSITORYID and SYNCVERSION.
	 */
	private synchronized void update( Transaction trans )
		throws PKRepositoryException
	{
		// Writes every writeable field, including null ones as SQL NULL (insert skips nulls),
		// guarded by a version check on SYNCVERSION. Writeable A, B = null and an autoset C give
		// "set A=?, B=?, C=<sysdate> where SYNCREPOSITORYID=? AND (SYNCVERSION=?)", bound at 1 and
		// 2 for A and B, 3 for the id and 4 for the version. The method locks the record, then the
		// transaction.
		Object f = null;
		PKFieldDefinition fd = null;
		Long rep_id = (Long) getValue("SYNCREPOSITORYID");
		Long version = (Long) getValue("SYNCVERSION");
		boolean hasBlobs = false; // does this record have any blobs to updated?


		StringBuffer sql = new StringBuffer("update ");
		sql.append(getDefinition().getName()).append(database.getUpdateLockHint());
		sql.append(" set ").append("\n");
		boolean first = true;

		//"set"ing power!
		for( int i = 0; i < fields.size(); i++ )
		{
			f = fields.get(i);
			fd = definition.getField(i);

			if( fd.isWriteable() && (database.getHandleBLOBs() || fd.getType() != Types.BLOB) )
			{
				if( !first )
				{
					sql.append(",");
				}
				else
				{
					first = false;
				}
				sql.append("\n").append(fd.getName()).append("=");
				if( isSysdate(f, fd) )
				{
					sql.append(database.getSysDateString());
				}
				else if( fd.getType() == Types.BLOB )
				{
					sql.append(database.getEmptyBlob());
					if( f != null )
					{
						hasBlobs = true;
					}
				}
				else
				{
					sql.append("?");
				}
			}  // if( fd.isWriteable()...
		}

		//"where"ing power!
		sql.append("\n where ").append("SYNCREPOSITORYID").append("=?").append(" AND (").append("SYNCVERSION").append("=?");
		// When the record carries a non-zero SYNCDELETED, any positive stored version is also
		// accepted, so a version mismatch does not block that update.
		if( definition.hasDeletedField() && getField("SYNCDELETED") != null && ((Long) getField("SYNCDELETED")).longValue() != 0 )
		{
			sql.append(" OR ").append("SYNCVERSION").append(">0");
		}
		sql.append(")");

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		synchronized( trans )
		{
			try
			{
				// execute the statement (prepared statement)
				pstmt = trans.getPreparedStatement(sql.toString());
				// bind values to the "set"ing statement
				int seq = 0;
				ArrayList bindVars = new ArrayList();
				for( int i = 0; i < definition.getFields().size(); i++ )
				{
					fd = definition.getField(i);
					f = fields.get(i);
					// Same filter as the SET list; the positions in seq only line up if both loops
					// skip the same fields.
					if( !isSysdate(f, fd) && fd.getType() != Types.BLOB && fd.isWriteable() )
					{
						// sequence numbers start with 1
						seq++;
						// place the value of this field (in user-defined
						// obj, pi, at record field i) in the prepared
						// statement at sequence seq
						String logSql = updatePreparedStatement(pstmt, this, i, seq, sql.toString());
						
						bindVars.add(logSql);
					}
				}
				// bind values to the "where"ing statement
				seq++;
				String logSql = updatePreparedStatement(pstmt, this, getIndex("SYNCREPOSITORYID"), seq, sql.toString());
				bindVars.add(logSql);
				seq++;
				logSql = updatePreparedStatement(pstmt, this, getIndex("SYNCVERSION"), seq, sql.toString());
				bindVars.add(logSql);
				int rows = 0;
				
				if( Configuration.DebugDumpSql.getValue() )
				{
					String populatedSql = populateSqlString(bindVars, sql.toString());
					PKTimestamp now = new PKTimestamp();
					rows = pstmt.executeUpdate();  // run it
					long time = new PKTimestamp().getTime() - now.getTime();
					if( (time > Configuration.DebugDumpSqlTooLong.getValue()) )
					{
						System.out.println(new StringBuffer().append(now).append(" SQL: ").append(time).append("\n").append(populatedSql).append("\n").append(Log.getCallStack()).toString());
					}
					else
					{
						System.out.println(new StringBuffer().append(now).append(" SQL: ").append(time).append("\n").append(populatedSql).toString());
					}
				}
				else
				{
					rows = pstmt.executeUpdate();  // run it
				}
				
				// Zero rows means the id or the version did not match. The exception is thrown
				// inside the try, so the catch below wraps it and callers receive it as the cause
				// of a PKRepositoryException.
				if( rows == 0 )
					throw new PKSyncVersionRepositoryException(new StringBuffer().append("Could not update record.  Version may be wrong: ").append(getField("SYNCVERSION")).toString());
				
				// blobs are written after the row update
				if( hasBlobs && database.getHandleBLOBs() )
				{
					// BLOB bytes go in after the row update, which left empty blobs; mutable and
					// autoset fields are re-read either way.
					database.updateBlobs(trans, fields, definition, rep_id);
					refresh(trans, rep_id.longValue(), true);
				}
				else
				{
					refresh(trans, rep_id.longValue(), true);
				}
								
				trans.setNeedsCommitment();
			}
			catch( Exception ex )
			{
				throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("update()", toString(), sql.toString(), ex), ex);
			}
			finally
			{
				PKRecord.cleanup(rs);
			}
		}
	}


	/**
	 * Literal-value form, for SQL run through a plain Statement or kept as constant text.
	 */
	protected static String buildWhere(PKRecord matchRecord, String previous, boolean and)
			throws PKRepositoryException
	{
		return buildWhereReal( matchRecord, previous, and, false );
	}
	
	
	/**
	 * Placeholder form; the caller must bind the values in field order.
	 */
	private static String buildWherePrepared(PKRecord matchRecord, String previous, boolean and)
		throws PKRepositoryException
	{
		return buildWhereReal( matchRecord, previous, and, true );
	}
	
	
	/**
	 * Appends the conditions for the set fields of matchRecord to previous,
	 * with "?" placeholders if prepared.
	 */
	private static String buildWhereReal(PKRecord matchRecord, String previous, boolean and, boolean prepared)
		throws PKRepositoryException
	{

		// Extends previous with one condition per set field, joined by AND or OR according to and,
		// starting with " where " only when previous is empty. The join also goes between previous
		// and the first new condition. A field flagged for ordering adds an ORDER BY at the end;
		// when several are flagged, the last in field order wins.
		StringBuffer sql = null;
		boolean firstMatchField = true;
		String orderBy = null;
		String tableName = matchRecord.getDefinition().getName();

		// Null and empty previous both start a new clause.
		if( previous == null || previous.equals("") )
		{
			sql = new StringBuffer("");
		}
		else
		{
			sql = new StringBuffer(previous);
			firstMatchField = false;
		}
		
		for( int i = 0; i < matchRecord.fields.size(); i++ )
		{
			Object f = matchRecord.fields.get(i);

			PKFieldDefinition fd = matchRecord.definition.getField(i);
			if( fd.getOrderBy() == Const.ORDER_BY_ASC )
			{
				orderBy = new StringBuffer().append("ORDER BY ").append(fd.getName()).append(" ASC").toString();

			}
			if( fd.getOrderBy() == Const.ORDER_BY_DESC )
			{
				orderBy = new StringBuffer().append("ORDER BY ").append(fd.getName()).append(" DESC").toString();

			}
			
			boolean swapInNow = false;
			if( f != null )
			{
				if( firstMatchField )
				{
					sql.append(" where \n");
					firstMatchField = false;
				}
				else
				{
					if( and )
					{
						sql.append(" AND \n");
					}
					else
					{
						sql.append(" OR \n");
					}
				}
				sql.append(whereType(tableName, f, fd, matchRecord, i, prepared));
			}
		}
		if( orderBy != null )
		{
			sql.append(orderBy);
		}
		return sql.toString();
	}


	/**
	 * whereType
	 * sets the types of where clauses to use
	 */
	protected static String whereType(String tableName, Object match,
		PKFieldDefinition fd, PKRecord matchRecord, int index, boolean prepared)
		throws PKRepositoryException
	{
		// Renders one condition as "table.column op value". The match type picks the operator, and
		// unknown types fall back to "=". The value is the sysdate expression for autoset
		// timestamps, "?" when prepared, and otherwise the literal from sqlString.
		String sqlString = null;
		StringBuffer sql = new StringBuffer();
		String matchType = null;

		// comparison operator for the field's match type
		switch( matchRecord.getMatchType(index) )
		{
			case Const.LESS_THAN:
				matchType = "<";
				break;
			case Const.LESS_THAN_OR_EQUAL:
				matchType = "<=";
				break;
			case Const.GREATER_THAN_OR_EQUAL:
				matchType = ">=";
				break;
			case Const.GREATER_THAN:
				matchType = ">";
				break;
			case Const.LIKE:
			case Const.LIKEIGNORECASE:
				matchType = " like ";
				break;
			case Const.ACTIVATED:
				matchType = "<=";
				break;
			case Const.NOTDEACTIVATED:
				matchType = ">=";
				break;
			case Const.NOT_EQUAL:
				matchType = "<>";
				break;
			default:
				matchType = "=";
		}
		if( isSysdate(match, fd) )
		{
			sqlString = database.getSysDateString();
		}
		else if( prepared )
		{
			sqlString = "?";
		}
		else
		{
			sqlString = sqlString(matchRecord, match, index);
		}

		sql.append("\t");
		// Ignore-case types compare UPPER(column) with the value upper-cased; on "?" that has no
		// effect, and updatePreparedStatement upper-cases the bound string instead.
		switch( matchRecord.getMatchType(index) )
		{
			// case-insensitive matches
			case Const.LIKEIGNORECASE:
			case Const.EQUALIGNORECASE:
				sql.append("UPPER(").append(tableName).append(".").append(fd.getName()).append(")").append(matchType).append(sqlString.toUpperCase());
				break;
			// comparisons that also accept null
			case Const.ACTIVATED:
			case Const.NOTDEACTIVATED:
				// ACTIVATED and NOTDEACTIVATED also accept NULL: ACTIVATED on START gives
				// "(T.START IS NULL OR START<=?)".
				sql.append("\t(").append(tableName).append(".").append(fd.getName()).append(" IS NULL OR ").append(fd.getName()).append(matchType).append(sqlString).append(")");
				break;
			default:
				sql.append(tableName).append(".").append(fd.getName()).append(matchType).append(sqlString);
				break;
		}

		return sql.toString();
	}

	/**
	 * @return	DDL add definition string.
	 */
	protected String create(Transaction trans)
		throws PKRepositoryException
	{
		// Returns the table DDL followed by the support-schema DDL; on failure the message carries
		// whatever SQL was produced so far.
		String sql = "";
		try
		{
			sql = definition.createTable(trans);
			sql = new StringBuffer().append(sql).append(definition.createSupportSchema(trans)).toString();
			return sql;
		}
		catch( Exception ex )
		{
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("create()", definition.toString(), sql, ex), ex);
		}
	}


	/**
	 * @return	DDL add definition string.
	 */
	protected String createTable(Transaction trans)
		throws SQLException, PKRepositoryException
	{
		Connection conn = null;
		// If the definition call throws, sql is still empty in the error message; the other DDL
		// wrappers below behave the same way.
		String sql = "";
		try
		{
			sql = definition.createTable(trans);
			return sql;
		}
		catch( Exception ex )
		{
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("createTable()", definition.toString(), sql, ex), ex);
		}
	}

	/**
	 * @return	DDL add definition string.
	 */
	protected String createSupportSchema(Transaction trans)
		throws PKRepositoryException
	{
		String sql = "";
		try
		{
			sql = definition.createSupportSchema(trans);
			return sql;
		}
		catch( Exception ex )
		{
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("createSupportSchema()", definition.toString(), sql, ex), ex);
		}
	}


	/**
	 * @return	DDL drop definition string.
	 */
	protected String drop(Transaction trans)
		throws PKRepositoryException
	{
		String sql = "";
		try
		{
			sql = definition.drop(trans);
			return sql;
		}
		catch( Exception ex )
		{
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("drop()", definition.toString(), sql, ex), ex);
		}
	}


	/**
	 * @return	DDL drop definition string.
	 */
	protected String dropTable(Transaction trans)
		throws PKRepositoryException
	{
		String sql = "";
		try
		{
			sql = definition.dropTable(trans);
			return sql;
		}
		catch( Exception ex )
		{
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("dropTable()", definition.toString(), sql, ex), ex);
		}
	}

	/**
	 * @return	DDL drop definition string.
	 */
	protected String dropSupportSchema(Transaction trans)
		throws PKRepositoryException
	{
		String sql = "";
		try
		{
			sql = definition.dropSupportSchema(trans);
			return sql;
		}
		catch( Exception ex )
		{
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("dropSupportSchema()", definition.toString(), sql, ex), ex);
		}
	}

	/**
	 * @return	DDL add definition string.
	 */
	protected String alterTable(Transaction trans, boolean scriptOnly)
		throws PKRepositoryException
	{
		String sql = "";
		try
		{
			sql = definition.alterTable(trans, scriptOnly);
			return sql;
		}
		catch( Exception ex )
		{
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("alterTable()", definition.toString(), sql, ex), ex);
		}
	}

	/**
	 * Set and update for prepared statement on field index i of object pr, with parameterized
	 * prose, sequence number, and for logging purposes, the actual sql statement executed.
	 */
	private static String updatePreparedStatement(PreparedStatement ps, PKRecord pr, int i, int paramSeq, String sql)
		throws PKRepositoryException, SQLException
	{
		// Binds field i of pr at position paramSeq, choosing the setter by the field's SQL type,
		// and returns the bound value as text for the debug dump. A null non-BLOB value is bound
		// with setNull using the field's JDBC type.
		Object value = pr.fields.get(i);
		PKFieldDefinition fd = pr.definition.getField(i);
		int matchType = pr.getMatchType(i);
		String ret = null;
		try
		{
			if( value == null && fd.getType() != Types.BLOB )
			{
				ps.setNull(paramSeq, fd.getType());
				// for logging the actual sql param being set
				ret = "null";
			}
			else
			{
				switch( fd.getType() )
				{
					case Types.BIT:
						// BIT is bound as the integer 1 or 0, matching the "1"/"0" literal from
						// sqlString.
						ps.setInt(paramSeq, ((Boolean) value).booleanValue() ? 1 : 0);
						ret = ((Boolean)value).toString();
						break;
					case Types.LONGVARBINARY:
						database.updatePreparedStatementLongVarField(value, ps, fd, matchType, paramSeq);
						// Binary data is bound by the database and logged only as the word
						// LONGVARBINARY.
						ret = "LONGVARBINARY";
						break;
					case Types.INTEGER:
						ps.setLong(paramSeq, ((Long) value).longValue());
						ret = ((Long)value).toString();
						break;
					case Types.SMALLINT:
						ps.setInt(paramSeq, ((Integer) value).intValue());
						ret = ((Integer)value).toString();
						break;
					case Types.DOUBLE:
						ps.setDouble(paramSeq, ((Double) value).doubleValue());
						ret = ((Double)value).toString();
						break;
					case Types.VARCHAR:
						String truncate = (String) value;

						// case-insensitive matches compare upper case
						if( matchType == Const.LIKEIGNORECASE || matchType == Const.EQUALIGNORECASE )
						{
							// Pairs with the UPPER(column) that whereType writes for ignore-case
							// types.
							truncate = truncate.toUpperCase();
						}
						// Strings longer than the column size are cut to fit: size 4 turns
						// "ABCDEF" into "ABCD", and the cut value is also what gets logged.
						if( truncate.length() > fd.getSize() )
						{
							truncate = truncate.substring(0, fd.getSize());
						}

						ps.setString(paramSeq, truncate);
						ret = truncate;
						break;
					case Types.TIMESTAMP:
						database.updatePreparedStatementTimestampField(value, ps, fd, matchType, paramSeq);
						ret = ((PKTimestamp)value).toString();
						break;
					default:
						throw new PKRepositoryException(new StringBuffer().append(
								"updatePreparedStatement():" +
								" Unsupported type ").append(
								fd.getName()).append(" ").append(value).append("\n").append(sql).toString());
				}
			}
			return ret;
		}
		catch( SQLException e )
		{
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat(
				"updatePreparedStatement", new StringBuffer().append(fd.getName()).append(
				" ").append(value).append("\n").toString(), sql, e), e);
		}
	}

	/**
	 * Looks up the field definition for index i and formats value as an SQL literal.
	 */
	static String sqlString(PKRecord pr, Object value, int i)
		throws PKRepositoryException
	{
		PKFieldDefinition pfd = pr.definition.getField(i);
		return sqlString(pfd, value);
	}

	/**
	 * Literal rendering, also used for selectBatch keys. Null throws; BIT gives "1" or "0";
	 * VARCHAR is quoted by the database; autoset timestamps give the sysdate expression and others
	 * their own SQL text; binary and CLOB types throw; anything else uses toString, so Long 42
	 * gives "42".
	 */
	static String sqlString(PKFieldDefinition pfd, Object value)
		throws PKRepositoryException
	{
		if( value == null )
		{
			throw new PKRepositoryException(new StringBuffer().append("Value is null for ").append(pfd).toString());
		}

		switch( pfd.getType() )
		{
			case Types.BIT:
				Boolean b = (Boolean) value;
				if( b.booleanValue() )
					return "1";
				else
					return "0";
			case Types.BLOB:
			case Types.LONGVARBINARY:
				throw new PKRepositoryException("Can't SQL print BLOBs.");
			case Types.VARCHAR:
				return database.sqlStringForVarchar(value.toString());
			case Types.CLOB:
				throw new PKRepositoryException("Can't SQL print CLOBs.");
			case Types.TIMESTAMP:
				PKTimestamp t = (PKTimestamp) value;
				if( t.isAutoset() )
				{
					return database.getSysDateString();
				}
				else
				{
					return t.toSqlString();
				}
		}
		return value.toString();
	}

	/**
	 * Display form for toString, "NAME = value"; binary values show only their length, as in "DATA
	 * = byte[12]".
	 */
	private static String toString(PKRecord pr, Object value, int i)
	{
		PKFieldDefinition pfd = pr.definition.getField(i);
		String s = new StringBuffer().append(pfd.getName()).append(" = ").toString();

		switch( pfd.getType() )
		{
			case Types.BLOB:
			case Types.LONGVARBINARY:
				s = new StringBuffer().append(s).append("byte[").append(((byte[]) value).length).append("]").toString();
				break;
			case Types.TIMESTAMP:
				s = new StringBuffer().append(s).append(((PKTimestamp) value).toString()).toString();
				break;
			default:
				s = new StringBuffer().append(s).append(value).toString();
				break;
		}

		return s;
	}


	/**
	 * Stores a value with the Java type its SQL type requires; a mismatch throws
	 * ClassCastException. Autonumbered fields are ignored when the database assigns numbers, so
	 * neither callers nor refreshes going through setValue can overwrite them. An unknown SQL type
	 * leaves the slot unchanged.
	 */
	protected void setValue(int i, Object newValue)
	{
		PKFieldDefinition fd = getDefinition().getField(i);
		if( getDatabase().supportsAutoNumber() && fd.isAutoNumber() )
		{
			return;
		}
		else if( newValue == null )
		{
			fields.set(i, null);
		}
		else
		{
			switch( definition.getField(i).getType() )
			{
				case Types.CLOB:
				case Types.VARCHAR:
					// Any object is accepted for text types; its toString is stored.
					fields.set(i, newValue.toString());
					break;
				case Types.BIT:
					fields.set(i, (Boolean) newValue);
					break;
				case Types.INTEGER:
					fields.set(i, (Long) newValue);
					break;
				case Types.SMALLINT:
					fields.set(i, (Integer) newValue);
					break;
				case Types.DOUBLE:
					fields.set(i, (Double) newValue);
					break;
				case Types.TIMESTAMP:
					fields.set(i, (PKTimestamp) newValue);
					break;
				case Types.BLOB:
				case Types.LONGVARBINARY:
					fields.set(i, (byte[]) newValue);
					break;

				default:
					// ignore
			}
		}
	}

	protected void setValue(String name, Object newValue)
	{
		int i = getIndex(name);
		setValue(i, newValue);
	}


	public Database getDatabase()
	{
		return database;
	}

}  // class PKRecord
