/*
 * Base class for objects that are synchronized by a positive SyncId, which also carry a sync key,
 * parent, root and user ids, and changed and deleted flags. Ordering and id equality
 * (COMPARATOR_SYNCID, compareTo, equal) all compare the raw SyncId, so objects with unset ids
 * compare as equal to each other. clone and shallowClone copy fields by reflection. Each call
 * builds, once per concrete class name, a table that maps each field to a copy strategy and stores
 * it in a static Hashtable. Later calls reuse that table and apply it to the result of
 * super.clone. sortFields chooses the strategy and cloneField and cloneArray apply it to each
 * value.
 */
package com.peltero.datamodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Base class for synchronizable objects in PelteRo.
 */
public abstract class PKSyncObject extends PKSyncObjectBase implements Comparable, Serializable, Cloneable
{
	protected boolean Changed;
	protected boolean Deleted;
	/**
	 * Holds zero until setSyncId accepts a positive value; getSyncId and getObjectId throw while
	 * it is zero or negative, while the NoException getters and setIdNoException skip that check.
	 */
	private   long SyncId;
	private   String SyncKey;
	private   PKTimestamp SyncKeyModifiedTime;
	private   long SyncParentId;
	private   long SyncRootId;
	protected long SyncUserId;
 
	/**
	 * Keyed by concrete class name, so the reflective scan of a class runs only when no table is
	 * stored for it yet; two first clones of one class running at once can each build a table, and
	 * the last put wins.
	 */
	private static Hashtable cloneFieldsTable = new Hashtable();
	private static Hashtable shallowCloneFieldsTable = new Hashtable();
 
	/**
	 * Compares with explicit less-than and equality tests rather than subtracting, so ids far
	 * apart, such as Long.MAX_VALUE and -1, cannot overflow into the wrong sign; an unset id of
	 * zero sorts before every positive id.
	 */
	public static final Comparator COMPARATOR_SYNCID = new Comparator(){
		public int compare(Object obj1,Object obj2){
			long key1 = ((PKSyncObject)obj1).getSyncIdNoException();
			long key2 = ((PKSyncObject)obj2).getSyncIdNoException();
			return key1<key2?-1:key1==key2?0:1;
		}
	};
 
	/*
	 * Copy of this object used for cacheing.
	 */
	 public Object cacheCopy() throws CloneNotSupportedException
	 {
		PKSyncObject copy = (PKSyncObject)super.cacheCopy();
		copy.SyncKeyModifiedTime = copy.SyncKeyModifiedTime == null ? null : copy.SyncKeyModifiedTime;
		return copy;
	 }

	public Object clone() throws CloneNotSupportedException
	{
		PKSyncObject dolly = (PKSyncObject)super.clone();
		Hashtable cloneFields = (Hashtable)cloneFieldsTable.get(this.getClass().getName());
		if(cloneFields==null){
			cloneFields = new Hashtable();
			// getDeclaredFields returns only fields declared in the concrete class itself, not
			// inherited ones, so those keep whatever super.clone gave them.
			Field[] fields = this.getClass().getDeclaredFields();
			Object type;
			Class cl;

			for(int i=0;i<fields.length;i++){
				// static and transient fields are not cloned
				if((fields[i].getModifiers()&(Modifier.STATIC|Modifier.TRANSIENT))!=0) continue;
				// Needed so f.get and f.set below can read and write private fields.
				fields[i].setAccessible(true);
				cl=fields[i].getType();
				// A null strategy means the field needs no copy (primitive, or a type that String
				// or Number can be assigned to), so it stays out of the table and keeps the value
				// from super.clone.
				type = sortFields(cl,fields[i],cloneFields);
				if(type!=null) cloneFields.put(fields[i],type);
			}
			cloneFieldsTable.put( this.getClass().getName(), cloneFields );
		}
		Iterator i;
		Field f=null;
		Object type = null;
		Object dupe = null;
		Object orig = null;
		String where = "top";
		try {
			i = cloneFields.keySet().iterator();
			while (i.hasNext()) {
				Object key = i.next();
				// sortFields also stores array Class keys in this table, mapping to their element
				// strategy for cloneArray, and those must not be treated as fields.
				if(!(key instanceof Field)) continue;
				f=(Field)key;
				type = cloneFields.get(f);
				where = "getting";
				orig=f.get(this);
				if(orig==null){ // don't try to clone nulls
					continue;
				}
				where = "cloning";
				dupe=cloneField(orig,type,f,cloneFields);
				where = "setting dupe";
				f.set(dolly,dupe);
			}
		} catch (Exception e) {
			throw new CloneNotSupportedException(where+": Trouble cloning object: field is ["+f+"] value is ["+orig+"]\n"+e+
                                                 "\nObject is "+this.toString()+"\n"+
                                                 Log.getCallStack(e));
		}
		return dolly;
	}
 
