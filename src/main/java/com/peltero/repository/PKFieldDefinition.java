package com.peltero.repository;

import java.util.ArrayList;

/**
 * Describes one table column. The fields with a reason to change are the name, type, size and
 * flags. Natural ordering is by order. Equality compares the column attributes only, not the
 * default, copy field, optional flag, sort direction or row limit.
 */
public final class PKFieldDefinition implements Cloneable, Comparable {
	/**
	 * All dialect-specific SQL (type names, size clauses, index and constraint text) is delegated
	 * to this shared Database instance.
	 */
	private static Database database = Database.getInstance();
	private String name;
	private boolean onlyRepository = false;
	private boolean notNull = false;
	private String copyFieldName;
	private int order;
	private Object defaultValue = null;
	private int size;
	private boolean writeable;
	private int type;
	private boolean unique = false;
	private boolean indexed = false;
	private boolean compressed = true;
	private boolean idField = false;
	private boolean mutable = false;
	private boolean autoNumber = false;
	private boolean optional = false;
	private int orderBy = 0;
	private int recordsReturned = 0;

	/**
	 * The name is kept exactly as given here; only setName upper-cases it.
	 */
	public PKFieldDefinition(String name) {
		this.name = name;
		// 0 marks the type as not yet set
		type = 0;
		size = 0;
		writeable = true;
		onlyRepository = false;
	}

	/**
	 * A field is complete when it has a name and a type. A VARCHAR also needs a size of 1 to 4000;
	 * for example, 4000 passes and 4001 is rejected.
	 */
	public void checkComplete() {
		if (name == null)
			throw new IllegalArgumentException(
					"Name is not set in PKFieldDefinition: " + this); //$NON-NLS-1$
		if (type == 0)
			throw new IllegalArgumentException(
					"Type is not set in PKFieldDefinition: " + this); //$NON-NLS-1$
		if (size == 0 && type == java.sql.Types.VARCHAR)
			throw new IllegalArgumentException(
					"Size is not set in PKFieldDefinition: " + this); //$NON-NLS-1$
		if (size > 4000 && type == java.sql.Types.VARCHAR)
			throw new IllegalArgumentException(
					"Size cannot be set to more than 4000 chars in a String: " + this); //$NON-NLS-1$
	}

