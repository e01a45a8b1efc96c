package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * abstract list of PKSyncObjects of a single allowed class.
 */
public abstract class PKSyncObjectList implements Serializable, PKList,
        Cloneable {
    
    /**
     * Predicate used by getMatchList, getMatchObject and containsMatch.
     */
    public interface Match {
        public boolean match(PKSyncObject obj) throws PelteRoException;
        
    }
    
    /**
     * Key extractor used by createMap.
     */
    public interface Mapper {        
        public Object getKey(PKSyncObject obj) throws PelteRoException;
        
    }

    private Class allowedClass = null;
    
    /**
     * Lists are cacheable unless told otherwise; failed starts false.
     */
    private boolean cacheable = true;
    private boolean failed = false;
    
    protected PKSyncObjectList(Class newAllowedClass) {
        allowedClass = newAllowedClass;
    }
    
    /**
     * This is a clone of only the container - you get a new list with the same
     * objects in it 
     *
     * @return the cloned list
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * @return A deep clone of the PKSyncObjectList.  This means that the 
     *         resulting PKSyncObjectList is not only filled with new pointers, 
     *         but also that all of the new objects have been cloned.
     * @throws CloneNotSupportedException
     */
    public abstract Object deepClone() throws CloneNotSupportedException;
    /**
     * @return A shallow clone the PKSyncObjectList.  This means that the 
     *         resulting PKSyncObjectList may be filled with the same object
     *         pointers as this list has, but that indeed, the container will be 
     *         clean.  A typical use case would be to use this method to clone 
     *         a list for iteration while you modify the original list.
     * @throws CloneNotSupportedException
     */
    public abstract Object shallowClone() throws CloneNotSupportedException;

    /**
     * @return Int size of container
     */
    public abstract int size();

    /**
     * @return boolean empty
     */
    public abstract boolean isEmpty();

    public void setPackedArray(String packedArray)
            throws PelteRoException {
        // For example, "12,34" adds two objects with sync ids 12 and 34; the tokenizer drops empty
        // tokens, so "12,,34" gives the same two.
        StringTokenizer tokenizer = new StringTokenizer(packedArray, ",");

        while (tokenizer.hasMoreTokens()) {
            PKSyncObject syncObject = generateSyncObject();            
            String strId = tokenizer.nextToken();            
            // A token that is not a plain long, including one with spaces, throws
            // NumberFormatException after earlier tokens were already added.
            syncObject.setSyncId(Long.parseLong(strId));
            add(syncObject);
        }
    }
    
    /**
     * Set the list from an array of SyncIds (longs).
     * 
     * @param ids SyncIds of objects to be added
     * @throws PelteRoException
     */
    public void setLongArray(long[] ids) throws PelteRoException {
        for (int i = 0; i < ids.length; i++) {
            PKSyncObject syncObject = generateSyncObject();
            syncObject.setSyncId(ids[i]);
            add(syncObject);
        }
    }

    /**
     * compacts the list into a string of ids, delimeted by commas, and returns
     * the resulting string.
     * @return String of longs packed into a string by commas
     * @throws PelteRoException
     */
    public String toPackedArray() throws PelteRoException {
        // Output is the inverse of setPackedArray: ids joined by commas with no trailing comma,
        // and "" for an empty list.
        StringBuffer buf = new StringBuffer();
        size(); // result unused; called for its side effect
        Iterator iter = iterator();
        while (iter.hasNext()) {
            PKSyncObject syncObject = (PKSyncObject) iter.next();
            if (buf.length() > 0) {
                buf.append(',');
            }
            buf.append(syncObject.getSyncId());
        }

        return buf.toString();
    }
    
    /**
     * returns an array of longs with the Ids of the objects in the list.
     * @return SyncIds of the objects of the list as an array of longs
     * @throws PelteRoException
     */
    public long[] toLongArray() throws PelteRoException {
        return toLongArray(null);
    }

    /**
     * returns an array of longs with the Ids of the objects in the list.
     * @param comp optional comparator to sort the objects by first
     * @return SyncIds of the objects of the list as an array of longs
     * @throws PelteRoInvalidIdException
     */
    public long[] toLongArray(Comparator comp) 
            throws PelteRoInvalidIdException {
        ArrayList arrayList = toArrayList();
        // Without a comparator the ids come out in toArrayList order.
        if (null != comp) {
            Collections.sort(arrayList, comp);
        }

        int size = arrayList.size();
        long [] result = new long[size];
        for (int i = 0; i < size; i++) {
            PKSyncObject syncObject = (PKSyncObject)arrayList.get(i);
            result[i] = syncObject.getSyncId();
        }
        return result;
    }

    /**
     * Gets the PKSyncObject in the list with the given id or null.
     *
     * @param objId
     * @return A PKSyncObject or null
     */
    public abstract PKSyncObject getObjectById(long objId) 
            throws PelteRoInvalidIdException;

    /**
     * Gets the PKSyncObject in the list with the given id or null, by a
     * linear scan of the list.
     */
    protected PKSyncObject getObjectByIdLinear(long objId) 
            throws PelteRoInvalidIdException {
        Iterator iter = iterator();
        while (iter.hasNext()) {
            PKSyncObject obj = (PKSyncObject) iter.next();
            if (obj.getIdNoException() == objId) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Removes all objects from the list.
     *
     */
    public abstract void removeAll();

    public abstract ArrayList toArrayList();

    public PKSyncObject generateSyncObject() throws PelteRoException {
        try {
            // allowedClass needs an accessible no-argument constructor and must implement
            // PKSyncObject, or the cast fails.
            return (PKSyncObject) allowedClass.newInstance();
        }
        catch (InstantiationException ex) {
            throw new PelteRoException(ex);
        }
        catch (IllegalAccessException ex) {
            throw new PelteRoException(ex);
        }
    }

    /**
     * Serializes this list with an ObjectOutputStream.
     *
     * @return Byte Array of the serialized object.
     * @throws IOException
     */
    public byte[] serialize() throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // Every element is written along with the list, so each must be Serializable.
        ObjectOutputStream out = new ObjectOutputStream(byteStream);
        out.writeObject(this);
        // ObjectOutputStream buffers internally; without the flush the byte array could be
        // incomplete.
        out.flush();
        byteStream.close();
        return byteStream.toByteArray();
    }

    public abstract void addAll(Collection sublist) throws PelteRoException;

    public abstract void addAll(PKList list) throws PelteRoException;

    public abstract void add(PKSyncObject obj) throws PelteRoException;



    protected void addAll(PKList subList, PKList list)
            throws PelteRoException {

        if ((subList == null) || (list == null)) {
            throw new PelteRoIllegalArgumentException(
                    "lists cannot be null");
        }

        Iterator iter = subList.iterator();
        Class tempClass = null;
        tempClass = allowedClass;

        while (iter.hasNext()) {
            PKSyncObject obj = (PKSyncObject) iter.next();            
            // isAssignableFrom admits subclasses of the allowed class as well.
            if (!tempClass.isAssignableFrom(obj.getClass())) {
                throw new PelteRoIllegalArgumentException(
                        "Illegal object type to add to PKSyncObjectList");
            }
            // Objects before a rejected one have already been added; nothing is rolled back.
            list.add(obj);
        }
    }

    protected void addAll(Collection sublist, PKList list)
            throws PelteRoException {

        if ((sublist == null) || (list == null)) {
            throw new PelteRoIllegalArgumentException(
                    "PKSyncObjectList.addAll:lists cannot be null");
        }

        Iterator iter = sublist.iterator();
        Class tempClass = allowedClass;

        while (iter.hasNext()) {
            PKSyncObject obj = (PKSyncObject) iter.next();
            
            // Same per-element check as the PKList variant.
            if (!tempClass.isAssignableFrom(obj.getClass())) {
                throw new PelteRoIllegalArgumentException(
                        "PKSyncObjectList.addAll: attempted to add Illegal object type to list"
                                + list.getAllowedClassName());
            }
            list.add(obj);
        }
    }

    public void addAllIgnoreDuplicateIds(Collection coll) throws PelteRoException {
        Iterator i = coll.iterator();
        while (i.hasNext()) {
            PKSyncObject o = (PKSyncObject)i.next();
            // The check runs before each add, so an id added earlier in this pass is also skipped,
            // as far as contains sees prior adds. No allowed-class check is made here beyond what
            // add does.
            if (!contains(o.getId())) {
                add(o);
            }
        }
    }
    
    public void addAllIgnoreDuplicateIds(PKList newList) throws PelteRoException {
        Iterator i = newList.iterator();
        while (i.hasNext()) {
            PKSyncObject o = (PKSyncObject)i.next();
            if (!contains(o.getId())) {
                add(o);
            }
        }
    }

    public abstract boolean contains(Object obj) 
            throws PelteRoInvalidIdException;

    public abstract boolean contains(long id) 
            throws PelteRoInvalidIdException;

    /**
     * getter for allowedClass
     * @return Class - the class this PKSyncObjectList is designed to contain
     */
    public Class getAllowedClass() {
        return allowedClass;
    }
    
    public String getAllowedClassName() {
        return allowedClass.getName();
    }

    /**
     * Removes every object with the same id as the given object from the list.
     *
     * @param obj object to remove
     * @throws PelteRoIllegalArgumentException if no such object was found
     */
    public void remove(PKSyncObject obj)
            throws PelteRoIllegalArgumentException,
            PelteRoInvalidIdException {
        boolean worked = false;

        // The whole list is scanned so that every object sharing the id is removed, not just the
        // first.
        Iterator iter = iterator();        
        while (iter.hasNext()) {
            PKSyncObject pkobj = (PKSyncObject) iter.next();
            if (pkobj.getId() == obj.getId()) {
                iter.remove();
                worked = true;
            }
        }
        // Check to see if the object was removed
        if (!worked) {
            throw new PelteRoIllegalArgumentException(
                    "Could not find object to remove: " + obj);
        }
    }

    /**
     * removes the deleted PKSyncObjects
     *
     */
    public void removeDeleted() {

        Iterator iter = iterator();
        while (iter.hasNext()) {
            PKSyncObject pkobj = (PKSyncObject) iter.next();

            if (pkobj.getDeleted()) {
                // Removal goes through the iterator so the list can be modified while it is
                // traversed.
                iter.remove();
            }
        }
    }

    /**
     * Does nothing by default.
     *
     */
    public void rehash() throws PelteRoException {
                                
    }
    
    /**
     * sets the sync parent id for every object in this list
     * 
     * @param syncParentId New parent id
     */
    public void setSyncParentId(long syncParentId) {
        Iterator iter = this.iterator();

        while (iter.hasNext()) {
            PKSyncObject pkobj = (PKSyncObject) iter.next();
            pkobj.setSyncParentId(syncParentId);
        }
    }
    
    /**
     * Creates a map by calling the Mapper on each of the objects in this list.
     * @param mapper
     * @return Map
     */
    public Map createMap(Mapper mapper) throws PelteRoException {
        HashMap map = new HashMap();
        Iterator iter = this.iterator();
        while (iter.hasNext()){
            PKSyncObject obj = (PKSyncObject) iter.next();
            // An object whose key equals an earlier one's replaces it, so the map holds the last
            // object per key.
            map.put(mapper.getKey(obj),obj);
        }
        return map;
    }
    
    /**
     * Adds all the objects in this collection that match to the resultList.
     * @param resultList
     * @param match
     * @return resultList
     * @throws PelteRoException
     */
    public PKSyncObjectList getMatchList(PKSyncObjectList resultList, Match match) throws PelteRoException {
        Iterator iter = this.iterator();
        while (iter.hasNext()) {
            PKSyncObject obj = (PKSyncObject)iter.next();
            if (match.match(obj)) {
                // Matches are appended to whatever resultList already holds; it is not cleared,
                // and the same instance is returned.
                resultList.add(obj);
            }
        }
        return resultList;
    }
        
    public PKSyncObject getMatchObject(Match match) throws PelteRoException {
        Iterator iter = this.iterator();
        while (iter.hasNext()) {
            PKSyncObject obj = (PKSyncObject)iter.next();
            if (match.match(obj)) {
                // Returns the first match in iteration order.
                return obj;
            }
        }
        return null;
    }
    
    public boolean containsMatch(Match match) throws PelteRoException {
        PKSyncObject result = getMatchObject(match);
        // Relies on getMatchObject returning null only when nothing matched.
        return null != result;
    }
        
    /**
     * No-op by default.
     */
    public void applyBizLogic(Transaction trans, Session session, 
        PKLists assembled, PKLists applied, SemanticStack ss) 
        throws PelteRoException {        
    }

    
    /**
     * Returns the allowed class name followed by the list size.
     */
    public String toString() {
        // For example, a list allowing class a.b.Foo with three elements prints "a.b.Foo[3]".
        return new StringBuffer().append(allowedClass.getName())
                .append("[").append(size()).append("]").toString();
    }
    
    /**
     * sets the cacheable flag, which tells the caching algorithm whether or not
     * this list should be cached or not. Default value is true
     *
     * @param isCacheable Set whether the value is cacheable
     */
    public void setCacheable(boolean isCacheable) {
        cacheable = isCacheable;
    }
    
    /**
     * gets the cacheable flag, which tells the caching algorithm whether or not
     * this list should be cached or not. Default value is true
     *
     * @return cached? true or false (default true)
     */    
    public boolean getCacheable() {
        return cacheable;
    }
    /**
     * Sets the passed-in value for Failed, which is used to indicate whether 
     * the call to the server for this list of objects resulted in a failure 
     *
     * @param isFailed boolean - new value
     */
    public void setFailed(boolean isFailed) {
        failed = isFailed;
    }
    /**
     * Gets the value of Failed, which is used to indicate whether 
     * the call to the server for this list of objects resulted in a failure 
     * 
     * @return boolean - value
     */
    public boolean getFailed() {
        return failed;
    }
}
