package com.peltero.syncengine;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;

import java.util.Iterator;

/**
 * TestCase class used to drive integration tests to test modify object lists
 */
public abstract class TestModifyObjects extends TestSyncEngine
{
    public TestModifyObjects(String name) throws PelteRoException
    {
        super(name);
    }

    /**
     * A modify test must neither add nor delete anything. Either non-zero size fails, and both
     * problems go into one logged message.
     */
    protected boolean validSubmitListSizes(PKList submitList, PKList added, PKList deleted) throws PelteRoException
    {
        // Check the lists
        boolean result = true;
        String message = "";
        // Nothing should have been deleted or added when you modify objects
        if(added.size() != 0)
        {
            message += "Added size != 0 : " + added.size();
            result = false;
        }
        if(deleted.size() != 0)
        {
            message += "\nDeleted size != 0 : " + deleted.size();
            result = false;
        }
        Log.rawDebugln(message);
        return result;
    }

    protected boolean validSubmitListChanges(PKList submitList, PKList added, PKLists finalLists) throws PelteRoException
    {
        // Check the lists
        boolean result = true;
        String message = "";
        // Each submitted object is matched by object id in the final lists. If an id is absent,
        // the object is recorded as a validation failure.
        PKList updatedList = extractTestList(finalLists);
        Iterator iter = submitList.iterator();
        while(iter.hasNext())
        {
            PKSyncObject submitted = (PKSyncObject)iter.next();
            PKSyncObject updated = updatedList.getObjectById(submitted.getObjectId());
            if(updated == null)
            {
                message += "\nSubmitted object not found in updated list: " + submitted;
                result = false;
                continue;
            }
            // Objects are compared by their compareDataString output, not by equals.
            if(submitted.compareDataString().equals(updated.compareDataString()) == false)
            {
                message += "\nSubmitted Data not the same as Updated data: [compare][toString]\n" + submitted.compareDataString() + "\n" + updated.compareDataString() + "\n" + submitted + "\n" + updated;
                result = false;
            }
        }
        Log.rawDebugln(message);
        return result;
    }


    /**
     * Modify tests have nothing to delete, so this returns null.
     */
    protected PKList getObjectsToDelete(PKLists initialLists, Transaction trans) throws PelteRoException
    {
        return null;
    }

    /**
     * This overrides the inherited deletion test so that it only logs.
     */
    public void testDeleteUpdate() throws Exception
    {
        Log.rawDebugln("No Deletion test");
    }

}