	/**
	 * Builds a new array of the same component type and length, then copies or clones each element
	 * into it.
	 */
	private Object cloneArray(Object orig, Field field, Hashtable cloneFields)
		throws CloneNotSupportedException, IllegalAccessException, InvocationTargetException, InstantiationException
	{
		if (orig == null) {
			return null;
		}
		Object ret = Array.newInstance(orig.getClass().getComponentType(), Array.getLength(orig));
		// figure out if the elements in the array are primitive types, strings or numbers. if so, copy them directly.
		Class cl = orig.getClass().getComponentType();
		// isAssignableFrom tests whether a String or Number could be stored in the component type,
		// so Object[] and Comparable[] arrays also take this path and keep their element
		// references.
		if(cl.isPrimitive()||cl.isAssignableFrom(stringClass==null?(stringClass=classForName("java.lang.String")):stringClass)||
           cl.isAssignableFrom(numberClass==null?(numberClass=classForName("java.lang.Number")):numberClass)){
			System.arraycopy(orig, 0, ret, 0, Array.getLength(orig));
			return ret;
		}
		for (int i = 0; i < Array.getLength(ret); i++) {
			Object o = Array.get(orig, i);
			// The element strategy is stored under the array's class by sortFields; elements with
			// no strategy, or null elements, are placed in the new array unchanged.
			Object type = cloneFields.get(orig.getClass());
			if (type != null && o != null) {
				Array.set(ret, i, cloneField(o, type, field, cloneFields));
			} else {
				Array.set(ret, i, o);
			}
		}
		return ret;
	}
 
	/**
	 * Loaded lazily through classForName on first use and then reused by the clone paths.
	 */
	static Class stringClass, numberClass;
 
	/**
	 * Returns null when no copy is needed, the array class for arrays, a public clone Method, or a
	 * public copy Constructor; a field of type Object also gets null, because String is assignable
	 * to Object.
	 */
	private Object sortFields(Class cl, Field f, Hashtable cloneFields)
		throws CloneNotSupportedException
	{
		Object type;
		try {
			if((cl.isPrimitive())||
			   (cl.isAssignableFrom(stringClass==null?(stringClass=classForName("java.lang.String")):stringClass))||
			   (cl.isAssignableFrom(numberClass==null?(numberClass=classForName("java.lang.Number")):numberClass))){
				return null;
			}
			if(cl.isArray()){
				// Recurses on the component type so that, for example, a Foo[][] field registers
				// strategies for Foo[][] and Foo[] before returning the array class.
				type = sortFields(cl.getComponentType(),f,cloneFields);
				if(type!=null) cloneFields.put(cl,type);
				return cl;
			}
			{
				Method cloneMethod;
				try {
					// getMethod finds only public methods, so a class that inherits just the
					// protected Object.clone falls through to the copy constructor.
					cloneMethod = cl.getMethod("clone",null);
					return cloneMethod;
				} catch (NoSuchMethodException e) {
					// no clone() method available for this, try a copy constructor
					try {
						Class[] args = { cl };
						Constructor cloneConstructor = cl.getConstructor(args);
						return cloneConstructor;
					} catch (NoSuchMethodException e2) {
						// This exception is caught by the outer handler below and wrapped again
						// with the class and call stack.
						throw new CloneNotSupportedException("Trouble setting up to clone field "+f+" of type "+cl+" in object "+this);
					} //catch NoSuchMethodException
				} //catch NoSuchMethodException
			}
		} catch (Exception e) {
			throw new CloneNotSupportedException("Trouble setting up to clone object: "+cl+"\n"+e+"\n"+Log.getCallStack(e));
		}//try
	} //sortFields
 
