/*
 * Command-line entry that relates the institution to the demographics fields listed in
 * demographicsfields.txt, using the handheld mappable fields as the master list. All of this runs
 * in one transaction. Any exception is printed, and because trans is still set, the finally block
 * aborts and logs the rollback.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Log;
import com.peltero.persistencemodel.PHHDemographicsFieldClient;
import com.peltero.persistencemodel.PHHMappableFieldsClient;
import com.peltero.repository.Transaction;

public class PopulateHHDemographicsFields extends PopulateJoinFieldsBase
{
    /*
     * the public main() must be independently executable
     */
    public static void main (String [] args)
    {
        Transaction trans = null;
        try
        {
            PopulateBase.initializeMobilizer(args);
            trans = new Transaction();
            trans.start();
            new PopulateHHDemographicsFields().run(trans, "demographicsfields.txt", new PHHDemographicsFieldClient(), new PHHMappableFieldsClient());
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
