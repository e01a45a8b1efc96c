/*
 * Stores problems privately per user and patient, together with their comments and problem
 * relationships. Queries match on the user id plus PATIENTID, either singly or as a batch over a
 * patient list. Child records are scoped by the problem's sync id as parent and by its sync user
 * id. Loading fills both child lists, using empty lists when none are found. Saving fills missing
 * ids from the problem and submits each child through its own client on behalf of a User carrying
 * the problem's user id, and removing deletes both child lists.
 */
package com.peltero.persistencemodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Comment;
import com.peltero.datamodel.CommentList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ProblemRelationship;
import com.peltero.datamodel.ProblemRelationshipList;
import com.peltero.datamodel.User;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PComment;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPrivateProblem;
import com.peltero.repositoryobjects.PProblemRelationship;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

public class PPrivateProblemClient extends PClientPersonal
{
	public PKPersistentObject generatePersistentObject()
	{
		return new PPrivateProblem();
	}
	
	public PKList generatePKList()
	{
		return new ProblemList();
	}
	
	public PKSyncObject generatePKSyncObject()
	{
		return new Problem();
	}

	public ProblemList getListForUserAndPatient(Transaction trans, PKPersonnel user, Patient patient) throws
		PelteRoException
	{
		PPrivateProblem match = getUserPatientMatch(user, patient);
		return (ProblemList)getListByMatch(trans, match);		
	}
	
	public ProblemList getListForUserAndPatientList(Transaction trans, PKPersonnel user, PatientList patients)
		throws PelteRoException
	{
   		// Builds one match template per patient, each holding the user id and that patient's id,
   		// so three patients give three templates.
   		Vector matches = new Vector(patients.size());
   		for(Iterator i = patients.iterator(); i.hasNext(); )
        {
   			Patient patient = (Patient)i.next();
   			matches.add(getUserPatientMatch(user, patient));
        }
		// user id is in both fields so we'll put one of them in the objects where clause.
		PPrivateProblem where = new PPrivateProblem();
		where.setSyncUserId(user.getId());
		// fields holds only the PATIENTID column; the per-patient values come from matches, and
		// the shared user id goes in the single where object.
		PPrivateProblem fields = new PPrivateProblem();
		fields.setValue("PATIENTID", 0L);
		Vector w = new Vector();
		w.add(where);
		
		return (ProblemList)getListByBatchMatchIncludeAll(trans, fields, matches, w);
	}

