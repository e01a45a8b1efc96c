package com.peltero.subhandlers;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AlertAccess;
import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.accessmodel.ProblemAccess;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.Comment;
import com.peltero.datamodel.Event;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemRelationship;
import com.peltero.datamodel.ProblemRelationshipList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PEventClient;
import com.peltero.persistencemodel.PPrivateProblemClient;
import com.peltero.persistencemodel.PProblemClient;
import com.peltero.repository.Transaction;
import com.peltero.submit.Action;
import com.peltero.submit.Request;
import com.peltero.submit.Response;
import com.peltero.submit.SubmitHandler;
import com.peltero.utils.TableId;

import java.util.Iterator;

public class ProblemHandler
extends SubmitHandler
{
//===========================================================================
public static final String SORTORDER = "SORTORDER";
public static final String FULL = "FULL";
public static final String RELATIONSHIP = "RELATIONSHIP";
public static final String OUTOFSYNC = "OUTOFSYNC";
public static final String MISSING_RELATIONSHIP = "MISSING_RELATIONSHIP";
//===========================================================================
protected ProblemAccess 	probAccess;
private DiagnosisNomenclatureAccess nomenAccess;
protected User            	user;
protected Log               log;
//===========================================================================
public ProblemHandler (){}
//===========================================================================
public Response process (   Transaction trans,
                            Request     req, 
                            SemanticStack aStack)
            throws PelteRoException
{
	// get some needed info
	PKSyncObject o = req.getSyncObject();
    // Other types are rejected before the cast below.
    if ( !(o instanceof Problem) )
    {
        throw new PelteRoIllegalArgumentException ("ProblemHander.process(): Illegal object type");
    }
	// These fields are reset on every call and read by the helper methods, so they must be set
	// before any helper runs.
	probAccess = Accessors.getInstance().getProblemAccess(session);
    nomenAccess = Accessors.getInstance().getDiagnosisNomenclatureAccess(session);
	user = session.getUser();
	log = session.getLog();
	Problem problem = (Problem)o;
	// Ownership is always forced to the session user, whatever the handheld sent.
	problem.setSyncUserId(user.getId());
	Action action = req.getAction(); 
	Response ret = Response.SUBMISSION_FAILED;
	
	//get out the hint and process the new problem
	String submitHint = (String)req.getHint();
	Log.rawDebugln("Problem action: " + action);
	Log.rawDebugln("Problem hint: " + submitHint);
	// The hint is one of the constants chosen by determineProcessHelpers; any other value is
	// rejected at the end.
	if(submitHint.equalsIgnoreCase(MISSING_RELATIONSHIP))
	{
		ret = processMissingRelationship(trans, action, problem, aStack);
        addStatusForRequest ("missing relationship");
	}
	else if(submitHint.equalsIgnoreCase(FULL))
	{
		ret = processFullProblem(trans, action, problem, aStack);
        addStatusForRequest ("full problem");
	}
	else if(submitHint.equalsIgnoreCase(OUTOFSYNC) ||
			submitHint.equalsIgnoreCase(RELATIONSHIP) ||
			submitHint.equalsIgnoreCase(SORTORDER))
	{
		// For partial updates, the stored rows decide the table. A public row alone targets the
		// public table, and a private row alone targets the private table. When both rows exist,
		// the private one must be flagged out of sync.
		PProblemClient pubClient = new PProblemClient();
		PPrivateProblemClient privClient = new PPrivateProblemClient();
		Problem pubProb = (Problem)pubClient.getByUserAndSyncID(trans, user.getId(), problem.getId());
		Problem privProb = (Problem)privClient.getByUserAndSyncID(trans, user.getId(), problem.getId());

		if(pubProb != null && privProb == null)
		{
			//submit against the public table.
			problem.setPrivate(false);
		}
		else if(pubProb == null && privProb != null)
		{
			//submit against the private table
			problem.setPrivate(true);
		}
		else if(pubProb != null && privProb != null)
		{
			//we should be out of sync
			if(!privProb.isOutOfSync())
			{
				// Both rows present without the out-of-sync flag is an inconsistent state and
				// aborts the request.
				throw new PelteRoException("Problem invalid state in db: [priv,pub] "+privProb+pubProb);
			}
			if(submitHint.equalsIgnoreCase(OUTOFSYNC))
			{
				//leave it in the private table to be saved there in another sync
				problem.setPrivate(true);
			}
			else if(submitHint.equalsIgnoreCase(SORTORDER))
			{
				//now we will modify that record in the public table
				problem.setPrivate(false);
			}
			else if(submitHint.equalsIgnoreCase(RELATIONSHIP))
			{
				//now they are confused what to do...well, then save it in the public table.	
				problem.setPrivate(false);
			}
		}
		else
		{
			// Neither table holds the problem, so there is nothing to update.
			throw new PelteRoCriticalException("Can't update problem - not in repository: " + problem);
		}

		if(submitHint.equalsIgnoreCase(SORTORDER))
		{
			ret = processSortOrder(trans, action, problem, aStack);
	        addStatusForRequest ("problem sort order");
		}
		else if(submitHint.equalsIgnoreCase(RELATIONSHIP))
		{
			ret = processRelationship(trans, action, problem, aStack);
	        addStatusForRequest ("problem relationship");
		}
		else if(submitHint.equalsIgnoreCase(OUTOFSYNC))
		{
			// The stored rows are passed on, not the submitted object.
			ret = processOutOfSync(trans, action, pubProb, privProb);
	        addStatusForRequest ("out of sync problem");
		}
	}
	else
	{
		throw new PelteRoIllegalArgumentException("ProblemHandler: Unknown hint: " + submitHint);
	}
	
	return ret;
}
//===========================================================================
private Response processMissingRelationship(Transaction trans, Action action, Problem problem, SemanticStack aStack)
	throws PelteRoException
{
	//Create an event when this happens because its worth knowing about!
	Response ret = Response.SUBMITTED;
	// Only an event is recorded; the problem itself is not saved, yet the request still counts as
	// submitted.
	PEventClient client = new PEventClient();
	Event event = new Event();
	event.setSyncId(client.getUniqueId(trans));
	event.setSyncUserId(problem.getSyncUserId());
	event.setLabel("ProblemHandler");
	event.setMessage("Missing problem relationship for problem id: "+problem.getSyncId());
	event.setPatientId(problem.getPatientId());
	client.submitIt(trans, user, event);
	return ret;
}
//===========================================================================
private Response processFullProblem(Transaction trans, Action action, Problem problem, SemanticStack aStack)
	throws PelteRoException
{
	Response ret = Response.SUBMISSION_FAILED;
	
	// immeadiately set all associated syncUserIds and personnelIds.  
	ProblemRelationshipList prList = problem.getProblemRelationshipList();
	// Relationships and comments are stamped with the session user before any save, so every child
	// is stored under that user.
	Iterator iter = prList.iterator();
	while (iter.hasNext()) {
		ProblemRelationship rel = (ProblemRelationship) iter.next();
        rel.setPersonnelId(user.getId());
		rel.setSyncUserId(user.getId());
	}
	iter = problem.getCommentList().iterator();
	while (iter.hasNext()) {
		Comment comment = (Comment) iter.next();
        comment.setPersonnelId(user.getId());
		comment.setSyncUserId(user.getId());
	}
	
	// if this has a nomenclature id defined, verify that a nomenclature exists to resolve the external code
	if (problem.getNomenclatureId() > 0) {
		long externalId = nomenAccess.getExternalIdForNomenclature(trans, problem.getNomenclatureId(), aStack);
		if (externalId != 0) {
			problem.setExternalNomenclatureId(externalId);
		}
		else {
			// oops, we don't know how to handle that nomenclature id...  coerce into free text.
			problem.setNomenclatureId(0);
			AlertAccess alertAccess = Accessors.getInstance().getAlertAccess(session);
			Alert alert = alertAccess.createAlertForUser(trans, user);
			alert.setLabel("Diagnosis Issue");
			alert.setMessage("Diagnosis ["+problem.getDescription()+"] was coerced into a free text problem because the system could not resolve it to a standard problem.");
			alertAccess.saveAlert(alert);
		}
	}
	
	// if we've got a submit, submit the problem, else process it for deletion 
	if (action == Action.SUBMIT)
	{
		// figure out the dynamics of the situation
		boolean newprob = false;
		if(problem.getPrivate() && problem.getStayPrivate()==false)
		{
			// was made private, and it is being made public permanently
			newprob = true;
		}
		// submit the data
		probAccess.submitProblemForUser(trans, user, problem, aStack);
		ret = Response.SUBMITTED;	
	}
	else if (action == Action.DELETE)
	{
		// The deleted flag is set on the object before it is removed.
		problem.setDeleted(true);
		probAccess.removeProblemForUser(trans, user, problem, aStack);	
		ret = Response.SUBMITTED;
	}
	return ret;
}
//===========================================================================
private Response processRelationship(Transaction trans, Action action, Problem problem, SemanticStack aStack)
	throws PelteRoException
{
	// This handler only deletes exactly one relationship. Any other case is logged and fails
	// without throwing.
	if(action != Action.DELETE)
	{
		log.error(null, "SubmitProblemRelationship", "The problem relationship submission only handles deleting relationships");
		return Response.SUBMISSION_FAILED;
	}
	ProblemRelationshipList relList = problem.getProblemRelationshipList();
	if(relList == null || relList.size()==0)
	{
		log.error(null, "SubmitProblemRelationship", "the problem object had no relationships to submit.");
		return Response.SUBMISSION_FAILED;
	}
	if(relList.size() > 1)
	{
		log.error(null, "SubmitProblemRelationship", "the problem relationship submission only handles one relationship");
		return Response.SUBMISSION_FAILED;
	}
	ProblemRelationship reltn = (ProblemRelationship)relList.getObjectByIndex(0);
	probAccess.removeProblemRelationshipForUser(trans, user, problem, reltn, aStack);
	return Response.SUBMITTED;
}
//===========================================================================
private Response processSortOrder(Transaction trans, Action action, Problem problem, SemanticStack aStack)
	throws PelteRoException
{
	// Only SUBMIT updates the sort order; other actions fail quietly.
	if(action == Action.SUBMIT)
	{
		probAccess.updateSortOrderForUser(trans, user, problem, aStack);
		return Response.SUBMITTED;
	}
	return Response.SUBMISSION_FAILED;
}
//===========================================================================
private Response processOutOfSync(Transaction trans, Action action, Problem pubpersist, Problem privpersist)
	throws PelteRoException
{
	// This resolves the state where both rows exist: the public row's flag is cleared and the
	// private copy removed. Any action other than DELETE throws.
	if(action != Action.DELETE)
	{
		throw new PelteRoIllegalArgumentException ("ProblemHandler: processOutofSync action must be delete");
	}
	if(pubpersist != null)
	{
		PProblemClient pubClient = new PProblemClient();
		pubpersist.setOutOfSync(Problem.NOT_OUTOFSYNC);
		pubClient.persistIt(trans, pubpersist);
	}
	if(privpersist != null)
	{
		PPrivateProblemClient privClient = new PPrivateProblemClient();
		privClient.remove(trans, privpersist);
	}
	return Response.SUBMITTED;
}
//===========================================================================
public void determineProcessHelpers (Request req, TableId [] tableIds)
{
    //
    // We need to check the tables submitted to determine which of problem, prob relation, or table sort order
    // was modified, and what should be done in regards to synced down data.  
    // We will query this by store id.
    boolean matchedPLst = false;
    boolean matchedDxRl = false;
    boolean matchedprLs = false;
    boolean matchedprPb = false;
    boolean matchedpuPb = false;
    boolean matchedosPb = false;
    int numMatches = 0;
    // Distinct store ids are counted, so repeats count once and unknown ids are ignored. For
    // example, PLst, prLs, prPb and prLs again give 3 matches and a FULL hint.
    for (int i=0; i < tableIds.length; i++)
    {
        String storeId = tableIds[i].getStoreId();
        if ( "PLst".equals(storeId) )
        {
        		if ( !matchedPLst )
        			numMatches++;
        		matchedPLst = true;
        }
        else if ( "DxRl".equals(storeId) )
        {
        		if ( !matchedDxRl )
        			numMatches++;
        		matchedDxRl = true;
        }
        else if ( "prLs".equals(storeId) )
        {
        		if ( !matchedprLs )
        			numMatches++;
        		matchedprLs = true;
        }
        else if ( "prPb".equals(storeId) )
        {
        		if ( !matchedprPb )
        			numMatches++;
        		matchedprPb = true;
        }
        else if ( "puPb".equals(storeId) )
        {
        		if ( !matchedpuPb )
        			numMatches++;
        		matchedpuPb = true;
        }
        else if ( "osPb".equals(storeId) )
        {
        		if ( !matchedosPb )
        			numMatches++;
        		matchedosPb = true;
        }
    }
    
    //
    // No hint means we have an issue
    String hint = null;
    // however, we need to determine the order the function calls will be 
    // processed in the subsequent core.
    // i.e. if we get a full and a sort only, submit the problem/dxrl before
    // updating the sort.
    // we determine this based on which hint we get.  
    //  - Lower values mean a problem is being submitted which is out of sync,
    //    we want to do these first
    //  - medium values mean a relationship is being updated or deleted, or we are
    //        updating an out of sync private problem with its position in the tree.
    //  - higher values mean we are updating the problem itself or its sort order 
    //        in regards to its peers
    int sortOrder = 0;
    // The sort order fixes processing order, lowest first. Out of sync (1) comes first, then full
    // problems (2, 3), sort order (4) and relationship (5), then full (6) and missing relationship
    // (7).
    switch ( numMatches )
    {
    // A single PLst, prPb or puPb table matches nothing here and leaves the hint null.
    case 1:
    	if(matchedDxRl)
    	{
	    	hint = RELATIONSHIP;
	    	sortOrder = 5;
    	}
    	else if(matchedprLs)
    	{
    		hint = SORTORDER;
	    	sortOrder = 4;
    	}
    	else if(matchedosPb)
    	{
    		hint = OUTOFSYNC;
	    	sortOrder = 1;
    	}
    	break;
    case 3:
    	if ( matchedPLst && matchedprLs && matchedprPb )
        {
    		hint = FULL;
	    	sortOrder = 6;
        }
    	else if(matchedPLst && matchedprLs && matchedpuPb)
    		{
    			hint = MISSING_RELATIONSHIP;
    			sortOrder = 7;
    		}
    	break;
	// Four tables that include DxRl give FULL ahead of sort-order updates; puPb takes 2 and prPb
	// takes 3.
	case 4:
        if ( matchedDxRl && matchedPLst && matchedprLs && matchedpuPb)
        {
    		hint = FULL;
	    	sortOrder = 2;
        }
        else if ( matchedDxRl && matchedPLst && matchedprLs && matchedprPb )
        {
    		hint = FULL;
	    	sortOrder = 3;
        }
    }
    // With no hint the request fails without alerting the user, and no hint or sort order is set.
    if ( hint == null )
    {
        String msg = "Invalid combination of DataStore records received for submission: " +
                     req.getDescription();
        session.getLog().debugln (Log.SUBMIT, 2, msg);
        req.setResponse(Response.SUBMISSION_FAILED);
        req.setAlertOnFailure(false);
    }
    else
    {
    		req.setHint (hint);
    		req.setSortOrder(sortOrder);
    }
    // This is logged in both cases, so a failed combination prints a null hint with sort order 0.
    String msg = "Hint for " + req.getDescription() + ": " + hint + "(" + sortOrder + ")";
    session.getLog().debugln (Log.SUBMIT, 5, msg);
}
//===========================================================================
}
