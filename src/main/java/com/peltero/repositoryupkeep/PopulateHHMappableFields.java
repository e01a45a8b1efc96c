/*
 * Command-line entry that loads handheld mappable fields from hhmappablefields.txt through the
 * shared mappable-field loader, inside one transaction. Any exception is printed, and because
 * trans stays set, the finally block aborts and logs the rollback.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Log;
import com.peltero.persistencemodel.PHHMappableFieldsClient;
import com.peltero.repository.Transaction;

public class PopulateHHMappableFields extends PopulateMappableFieldsBase
{
    public static void main (String [] args)
    {
        Transaction trans = null;
        try
        {
            PopulateBase.initializeMobilizer(args);
            trans = new Transaction();
            trans.start();
            new PopulateHHMappableFields().run(trans, "hhmappablefields.txt", new PHHMappableFieldsClient());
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