	private Object cloneField(Object orig, Object type, Field field, Hashtable cloneFields)
		throws CloneNotSupportedException, IllegalAccessException, InvocationTargetException, InstantiationException
	{
		Object dupe;
		// A Class strategy means an array is deep-copied through cloneArray, while any other class
		// keeps the same reference.
		if(type instanceof Class){
			Class cl=(Class)type;
			if(cl.isArray()){
				// an array, copy its elements
				dupe=cloneArray(orig,field,cloneFields);
			} else {
				// not an array, keep the reference
				dupe=orig;
			}
		} else {
			if(type instanceof Method){
				Method m = null;
				m = (Method)type;
				dupe=m.invoke(orig,null);
			} else {
				if(type instanceof Constructor){
					Constructor c = null;
					c=(Constructor)type;
					Object[] args = new Object[]{orig};
					dupe=c.newInstance(args);
				} else {
					throw new CloneNotSupportedException("Bad things occured in cloning -- clone hash had a strange object type in it.");
				}
			}
		}
		return dupe;
	}
 
	/**
	 * Unlike clone, getFields scans public fields only, including inherited ones; primitives,
	 * strings and numbers map to their own Field as a marker for a plain copy of the value.
	 */
	public Object shallowClone()
		throws CloneNotSupportedException
	{
		PKSyncObject dolly = (PKSyncObject)super.clone();
		Hashtable cloneFields = (Hashtable)shallowCloneFieldsTable.get(this.getClass().getName());
		if(cloneFields==null){
			cloneFields=new Hashtable();
			Field[] fields = this.getClass().getFields();
			for(int i=0;i<fields.length;i++){
				// static and transient fields are not cloned
				if((fields[i].getModifiers()&(Modifier.STATIC|Modifier.TRANSIENT))!=0) continue;
				Class cl = fields[i].getType();
				try {
					if((cl.isPrimitive())||
					   (cl.isAssignableFrom(stringClass==null?(stringClass=classForName("java.lang.String")):stringClass))||
					   (cl.isAssignableFrom(numberClass==null?(numberClass=classForName("java.lang.Number")):numberClass))){
						cloneFields.put(fields[i], fields[i]);
					} else {
						Method cloneMethod;
						try {
							cloneMethod = cl.getMethod("clone",null);
						} catch (NoSuchMethodException e) {
							cloneMethod = null;
						}
						if(cloneMethod!=null){
							cloneFields.put(fields[i], cloneMethod);
						} else {
							Class[] args = { cl };
							// getConstructor throws NoSuchMethodException rather than returning
							// null, so a type with neither a public clone nor a copy constructor
							// fails through the catch below.
							Constructor cloneConstructor = cl.getConstructor(args);
							if(cloneConstructor!=null) cloneFields.put(fields[i], cloneConstructor);
							else throw new CloneNotSupportedException("Trouble setting up to clone object: field is "+fields[i]);
						}
					}
				} catch (Exception e) {
					throw new CloneNotSupportedException("Trouble setting up to clone object: field is "+fields[i]+"\n"+e);
				}
			}
			shallowCloneFieldsTable.put(this.getClass().getName(), cloneFields);
		}
		Iterator i;
		Field f=null;
		Object type = null;
		Object dupe = null;
		Object orig = null;
		try {
			i = cloneFields.keySet().iterator();
			while (i.hasNext()) {
				f=(Field)i.next();
				type = cloneFields.get(f);
				dupe = null;
				orig=f.get(this);
				// A Field marker or a null value is written back as the same reference.
				if(type instanceof Field||orig==null){
					dupe=orig;
				} else {
					if(type instanceof Method){
						Method m = null;
						m = (Method)type;
						dupe=m.invoke(orig,null);
					} else {
						if(type instanceof Constructor){
							Constructor c = null;
							c=(Constructor)type;
							Object[] args = new Object[]{orig};
							dupe=c.newInstance(args);
						} else {
							throw new PelteRoException("Bad things occured in cloning -- clone hash had a strange object type in it.");
						}
					}
				}
				f.set(dolly,dupe);
			}
		} catch (Exception e) {
			throw new CloneNotSupportedException("Trouble cloning object: field is "+f+" value is "+orig+"\n"+e);
		}
		return dolly;
	}
	//Compares two objects based on there Id value
	final public int compareTo( Object obj2 )
	{
		// Uses the raw SyncId without validation, so two unset objects compare as zero and count
		// as the same element in a binary search.
		long key1 = getSyncIdNoException();
		long key2 = ((PKSyncObject)obj2).getSyncIdNoException();
		return key1<key2?-1:key1==key2?0:1;
	}
 
