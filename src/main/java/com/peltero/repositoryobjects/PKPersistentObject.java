package com.peltero.repositoryobjects;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRecord;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKTimestamp;

import java.sql.Types;
import java.util.Vector;

/**
 * Abstract base class from which all objects written to the repository that
 * sync will inherit.  Note that this is actually subclassed from PKPersistentObjectBase
 * which has the fields and the functionality PKPersistentObject and PKPersistentAdminObject
 * have in common.
 */
public abstract class PKPersistentObject extends PKPersistentObjectBase implements java.lang.Cloneable, Comparable
{
	/**
	 * PKPersistentObject Definition.  See PKPersistentObjectBase.Definition 
	 * for more information.
	 */
	public static class Definition extends PKPersistentObjectBase.Definition
	{
		public Definition()
		{
			super(true);

			// Default table space. PKPersistentPersonalObject and PLog set their own after this
			// constructor has run.
			setTableSpace(PKDefinition.GeneralReference);

			// Add extra fields and update SmartSync unique constraints

			PKFieldDefinition syncid = new PKFieldDefinition("SYNCID");
				syncid.setType(Types.INTEGER);
				syncid.setIdField(true);
				syncid.setNotNull(true);
				syncid.setIndexed(true);
			PKFieldDefinition syncparentid = new PKFieldDefinition("SYNCPARENTID");
				syncparentid.setType(Types.INTEGER);
				syncparentid.setIdField(true);
			PKFieldDefinition syncrootid = new PKFieldDefinition("SYNCROOTID");
				syncrootid.setType(Types.INTEGER);
				syncrootid.setIdField(true);
			PKFieldDefinition synckey = new PKFieldDefinition("SYNCKEY");
				synckey.setType(Types.VARCHAR);
				synckey.setSize(64);
				synckey.setIdField(true);
			PKFieldDefinition activationtime = new PKFieldDefinition("ACTIVATIONTIME");
				activationtime.setType(Types.TIMESTAMP);
			PKFieldDefinition deactivationtime = new PKFieldDefinition("DEACTIVATIONTIME");
				deactivationtime.setType(Types.TIMESTAMP);

			// The fields are added before the unique constraint below refers to them.
			this.addField(syncid);
			this.addField(syncparentid);
			this.addField(syncrootid);
			this.addField(synckey);
			this.addField(activationtime);
			this.addField(deactivationtime);
			
			// Change Unique Constraint 

			clearUniqueConstraints();
			// This replaces the inherited constraints. An object is unique by sync id, root,
			// parent and deleted flag, so a deleted row and a live row may share the same ids.
			// SYNCDELETED is not added here; it comes from the base definition.
			addUniqueConstraint(syncid, syncrootid, syncparentid, getField("SYNCDELETED"));
		}
	}
	
	public PKPersistentObject(PKPersistentObject.Definition def)
	{
		super(def);
	}

