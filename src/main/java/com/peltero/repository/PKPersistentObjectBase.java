/*
 * Wraps a PKRecord as a persistent object that carries sync metadata (created and modified times,
 * version, repository id and an optional deleted marker) and passes storage work to the record.
 * Most instance operations first run trans.check on the object or vector, then delegate to the
 * matching PKRecord call, so a Transaction must be supplied and accepted before any database work.
 * The static copyFields and copySetFields methods move values between sync objects and persistent
 * objects by reflection. They pair each field name with a get or set method whose lowercase name
 * matches. Field arrays and method maps are cached in static Hashtables shared by every instance,
 * so the reflective lookup runs only on the first copy for each class or definition name.
 */
package com.peltero.repository;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectBase;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.utils.Profiler;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds one record per instance; value access goes through setValue, which enforces writeability,
 * or setAnyValue, which does not, and sync fields marked non-writeable can only be changed through
 * the latter.
 */
public abstract class PKPersistentObjectBase implements Cloneable, Const, com.peltero.repositoryobjects.SyncConst {
    protected PKRecord record;
    /**
     * Process-wide reflection caches: toMethods maps a sync class name to its lowercase "set..."
     * methods and fromMethods maps a sync class name to its lowercase "get..." methods, while
     * toFieldDefs and fromFieldDefs map a definition name to its field array; entries are filled
     * on first use and never refreshed, so later calls reuse the first array stored for a name.
     */
    private static Hashtable toMethods = new Hashtable();
    private static Hashtable fromMethods = new Hashtable();
    private static Hashtable toFieldDefs = new Hashtable();
    private static Hashtable fromFieldDefs = new Hashtable();
    /**
     * Static flag shared by all instances and written through setRunLocal.
     */
    public static boolean runLocal = false;

    /**
     * Base definition that gives every table the sync columns; subclasses add their own fields
     * after these, so the sync fields come first in the field array.
     */
    public static class Definition extends PKDefinition {
        /**
         * Created once when the class loads, so every record built from any Definition gets the
         * same timestamp instance as the default for both created and modified time.
         */
        static PKTimestamp defaultSyncCreated = new PKTimestamp(true);
        static Long defaultSyncVersion = new Long(1);
        static Long defaultSyncDeleted = new Long(0);

        /**
         * Adds created time, modified time, version and repository id, and makes repository id the
         * primary key; the deleted column exists only when deleteField is true.
         */
        public Definition(boolean deleteField) {

            setTableSpace(PKDefinition.GeneralActivity);
            PKFieldDefinition syncCreatedTime = new PKFieldDefinition("SYNCCREATEDTIME");

            // The first four fields are non-writeable, so public setValue rejects them and they
            // change only through setAnyValue, as the setSync... methods and the copy routines do.
            syncCreatedTime.setType(Types.TIMESTAMP);
            syncCreatedTime.setWriteable(false);
            syncCreatedTime.setDefault(defaultSyncCreated);
            syncCreatedTime.setIdField(true);
            syncCreatedTime.setMutable(true);
            PKFieldDefinition syncModifiedTime = new PKFieldDefinition("SYNCMODIFIEDTIME");
            syncModifiedTime.setType(Types.TIMESTAMP);
            syncModifiedTime.setDefault(defaultSyncCreated);
            syncModifiedTime.setWriteable(false);
            syncModifiedTime.setIdField(true);
            syncModifiedTime.setMutable(true);
            PKFieldDefinition syncVersion = new PKFieldDefinition("SYNCVERSION");
            syncVersion.setType(Types.INTEGER);
            syncVersion.setWriteable(false);
            syncVersion.setDefault(defaultSyncVersion);
            syncVersion.setIdField(true);
            syncVersion.setMutable(true);
            syncVersion.setNotNull(true);
            // Repository id has no default, unlike the other sync fields, so it stays null until
            // it is set or copied in; getSyncRepositoryId reports that case as -1.
            PKFieldDefinition syncRepositoryId = new PKFieldDefinition("SYNCREPOSITORYID");
            syncRepositoryId.setType(Types.INTEGER);
            syncRepositoryId.setWriteable(false);
            syncRepositoryId.setMutable(true);
            syncRepositoryId.setIdField(true);
            PKFieldDefinition syncDeleted = new PKFieldDefinition("SYNCDELETED");
            syncDeleted.setType(Types.INTEGER);
            syncDeleted.setDefault(defaultSyncDeleted);
            syncDeleted.setIdField(true);
            syncDeleted.setNotNull(true);
            syncDeleted.setMutable(true);
            addField(syncCreatedTime);
            addField(syncModifiedTime);
            addField(syncVersion);
            addField(syncRepositoryId);
            setPrimaryKey(syncRepositoryId);
            // setDeletedField marks the definition so hasDeletedField is true, which is the
            // condition the copyFields methods test before moving the deleted state.
            if (deleteField) {
                setDeletedField(true);
                addField(syncDeleted);
            }
        }
    }

