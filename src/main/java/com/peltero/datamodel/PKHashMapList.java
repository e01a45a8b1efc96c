/*
 * Implements PKList on a HashMap from each object's id to the object, so a later add with the same
 * id replaces the earlier entry. Every add checks the element against the allowed class passed to
 * the constructor. The map's value order is what iterator, toArrayList and getObjectByIndex
 * expose. clone rebuilds the map from per-element clones, shallowClone shares the elements, and
 * rehash re-keys each object under its current id.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public abstract class PKHashMapList extends PKSyncObjectList implements PKList, Cloneable 
{
  private HashMap list = new HashMap();
  
  private Class clazz;
  
 
  protected PKHashMapList(Class clazz)
  {
	super(clazz);
	this.clazz = clazz;
  }
 

  /**
   * Runs on the copy inside clone, before the copy's map is replaced and refilled with cloned
   * elements.
   */
  protected void cloneHook()
  {
     // no-op
  }

  public Object clone() throws CloneNotSupportedException {
	 
	 
    
    PKHashMapList dolly =  (PKHashMapList) super.clone();
    dolly.cloneHook();
    // The copy gets an empty map of its own and is refilled through add, which needs clazz set for
    // its type check; each element is cloned before it is added.
    dolly.list = new HashMap();
    dolly.clazz = clazz;
    
    PKSyncObject pk = null;
    PKSyncObject pk2 = null;
    
    try
    {
	    for (Iterator i = list.values().iterator(); i.hasNext(); )
	    {
	      pk =  (PKSyncObject) i.next();
		  pk2 = (PKSyncObject) pk.clone();
		  dolly.add(pk2);
	    }
    }
    catch (CloneNotSupportedException e)
    {
    	throw new CloneNotSupportedException("Trouble cloning " + this + ": " + e);
    }
    catch (PelteRoIllegalArgumentException e)
    {
    	throw new CloneNotSupportedException("Trouble cloning " + this + ": " + e);
    }
    return dolly;
  }

  public Object deepClone() throws CloneNotSupportedException {
    return (PKList) clone();
  }

  public Object shallowClone() throws CloneNotSupportedException {
    PKHashMapList dolly = (PKHashMapList) super.clone();
    // HashMap.clone copies only the mapping, so both lists hold the same element objects: a change
    // to an element shows in both, while adds and removes stay separate.
    dolly.list = (HashMap) list.clone();  // Clones shallowly.
    
    return dolly;
  }
  
  public void rehash()
  	throws com.peltero.central.PelteRoException
  {
  	// Each object is added again under its current getObjectId(), so an object whose id changed
  	// after insertion becomes reachable by the new id; objects that now share an id collapse to
  	// whichever is added last.
  	HashMap saved = list;
  	list= new HashMap(); 
  	for (Iterator iter = saved.values().iterator();iter.hasNext();)
  	{
  		this.add((PKSyncObject) iter.next());
  	}
  }
  
  public void add(PKSyncObject obj) throws PelteRoIllegalArgumentException
  {
    if (obj == null) {
      throw new PelteRoIllegalArgumentException("PKHashMap[" + clazz.getName() + "].add: null argument");
    }
    

    // Subclasses of the allowed class are accepted; other types throw the unchecked
    // ClassCastException rather than PelteRoIllegalArgumentException.
    if(!clazz.isInstance(obj))
    {
      throw new ClassCastException("PKHashMap.add wrong type.  Expected " + clazz.getName() + " but got " + obj.getClass().getName());
    }
    
    try
    {
    	Long id=new Long(obj.getObjectId());
    	list.put(id,obj);
    }
    catch  (PelteRoInvalidIdException pie)
    {
    	throw new PelteRoIllegalArgumentException("PKHashMap[" + clazz.getName() + "].add: object id can not be <=0",pie);
    }
  }


  
  public void addAll(PKList list) throws PelteRoException {
      addAll(list, this);
  }
  
  public void addAll(Collection coll) throws PelteRoException {
	  addAll(coll, this);
  }
  
  public boolean contains(long id) throws PelteRoInvalidIdException
  {
  	return list.containsKey(new Long(id));
  }

  public boolean contains(Object obj)  throws PelteRoInvalidIdException
  {
  	
  	// containsValue scans every entry, so this check is linear in size, unlike contains(long).
  	return list.containsValue(obj);
  }

	public PKSyncObject getObjectByIndex(int index) {
		// Positions follow HashMap value order in a fresh copy made on each call, so an index is
		// only meaningful until the list next changes.
		return (PKSyncObject) toArrayList().get(index);
	}
	
	public PKSyncObject getObjectById(long id) throws PelteRoInvalidIdException
	{
		return (PKSyncObject) list.get(new Long(id));
	}

  public boolean isEmpty()
  {
  	return list.isEmpty();
  }

  public Iterator iterator()
  {
  	if (list==null) {
  		throw new RuntimeException("list is null???");
  	}
  	return list.values().iterator();
  }
  
  public int size()
  {
  	return list.size();
  }

  public void remove(PKSyncObject obj)
    throws PelteRoIllegalArgumentException
  {
    if (obj == null)
    {
      String className = clazz.getName();
      throw new PelteRoIllegalArgumentException("PKHashMapList[" + className + "].remove: object cannot be null");
    }
    try
    {
    	Long id=new Long(obj.getObjectId());
    	// Removal goes by id, so a different instance with the same id removes the stored entry.
    	list.remove(id);
    }
    catch (PelteRoInvalidIdException e)
    {
      String className = clazz.getName();
      throw new PelteRoIllegalArgumentException("PKHashMapList[" + className + "].remove: Invalid Id in object - could not remove", e);

    }
  }
  

  public void removeAll(){
	list.clear();
  }

   /**
   *  Return a copy of the list as a HashMap .
   *
   * @return
   *    The HashMap.
   */
  public HashMap toHashMap()
  {
    return new HashMap(list);
  }


  public ArrayList toArrayList()
  {
    return new ArrayList(list.values());
  }
  
}
