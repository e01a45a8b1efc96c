/*
 * Creates the institution record from configuration when the repository holds none, and leaves
 * existing institutions untouched. Required settings are checked before any transaction is taken,
 * and the new record is committed only after persistIt returns.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Mobilizer;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.Configuration;

import java.util.TimeZone;

/**
 * CreateInstitution
 */
public class CreateInstitution {

    /**
     * @param args
     * @exception Exception
     */
    public static void main(String[] args) throws Exception {

        // load the configuration information
        Mobilizer.getInstance().initialize(args, 16417L);

        // validate our settings
        Configuration.SetupInstitution.checkRequiredSettings();
        
        Transaction trans = null;
        try {
            
            trans = TransactionPool.getInstance().getTransaction();
            
            PInstitutionClient client = new PInstitutionClient();
            
            InstitutionList all = (InstitutionList) client.getAll(trans);
            
            Institution institution = null;
            // Only an empty repository gets a new institution, so running the tool again after a
            // success changes nothing.
            if ( all.size() == 0 ) {
                // no institution exists -- will'll create one
                
                institution = new Institution();
                institution.setName(Configuration.SetupInstitutionName.getValue());
                institution.setSyncId(client.getUniqueId(trans));
                // getRawOffset gives the default zone's standard offset from UTC in milliseconds,
                // without daylight saving; a zone at UTC+1 stores 3600000.
                institution.setTimeZone(TimeZone.getDefault().getRawOffset());
                institution.setComplete(true);
                
                client.persistIt(trans, institution);
                
            }

            trans.end();
            // With no catch block, any failure propagates out of main after the finally block
            // aborts the transaction.
            trans = null;
            
        } finally { if ( trans != null ) trans.abort(); }
        
    }

}