    /**
     * Shares the given record rather than copying it, so changes through this object are seen by
     * any other holder of the same record.
     */
    protected PKPersistentObjectBase(PKRecord record) {
        this.record = record;
    }

    PKPersistentObjectBase(PKDefinition def) {
        this(new PKRecord(def));
    }

    public PKPersistentObjectBase(Definition def) {
        this(new PKRecord(def));
    }

    /**
     * Makes a deep copy with its own cloned record, so edits to the copy do not reach the
     * original's values; if Object.clone fails, the result is null instead of an exception.
     */
    public Object clone() throws CloneNotSupportedException {
        PKPersistentObjectBase po = null;
        try {
            po = (PKPersistentObjectBase) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        // super.clone copies only the reference, so without this line both objects would share one
        // record.
        po.record = (PKRecord) record.clone();
        return po;
    }

    /**
     * Same as clone, but the copy gets record.cloneBlank(), a record for the same definition
     * without this object's values; it returns null if Object.clone fails.
     */
    public Object cloneBlank() {
        PKPersistentObjectBase po = null;
        try {
            po = (PKPersistentObjectBase) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        po.record = record.cloneBlank();
        return po;
    }

    /**
     * Passes the current number of stored fields to the record, which does the clearing.
     */
    public void clearFields() {
        record.clearFields(record.getFields().size());
    }

    /**
     * Like copyFields from a sync object, but copies only fields whose slot is non-null in
     * matchFieldsSet, so a template object can select a subset of columns; unlike copyFields it
     * does not copy the deleted state afterwards.
     */
    public static void copySetFields(PKPersistentObjectBase to, PKSyncObjectBase from, PKPersistentObjectBase matchFieldsSet) throws PelteRoCriticalException {
        Method fromMethod = null; //reference to reflective method  for getting a value from the from object
        HashMap fromHash = new HashMap(); //hash table to hold all the getters from the from object
        Object o = null; //temporary holding for a value to be migrated
        PKFieldDefinition[] toFieldDefs = null; //reference to the fields in to object
        PKFieldDefinition toDef = null; //reference to the field definition of the field currently being copied
        String methodName = null; //simple write up of the getXXX method name we are looking up in the 'from' object
        //cache all of the fields in the to object so we don't have to repeatedly get them
        toFieldDefs = (PKFieldDefinition[]) PKPersistentObjectBase.toFieldDefs.get(to.getDefinition().getName());
        // The field array is cached under the definition name, so two classes that share a
        // definition name also share one cached array.
        if (toFieldDefs == null) {
            toFieldDefs = to.getDefinition().getFieldArray();
            PKPersistentObjectBase.toFieldDefs.put(to.getDefinition().getName(), toFieldDefs);
        }
        //try to obtain the getter methods from a cache
        fromHash = (HashMap) fromMethods.get(from.getClass().getName());
        //if they are not there get them now
        if (fromHash == null) {
            fromHash = new HashMap();
            // This local array hides the static fromMethods field, which is why the cache store
            // below has to qualify the name with the class.
            Method[] fromMethods = from.getClass().getMethods();
            int i = 0;
            for (i = 0; i < fromMethods.length; i++) {
                // Keys are lowercased so "getSyncVersion" and field "SYNCVERSION" both give
                // "getsyncversion"; if two getters share a lowercase name, the one met last
                // replaces the earlier one.
                if (fromMethods[i].getName().startsWith("get")) {
                    fromHash.put(fromMethods[i].getName().toLowerCase(), fromMethods[i]);
                }
            }
            //put it into the cache for the next transaction
            PKPersistentObjectBase.fromMethods.put(from.getClass().getName(), fromHash);
        }
        //try to read them and hence set them into the 'to' object
        //for all the fields defined in the matchFieldsSet, set them in the 'to' object
        ArrayList fieldsToMatch = matchFieldsSet.getFields();
        try {
            for (int i = 0; i < toFieldDefs.length; i++) {
                // Index i is used in both arrays, so matchFieldsSet must use the same definition
                // field order as to; a shorter list throws IndexOutOfBoundsException, which the
                // catch below turns into PelteRoCriticalException.
                if (toFieldDefs[i].isOnlyRepository() ||
                        fieldsToMatch.get(i) == null)
                    continue;
                toDef = toFieldDefs[i];
                // A field may name a different getter through its copy field name; otherwise the
                // column name itself is used, so a column called SYNCREPOSITORYID looks up
                // "getsyncrepositoryid".
                methodName = toFieldDefs[i].getCopyFieldName();
                if (methodName == null) {
                    methodName = toFieldDefs[i].getName();
                }
                fromMethod = (Method) fromHash.get(("get" + methodName).toLowerCase());
                // If the wrong fields are specified, the method lookup fails
                if (fromMethod == null) continue;
                // A null argument array means the getter is invoked with no arguments; a getter
                // that needs parameters throws here and is reported through the catch.
                o = fromMethod.invoke(from, null);
                // Need to ignore null return values as these may be part of the primary keys,
                // which are initially set to unknown values (such as 0) in the "to" object
                if (o == null)
                    continue;
                // Assume that primary key fields can't validly be zero
                if (toFieldDefs[i].isIdField() && !toFieldDefs[i].getName().equals("SYNCVERSION") &&
                        ((o instanceof Integer && ((Integer) o).intValue() == 0) ||
                                (o instanceof Long && ((Long) o).longValue() == 0L) ||
                                (o instanceof Short && ((Short) o).shortValue() == 0))) {
                    // A zero Integer, Long or Short in an id field other than SYNCVERSION clears
                    // the target value instead of storing it; a Long 0 for SYNCREPOSITORYID leaves
                    // the field unset, while a Long 0 for SYNCVERSION is stored as 0.
                    to.removeAnyValue(toFieldDefs[i].getName());
                } else
                    to.setAnyValue(toFieldDefs[i].getName(), o);
            }
        } catch (NullPointerException e) {
            // This message guards from and to against null because a NullPointerException may come
            // from either argument; the general handler below dereferences both directly.
            throw new PelteRoCriticalException("PKPersistentObjectBase.copyFields : Trouble using method "
                    + toDef + " fromMethod " + fromMethod + " in " + (from == null ? "[null]" : from.getClass().getName()) + " in order to populate " +
                    (to == null ? "[null]" : to.getClass().getName()) + " Value to set " + o, e);

        } catch (Exception e) {
            throw new PelteRoCriticalException("PKPersistentObjectBase.copyFields : Trouble using method "
                    + toDef + " fromMethod " + fromMethod + " in " + from.getClass() + " in order to populate " +
                    to.getClass() + " Value to set " + o, e);
        }
    }

    /**
     * Fills a persistent object from a sync object: for every field that is not repository-only it
     * calls the matching getter, skips null results and missing getters, and clears zero id
     * values. Fields it skips keep whatever value the target already had.
     */
    public static void copyFields(PKPersistentObjectBase to, PKSyncObjectBase from)
            throws PelteRoCriticalException {
        Method fromMethod = null; //reference to reflective method  for getting a value from the from object
        HashMap fromHash = new HashMap(); //hash table to hold all the getters from the from object
        Object o = null; //temporary holding for a value to be migrated
        PKFieldDefinition[] toFieldDefs = null; //reference to the fields in to object
        PKFieldDefinition toDef = null; //reference to the field definition of the field currently being copied
        String methodName = null; //simple write up of the getXXX method name we are looking up in the 'from' object
        //cache all of the fields in the to object so we don't have to repeatedly get them

        toFieldDefs = (PKFieldDefinition[]) PKPersistentObjectBase.toFieldDefs.get(to.getDefinition().getName());
        if (toFieldDefs == null) {
            toFieldDefs = to.getDefinition().getFieldArray();
            PKPersistentObjectBase.toFieldDefs.put(to.getDefinition().getName(),
                    toFieldDefs);
        }
        //try to obtain the getter methods from a cache
        fromHash = (HashMap) fromMethods.get(from.getClass().getName());
        //if we are not there get them now
        if (fromHash == null) {
            fromHash = new HashMap();
            Method[] fromMethods = from.getClass().getMethods();
            int i = 0;
            for (i = 0; i < fromMethods.length; i++) {
                if (fromMethods[i].getName().startsWith("get")) {
                    fromHash.put(fromMethods[i].getName().toLowerCase(), fromMethods[i]);
                }
            }
            //put it into the cache for the next transaction
            PKPersistentObjectBase.fromMethods.put(from.getClass().getName(), fromHash);
        }

        //try to read them and hence set them into the 'to' object
        try {
            for (int i = 0; i < toFieldDefs.length; i++) {
                if (toFieldDefs[i].isOnlyRepository())
                    continue;
                toDef = toFieldDefs[i];
                methodName = toFieldDefs[i].getCopyFieldName();
                if (methodName == null) {
                    methodName = toFieldDefs[i].getName();
                }
                // Same lookup rule as copySetFields: "get" plus the copy field name or column
                // name, lowercased, against the cached getter map for from's class.
                fromMethod = (Method) fromHash.get(("get" + methodName).toLowerCase());
                // If the wrong fields are specified, the method lookup fails
                if (fromMethod == null) continue;
                o = fromMethod.invoke(from, null);
                // Need to ignore null return values as these may be part of the primary keys,
                // which are initially set to unknown values (such as 0) in the "to" object
                if (o == null)
                    continue;
                // Assume that primary key fields can't validly be zero
                if (toFieldDefs[i].isIdField() && !toFieldDefs[i].getName().equals("SYNCVERSION") &&
                        ((o instanceof Integer && ((Integer) o).intValue() == 0) ||
                                (o instanceof Long && ((Long) o).longValue() == 0L) ||
                                (o instanceof Short && ((Short) o).shortValue() == 0))) {
                    to.removeAnyValue(toFieldDefs[i].getName());
                } else
                    to.setAnyValue(toFieldDefs[i].getName(), o);
            }
        } catch (NullPointerException e) {
            throw new PelteRoCriticalException("PKPersistentObjectBase.copyFields : Trouble using method "
                    + toDef + " fromMethod " + fromMethod + " in " + (from == null ? "[null]" : from.getClass().getName()) + " in order to populate " +
                    (to == null ? "[null]" : to.getClass().getName()) + " Value to set " + o, e);

        } catch (Exception e) {
            throw new PelteRoCriticalException("PKPersistentObjectBase.copyFields : Trouble using method "
                    + toDef + " fromMethod " + fromMethod + " in " + from.getClass() + " in order to populate " +
                    to.getClass() + " Value to set " + o, e);
        }
        // Runs after the field loop, so the deleted marker is set through setSyncDeleted from the
        // repository id the loop may just have copied in.
        if (to.getDefinition().hasDeletedField() && from instanceof PKSyncObject)
            to.setSyncDeleted(((PKSyncObject) from).getDeleted());
    }

    /**
     * Reverse direction: reads each non-repository-only field from the record and passes it to the
     * sync object's one-argument setter "set" plus the name, lowercased. Null values and fields
     * with no matching setter are skipped, and zero ids other than SYNCVERSION are not copied, so
     * the target's own value stays.
     */
    public static void copyFields(PKSyncObjectBase to, PKPersistentObjectBase from)
            throws PelteRoCriticalException {
        Method toMethod = null;
        HashMap toHash = null;
        Object o = null;
        PKFieldDefinition fromDef = null;
        PKFieldDefinition[] fromFieldDefs = null;
        String fromName = null;
        String methodName = null;
        fromFieldDefs = (PKFieldDefinition[]) PKPersistentObjectBase.fromFieldDefs.get(from.getDefinition().getName());
        if (fromFieldDefs == null) {
            fromFieldDefs = from.getDefinition().getFieldArray();
            PKPersistentObjectBase.fromFieldDefs.put(from.getDefinition().getName(), fromFieldDefs);
        }
        toHash = (HashMap) toMethods.get(to.getClass().getName());
        if (toHash == null) {
            toHash = new HashMap();
            Method[] toMethods = to.getClass().getMethods();
            int i = 0;
            for (i = 0; i < toMethods.length; i++) {
                if (toMethods[i].getName().startsWith("set"))
                    toHash.put(toMethods[i].getName().toLowerCase(), toMethods[i]);
            }
            PKPersistentObjectBase.toMethods.put(to.getClass().getName(), toHash);
        }
        //try to read them and hence set them into the 'to' object
        try {
            for (int i = 0; i < fromFieldDefs.length; i++) {
                if (fromFieldDefs[i].isOnlyRepository())
                    continue;
                fromDef = fromFieldDefs[i];
                methodName = fromFieldDefs[i].getCopyFieldName();
                if (methodName == null) {
                    methodName = fromFieldDefs[i].getName();
                }
                toMethod = (Method) toHash.get(("set" + methodName).toLowerCase());
                // Reads by the column name even when a copy field name was used to pick the
                // setter.
                o = from.getValue(fromFieldDefs[i].getName());
                // Need to ignore null or unmatched values as these may be part of the primary keys,
                // which are initially set to unknown values (such as 0) in the "from" object
                if (o == null || toMethod == null)
                    continue;
                // Assume that primary key fields can't validly be zero
                if (fromFieldDefs[i].isIdField() && !fromFieldDefs[i].getName().equals("SYNCVERSION") &&
                        ((o instanceof Integer && ((Integer) o).intValue() == 0) ||
                                (o instanceof Long && ((Long) o).longValue() == 0L) ||
                                (o instanceof Short && ((Short) o).shortValue() == 0))) {
                    // Zero id values are not copied
                } else
                    toMethod.invoke(to, o);
            }
        } catch (Exception e) {
            throw new PelteRoCriticalException("PKPersistentObjectBase.copyFields (A) "
                    + toMethod + " arg: " + o, e);
        }
        // setChanged(false) runs after setDeleted, so the sync object leaves this copy with its
        // changed flag false whatever setDeleted did to it.
        if (from.getDefinition().hasDeletedField() && to instanceof PKSyncObject) {
            ((PKSyncObject) to).setDeleted(from.getSyncDeleted());
            ((PKSyncObject) to).setChanged(false);
        }
    }

    /**
     * Round-trips through persist, so only fields defined in persist's definition and having both
     * a getter on from and a setter on to get through, with the zero-id and null filtering applied
     * on both legs; persist keeps the copied values afterwards.
     */
    public static void copyFields(PKSyncObjectBase to, PKSyncObjectBase from, PKPersistentObjectBase persist)
            throws PelteRoCriticalException {
        copyFields(persist, from);
        copyFields(to, persist);
    }

    /**
     * Compares the wrapped records; obj must be a PKPersistentObjectBase, so another type causes
     * ClassCastException and null causes NullPointerException.
     */
    public boolean equals(Object obj) {
        return record.equals(((PKPersistentObjectBase) obj).record);
    }

    /**
     * Same cast rule as equals; the report text comes from PKRecord.diff.
     */
    public String diff(Object obj) {
        return record.diff(((PKPersistentObjectBase) obj).record);
    }

    /**
     * Builds "Error in PKPersistentObject.<method>:" followed by the key text, the SQL and the
     * exception on separate lines; for an SQLException it appends "/" plus the SQL state and "/"
     * plus the vendor error code.
     */
    protected static String exceptionFormat(String method, String pk, String sql, Exception ex) {
        return "Error in PKPersistentObject." + method
                + ":\n" + pk
                + "\n" + sql
                + "\n" + ex.toString()
                + (ex instanceof SQLException ? "/"
                + ((SQLException) ex).getSQLState()
                + "/"
                + ((SQLException) ex).getErrorCode() : "");
    }

    /**
     * Returns null when the field is unset or the read fails, so callers cannot tell a missing
     * value from an error.
     */
    public PKTimestamp getSyncCreatedTime() {
        try {
            return (PKTimestamp) getValue("SYNCCREATEDTIME");
        } catch (PKRepositoryException e) {
            return null;
        }
    }

    public PKDefinition getDefinition() {
        return record.getDefinition();
    }

    public ArrayList getFieldDefinitions() {
        return record.getDefinition().getFields();
    }

    /**
     * Returns the record's own list, not a copy, so callers reading it see live values.
     */
    protected ArrayList getFields() {
        return record.getFields();
    }

    /**
     * Wraps a single match in a one-element vector and uses the batch form.
     */
    public static Vector getMatchingPersistentObjects(Transaction trans, PKPersistentObjectBase po, PKPersistentObjectBase fields)
            throws PKRepositoryException {
        Vector v = new Vector();
        v.add(po);
        return getMatchingPersistentObjects(trans, v, fields);
    }

    public static Vector getViaRawSql(Transaction trans, String sql, PKPersistentObjectBase typingFields) throws PKRepositoryException {
        return PKRecord.select(trans, sql, typingFields);
    }

    public static PKRecord.RecordIterator getIteratorViaRawSql(Transaction trans, String sql, PKPersistentObjectBase typingFields) throws PKRepositoryException {
        return PKRecord.selectIterator(trans, sql, typingFields);
    }

    /**
     * Each match's record is folded into the running WHERE text through buildWhere, so an empty
     * vector returns previous unchanged.
     */
    public static String getRawSqlWhere(String previous, Vector matches) throws PKRepositoryException {
        for (int i = 0; i < matches.size(); i++) {
            previous = PKRecord.buildWhere(((PKPersistentObjectBase) matches.get(i)).getPKRecord(), previous, true);
        }
        return previous;
    }

    public static Vector getMatchingPersistentObjects(Transaction trans, Vector matches, PKPersistentObjectBase fields)
            throws PKRepositoryException {
        trans.check(matches);
        return PKRecord.select(trans, matches, fields);
    }

    /**
     * Passes only the wrapped records of fieldDef and where to the batch select; misses is handed
     * through for the record layer to use.
     */
    public static Vector getMatchingPersistentObjects(Transaction trans, PKPersistentObjectBase fieldDef,
                                                      Vector matches, PKPersistentObjectBase where,
                                                      Vector misses)
            throws PKRepositoryException {
        trans.check(matches);
        return PKRecord.selectBatch(trans, fieldDef.record, matches, where.record, misses);
    }

    public static Vector getMatchingPersistentObjects(Transaction trans, PKPersistentObjectBase fieldDef,
                                                      Vector matches, Vector where,
                                                      Vector misses, Vector all)
            throws PKRepositoryException {
        trans.check(matches);
        // Unwraps every where object to its record, because the batch select works on PKRecord
        // instances; an element of another type throws ClassCastException.
        Vector recordWhere = new Vector();
        Iterator i = where.iterator();
        while (i.hasNext()) {
            recordWhere.add(((PKPersistentObjectBase) i.next()).record);
        }

        return PKRecord.selectBatch(trans, fieldDef.record, matches, recordWhere, misses, all);
    }

    public static Vector removeBatchBySyncRepositoryId(Transaction trans, Vector matches) throws PKRepositoryException {
        trans.check(matches);

        return PKRecord.removeBatchBySyncRepositoryId(trans, matches);
    }

    public static Object getUnaryField(Transaction trans, PKPersistentObjectBase unaryField, Vector matches)
            throws PKRepositoryException {
        // Unlike the other queries, only the field template is checked against the transaction,
        // not the match vector.
        trans.check(unaryField);
        return PKRecord.selectUnary(trans, unaryField, matches);
    }

    public PKTimestamp getModifiedTime() {
        try {
            return (PKTimestamp) getValue("SYNCMODIFIEDTIME");
        } catch (PKRepositoryException e) {
            return null;
        }
    }

    /**
     * Single-object form: the object is wrapped in a vector and looked up by the batch select.
     */
    public static Vector getPersistentObjects(Transaction trans, PKPersistentObjectBase po) throws PKRepositoryException {
        Vector v = new Vector();
        v.add(po);
        return getPersistentObjects(trans, v);
    }

    /**
     * SQL failures are rethrown as PKRepositoryException, with the match vector's text in place of
     * the key.
     */
    public static Vector getPersistentObjects(Transaction trans, Vector matches) throws PKRepositoryException {
        trans.check(matches);
        try {
            return PKRecord.selectBatch(trans, matches);
        } catch (SQLException ex) {
            throw new PKRepositoryException(exceptionFormat("getPersistentObjects(Vector)",
                    matches.toString(),
                    "",
                    ex));
        }
    }

    PKRecord getPKRecord() {
        return record;
    }

    public Database getDatabase() {
        return record.getDatabase();
    }

    /**
     * An unset id returns -1, and a read failure becomes an unchecked IllegalArgumentException, so
     * callers do not need to handle PKRepositoryException.
     */
    public long getSyncRepositoryId() {
        try {
            Long rep = (Long) getValue("SYNCREPOSITORYID");
            if (rep == null) return -1;
            return rep.longValue();
        } catch (PKRepositoryException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public PKFieldDefinition getSyncRepositoryIdField() {
        return getField("SYNCREPOSITORYID");
    }

    /**
     * True as soon as any value is stored, including 0, whereas getSyncDeleted also needs the
     * value to be non-zero.
     */
    public boolean isSyncDeletedSet() {
        try {
            if (getValue("SYNCDELETED") == null) return false;
            return true;
        } catch (PKRepositoryException e) {
            return false;
        }
    }

    /**
     * Any non-zero Long counts as deleted; setSyncDeleted stores the repository id there, so id 42
     * stores 42 and reads back true.
     */
    public boolean getSyncDeleted() {
        try {
            if (getValue("SYNCDELETED") == null) return false;
            return (((Long) getValue("SYNCDELETED")).longValue() != 0);
        } catch (PKRepositoryException e) {
            return false;
        }
    }

    /**
     * Runs the id lookup in a transaction of its own; the reference is nulled only after end
     * succeeds, so the finally block aborts just when start, the lookup or end threw.
     */
    public long getUniqueId() throws PKRepositoryException {
        Transaction trans = null;
        long id = 0;
        try {
            trans = new Transaction(this);
            trans.start();
            id = getUniqueId(trans);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
        return id;
    }

    /**
     * The id value itself comes from PKRecord.getUniqueID under the given transaction.
     */
    public long getUniqueId(Transaction trans) throws PKRepositoryException {
        trans.check(this);
        return record.getUniqueID(trans);
    }

    protected Object getValue(String name) throws PKRepositoryException {
        return record.getValue(name);
    }

    /**
     * Returns 0 both when the version is unset and when the read fails, even though the
     * definition's default version is 1.
     */
    public long getVersion() {
        try {
            Long l = (Long) getValue("SYNCVERSION");
            if (l != null) {
                return l.longValue();
            } else {
                return 0;
            }
        } catch (PKRepositoryException e) {
            return 0;
        }
    }

    /**
     * Uses the identity hash of this object rather than anything derived from the record.
     */
    public int hashCode() {
        return super.hashCode();
    }

    public boolean isCreated(Transaction trans) throws PKRepositoryException {
        trans.check(this);
        return record.isCreated(trans);
    }

    public void persist(Transaction trans) throws PKRepositoryException {
        // The profiler section wraps both the transaction check and the record write.
        SemanticStack ssp = Profiler.start("PKPersistentObjectBase.persistIt");
        trans.check(this);
        record.persist(trans);
        Profiler.end(ssp);
    }

    public PKDefinition readStore(Transaction trans) throws PKRepositoryException {
        trans.check(this);
        return record.read(trans);
    }

    public boolean verifyStore(Transaction trans, StringBuffer toFill) throws PKRepositoryException {
        trans.check(this);
        return record.verify(trans, toFill);
    }

    public String cleanupStore() throws PKRepositoryException {
        return record.cleanup();
    }

    public void refresh(Transaction trans) throws PKRepositoryException {
        trans.check(this);
        // Only persisted records can be refreshed, because the reload is keyed on the repository
        // id read from this object.
        if (!record.isPersisted())
            throw new PKRepositoryException("Cannot refresh a record that is not already persisted: " + toString());
        try {
            record.refresh(trans, getSyncRepositoryId());
        } catch (SQLException ex) {
            throw new PKRepositoryException(exceptionFormat("refresh()",
                    toString(),
                    "",
                    ex));
        }
    }

    public boolean isPersisted() throws PKRepositoryException {
        return record.isPersisted();
    }

    /**
     * Deletion goes through the static PKRecord.delete with this object, after the usual
     * transaction check.
     */
    public void remove(Transaction trans) throws PKRepositoryException {
        trans.check(this);
        PKRecord.delete(trans, this);
    }

    /**
     * Removes without the existence and writeability checks that the public removeValue makes.
     */
    private void removeAnyValue(String name) throws PKRepositoryException {
        record.removeValue(name);
    }

    public static int removeMatchingPersistentObjects(Transaction trans,
                                                      PKPersistentObjectBase match) throws PKRepositoryException {

        Vector v = new Vector();
        v.add(match);
        return removeMatchingPersistentObjects(trans, v);
    }

    /**
     * Returns the count reported by PKRecord.deleteMatches.
     */
    public static int removeMatchingPersistentObjects(Transaction trans, Vector matches) throws PKRepositoryException {
        trans.check(matches);
        return PKRecord.deleteMatches(trans, matches);
    }

    /**
     * Unknown field names and non-writeable fields are rejected before anything is removed, so
     * sync fields such as SYNCVERSION cannot be cleared through this method.
     */
    public void removeValue(String name) throws PKRepositoryException {
        PKFieldDefinition fd = record.getDefinition().getField(name);
        if (fd == null) {
            throw new PKRepositoryException("Field " + name + " is not in " + record.getDefinition().getName());
        }
        if (!fd.isWriteable()) {
            throw new PKRepositoryException("Cannot remove field " + name + " in " + record.getDefinition().getName());
        }
        removeAnyValue(name);
    }

    /**
     * Bypasses the writeability check in setValue; the sync setters and the copy routines rely on
     * it to write fields that Definition marks non-writeable.
     */
    protected void setAnyValue(String name, Object value) throws PKRepositoryException {
        record.setValue(name, value);
    }

    public void setMatchType(String field, int match) throws PKRepositoryException {
        record.setMatchType(field, match);
    }

    /**
     * Changes a static field, so the setting applies to every instance in the process.
     */
    public static void setRunLocal(boolean b) {
        runLocal = b;
    }

    /**
     * Uses setAnyValue because the repository id field is not writeable; a failure becomes
     * IllegalArgumentException.
     */
    public void setSyncRepositoryId(long id) {
        try {
            setAnyValue("SYNCREPOSITORYID", new Long(id));
        } catch (PKRepositoryException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Deleted is stored as the repository id, not as 1, and not deleted as 0; with no id set,
     * getSyncRepositoryId gives -1, which is stored and still reads as deleted.
     */
    public void setSyncDeleted(boolean del) {
        try {
            long rep = getSyncRepositoryId();
            if (del) {
                setValue("SYNCDELETED", new Long(rep));
            } else {
                setValue("SYNCDELETED", new Long(0));
            }
        } catch (PKRepositoryException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public void setSyncCreatedTime(PKTimestamp created) throws PKRepositoryException {
        setAnyValue("SYNCCREATEDTIME", created);
    }

    public void setSyncModifiedTime(PKTimestamp modified) throws PKRepositoryException {
        setAnyValue("SYNCMODIFIEDTIME", modified);
    }

    public void setValue(String name, double value) throws PKRepositoryException {
        setValue(name, new Double(value));
    }

    /**
     * Floats are widened and stored as Double, so 1.1f is stored as about 1.100000023841858 rather
     * than 1.1.
     */
    public void setValue(String name, float value) throws PKRepositoryException {
        setValue(name, new Double(value));
    }

    public void setValue(String name, int value) throws PKRepositoryException {
        setValue(name, new Integer(value));
    }

    public void setValue(String name, long value) throws PKRepositoryException {
        setValue(name, new Long(value));
    }

    /**
     * Every typed overload ends here, so each public write checks that the field exists and is
     * writeable before storing.
     */
    public void setValue(String name, Object value) throws PKRepositoryException {
        PKFieldDefinition fd = record.getDefinition().getField(name);
        if (fd == null) {
            throw new PKRepositoryException("Field " + name + " is not in " + record.getDefinition().getName());
        }
        if (!fd.isWriteable()) {
            throw new PKRepositoryException("Cannot set field " + name + " in " + record.getDefinition().getName());
        }
        setAnyValue(name, value);
    }

    public void setValue(String name, boolean value) throws PKRepositoryException {
        setValue(name, new Boolean(value));
    }

    public String toString() {
        return record.toString();
    }

    /**
     * The transaction may be null here and in the other schema methods: the check is skipped and
     * null is passed on to the record, which returns the generated SQL text.
     */
    public String createTable(Transaction trans) throws PKRepositoryException {
        if (trans != null)
            trans.check(this);
        try {
            return record.createTable(trans);
        } catch (SQLException ex) {
            throw new PKRepositoryException(exceptionFormat("createTable()",
                    toString(),
                    "",
                    ex));
        }
    }

    public String createStore(Transaction trans) throws PKRepositoryException {
        if (trans != null)
            trans.check(this);
        return record.create(trans);
    }

    public String createSupportSchema(Transaction trans) throws PKRepositoryException {
        if (trans != null)
            trans.check(this);
        return record.createSupportSchema(trans);
    }

    public String destroyTable(Transaction trans) throws PKRepositoryException {
        if (trans != null)
            trans.check(this);
        return record.dropTable(trans);
    }

    public String destroyStore(Transaction trans) throws PKRepositoryException {
        if (trans != null)
            trans.check(this);
        return record.drop(trans);
    }

    public String destroySupportSchema(Transaction trans) throws PKRepositoryException {
        if (trans != null)
            trans.check(this);
        return record.dropSupportSchema(trans);
    }

    public String alterTable(Transaction trans, boolean scriptOnly) throws PKRepositoryException {
        if (trans != null)
            trans.check(this);
        return record.alterTable(trans, scriptOnly);
    }

    public PKFieldDefinition getField(String name) {
        return record.getDefinition().getField(name);
    }

    public String sqlString(String fieldName) throws PKRepositoryException {
        return record.getSQLValue(fieldName);
    }

    public String sqlString(String fieldName, Object value) throws PKRepositoryException {
        return record.getSQLValue(fieldName, value);
    }

    /**
     * The merge itself is done by PKDefinition.mergeRecords with both objects.
     */
    public static void mergeRecords(Transaction trans,
                                    PKPersistentObjectBase source, PKPersistentObjectBase target) throws PKRepositoryException {
        source.getDefinition();
        PKDefinition.mergeRecords(trans, source, target);
    }

    /**
     * Only id fields are overwritten, each with its definition's non-null typed value; in a
     * Definition every sync column is an id field.
     */
    public void populateIdFields() throws PKRepositoryException {
        ArrayList fieldArray = getDefinition().getFields();
        for (int i = 0; i < fieldArray.size(); ++i) {
            PKFieldDefinition fd = ((PKFieldDefinition) fieldArray.get(i));
            if (fd.isIdField()) {
                setAnyValue(fd.getName(), fd.getNonNullTypedValue());
            }
        }
    }

    // Sets all of the fields to non-null typed values so the record can be written.
    public void populateAllFields() throws PKRepositoryException {
        // Overwrites values that were already set as well, not only the null ones.
        ArrayList fieldArray = getDefinition().getFields();
        for (int i = 0; i < fieldArray.size(); ++i) {
            PKFieldDefinition fd = ((PKFieldDefinition) fieldArray.get(i));
            setAnyValue(fd.getName(), fd.getNonNullTypedValue());
        }
    }

    /**
     * Emits the definition name as the root tag and one element per field in definition order; a
     * null value gives an empty self-closing tag, and values are escaped while tag names are used
     * as they are.
     */
    public String toXml() throws PKRepositoryException {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("<" + getDefinition().getName() + ">");
        ArrayList fieldArray = getDefinition().getFields();
        for (int i = 0; i < fieldArray.size(); ++i) {
            PKFieldDefinition fd = ((PKFieldDefinition) fieldArray.get(i));
            Object value = getValue(fd.getName());
            if (null != value) {
                sbuf.append("<" + fd.getName() + ">");
                sbuf.append(PKUtils.escapeXml(value.toString()));
                sbuf.append("</" + fd.getName() + ">");
            } else
                sbuf.append("<" + fd.getName() + "/>");
        }
        sbuf.append("</" + getDefinition().getName() + ">");
        return sbuf.toString();
    }

    // Whether non-deleted records are archived; false unless overridden.
    protected boolean archiveNonDeletedRecords() {
        return false;
    }
}
