package com.peltero.repository;

import com.peltero.central.Log;
import com.peltero.utils.Configuration;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Describes a repository table.  Internal class for use by the repository system.
 */
public class PKDefinition implements Cloneable {

	/**
	 * Tablespace names are read from configuration once, when the class loads.
	 */
	public static final TableSpace GeneralActivity = new TableSpace(Configuration.TableSpaceGeneralActivity.getValue());
	public static final TableSpace GeneralPreference = new TableSpace(Configuration.TableSpaceGeneralPreference.getValue());
	public static final TableSpace GeneralReference = new TableSpace(Configuration.TableSpaceGeneralReference.getValue());
	public static final TableSpace BlobSpace = new TableSpace(Configuration.TableSpaceBlobs.getValue());
	
	/**
	 * Every delegate method below goes through this one shared Database instance.
	 */
	private static Database database = Database.getInstance();
	private ForeignKeyList foreignKeyParentList = new ForeignKeyList();
	private ForeignKeyList foreignKeyChildList = new ForeignKeyList();
	private ArrayList fields;
	private ArrayList uniqueConstraints;
	private HashMap fieldMap;
	private String store;
	private String user;
	private String password;
	private String name;
	private String prefix = "PK_";
	private int sequenceIncrement = 1;
	private PKFieldDefinition primaryKey = null;
	private boolean updateSchemaState = true;
	protected boolean deletedField = false;
	
	private String checkConstraint = null;
	private TableSpace tableSpace = null;
	private int ssMask;		// support schema mask
	
	/**
	 * A set of CompoundIndex objects.
	 */
	private HashSet compoundIndexes = new HashSet();

	/**
	 * Inner class describing a compound index.
	 */
	public static class CompoundIndex {

		/** Name of index. */
		private String name;

		/** Uniqueness flag. */
		private boolean unique;

		/** Index fields. */
		private PKFieldDefinition[] fields;

		/**
		 * @param name Name of index
		 * @param fields Array of index fields
		 */
		public CompoundIndex(String name, PKFieldDefinition[] fields) {
			// Uppercasing makes equals and hashCode treat index names without regard to case. The
			// unique flag starts false.
			this.name	 = name.toUpperCase();
			this.fields	 = fields;
		}

		public boolean equals(Object obj) {
			return name.equals(((CompoundIndex)obj).name);
		}

		public int hashCode() {
			return name.hashCode();
		}

		public boolean isUnique() {
			return unique;
		}
		public void setUnique(boolean unique) {
			this.unique = unique;
		}

