package com.peltero.repository;

import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
    An implementation of the {@link Database} for SQL Server.
*/
public class DatabaseSQLServer extends Database {
	/** The name of the table that stores next-available UIDs */
	final static String SEQUENCES_TABLE = "SEQUENCES";

	/**
		The size of a VARCHAR field, above which the field should be
		created as TEXT instead of a VARCHAR
	*/
	final public static int MAX_VARCHAR_SIZE = 2000;

	/**
		Package-private because this class is intended to be instantiated only through
		the getInstance() method.
	*/
	DatabaseSQLServer() {
	}

	/* override */
	public String getSysDateString() { return "GETDATE()"; }

	/* override */
	public boolean getHandleBLOBs() { return true; }

	/**
	   refreshLongVarField()

	   This method is called from refreshField() when refreshField() finds
	   a LONGVARBINARY field.

	   This method will refresh all long var binary fields
	   contained in this object, except for BLOB
	   fields. refreshBLOBField() is called to refresh BLOB fields.

	   @param fieldDef This field is used to determine the contents of the
		 field.

	   @param index The ordinal into the internal
		 back-end structure that stores a field.

	   @param rs The JDBC ResultSet containing a tuple of data to refresh
		 the field with.

	   @exception PKRepositoryException A non-SQL checked exception.
	   @exception SQLException If a problem is encountered during JDBC
		 operations.
	*/
	protected void refreshLongVarField(PKRecord record, PKFieldDefinition fieldDef, ResultSet rs, int index) throws SQLException, PKRepositoryException {
		String name = fieldDef.getName();

		// An empty array and SQL NULL both become null, so the two cannot be told apart after a
		// read.
		byte[] value = rs.getBytes(name);
		if (value != null && value.length != 0) {
			record.setValue(index, value);
		} else {
			record.setValue(index, null);
		}
	}

	/**
	   refreshBLOBField()

	   This method is called from refreshField() when refreshField finds
	   a BLOB field.

	   This method will refresh all BLOB fields
	   contained in the object.


	   @param fieldDef This field is used to determine the contents of the
		 field.

	   @param index The ordinal into the internal
		 back-end structure that stores a field.

	   @param rs The JDBC ResultSet containing a tuple of data to refresh
		 the field with.

		@exception PKRepositoryException A non-SQL checked exception.
		@exception SQLException If a problem is encountered during JDBC
			operations.
	*/
	protected void refreshBLOBField(PKRecord record, PKFieldDefinition fieldDef, ResultSet rs, int index) throws SQLException, PKRepositoryException {
		byte bytes[] = null;
		String name = fieldDef.getName();

		try {
			InputStream inputStream = rs.getBinaryStream(name);
			if (inputStream != null) {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();

				int read;
				while( (read = inputStream.read() ) != -1) {
					bout.write(new byte[] { (byte) read });
				}
				inputStream.close();
				bytes = bout.toByteArray();
			} else {
				record.setValue(name, null);
				bytes = new byte[0];
			}
		} catch (IOException e) {
			throw new PKRepositoryException("Trouble streaming blob : ", e);
		}

		// A null stream and a zero-length value both leave the field null. An empty uncompressed
		// array written earlier therefore reads back as null. A compressed empty array is stored
		// as non-empty deflate output and reads back as an empty array.
		if (bytes.length == 0) {
			record.setValue(name, null);
		} else {
			// Blobs are inflated with the zlib format that updateBlobs writes with
			// DeflaterOutputStream. The isCompressed flag must match between write and read.
			if (fieldDef.isCompressed()) {
				ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
				InflaterInputStream compIS = new InflaterInputStream(byteIn);
				ByteArrayOutputStream decompOS = new ByteArrayOutputStream();
				byte buf[] = new byte[10240];
				int read = 0;
				try {
					while( (read=compIS.read(buf)) != -1) {
						decompOS.write(buf, 0, read);
					}
					bytes = decompOS.toByteArray();
					decompOS.close();
					compIS.close();
				} catch(IOException e) {
				throw new PKRepositoryException("refreshFields():  Trouble decompressing blob.", e);
				}
			}

			record.setValue(name, bytes);
		}
	}

	/**
	   refreshTimestampField()

	   This method is called from refreshField() when refreshField() finds
	   a DATE field.

	   This method will refresh all timestamp fields
	   contained in the this class.

	   @param fieldDef This field is used to determine the contents of the
		 field.

	   @param index The ordinal into the internal
		 back-end structure that stores a field.

	   @param rs The JDBC ResultSet containing a tuple of data to refresh
		 the field with.

	   @exception PKRepositoryException A non-SQL checked exception.
	   @exception SQLException If a problem is encountered during JDBC
		 operations.
	*/
	protected void refreshTimestampField(PKRecord record, PKFieldDefinition fieldDef, ResultSet rs, int index) throws SQLException, PKRepositoryException {
		String name = fieldDef.getName();
		// construct a PKTimestamp object with the underlying JDBC timestamp's milliseconds,
		// therefore clipping off nanos

		Timestamp sqlTimestamp = rs.getTimestamp(name, PKTimestamp.newInstance().getCalendar());
		if (sqlTimestamp != null) {
			PKTimestamp pkTimestamp = new PKTimestamp(sqlTimestamp.getTime());
			record.setValue(index, pkTimestamp);
		} else {
			// A null column removes the value rather than storing null.
			record.removeValue(index);
		}
	}

	/**
	   updatePreparedStatementLongVarField()

	   This method is called from updatePreparedStatement() when
	   updatePreparedStatement() finds a LONGVAR field

	   This method updates non-BLOB LONGVAR fields
	   on a JDBC prepared statement object for
	   transmission to the back-end database.

	   @param value The object of current value of the JDBC field object
		 in the repository record.

	   @param statement The JDBC prepared statement to update.

	   @param fieldDef The object of the field structure definition.

	   @param matchType Profile or key matcher.  If & with MATCH_PROFILE is
		 true, the method is updating the prepared statement with the
		 profile, or new values to be updated.  If & with MATCH_KEY is true,
		 the method is updating the prepared statement with the matching key,
		 or original values for comparison.  In either case, the method should
		 update the statement field and NOT the object fields.

	   @param paramSeq The index of the parameter ordinal position to
		 update.  The prepared statement of method will be updating in the
		 fashion statement.setObject(paramSeq, value), or the appropriate
		 data setter for the type of the object.

	   @exception PKRepositoryException  A non-SQL checked exception.
	   @exception SQLException  If a problem is encountered during JDBC
		 operations.
	*/
	protected void updatePreparedStatementLongVarField(Object value, PreparedStatement statement, PKFieldDefinition fieldDef, int matchType, int paramSeq) throws SQLException, PKRepositoryException {

		if (value == null) {
			statement.setObject(paramSeq, null);
		} else {
			statement.setObject(paramSeq, (byte[]) value);
		}
	}

