package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Sorted Array list for PKSyncObject's.
 * The list is kept sorted by sync id.
 */
public abstract class PKSortedArrayList extends PKSyncObjectList implements PKList
{
	/**
	 * This list is kept in ascending sync id order. The binary searches depend on that, so every
	 * insertion must keep the order or be followed by a re-sort.
	 */
	private ArrayList list;
	private Class clazz;
 
	private static Comparator comparator;
 
	static
	{
		comparator = PKSyncObject.COMPARATOR_SYNCID;
	}
	{
		list = new ArrayList();
	}
	/**
	 * @param clazz What kind of elements are contained in this list?
	 */
	protected PKSortedArrayList( Class clazz )
	{
		super(clazz);
		this.clazz = clazz;
	}
	/** Shallow copy clone that actually does a deep clone */
	public Object clone() throws CloneNotSupportedException{
		PKSortedArrayList dolly = (PKSortedArrayList)super.clone();
		// This gives the copy its own list, so the elements added below go only to the copy.
		dolly.list=new ArrayList();  // dont copy the list.
		dolly.clazz=clazz;

		Iterator i;
		PKSyncObject pk;
		PKSyncObject pk2;

		try {
			i = iterator();
			while (i.hasNext()) {
				pk = (PKSyncObject)(i.next());
				pk2 = (PKSyncObject)(pk.clone());
				// Each clone goes through add, so its id is checked again. A failure surfaces as
				// CloneNotSupportedException.
				dolly.add(pk2);
			}
		} catch (PelteRoException e) {
			throw new CloneNotSupportedException("Trouble cloning "+this+": "+e);
		}
		return dolly;
	} //clone
    /** Deep clone. */
    public Object deepClone() throws CloneNotSupportedException
    {
        return clone();
    }//deepClone
	/** Shallow clone (don't clone elements) */
	public Object shallowClone() throws CloneNotSupportedException{
		PKSortedArrayList dolly = (PKSortedArrayList)super.clone();
		// Only the backing list is copied. Both lists share the same element objects, but adding
		// or removing in one does not change the other.
		dolly.list=(ArrayList)list.clone();
		return dolly;
	}
	/**
	 * Adds the object without any error checking and re-sorts the list.
	 * THIS DOES NO ERROR CHECKING SO USE WITH EXTREME CARE!
	 */
	 public void addFast( PKSyncObject obj )
	 {
		list.add( obj );
		// The whole list is re-sorted on every call. Null, type, id and duplicate checks are all
		// skipped.
		Collections.sort( list, comparator );
	 }
	/**
	 * This is run after calling add fast.  It reorders the list.
	 */
	 public void rehash() throws PelteRoException
	 {
		Collections.sort( list, comparator );
	 }
	/** Check to make sure the object isn't null and is the right type */
    protected void checkNullAndType( PKSyncObject obj, String methodName )
        throws PelteRoIllegalArgumentException, ClassCastException
    {
        if( obj == null ) {
            throw new PelteRoIllegalArgumentException( "PKSortedArrayList[" + clazz.getName() + "]" + methodName + ": null argument" );
        }
        if( !(clazz.isInstance( obj )) ) {
            throw new ClassCastException( "PKSortedArrayList.add wrong type.  Expected " + clazz.getName() + " but got " + obj.getClass().getName() );
        }
    }//checkNullAndType
	/** Add an object to this; throws if its id is already present. */
	public void add( PKSyncObject obj )
		throws PelteRoException
	{
		//Make sure that the object id is valid
		try { obj.getObjectId(); } catch (PelteRoInvalidIdException e)
		{
			// getObjectId rejects ids of 0 or less. A null obj fails here with
			// NullPointerException, before checkNullAndType runs.
			throw new PelteRoIllegalArgumentException( "PKSortedArrayList[" + clazz.getName() + "]" + ": invalid id." );
		}
		//Find the place to insert the item into the list
		int i = getInsertionPoint( obj );
		// binarySearch returns the match index or -(insertion point) - 1. For example, with ids 3,
		// 5, 6 and new id 4 the result is -2, and -i - 1 = 1 places 4 between 3 and 5.
		if( i < 0 )
		{
			//Just add the item to the list
			addIgnoreId( obj, -i - 1 );
		}
		else
		{
			//Element already in list
			throw new PelteRoIllegalArgumentException( "Object already in list: " + obj );
		}
     }
	/** Add an object to this, merging it with any existing item with the same id. */
	public void addMergeDuplicate( PKSyncObject obj )
		throws PelteRoException
	{
		//Make sure the object id is valid
		try { obj.getObjectId(); } catch (PelteRoInvalidIdException e)
		{
			throw new PelteRoIllegalArgumentException( "PKSortedArrayList[" + clazz.getName() + "]" + ": invalid id." );
		}
		//Find the place to insert the item into the list
		int i = getInsertionPoint( obj );
		if( i < 0 )
		{
			//Just add the item to the list
			addIgnoreId( obj, -i - 1 );
		}
		else
		{
			//Element already in list, merge the two
			PKSyncObject obj2 = (PKSyncObject)list.get( i );
			// mergeDuplicate gets (incoming, stored). Its result replaces the stored entry in
			// place without a type check, so it must keep the same sync id or the ordering breaks.
			obj = mergeDuplicate( obj, obj2 );
			list.set( i, obj );
		}
	}
	/**
	 * Rewrite this to merge a duplicate.  Default makes the newer one
	 * take precedent.
	 */
	protected PKSyncObject mergeDuplicate( PKSyncObject obj1, PKSyncObject obj2 )
		throws PelteRoException
	{
		// By default the incoming object wins and the stored one is dropped.
		return obj1;
	}
	/** Add a item to the list, allowing duplicate id's.  */
	final protected void addAllowDuplicates( PKSyncObject obj )
		throws PelteRoIllegalArgumentException
	{
		//Make sure that the object id is valid
		try { obj.getObjectId(); } catch (PelteRoInvalidIdException e)
		{
			throw new PelteRoIllegalArgumentException( "PKSortedArrayList[" + clazz.getName() + "]" + ": invalid id." );
		}
		//Find the place to insert the item into the list
		int i = getInsertionPoint( obj );
		// On a match the item is inserted before the entry found. binarySearch may land on any of
		// several equal ids, so equal ids stay adjacent but their relative order is not fixed.
		if( i < 0 )
			//Just add the item to the list
			addIgnoreId( obj, -i - 1 );
		else
			addIgnoreId( obj, i );
	 }
	/** Add an object to this, replacing any existing item with the same id. */
	final protected void addReplaceExisting( PKSyncObject obj )
		throws PelteRoIllegalArgumentException
	{
		//Make sure that the object id is valid
		try { obj.getObjectId(); } catch (PelteRoInvalidIdException e)
		{
			throw new PelteRoIllegalArgumentException( "PKSortedArrayList[" + clazz.getName() + "]" + ": invalid id. " + obj );
		}
		//Find the place to insert the item into the list
		int i = getInsertionPoint( obj );
		if( i < 0  )
			//Just add the item to the list
			addIgnoreId( obj, -i - 1 );
		else
			//Replace the existing object with the new one
			list.set( i, obj );
	 }
	private void addIgnoreId( PKSyncObject obj )
		throws PelteRoIllegalArgumentException
	{
		int i = getInsertionPoint( obj );
		if( i < 0 )
			//Just add the item to the list
			addIgnoreId( obj, -i - 1 );
		else
			addIgnoreId( obj, i );
	}
	/** Add an item at the given position, ignoring id information. ONLY USE IF YOU KNOW WHAT YOU ARE DOING! */
	private void addIgnoreId( PKSyncObject obj, int position )
		throws PelteRoIllegalArgumentException
	{
		checkNullAndType( obj, "add" );
		list.add( position, obj );
	}
	/** Remove a object from the list. */
	public void remove( PKSyncObject obj )
		throws PelteRoIllegalArgumentException
	{
		checkNullAndType( obj, "add" );
		// This is a linear remove matched by equals, not a search by id. The remaining items stay
		// in order.
		list.remove( obj );
	}
	/** Remove all objects from the list. */
	public void removeAll()
	{
		list.clear();
	}
	/** Note that this will re-sort the list. */
	public void addAll( PKList newList )
		throws PelteRoException
	{
		// A full re-sort restores id order whatever route the inherited helper took.
		addAll( newList, this );
		//Rehash it
		Collections.sort( list, comparator );
	}
	/** Note that this will re-sort the list. */
	public void addAll( Collection coll )
		throws PelteRoException
	{
		addAll( coll, this );
		//Rehash it
		Collections.sort( list, comparator );
	}
	/** Return true or false depending on if the objects id is present or not */
	public boolean contains( long id )
		throws PelteRoInvalidIdException
	{
		int index = getInsertionPoint( id );
		return index >= 0;
	}
	/** Return true or false depending on if the objects id is present or not */
	public boolean contains( Object obj )
		throws PelteRoInvalidIdException
	{
		// A non-PKSyncObject argument throws ClassCastException. Only the sync id is compared.
		int index = getInsertionPoint( (PKSyncObject)obj );
		return index >= 0;
	}
	/** Get the object at the given index of the list */
	public PKSyncObject getObjectByIndex( int index )
	{
		return (PKSyncObject)list.get( index );
	}
	/** Retrieve an object from the list */
	public PKSyncObject getObjectById( long id )
		throws PelteRoInvalidIdException
	{
		int index = getInsertionPoint( id );
		if( index < 0 )
			return null;
		else
			return (PKSyncObject)list.get( index );
	}
	/** Does the list have 0 members? */
	public boolean isEmpty()
	{
		return list.isEmpty();
	}
	/** Give me an interator */
	public Iterator iterator()
	{
		return list.iterator();
	}
	/** How many elements are in the list? */
	public int size()
	{
		return list.size();
	}
	/** Get the index of the object */
	public int indexOf( PKSyncObject obj )
	{
		return list.indexOf( obj );
	}
	/** @return an ArrayList containing the objects in the list */
	public ArrayList toArrayList()
	{
		return new ArrayList( list );
	}
    /** @return an ArrayList containing the objects in the list, sorted with comp */
    public ArrayList toSortedArray( Comparator comp )
    {
        ArrayList sortedList = new ArrayList( list );
        // Only the copy is sorted; this list stays in id order.
        Collections.sort( sortedList, comp );
        return sortedList;
    }
	/** Gets the last element of the list */
	public PKSyncObject getLastElement()
	{
        int size = list.size();
		if( size == 0 )
			return null;
		else
			return (PKSyncObject)(list.get( size - 1 ));
	}
	/** Get a serialized representation of this. */
	public byte[] serialize()
		throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream( bytes );
		out.writeObject( this );
		out.flush();
		// Closing a ByteArrayOutputStream has no effect. The flush above is what moves the
		// buffered object data into bytes.
		bytes.close();
		return bytes.toByteArray();
	}

	/**
	 * Where should this object be inserted in the list to keep it sorted
	 * by Id.  THIS METHOD ONLY WORKS if this is a sorted range (e.g. 3, 5, 6)
	 * @param     obj the object that we want to insert.
	 * @returns   the index of the item if it is already in the list, otherwise
	 * -1-the index the item should be inserted in order to keep the list in sorted order.
	 */
	private int getInsertionPoint( PKSyncObject obj )
	{
		return Collections.binarySearch( list, obj, comparator );
	}
 
	/**
	 * Where should this object be inserted in the list to keep it sorted
	 * by Id.  THIS METHOD ONLY WORKS if this is a sorted range (e.g. 3, 5, 6)
	 * @param     id the id that we want to insert.
	 * @returns   the index of the item if it is already in the list, otherwise
	 * -1-the index the item should be inserted in order to keep the list in sorted order.
	 */
	private int getInsertionPoint( long id )
		throws PelteRoInvalidIdException
	{
		// This is the same search as binarySearch but keyed by a bare id, so no probe object is
		// needed. It returns the same encoding.
		int low = 0;
		int high;
		int mid;
		PKSyncObject midVal;
		long cmp;
		high = list.size() - 1;
		while( low <= high )
		{
			mid = (low + high)/2;
			midVal = (PKSyncObject)list.get( mid );
			cmp = midVal.getIdNoException() - id;
			if( cmp < 0 )
				low = mid + 1;
			else if( cmp > 0 )
				high = mid -1;
			else
				return mid;
		}
		// For example, searching ids 3, 5, 6 for 7 ends with low = 3 and returns -4.
		return -(low + 1);
	}
} //PKSortedArrayList
