package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.utils.Logic;

import java.util.HashSet;
import java.util.Iterator;

/**
 * EventSetList.
 * <p>
 *
 */
public abstract class EventSetList extends SetDefinitionList
{
	public EventSetList(final Class type, final Class fieldDefinitionType)
	{
		super(type, fieldDefinitionType);
	}

	/**
	 * The first matching set in iteration order wins, and null means none matched. Each check may
	 * also copy display text onto eventCode.
	 */
	public EventSet findEventSetByEventCode( final EventCode eventCode )
	{
		for ( Iterator iter = iterator(); iter.hasNext(); )
		{
			EventSet eventSet = (EventSet) iter.next();
			if ( eventSet.isInEventCodes( eventCode ) )
			{
				return eventSet;
			}
		}
		return null;
	}

	/**
	 * Adds an object to the list, merging it with any duplicate.
	 *
	 * @param obj Object to merge into the list.
	 *
	 * @throws PelteRoException
	 */
	public final void add( final PKSyncObject obj ) throws PelteRoException
	{
		// Duplicates are resolved through mergeDuplicate below rather than rejected.
		super.addMergeDuplicate( obj );
	}

	protected PKSyncObject mergeDuplicate(final PKSyncObject obj1, final PKSyncObject obj2) throws PelteRoException
	{
		EventSet e1 = (EventSet) obj1;
		EventSet e2 = (EventSet) obj2;
		// Prefers the first set whenever it has any codes; otherwise the second is kept, even if
		// it also has none.
		if ( e1.getEventCodes().size() > 0 )
		{
			return e1;
		}
		return e2;
	}
	
	public final void collapseAndInsertRoot() throws PelteRoException
	{
		// Must run first so only top-level sets remain; the assertion below relies on every
		// parentId being 0.
		collapseHierarchy();
		
		for ( Iterator iter = this.iterator(); iter.hasNext();)
		{
			EventSet def = (EventSet)iter.next();
			Logic.assertTrue(def.getParentId() == 0);
            // Attach each top-level set under the new root
			def.setParentId(EventSet.ROOTSYNCID);
		}
		
		// The root is added only after reparenting, so the loop never moves the root under itself.
		EventSet root = (EventSet)this.generateSyncObject();
		root.setSyncId( EventSet.ROOTSYNCID );
		root.setParentId(0);
		root.setName("All");
		root.setLabel("All");
		add(root);
	}
	
	/**
	 * This step merges all the eventsets that are under the same top most parent 
	 * (aka the childs are now absorbed by the parent)
	 * @throws PelteRoException 
	 */
	private void collapseHierarchy() throws PelteRoException
	{
		HashSet hash = new HashSet();
		for (Iterator iter = this.iterator(); iter.hasNext();)
		{
			EventSet eventSet = (EventSet)iter.next();
			// Follows parent ids up to a set whose parentId is 0; a parent id missing from this
			// list makes getObjectById throw.
			EventSet root = getRootParent(eventSet, 0);
			if(!hash.contains(root)){
				hash.add(root);
			}
			// Skipping the root itself avoids appending its own code list to itself.
			if(root != eventSet)
			{
				// gather all the event codes
				root.addEventCodes(eventSet.getEventCodes());
			}
		}
		// Rebuilds the list from the distinct roots only; children are dropped after their codes
		// were copied into their root.
		removeAll();
		addAll(hash);
	}
	
	private EventSet getRootParent(final EventSet eventSet, 
			final int depth) 
				throws PelteRoException{
		long parentId = eventSet.getParentId();
		if(parentId == 0){
			return eventSet;
		}
		else{
			return getRootParent((EventSet) this.getObjectById(parentId),
					depth + 1);
		}
	}
}
