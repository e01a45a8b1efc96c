package com.peltero.repositoryupkeep.r4r5;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PPrivateProblemClient;
import com.peltero.persistencemodel.PProblemClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PProblem;

import java.util.Iterator;

public class UpgradeProblemData {

	public UpgradeProblemData(){
	}
	
	/**
	 * Works inside the caller's transaction and never ends or aborts it. Only problems flagged
	 * private in the public repository are touched.
	 */
	public void run(Transaction trans) throws PelteRoException{
		//get all problems from public rep
		PProblemClient pubClient = new PProblemClient();
		PPrivateProblemClient privClient = new PPrivateProblemClient();
		ProblemList allPubProbs = (ProblemList) pubClient.getAll(trans);
		for (Iterator iter = allPubProbs.iterator(); iter.hasNext();) {
			Problem prob = (Problem) iter.next();
			if(prob.getPrivate()){
				Log.rawDebugln("private Problem: " + prob);
				
				//problems in public need to have the sync info reset
				//be careful not to disrupt an in-process sync
				Problem pubId = new Problem();
				pubId.setSyncRepositoryId(prob.getSyncRepositoryId());
				pubId.setSyncId(prob.getSyncId());
				pubId.setSyncVersion(prob.getSyncVersion());
				pubId.setSyncUserId(prob.getSyncUserId());
				if(prob.getOutOfSync() == 0L){
					pubClient.remove(trans,pubId);
				}
				else{
					//save it if its been updated, need to back it up so it doesn't
					//think it needs to do a sync, when this might be longer running
					prob.setPrivate(false);
					// The stored public row gets 2 while the in-memory object goes on with 1.
					prob.setOutOfSync(2L);
					pubClient.persistIt(trans,prob);
					prob.setOutOfSync(1L);
				}
				//reset the sync ids
				prob.setSyncRepositoryId(0);
				prob.setSyncVersion(0);
				
				//get the prob from the private table
				User user = new User();
				user.setId(prob.getSyncUserId());
				
				// Set back to true because the out-of-sync branch cleared it for the public save.
				prob.setPrivate(true);
				Problem privProb = (Problem) privClient.
				getByUserAndSyncID(trans,user.getId(),prob.getId());
				
				// With no private row, the public row is removed only if isOutOfSync() is true.
				if(privProb == null){
					//this problem is corrupt. Clean it up.
					privProb = new Problem();
					Log.rawDebugln("Corrupt Data - no entry in private table for problem - removing: " + prob);
					if(prob.isOutOfSync()) {
						pubClient.remove(trans,pubId);
					}
				} else {
					// Saved before copyFields and restored after it, so the private row keeps its
					// own sync repository id and version.
					long syncrepid = privProb.getSyncRepositoryId();
					long version = privProb.getSyncVersion();
					//Copy non-sync info across. copy public object for validation
					//losing private flag.
					PProblem repPubProb = new PProblem();
					PKPersistentObject.copyFields(privProb,prob,repPubProb);
					//reset sync info
					privProb.setSyncRepositoryId(syncrepid);
					privProb.setSyncVersion(version);
					privClient.persistIt(trans,privProb);
				}
            }
        }
	}
	
	/**
	 * Runs the whole upgrade in one transaction; any exception leaves trans set, and the finally
	 * block rolls everything back.
	 */
	public static void main(String[] args) {
		Transaction trans = null;
		try {
			Mobilizer.getInstance().initialize(args);
			trans =  new Transaction();
			trans.start();
			new UpgradeProblemData().run(trans);	
			trans.end();
			trans =  null;
			Log.systemDebugln("Changes commited");
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(trans != null) { 
				trans.abort();
				Log.systemDebugln("Errors detected; changes rolled back");
			}
		}
	}

}
