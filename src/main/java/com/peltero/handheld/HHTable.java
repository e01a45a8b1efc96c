/*
 * Holds the in-memory records of one handheld table and turns them into sync output.
 * setDefinition(String) parses and validates the XML definition, sets the encryption flag and
 * builds merge helpers from the server sort list and the "HEL_" store id. load then requires that
 * validated definition: it filters the root PKList's objects through a reflected method, wraps
 * each as an HHRecord, keys new records, sorts them and loads the merge helpers. populateUpdate
 * finally writes records to the update database according to the source type, or, for merged
 * tables, collects records that other tables' helpers produce for this one.
 */
package com.peltero.handheld;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.User;
import com.peltero.security.Cryptor;
import com.peltero.security.SecurityConfig;
import com.peltero.utils.Configuration;
import com.peltero.utils.UniqueIdGenerator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HHTable {
    
    /**
     * Sentinel compared by identity, not content, in getRecordsForMergedTable: a helper returns
     * this exact list to ask to be run again in a later round.
     */
    public static final List MERGE_DEFERRED = new ArrayList();
    
    private Session         session;
    private HHTableDefinition   definition                  = null;
    private ArrayList           records                     = null;
    /**
     * Counter behind getKey; post-increment means the first key handed out is 0.
     */
    private int             key                             = 0;
    /**
     * Appended to by setDefinition(String), loaded by loadMergeTable and queried by
     * getRecordsForMergedTable; nothing here clears it, so a second setDefinition call adds
     * helpers to those already present.
     */
    private List mergeHelpers;
    /**
     * resetEncrypt only ever sets this to true; validateSecureSnames skips its checks when it is
     * set.
     */
    boolean requiresEncryption=false;
    /**
     * Filled lazily by getCryptor.
     */
    Cryptor cryptor;
    
    /**
     * Starts with an empty definition, so the first resetEncrypt call reads that empty
     * definition's encrypt setting.
     */
    public HHTable(Session session) {
        this.session=session;
        records = new ArrayList();
        definition = new HHTableDefinition();
        mergeHelpers = new ArrayList();
        
        resetEncrypt();
        
    }
    
    /**
     * Encryption is needed only when the definition names a non-empty encryption type for the
     * session's client type and SecurityConfig.encryptTables() is on; the null check comes first
     * so equals is never called on null.
     */
    private void resetEncrypt() {
        String encryption = definition.getEncrypt().getTypeForClient(session.getClientType());
        if ((encryption!=null)&&(!encryption.equals(""))&&SecurityConfig.encryptTables()) {
            requiresEncryption=true;
        }
        
    }
    
    /**
     * Runtime failures while parsing or validating are rewrapped with the full incoming XML so the
     * bad definition can be seen in the error.
     */
    public void setDefinition(String xmlDef) 
        throws PelteRoException {
        try {
            HHTableDefinition newDef = HHTableDefinition.
                makeHHTableDefinitionFromXMLString(xmlDef);
            setDefinition(newDef);
            validate();
        }
        catch (RuntimeException e) {
            throw new PelteRoException(
                                             "Incoming XML generated error:\n" + xmlDef, e);
        
        }
        // Word sorts are pooled while every other sort gets its own helper, so the helper order is
        // the per-sort helpers first and then at most one WordIndex.
        if (definition.getServerSortList().size()>0) {
            List fieldNames = new ArrayList();
            Iterator i = definition.getServerSortList().iterator();

	    while (i.hasNext()) {
                ServerSort sort = (ServerSort)i.next();
		boolean isWord=sort.isWordSort();
                
		if (isWord) {
		    fieldNames.add(sort.getField());
		}else {
                    try {
                        // A sort whose helper cannot be created is logged and dropped; the
                        // remaining sorts are still processed.
                        mergeHelpers.add(ServerSort.createSortObject(session.getTaggedCounter(),definition,sort));
                    } catch (Exception e) {
			session.getLog().error(e,"Failed to add merge: ", sort.toString());
                    }
		}
            }

            if (!fieldNames.isEmpty()) {
                // All word-sort fields share one WordIndex; e.g. two word sorts on fields A and B
                // give a single index over [A, B].
                mergeHelpers.add(new WordIndex(session,definition,fieldNames));
            }
        }
        
        
        
        // For this store id a default HELSortMergeHelper is added, then one more per descriptor
        // name listed in Configuration.AppMpiPresortFields, in that list's order.
        if (definition.getTableId().getStoreId().equals("HEL_")) {
            mergeHelpers.add(new HELSortMergeHelper(session,definition,session.getTaggedCounter()));
            String[] descriptorNames = Configuration.AppMpiPresortFields.getValue();
            for (int i=0; i<descriptorNames.length; i++) {
                String descriptorName = descriptorNames[i];
                HELSortMergeHelper.SortDescriptor descriptor =
                    HELSortMergeHelper.getDescriptorForName(descriptorName);
                mergeHelpers.add(new HELSortMergeHelper(session, definition, session.getTaggedCounter(), descriptor));
            }
            
            

            
        }

    }
    
        
       public Long getKey() {
        // Returns the current value and then increments, so successive calls give 0, 1, 2 and so
        // on.
        return new Long(key++);
    }
    
    private void setDefinition (HHTableDefinition def) {
        definition = def;
        // Re-evaluates the encryption flag against the new definition.
        resetEncrypt();
    }
    
    public HHTableDefinition getDefinition() {
        return definition;
    }
    
    protected HHFieldDefinition getFieldDefinition(String fname) {
        return definition.getFieldDefinition(fname);
    }
    
    protected void setRecords(ArrayList rec) {
        records = rec;
    }
        
    
    protected ArrayList getRecords() {
        return records;
    }
    
    /**
     * Copies into a typed array and sorts that by HHRecord's natural ordering; the backing list
     * keeps its own order.
     */
    public HHRecord[] getRecordArray() {
        Object[] o = records.toArray();
        HHRecord[] f = new HHRecord[o.length];
        for(int i = 0; i < o.length; i++)
            f[i] = (HHRecord) o[i];
        
        Arrays.sort(f);
        return f;
    }
    
    public HHRecord getRecord(int num) {
        return (HHRecord) records.get(num);
    }
    
    public void addRecord(HHRecord record) {
        records.add(record);
    }
        
    public void removeRecord(int num) {
        records.remove(num);
    }
    
    public void removeRecord(HHRecord record) {
        records.remove(record);
    }
    
    /** add records to the table. Any record without a key is given a
     * unique key from the passed unique id generator.
     **/
    public void addRecords(Log log, ArrayList recList, UniqueIdGenerator uig) 
        throws PelteRoException {
        // A missing key is either null or 0. The record is serialized first and those bytes go to
        // the generator to derive the new id; fixupKeyField runs after setValue so the record's
        // key reflects the new value. All records, keyed or not, are appended in their given
        // order.
        int keyIndex = definition.getKeyFieldIndex();
        for (int i=0; i<recList.size(); i++) {
            HHRecord rec = (HHRecord) recList.get(i) ;
            ByteBuffer b = rec.toDataStore(log);
            if (rec.getKey() == null || rec.getKey().longValue() == 0) {
                rec.setValue(keyIndex,uig.getUniqueId(log, b.getBytes()));
                rec.fixupKeyField(log);
            }
        }
        
        records.addAll(recList);
    }

            
    public int getNumRecords() {
        return records.size();
    }
    
    /**
     * The secure-sname check runs only when the definition itself validates.
     */
    public boolean validate()
        throws PelteRoException {
        boolean ret= definition.validate();
        
        if (ret) {
            ret=validateSecureSnames();
        }
        return ret;
    }
    
    /**
     * Skipped when sname validation is off or the table is encrypted; otherwise the first field
     * whose sname SecurityConfig marks as secure throws with the sname and table id. It returns
     * true or throws, never false.
     */
    private boolean validateSecureSnames() 
        throws PelteRoException {
            
            
        if (!SecurityConfig.validateSnames()) {
            return true;
        }
        
        if (this.requiresEncryption) {
            return true;
        }
        
        HHFieldDefinition[] fields = definition.getFieldDefinitionArray();
        for (int i=0; i<fields.length;i++) {
            String sname = fields[i].getSname();
            if (sname!=null) {
                if (SecurityConfig.isSecureSname(sname)) {
                    throw new  PelteRoException("sname, "+sname+", must be encrypted in table "+definition.getTableId());
                    
                }
            }
        }
        
        return true;
    }
    
    public boolean isValidated() {
        return definition.isValidated();
    }
 
    
    /**
     * Needs a validated definition. If pklists holds no list for the definition's root, the method
     * returns at once, so records are not sorted and merge helpers are not loaded.
     */
    public void load(Log log, PKLists pklists, User user, UniqueIdGenerator uig)
        throws PelteRoException {
        
        if (!definition.isValidated())
            throw new PelteRoException("Cannot load a non-validated table.\n"+toString());
        
        PKSyncObject pk = null;
        HHRecord rec  = null;
        ArrayList recs = null;
        
        PKList list = pklists.getList(definition.getRoot());
        if (list==null) return;
        Iterator i = list.iterator();
        while (i.hasNext()) {
            pk = (PKSyncObject) i.next();
            
            // we are invoking a simple boolean filter
            // and if we pass the filter then we
            // create the record from the object 
            if (definition.getListFilter() != null) {
                // Only applied when the definition has a list filter; with no filter every object
                // becomes a record.
                if (!filterObject(pk, user)) {
                    continue;
                }
            }

            rec = new HHRecord(this, pk);
            
            try {
                // One source object may expand into several records; a null result adds none.
                recs = rec.load(pk);
            }
            catch (PelteRoCriticalException e) {
                // Critical failures are rethrown with the source object and a dump of the whole
                // table for context.
                throw new PelteRoCriticalException("Trouble loading: "+pk.toString()+"\ninto\n"+toString(), e);
            }
            
            if (recs != null)
                addRecords(log,recs,uig);
        }
        
        //sort the table's records for consistency
        Collections.sort(records);
        // Helpers load from the same PKLists after the table's own records are in place.
        loadMergeTable(pklists, user, uig);
    }

    public void loadMergeTable(PKLists pklists, User user, UniqueIdGenerator uig)
	throws PelteRoException {
        String msg = "loadMergeTable: "+definition.getTableId();
        
        if (mergeHelpers!=null) msg=msg+" has helpers: "+mergeHelpers.size();
        if (mergeHelpers!=null&&mergeHelpers.size()>0) {
	    Iterator i = mergeHelpers.iterator();
	    while (i.hasNext()) {
                Object o = i.next();
                MergeHelper mh = (MergeHelper) o;
                // Each helper is loaded in list order with the session log.
                mh.load(pklists,session.getLog());
	    }
        }
        
    
    }
        
    /**
     * Runs the filter's reflected method on the sync object and keeps the object only if it
     * returns true. If the filter has no methods the loop never runs and keep stays false, so
     * every object is dropped.
     */
    private boolean filterObject(PKSyncObject pk, User user) 
        throws PelteRoException {
        HHFilter lf = definition.getListFilter();
        /** right now this has been fixed for just one
         * level deep, although the filter holds an
         * ArrayList of java.reflect.Method.
         **/
        ArrayList methods = lf.getMethods();

        Method method = null;
        Boolean keep = new Boolean(false);
        int i = 0;

        Object o = pk;

        try {
            for (i = 0; i < methods.size(); i++) {
            
                method = (Method)methods.get(i);
                // The check sits inside the loop, so only the first method is ever invoked; a
                // second one makes the call throw.
                if (i != 0) {
                    throw new
                        PelteRoException("HHTable.filterObject: Cannot currently have methods more than one deep: "+methods);
                
                }
                if (lf.getFilterValues().size() == 0 && lf.getSpecialArg() == null) {
                    // A null argument array invokes the method with no arguments.
                    keep = (Boolean)method.invoke(o,null);
                } else if ( lf.getFilterValues().size() > 0 && lf.getSpecialArg() == null) {
                    // The filter values list is passed as one argument.
                    keep = (Boolean)method.invoke(o,lf.getFilterValues());
                
                } else if (lf.getSpecialArg() != null) { 
                    if ("User".equals(lf.getSpecialArg())) {
                        // A special argument picks the value passed: "User" passes the loading
                        // user, "Module" the table's module id as a Long, and any other name is
                        // looked up as a class in com.peltero.datamodel and the Class object is
                        // passed.
                        keep = (Boolean)method.invoke(o, user);
                    } else if ("Module".equals(lf.getSpecialArg())) { 
                        Long modId = new Long(definition.getTableId().getModuleIdLongValue());
                        keep = (Boolean) method.invoke(o,modId);
                    } else {
                        String className = "com.peltero.datamodel."+lf.getSpecialArg();
                        try {
                            Class clazz = Class.forName(className);
                            keep = (Boolean) method.invoke(o,clazz);
                        } catch (ClassNotFoundException e) {
                            throw new PelteRoIllegalArgumentException("Unknown Special Argument: "+ lf.getSpecialArg());
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            String s = "HHTable.filterObject: Trouble involving "+method + " on "+o;
            throw new PelteRoException(s, e);
        } catch (InvocationTargetException e) {
            String s = "HHTable.filterObject: Trouble involving "+method + " on "+o;
            throw new PelteRoException(s, e);
        }
        
        return keep.booleanValue();
    }
    
    public PKList getPKList() 
        throws PelteRoException {
        return definition.getPKList();
    }
    
    public String shortToString() {
        String ret =  definition.toString();
        ret = ret + "Records: "+records.size()+"\n";
        return ret;
    }
    
    /**
     * A non-null merge type takes priority over the source type, so the null source-type check
     * applies only to unmerged tables. Source "c" writes a cram block, "d" writes records one by
     * one, and "m" writes exactly as "d" does.
     */
    public void populateUpdate(HHUpdateEmitter.HHUpdateDatabase hdb, HashMap tables) 
        throws PelteRoException {
        //populate the correct database types
        
         String sourceType = definition.getSource().getTypeForClient(session.getClientType());
        
         if (definition.getMergeType()!=null) {
            populateMergedTable(hdb,tables);
        } else {
        
            if (sourceType == null)
               throw new PelteRoException("Missing source type: "+definition.toString());
	
           if (sourceType.compareTo("c")==0)
               toCram(hdb);
           else if(sourceType.compareTo("d")==0)
               toDataStore(hdb);
           else if(sourceType.compareTo("m")==0)
               toHeapStore(hdb);
           else
               throw new PelteRoException("Unknown HH source type: "+sourceType);
	}
    }

    /**
     * Asks every table in the map, this one included, for records meant for this table; a null
     * answer means that table has no merge helpers. Records are synced without an object
     * reference, unlike toDataStore.
     */
    private void populateMergedTable(HHUpdateEmitter.HHUpdateDatabase hdb, HashMap tables) 
        throws PelteRoException {
        
        Iterator i = tables.values().iterator();
        while (i.hasNext()) {
            HHTable iTable = (HHTable)i.next();
	    List mergeRecords=iTable.getRecordsForMergedTable(this);
            if (mergeRecords==null) continue;
            Iterator j = mergeRecords.iterator();
	    while (j.hasNext()) {
		HHRecord jRecord = (HHRecord)j.next();
		hdb.syncRecord(0, jRecord.toDataStore(session.getLog()));
	    }
        }
    
    }
        
    private void toDataStore(HHUpdateEmitter.HHUpdateDatabase hdb)
        throws PelteRoException {
        
        for (int i=0; i<records.size(); i++) {
            HHRecord record =(HHRecord) records.get(i);
            // Each record is synced together with its object reference.
            hdb.syncRecord(0,record.getObjRef(),record.toDataStore(session.getLog()));
        }
    }

    private void toHeapStore(HHUpdateEmitter.HHUpdateDatabase hdb)
        throws PelteRoException {
        toDataStore(hdb);
    }

    private void toCram(HHUpdateEmitter.HHUpdateDatabase hdb)
        throws PelteRoException {
            
        // cram databases can only be synced as a whole table

        if (!hdb.syncsWholeTable())
            throw new PelteRoException("Cram databases must be deleted to be synced");
        
        // All records go into one HHCramBuild with a block count of 1, and each resulting buffer
        // is synced as a separate record.
        int blockCount = 1; 
        HHCramBuild cb = new HHCramBuild(blockCount);
        for (int i=0; i<records.size(); i++) {
            HHRecord record =(HHRecord) records.get(i);
            cb.AddElem(record.toDataStore(session.getLog()));
        }
        
        ArrayList palmRecs = cb.toPalmRecords();
        
        Iterator i = palmRecs.iterator();
        
        while(i.hasNext()) {
            ByteBuffer bb = (ByteBuffer) i.next();
            hdb.syncRecord(0, bb );
        }
    }
    
    /**
     * Uses the sorted copy of the records and prints "[none]" when there are none.
     */
    public String toString() {
        String ret = shortToString();
        StringBuffer recs=new StringBuffer();
        HHRecord[] recordArray = getRecordArray();
        if (recordArray.length>0) {
            for (int i=0; i<recordArray.length; i++) {
                recs.append(recordArray[i].toString()+"\n");
            }
            ret = ret+recs.toString();
        } else {
            ret=ret+"[none]\n";
        }
        return ret;
    }
    
    
    /**
     * Runs the helpers in rounds against this table's records. A helper that is not for mergeTable
     * is skipped and dropped, and a deferring helper is carried into the next round. If a round
     * ends with as many helpers as it began with, nothing progressed and it throws. Example: three
     * helpers with one deferring gives 3 to 1 and continues; if that one defers again, 1 equals 1
     * and it throws; if it returns records, the list empties and the loop ends.
     */
    public List getRecordsForMergedTable(HHTable mergeTable) 
        throws PelteRoException {
        if ((mergeHelpers==null)||(mergeHelpers.size()==0)) {
            return null;
        }
            
        List ret=new ArrayList();
        List helpers = new ArrayList(mergeHelpers);
        List deferred = new ArrayList();

        int numHelpers = helpers.size();

	while (helpers.size()>0) {
            Iterator i = helpers.iterator();

	    
	    while (i.hasNext()) {
                
                MergeHelper iHelper = (MergeHelper)i.next();
                
                
		// if not for the right type then skip
		if (!iHelper.isMergerFor(mergeTable.getDefinition())) continue;
		
		List iRet = iHelper.getRecords(mergeTable, this.records);
		
		if (iRet == MERGE_DEFERRED) {
		    deferred.add(iHelper);
		} else if (iRet!=null) {
		    ret.addAll(iRet);
		}
		

	    }

	    helpers.clear();
	    
	    helpers.addAll(deferred);
	    
	    deferred.clear();


	    if (numHelpers==helpers.size()) {
		throw new PelteRoCriticalException("Merge helpers is missing required table for "+helpers.get(0));
	    }
	    numHelpers = helpers.size();
		
	}

	return ret;
        
        
    }
    
 
     Cryptor getCryptor()
        throws  PelteRoException {
            
         if (cryptor==null) {
             
             // Fetched from the session's crypto services on first use and reused afterwards.
             cryptor=session.getCryptoServices().getUserSymmetricCryptor();
             
         }
        return cryptor;
    
    }
     
     public boolean getRequiresEncryption() {
         return this.requiresEncryption;
     }
    
    
    /**
     * getRecords may return MERGE_DEFERRED to be retried in a later round, null to add nothing, or
     * the records to merge; isMergerFor decides whether the helper takes part at all.
     */
    public interface MergeHelper {
        
        public void load(PKLists pklists, Log log) 
            throws PelteRoException;
        
        /** return a List of records for this mergeTable given the sourceRecords.
         **/
        public List getRecords(HHTable mergeTable, List sourceRecords) 
            throws PelteRoException; 
        
        public boolean isMergerFor(HHTableDefinition table);
    
    }

}
