/*
 * Stores placeholder patient records sent up for the session user through
 * PPlaceHolderPatientClient. A delete first looks up the stored record by user id and sync id. If
 * none is found it reports "deleted" and stops. Otherwise it flags the submitted object deleted
 * and also flags any Patient stored under the same user and sync id. Every other action, and a
 * delete that found a record, ends in submitIt, whose result picks the "new" or "modified" status.
 */
package com.peltero.subhandlers;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.persistencemodel.PPatientClient;
import com.peltero.persistencemodel.PPlaceHolderPatientClient;
import com.peltero.repository.Transaction;
import com.peltero.submit.Action;
import com.peltero.submit.Request;
import com.peltero.submit.Response;
import com.peltero.submit.SubmitHandler;

/**
 * Object up from HH
 *
 */
public class PlaceHolderPatientHandler
extends SubmitHandler
{
 //===========================================================================
    public PlaceHolderPatientHandler (){}
 //===========================================================================
    public final Response process (Transaction trans,
    							   Request     req, 
    							   SemanticStack aStack)
				throws PelteRoException
	{
    	PPlaceHolderPatientClient  client = new PPlaceHolderPatientClient();
		PKSyncObject               o      = req.getSyncObject();
		Action action = req.getAction();
		if(action == Action.DELETE){
			try{
				PKSyncObject o2 = client.getByUserAndSyncID(
                        trans, 
                        session.getUser().getId(), o.getId()
               );    	
               // With no stored record there is nothing to delete, so the request counts as
               // submitted without any write.
               if ( o2 == null )
               {
                   addStatusForRequest ("deleted");
            		return Response.SUBMITTED;
               }
				// The flag stays on o, so the submitIt call at the end saves the delete like any
				// other update.
				o.setDeleted(true);
			}
		   catch(PelteRoCriticalException ex)
		   {
			   //let it pass through if it is critical
			   throw ex;
		   }	
		   catch(PelteRoException ex)
		   {
			   // Non-critical failures in the lookup are raised as critical; critical ones pass
			   // through unchanged.
			   throw new PelteRoCriticalException(ex);
		   }			
			//Delete this record from patients table also
			try
			{
				PPatientClient patClient = new PPatientClient();
				// The patient row is found with the same user id and sync id as the placeholder,
				// so both are flagged together. A missing patient is skipped.
				Patient patient = (Patient)patClient.getByUserAndSyncID(trans, session.getUser().getId(), o.getId());
				if(patient != null)
				{
					patient.setDeleted(true);
					patClient.persistIt(trans, patient);					
				}
			}
		   catch(PelteRoCriticalException ex)
		   {
			   //let it pass through if it is critical
			   throw ex;
		   }	
		   catch(PelteRoException ex)
		   {
			   throw new PelteRoCriticalException(ex);
		   }			
		}
		
    	// Reached both for a delete whose record exists and for every non-delete action.
    	boolean newEntry = client.submitIt ( trans, session.getUser() , o);
       if ( newEntry )
           addStatusForRequest ("new");
       else
           addStatusForRequest ("modified");
   		return Response.SUBMITTED;
	}
}
