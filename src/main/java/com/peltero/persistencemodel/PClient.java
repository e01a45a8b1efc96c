/*
 * Adds write operations to the read-only client: saving, deleting and merging records by moving
 * each data object into a persistent object generated for the subclass, acting on it, and copying
 * the result back. Subclasses supply the object generators and the child hooks; persistIt calls
 * persistChildObjects after the parent is stored, while remove calls removeChildObjects before.
 * Batch deletions go through the shared repository base, and list saves either walk the changed
 * objects or hand the target and original lists to a bulk diff. Most failures are rethrown as
 * PelteRoCriticalException with the object or list in the message.
 */
package com.peltero.persistencemodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.Iterator;
import java.util.Vector;

/**
    This class represents the base for the datastore client.
*/
public abstract class PClient extends PClientReadOnly
{

    /**
     * Set only by the Log constructor; it stays null otherwise.
     */
    Log log = null;
    
    public PClient()
    {
          super();
    }
    
    /**
     * Implicitly runs the no-argument superclass constructor before storing the log.
     */
    public PClient(Log l)
    {
          log = l;
    }
    
    /**
     * Saves each changed object through persistIt and clears its changed flag, collecting every
     * deleted object along the way. It then batch-removes the deleted ones and puts the rebuilt
     * copies back into the list. A deleted object that is also changed goes through persistIt's
     * remove path first and then through the batch removal as well.
     */
    public void persistChanged(Transaction trans, PKList list)
        throws PelteRoCriticalException
    {
        // Declared outside the loop so that the catch message can name the object being processed
        // when the failure happened.
        PKSyncObject pkObject = null;
        
        Vector deleteMe = new Vector();
	
      try
	{
            Iterator i = list.iterator();
      
            while (i.hasNext())
            {
                pkObject = (PKSyncObject) i.next();
        
                if (pkObject.getDeleted())
                {
      	            deleteMe.add(pkObject);       
		}
                  
                if (pkObject.getChanged())
                {
                    persistIt(trans, pkObject);
                    pkObject.setChanged(false);	
		}
            }
            
            if (deleteMe.size() > 0) 
            {
                  Vector deletePer = removeBatchBySyncRepositoryId(trans, deleteMe);
                  
                  Iterator i1 = deletePer.iterator();
                  
                  while (i1.hasNext())
                  {
                        pkObject = generatePKSyncObject();
                        
                        PKPersistentObject perObject = 
                              (PKPersistentObject)i1.next();
                              
                        copyFields(pkObject, perObject);
                        
                        // Removing and re-adding the rebuilt object replaces the list entry; which
                        // entry remove drops depends on how PKList matches objects.
                        list.remove(pkObject);
                        
            	    list.add(pkObject);
                  }
            }
        }
        catch (Exception e)
        {
            // The message includes the list's allowed class and the last object taken from the
            // iterator.
            throw new PelteRoCriticalException("PClient.persistChanged: [" + list.getAllowedClass() + "]" + pkObject, e);
        }
    }
    
    /**
     * Runs the same deletion pass as persistChanged but does not save changed objects, and
     * failures are not wrapped here.
     */
    public void removeDeleted(Transaction trans, PKList list)
        throws PelteRoException
    {
        Vector deleteMe = new Vector();
	
            Iterator i = list.iterator();
      
            while (i.hasNext())
            {
                PKSyncObject pkObject = (PKSyncObject) i.next();
        
                if (pkObject.getDeleted())
                {
      	            deleteMe.add(pkObject);       
		}
            }
            
            if (deleteMe.size() > 0) 
            {
                  Vector deletePer =
                        removeBatchBySyncRepositoryId(trans, deleteMe);
                  
                  Iterator i1 = deletePer.iterator();
                  
                  while (i1.hasNext())
                  {
                        PKSyncObject pkObject = generatePKSyncObject();
                        
                        PKPersistentObject perObject = 
                              (PKPersistentObject)i1.next();
                              
                        copyFields(pkObject, perObject);
                        
                        list.remove(pkObject);
                        
            	    list.add(pkObject);
                  }
            }
    }

