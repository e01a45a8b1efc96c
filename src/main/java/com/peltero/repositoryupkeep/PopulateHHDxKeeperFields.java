/*
 * Command-line entry that relates the institution to the fields listed in dxkeeperfields.txt,
 * using the DxKeeper mappable fields as the master list. All of this runs in one transaction. Any
 * exception is printed, and because trans stays set, the finally block aborts and logs the
 * rollback.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Log;
import com.peltero.persistencemodel.PDxKeeperMappableFieldClient;
import com.peltero.persistencemodel.PHHDxKeeperFieldClient;
import com.peltero.repository.Transaction;

public class PopulateHHDxKeeperFields extends PopulateJoinFieldsBase
{
    public static void main (String [] args)
    {
        Transaction trans = null;
        try
        {
            PopulateBase.initializeMobilizer(args);
            trans = new Transaction();
            trans.start();
            new PopulateHHDxKeeperFields().run(trans, "dxkeeperfields.txt", new PHHDxKeeperFieldClient(), new PDxKeeperMappableFieldClient());
            trans.end();
            // Cleared after end so the finally block does not abort.
            trans= null;
            Log.systemDebugln("Changes commited");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (trans != null)
            {
                trans.abort();
                Log.systemDebugln("Errors detected; changes rolled back");
            }
        }//end try
    }//end main()
}
