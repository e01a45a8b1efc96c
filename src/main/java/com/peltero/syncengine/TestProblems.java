/*
 * Exercises sync-engine problem submission: a simple update of one public problem, and a partial
 * submit that mixes sort-order changes, one relationship deletion and removal of a handheld
 * out-of-sync problem. getPartialSubmissions builds the submit list together with a parallel hints
 * list. testSubmitUpdatePartial queues each entry as a submit or delete according to its hint,
 * processes the queue, refetches from the server and compares. validPartialSubmitListChanges reads
 * the same hints by position to decide what each entry must show in the final list, so the two
 * lists must stay index-aligned throughout.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ProblemRelationship;
import com.peltero.datamodel.ProblemRelationshipList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.submit.Action;
import com.peltero.utils.PKTimestamp;

import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.Assert;

public class TestProblems extends TestModifyObjects
{
	// This is the relationship type ID specific to the recorder relationship
  private static long RECORDER_REL_ID = 3321;
	protected static boolean useNewSubmit = false;


	public TestProblems(String name) throws PelteRoException{
		super(name);
	}

	protected PKLists listsToUpdate() {
		PKLists toUpdate = new PKLists("TestSyncEngine(Problem)");
		toUpdate.insertList(new PatientList());
		toUpdate.insertList(new AccountList());
		toUpdate.insertList(new ProblemList());

		return toUpdate;
	}

    /**
     * The test list is the whole problem list from the fetched lists, with no filter applied.
     */
    protected PKList extractTestList(PKLists assembledLists) {
        return (ProblemList)assembledLists.getList(Problem.class);
    }

	protected PKList generatePKList() {
		return new ProblemList();
	}
	protected PKList getObjectsToSubmit(PKLists initialLists, Transaction trans) throws PelteRoException {
		ProblemList toSubmit = new ProblemList();
		PatientList patientList = (PatientList)initialLists.getList(Patient.class);
		PatientList hupl = patientList.getPatientList(Patient.HUPL);
		ProblemList originalList = (ProblemList)extractTestList(initialLists);
		ProblemList pubList = originalList.getProblemList(Problem.FILTER_PUBLIC);

		Problem prob = null;
		Iterator iter = pubList.iterator();
		Problem modifyprob = null;
		while (iter.hasNext()) {
			prob = (Problem)iter.next();
			// Only the first public problem that is not out of sync is changed, by setting its
			// onset date to a new timestamp; if none qualifies, the returned list is empty.
			if(!prob.isOutOfSync()) {
				modifyprob = prob;
				modifyprob.setOnsetDate(PKTimestamp.newInstance());
				break;
			}
		}
		if (modifyprob != null) {
			toSubmit.add(modifyprob);
		} else {
			Log.rawDebugln("No public problem to modify");
		}
		return toSubmit;
	}

	public void testSubmitUpdatePartial() throws Exception {
        Log.rawDebugln(" xxxxxxxxxxxxxxxxx Submit Update Partial xxxxxxxxxxxxxx");
        PKList submitList;
        Transaction trans = null;
        PKLists initialLists;
        PKLists finalLists;
        ArrayList hints = new ArrayList();
        int count = 0;

        try	{
            trans = TransactionPool.getInstance().getTransaction();

            PKLists updateLists = listsToUpdate();
            // originalList is taken from this initial fetch and is the baseline for the added and
            // deleted comparison after the submit.
            initialLists = getUpdate(session,log, updateLists);
            submitList = getPartialSubmissions( initialLists, trans, hints);
            PKList originalList = null;
            PKList finalList = null;
            originalList = extractTestList(initialLists);
            trans.commit();

            // An empty submit list means no problems were fetched or none qualified; the test
            // fails here rather than passing on nothing.
            if (submitList.size() == 0) {
                Assert.fail("No objects to submit, can't test submit");
            }

            // submit the list of objects
            Iterator iter = submitList.iterator();
            count = 0;
            // The submitEngine has to be set to submit or delete for each object.
            String hint;
            while(iter.hasNext()) {
                PKSyncObject pkobj = (PKSyncObject)iter.next();
                hint = (String)hints.get(count);
			// Hints decide the action: OUTOFSYNC and RELATIONSHIP entries are queued as deletes
			// and all other entries as submits, with count passed along with each request.
			if(hint.equalsIgnoreCase("OUTOFSYNC") ||
				   hint.equalsIgnoreCase("RELATIONSHIP")) {
					submitEngine.addRequestToList(pkobj, Action.DELETE, hint, count);
				} else {
					submitEngine.addRequestToList(pkobj, Action.SUBMIT, hint, count);
				}
                count++;
            }
            submitEngine.processRequestList(trans);
            trans.commit();

            // Get data from server again.
            beData = BERepository.getInstance().createBEData(session);
            session.setBEData(beData);

            finalLists = getUpdate(session, log, listsToUpdate());
            finalList = extractTestList(finalLists);

            // Find out changes from the original list.
            PKList added = generatePKList();
            PKList deleted = generatePKList();
            determineListChanges(originalList, finalList, added, deleted);

            // Test the sizes and data changes.
            if(!validSubmitListSizes(submitList, added, deleted)) {
                Assert.fail("Submit partial did not produce expected list sizes ");
            }
            if(!validPartialSubmitListChanges(submitList, (ProblemList)finalList, hints)) {
                Assert.fail("Submit partial did not produce expected changes ");
            }
            // Clearing trans after end() keeps the finally block from aborting a finished
            // transaction; any earlier exception, including a failed assertion, leaves it set so
            // that it is aborted.
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }

	// The hints are for the reason the object was kept from submitting during
	// the partial submit, so then these can be tested.
	// Reasons for partial submit:
	// 1. - not sorted correctly (sortOrder diff)
	// 2. - another problem modified which the relationships are attached
	// 3. - the object is OUTOFSYNCs
	public PKList getPartialSubmissions(PKLists initialLists, Transaction trans, ArrayList hints) throws Exception {
		// count is both the next hint position and the number of entries added so far, so
		// hints.add(count, ...) appends in step with submitList.
		int count = 0;
		ProblemList initialList = (ProblemList)initialLists.getList(Problem.class);
		ProblemList submitList = new ProblemList();
		// A missing or empty problem list yields an empty submit list and adds no hints.
		if (initialList == null || initialList.size() == 0) {
			return submitList;
		}
		// Renumber the sort orders of the first problem's patient's problems.
		long patid = initialList.getProblemByIndex(0).getPatientId();
		Problem prob;
		Iterator iter = initialList.iterator();
		// Each problem of the first problem's patient that is not handheld out of sync gets a bare
		// Problem carrying only its id and a new sort order counting from 1, so three such
		// problems receive 1, 2 and 3.
		int sortorder = 1;
		Problem sortProb;
		while (iter.hasNext()) {
			prob = (Problem)iter.next();
			if (prob.getPatientId() == patid) {
				if (!prob.isHHOutOfSync()) {
					sortProb = new Problem();
					sortProb.setId(prob.getId());
					sortProb.setSortOrder(sortorder);
					sortorder++;
					hints.add(count, "SORTORDER");
					count++;
					submitList.add(sortProb);
				}
			}
		}

		// Delete a non-recorder relationship from a public problem.
		Problem relProb;
		iter = initialList.iterator();
		while (iter.hasNext()) {
			prob = (Problem)iter.next();
			if (prob.isPublic()) {
				relProb = new Problem();
				relProb.setId(prob.getId());
				ProblemRelationshipList relList = prob.getProblemRelationshipList();
				ProblemRelationship rel;
				ProblemRelationship delrel = null;
				// Only problems with more than one relationship are considered, and the first
				// relationship whose type id is not the recorder type is picked; a problem with a
				// single relationship is skipped.
				if (relList.size() > 1) {
					Iterator it = relList.iterator();
					while(it.hasNext()) {
						rel = (ProblemRelationship)it.next();
						if (rel.getTypeId() != RECORDER_REL_ID) {

							delrel = rel;
							break;
						}
					}
				}

				// This problem does not have any relationships to submit. Try the next one.
				if(delrel == null) {
					continue;
				}

				relProb.setProblemRelationship(delrel);

				hints.add(count, "RELATIONSHIP");
				count++;
				submitList.add(relProb);
				// The break limits this step to one relationship deletion, taken from the first
				// public problem that has a candidate.
				break;
			} 
		}
		
		// Delete an HH_out_of_sync problem.
		Problem oprob;
		iter = initialList.iterator();
		while (iter.hasNext()) {
			prob = (Problem)iter.next();
			// Only the first handheld out-of-sync problem is added, as a bare Problem with just
			// its id, so that it can be deleted.
			if (prob.isHHOutOfSync()) {
				oprob = new Problem();
				oprob.setId(prob.getId());
				hints.add(count, "OUTOFSYNC");
				count++;
				submitList.add(oprob);
				break;
			}
		}

		return submitList;
	}

	protected boolean validPartialSubmitListChanges(PKList submitList, ProblemList finalList, ArrayList hints) throws PelteRoException {
		Iterator iter = submitList.iterator();
		Problem prob;
		Problem finalProb;
		int count = 0;
		while (iter.hasNext()) {
			prob = (Problem)iter.next();
			if ( ((String)hints.get(count)).equalsIgnoreCase("SORTORDER")) {
				Problem oprob=null;
				// For a SORTORDER entry the final list may hold a handheld out-of-sync copy; in
				// that case the loop looks for the entry with the same id that is server out of
				// sync and compares against that instead.
				finalProb = finalList.getProblemById(prob.getId());
				if (finalProb.isHHOutOfSync()) {
					finalProb = null;
					Iterator finalIter = finalList.iterator();
					while (finalIter.hasNext()) {
						oprob = (Problem)finalIter.next();
						if (oprob.getId() == prob.getId() && oprob.isServerOutOfSync()) {
							// Server version of the problem may not exist if it's
							// never been successfully submitted before.
							finalProb = oprob;
							break;
						}
					}
				}
                // Without a server copy the sort order cannot be checked, and that counts as a
                // failure.
                if (finalProb == null) {
                    Log.rawDebugln("Sort order for out of sync problem - no server version: " + prob);
                    return false;
                }

                if (hints.get(count).equals("SORTORDER")) {
                    if (prob.getSortOrder() != finalProb.getSortOrder()) {
                        Log.rawDebugln("sort orders don't match: " + prob + finalProb);
                        return false;
                    }
				}
                count++;
			} else if (((String)hints.get(count)).equalsIgnoreCase("RELATIONSHIP")) {
				// Test to make sure the relationship is deleted.
				ProblemRelationshipList subrelList = prob.getProblemRelationshipList();
				// The submitted problem must carry exactly one relationship, the one chosen in
				// getPartialSubmissions, and that relationship must be absent from the final
				// problem's list.
				if (subrelList.size() != 1) {
					Log.rawDebugln("Can only submit one rel at a time");
                    return false;
				}
                ProblemRelationship subrel = (ProblemRelationship)subrelList.getObjectByIndex(0);
				finalProb = finalList.getProblemById(prob.getId());
				ProblemRelationshipList relList = finalProb.getProblemRelationshipList();
				if (relList.contains(subrel)) {
                    Log.rawDebugln("Relationship should have been deleted: " + subrel);
                    return false;
				}
                count++;
			} else if (((String)hints.get(count)).equalsIgnoreCase("OUTOFSYNC")) {
				finalProb = finalList.getProblemById(prob.getId());
				// After the delete, the final problem must no longer be out of sync at all.
				if (finalProb.isOutOfSync()) {
					// The handheld version of the problem should be deleted.
                    Log.rawDebugln("HH out of sync should be gone, server not out of sync: " + prob + finalProb);
                    return false;
				}
                count++;
			} else {
				// input error, the hint was not one of the above
                Log.rawDebugln("unsupported hint " + ((String)hints.get(count)));
                return false;
			}
		}
		return true;
	}

	public static void main(String[] args) {
		MobilizerRunner.run(args, TestProblems.class);
	}

}
