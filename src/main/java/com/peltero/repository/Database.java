/*
 * Provides one database-specific dialect, chosen from configuration, that builds DDL for tables
 * described by PKDefinition and can also run it. The shared logic here compares a live table with
 * its definition, emits drop, add and modify column statements, and creates or drops support
 * objects (primary key, indexes, constraints, triggers) kept as DDLState entries. Subclasses
 * supply the vendor SQL through the abstract hooks. Most DDL methods take a Transaction that may
 * be null: with null they only return script text, otherwise they also execute it. verify reaches
 * alterTable in script-only mode, so any pending change counts as a difference.
 */
package com.peltero.repository;

import com.peltero.central.Log;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public abstract class Database implements Cloneable {
    
    public static final String ORACLE = "Oracle";
    public static final String SQLSERVER = "MSSQLServer";

    /**
     * Holds the dialect built by the first getInstance call; later calls return this object.
     */
    private static Database instance = null;

    Database() {
    }

    /**
     * The configured type is matched case-insensitively against three names, so "oracle" and
     * "ORACLE" both pick the Oracle dialect. Any other value, including null, throws on every call
     * because instance stays null.
     */
    public static Database getInstance() {
	if (instance == null) {
	    String type = Configuration.DatabaseType.getValue();
	    if (ORACLE.equalsIgnoreCase(type))
		instance = new DatabaseOracle();
	    else if (SQLSERVER.equalsIgnoreCase(type))
		instance = new DatabaseSQLServer();
	    else if ("H2".equalsIgnoreCase(type))
		instance = new DatabaseH2();
	    else
		throw new IllegalArgumentException("Do not know how to interact with the specified database: " + type);
	}
	return instance;
    }

    /**
     * Compares the live table read from the database with def and returns the script that would
     * align them. With scriptOnly the column helpers get a null transaction and only build text,
     * but read, modifyDDL and verifySequences still use inTrans to inspect the current state.
     */
    protected String alterTable(Transaction inTrans, PKDefinition def, boolean scriptOnly) throws SQLException, PKRepositoryException {
	PKDefinition oldDef = read(inTrans, def);
	Transaction trans = inTrans;
	if(scriptOnly){
	    trans = null;
	}
	// The field lists are cloned because the matching loop removes entries, and the definitions'
	// own lists must stay intact.
	ArrayList oldFields = (ArrayList) oldDef.getFields().clone();
	ArrayList nuFields = (ArrayList) def.getFields().clone();
	ArrayList modFields = new ArrayList();
	// Names are matched case-insensitively and each match is removed from both lists. What remains
	// in oldFields is dropped and what remains in nuFields is added. Example: old A, B, C and new
	// B, C2, D, where C2 is named C with another type: B matches unchanged, C goes to modFields, A
	// is dropped and D is added.
	for (Iterator oldIter = oldFields.iterator(); oldIter.hasNext();) {
	    PKFieldDefinition oldField = (PKFieldDefinition) oldIter.next();
	    for (Iterator newIter = nuFields.iterator(); newIter.hasNext();) {
		PKFieldDefinition nuField = (PKFieldDefinition) newIter.next();
		if (oldField.getName().equalsIgnoreCase(nuField.getName())) {
		    oldIter.remove();
		    newIter.remove();
		    if (!nuField.equalsTableField(oldField)) {
			// columns with different types will be modified
			modFields.add(nuField);
		    }
		    // Stops at the first name match so that one old column pairs with at most one new
		    // column.
		    break;
		}
	    }
	}
	String sql = "";
	StringBuffer addDDL = new StringBuffer();
	StringBuffer dropDDL = new StringBuffer();
	ArrayList adds = new ArrayList();
	ArrayList drops = new ArrayList();
	modifyDDL(inTrans, def, addDDL, dropDDL, adds, drops, scriptOnly);

	// Dropped support objects are executed and their state rows removed before any column change.
	// New ones are created after the column changes, so they see the final set of columns.
	if (!scriptOnly && inTrans != null) {
	    // clean up ddlstate rows for the drops
	    for (int i = 0; i < drops.size(); i++) {
		DDLState ddl = (DDLState) drops.get(i);
		inTrans.getStatement().executeUpdate(ddl.getDropper());
		ddl.remove(inTrans);
	    }
	}
	// The script keeps the same order as the execution: support-object drops, column drops, column
	// adds, column modifications, support-object adds, then a sequence if one is missing.
	sql += dropDDL.toString();
	sql += dropColumns(trans, def, oldFields);
	sql += addColumns(trans, def, nuFields);
	sql += modifyColumns(trans, def, modFields);

	if (!scriptOnly && inTrans != null) {
	    // persist ddlstate rows for the add
	    for (int i = 0; i < adds.size(); i++) {
		DDLState ddl = (DDLState) adds.get(i);
		inTrans.getStatement().executeUpdate(ddl.getAdder());
		ddl.persist(inTrans);
	    }
	}
	sql += addDDL.toString();
	// verify sequences
	StringBuffer result = new StringBuffer();
	// A failed sequence check appends createSequence's text followed by ";\n". The transaction
	// given to createSequence is null in script-only mode.
	if (!verifySequences(inTrans, def, result)) {
	    sql += createSequence(trans, def);
	    sql += ";\n";
	}
	return sql;
    }

    /**
     * Fills addArray and dropArray with the support objects to create and remove, and writes their
     * imploded DDL into adds and drops. If DDLState.initialize throws, checkTable is skipped, and
     * the lists are imploded as the caller passed them.
     */
    protected String modifyDDL(Transaction trans, PKDefinition def, StringBuffer adds, StringBuffer drops, ArrayList addArray, ArrayList dropArray, boolean scriptOnly)
	    throws SQLException, PKRepositoryException {
	String modifyScript = "";
	boolean noDDLTable = true;
	// initialize ddlstate table
	try {
	    DDLState.initialize(trans);
	    noDDLTable = false;
	} catch (Exception e) {
	} // ok if it is already there

	// get existing support schema items, and collect names of ones
	// that must be dropped because they do not match
	if (false == noDDLTable && true == DDLState.checkTable(trans, def, addArray, dropArray)) {
	    return modifyScript;
	}

	// drop statements before adds
	drops.append(DDLState.implode(dropArray, false, def.getUpdateSchemaState(), scriptOnly));
	adds.append(DDLState.implode(addArray, true, def.getUpdateSchemaState(), scriptOnly));
	modifyScript += drops;
	modifyScript += adds;
	return modifyScript;
    }

    /**
     * Puts sep between items and once more after the last. Example: ["a","b"] with ";\n" gives
     * "a;\nb;\n", and an empty list gives just sep. The separator is added only once the buffer is
     * non-empty, so leading items whose text is empty add none.
     */
    protected String implode(ArrayList list, String sep) {
	StringBuffer buf = new StringBuffer();
	for (Iterator iter = list.iterator(); iter.hasNext();) {
	    if (buf.length() > 0) {
		buf.append(sep);
	    }
	    buf.append(iter.next().toString());
	}
	return buf.append(sep).toString();
    }

    protected String createSupportSchema(Transaction trans, PKDefinition def) throws SQLException, PKRepositoryException {
	return createSupportSchema(trans, def, SS_ALL);
    }

    /**
     * ssMask selects which groups of support objects are built, tested bit by bit against the SS_
     * flags. The collected items are sorted before the script is rendered and executed.
     */
    protected String createSupportSchema(Transaction trans, PKDefinition def, int ssMask) throws SQLException, PKRepositoryException {
	ArrayList list = new ArrayList();
	if ((ssMask & SS_PRIMARY_KEY) != 0)
	    addPrimaryKey(trans, def, list);
	if ((ssMask & SS_INDEXES) != 0)
	    addIndexes(trans, def, list);
	if ((ssMask & SS_CONSTRAINTS) != 0)
	    addConstraints(trans, def, list);
	if ((ssMask & SS_TRIGGERS) != 0)
	    addTriggers(trans, def, list);
	Collections.sort(list);
	String ddl = DDLState.implode(list, true, def.getUpdateSchemaState(), true /*script only*/);
	try {
	    // Each object is created and committed on its own. If a later one fails, the earlier ones
	    // remain in the database, and the failure is rethrown as a PKRepositoryException that
	    // carries the whole script. State rows are written only when the definition asks for
	    // schema state updates.
	    if (trans != null) {
		for (int i = 0; i < list.size(); i++) {
		    DDLState dd = (DDLState) list.get(i);

		    trans.getStatement().executeUpdate(dd.getAdder());
		    if (def.getUpdateSchemaState()) {
			dd.persist(trans);
		    }
		    trans.commit();
		}
	    }
	} catch (SQLException ex) {
	    throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("createTable", def.toString(), ddl, ex), ex);
	}
	return ddl;
    }

    /**
     * A PKRepositoryException from either step is swallowed, so the table drop is still tried when
     * dropping support objects failed, and the failed step adds nothing to the returned text. A
     * SQLException still propagates.
     */
    protected String drop(Transaction trans, PKDefinition def) throws SQLException, PKRepositoryException {
	String sql = "";
	try {
	    sql += dropSupportSchema(trans, def);
	} catch (PKRepositoryException e) {
	}
	try {
	    sql += dropTable(trans, def);
	} catch (PKRepositoryException e) {
	}
	return sql;
    }

    /**
     * Unlike createSupportSchema there is no mask: all four groups are collected and rendered as
     * drop statements.
     */
    protected String dropSupportSchema(Transaction trans, PKDefinition def) throws SQLException, PKRepositoryException {
	ArrayList list = new ArrayList();
	addPrimaryKey(trans, def, list);
	addIndexes(trans, def, list);
	addConstraints(trans, def, list);
	addTriggers(trans, def, list);
	String ddl = DDLState.implode(list, false, def.getUpdateSchemaState(), true /*script only*/);
	try {
	    if (trans != null) {
		// The whole drop script runs as a single statement. State rows are removed only after it
		// succeeds.
		trans.getStatement().executeUpdate(ddl);
		
		if (def.getUpdateSchemaState()) {
		    for (int i = 0; i < list.size(); i++) {
			DDLState dd = (DDLState) list.get(i);
			dd.remove(trans);
		    }
		}
	    }
	} catch (SQLException ex) {
	    throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("dropSupportSchema", def.toString(), ddl, ex), ex);
	}
	return ddl;
    }

    /**
     * Appends either a "Verified" line or a "DIFFERENCES FOUND" block with the collected details
     * to verify, and returns whether the table matched.
     */
    protected boolean verify(Transaction trans, PKDefinition def, StringBuffer verify) {
	String sql = null;
	boolean ret = true;
	PKDefinition rdef = null;
	StringBuffer tmp = new StringBuffer();
	try {
	    rdef = read(trans, def);
	} catch (PKRepositoryException e) {
	    // rdef is assigned only when read returns, so a failed read reaches this branch with rdef
	    // still null.
	    if (rdef != null) {
		tmp.append("\nMissing " + rdef.getName());
	    } else {
		tmp.append("\nCould not read def " + def);
	    }
	    ret = false;
	}
	if (ret) {
	    try {
		ret = def.equalsTable(rdef, tmp);
		// &= does not short-circuit, so the sequence and support-schema checks still run after an
		// earlier mismatch, and every difference is collected in tmp.
		ret &= verifySequences(trans, def, tmp);
		ret &= verifySupportSchema(trans, def, tmp);
	    } catch (Exception e) {
		tmp.append("\nProblem during comparison: " + e.toString());
		ret = false;
		System.out.println(Log.getCallStack(e));
	    }
	}
	if (ret)
	    verify.append("\nVerified " + def.getName());
	else {
	    verify.append("\nDIFFERENCES FOUND in " + def.getName() + "\n");
	    verify.append(Log.nativeLineSeparator("", tmp.toString()));
	}
	return ret;
    }

    /**
     * Rebuilds a definition from live column metadata: name, JDBC type and display size for each
     * column, in result-set order. No rows are read.
     */
    protected PKDefinition read(Transaction trans, PKDefinition def) throws PKRepositoryException {
	PKFieldDefinition pfd = null;
	PKDefinition pd = new PKDefinition();
	String sql = "select * from " + def.getName();

	// If the definition does not describe the InstanceLock table, add a where clause to the SELECT statement
	// Otherwise, don't
	if (!def.stripPrefix(def.getName()).equalsIgnoreCase("InstanceLock")) {
	    sql += " where SYNCREPOSITORYID = (select MIN(SYNCREPOSITORYID) from " + def.getName() + ")";
	}

	try {
	    ResultSet rs = trans.getStatement().executeQuery(sql);
	    ResultSetMetaData rsmd = rs.getMetaData();
	    pd.setName(def.getName());
	    // JDBC column indexes start at 1, hence the inclusive upper bound.
	    for (int i = 1; i <= rsmd.getColumnCount(); i++) {
		pfd = new PKFieldDefinition(rsmd.getColumnName(i));
		pfd.setType(rsmd.getColumnType(i));
		pfd.setSize(rsmd.getColumnDisplaySize(i));
		pd.addField(pfd);
	    }
	} catch (SQLException ex) {
	    throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("read", def.toString(), sql, ex), ex);
	}
	return pd;
    }

    // items are listed in the order primary key, indexes, constraints, triggers
    public ArrayList getAllDDL(Transaction trans, PKDefinition def, int ssMask) throws PKRepositoryException, SQLException {
	// Builds the same selection as createSupportSchema but leaves it unsorted and executes
	// nothing.
	ArrayList list = new ArrayList();
	if ((ssMask & SS_PRIMARY_KEY) != 0)
	    addPrimaryKey(trans, def, list);
	if ((ssMask & SS_INDEXES) != 0)
	    addIndexes(trans, def, list);
	if ((ssMask & SS_CONSTRAINTS) != 0)
	    addConstraints(trans, def, list);
	if ((ssMask & SS_TRIGGERS) != 0)
	    addTriggers(trans, def, list);
	return list;
    }

    void addPrimaryKey(Transaction trans, PKDefinition def, ArrayList list) throws PKRepositoryException, SQLException {
	// A definition without a primary key contributes nothing.
	if (def.getPrimaryKey() != null) {
	    def.getPrimaryKey().addPrimaryKey(trans, list, def);
	}
    }

    void addIndexes(Transaction trans, PKDefinition def, ArrayList list) throws PKRepositoryException, SQLException {
	// add indexes for the individual fields
	ArrayList fields = def.getFields();
	for (int i = 0; i < fields.size(); i++) {
	    PKFieldDefinition f = (PKFieldDefinition) fields.get(i);
	    f.addIndexes(trans, list, def);
	}
	// add the indexes for the composite indexes
	Iterator iter = def.getCompoundIndexes().iterator();
	while (iter.hasNext()) {
	    PKDefinition.CompoundIndex entry = (PKDefinition.CompoundIndex) iter.next();
	    // Example: table ORDERS with compound index BYDATE gives the name I_ORDERS_BYDATE.
	    String name = "I" + getShortIdentifier(def.getName(), entry.getName());
	    PKFieldDefinition[] indexed = entry.getFields();

	    DDLState ddl = new DDLState();
	    ddl.setTable(def.getName());
	    ddl.setName(name);

	    // The unique flag chooses CREATE UNIQUE INDEX. The subclass's index tablespace clause is
	    // appended after the column list.
	    ddl.setAdder((entry.isUnique() ? "CREATE UNIQUE INDEX " : "CREATE INDEX ") + name + " ON " + def.getName() + "(" + implode(indexed) + ") " + getIndexTableSpace(def));
	    ddl.setDropper("DROP INDEX " + name);
	    ddl.setOrder(4 + 26);
	    list.add(ddl);
	}
    }

    /**
     * Joins table and field as "_table_field". When their combined length exceeds 26, each part
     * longer than 13 is cut to 13, so the result is at most 28 characters. Example:
     * CUSTOMER_ACCOUNTS (17) and BILLING_ADDRESS_LINE (20) total 37, giving
     * _CUSTOMER_ACCO_BILLING_ADDRE. A total of 26 or less is left as is.
     */
    public String getShortIdentifier(String table, String field) {
	if (table.length() + field.length() > 26) {
	    // shorten both parts so the identifier stays within the limit
	    if (table.length() > 13)
		table = table.substring(0, 13);
	    if (field.length() > 13)
		field = field.substring(0, 13);
	}
	return "_" + table + "_" + field;
    }

    /**
     * Comma-separated field names with no trailing separator, unlike the list version of implode.
     */
    protected String implode(PKFieldDefinition[] fields) {
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < fields.length; i++) {
	    PKFieldDefinition field = fields[i];

	    if (buf.length() > 0) {
		buf.append(',');
	    }
	    buf.append(field.getName());
	}
	return buf.toString();
    }

    /**
     * Each statement is executed as soon as it is built when trans is non-null. If one fails, the
     * earlier drops stay applied and no text is returned.
     */
    protected String dropColumns(Transaction trans, PKDefinition def, ArrayList fields) throws SQLException, PKRepositoryException {
	String result = "";
	for (Iterator iter = fields.iterator(); iter.hasNext();) {
	    PKFieldDefinition fdef = (PKFieldDefinition) iter.next();
	    String sql = "alter table " + def.getName() + " drop column " + fdef.getName();
	    if (trans != null) {
		trans.getStatement().executeUpdate(sql);
	    }
	    result += sql + ";\n";
	}
	return result;
    }

    /**
     * Uses the field's own column DDL after "add". Execution follows the same immediate,
     * one-by-one pattern as dropColumns.
     */
    protected String addColumns(Transaction trans, PKDefinition def, ArrayList fields) throws SQLException, PKRepositoryException {
	String result = "";
	for (Iterator iter = fields.iterator(); iter.hasNext();) {
	    PKFieldDefinition f = (PKFieldDefinition) iter.next();
	    ArrayList alterSql = new ArrayList();
	    String sql = "alter table " + def.getName() + " add " + f.columnDdl();
	    if (trans != null) {
		trans.getStatement().executeUpdate(sql);
	    }
	    result += sql + ";\n";
	    if (alterSql.size() > 0) {
		result += implode(alterSql, ";\n");
	    }
	}

	return result;
    }

    protected abstract String modifyColumns(Transaction trans, PKDefinition def, ArrayList fields) throws SQLException, PKRepositoryException;

    // drops the sequence as well
    protected String dropTable(Transaction trans, PKDefinition def) throws SQLException, PKRepositoryException {
	String sql = null;
	String seq = null;
	StringBuffer errString = new StringBuffer();
	try {
	    // A failed table drop is recorded, not thrown, so the sequence drop is still attempted.
	    // Both errors are then reported together in one exception.
	    sql = "drop table " + def.getName();
	    if (trans != null) {
		trans.getStatement().executeUpdate(sql);
	    }
	} catch (SQLException ex) {
	    errString.append(PKPersistentObjectBase.exceptionFormat("dropTable", def.toString(), sql, ex));
	}
	seq = dropSequence(trans, def, errString);
	if (errString.length() > 0) {
	    throw new PKRepositoryException(errString.toString());
	}
	// The returned script lists the sequence drop before the table drop, although the table is
	// dropped first when executing.
	return seq + ";\n" + sql + ";\n\n";
    }

    // verify the support schema objects; differences are appended to result
    boolean verifySupportSchema(Transaction trans, PKDefinition def, StringBuffer result) throws PKRepositoryException {
	try {
	    String s = alterTable(trans, def, true);
	    if (s.length() > 0) {
		result.append(s);
		return false;
	    }
	    return true;
	} catch (SQLException e) {
	    throw new PKRepositoryException("Problem trying to verify database.", e);
	}
    }

    protected Class driverClass() {
	return Configuration.DatabaseDriverClass.getValue();
    }

    /**
     * By default writes nothing; a dialect may write a header into the script.
     */
    public void insertPreamble(StringBuffer out) throws IOException {
    }

    public abstract String getSysDateString();

    public abstract boolean getHandleBLOBs();

    protected abstract void refreshLongVarField(PKRecord record, PKFieldDefinition pfd, ResultSet rs, int index) throws SQLException, PKRepositoryException;

    protected abstract void refreshBLOBField(PKRecord record, PKFieldDefinition pfd, ResultSet rs, int index) throws SQLException, PKRepositoryException;

    protected abstract void refreshTimestampField(PKRecord record, PKFieldDefinition pfd, ResultSet rs, int index) throws SQLException, PKRepositoryException;

    protected abstract void updatePreparedStatementLongVarField(Object value, PreparedStatement statement, PKFieldDefinition pfd, int matchType, int paramSeq) throws SQLException, PKRepositoryException;

    protected abstract void updatePreparedStatementTimestampField(Object value, PreparedStatement statement, PKFieldDefinition pfd, int matchType, int paramSeq) throws SQLException,
	    PKRepositoryException;

    protected abstract void updateBlobs(Transaction trans, ArrayList fields, PKDefinition def, long id) throws PKRepositoryException;

    abstract boolean verifySequences(Transaction trans, PKDefinition def, StringBuffer result) throws PKRepositoryException;

    protected abstract String createTable(Transaction trans, PKDefinition def) throws SQLException, PKRepositoryException;

    abstract void addTriggers(Transaction trans, PKDefinition def, ArrayList list) throws PKRepositoryException, SQLException;

    protected abstract String cleanup(PKDefinition def) throws PKRepositoryException;

    protected abstract String createSequence(Transaction trans, PKDefinition def) throws SQLException, PKRepositoryException;

    protected abstract String dropSequence(Transaction trans, PKDefinition def, StringBuffer errString) throws SQLException, PKRepositoryException;

    protected abstract String getEmptyBlob();

    protected abstract boolean isDatabaseCompatible(PKFieldDefinition field);

    public abstract String getDDLTerminator();

    protected abstract String getDDLPrefix(boolean scriptOnly);

    public abstract String getDDLSeparator();

    public abstract String createSpecialTables(Transaction trans) throws SQLException, PKRepositoryException;

    public abstract void addConstraints(Transaction trans, ArrayList list, PKDefinition def, PKFieldDefinition pfd);

    protected abstract void addConstraints(Transaction trans, PKDefinition def, ArrayList list) throws PKRepositoryException, SQLException;

    protected abstract long retrieveUniqueId(Transaction trans, PKDefinition def) throws PKRepositoryException;

    /**
     * Doubles each single quote and wraps the value in quotes. Example: it's becomes 'it''s'. The
     * j++ in insert steps past the added quote, and the loop's j++ then skips the original one, so
     * a quote is never doubled twice.
     */
    protected String sqlStringForVarchar(String value) {
        StringBuffer sb = new StringBuffer(value.toString());
        for (int j = 0; j < sb.length(); j++) {
            if (sb.charAt(j) == '\'') {
                sb.insert(j++, '\'');
            }
        }
        return "'" + sb.toString() + "'";
    }

    /**
     * The default ignores def and drops by index name alone.
     */
    protected String getIndexDropper(PKDefinition def, String indexName) { 
        return "DROP INDEX " + indexName;
    }

    protected abstract String additionalColumnDdl(PKFieldDefinition pfd, String prefix);

    protected abstract String sizeColumnDdl(PKFieldDefinition pfd);

    public abstract String getTypeName(PKFieldDefinition pfd);

    public abstract String getTypeSQL(PKFieldDefinition pfd) throws PKRepositoryException;

    public abstract PKTimestamp getCurrentSysdate(Transaction trans) throws PKRepositoryException;

    public abstract boolean equalsTableField(PKFieldDefinition field, PKFieldDefinition otherField);

    public abstract String getBatchPrefix();

    public abstract boolean isQueryQuoteSupported();

    public abstract String getBatchSuffix(boolean scriptOnly);

    public abstract String getSelectLockHint();

    public abstract String getUpdateLockHint();

    protected abstract String getTableSpace(PKDefinition def);

    protected abstract String getIndexTableSpace(PKDefinition def);

    protected abstract String usingIndex(PKDefinition def);

    protected abstract boolean useSlowDeleteMatches();
    
    protected abstract boolean supportsAutoNumber(); 
    
    String getUpdateSchemaPrefix() {
    	return "";
	}
    
    String getUpdateSchemaSuffix() {
    	return "";
	}
    String fixupDDL(DDLState ddl, boolean isAdd, String sql, boolean scriptOnly) throws PKRepositoryException {
    	return sql;
	}

    /**
     * Each group has its own bit, so masks combine with |. For example, SS_PRIMARY_KEY |
     * SS_INDEXES = 0x06 selects those two groups, and SS_ALL sets all eight low bits, covering all
     * four.
     */
    public static final int SS_TRIGGERS = 0x01;
    public static final int SS_PRIMARY_KEY = 0x02;
    public static final int SS_INDEXES = 0x04;
    public static final int SS_CONSTRAINTS = 0x08;
    public static final int SS_ALL = 0xFF;
}