    /**
     * Converts each data object to a fresh persistent object and passes the batch to the
     * repository base, returning the persistent objects that call gives back; callers rebuild data
     * objects from that vector.
     */
    public Vector removeBatchBySyncRepositoryId(Transaction trans,
        Vector victor) throws PelteRoException
    {
          Vector deleteMe = new Vector();
	
          // Make a list of persistent objects
          Iterator i = victor.iterator();
      
          while (i.hasNext())
          {
              PKPersistentObject perObject = generatePersistentObject();
              PKSyncObject pkObject = (PKSyncObject) i.next();
              copyFields(perObject, pkObject);
              deleteMe.add(perObject);       
          }
            
          Vector deletes = 
              PKPersistentObjectBase.removeBatchBySyncRepositoryId(trans, 
                  deleteMe);
                  
          Iterator i1 = deletes.iterator();
                  
          while (i1.hasNext())
          {
              // Make pk objects
              PKSyncObject pkObject = generatePKSyncObject();
                
              PKPersistentObject perObject = (PKPersistentObject)i1.next();
                   
              copyFields(pkObject, perObject);
          }
          
          return deletes;
    }

    /**
     * Saves every object in order; the first failure stops the loop and is wrapped with the whole
     * list in the message.
     */
    public void persistIt(Transaction trans, PKList list)
        throws PelteRoException
    {
        PKSyncObject pkObject = null;
        
        try
        {
            Iterator i = list.iterator();
        
            while (i.hasNext())
            {
                pkObject = (PKSyncObject) i.next();
        
                persistIt(trans, pkObject);
            }
        }
        catch (Exception e)
        {
            throw new PelteRoCriticalException("PClient.persistIt: [" + list + "]", e);
        }
    }

    public void persistIt(Transaction trans, PKSyncObject pkObject)
        throws PelteRoCriticalException
    {
        PKPersistentObject perObject = generatePersistentObject();
        
        try
        {
            if(pkObject.getDeleted())
            {
                remove(trans, pkObject);
            }
			else
			{
           	    // Copying back after the persist gives the data object whatever the persist left
           	    // in the persistent record, and children are persisted only after that, so they
           	    // see the parent's stored values.
           	    copyFields(perObject, pkObject);
           	    perObject.persist(trans);
           	    copyFields(pkObject, perObject);
           	    persistChildObjects(trans, pkObject);
			}
        }
        catch (Exception e)
        {
            throw new PelteRoCriticalException("PClient.persistIt: [" + pkObject + "]", e);
        }
    }

    /**
     * Sends every object in the list to batch removal whatever its deleted flag; an empty list
     * makes no call, and the list itself is not updated.
     */
    public void remove(Transaction trans, PKList list)
        throws PelteRoCriticalException
    {
        try
        {
            Vector deleteMe = new Vector();
	
            Iterator i = list.iterator();
      
            while (i.hasNext())
            {
                PKSyncObject pkObject = (PKSyncObject) i.next();
        
                deleteMe.add(pkObject);       
            }
            
            if (deleteMe.size() > 0) 
            {
                removeBatchBySyncRepositoryId(trans, deleteMe);
            }
        }
        catch (Exception e)
        {
            throw new PelteRoCriticalException("PClient.remove: [" + list.getAllowedClass() + "]" + list, e);
        }
    }
    