	/**
	 * Overriding clone(), provides a public way to clone.
	 */
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the default value object is shared between the clone and the original.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// this shouldn't happen, since we are Cloneable
			return null;
		}
	}

	/**
	 * Implementation of Comparable, allows this object to be sorted. Based on
	 * order.
	 */
	public int compareTo(Object f) {
		// Ascending by order. Passing anything other than a PKFieldDefinition throws
		// ClassCastException.
		return order - ((PKFieldDefinition) f).order;
	}

	/**
	 * Overriding equals to allow this definition to be compared to other
	 * definitions.
	 */
	public boolean equals(Object obj) {
		// Expects another PKFieldDefinition with a non-null name on this side; the cast and name
		// comparison throw otherwise.
		PKFieldDefinition pf = (PKFieldDefinition) obj;
		// future me: don't forget to add new fields to here;
		if (size != pf.size)
			return false;
		if (!name.equals(pf.name))
			return false;
		if (type != pf.type)
			return false;
		if (writeable != pf.writeable)
			return false;
		if (order != pf.order)
			return false;
		if (onlyRepository != pf.onlyRepository)
			return false;
		if (notNull != pf.notNull)
			return false;
		if (unique != pf.unique)
			return false;
		if (indexed != pf.indexed)
			return false;
		if (compressed != pf.compressed)
			return false;
		if (idField != pf.idField)
			return false;
		if (mutable != pf.mutable)
			return false;
		if (autoNumber != pf.autoNumber)
			return false;
		return true;
	}

	/**
	 * Compares this field to another as a table column, as decided by the
	 * database.
	 * 
	 * @param pf
	 *            Field to compare to
	 * @return true if everything was equal
	 */
	public boolean equalsTableField(PKFieldDefinition pf) {
		// Column equality is decided by the database and can differ from equals.
		return database.equalsTableField(this, pf);
	}

	/**
	 * Check whether the support class is LOB (long object) like CLOB and BLOB.
	 * 
	 * @return true if field is a LOB type
	 */
	public boolean isLOB() {
		// LONGVARBINARY is treated as a LOB along with CLOB and BLOB.
		if (type == java.sql.Types.LONGVARBINARY || type == java.sql.Types.CLOB
				|| type == java.sql.Types.BLOB) {
			return true;
		} else {
			return false;
		}
	}

	public String getCopyFieldName() {
		return copyFieldName;
	}

	/**
	 * Return the default value for this filed.
	 * 
	 * @return Object - The default value for this filed or null if no default
	 *         has been specified
	 */
	public Object getDefault() {
		return defaultValue;
	}

	protected boolean isIndexed() {
		return indexed;
	}

	protected boolean isIdField() {
		return idField;
	}

	protected boolean isMutable() {
		return mutable;
	}

	protected boolean isAutoNumber() {
		return autoNumber;
	}

	public String getName() {
		return name;
	}

	protected int getOrder() {
		return order;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Gives the SQL literal used in place of null for each type. Binary types throw, and types not
	 * listed return null, so callers must handle a null result.
	 */
	String getSQLNull() {
		switch (type) {
		case java.sql.Types.BIT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.DOUBLE:
			return "0"; //$NON-NLS-1$
		case java.sql.Types.VARCHAR:
		case java.sql.Types.CLOB:
			return "''"; //$NON-NLS-1$
		case java.sql.Types.TIMESTAMP:
			return "{ts '0001-01-01 00:00:00'}"; //$NON-NLS-1$
		case java.sql.Types.LONGVARBINARY:
			throw new IllegalArgumentException(
				"LONGVARBINARY");
		case java.sql.Types.BLOB:
			throw new IllegalArgumentException("Can't get nulls for BLOB"); //$NON-NLS-1$
		default:
			return null;
		}
	}

	public int getType() {
		return type;
	}

	public String getTypeName() {
		return database.getTypeName(this);
	}

	protected String getTypeSQL() throws PKRepositoryException {
		return database.getTypeSQL(this);
	}

	protected boolean isUnique() {
		return unique;
	}

	/**
	 * Combines the table's short identifier with this field's name. The result names the primary
	 * key constraint ("PK" prefix) and the index ("I" prefix).
	 */
	protected String getShortIdentifier(PKDefinition def) {
		String table = def.getShortIdentifier();
		String field = getName();
		return database.getShortIdentifier(table, field);
	}

	public int hashCode() {
		return (name == null ? 0 : name.hashCode()) * 31 + type;
	}

	protected boolean isOnlyRepository() {
		return onlyRepository;
	}

	protected boolean isNotNull() {
		return notNull;
	}

	protected boolean isCompressed() {
		return compressed;
	}

	protected boolean isWriteable() {
		return writeable;
	}

	protected boolean isOptional() {
		return optional;
	}

	public void setCopyFieldName(String copyFieldName) {
		this.copyFieldName = copyFieldName;
	}

	public void setDefault(Object def)
	{
		defaultValue = def;
	}

	public PKDefinition.ForeignKey setForeignKey(
		PKPersistentObjectBase otherTable,
		PKDefinition def,
		PKFieldDefinition fd,
		boolean propogateDeleted) {
		// Propagating deletion is allowed only when both this definition and the other table's
		// definition have a deleted field.
		if (propogateDeleted
			&& (!def.hasDeletedField() || !otherTable.getDefinition().hasDeletedField()))
			throw new IllegalArgumentException(
				"Cannot set DeletedPropogation unless both parent and child have deleted fields. \n"
					+ def
					+ "\n"
					+ fd
					+ "\n"
					+ otherTable
					+ "\n"
					+ this);
		return def.addForeignKeyParent(
			fd,
			this,
			otherTable.getDefinition(),
			propogateDeleted);
	}

	public PKFieldDefinition setIndexed(boolean indexed) {
		this.indexed = indexed;
		return this;
	}

	public PKFieldDefinition setIdField(boolean idField) {
		this.idField = idField;
		return this;
	}

	public void setMutable(boolean mutable) {
		this.mutable = mutable;
	}

	public void setAutoNumber(boolean autoNumber) {
		this.autoNumber = autoNumber;
	}

	/**
	 * Stored upper-cased; a null name throws NullPointerException.
	 */
	public void setName(String name) {
		this.name = name.toUpperCase();
	}

	public void setOnlyRepository(boolean onlyRepository) {
		this.onlyRepository = onlyRepository;
	}

	public PKFieldDefinition setNotNull(boolean notNull) {
		this.notNull = notNull;
		return this;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public void setOrder(int order) {
		// the order is not stored
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUnique(boolean unique) {
		// Unique implies indexed. Clearing unique does not clear indexed.
		this.unique = unique;
		if (unique)
			setIndexed(true);
	}

	public void setWriteable(boolean writeable) {
		this.writeable = writeable;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	/**
	 * orderBy is 1 for ascending, -1 for descending and 0 for none.
	 */
	public void setOrderByAscending() {
		this.orderBy = Const.ORDER_BY_ASC;
	}

	public void setOrderByDescending() {
		this.orderBy = Const.ORDER_BY_DESC;
	}

	public void clearOrderBy() {
		this.orderBy = 0;
	}

	public int getOrderBy() {
		return this.orderBy;
	}

	/**
	 * 0 is the cleared value.
	 */
	public void setRecordsReturned(int recordsReturned) {
		this.recordsReturned = recordsReturned;
	}

	public void clearRecordsReturned() {
		this.recordsReturned = 0;
	}

	public int getRecordsReturned() {
		return this.recordsReturned;
	}

	/**
	 * Builds "NAME <type>", then adds the size clause only when size is above 0, then a DEFAULT
	 * literal when a default is set. The database may then append or rewrite the text.
	 */
	String columnDdl() throws PKRepositoryException {
		String tableSQL = getName() + " " + getTypeSQL(); //$NON-NLS-1$
		if (getSize() > 0) {
			tableSQL += database.sizeColumnDdl(this);
		}
		if (getDefault() != null) {
			tableSQL += " DEFAULT " + PKRecord.sqlString(this, getDefault()); //$NON-NLS-1$
		}
		tableSQL = database.additionalColumnDdl(this, tableSQL);
		return tableSQL;
	}

	/**
	 * Generate DDL and add elements to "list" for the primary key that is
	 * part of this Field
	 */
	public void addPrimaryKey(Transaction trans, ArrayList list, PKDefinition def) {
		String name = "PK" + getShortIdentifier(def); //$NON-NLS-1$
		// The constraint is dropped by the same name it is added under, so the adder and dropper
		// stay paired.
		String adder = "ALTER TABLE " + def.getName() + " ADD CONSTRAINT " + name + " PRIMARY KEY ("
				+ getName() + ") " + database.usingIndex(def); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String dropper = "ALTER TABLE " + def.getName() + " DROP CONSTRAINT " + name; //$NON-NLS-1$ //$NON-NLS-2$
		DDLState ddl = new DDLState();
		ddl.setTable(def.getName());
		ddl.setName(name);
		ddl.setAdder(adder);
		ddl.setDropper(dropper);
		// 20 is lower than the 30 used for index statements.
		ddl.setOrder(DDLState.ORDER_PRIMARY_KEY);

		list.add(ddl);
	}

	/**
	 * Generate DDL and add elements to "list" for the index on this Field,
	 * if it is indexed
	 */

	public void addIndexes(Transaction trans, java.util.ArrayList list, PKDefinition def) {
		// Non-indexed fields add nothing to the list.
		if (isIndexed() == false)
			return;

		String name = "I" + getShortIdentifier(def); //$NON-NLS-1$
		String adder = "CREATE INDEX " + name + " ON " + def.getName() + " (" + getName() + " ) " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ database.getIndexTableSpace(def);
		String dropper = database.getIndexDropper(def, name);
		DDLState ddl = new DDLState();
		ddl.setTable(def.getName());
		ddl.setName(name);
		ddl.setAdder(adder);
		ddl.setDropper(dropper);
		ddl.setOrder(DDLState.ORDER_INDEX);
		list.add(ddl);
	}

	public void addConstraints(Transaction trans, ArrayList list, PKDefinition def) {
		Database.getInstance().addConstraints(trans, list, def, this);
	}

	/**
	 * Returns a sample non-null value for each column type. INTEGER takes the LONG default and
	 * SMALLINT the INTEGER default. Unknown types throw RuntimeException.
	 */
	protected Object getNonNullTypedValue() {
		switch (getType()) {
		case java.sql.Types.INTEGER:
			return Const.LONG_DEFAULT;
		case java.sql.Types.BIT:
			return Const.BOOLEAN_DEFAULT;
		case java.sql.Types.SMALLINT:
			return Const.INTEGER_DEFAULT;
		case java.sql.Types.TIMESTAMP:
			return Const.TIMESTAMP_DEFAULT;
		case java.sql.Types.VARCHAR:
			return "STRING";
		case java.sql.Types.DOUBLE:
			return Const.DOUBLE_DEFAULT;
		case java.sql.Types.BLOB:
			return "BLOB";
		case java.sql.Types.CLOB:
			return "CLOB";
		case java.sql.Types.LONGVARBINARY:
			return "LONGVARBINARY";
		}
		throw new RuntimeException("Unknown type found:" + getType());
	}

	/**
	 * Full fidelity string form of the Field. Useful for debugging.
	 */
	public String toString() {
		String ret = name;
		ret += " " + getTypeName(); //$NON-NLS-1$
		if (size > 0) {
			ret += " (" + size + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (writeable == false) {
			ret += " READONLY"; //$NON-NLS-1$
		}
		if (onlyRepository) {
			ret += " ONLY_IN_REPOSITORY"; //$NON-NLS-1$
		}
		if (unique) {
			ret += " UNIQUE"; //$NON-NLS-1$
		}
		if (indexed) {
			ret += " INDEXED"; //$NON-NLS-1$
		}
		// Compression is only reported for BLOB, even though the flag defaults to true for every
		// field.
		if (compressed && type == java.sql.Types.BLOB) {
			ret += " COMPRESSED"; //$NON-NLS-1$
		}
		if (idField) {
			ret += " ID_FIELD"; //$NON-NLS-1$
		}
		if (mutable) {
			ret += " MUTABLE"; //$NON-NLS-1$
		}
		if (autoNumber) {
			ret += " AUTONUMBERED"; //$NON-NLS-1$
		}
		return ret;
	}

}