	/**
	   updatePreparedStatementTimestampField()

	   This method is called from updatePreparedStatement() when
	   updatePreparedStatement() finds a DATE field.

	   This method updates a timestamp field
	   on a JDBC prepared statement object
	   for transmission to the back-end database.

	   @param value The object of current value of the JDBC field object
		 in the repository record.

	   @param statement  The JDBC prepared statement to update.

	   @param fieldDef  The object of the field structure definition.

	   @param matchType Profile or key matcher.  If & with MATCH_PROFILE is
		 true, the method is updating the prepared statement with the
		 profile, or new values to be updated.  If & with MATCH_KEY is true,
		 the method is updating the prepared statement with the matching key,
		 or original values for comparison.  In either case, the method should
		 update the statement field and NOT the object fields.

	   @param paramSeq   The index of the parameter ordinal position to
		 update.  The prepared statement of method will be updating in the
		 fashion statement.setObject(paramSeq, value), or the appropriate
		 data setter for the type of the object.

	   @exception PKRepositoryException  A non-SQL checked exception.
	   @exception SQLException  If a problem is encountered during JDBC
		 operations.
	*/
	protected void updatePreparedStatementTimestampField(Object value, PreparedStatement statement, PKFieldDefinition fieldDef, int matchType, int paramSeq) throws SQLException, PKRepositoryException {
		if (value == null) {
			statement.setNull(paramSeq, Types.TIMESTAMP);
		} else {
			PKTimestamp pkTimestamp = (PKTimestamp) value;
			// An autoset timestamp is never bound. Reaching this point with one throws.
			if (pkTimestamp.isAutoset()) {
				throw new PKRepositoryException("SysDate snuck through! " +
					fieldDef.getName() + " " + value);
			}
			statement.setTimestamp(paramSeq, new Timestamp(pkTimestamp.getTime()), PKTimestamp.newInstance().getCalendar());
		}
	}