		public PKFieldDefinition[] getFields() {
			return fields;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Null constructor.  Sets the schema store, user, and password to
	 * the deployment defaults.
	 */
	public PKDefinition() {
		// The mask is stored and later passed to createSupportSchema and getAllDDL.
		this(255);
	}
	
	public PKDefinition(int ssMask) {
		this(	ssMask,
				Configuration.DataSource.getValue(),
				Configuration.DatabaseSchema.getValue(),
				Configuration.DatabasePassword.getValue(),
				Configuration.DatabasePrefix.getValue()
				);
		// Only this constructor sets a tablespace. The five-argument constructor leaves it null
		// until setTableSpace is called.
		setTableSpace(GeneralActivity);
	}

	/**
	 * Constructor.  Sets the "constant" values of the PKDefinition (store, user... etc).
	 */
	public PKDefinition(int ssMask, String store, String user, String password, String prefix) {
		this.ssMask = ssMask;
		setStore(store);
		setUser(user);
		// A null password falls back to the user name.
		setPassword(password==null?user:password);
		// A null prefix becomes "PK_". setPrefix trims the value and throws if a name is already
		// set, so the prefix must be set before setName.
		setPrefix(prefix==null?"PK_":prefix);
		fields = new ArrayList();
		uniqueConstraints = new ArrayList();
		fieldMap = new HashMap();
	}
	
	/**
	 * After constructing the PKDefinition set tablespace
	 * @param tsp
	 */
	public void setTableSpace(TableSpace tsp) {
		tableSpace = tsp;
	}
	/** 
	 * Return tablespace, may be null
	 */
	public TableSpace getTableSpace() {
		return tableSpace;
	}
	
	
	/**
	 * Returns a string that is the name of the table that has been stripped
	 * of its prefix and, if longer than 26 bytes, first 13 bytes.  Used
	 * to make an identifier of 26 chars or less for use in creating a
	 * constraint or index.
	 */
	String getShortIdentifier() {
		// The result is never longer than 26 characters. A stripped name of 26 or fewer keeps its
		// full length, while one of 27 or more is cut to its first 13. For example, a 30-character
		// name yields 13 characters, so two long names sharing their first 13 characters give the
		// same identifier.
		String table = stripPrefix(getName());
		if (table.length() > 26) table = table.substring(0, 13);
		return table;
	}
	
	/**
	 * Add a field to this table definition.
	 *
	 * @throws IllegalArgumentException If you attempt to add a CLOB field
	 *	(not currently supported).
	 */
	public void addField(PKFieldDefinition pfd) {
		if (pfd.getType() == Types.CLOB) {
			// The CLOB check runs first, so a CLOB field is rejected before any state changes.
			throw new IllegalArgumentException("Not supported!  Go away!");
		}
		// checkComplete runs before the field is stored, so a field that fails it is never added.
		pfd.checkComplete();
		// field dupes not allowed
		if (fieldMap.get(pfd.getName()) != null)
			throw new IllegalArgumentException("Added duplicate field: " + pfd.getName());
		fields.add(pfd);
		// fieldMap stores each field's position in fields, which getIndex and getField(String)
		// rely on. Fields added directly to the list returned by getFields bypass this map.
		fieldMap.put(pfd.getName(), new Integer(fields.size() - 1));
		
		// debug temporary log if we are not compatible
		if (!database.isDatabaseCompatible(pfd)) {
			// An incompatible field is only logged; it is still kept in the definition.
			Log.rawDebugln(name + ": " + pfd);
		}
	}

	/**
	 * Convenience wrapper adding a unique constraint on two fields.
	 */
	public void addUniqueConstraint(PKFieldDefinition u1,
									PKFieldDefinition u2
									)
	{
		addUniqueConstraint(u1, u2, null, null, null, null, null, null, null);
	}

	/**
	 * Convenience wrapper adding a unique constraint on three fields.
	 */
	public void addUniqueConstraint(PKFieldDefinition u1,
									PKFieldDefinition u2,
									PKFieldDefinition u3
									)
	{
		addUniqueConstraint(u1, u2, u3, null, null, null, null, null, null);
	}

	/**
	 * Convenience wrapper adding a unique constraint on four fields.
	 */
	public void addUniqueConstraint(PKFieldDefinition u1,
									PKFieldDefinition u2,
									PKFieldDefinition u3,
									PKFieldDefinition u4
									)
	{
		addUniqueConstraint(u1, u2, u3, u4, null, null, null, null, null);
	}

	/**
	 * Convenience wrapper adding a unique constraint on five fields.
	 */
	public void addUniqueConstraint(PKFieldDefinition u1,
									PKFieldDefinition u2,
									PKFieldDefinition u3,
									PKFieldDefinition u4,
									PKFieldDefinition u5
									)
	{
		addUniqueConstraint(u1, u2, u3, u4, u5, null, null, null, null);
	}

	/**
	 * Convenience wrapper adding a unique constraint on six fields.
	 */
	public void addUniqueConstraint(PKFieldDefinition u1,
									PKFieldDefinition u2,
									PKFieldDefinition u3,
									PKFieldDefinition u4,
									PKFieldDefinition u5,
									PKFieldDefinition u6
									)
	{
		addUniqueConstraint(u1, u2, u3, u4, u5, u6, null, null, null);
	}

	/**
	 * Adds a unique constraint on up to nine fields; null fields are skipped.
	 */
	public void addUniqueConstraint(PKFieldDefinition u1,
									PKFieldDefinition u2,
									PKFieldDefinition u3,
									PKFieldDefinition u4,
									PKFieldDefinition u5,
									PKFieldDefinition u6,
									PKFieldDefinition u7,
									PKFieldDefinition u8,
									PKFieldDefinition u9
									)
	{
		// Fields join the constraint in argument order, with nulls skipped. A call with all nulls
		// still adds a constraint with an empty field list.
		UniqueConstraint uc = new UniqueConstraint();
		if (u1 != null) uc.addFieldToConstraint(u1);
		if (u2 != null) uc.addFieldToConstraint(u2);
		if (u3 != null) uc.addFieldToConstraint(u3);
		if (u4 != null) uc.addFieldToConstraint(u4);
		if (u5 != null) uc.addFieldToConstraint(u5);
		if (u6 != null) uc.addFieldToConstraint(u6);
		if (u7 != null) uc.addFieldToConstraint(u7);
		if (u8 != null) uc.addFieldToConstraint(u8);
		if (u9 != null) uc.addFieldToConstraint(u9);

		uniqueConstraints.add(uc);
	}

	/**
	 * Adds a unique constraint on up to ten fields; null fields are skipped.
	 */
	public void addUniqueConstraint(PKFieldDefinition u1,
									PKFieldDefinition u2,
									PKFieldDefinition u3,
									PKFieldDefinition u4,
									PKFieldDefinition u5,
									PKFieldDefinition u6,
									PKFieldDefinition u7,
									PKFieldDefinition u8,
									PKFieldDefinition u9,
									PKFieldDefinition u10
									)
	{
		UniqueConstraint uc = new UniqueConstraint();
		if (u1 != null) uc.addFieldToConstraint(u1);
		if (u2 != null) uc.addFieldToConstraint(u2);
		if (u3 != null) uc.addFieldToConstraint(u3);
		if (u4 != null) uc.addFieldToConstraint(u4);
		if (u5 != null) uc.addFieldToConstraint(u5);
		if (u6 != null) uc.addFieldToConstraint(u6);
		if (u7 != null) uc.addFieldToConstraint(u7);
		if (u8 != null) uc.addFieldToConstraint(u8);
		if (u9 != null) uc.addFieldToConstraint(u9);
		if (u10 != null) uc.addFieldToConstraint(u10);
		
		uniqueConstraints.add(uc);
	}

	/**
	 * Adds a unique constraint on the given fields; null fields are skipped.
	 */
	public void addUniqueConstraint(PKFieldDefinition[] fields)
	{
		UniqueConstraint uc = new UniqueConstraint();
		for (int i = 0; i < fields.length; i++)
			if (fields[i] != null) uc.addFieldToConstraint(fields[i]);

		uniqueConstraints.add(uc);
	}

	public void clearUniqueConstraints() {
		// A new list replaces the old one, so a list returned earlier by getUniqueConstraints
		// keeps its entries.
		uniqueConstraints = new ArrayList();
	}

	public ArrayList getUniqueConstraints() {
		// Returns the live list; changes made to it change this definition.
		return uniqueConstraints;
	}

	public void updateParentForeignKeys() {
		ArrayList fkList = foreignKeyParentList.getList();
		PKDefinition childTable = this;
		for (int i = 0; i < fkList.size(); i++) {
			ForeignKey entry = (ForeignKey) fkList.get(i);
			PKDefinition parent = entry.getOtherTable();
			boolean propogateDeletion = entry.getPropogateDeletion();
			
			// The first field pair creates the mirrored entry in the parent's child list. The
			// remaining pairs are appended in the same order so the parallel lists stay aligned.
			// Calling this again replaces those entries, because the list is keyed by table and
			// first child field.
			PKFieldDefinition childField = entry.getChildField(0);
			PKFieldDefinition parentField = entry.getParentField(0);
			ForeignKey pEntry = parent.addForeignKeyChild(parentField,childField,
					childTable, propogateDeletion);
			for (int j = 1; j < entry.numFields(); j++) {
				childField = entry.getChildField(j);
				parentField = entry.getParentField(j);
				pEntry.addAdditionalField(parentField, childField);
			}
		}
	}
	
	public PKFieldDefinition addLongField(String fieldName) {
		PKFieldDefinition fieldDef = new PKFieldDefinition(fieldName);
		// Long fields map to JDBC INTEGER, while addIntegerField maps to SMALLINT.
		fieldDef.setType(Types.INTEGER);
		addField(fieldDef);
		return fieldDef;
	}

	public PKFieldDefinition addStringField(String fieldName, int size) {
		PKFieldDefinition fieldDef = new PKFieldDefinition(fieldName);
		fieldDef.setType(Types.VARCHAR);
		fieldDef.setSize(size);
		addField(fieldDef);
		return fieldDef;
	}

	public PKFieldDefinition addTimestampField(String fieldName) {
		PKFieldDefinition fieldDef = new PKFieldDefinition(fieldName);
		fieldDef.setType(Types.TIMESTAMP);
		addField(fieldDef);
		return fieldDef;
	}

	public PKFieldDefinition addIntegerField(String fieldName) {
		PKFieldDefinition fieldDef = new PKFieldDefinition(fieldName);
		fieldDef.setType(Types.SMALLINT);
		addField(fieldDef);
		return fieldDef;
	}

	public PKFieldDefinition addBooleanField(String fieldName) {
		PKFieldDefinition fieldDef = new PKFieldDefinition(fieldName);
		fieldDef.setType(Types.BIT);
		addField(fieldDef);
		return fieldDef;
	}
	
	public String getSequenceName() {
		// With prefix "PK_" and name "PK_PATIENT", this gives "SPATIENT"; getTriggerName likewise
		// gives "TPATIENT".
		return "S" + stripPrefix(name.toUpperCase());
	}
	
	public String getTriggerName() {
		return "T" + stripPrefix(name.toUpperCase());
	}
	
	public void clearPrimaryKey() {
		primaryKey = null;
	}
	
	/**
	 * Returns a shallow clone of this definition, or null if cloning fails.
	 */
	public Object clone() {
		try {
			// The clone shares its field list, field map, constraints and foreign key lists with
			// the original.
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	/**
	 * Compares two table definitions, performing an "exact match" to determine
	 * if the passed object's definition equals this definition.
	 *
	 * @return true If the PKDefinition equals this PKDefinition, including identical
	 *	field sets.
	 */
	public boolean equals(Object obj) {

			PKDefinition pf = (PKDefinition)obj;
			boolean ret = false;
			
			PKFieldDefinition[] origFields = getFieldArray()	;
			PKFieldDefinition[] compFields = pf.getFieldArray();

			// Names are compared without their prefix and ignoring case. Fields are compared on
			// the sorted arrays, so the order in which fields were added does not matter.
			ret = stripPrefix(getName()).equalsIgnoreCase(stripPrefix(pf.getName())) && (origFields.length == compFields.length);

			if (ret) {
				for (int i=0;i<origFields.length;i++) {
					if (!origFields[i].equals(compFields[i])) {
						ret = false;
					}
				}
			}

			return ret;
	}
	
	/**
	 * Compares this definition with the passed table definition field by field,
	 * appending a description of each difference to results.
	 */
	public boolean equalsTable(PKDefinition pd, StringBuffer results) {
				boolean ret = true;
				ArrayList origFields = getFields(),
						tableFields = pd.getFields();
				PKFieldDefinition oField, tField;
				
				// Unlike equals, this compares the full names including the prefix, ignoring case.
				// Fields are matched by name, not by position.
				ret &= getName().equalsIgnoreCase(pd.getName());
				for (int i=0;i<origFields.size();i++) {
					oField = (PKFieldDefinition) origFields.get(i);
					try {
						// getIndex throws IllegalArgumentException for an unknown name. That
						// exception is what reports a field missing from the table.
						tField = (PKFieldDefinition) tableFields.get(pd.getIndex(oField.getName()));
						boolean thisComp = oField.equalsTableField(tField);
						ret &= thisComp;
						if (!thisComp) {
							results.append("\nDiffering fields");
							results.append("\nObject: " + oField.toString());
							results.append("\nTable: " + tField.toString());
							}
					}
					catch (IllegalArgumentException e) {
						results.append("\nTable is missing field: " + oField.toString() + "\n");
						ret = false;
					}
				}
				for (int i=0;i<tableFields.size();i++) {
					tField = (PKFieldDefinition) tableFields.get(i);
					try {
						// Only existence in this definition is checked here; differences were
						// already reported by the first loop.
						oField = (PKFieldDefinition) origFields.get(getIndex(tField.getName()));
					}
					catch (IllegalArgumentException e) {
						results.append("\nTable has extra field: " + tField.toString() + "\n");
						ret = false;
					}
				}
			return ret;
	}
	
	/**
	 * Method getFieldArray.
	 * @return PKFieldDefinition[]
	 */
	protected PKFieldDefinition[] getFieldArray() {
		Object[] o = fields.toArray();
		PKFieldDefinition[] f = new PKFieldDefinition[o.length];
		for (int i=0;i<o.length;i++) {
			f[i] = (PKFieldDefinition) o[i];
		}
		// Sorting a copy leaves the fields list in insertion order, which fieldMap indexes depend
		// on. PKFieldDefinition must be Comparable for this sort.
		Arrays.sort(f);
		return f;
	}
	
	/**
	 * Get the index of a field in the PKDefinition.
	 */
	public int getIndex(String name) {
		Integer i = (Integer) fieldMap.get(name);
		if (i == null) {
			throw new IllegalArgumentException("Field " + name + " not in PKDefinition " + toString());
		}
		return i.intValue();
	}
	
	/**
	 * Convenience method.  Indicates if the passed i and name
	 * columns refer to the same field, in the appropriate order. 
	 */
	public boolean matches(int i, String name) {
		return getIndex(name) == i;
	}
	
	/**
	 * Get the list of field definitions for all
	 * the fields in the table.
	 */
	public ArrayList getFields() {
		return fields;
	}
	
	/**
	 * Get the field definition identified by the index.
	 */
	public PKFieldDefinition getField(int i) {
		return (PKFieldDefinition) fields.get(i);
	}
	
	/**
	 * Get the field definition identified by the "index" integer.
	 */
	public PKFieldDefinition getField(Integer i) {
		// A null index returns null instead of throwing.
		if (i == null) return null;
		return (PKFieldDefinition) fields.get(i.intValue());
	}
	
	/**
	 * Get the field definition for the field matching the passed persistent
	 * field definition's name.
	 */
	public PKFieldDefinition getField(PKFieldDefinition pfd) {
		return getField(pfd.getName());
	}
	
	/**
	 * Get a PKFieldDefinition using the name... this method will
	 * fail with an IllegalArgumentException if the field is not
	 * in the PKDefinition.
	 */
	public PKFieldDefinition getField(String name) {
		// Throws IllegalArgumentException through getIndex when no field has this name.
		return getField(getIndex(name));
	}
	
	/**
	 * Set the primary key for the PKDefinition.
	 */
	public void setPrimaryKey(PKFieldDefinition primaryKey) 
		throws IllegalArgumentException
	{
		// The key can be set only once. clearPrimaryKey must be called before setting a different
		// one.
		if (this.primaryKey == null) {
			this.primaryKey = primaryKey;
		}
		else {
			throw new IllegalArgumentException(
				"Can't change primary key without clearing it first: in " + this);
		}
	}
	
	/**
	 * Get the primary key for the PKDefinition
	 */
	public PKFieldDefinition getPrimaryKey() {
		return primaryKey;
	}
	
	/**
	 * Get the name.  This is the name of the relational table.
	 */
	public String getName()
	{
		return name;
	}

	public String getNameNoPrefix()
	{
		return stripPrefix(name);
	}
	
	public String stripPrefix(String s)
	{
		// The comparison is case-sensitive, so a prefix that differs in case from the uppercased
		// name is not stripped.
		if (s.startsWith(prefix))
			return s.substring(prefix.length());
		else
			return s;
	}

	/**
	 * Get the password for the specific database instance.
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Get the store.
	 */
	public String getStore()
	{
		return store;
	}

	/**
	 * Get the user for the specific database instance.
	 */
	public String getUser() {
		return user;
	}
	
	public String getCheckConstraint() {
		return checkConstraint;
	}
	
	public void setCheckConstraint(String s) {
		checkConstraint = s;
	}
	
	/**
	 * Set the name.  This is the name of the relational database
	 * table.
	 */
	public void setName(String newName)
	{
		// The name is uppercased and any existing prefix is removed before the prefix is added
		// back, so calling this twice is harmless. For example, with prefix "PK_", both "patient"
		// and "PK_PATIENT" give "PK_PATIENT".
		this.name = prefix + stripPrefix(newName.toUpperCase());
	}
	
	/**
	 * Set the password.  This is the authentication password
	 * for the specific database instance.
	 */
	public void setPassword(String newPassword)
	{
		this.password = newPassword;
	}
	
	/**
	 * Set the sequence increment used by the primary key.
	 */
	public void setSequenceIncrement(int inc) {
		sequenceIncrement = inc;
	}
	
	/**
	 * Get the sequence increment used by the primary key.
	 */
	public int getSequenceIncrement() {
		return sequenceIncrement;
	}
	
	/**
	 * Set the store.
	 */
	public void setStore(String newStore)
	{
		this.store = newStore;
	}

	/**
	 * Set the user.  This is the authentication username
	 * for the specific database instance.
	 */
	public void setUser(String newUser)
	{
		this.user = newUser;
	}
	
	private void setPrefix(String prefix) {
		
		this.prefix = prefix.trim();
		if (name != null) {
			throw new IllegalArgumentException("Must set prefix before setting name.");
		}
	}
	
	String getPrefix() {
		return prefix;
	}
	
	public void setUpdateSchemaState(boolean b) {
		updateSchemaState = b;
	}
	
	public boolean getUpdateSchemaState() {
		return updateSchemaState;
	}

	public ForeignKeyList getForeignKeyParentList() {
		return foreignKeyParentList;
	}
	public ForeignKeyList getForeignKeyChildList() {
		return foreignKeyChildList;
	}
	public ForeignKey addForeignKeyParent(PKFieldDefinition parent,
		PKFieldDefinition childField, PKDefinition parentTable, 
		boolean propogateDeletion) {
		return foreignKeyParentList.addForeignKey(parent,
				childField, parentTable, propogateDeletion);
	}
	public ForeignKey addForeignKeyChild(PKFieldDefinition parent, 
		PKFieldDefinition childField, PKDefinition childTable, 
		boolean propogateDeletion) {
		return foreignKeyChildList.addForeignKey(parent,
					childField, childTable, propogateDeletion);
	}
	
	public PKFieldDefinition addForeignKey(String sourceFieldName, PKPersistentObjectBase target, String targetFieldName, boolean propagateDelete) {
		PKFieldDefinition sourceField = getField(sourceFieldName);
		PKFieldDefinition targetField = target.getField(targetFieldName);
		sourceField.setForeignKey(target, this, targetField, propagateDelete);
		return sourceField;
	}

	public boolean hasDeletedField() {
		return deletedField;
	}
	
	public int getDeletedFieldIndex() {
		if (hasDeletedField()) {
			// Requires a field named SYNCDELETED; without one, getIndex throws
			// IllegalArgumentException even when the flag is set.
			return getIndex("SYNCDELETED");
		} else {
			throw new IllegalArgumentException("No deleted field index to find.");
		}
	}
	
	public void setDeletedField(boolean f) {
		deletedField = f;
	}
	
	/**
	 * Returns true if the table has at least one blob column.
	 */
	public boolean hasBlobs() {
		for (int i=0;i<fields.size();i++) {
			if (((PKFieldDefinition) fields.get(i)).isLOB()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Merges the source record into the target record.
	 * Iterates the child tables' foreign keys and 
	 * remaps them.
	 *
	 * @param trans The transaction to complete the merge.
	 * @param source The record whose children are moved to the target.
	 * @param target The record that will be retained
	 * @throws PKRepositoryException If the records are of different types
	 *	or the lookup of child records fails.
	 */
	public static void mergeRecords(Transaction trans, 
			PKPersistentObjectBase source,
			PKPersistentObjectBase target) throws PKRepositoryException {
		
		// This uses equals, so both definitions must have the same name ignoring prefix and case,
		// plus equal sorted field sets.
		if (!source.getDefinition().equals(target.getDefinition())) {
			throw new PKRepositoryException("Cannot merge records if"
					+" source and target are of different types:\n source"
					+source + "\ntarget: " + target);
		}
		ArrayList children = source.getDefinition()
			.getForeignKeyChildList().getList();
		for (int i=0;i<children.size();i++) {
			ForeignKey childFk = (ForeignKey) children.get(i);
			remapChildren(trans, source, target, childFk);
		}
	}

	/**
	 * Remaps the children of the source record to the target record.
	 * Children that fail to persist are skipped.
	 * @throws PKRepositoryException If the lookup of child records fails.
	 */
	public static void remapChildren(Transaction trans,
			PKPersistentObjectBase source,
			PKPersistentObjectBase target, ForeignKey fk) throws PKRepositoryException {
		boolean needsUpdating = false;
		// fk.getOtherTable() here is the child table, so this object serves as a query template
		// for rows of that table.
		PKPersistentObjectBase match = new PKPersistentObjectInst(
				fk.getOtherTable());
		for (int i=0;i<fk.numFields();i++) {
			PKFieldDefinition parentField = fk.getParentField(i),
				childField = fk.getChildField(i);
			Object sourceValue = source.getValue(parentField.getName()),
				targetValue = target.getValue(parentField.getName());

			// An update is needed only when some key field differs between source and target, with
			// null and non-null counting as different. When every key value matches, no query is
			// run.
			if (((sourceValue != null && targetValue == null)
					|| (sourceValue == null && targetValue != null))
					|| (sourceValue != null && !sourceValue.equals(targetValue))) {
				needsUpdating = true;
			}
			// The template holds the source's key values in the child columns, so the query finds
			// the children that point at the source.
			match.setValue(childField.getName(), sourceValue);
		}
		if (needsUpdating) {

			// With propagated deletion the SYNCDELETED value is removed from the template.
			// Otherwise it is set to false, so the two cases build different templates.
			if (fk.getPropogateDeletion())
				match.removeValue("SYNCDELETED");
			else
				match.setSyncDeleted(false);
			Vector v = new Vector();
			v.add(match);
			Vector matches = PKPersistentObjectBase
				.getMatchingPersistentObjects(trans, v, null);
			for (int rec = 0;rec < matches.size();rec++) {
				try {
					PKPersistentObjectBase child = (PKPersistentObjectBase) matches.get(rec);
					for (int field = 0;field < fk.numFields();field++) {
						PKFieldDefinition parentField = fk.getParentField(field);
						PKFieldDefinition childField = fk.getChildField(field);
						// Each matching child receives the target's parent key values, field by
						// field in foreign key order.
						Object targetValue = target.getValue(parentField.getName());
						child.setValue(childField.getName(), targetValue);
					}
					child.persist(trans);
				}
				catch (PKRepositoryException e) {
					
				}
			}
		}
	}
	
	/** Private inner class for temporary records used during comparision and mapping. */
	private static class PKPersistentObjectInst extends PKPersistentObjectBase {
		public PKPersistentObjectInst(PKDefinition def) {
			super(def);
		}
	}
	
	public String toString() {
		String out = "Table Definition: " + getName() + "\n\n";
		if (primaryKey != null)
			out += "PrimaryKey: " + primaryKey + "\n";
		out += "\nName [Type]\n";
		PKFieldDefinition[] fa = getFieldArray();
		for (int i=0;i<fa.length;i++) {
			out += fa[i].toString() + "\n";
		}
		return out;
	}
	
	protected static class ForeignKeyList {
		private HashMap hash = new HashMap();
		
		public void clearList() {
			hash = new HashMap();
		}
		
		public ForeignKey addForeignKey(PKFieldDefinition parentField, PKFieldDefinition childField, 
				PKDefinition otherTable, boolean propogateDeletion) {
			// The key is the other table's short identifier plus the first child field name.
			// Adding the same pair again replaces the earlier entry instead of adding a second
			// one.
			String name = otherTable.getShortIdentifier() + childField.getName();
			ForeignKey fk = new ForeignKey(parentField, childField, otherTable, propogateDeletion);
			hash.put(name, fk);
			return fk;
		}
		
		public void add(ForeignKey fk) {
			String name = fk.otherTable.getShortIdentifier() +
				((PKFieldDefinition) fk.childFields.get(0)).getName();
			hash.put(name, fk);
		}
		
		public ArrayList getList() {
			Iterator i = hash.values().iterator();
			ArrayList list = new ArrayList();
			while (i.hasNext()) {
				list.add(i.next());
			}
			// Sorting by ForeignKey.compareTo gives a stable order that does not depend on HashMap
			// iteration order.
			Collections.sort(list);
			return list;
		}
		
		public int size() {
			return hash.size();
		}
		
		public boolean sharesParentFields(ForeignKey fk) {
			Iterator i = hash.values().iterator();
			while (i.hasNext()) {
				if (fk.sharesParentFields((ForeignKey) i.next())) {
					return true;
				}
			}
			return false;
		}
	}
	
	public static class ForeignKey implements Comparable { 
		private ArrayList parentFields = new ArrayList();
		private ArrayList childFields = new ArrayList();
		private PKDefinition otherTable;
		private boolean propogateDeletion;
		
		private ForeignKey() {
		}
		
		public ForeignKey(PKFieldDefinition parentField, PKFieldDefinition childField, PKDefinition otherTable, boolean propogateDeletion) {
			this.otherTable = otherTable;
			this.propogateDeletion = propogateDeletion;
			addAdditionalField(parentField, childField);
		}
		
		public int compareTo(Object f) {
			ForeignKey f2 = (ForeignKey) f;
			String s2 = ((PKFieldDefinition)f2.parentFields.get(0)).getName() +
				((PKFieldDefinition)f2.childFields.get(0)).getName() +
				f2.otherTable.getShortIdentifier();
			// The sort key is the first parent field name, then the first child field name, then
			// the short identifier. Only the first field pair of a multi-field key takes part in
			// ordering.
			String s1 = ((PKFieldDefinition)parentFields.get(0)).getName() + 
				((PKFieldDefinition) childFields.get(0)).getName() +
				otherTable.getShortIdentifier();
			return s1.compareTo(s2);
		}
		
		public boolean sharesParentFields(ForeignKey fk) {
			if (fk.parentFields.size() != parentFields.size()) {
				return false;
			}
			for (int i=0;i<parentFields.size();i++) {
				if (!fk.parentFields.get(i).equals(parentFields.get(i))) {
					return false;
				}
			}
			return true;
		}
		
		public int numFields() {
			return parentFields.size();
		}
		
		public void addAdditionalField(PKFieldDefinition parentField,
									   PKFieldDefinition childField
									   )
		{
			// Both checks run before either list is touched, so a rejected pair leaves
			// parentFields and childFields the same length. Entry i of one list always pairs with
			// entry i of the other.
			if (parentField.getType() != childField.getType()) {
				throw new IllegalArgumentException(
						"Types must match in foreign key constraints: "
						+ childField + "\n" + parentField);
			}
			if (!parentField.isIdField() || !childField.isIdField()) {
				throw new IllegalArgumentException(
						"Both ends of a foreign key must be marked as ID fields.\n"
						+ parentField + childField);
			}
			parentFields.add(parentField);
			childFields.add(childField);
		}
		
		protected PKFieldDefinition getParentField(int i) {
			return (PKFieldDefinition) parentFields.get(i);
		}
		
		protected PKFieldDefinition getChildField(int i) {
			return (PKFieldDefinition) childFields.get(i);
		}
		
		protected PKDefinition getOtherTable() {
			return otherTable;
		}
		
		public boolean getPropogateDeletion() {
			return propogateDeletion;
		}
	}

	/**
	 * Inner class describing a unique constraint.
	 */
	static class UniqueConstraint {
		private ArrayList list = new ArrayList();

		public void addFieldToConstraint(PKFieldDefinition def) {
			list.add(def);
		}

		public ArrayList getFieldList() {
			return list;
		}
	}
	
	// Delegates to the Database implementation //
	
	private boolean verifySupportSchema(Transaction trans, StringBuffer result) throws PKRepositoryException {
		return database.verifySupportSchema( trans, this, result);
	}
	private boolean verifySequences(Transaction trans, StringBuffer result) throws PKRepositoryException {
		return database.verifySequences( trans, this, result);
	}
	protected String alterTable(Transaction trans, boolean scriptOnly) throws SQLException, PKRepositoryException {
		return database.alterTable( trans, this, scriptOnly);
	}
	protected String modifyDDL(Transaction trans, StringBuffer adds, StringBuffer drops, 
			ArrayList addArray, ArrayList dropArray, 
			boolean scriptOnly) throws SQLException, PKRepositoryException {
		return database.modifyDDL( trans,  this, adds,  drops, 
				 addArray,  dropArray, scriptOnly);
	}
	protected String dropColumns(Transaction trans, ArrayList fields) throws SQLException, PKRepositoryException {
		return database.dropColumns( trans, this, fields);
	}
	protected String addColumns(Transaction trans, ArrayList fields) throws SQLException, PKRepositoryException {
		return database.addColumns( trans, this, fields);
	}
	protected String modifyColumns(Transaction trans, ArrayList fields) throws SQLException, PKRepositoryException {
		return database.modifyColumns( trans, this, fields);
	}
	protected String createTable(Transaction trans) throws SQLException, PKRepositoryException {
		return database.createTable( trans, this);
	}
	protected String createSupportSchema(Transaction trans) throws SQLException, PKRepositoryException {
		return database.createSupportSchema( trans, this, ssMask);
	}
	protected String drop(Transaction trans) throws SQLException, PKRepositoryException {
		return database.drop( trans, this);
	}
	protected String dropTable(Transaction trans) throws SQLException, PKRepositoryException {
		return database.dropTable( trans, this);
	}
	protected String dropSupportSchema(Transaction trans) throws SQLException, PKRepositoryException {
		return database.dropSupportSchema( trans, this);
	}
	
	protected boolean verify(Transaction trans, StringBuffer results) {
		return database.verify(trans, this, results);
	}
	
	protected String cleanup() throws PKRepositoryException {
		return database.cleanup( this);
	}
	
	protected PKDefinition read(Transaction trans) throws PKRepositoryException {
		return database.read( trans, this);
	}
	public ArrayList getAllDDL(Transaction trans) throws PKRepositoryException, SQLException {
		// The support schema mask given at construction controls which DDL is produced along with
		// the table's own.
		return database.getAllDDL( trans, this, ssMask);
	}

	public static class TableSpace {
		private String name;
		
		public TableSpace(String tsName) {
			name = tsName;
		}
		
		public String getName() {
			return name;
		}

	}

	public void addCachingSupport() {
		// Requires a field named SYNCMODIFIEDTIME, otherwise getField throws
		// IllegalArgumentException.
		getField("SYNCMODIFIEDTIME").setIndexed(true);
	}

	/**
	 * Extend this definition with a compound index.
	 */
	public CompoundIndex addIndex(String name, PKFieldDefinition[] fields) {
		CompoundIndex ci = new CompoundIndex(name, fields);
		// A name matching an existing index ignoring case, such as "idx_a" after "IDX_A", is
		// rejected and the set is left unchanged.
		if(!compoundIndexes.add(ci))
			throw new IllegalStateException("Index name "+name+" already in use");
		return ci;
	}


	public HashSet getCompoundIndexes() {
		return compoundIndexes;
	}
}
