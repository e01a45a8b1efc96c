package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKOrderedMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/*
 * Abstract class that provides the implementations for all the Methods for PKArrayList
 */
public abstract class PKArrayList
	extends PKSyncObjectList
	implements PKList 
{

	// the PKArrayList class is primarily a wrapper around a PKOrderedMap

	private PKOrderedMap map = new PKOrderedMap();
	
	//this is the type of objects in this list
	//not final, since clone() reassigns it
	private Class clazz;

	/** Only for use by subclasses. */
	protected PKArrayList(Class clazz){
		super(clazz);
		this.clazz = clazz;
	}
	
	/**
	 * Deep copy: every element is cloned and passed back through add, so type and duplicate-id
	 * checks run again. A rejected add becomes CloneNotSupportedException.
	 */
	public Object clone() throws CloneNotSupportedException {
		PKArrayList dolly = (PKArrayList)super.clone();
		// super.clone leaves the copy sharing this map. A fresh map is needed, or the adds below
		// would land in the original list.
		dolly.map = new PKOrderedMap();
		dolly.clazz = clazz;
		// deep clone
		// This is not very efficient. This should really be
		// optimized by copying the map list and hash tables.
		try {
			for (Iterator i = this.iterator(); i.hasNext();)
			{
				dolly.add( 
					(PKSyncObject) ((PKSyncObject)i.next()).clone());
			}
		}
		catch (PelteRoIllegalArgumentException ie) {
			throw new CloneNotSupportedException("Trouble cloning " + this
					+ ": " + ie);
		}
		return(dolly);
	}

	
	public Object deepClone()	throws CloneNotSupportedException{
		return (PKList)clone();	
	}


	/**
	* Clones this instance but does not clone the list of objects.
	*/
	public Object shallowClone()
			throws CloneNotSupportedException {
		// Unlike clone, elements are not passed through clone here.
		PKArrayList dolly = (PKArrayList)super.clone();
		dolly.map = (PKOrderedMap) map.clone();
		return(dolly);
	}

	/**
	 * Keys are taken from ids at add time, so call this after element ids change. If two elements
	 * now share an id, add throws and the list keeps only the elements re-added before it.
	 */
	public void rehash()
		throws PelteRoException
	{
		PKOrderedMap saved = map;
		map = 	new PKOrderedMap();
		for( Iterator iter = saved.iterator(); iter.hasNext(); ){
			add( (PKSyncObject)iter.next() );
		}
	}
	
	/**
	 * Null throws PelteRoIllegalArgumentException. A non-instance of the element class
	 * throws ClassCastException.
	 */
	protected void checkNullAndType(PKSyncObject obj, String methodName)
		throws PelteRoIllegalArgumentException, ClassCastException
	{
		if (obj == null) {
			throw new PelteRoIllegalArgumentException(
					"PKArrayList[" + clazz.getName() + "]"
					+ methodName + ": null argument");
		}
		if( ! clazz.isInstance( obj) ){
			throw new ClassCastException("PKArrayList.add wrong type.  "
					+ "Expected " + clazz.getName() + " but got "
					+ obj.getClass().getName() );
		}
	}

	/**
	* Adds PKSyncObject to the end of the list. 
	*/
	public final void add( PKSyncObject obj)
		throws PelteRoIllegalArgumentException
	{
		checkNullAndType(obj, "add");
		try {
			// An invalid id from getId is rethrown below as an illegal-argument error.
			Long key = new Long(obj.getId());
			Object old = map.get(key);
			// A duplicate id throws before put, so the list is left unchanged.
			if(old != null) {
				throw new PelteRoIllegalArgumentException(
					"PKArrayList[" + clazz.getName()
					+ "].add: duplicate id found: " + obj.getId() + "\n"
					+ obj
						);
			}
			map.put(key, obj);
		}
		catch (PelteRoInvalidIdException pie) {
			throw new PelteRoIllegalArgumentException(
				"PKArrayList[" + clazz.getName()
				+ "].add: object id can not be <=0 " + obj, pie);
		}
	}


	/**
	* Adds PKSyncObject to the list, replacing any object with the same id. 
	*/
	public final void addOverwriteDuplicateIds( PKSyncObject obj)
		throws PelteRoIllegalArgumentException
	{
		// Unlike add, a second object with the same id replaces the first instead of throwing.
		checkNullAndType(obj, "add");
		try {
			Long key = new Long(obj.getId());
			map.get(key);
			map.put(key, obj);
		}
		catch (PelteRoInvalidIdException pie) {
			throw new PelteRoIllegalArgumentException(
				"PKArrayList[" + clazz.getName()
				+ "].add: object id can not be <=0 " + obj, pie);
		}
	}


	/**
	* Removes PKSyncObject from the list.
	*/
	public void remove(PKSyncObject obj) 
		throws PelteRoIllegalArgumentException	{
			checkNullAndType(obj, "add");
			// getIdNoException lets an object with an invalid id reach the map without throwing.
			// The type check above still applies.
			Long key = new Long(obj.getIdNoException());
			map.remove(key);
	}


/**
  Remove all elements from the list
  */
public void removeAll(){
	// Replaces the map rather than clearing it, so a map already handed to a shallow clone is not
	// emptied.
	map = new PKOrderedMap();
}


	/**
	* Appends all elements in the newList to the list.
	*/
	public void addAll(PKList newList) throws PelteRoException	{
		addAll(newList,this);
	}
			
	/**
	* Appends all compatable elements in the newList to the list.
	*/
	public void addAll(Collection coll) throws PelteRoException	{
		addAll(coll,this);
	}

	
	/**
	* Checks to see if list contains 
	* element with matching id.
	*/
	public boolean contains(long id) 
		throws PelteRoInvalidIdException
	{
		// Membership is by id, so a different object carrying the same id counts as contained.
		return(getObjectById(id) != null);
	}  


	public boolean contains(Object obj) throws PelteRoInvalidIdException {
		// Arguments that are not PKSyncObject throw ClassCastException.
		return(contains(((PKSyncObject)obj).getId()));
	} 

	
	/**
	* Returns the ith element in the list. The first item 
	* has an index of 0.
	*/
	public PKSyncObject getObjectByIndex(int index) 
	{
		// The int argument selects by position. getObjectById boxes its id as Long to select by
		// key instead.
		return( (PKSyncObject)map.get(index) );
	} 


	/**
		* Returns the element with matching id.
	*/
	public PKSyncObject getObjectById(long id) 
		throws PelteRoInvalidIdException
	{
		// Boxing to Long picks the key lookup rather than the int positional overload.
		Long key = new Long(id);
		return (PKSyncObject)map.get(key);
	} 


	/**
	* Returns true when this list is empty,
	* false otherwise.
	*/
	public boolean isEmpty() 
	{
		return map.isEmpty();
	} 


	/**
	* Returns a new iterator for the list.
	*/
	public Iterator iterator() {
		return map.iterator();
	}
	
	/**
	* Returns the number of elements in the list.
	*/
	public int size() {
		return map.size();
	}

	/**
		* Get the index of PKSyncObject in the list. The first item 
		* has an index of 0. Returns -1 if the object is not in the list.
	*/
	public int indexOf(PKSyncObject obj) {
		return map.indexOf(obj);
	}
	
	/**
	 * Creates and returns an array list with the items
	 * of the list
	 */
	public ArrayList toArrayList(){
		return map.toArrayList();
	}

	/**
	 * Creates and returns an array list 
	 * with the items of the list 
	 * in the order specified by comp
	 */
	public ArrayList toSortedArray(Comparator comp){
		return map.toArrayList(comp);
	}

	/**
	 * Sorts this list using the specified comparator
	 */
	protected void sort(Comparator comparator) {
		map.sort(comparator);
	}

	  
}