	/**
		Update all BLOB fields associated with a record.

		@param trans The transaction holding the database connection.

		@param fields The field values, indexed like the fields of the
			definition; null entries are skipped.

		@param definition The definition containing the fields to be updated.

		@param repId This value is used to locate the tuple in the database to
			which the blob data should be written.

		@exception PKRepositoryException A non-SQL checked exception.
	*/
	protected void updateBlobs(Transaction trans, ArrayList fields, PKDefinition definition, long repId) throws PKRepositoryException {
		if (!getHandleBLOBs()) {
			return;
		}

		PKRecord record = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		boolean first = true;
		StringBuffer sql = new StringBuffer("select ");
		PKFieldDefinition fieldDef;
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i) == null) {
				continue;
			}
			fieldDef = definition.getField(i);
			if (fieldDef.getType() == Types.BLOB) {
				if (!first) {
					sql.append(", ");
				} else {
					first = false;
				}
				sql.append(fieldDef.getName());
			}
		}
		// The row is found by SYNCREPOSITORYID. A scrollable, updatable result set is needed for
		// updateBinaryStream and updateRow.
		sql.append(" from ").append(definition.getName()).append("\nwhere ").append("SYNCREPOSITORYID").append(" = ? ");
		// The lock on trans serializes use of its connection and statements across threads.
		synchronized(trans) {
			try {
				pstmt = trans.getPreparedStatement(sql.toString(), ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
				pstmt.setLong(1, repId);
				rs = pstmt.executeQuery();
				rs.next();
				byte[] bytes = null;
				for (int i = 0; i < fields.size(); i++) {
					fieldDef = definition.getField(i);
					if (fieldDef.getType() != Types.BLOB) {
						continue;
					}
					if (fields.get(i) == null) {
						continue;
					}
					bytes = (byte[])fields.get(i);
					// toByteArray must come after close(), because close() writes the final
					// deflate block. Reading earlier would give truncated data.
					if (fieldDef.isCompressed()) {
						ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
						DeflaterOutputStream dOut = new DeflaterOutputStream(byteOut);
						try {
							dOut.write(bytes);
							dOut.flush();
							dOut.close();
							bytes = byteOut.toByteArray();
						} catch(IOException e) {
							throw new PKRepositoryException("updateBlobs(): Trouble compressing blob.", e);
						}
					}

					ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
					// The length passed is that of the bytes actually stored, which is the
					// compressed length when compression is on.
					rs.updateBinaryStream(fieldDef.getName(), bais, bytes.length);
					// updateRow runs once per blob column, so each column is sent in its own row
					// update.
					rs.updateRow();
				}
			} catch (SQLException ex) {
				throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("MssqlRecord.updateBlobs()", toString(), sql.toString(), ex), ex);
			} finally {
				PKRecord.cleanup(rs);
			}
		}
	}

	/**
		verifySequences()

		verify existance of the sequence of a definition in this database.

		@param trans The current transaction context.

		@param def The definition whose sequence is looked up.

		@param result Outparam, for appending verification result
			text to as possibly necessary.

		@return boolean True if sequence exists in this database,
			false otherwise.

		@exception PKRepositoryException Wrap a non-SQL exception.
	*/
	boolean verifySequences(Transaction trans, PKDefinition def, StringBuffer result) throws PKRepositoryException {
		new PKDefinition();
		boolean ret=false;

		// SQL code to determine if the sequence row
		// exists

		String sql = "select * from " + getSequenceTableName() + " where table_name = '" + def.getSequenceName() + "'";
		ResultSet rs = null;
		try {
			rs = trans.getStatement().executeQuery(sql);
			if(rs.next()) {
				ret=true;
			} else {
				result.append("Sequence " + def.getSequenceName() + " missing.");
			}
		} catch (SQLException ex) {
			ret=false;
		} finally {
			PKRecord.cleanup(rs);
		}
		return ret;
	}

	/**
		Assemble a string containing a create table DDL statement like the
		following:  create table TABLENAME (list of field names with types)
		The table name definition object of field names, types from the passed in
		{@link PKDefinition}

		<p>@param def A POJO data object containing the table name and field
			list.

		@return String A string containing a create table DDL statement like the following:
			create table TABLENAME (
				field1name type,
				field2name type,...)

		@exception PKRepositoryException A non-SQL checked exception.

		@exception SQLException If a problem is encountered during JDBC
			operations.
	*/
	protected String createTable(Transaction trans, PKDefinition def) throws SQLException, PKRepositoryException {
		PKFieldDefinition[] fieldDefs = def.getFieldArray();
		String tableSQL = "create table " + def.getName() + "\n ( \n";
		for(int i = 0; i < fieldDefs.length; i++) {
			PKFieldDefinition f = fieldDefs[i];

			tableSQL += "\t" + f.columnDdl();
			// Only the primary key column gets NOT NULL inline.
			if (f.equals(def.getPrimaryKey())) {
				tableSQL += "\t NOT NULL";
			}
			if (i < fieldDefs.length - 1) {
				tableSQL += ",\n";
			}
		}
		tableSQL += "\n)";

		try {
			// With a null transaction nothing is executed. The DDL is only built and returned, and
			// the same holds for the sequence insert.
			if(trans != null) {
				trans.getStatement().executeUpdate(tableSQL);
			}
		} catch(SQLException ex) {
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("createTable", def.toString(), tableSQL, ex), ex);
		}

		String seqSQL = createSequence(trans, def);

		// The returned script separates the table and sequence statements with ";\n".
		String ret = tableSQL + ";\n" + seqSQL + ";\n";
		def.updateParentForeignKeys();
		return ret;
	}

	/**
	 * Return a list of the child field names of the foreign key. The fields
	 * are prefixed and postfixed by the given values and delimited by del.
	 * 
	 * e.g., (@newparent_id is not null) or (@newparent_num is not null)
	 */
	String formatC(PKDefinition.ForeignKey fk, String pre, String post, String del) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < fk.numFields(); i++) {
			PKFieldDefinition field = fk.getChildField(i);
			list.add(pre + field.getName() + post);
		}
		return PKUtils.implode(list, del);
	}
	
	/**
	 * Return a list of parent field names delimited by del. The fields
	 * are prefixed and postfixed by the given values.
	 */
	String formatP(PKDefinition.ForeignKey fk, String pre, String post, String del) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < fk.numFields(); i++) {
			PKFieldDefinition field = fk.getParentField(i);
			list.add(pre + field.getName() + post);
		}
		return PKUtils.implode(list, del);
	}
	
	/**
	 * Return the distinct parent field names plus the extra fields, each
	 * formatted as pre + name + post + name, delimited by del.
	 */
	String formatP(PKDefinition.ForeignKey fk, String[] extraFields, String pre, String post, String del) {
		// Parent names are de-duplicated and upper-cased; extra fields are appended as given. For
		// example, parent fields id and server_id, extra SYNCDELETED, pre "@new" and post " = "
		// give "@newID = ID, @newSERVER_ID = SERVER_ID, @newSYNCDELETED = SYNCDELETED".
		ArrayList list = new ArrayList();
		for (int i = 0; i < fk.numFields(); i++) {
			PKFieldDefinition field = fk.getParentField(i);
			addUnique(list, field.getName());
		}
		if (extraFields != null) {
			for (int i = 0; i < extraFields.length; i++) {
				list.add(extraFields[i]);
			}
		}
		ArrayList list2 = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			String str = (String)iter.next();
			list2.add(pre + str + post + str);
		}
		
		return PKUtils.implode(list2, del);
	}
	
	/**
	 * Generate equality clauses for related fields between a parent and
	 * children. E.g., @newid = ccommit_id and @newserver_id = ccommit_server_id.
	 * Each clause is the parent field prefixed with prefix, then infix, then
	 * the child field without the table name. The extra clauses are appended.
	 * 
	 * @param fk The foreign key relating parent and child fields.
	 * @param extraClauses Additional clauses, or null.
	 * @param prefix Prefix of each parent field.
	 * @param infix is the equality operator. 
	 * @param del The delimiter between the clauses.
	 * @return The delimited clauses.
	 */
	String formatPC(PKDefinition.ForeignKey fk, String[] extraClauses, String prefix, String infix, String del) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < fk.numFields(); i++) {
			PKFieldDefinition parent = fk.getParentField(i);
			PKFieldDefinition child = fk.getChildField(i);
			list.add(prefix + parent.getName() + infix + child.getName());
		}
		if (extraClauses != null) {
			for (int i = 0; i < extraClauses.length; i++) {
				list.add(extraClauses[i]);
			}
		}
		return PKUtils.implode(list, del);
	}
	
	/**
	 * The string is upper-cased before the duplicate check and stored upper-cased, so names
	 * differing only in case collapse to one entry. For declarations, the whole "name type" string
	 * is compared.
	 */
	void addUnique(ArrayList list, String str) { 
		str = str.toUpperCase();
		if (!list.contains(str)) {
			list.add(str);
		}
	}
	
	String typeDecl(PKFieldDefinition field) throws PKRepositoryException {
		return getTypeSQL(field) + sizeColumnDdl(field);
	}
	
	/**
	 * Add a declaration (prefixed name and sql type) of each parent field
	 * of the foreign key to the list, unless already present.
	 */
	void addUniqueParentDecl(ArrayList list, String pre, PKDefinition.ForeignKey fk) throws PKRepositoryException  {
		for (int i = 0; i < fk.numFields(); i++) {
			PKFieldDefinition field = fk.getParentField(i);
			addUnique(list, pre + field.getName() + " " + typeDecl(field));
		}
	}
	
	void addUniqueChildDecl(ArrayList list, String pre, PKDefinition.ForeignKey fk) throws PKRepositoryException  {
		for (int i = 0; i < fk.numFields(); i++) {
			PKFieldDefinition field = fk.getChildField(i);
			addUnique(list, pre + field.getName() + " " + typeDecl(field));
		}
	}
	
	void addUniqueParent(ArrayList list, PKDefinition.ForeignKey fk) {
		for (int i = 0; i < fk.numFields(); i++) {
			PKFieldDefinition field = fk.getParentField(i);
			addUnique(list, field.getName());
		}
	}
	
	void addUniqueChild(ArrayList list, PKDefinition.ForeignKey fk) {
		for (int i = 0; i < fk.numFields(); i++) {
			PKFieldDefinition field = fk.getChildField(i);
			addUnique(list, field.getName());
		}
	}
	
	/**
	 * Format the key set of field names. The set is the parent fields of the
	 * foreign keys to the children of this def, the child fields of the
	 * foreign keys to the parents of this def, the repository id and, if
	 * present, the deleted field. Field names are prefixed and postfixed with the
	 * given parameters. The elements are delimited with the given delimiter.
	 */
	String formatK(PKDefinition def, String pre, String post, String del)  {
		// formatK and formatKType must list the same fields in the same order. The trigger
		// declares variables with formatKType and fetches the formatK columns into them by
		// position. Order: parent fields of child keys, child fields of parent keys,
		// SYNCREPOSITORYID, then SYNCDELETED when present. For example, one parent key on
		// PARENT_ID plus a deleted field gives "@newPARENT_ID, @newSYNCREPOSITORYID,
		// @newSYNCDELETED".
		ArrayList list = new ArrayList();
		Iterator iter;
		PKDefinition.ForeignKey fk;
		
		// process the children of this table
		for (iter = def.getForeignKeyChildList().getList().iterator(); iter.hasNext(); ) {
			fk = (PKDefinition.ForeignKey)iter.next();
			addUniqueParent(list, fk);
		}
		// process the parents of this table
		for (iter = def.getForeignKeyParentList().getList().iterator(); iter.hasNext(); ) {
			fk = (PKDefinition.ForeignKey)iter.next();
			addUniqueChild(list, fk);
		}
		addUnique(list, "SYNCREPOSITORYID");
		if (def.hasDeletedField()) {
			addUnique(list, "SYNCDELETED");
		}
	
		ArrayList list2 = new ArrayList();
		for (iter = list.iterator(); iter.hasNext(); ) {
			String str = (String)iter.next();
			list2.add(pre + str + post);
		}
		return PKUtils.implode(list2, del);			
	}
	
	/**
	 * For each field in the keyset. Assign the field name and a sql type.
	 * This method is used to declare the variables used to hold the values
	 * of the keys.
	 * 
	 * @return comma separated list of names and sql types
	 * @throws PKRepositoryException
	 */
	String formatKType(PKDefinition def, String pre, String del) throws PKRepositoryException  {
		ArrayList list = new ArrayList();
		Iterator iter;
		PKDefinition.ForeignKey fk;
		
		// process the children of this table
		for (iter = def.getForeignKeyChildList().getList().iterator(); iter.hasNext(); ) {
			fk = (PKDefinition.ForeignKey)iter.next();
			addUniqueParentDecl(list, pre, fk);
		}
		// process the parents of this table
		for (iter = def.getForeignKeyParentList().getList().iterator(); iter.hasNext(); ) {
			fk = (PKDefinition.ForeignKey)iter.next();
			addUniqueChildDecl(list, pre, fk);
		}
		// The repository id and deleted flag are always declared as decimal, whatever their field
		// definitions say.
		addUnique(list, pre + "SYNCREPOSITORYID" + " decimal");
		if (def.hasDeletedField()) {
			addUnique(list, pre + "SYNCDELETED" + " decimal");
		}
	
		return PKUtils.implode(list, del);											
	}
	
	/**
	 * Build constraints for a table. 
	 * 
	 * Build a create trigger command.  The trigger is called ON DELETE, ON
	 * UPDATE and ON INSERT. Each type of operation must be
	 * verified to not break referential integrity of children. So the trigger's
	 * job is to enforce referential integrity of myself (parents) and verify that I
	 * don't break my childrens' referential integrity. 
	 * 
	 * The trigger also sets the default fields like sync version on inserts, and updates
	 * the sync version field on updates.
	 * 
	 * On insert or update, each new row's parents are checked. On delete or update,
	 * the children of each old row are checked for dangling references, and logical
	 * deletes are propagated to children where so specified.
	 * 
	 * @param trans The transaction holding the database connection.
	 * @param def The table definition.
	 * @param list The list the trigger's DDL state is appended to.
	 * @throws PKRepositoryException
	 * @throws SQLException
	 */
	protected void addTriggers(Transaction trans, PKDefinition def, ArrayList list) throws PKRepositoryException, SQLException {
		String table = def.getName();
		String trigger = def.getTriggerName();
		StringBuffer buf = new StringBuffer();
		Iterator iter;
		PKDefinition.ForeignKey fk;
		PKDefinition.ForeignKeyList fkList;
		
		// create trigger syntax
		buf.append("create trigger [" + trigger + "] on [" + table + "] after insert, update, delete as\n");
		
		
		// trigger specific local variables
		buf.append("declare @errors int, @found int, @check int\n");
		buf.append("declare @ins int, @del int\n");
		buf.append("declare @now datetime\n");
		
		// master key cursor
		buf.append("declare ins_cursor cursor local read_only forward_only for select " + formatK(def, "", "", ", ") + " from inserted\n");
		// master to hold the new values
		buf.append("declare " + formatKType(def, "@new", ", ") + "\n\n");
		
		// start body
		buf.append("begin\n");
		// @now is read once, so every row touched by one statement gets the same created and
		// modified time.
		buf.append("set @now = getDate()\n");
		// initialize variables
		buf.append("set @errors = 0\n");
		buf.append("select @ins = count(*) from inserted\n");
		buf.append("select @del = count(*) from deleted\n");
		
		// 		referential integrity ON UPDATE, ON INSERT
		buf.append("if @ins > 0 begin\n");
		buf.append("    -- inserting or updating rows, check RI for rows\n");
		buf.append("    open ins_cursor\n");
		buf.append("    fetch next from ins_cursor into " + formatK(def, "@new", "", ", ") + "\n");
		buf.append("    while @@FETCH_STATUS = 0 and @errors = 0 begin\n");
		
		buf.append("        if @del = 0 begin\n");
		buf.append("            -- inserting new row, set default fields\n");
		buf.append("            update " + table + " set " + "SYNCVERSION" + " = 0, " +
											  "SYNCCREATEDTIME" + " = @now, " + 
											  "SYNCMODIFIEDTIME" + " = @now where " + "SYNCREPOSITORYID" + " = @newSyncRepositoryId\n");
		buf.append("        end\n");
		buf.append("        else begin\n");
		buf.append("            -- updating row, update versioning fields\n");
		buf.append("            update " + table + " set " + "SYNCVERSION" + " = " + "SYNCVERSION" + " + 1, " + 
			                          "SYNCMODIFIEDTIME" + " = @now where " + "SYNCREPOSITORYID" + " = @newSyncRepositoryId\n");
		buf.append("        end\n");
		
		// This begin must be emitted under exactly the same condition as the matching end below,
		// or the trigger body will not parse.
		if (def.hasDeletedField() && def.getForeignKeyParentList().getList().size() > 0) {
			buf.append("        if @newSyncDeleted = 0 begin\n");
		}
		// verify my parents (that means look in each parent table)
		for(iter = def.getForeignKeyParentList().getList().iterator(); iter.hasNext(); ){
			fk = (PKDefinition.ForeignKey)iter.next();
			String parent = fk.getOtherTable().getName();
			
			// A parent is looked up only when at least one child key field is non-null. A
			// reference whose fields are all null is not checked.
			buf.append("            if " + formatC(fk, "(@new", " is not null)", " or ") + " begin\n");
			buf.append("                set @found = 0\n");
			// Parent rows with a non-zero SYNCDELETED do not count as found, so a reference to a
			// logically deleted parent fails.
			buf.append("                select @found = 1 where exists (select * from " +
					parent + " where " + formatPC(fk, new String[] {
							"SYNCDELETED" + " = 0"
						}, "", " = @new", " and ") + ")\n");
			buf.append("                if @found = 0 begin\n");
			// There is one %d per child field, and the arguments follow in the same order as
			// formatC emits them. Severity 16 makes it a user error.
			buf.append("                    RAISERROR('Could not find " + 
				formatP(fk, parent + ".", "", ",") + 
				" matching " + 
				formatC(fk, table + ".", "=%d", ",") + "', 16, 1, " +
				formatC(fk, "@new", "", ", ") + ")\n");
			buf.append("                    set @errors = 1\n");
			// continue jumps back to the WHILE test. @errors is now 1, so the loop ends without
			// another fetch, and the cursor is then closed.
			buf.append("                    continue\n");
			buf.append("                end\n");
			buf.append("            end\n");
		}
		
		if (def.hasDeletedField() && def.getForeignKeyParentList().getList().size() > 0) {
			buf.append("        end\n");
		}
		buf.append("        fetch next from ins_cursor into " + formatK(def, "@new", "", ", ") + "\n");
		buf.append("    end\n");
		buf.append("    close ins_cursor\n");
		buf.append("end\n\n");
		
		// referential integrity ON DELETE, ON UPDATE
		// look in children
		if (def.getForeignKeyChildList().getList().size() > 0) {
			buf.append("if @del > 0 and @errors = 0 begin\n");
			buf.append("    -- deleting or updating, check RI of child tables\n");
			buf.append("    declare del_cursor cursor local forward_only read_only for select " + formatK(def, "", "", ", ") + " from deleted\n");
			buf.append("    declare " + formatKType(def, "@old", ", ") + "\n\n");
			buf.append("    open del_cursor\n");
			buf.append("    fetch next from del_cursor into " + formatK(def, "@old", "", ", ") + "\n");
			buf.append("    while @@FETCH_STATUS = 0 and @errors = 0 begin\n");

			/*
			 * The foreign keys to the children are grouped by the parent
			 * fields they share, so each distinct set of key fields of this
			 * table is checked once. The children are checked for dangling
			 * references when the row was physically deleted, or when any
			 * field of the set changed.
			 */
			for (Iterator iter1 = sortedForeignKeyLists(def.getForeignKeyChildList().getList()).iterator(); iter1.hasNext(); ) {
				fkList = (PKDefinition.ForeignKeyList)iter1.next();
				PKDefinition.ForeignKey shared = (PKDefinition.ForeignKey)fkList.getList().get(0); 
				buf.append("        set @check = 0\n");
				// Inside the @del > 0 branch, @ins = 0 can only mean a delete, so children are
				// always checked.
				buf.append("        if @ins = 0 begin\n");
				buf.append("            -- physical delete, always check for no dangling children\n");
				buf.append("            set @check = 1\n");
				buf.append("        end\n");
				buf.append("        else begin\n");
				buf.append("            -- locate the new record\n");
				// The new row is found by the old SYNCREPOSITORYID. If no inserted row has that
				// id, the assignment selects nothing and the @new variables keep their earlier
				// values.
				buf.append("            select " + formatP(shared, new String[] { "SYNCDELETED" }, "@new", " = ", ", ") + 
					" from inserted where " + "SYNCREPOSITORYID" + " = @oldSyncRepositoryId\n");

				// if this field is deleted, propagate the delete to all children that's marked cascade
				if (propagateDelete(fkList)) {
					// Deletion propagates only when SYNCDELETED moves from 0 to non-zero, not on
					// later updates of a row already deleted.
					buf.append("            if @newSyncDeleted != 0 and @oldSyncDeleted = 0 begin\n");
					buf.append("                -- logical delete, propagate if so specified\n");
					for (Iterator keys = fkList.getList().iterator(); keys.hasNext();) {
						fk = (PKDefinition.ForeignKey)keys.next();
						if (fk.getPropogateDeletion()) {
							String child = fk.getOtherTable().getName();
							// Each live matching child gets SYNCDELETED set to its own
							// SYNCREPOSITORYID, a non-zero value. Children already marked deleted
							// are left alone.
							buf.append("                update " + child + " set " + "SYNCDELETED" + " = " + "SYNCREPOSITORYID" +
								" where " + formatPC(fk, new String[] { "SYNCDELETED" + " = 0" }, "@new", " = ", " and ") + "\n");
						}
					}
					buf.append("            end\n");
				} 
				buf.append("            -- if any keys changed, check for dangling children\n");
				// Only the shared parent key fields are compared. Changes to other columns do not
				// trigger the child check.
				buf.append("            if " + formatP(shared, null, "@new", " != @old", " or ") + " begin set @check = 1 end\n");
				buf.append("        end\n");
				buf.append("        if @check = 1 begin\n");
				for (Iterator keys = fkList.getList().iterator(); keys.hasNext(); ) {
					fk = (PKDefinition.ForeignKey)keys.next();
					String child = fk.getOtherTable().getName();
	
					buf.append("            set @found = 0\n");
					// The match uses the @old key values, so children still pointing at the old
					// key are found. Logically deleted children count here too.
					buf.append("            select @found = 1 where exists (select * from " + child + " where " + formatPC(fk, null, "@old", " = ", " and ") + ")\n");
					buf.append("            if @found = 1 begin\n");
					buf.append("                set @errors = 1\n");
					buf.append("                RAISERROR('Cannot delete/change " + 
						formatP(fk, "", "", ", ") + " in " + table + "; link: " +
						formatPC(fk, null, table + ".", "=" + child + ".", ", ") + "', 16, 1 " +
					")\n");
					buf.append("                continue\n");
					buf.append("            end\n");
				}
				buf.append("        end\n");
			}			
			buf.append("        fetch next from del_cursor into " + formatK(def, "@old", "", ", ") + "\n");
			buf.append("    end\n");
			buf.append("    close del_cursor\n");
			buf.append("end\n");
		}
		
		// One failed row rolls back the whole statement's transaction.
		buf.append("if @errors != 0 begin\n");
		buf.append("    rollback transaction\n");
		buf.append("end\n");
		buf.append("end\n");
		
		DDLState trig = new DDLState();
		trig.setTable(def.getName());
		trig.setName(trigger);
		trig.setAdder(buf.toString());
		trig.setDropper("drop trigger " + trigger);
		trig.setOrder(DDLState.ORDER_TRIGGER);
		// Appended after the trigger text when it is written to a file.
		trig.setFileTrailer("\n/\n");
		
		list.add(trig);
	}
						
	/**
	 * Keys are grouped so that each joins the first existing group that shares its parent fields,
	 * or starts a new one. Group order follows first appearance. Every key lands in exactly one
	 * group.
	 */
	ArrayList sortedForeignKeyLists(ArrayList fkChildrenList) {
		ArrayList fkLists = new ArrayList();
		for (int i = 0; i < fkChildrenList.size(); i++) {
			PKDefinition.ForeignKey f = (PKDefinition.ForeignKey)fkChildrenList.get(i);
			boolean newParentField = true;
			for (int j = 0; j < fkLists.size() && newParentField; j++) {
				PKDefinition.ForeignKeyList fkl = (PKDefinition.ForeignKeyList) fkLists.get(j);
				if (fkl.size() > 0 && fkl.sharesParentFields(f)) {
					fkl.add(f);
					newParentField = false;
				}
			}
			if (newParentField) {
				PKDefinition.ForeignKeyList newFkl = new PKDefinition.ForeignKeyList();
				newFkl.add(f);
				fkLists.add(newFkl);
			}
		}
		return fkLists;
	}
	
	/**
	 * This is true if any key in the group propagates deletion. The propagation block is then
	 * emitted, and it updates only those keys' children.
	 */
	boolean propagateDelete(PKDefinition.ForeignKeyList fkList) {
		for (Iterator keys = fkList.getList().iterator(); keys.hasNext();) {
			PKDefinition.ForeignKey fk = (PKDefinition.ForeignKey)keys.next();
			if (fk.getPropogateDeletion()) {
				return true;
			}
		}
		return false;
	}
		
	protected String cleanup(PKDefinition def) throws PKRepositoryException {
		return null;
	}

	/**
		Create a sequence to ensure unique values for the sequence id in a particular table.
		This inserts a row for the table into the sequence table.

		@param def A PKDefinition that belongs to the table whose unique ID sequence is
			being created.

		@return String The SQL needed to create the sequence.

		@exception SQLException If a problem is encountered during JDBC operations.
		@exception PKRepositoryException Wrap a non-SQL exception.
	*/
	protected String createSequence(Transaction trans, PKDefinition def) throws SQLException, PKRepositoryException {
		// The row starts at 0, so the first UID returned by getUid is 1.
		String seqSQL = "INSERT INTO " + getSequenceTableName() + " (TABLE_NAME, VALUE) " +
		" VALUES ( '" + def.getSequenceName() + "' , 0 ) ";
		try {
			if (trans != null) {
				trans.getStatement().executeUpdate(seqSQL);
			}
		} catch(SQLException ex) {
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("createSequence", def.toString(), seqSQL, ex), ex);
		}
		return seqSQL;
	}

	/**
		Drop the sequence for the sequence id in a particular table.
		This deletes the row of the table from the sequence table.

		@param def A PKDefinition that belongs to the table whose unique ID sequence is
			being dropped.

		@return String The SQL needed to drop the sequence.

		@exception SQLException If a problem is encountered during JDBC operations.
		@exception PKRepositoryException Wrap a non-SQL exception.
	  */
	protected String dropSequence(Transaction trans, PKDefinition def, StringBuffer err) throws SQLException, PKRepositoryException {
		String dropSeq = "DELETE FROM " + getSequenceTableName() + " WHERE TABLE_NAME = " + "'" + 
		def.getSequenceName() + "' ";

		try {
			if(trans != null)
				trans.getStatement().executeUpdate(dropSeq);
		} catch(SQLException ex) {
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("createSequenceTable", def.toString(), dropSeq, ex), ex);
		}
		return dropSeq;
	}

	private String createSequenceTable(Transaction trans) throws SQLException, PKRepositoryException {
		String seqTable = "create table " + getSequenceTableName() + 
		" ( TABLE_NAME varchar(100) , VALUE INTEGER )" ;
		// The unique index on TABLE_NAME makes a second createSequence for the same sequence name
		// fail. That failure is wrapped in a PKRepositoryException.
		String seqIndex = "CREATE UNIQUE CLUSTERED \n INDEX [i_sequences] ON [" + 
		getSequenceTableName() +"] ([TABLE_NAME])\n" +
		"WITH\n" + 
		"FILLFACTOR=1\n"+
		"ON [PRIMARY]";

		// The UPDATE and the SELECT run inside one explicit transaction. The row lock taken by the
		// increment is held until COMMIT, so the SELECT returns the value this call produced.
		String seq_sp = "CREATE PROCEDURE [SP_" + getSequenceTableName() + "]\n "+ 
		"   @table_name VARCHAR(255) \n" +
		"AS \n" +
		"BEGIN\n" +
		"BEGIN TRAN\n" +
		"UPDATE " + getSequenceTableName() + 
		" SET VALUE = VALUE + 1 WHERE TABLE_NAME = @table_name\n" +
		"SELECT VALUE FROM " + getSequenceTableName() + " WHERE TABLE_NAME = @table_name \n" +
		"COMMIT TRAN \n" +
		"return (0)\n" +
		"END\n";
		try {
			if(trans != null) {
				trans.getStatement().executeUpdate(seqTable);
				trans.getStatement().executeUpdate(seqIndex);
				trans.getStatement().executeUpdate(seq_sp);
			}
		} catch(SQLException ex) {
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("createSequenceTable", "createSequenceTable ", seqTable, ex), ex);
		}
		// Each statement is followed by "\nGO" and a newline so it runs as its own batch in a
		// script. SQL Server requires CREATE PROCEDURE to be the first statement in its batch.
		return seqTable + this.getDDLSeparator() + this.getDDLTerminator() + seqIndex + this.getDDLSeparator() + this.getDDLTerminator() + seq_sp + this.getDDLSeparator() + this.getDDLTerminator();
	}

	/**
	 * With a null transaction no query runs and false is returned.
	 */
	private boolean checkSequenceTableExistance(Transaction trans, PKDefinition def) throws SQLException, PKRepositoryException {
		boolean ret=false;
		// The double quotes here act as string delimiters only while quoted_identifier is off for
		// the session.
		String seqTableExist = "SELECT name from sysobjects WHERE name = \"" + 
										getSequenceTableName() + "\" and type = \"U\" ";
		try {
			if(trans != null) {
					ResultSet rs = trans.getStatement().executeQuery(
						seqTableExist
					);
					if(rs.next()) {
						ret=true;
					} else {
						ret=false;
					}
			}
		} catch(SQLException ex) {
			throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("checkSequenceTableExistance", def.toString(), seqTableExist, ex), ex);
		}
		return ret;
	}

   /** When building a DDL file, what string should be used to terminate each
		 SQL statement?
	  *
	  * @return String The terminating text for the syntax of the target database
	  */
	public String getDDLTerminator() {
      return "\n";
	}


   /**
		Get a string to prefix a state for a given pass.  This string should be prepended to
		the beginning of each pass.

		@param scriptonly If true, this is a scripting operation,
			otherwise it's direct DDL to the target APS DBMS.

		@return String The prefix for the pass of the given type.
	*/
	protected String getDDLPrefix(boolean scriptonly) {
		// GO is emitted only in scripts, where it separates batches; direct execution needs no
		// prefix.
		return scriptonly ? "GO\n" : "";
	}

   /**
		The SQL "command" to empty a blob.
		@return The SQL "command" to empty a blob.
	  */
   protected String getEmptyBlob() {
		return null;
	}

   /**
		Get any additional vendor-specific tables that must be created in this
		database.  This includes sequence tables, pl/sql structures, etc.  This
		method gets the Vendor specific table creation and data value insertion information.

		@param trans The transaction holding the database connection.

		@return String Buffer containing applicable SQL for creating
		required database objects that are not handled by any other
		schema creation modules.

	   @exception SQLException  A checked SQL exception.
		@exception PKRepositoryException  A non-SQL checked exception.
	  */
	public String createSpecialTables(Transaction trans) throws SQLException, PKRepositoryException {
		// quoted_identifier is turned off before the sequence objects. With it off, double-quoted
		// text is a string literal, which checkSequenceTableExistance relies on.
		return "set quoted_identifier off" + "\n" +
		"go\n" + createSequenceTable(trans)+"\n" +
		Database.getInstance().getDDLTerminator() + "\n";
	}

   /**
		Generate a series of SQL statement(s) to alter columns of an
		existing table.

		@param trans  The transaction holding the database connection.
		@param def PKDefinition  A database-less APS table
		  definition.

		@param fields The list of fields whose columns are altered.

		@return String Buffer containing the SQL statement(s)
			needed to alter all specified fields of an existing
			table.  A newline character (\n)
			should be applied to each statement, as this column
			delimiting capability is used by the Schema compiler.

		@exception SQLException  A checked SQL exception.
		@exception  PKRepositoryException A non-SQL checked exception.
		@see Database#modifyColumns(Transaction, PKDefinition, ArrayList)
	*/
	protected String modifyColumns(Transaction trans, PKDefinition def, ArrayList fields) throws SQLException, PKRepositoryException {
		String result = "";
		for (Iterator iter = fields.iterator(); iter.hasNext(); ) {

			PKFieldDefinition f = (PKFieldDefinition) iter.next();
			// Each column is altered in its own statement. With a transaction, each is executed at
			// once, before the next is built.
			String sql="alter table " + def.getName() + " alter column " + f.columnDdl();
			if (trans != null) {
				trans.getStatement().executeUpdate(sql);
			}
			result += sql + ";\n";
		}
		return result;
	}

   /**
	 * Establish column level constraints
	 *
	 * For NOT NULL and UNIQUE fields, a constraint is created.
	 */
	public void addConstraints(Transaction trans, ArrayList list, PKDefinition def, PKFieldDefinition fieldDef) {
		// A field that is neither not-null nor unique adds nothing. Unique states use order 41,
		// not-null 42, and the table check constraint 43.
		if(!fieldDef.isNotNull() && !fieldDef.isUnique()) {
			return;
		}

		String raw = fieldDef.getShortIdentifier(def);
		if (fieldDef.isNotNull()) {
			/*
			 * NOT NULL constraint
			 */
			String name = "NN" + raw;
			String adder=
			"ALTER TABLE " + def.getName() + " ADD CONSTRAINT " + name + " CHECK ( " +
			fieldDef.getName() + " IS NOT NULL)";
			String dropper= "ALTER TABLE " + def.getName() + " DROP CONSTRAINT " + name;
			DDLState ddl = new DDLState();
			ddl.setTable(def.getName());
			ddl.setName(name);
			ddl.setAdder(adder);
			ddl.setDropper(dropper);
			ddl.setOrder(DDLState.ORDER_NN_CONSTRAINT);
			list.add(ddl);
		}
		if (fieldDef.isUnique()) {
			/*
			 * UNIQUE constraint
			 */
			String name = "U" + raw;
			String adder=
			"ALTER TABLE " + def.getName() + " ADD CONSTRAINT " + name + " UNIQUE (" +
			fieldDef.getName() + ")";
			String dropper= "ALTER TABLE " + def.getName() + " DROP CONSTRAINT " + name;
			DDLState ddl = new DDLState();
			ddl.setTable(def.getName());
			ddl.setName(name);
			ddl.setAdder(adder);
			ddl.setDropper(dropper);
			ddl.setOrder(DDLState.ORDER_UN_CONSTRAINT);
			list.add(ddl);
		}
	}

   /**
		This method checks for obvious problems with update DDL commands
		that should be suppressed.  Other more complicated compatibility
		issues will have to be handled by the schema compiler.

		@param pfd The field in question.
		@return Is the field ok?
	*/
	protected boolean isDatabaseCompatible(PKFieldDefinition pfd) {
		// every field is assumed to be compatible
		return true;
	}

   /**
		Establish constraints for a DDL Definition.  For sql server,
		this method adds the field level constraints, the table
		level UNIQUE compound constraints and the table's check constraint.

		@param trans  The transaction holding the database connection.
		@param def  A database-less APS table definition.
		@param list The list to append state to.
	*/

	public void addConstraints(Transaction trans, PKDefinition def, ArrayList list) throws PKRepositoryException, SQLException {
		ArrayList fields = def.getFields();
		for(int i=0; i < fields.size(); i++) {
			PKFieldDefinition f = (PKFieldDefinition)fields.get(i);
			f.addConstraints(trans, list, def);
		}

		/*
		 * Add unique and Check constraints
		*/
		ArrayList uniqueConstraints = def.getUniqueConstraints();
		for (int i = 0; i < uniqueConstraints.size(); i++) {
			PKDefinition.UniqueConstraint uc = (PKDefinition.UniqueConstraint) def.getUniqueConstraints().get(i);
			// The name includes the constraint's position in the list, so reordering unique
			// constraints renames them. For example, the second constraint on short identifier X
			// is U1_X.
			String name = "U" + i + "_" + def.getShortIdentifier();
			String adder= "ALTER TABLE "
			+ def.getName() + " ADD CONSTRAINT " + name + " UNIQUE (";
			for (int j = 0; j < uc.getFieldList().size(); j++) {
				PKFieldDefinition f = (PKFieldDefinition) uc.getFieldList().get(j);

				if (j > 0) {
					adder
					+=                ", ";
				}
				adder
				+=                f.getName();
			}
			adder
			+=            ")";
			String dropper=
			"ALTER TABLE " + def.getName() + " DROP CONSTRAINT " + name;
			DDLState ddl = new DDLState();
			ddl.setTable(def.getName());
			ddl.setName(name);
			ddl.setAdder(adder);
			ddl.setDropper(dropper);
			ddl.setOrder(DDLState.ORDER_UN_CONSTRAINT);
			list.add(ddl);
		}
		if (def.getCheckConstraint() != null) {
			String name = "CC_" + def.getShortIdentifier();
			String adder= "ALTER TABLE "
			+ def.getName() + " ADD CONSTRAINT " + name + " CHECK (" + def.getCheckConstraint() + ")";
			String dropper=
			"ALTER TABLE " + def.getName() + " DROP CONSTRAINT " + name;
			DDLState ddl = new DDLState();
			ddl.setTable(def.getName());
			ddl.setName(name);
			ddl.setAdder(adder);
			ddl.setDropper(dropper);
			ddl.setOrder(DDLState.ORDER_CC_CONSTRAINT);
			list.add(ddl);
		}
	}

	/**
	 * The caller's transaction is not used. Each UID is taken on a pooled transaction of its own
	 * and committed at once. A UID handed out therefore stays consumed even if the caller's
	 * transaction later rolls back. The stored procedure increments before it reads, so a sequence
	 * row created by createSequence with VALUE 0 yields 1, then 2, and so on.
	 */
	protected long getUid(Transaction ignored, PKDefinition definition) throws PKRepositoryException {
		Transaction trans = null;
		ResultSet rs = null;
		try {
			trans = transPoolForUids.getTransaction();
			// The procedure name is SP_ followed by the prefixed sequence table name. For example,
			// prefix "PK_" gives exec SP_PK_SEQUENCES followed by the sequence name.
			String sql = "exec SP_"+ getSequenceTableName() +" " + definition.getSequenceName();

			rs = trans.getStatement().executeQuery(sql);
			rs.next();
			long repId = rs.getLong(1);

			trans.commit();
			trans.end();
			// Clearing trans after commit and end keeps the finally block from aborting a
			// transaction that has already committed. An SQLException before this point leaves
			// trans set, so finally aborts it.
			trans=null;
			return repId;
		} catch(SQLException ex) { 
			throw new PKRepositoryException("DatabaseSQLServer.getUid", ex);
		} finally {
			if (trans != null) {
				trans.abort();
			}
			PKRecord.cleanup(rs);			
		}	
	}
	
	/* (non-Javadoc)
	 * @see com.peltero.repository.Database#retrieveUniqueId(com.peltero.repository.Transaction, com.peltero.repository.PKDefinition)
	 */
	protected long retrieveUniqueId(Transaction trans, PKDefinition definition) throws PKRepositoryException {
		return getUid(trans, definition);
	}


	/* (non-Javadoc)
	 * @see com.peltero.repository.Database#additionalColumnDdl(com.peltero.repository.PKFieldDefinition, java.lang.String)
	 */
	protected String additionalColumnDdl(PKFieldDefinition pfd, String colDDL) {
		// Auto-number columns get IDENTITY, so the server assigns their values on insert.
		if(pfd.isAutoNumber())
			colDDL+= " IDENTITY ";
		return colDDL;
	}

	/**
		sizeColumnDdl()

		print out a column size on this DBMS.

		@param pfd
		@return String
	*/

	protected String sizeColumnDdl(PKFieldDefinition pfd){
		// A size is appended only when it is non-zero and the field is not a VARCHAR over 2000.
		// For example, VARCHAR 50 gives "(50)", VARCHAR 3000 gives "" (the type becomes TEXT), and
		// size 0 gives "".
		if(pfd.getSize() != 0 && !(pfd.getType() == Types.VARCHAR && pfd.getSize() > MAX_VARCHAR_SIZE)) {
			return                 "("
				+                 pfd.getSize()
				+ ")";
		} else {
			return                 "";
		}
	}

	/**
		getTypeName()

		Generic method returns a string representation of the type.
		i.e. Integer

		@param fieldDef  The {@link PKFieldDefinition} containing
			the type we are querying.

		@return The printable type.
	*/

	public String getTypeName(PKFieldDefinition fieldDef){
		String typeName = null;

		switch (fieldDef.getType()) {
			case Types.BIT:
				typeName="Boolean";
				break;
			case Types.LONGVARBINARY:
				typeName="byte[]";
				break;
			case Types.INTEGER:
				typeName="Long";
				break;
			case Types.SMALLINT:
				typeName="Integer";
				break;
			case Types.DOUBLE:
				typeName="Double";
				break;
			case Types.VARCHAR:
				typeName="String";
				break;
			case Types.TIMESTAMP:
				typeName="Date";
				break;
			case Types.BLOB:
				typeName="byte[]";
				break;
			case Types.CLOB:
				typeName="CLOB";
				break;
			default:
				typeName = "UNKNOWN [" + fieldDef.getType() + "]";

		}
		return typeName;
	}

	/**
		getTypeSQL()

		Generic method returns the SQL type of a field.
		i.e. INTEGER

		@param fieldDef  The {@link PKFieldDefinition} containing
			the type we are querying.

		@return The SQL type.
	*/
	public String getTypeSQL(PKFieldDefinition fieldDef) throws PKRepositoryException{
		String typeName = null;

		switch (fieldDef.getType()) {
			case Types.BIT:
			typeName="INTEGER";
			break;
			case Types.LONGVARBINARY:
				typeName="image";
				break;
			case Types.INTEGER:
				typeName="DECIMAL";
				break;
			case Types.SMALLINT:
				typeName="INTEGER";
				break;
			case Types.DOUBLE:
				typeName="FLOAT";
				break;
			case Types.VARCHAR:
				// The boundary is strict: size 2000 stays VARCHAR(2000), and 2001 becomes TEXT.
				if (fieldDef.getSize() > MAX_VARCHAR_SIZE) {
					typeName="TEXT";
				} else {
					typeName="VARCHAR";
				}
				break;
			case Types.TIMESTAMP:
				typeName="datetime";
				break;
			case Types.BLOB:
				typeName="image";
				break;
			case Types.CLOB:
				typeName="CLOB";
				break;
			default:
				throw new PKRepositoryException("unknown field type " + fieldDef.getType());

		}
		return typeName;
	}

	private boolean hasAutoNumberField(PKDefinition definition) throws PKRepositoryException {
		ArrayList fields = definition.getFields();
		for (Iterator iter = fields.iterator(); iter.hasNext(); ) {
			PKFieldDefinition fieldDef = (PKFieldDefinition)iter.next();
			if (fieldDef.isAutoNumber()) {
				return true;
			}
		}
		return false;
	}
	
	/**
		getCurrentSysdate()

		Get the current sysdate according to the database

		@param trans  The Transaction holding the database connection.
		@return PKTimestamp.
		@exception PKRepositoryException

	*/
	public PKTimestamp getCurrentSysdate(Transaction trans) throws PKRepositoryException {
		String sql = "select getdate() ";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Unlike refreshTimestampField, no calendar is passed when reading this value.
		synchronized(trans) {
			try {
				pstmt = trans.getPreparedStatement(sql);
				rs = pstmt.executeQuery();
				rs.next();
				PKTimestamp ts = new PKTimestamp(rs.getTimestamp(1).getTime());
				return ts;
			} catch(SQLException ex) {
				throw new PKRepositoryException("DatabaseSQLServer.getCurrentSysdate", ex);
			} finally {
				PKRecord.cleanup(rs);			
			}
		}
	}

	/**
		equalsTableField()

		@param self The property field definition.
		@param pf The table's field definition.

		@return A boolean indicating whether or not the database object
		equals the PDO object.
	  */
	public boolean equalsTableField(PKFieldDefinition self, PKFieldDefinition pf) {
		boolean ret=false;

		if(pf==null) { return false; }

		if(self.getName().equalsIgnoreCase(pf.getName())) { // do name comparison first
			switch (self.getType()) {
				case Types.BIT:
				case Types.INTEGER:
				case Types.SMALLINT:
					// All integral definition types accept any of the numeric column types listed,
					// since they are created as INTEGER or DECIMAL.
					ret = (pf.getType() == Types.DOUBLE
										|| pf.getType() == Types.INTEGER
										|| pf.getType() == Types.NUMERIC
										|| pf.getType() == Types.SMALLINT
										|| pf.getType() == Types.DECIMAL);
					break;
				case Types.LONGVARBINARY:
					ret = pf.getType() == Types.LONGVARBINARY;
					break;
				case Types.DOUBLE:
					ret = (pf.getType() == Types.FLOAT);
					break;
				case Types.VARCHAR:
					ret = (pf.getType() == Types.VARCHAR);
					// A VARCHAR definition may match a LONGVARCHAR column only when either side is
					// over 2000, the range created as TEXT.
					if (!ret && (self.getSize() > MAX_VARCHAR_SIZE || pf.getSize() > MAX_VARCHAR_SIZE))
						ret = pf.getType() == Types.LONGVARCHAR;
					break;
				case Types.TIMESTAMP:
					ret = (pf.getType() == Types.TIMESTAMP);
					break;
				case Types.BLOB:
					ret = (pf.getType() == Types.LONGVARBINARY);
					break;
				case Types.CLOB:
					ret = pf.getType() == Types.CLOB;
					break;
				default:
					ret = false;

			}
		}
		// The size check applies only when the column is VARCHAR. The column may be larger. For
		// example, def 50 with column 100 matches, but def 100 with column 50 does not.
		if (ret) {
			// allow that the db column is bigger than the def
			if (pf.getType() == Types.VARCHAR) {
				ret = self.getSize() <= pf.getSize();
			}
		}
		return ret;
	}

	/**
		getBatchPrefix()

		This is used for certain pre-flight SQL Script syntax like
		'GO BEGIN' in the case of microsoft.

		@return String
	*/
	public String getBatchPrefix(){
		return "";
	}

	/**
		No type of quoted identifiers.

		@return boolean
	*/
	public boolean isQueryQuoteSupported() {
		return false;
	}

	/**
	   getBatchSuffix()

	   This is used for certain post-flight SQL Script syntax like 'GO' in
		the case of microsoft.

		@return String The SQL Server batch suffix.
   */
	
	public String getBatchSuffix(boolean scriptonly) {
		// Scripts end each batch with "\nGO"; direct execution gets only a newline.
		return scriptonly ? getDDLSeparator() : "\n";
   }
	
   /**
		Force the Microsoft SQL server compiler to initiate a batch job.
		@return String the batch job string.
		@see DatabaseSQLServer#getBatchSuffix(boolean)
  */
	
	public String getDDLSeparator() {
		return              "\nGO";
	}

	/**
	   Returns the SQL Server SELECT lock hint.

		@return String The lock hint.
	*/
	public String getSelectLockHint() {
		// NOLOCK lets selects read without taking shared locks, so they may see uncommitted rows.
		return " WITH (NOLOCK) ";
	}

   /**
	 Returns the SQL Server UPDATE lock hint.

    @return String The lock hint.
    */
	public String getUpdateLockHint() {
		return              " WITH (ROWLOCK) ";
	}

	/**
		getTableSpace()

		get the table space to place the table in.

		@return              The right table space.
	*/
	protected String getTableSpace(PKDefinition pd){
		return "";
	}

	/**
		getIndexTableSpace()

		get the table space to place the index in.

		@return              The right table space for an index.
	  */
	protected String getIndexTableSpace(PKDefinition pd){

		return "";
	}

	protected String usingIndex(PKDefinition pd){
		return "";
	}

	/**
		getSequenceTableName()

		Supports Database prefix.

		@return String
	  */
	private String getSequenceTableName(){
		// The configured prefix is prepended, so every table, index and procedure name built from
		// this carries it.
		return Configuration.DatabasePrefix.getValue() + DatabaseSQLServer.SEQUENCES_TABLE;
	}

	/**
		Test if the specific PDO can have non-object private keys.  This is required
		for PDOs that have multi-field primary keys.

		@return boolean
	*/
	protected boolean useSlowDeleteMatches(){
		return false;
	}

	// ======================================================================
	// ================ UTILITY METHODS =====================================
	// ======================================================================


	/**
		See Database.insertPreamble.

	   <p>Turns quoted identifiers off for the script.
	  */
	public void insertPreamble(StringBuffer out) throws IOException {
		// Inserted at offset 0 so it precedes every statement in the script.
		out.insert(0, "set quoted_identifier OFF;\nGO\n");
	}

	/**
		Get a string to preface an attempt to update state.  For example:
		<ul><li><b>Oracle:</b><verbatim>if error_code != 0 then return false; end if;</verbatim></li>
		<li><b>SQL Server:</b><verbatim>if @@ERROR = 0 begin\n</verbatim></li>
		</ul>

		@return String The prefix.
	*/

	String getUpdateSchemaPrefix(){
		// @@ERROR reflects only the statement run immediately before this check.
		return "if @@ERROR = 0 begin\n";
	}

	/**
		Get a suffix to append to a state stream for an update attempt.  The
		method should be implemented to emit any code that must be appended after
		a modification, like `end if;` for Oracle or `end` for SQL Server.

	*/
	String getUpdateSchemaSuffix(){
		return "end\n";
	}

	/**
		Construct a Drop Index statement for this Database type.

		@param def The table definition
		@param indexName  The index name

		@return String The index dropper string.

		SQL Server:<verbatim>DROP INDEX {def.name}.{indexName}</verbatim>
	*/
	protected String getIndexDropper(PKDefinition def, String indexName){
		// For example, def ORDERS and index I_X give DROP INDEX ORDERS.I_X.
		return "DROP INDEX " + def.getName() + "." + indexName;
	}

	/**
		Provide an opportunity for an implementation to fixup the recorded DDL if
		it is broken for some reason.

		@param ddl The recorded DDL.

		@param adder Are we introspecting an adder or dropper?

		@param s The DDLState execution string.

		@param forScript Is this for a SQL/DDL script?

		@return The fixed up string.
	  */
	String fixupDDL(DDLState ddl, boolean adder, String s, boolean forScript) throws PKRepositoryException {
		String name = ddl.getName().toUpperCase();
		// Names are upper-cased and the statement is upper-cased for the search, so the match
		// ignores case. A rebuilt dropper uses the upper-case name.
		if(!adder && (name.startsWith("NN_") || name.startsWith("U_")) && s.toUpperCase().indexOf(name) < 0) {
			/*
				The recorded dropper doesn't mention the constraint name, so
				rebuild the statement to drop the named constraint.
			*/
			s = "ALTER TABLE "
				+ ddl.getTable() + " DROP CONSTRAINT " + name + " -- fixed up";
		} else if(!adder && name.startsWith("I_") && s.indexOf('.') < 0) {
			// SQL Server's DROP INDEX takes table.index. A recorded index dropper with no '.' is
			// rebuilt in that form.
			s="DROP INDEX " + ddl.getTable() + "." +
										name + " -- fixed up";
		}
		// Every pair of single quotes becomes one double quote. For example, x = ''a'' becomes x =
		// "a". This runs for adders and droppers alike, after any rebuild above.
		s = PKUtils.replaceSubstring(s, "''", "\"");

		return s;
	}

	protected boolean supportsAutoNumber() {
		return true;
	}

	/**
	 * The pool is static, so every instance shares it for getUid. The products here are 60,000,
	 * 1,000 and 14,400,000.
	 */
	static private TransactionPool transPoolForUids = TransactionPool.newInstance(3, 60* 1000, 1000, 4*60*60* 1000);
}