	/**
	 * Orders by SYNCID, with an unset id before any set one. in must be a PKPersistentObject or
	 * the cast throws ClassCastException. A repository error becomes IllegalArgumentException
	 * because compareTo cannot throw a checked exception.
	 */
	public int compareTo(Object in) 
	{		
		try 
		{
			Long thisVal = (Long) this.getValue("SYNCID");
			PKPersistentObject ppo = (PKPersistentObject) in;
			Long thatVal = (Long) ppo.getValue("SYNCID");
			
			if (thisVal == null && thatVal == null)
				return 0;
			
			if (thisVal == null)
				return -1;
			
			if (thatVal == null)
				return 1;
			
			return thisVal.intValue() - thatVal.intValue();
		} 
		catch (PKRepositoryException e) 
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * super.clone() alone would leave both objects sharing one record, so the copy gets
	 * record.clone() instead. Returns null when the superclass refuses to clone.
	 */
	public Object clone() throws java.lang.CloneNotSupportedException
	{
		PKPersistentObject po;
		try {
			po = (PKPersistentObject) super.clone();
		} catch (java.lang.CloneNotSupportedException e) {
			return null;
		}
		po.record = (PKRecord) this.record.clone();
		return po;
	}

	/**
	 * persist may be a different type from to or from; it only carries the field values across.
	 * The deleted and changed flags come straight from from and are set last, after both field
	 * copies.
	 */
	public static void copyFields(PKSyncObject to, PKSyncObject from, PKPersistentObjectBase persist) throws PelteRoCriticalException
	{
		// Copy the from to a possibly different type of object first, then copy
		// to the dest.
		PKPersistentObjectBase.copyFields(persist, from);
		PKPersistentObjectBase.copyFields(to, persist);
		
		to.setDeleted(from.getDeleted());
		to.setChanged(from.getChanged());
	}
	
	/** 
	 * Copies the fields of a PKPersistentObject into a PKSyncObject.  The deleted
	 * flag is only carried over when the source object is deleted, in which case
	 * the sync object is also marked as unchanged.
	 */
	public static void copyFields(PKSyncObject to, PKPersistentObject from) throws PelteRoCriticalException
	{
        PKPersistentObjectBase.copyFields(to, from);
        
		// A source that is not deleted leaves the target's deleted and changed flags as they were.
		if (from.getSyncDeleted())
		{
			to.setDeleted(from.getSyncDeleted());
			to.setChanged(false);
		}
	}

	/**
	 * Copies the fields of a PKSyncObject into a PKPersistentObject, including
	 * its deleted flag.
	 */
	public static void copyFields(PKPersistentObject to, PKSyncObject from) throws PelteRoCriticalException
	{
		PKPersistentObjectBase.copyFields(to, from);
		to.setSyncDeleted(from.getDeleted());
	}
	
	/**
	 * Takes the deleted flag from the PKSyncObject, then copies the fields
	 * selected by matchingSetFields.
	 */
	public static void copySetFields(PKPersistentObject to, PKSyncObject from, PKPersistentObject matchingSetFields) throws PelteRoCriticalException
	{
		to.setSyncDeleted(from.getDeleted());
		PKPersistentObjectBase.copySetFields(to, from, matchingSetFields);
	}
	
	/** getActivationTime - returns the earliest time this object would make sense to use
	 * 
	 * @return when this object should first be used
	 */
	public PKTimestamp getActivationTime()
	{
		try 
		{
			return (PKTimestamp) getValue("ACTIVATIONTIME");
		} 
		catch (PKRepositoryException e) 
		{
		}
		
		// A repository error is swallowed, so null means either an unset time or an unreadable
		// one.
		return null;
	}
	
	/** getDeactivationTime - returns the latest time this object would make sense to use
	 * 
	 * @return when this object should no longer be used
	 */
	public PKTimestamp getDeactivationTime()
	{
		try 
		{
			return (PKTimestamp) getValue("DEACTIVATIONTIME");
		} 
		catch (PKRepositoryException e) 
		{
		}
		
		// As in getActivationTime, null covers both an unset time and a repository error.
		return null;
	}
	
	/**
	 * ShortCut for getMatchingPersistentObjects(Transaction trans, PKPersistentObject match, false)
	 */
	public static Vector getMatchingPersistentObjects(Transaction trans, PKPersistentObject match) throws PKRepositoryException
	{
		return getMatchingPersistentObjects(trans, match, false);
	}
	
	/**
	 * ShortCut for:
	 * Vector v = new Vector();
	 * v.add(match);
	 * return getMatchingPersistentObjects(trans, v, returnDeleted);
	 */
	public static Vector getMatchingPersistentObjects(Transaction trans, PKPersistentObject match, boolean returnDeleted) throws PKRepositoryException
	{
		Vector v = new Vector();
		v.add(match);
		return getMatchingPersistentObjects(trans, v, returnDeleted);
	}

	/**
	 * ShortCut for getMatchingPersistentObjects(Transaction trans, Vector matches, false)
	 */
	public static Vector getMatchingPersistentObjects(Transaction trans, Vector matches)  throws PKRepositoryException
	{
		return getMatchingPersistentObjects(trans, matches, false);
	}
	
	/**
	 * Finds the PKPersistentObjects that match the values passed in.  Returns null
	 * if matches is empty.  Unless returnDeleted is set, the deleted flag of the
	 * first object is set to whether it was already set.
	 */
	public static Vector getMatchingPersistentObjects(Transaction trans, Vector matches, boolean returnDeleted) throws PKRepositoryException
	{
		// An empty matches gives null, not an empty Vector.
		if (matches.size() == 0) return null;
		
		if (!returnDeleted)
		{
			// An unset deleted flag becomes false here, so it takes part in the match. This
			// changes the caller's own object.
			PKPersistentObject po = (PKPersistentObject) matches.get(0);
			po.setSyncDeleted(po.isSyncDeletedSet());
		}
		
		return PKPersistentObjectBase.getMatchingPersistentObjects(trans, matches, null);
	}

	/**
	 * shortcut for 
	 * 
	 * Vector v = new Vector();
	 * v.add(po);
	 * return getMatchingPersistentObjects(trans, v, fields);
	 *
	 */
	public static Vector getMatchingPersistentObjects(Transaction trans, PKPersistentObject po, PKPersistentObject fields) throws PKRepositoryException
	{
		Vector v = new Vector();
		v.add(po);
		return getMatchingPersistentObjects(trans, v, fields);
	}

	/**
	 * Finds the PKPersistentObjects matching those in v, using the given fields.
	 * The deleted flag of the first object is set to whether it was already set.
	 */
	public static Vector getMatchingPersistentObjects(Transaction trans, Vector v, PKPersistentObject fields) throws PKRepositoryException
	{
		trans.check(v);

		// An empty v is not turned into null as in the overload above; get(0) throws
		// ArrayIndexOutOfBoundsException.
		PKPersistentObject po = (PKPersistentObject) v.get(0);
		po.setSyncDeleted(po.isSyncDeletedSet());

		return PKPersistentObjectBase.getMatchingPersistentObjects(trans, v, fields);
	}
	
	/**
	 * Matches against a copy of track whose deleted flag is cleared, leaving
	 * track itself unchanged.
	 */
	public static Vector getMatchingPersistentObjects(Transaction trans, PKPersistentObject trackField, 
													  Vector objects, PKPersistentObject track, Vector remaining) throws PKRepositoryException
	{
		PKPersistentObject trackClone = null;
        try
        {
            trackClone = (PKPersistentObject) track.clone();
        }
        catch (CloneNotSupportedException ex)
        {
        }
		// The match always uses a deleted flag of false, whatever track holds.
		trackClone.setSyncDeleted(false);
		
		return PKPersistentObjectBase.getMatchingPersistentObjects(trans, trackField, objects, trackClone, remaining);
	}
	
	/**
	 * Unboxing throws NullPointerException when SYNCID is unset. getSyncIdLong returns null
	 * instead.
	 */
	public long getSyncId()
	{
		try 
		{
			return (Long) getValue("SYNCID");
		} 
		catch (PKRepositoryException e) 
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public PKFieldDefinition getSyncIdField()
	{
		return getField("SYNCID");
	}

	public Long getSyncIdLong()
	{
		try 
		{
			return (Long) getValue("SYNCID");
		} 
		catch (PKRepositoryException e) 
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public String getSyncKey()
	{
		try 
		{
			return (String) getValue("SYNCKEY");
		} 
		catch (PKRepositoryException e) 
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * As with getSyncId, an unset value throws NullPointerException on unboxing. getSyncRootId
	 * behaves the same way.
	 */
	public long getSyncParentId()
	{
		try 
		{
			return (Long) getValue("SYNCPARENTID");
		} 
		catch (PKRepositoryException e) 
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public long getSyncRootId()
	{
		try 
		{
			return (Long) getValue("SYNCROOTID");
		} 
		catch (PKRepositoryException e) 
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * Runs persist(trans) in a transaction of its own. trans is set to null after end(), so the
	 * finally block aborts only when start, persist or end threw.
	 */
	public void persist() throws PKRepositoryException
	{
		Transaction trans = null;

		try
		{
			trans = new Transaction(this);
			trans.start();
			persist(trans);
			trans.end();
			trans = null;
		}
		finally
		{
			if (trans != null)
				trans.abort();
		}
	}

	public void persist(Transaction trans) throws PKRepositoryException
	{
		// The flag is read before super.persist, so the flag the object was written with decides
		// the reset below.
		boolean delete = getSyncDeleted();

		super.persist(trans);

		// if the object was being deleted, set the
		// SyncRepositoryId to 0
		if (delete) setSyncRepositoryId(0);
	}

	/**
	 * Pairs targets with originals by SYNCREPOSITORYID. Changed pairs are rewritten, unmatched
	 * originals with a nonzero id are marked deleted, and unmatched targets are written as new.
	 * Matched entries are removed from vOriginal, so afterwards it holds only the unmatched
	 * originals.
	 */
	public static void persistChanges(Transaction trans, Vector vTarget, Vector vOriginal) throws PKRepositoryException
	{
		Vector changedObj = new Vector();
		Vector newObj = new Vector();

		for(int i=0; i<vTarget.size(); i++)
		{
			boolean found = false;
			PKPersistentObject target = (PKPersistentObject) vTarget.get(i);

			for(int j=0; j<vOriginal.size() && !found; j++)
			{
				PKPersistentObject original = (PKPersistentObject) vOriginal.get(j);
                                // A target with no repository id never matches, so it is written
                                // as new.
                                Long targetSyncRepositoryId = (Long)target.getValue("SYNCREPOSITORYID");
                                if(targetSyncRepositoryId != null &&
				   original.getSyncRepositoryId() == targetSyncRepositoryId.longValue())
				{
					found = true;

					if(!original.equals(target))
						changedObj.add(target);

					// Removing the match stops one original from pairing with two targets. found
					// ends the inner loop, so the shifted index is not read again.
					vOriginal.remove(j);
				}
			}

			if(!found)
				newObj.add(target);
		}

		// the objects left in the original Vector have no match
		// among the targets, so we mark them as deleted
		for(int j=0; j<vOriginal.size(); j++)
		{
			PKPersistentObject original = (PKPersistentObject) vOriginal.get(j);
			
			// Originals with repository id 0 are neither marked deleted nor persisted.
			if (original.getSyncRepositoryId() != 0)
			{
				original.setSyncDeleted(true);
				
				original.persist(trans);
			}
		}

		// these objects are changed
		for(int j=0; j<changedObj.size(); j++)
		{
			PKPersistentObject target = (PKPersistentObject) changedObj.get(j);
			target.persist(trans);
		}

		// these objects are new
		for(int j=0; j<newObj.size(); j++)
		{
			PKPersistentObject target = (PKPersistentObject) newObj.get(j);
			// Its id matched no original, so it is cleared to 0 before persisting.
			target.setSyncRepositoryId(0);
			
			target.persist(trans);
		}
	}

	/********* Sync Field setters ************/

	public void setActivationTime(PKTimestamp time)
	{
		// Like the other sync setters, this reports a repository error as
		// IllegalArgumentException.
		try 
		{
			setValue("ACTIVATIONTIME", time);
		} 
		catch (PKRepositoryException e) 
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public void setDeactivationTime(PKTimestamp time)
	{
		try 
		{
			setValue("DEACTIVATIONTIME", time);
		} 
		catch (PKRepositoryException e) 
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public void setSyncId(long id)
	{
		try 
		{
			setValue("SYNCID", id);
		} 
		catch (PKRepositoryException e) 
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public void setSyncKey(String key)
	{
		try 
		{
			setValue("SYNCKEY", key);
		} 
		catch (PKRepositoryException e) 
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public void setSyncParentId(long id)
	{
		try 
		{
			setValue("SYNCPARENTID", id);
		} 
		catch (PKRepositoryException e) 
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public void setSyncRootId(long id)
	{
		try 
		{
			setValue("SYNCROOTID", id);
		} 
		catch (PKRepositoryException e) 
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

}