    /**
     * Converts both lists to persistent objects and lets PKPersistentObject.persistChanges compare
     * the target against the original; a null list counts as empty.
     */
    public void persistChanges(Transaction trans, PKList pkTarget, 
	      PKList pkOriginal) throws PelteRoCriticalException 
    {
		Vector vTarget   = new Vector();
        Vector vOriginal = new Vector();

        try
        {
			PKSyncObject pkObject;
			PKPersistentObject perObject;

            if(pkTarget != null)
            {
               Iterator i = pkTarget.iterator();
               while(i.hasNext())
               {
                  pkObject = (PKSyncObject) i.next();
                  perObject = generatePersistentObject();
                  copyFields(perObject, pkObject);
                  vTarget.add(perObject);       
               }            
            }
      
            if(pkOriginal != null)
            {
               Iterator i = pkOriginal.iterator();
               while(i.hasNext())
               {
                  pkObject = (PKSyncObject) i.next();
                  perObject = generatePersistentObject();
                  copyFields(perObject, pkObject);
                  vOriginal.add(perObject);
               }
            }

            PKPersistentObject.persistChanges(trans, vTarget, vOriginal);

            // Copy what comes back back
            for(int i = 0; i < vTarget.size(); ++i)
            {
                // Each returned target is matched back to its data object by sync id; an id
                // missing from pkTarget raises an error, which the catch below wraps again.
                perObject = (PKPersistentObject) vTarget.get(i);
				pkObject = pkTarget.getObjectById(perObject.getSyncId());
				if(pkObject != null)
					copyFields(pkObject, perObject);
				else
					// This is an error
					throw new PelteRoCriticalException(
					    "Cannot persist changes to object with id: " + 
					    perObject.getSyncId());
            }
        }
        catch (Exception e)
        {
            throw new PelteRoCriticalException("PClient.persistChanges: [" + pkTarget + pkOriginal, e);
        }
    }

   /**
    * Method persistIt
    * @param trans
    * @param perObject
    */
    private void persistIt(Transaction trans, PKPersistentObject perObject)
        throws PelteRoCriticalException
    {
        try
        {
            perObject.persist(trans);
        }
        catch (Exception e)
        {
            throw new PelteRoCriticalException("PClient.persistIt: [" + perObject + "]", e);
        }
    }

    /**
     * Represents a merge of records within the same table represented by 2 PKSyncObjects
     * No check for same class is made.
     */
    public void mergeRecords(Transaction trans, PKSyncObject source, PKSyncObject target)
        throws PelteRoCriticalException
    {
        // Both sides are converted to persistent objects, and the merge itself is left to the
        // repository base.
        PKPersistentObject perSource = generatePersistentObject();
        PKPersistentObject perTarget = generatePersistentObject();
        try
        {
            copyFields(perSource, source);

            copyFields(perTarget, target);

            PKPersistentObjectBase.mergeRecords(trans, perSource, perTarget);
        }
        catch (Exception e)
        {
            throw new PelteRoCriticalException("PClient.mergeRecords:\nsource: " + source + "\ntarget: " + target, e);
        }
    }

    /**
     * Marks the object deleted and removes its children first, then writes the flagged record
     * through persist, so the record is saved with its deleted flag rather than dropped here; the
     * changed flag is cleared afterwards.
     */
    public void remove(Transaction trans, PKSyncObject pkObject)
        throws PelteRoCriticalException
    {
        PKPersistentObject perObject = generatePersistentObject();
        
        try
        {
       	    pkObject.setDeleted(true);
           	removeChildObjects(trans, pkObject);
           	copyFields(perObject, pkObject);
           	perObject.persist(trans);
           	copyFields(pkObject, perObject);
			pkObject.setChanged(false);
        }
        catch (Exception e)
        {
            throw new PelteRoCriticalException("PClient.remove: [" + pkObject + "]", e);
        }
    }

    /**
          Persist children.
          Must be able to create an update any children for the parent.
          This is key identifying children, using the parent
    */
    protected abstract void persistChildObjects(Transaction trans, PKSyncObject pkobj)
        throws PelteRoException;
    
    /**
     * Called by remove before the parent's deleted flag is written.
     */
    protected abstract void removeChildObjects(Transaction trans, PKSyncObject pkobj)
        throws PelteRoException;
}