	/**
	 * Builds a template with the user id as sync user id and the patient's id under PATIENTID;
	 * either getter may raise the declared id exceptions.
	 */
	private PPrivateProblem getUserPatientMatch(PKPersonnel user, Patient patient) throws PelteRoInvalidIdException, PKRepositoryException
	{
		PPrivateProblem match = new PPrivateProblem();
		match.setSyncUserId(user.getId());
		match.setValue("PATIENTID", patient.getId());
		return match;		
	}
	
    	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
		{	
			Problem privateProblem = (Problem)pkobj;
			Comment comment = null;
			ProblemRelationship reltn = null;
			PComment pcomm = new PComment();
			PProblemRelationshipClient reltnClient = new PProblemRelationshipClient();
			PKList original = null;
			// The comment and relationship clients submit on behalf of this User, whose id is the
			// problem's sync user id; if that id is not set, the save stops before any child is
			// written.
			User tempUser = new User();
			try 
			{
				tempUser.setUserId(privateProblem.getSyncUserId());
			} 
			catch (PelteRoException pe) 
			{
				throw new PelteRoCriticalException("PPrivateProblemClient.persistChildObjects : user id is not set on the object.");
			}
											
			try {
								
			PCommentClient commentClient = new PCommentClient();
			CommentList comments = privateProblem.getCommentList();
			
			pcomm.setSyncParentId(privateProblem.getSyncId());
			for (Iterator iter = comments.iterator(); iter.hasNext();) 
			{
				comment = (Comment) iter.next();
				
				// The getter is called only to test whether a sync id is set; when it throws, the
				// comment takes the problem's sync id instead.
				try 
				{
					comment.getSyncId();
				} catch (Exception e) 
				{
					comment.setSyncId(privateProblem.getSyncId());		
				}
				
				// The same probe gives a comment with no personnel id the problem's user id as its
				// personnel id.
				try
				{
					comment.getPersonnelId();
				} catch (Exception e)
				{
					comment.setPersonnelId(privateProblem.getSyncUserId());
				}
								
				// Parent and user ids are overwritten in every case, so each comment is stored
				// under this problem and user whatever it carried before.
				comment.setSyncParentId(privateProblem.getSyncId());
				comment.setSyncUserId(privateProblem.getSyncUserId());
									
				commentClient.submitIt(trans,tempUser,comment);
			
			}
			
			ProblemRelationshipList reltns = privateProblem.getProblemRelationshipList();
			
			ArrayList al = reltns.toArrayList();
			ListIterator listIter = al.listIterator();
			
			while(listIter.hasNext())
			{
				reltn = (ProblemRelationship) listIter.next();
				
				// A relationship whose type id cannot be read is removed from al through the list
				// iterator and is never submitted; the rest get any missing sync id filled, and
				// their parent and user ids overwritten, in the same way as comments.
				try {
					
					reltn.getTypeId();
				} 
				catch (Exception e)
				{
					listIter.remove();
					Log.rawDebugln("Problem relationship was found with out type id. Removing it from the list of valid relationships.");
					continue;
				}
				
				try {
					reltn.getSyncId();
				} catch (Exception e)
				{
					reltn.setSyncId(privateProblem.getSyncId());		
				}
							
				reltn.setSyncParentId(privateProblem.getSyncId());
				reltn.setSyncUserId(privateProblem.getSyncUserId());
			}
			
			// Submission is a second pass that runs only after every relationship without a type
			// id has been dropped from al.
			for (Iterator iter = al.iterator(); iter.hasNext();) 
			{
				reltn = (ProblemRelationship) iter.next();
									
				reltnClient.submitIt(trans,tempUser,reltn);
			
			}
						
			} catch (PelteRoInvalidIdException e) 
			{
				throw new PelteRoCriticalException("PPrivateProblemClient.persistChildObjects: Invalid SyncId or SyncUserId in Problem: ",e);
			}
        }

    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)	throws PelteRoCriticalException 
	{
		Problem problem = (Problem)pkobj;
		CommentList comments = null;
		PCommentClient commentClient = new PCommentClient();
		PComment commentMatch = new PComment();
		PProblemRelationship reltnMatch = new PProblemRelationship();
		PProblemRelationshipClient reltnClient = new PProblemRelationshipClient();
		ProblemRelationshipList reltns = null;
		
		try {
		
		commentMatch.setSyncParentId(problem.getSyncId());
		commentMatch.setSyncUserId(problem.getSyncUserId());
		comments = (CommentList)commentClient.getListByMatch(trans, commentMatch);
		// A null lookup is replaced by an empty list, so after a successful load both child lists
		// on the problem are non-null.
		if(comments == null)
		{
			comments = new CommentList();
		}
		problem.setCommentList(comments);
			
		reltnMatch.setSyncParentId(problem.getSyncId());
		reltnMatch.setSyncUserId(problem.getSyncUserId());
		reltns = (ProblemRelationshipList)reltnClient.getListByMatch(trans, reltnMatch);
		if(reltns == null)
		{
			reltns = new ProblemRelationshipList();
		}
		problem.setProblemRelationshipList(reltns);
		
		} 
		catch (PelteRoException e) 
		{
			throw new PelteRoCriticalException("PPrivateProblemClient.populateChildObjects: ",e);
		}
    }

    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException
	{
        Problem privateProblem = (Problem)pkobj;
		PCommentClient commentClient = new PCommentClient();
		// Children are looked up by the problem's user id and its getId value, and comments are
		// removed before relationships.
		long userid = privateProblem.getSyncUserId();
		long probid = privateProblem.getId();
		CommentList comments = (CommentList) commentClient.getByUserAndParentId(trans,userid,probid);
		commentClient.remove(trans,comments);
            	
		PProblemRelationshipClient reltnClient = new PProblemRelationshipClient();
		ProblemRelationshipList reltns = (ProblemRelationshipList) reltnClient.getByUserAndParentId(trans,userid,probid);
		reltnClient.remove(trans,reltns);
    }

}