	//True if both objects have the same Id value
	final public boolean equal( Object obj2 )
	{
		// Compares only ids, so two different objects with the same SyncId count as equal here.
		long key1 = getSyncIdNoException();
		long key2 = ((PKSyncObject)obj2).getSyncIdNoException();
		return key1==key2;
	}
	public PKSyncObject()
	{
	}
	public PKSyncObject(long SyncId)
	{
		this.SyncId = SyncId;
	}
	/** Copy Constructor */
	public PKSyncObject(PKSyncObject copy)
	{
		super(copy);
		Changed = copy.Changed;
		Deleted = copy.Deleted;
		SyncId = copy.SyncId;
		SyncKey = copy.SyncKey;
		SyncKeyModifiedTime = copy.SyncKeyModifiedTime;
		SyncParentId = copy.SyncParentId;
		SyncRootId = copy.SyncRootId;
		SyncUserId = copy.SyncUserId;
	}
	/**
	 * Returns the Id; throws if it hasn't been set to a positive value.
	 */
	final public long getObjectId()
		throws PelteRoInvalidIdException
	{
		// PKSortedArrayList's add methods call this only to reject objects whose id was never set
		// to a positive value.
		if( SyncId <= 0 )
			throw new PelteRoInvalidIdException( getClass().getName() + ".getObjectId: Id <=0\n" + toString() );
		else
			return SyncId;
	}
	/** Set the objects id too use before it is added to this object list */
	final public void setObjectId( long newObjectId )
		throws PelteRoInvalidIdException
	{
		// Delegates to setSyncId, so the same rule applies: zero and negative ids are rejected.
		setSyncId( newObjectId );
	}
	/**
	 * Returns the id; throws IllegalArgumentException if it is invalid.
	 */
	public long getComparableId()
	{
		// This wraps the checked exception for callers that cannot declare
		// PelteRoInvalidIdException.
		try { return getObjectId(); }
		catch( PelteRoInvalidIdException e )
			{ throw new IllegalArgumentException( "PKSyncObject.compareTo: Invalid Id in PKSyncObject: " + this ); }
	}
	/**
	 * Create an object key for this object.
	 */
	public String generateKey()
	{
		return "NOT YET IMPLEMENTED";
	}
	public boolean getChanged()
	{
		return Changed;
	}
	public boolean getDeleted()
	{
		return Deleted;
	}
	public final long getSyncId()
		throws PelteRoInvalidIdException
	{
		if( SyncId <= 0 )
			throw new PelteRoInvalidIdException( "PKSyncObject.getObjectId: Id <=0\n" + toString() );
		else
			return SyncId;
	}
	public final long getSyncIdNoException()
	{
		return SyncId;
	}
	public final long getIdNoException()
	{
		return SyncId;
	}
	public final void setIdNoException(long id)
	{
		// Stores any value, including zero or a negative number, bypassing the check in setSyncId.
		SyncId=id;
	}
	public final long getId()
		throws PelteRoInvalidIdException
	{
		return getSyncId();
	}
	public void setId(long id)
		throws PelteRoInvalidIdException
	{
		setSyncId(id);
	}
	public String getSyncKey()
	{
		return SyncKey;
	}
	public PKTimestamp getSyncKeyModifiedTime()
	{
		return SyncKeyModifiedTime;
	}
	public long getSyncParentId()
	{
		return SyncParentId;
	}
	public long getSyncRootId()
	{
		return SyncRootId;
	}
	public long getSyncUserId()
	{
		return SyncUserId;
	}
	public void setChanged(boolean newChanged)
	{
		Changed = newChanged;
	}
	public void setDeleted(boolean newDeleted)
	{
		Deleted = newDeleted;
	}
	public void setSyncId(long newObjectId)
		throws PelteRoInvalidIdException
	{
		// Zero counts as invalid, matching the less-than-or-equal-to-zero test in the getters.
		if( newObjectId > 0 )
		{
			SyncId = newObjectId;
		}
		else
			throw new PelteRoInvalidIdException( "PKSyncObject.setSyncId: " + newObjectId + " is an Invalid SyncId\n" + toString() );
	}
	public void setSyncKey(String newSyncKey)
	{
		if( newSyncKey == null )
			SyncKey = null;
		else
		{
			// A key made only of whitespace becomes null; any other key is stored as given,
			// unstripped, so " a " stays " a ".
			String stripped = PKUtils.stripWhiteSpace( newSyncKey );
			if( stripped.length() == 0 )
				SyncKey = null;
			else
				SyncKey = newSyncKey;
		}
	}
	public void setSyncKeyModifiedTime(PKTimestamp newSyncKeyModifiedTime)
	{
		SyncKeyModifiedTime = newSyncKeyModifiedTime;
	}
	public void setSyncParentId(long newSyncParentObjectId)
	{
		SyncParentId = newSyncParentObjectId;
	}
	public void setSyncRootId(long newSyncRootObjectId)
	{
		SyncRootId = newSyncRootObjectId;
	}
	public void setSyncUserId(long newSyncUserId)
	{
		SyncUserId = newSyncUserId;
	}
	/**
	 * Creates a 'key' used for cacheing; null if the object has no sync key.
	 */
	public String getCacheKey() throws PelteRoException
	{
		String key = getSyncKey();
		if( key == null )
			return null;
		else
		{
			// getObjectId throws when a keyed object has no valid id; a missing modified time is
			// written as the text null, for example Foo:42:abc:null.
			return getClass().getName() + ":" + getObjectId() + ":" + key + ":" + getSyncKeyModifiedTime();
		}
	}
	/**
	 * Change this to change what's displayed in the BaseList.
	 */
	public String toDisplayString()
	{
		return toString();
	}
	/** Override this to provide state to String.  Be sure and call super.toString() */
	public String toString()
	{
		return " Type: " + this.getClass().getName() +
			" SyncId: " + SyncId +
			" SyncUserId: " + SyncUserId +
			" SyncKey: " + SyncKey +
			" SyncParentId: " + SyncParentId +
			" SyncRootId " + SyncRootId +
			" Changed: " + Changed +
			" Deleted: " + Deleted +
			baseString();
	}
	/**
	 * Init the id of the object.  By default, just calls setObjectId( id ) and returns
	 * the object.
	 */
	public PKSyncObject initId( long id )
		throws PelteRoException
	{
		// Goes through setObjectId, so a non-positive id throws before this object is returned.
		setObjectId( id );
		return this;
	}
	static Class classForName(String className)
	{
		// Turns the checked ClassNotFoundException into an error, so the lazy String and Number
		// lookups need no throws clause.
		try { return Class.forName(className); }
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		} //catch
	} //classForName
} //PKSyncObject
